package unnamed;

import calrarel.CalraRel;

public final class EmptyScreen extends ItemPair {
    
    static {
        CalraRel.classLoaded("");
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("");
    }

    public static void staticSuperCleaningRoutine() {
    }

}
