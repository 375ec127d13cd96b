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

    /**
     * The first frame of the GIF (87a or 89a) in data[0..length), as an image of the frame's size
     * with the transparent colour's pixels at alpha 0; null when it cannot be decoded.
     */
    static Image decode(byte[] data, int length) {
        GifReader reader = new GifReader();
        try {
            return reader.read(data, length) ? reader.image : null;
        } catch (Throwable e) {
            return null;
        }
    }
    
    /**
     * Reads the header and the logical screen (flags, with the global palette when flag 0x80 is
     * set), then the blocks up to the first image, which goes into image; false when there is
     * none.
     */
    final boolean read(byte[] bytes, int length) {
        data = bytes;
        pos = 0;
        dataEnd = Math.min(length, bytes.length);
        if (dataEnd < 13 || readByte() != 'G' || readByte() != 'I' || readByte() != 'F') {
            return false;
        }
        pos = 10;
        flags = readByte();
        pos = 13;
        palette = (flags & 0x80) != 0 ? readColorTable(2 << (flags & 7)) : null;
        while (!done && pos < dataEnd) {
            int code = readByte();
            if (code == 0x2C) {
                readFrame();
                done = true;
            } else if (code == 0x21 && readByte() == 0xF9) {
                // Graphic control: packed byte (bit 0 transparent), delay, transparent index.
                readBlock(0);
                transparent = (blockBuffer[0] & 1) != 0;
                transparentIndex = blockBuffer[3] & 0xff;
                skipBlocks();
            } else if (code == 0x21) {
                skipBlocks();
            } else {
                // The trailer (0x3B) or anything that is not a block: no image.
                done = true;
            }
        }
        return image != null;
    }
    
    /**
     * Image descriptor (position, size, flags 0x80 local palette, 0x40 interlaced, palette
     * size), then its pixels; rows of an interlaced frame come in four passes (every 8th from 0,
     * every 8th from 4, every 4th from 2, every 2nd from 1) and are put in their place.
     */
    final void readFrame() {
        frameX = readShort();
        frameY = readShort();
        frameWidth = readShort();
        frameHeight = readShort();
        int packed = readByte();
        hasLocalPalette = (packed & 0x80) != 0;
        interlaced = (packed & 0x40) != 0;
        if (hasLocalPalette) {
            localPalette = readColorTable(2 << (packed & 7));
        }
        colorTable = hasLocalPalette ? localPalette : palette;
        if (colorTable == null || frameWidth == 0 || frameHeight == 0) {
            return;
        }
        int count = readPixels();
        int[] argb = new int[frameWidth * frameHeight];
        int pass = 0;
        int step = interlaced ? 8 : 1;
        int row = 0;
        for (int line = 0; line < frameHeight; line++) {
            while (row >= frameHeight) {
                // The next pass: rows from 4, then 2, then 1.
                pass++;
                row = 8 >> pass;
                step = row << 1;
            }
            for (int x = 0, k = line * frameWidth; x < frameWidth; x++, k++) {
                int index = pixels[k] & 0xff;
                argb[row * frameWidth + x] = k >= count || (transparent && index == transparentIndex) || index >= colorTable.length ? 0 : colorTable[index];
            }
            row += step;
        }
        image = Image.createRGBImage(argb, frameWidth, frameHeight, true);
    }
    
    /**
     * LZW: the minimum code size, then codes of that size + 1 bits (codeSize), growing to 12,
     * read low bit first from the data sub-blocks; prefix/suffix hold the table's strings, which
     * stack turns around. Returns how many pixels came before the end code, a bad code or the end
     * of the data.
     */
    final int readPixels() {
        int total = frameWidth * frameHeight;
        pixels = new byte[total];
        prefix = new short[4096];
        suffix = new byte[4096];
        stack = new byte[4097];
        int minSize = readByte();
        if (minSize < 1 || minSize > 11) {
            return 0;
        }
        int clear = 1 << minSize;
        for (int code = 0; code < clear; code++) {
            suffix[code] = (byte) code;
        }
        codeSize = minSize + 1;
        int mask = (1 << codeSize) - 1;
        int available = clear + 2;
        int old = -1;
        int first = 0;
        int top = 0;
        int bits = 0;
        int datum = 0;
        int left = 0;
        int at = 0;
        int count = 0;
        while (count < total) {
            if (top > 0) {
                pixels[count++] = stack[--top];
                continue;
            }
            if (bits < codeSize) {
                if (left == 0) {
                    if (pos >= dataEnd || (left = readBlock(0)) == 0 || pos > dataEnd) {
                        break;
                    }
                    at = 0;
                }
                datum |= (blockBuffer[at++] & 0xff) << bits;
                bits += 8;
                left--;
                continue;
            }
            int code = datum & mask;
            datum >>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minSize + 1;
                mask = (1 << codeSize) - 1;
                available = clear + 2;
                old = -1;
                continue;
            }
            if (code > available || code == clear + 1 || (old == -1 && code > clear)) {
                break;
            }
            if (old == -1) {
                stack[top++] = suffix[code];
                old = first = code;
                continue;
            }
            int in = code;
            if (code == available) {
                stack[top++] = (byte) first;
                code = old;
            }
            while (code > clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[top++] = (byte) first;
            if (available < 4096) {
                prefix[available] = (short) old;
                suffix[available] = (byte) first;
                available++;
                if ((available & mask) == 0 && available < 4096) {
                    codeSize++;
                    mask += available;
                }
            }
            old = in;
        }
        return count;
    }
    
    // <clinit> and variant target clones (static):
    
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ad");
    }
    
    public static void staticSuperCleaningRoutine() {
    }
    
}
