/*
 * Parameter object for the Bouncy Castle crypto interfaces that carries no data; the constructor
 * ignores its flag, so instances do not differ.
 */
package unnamed;

import org.bouncycastle.crypto.CipherParameters;

import calrarel.CalraRel;

/**
 * Empty implementation of CipherParameters.
 */
public class NoOpHandler implements CipherParameters {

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
