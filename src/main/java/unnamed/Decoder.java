package unnamed;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;

/**
 * AES on single 16-byte blocks (ECB); init starts each frame afresh.
 */
public final class Decoder {
    private final BlockCipher engine = AESEngine.newInstance();

    public final void init(boolean encrypt, Cipher key) {
        // Must be called before process. With ECB each block is handled on its own.
        engine.init(encrypt, key);
    }

    /**
     * Returns the block size, 16.
     */
    public final int process(byte[] in, int offset, byte[] out, int outOffset) {
        // Handles exactly one 16-byte block at offset; longer data needs a loop by the caller.
        return engine.processBlock(in, offset, out, outOffset);
    }
}
