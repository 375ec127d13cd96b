package unnamed;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

final class GifReader {
    byte[] data;
    
    int pos;
    
    int dataEnd;
    
    boolean interlaced;
    
    int flags;
    
    int[] localPalette;
    
    int[] palette;
    
    int[] colorTable;
    
    boolean transparent;
    
    boolean hasLocalPalette;
    
    int frameX;
    
    int frameY;
    
    int frameWidth;
    
    int frameHeight;
    
    int transparentIndex;
    
    Image image;
    
    byte[] blockBuffer;
    
    private int blockSize;
    
    boolean done;
    
    int codeSize;
    
    short[] prefix;
    
    byte[] suffix;
    
    byte[] stack;
    
    byte[] pixels;
    
    static {
        CalraRel.classLoaded("ad");
    }
    
    GifReader() {
        blockBuffer = new byte[256];
        blockSize = 0;
        done = false;
    }
    
    /**
     * Reads one unsigned byte; pos must stay below data.length.
     */
    final int readByte() {
        return data[pos++] & 0xff;
    }
    
    /**
     * Reads a length byte and then, for mode 0, copies that many bytes into blockBuffer or, for
     * mode 1, skips them; other modes only read the length.
     */
    final int readBlock(int mode) {
        blockSize = readByte();
        if (mode == 0) {
            System.arraycopy(data, pos, blockBuffer, 0, blockSize);
            pos += blockSize;
        }
        else if (mode == 1) {
            skip(blockSize);
        }
        return blockSize;
    }
    
    /**
     * Each entry is three bytes R, G, B made into an opaque ARGB value.
     */
    final int[] readColorTable(int size) {
        int[] table = new int[size];
        int k = 0;
        while (k < size) {
            table[k++] = 0xFF000000 | readByte() << 16 | readByte() << 8 | readByte();
        }
        return table;
    }
    
    /**
     * Little-endian 16-bit value.
     */
    final int readShort() {
        return readByte() | readByte() << 8;
    }
    
    /**
     * Skips data sub-blocks up to the zero-length terminator.
     */
    final void skipBlocks() {
        do {
            readBlock(1);
        } while (blockSize > 0);
    }
    
    /**
     * Moves only when the target stays before dataEnd; otherwise pos stays put.
     */
    final void skip(int n) {
        if (pos + n < dataEnd) {
            pos += n;
        }
    }

    // <clinit> and variant target clones (static):
    
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ad");
    }
    
    public static void staticSuperCleaningRoutine() {
    }
    
}
