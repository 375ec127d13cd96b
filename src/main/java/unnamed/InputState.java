package unnamed;

import calrarel.CalraRel;

/**
 * State record holding a text buffer and indices into it.
 */
final class InputState {
    StringBuffer buffer;
    /**
     * lastIndex starts at -1 meaning no index is recorded yet.
     */
    int startIndex, endIndex, count, lastIndex = -1;
    boolean wrapped;

    static {
        CalraRel.classLoaded("ek");
    }

    /**
     * All fields keep their defaults; the editor argument is not stored.
     */
    InputState(TextEditor editor) {}

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ek");
    }

    public static void staticSuperCleaningRoutine() {}
}
