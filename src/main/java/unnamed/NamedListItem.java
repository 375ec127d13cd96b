/*
 * List entry that shows a label but also carries a separate name, returned by getName, so the
 * displayed text and the identifying value can differ.
 */
package unnamed;

import calrarel.CalraRel;

public final class NamedListItem extends ListEntry {
    private String name;

    static {
        CalraRel.classLoaded("er");
    }

    public NamedListItem(String name, String label) {
        super(label, null);
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("er");
    }

    public static void staticSuperCleaningRoutine() {}
}
