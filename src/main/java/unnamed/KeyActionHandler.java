package unnamed;

import javax.microedition.lcdui.Canvas;

import calrarel.CalraRel;

/**
 * Handles a global key shortcut.
 */
final class KeyActionHandler implements InputHandler {
    static {
        CalraRel.classLoaded("eh");
    }

    public final boolean handleKey(int key) {
        // The star key swaps the character picker for the smiley picker; other keys pass through.
        if (key == Canvas.KEY_STAR) {
            KeyInput.navigator.close();
            ChatScreen.smileyPicker.show();
            return true;
        }
        return false;
    }
    
    public final boolean handleEvent(Object evt, int evtType) {
        // Events are handled by treating the event type as a key code.
        return handleKey(evtType);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("eh");
    }

    public static void staticSuperCleaningRoutine() {}
}
