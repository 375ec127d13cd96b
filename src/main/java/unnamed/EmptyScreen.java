/*
 * An ItemPair built with false and two null arguments, carrying the same classLoaded call in its
 * static initializer.
 */
package unnamed;

import calrarel.CalraRel;

public final class EmptyScreen extends ItemPair {
    
    static {
        CalraRel.classLoaded("ft");
    }

    public EmptyScreen() {
        super(false, null, null);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ft");
    }

    public static void staticSuperCleaningRoutine() {
    }

}
