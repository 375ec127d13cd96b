/*
 * Keeps the text last copied by a text field's copy command in one static field shared by the
 * whole program; the cleaning routine resets it to null.
 */
package unnamed;

import calrarel.CalraRel;

/**
 * Text copied from CopyableTextField instances.
 */
public final class ClipboardHolder {


    public static String clipboardText = null;
    
    static {       
        CalraRel.classLoaded("bm");
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bm");
    }

    public static void staticSuperCleaningRoutine() {
        clipboardText = null;
    }
}
