/*
 * Wraps BigInteger with signum 1, so the given bytes are always read as a non-negative big-endian
 * magnitude.
 */
package unnamed;

import java.math.BigInteger;

import calrarel.CalraRel;

/**
 * A non-negative big integer; the bytes are its big-endian magnitude.
 */
public class BlockInput extends BigInteger {

    static {
        CalraRel.classLoaded("bk");
    }

    public BlockInput(byte[] magnitude) {
        super(1, magnitude);
    }

    public static BlockInput valueOf(long value) {
        // A non-negative value's leading zero byte from toByteArray leaves the magnitude
        // unchanged.
        return new BlockInput(BigInteger.valueOf(value).toByteArray());
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bk");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
