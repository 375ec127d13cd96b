/*
 * Holds one account's settings and runtime state: display name, password, enabled, invisible and
 * online flags, an attached checkbox, a vector of ignored names, a numeric id and an icon;
 * toString yields the display name.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class BuddyInfo {
    public String displayName = "";
    public String password = "";
    public boolean enabled = false;
    public boolean invisible = false;
    public boolean online = false;
    public Checkbox checkbox;
    public Vector ignoreList = new Vector();
    public int id;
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
