package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class BuddyInfo {
    public String displayName = "";
    public String statusText = "";
    public boolean hidden = false;
    public boolean blocked = false;
    public boolean pending = false;
    public Checkbox group;
    public Vector entries = new Vector();
    public int index;
    public Image icon;

    static {
        CalraRel.classLoaded("es");
    }

    public final String toString() {
        return this.displayName;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("es");
    }

    public static void staticSuperCleaningRoutine() {}
}
