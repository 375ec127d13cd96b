package unnamed;

import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;

/**
 * Raw RSA on one block, without padding: the modulus and exponent come from the ItemPair.
 */
public final class Encoder {
    private final RSAEngine engine = new RSAEngine();

    public final void init(boolean forEncryption, ItemPair key) {
        // false marks a public key; first is the modulus, second the exponent.
        engine.init(forEncryption, new RSAKeyParameters(false, key.getFirst(), key.getSecond()));
    }

    /**
     * Returns the result big-endian, as long as the modulus in bytes.
     */
    public final byte[] encrypt(byte[] data, int offset, int length) {
        // With no padding, the input must be smaller than the modulus, or the engine rejects it.
        return engine.processBlock(data, offset, length);
    }
}
