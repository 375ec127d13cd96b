/*
 * Menu item whose label is the given BuddyInfo's displayName; it keeps that BuddyInfo in source
 * and the given MenuItem in parentWidget.
 */
package unnamed;

import calrarel.CalraRel;

public final class ChildWidget extends MenuItem {

    BuddyInfo source;
    MenuItem parentWidget;

    static {
        CalraRel.classLoaded("dq");
    }

    public ChildWidget(Component component, BuddyInfo buddy, MenuItem parent) {
        super(component, buddy.displayName);
        source = buddy;
        parentWidget = parent;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("dq");
    }

    public static void staticSuperCleaningRoutine() {}
}
