/*
 * Hands the given key bytes to Bouncy Castle's KeyParameter, with the same class-load call as the
 * other classes.
 */
package unnamed;

import org.bouncycastle.crypto.params.KeyParameter;

import calrarel.CalraRel;

/**
 * The 32-byte session key.
 */
public final class Cipher extends KeyParameter {

    static {
        CalraRel.classLoaded("dx");
    }

    public Cipher(byte[] key) {
        super(key);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("dx");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
