package unnamed;

import calrarel.CalraRel;

/**
 * Empty implementation of Callback2.
 */
public class NoOpHandler implements Callback2 {

    static {
        CalraRel.classLoaded("bp");
    }

    /**
     * Creates the handler.
     */
    public NoOpHandler(boolean positiveFlag) {
    }
    
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bp");
    }
    
    public static void staticSuperCleaningRoutine() { }
}
