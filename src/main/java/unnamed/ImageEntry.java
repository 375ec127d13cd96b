/*
 * Holds one image of a text editor with its text and drawing position; the constructor sets
 * nothing and ignores the editor, so the fields start null and zero.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * Image and text entry of a <code>TextEditor</code>.
 */
final class ImageEntry {
    
    Image image;
    String text;

    int posX;
    int posY;

    static {
        CalraRel.classLoaded("bu");
    }

    ImageEntry(TextEditor editor) {
    }
    
     public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bu");
    }
    
    public static void staticSuperCleaningRoutine() {
    }
}
