package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * The browser's fonts (0 small, 1 medium, 2 large), its images (the resource "/<id>.png") and text
 * measuring and wrapping.
 */
public class TextMetrics
{
	private static Font[] fonts;
	/**
	 * Images by id, made on first use.
	 */
	private static Hashtable images;
	/** Set on phones that draw slowly; kept with the settings. */
	public static boolean fastMode;

	static
	{
		CalraRel.classLoaded("aa");
	}

	public static void init()
	{
		if (fonts == null)
		{
			fonts = new Font[] { Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
					Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE) };
		}
	}

	/** Loads the splash images, so the first frame need not wait for them. */
	public static void loadAssets()
	{
		for (int id = 29; id <= 32; id++)
		{
			loadImage(String.valueOf(id));
		}
	}

	public static String getProperty(String name)
	{
		try
		{
			// Any failure to read a property, whatever is thrown, gives null.
			return System.getProperty(name);
		}
		catch (Throwable e)
		{
			return null;
		}
	}

	/** Null when the image does not exist. */
	public static Image loadImage(String id)
	{
		if (images == null)
		{
			images = new Hashtable();
		}
		Image image = (Image) images.get(id);
		if (image == null)
		{
			try
			{
				// Only images that load are kept, so a missing one is looked for again on every
				// call.
				image = Image.createImage(CalraRel.getResourceAsStream(TextMetrics.class, "/" + id + ".png", "aa"));
				images.put(id, image);
			}
			catch (Throwable e)
			{
				return null;
			}
		}
		return image;
	}

	/**
	 * The image in data[0..length): a GIF (first frame) through GifReader, anything else as MIDP
	 * reads it (PNG, and JPEG where the phone reads it). Null when it cannot be decoded, so that the
	 * caller shows the alternative text.
	 */
	public static Image decodeImage(byte[] data, int length)
	{
		if (data == null || length <= 0)
		{
			return null;
		}
		// A GIF is known by its first three bytes, "GIF".
		if (length >= 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F')
		{
			return GifReader.decode(data, length);
		}
		try
		{
			return Image.createImage(data, 0, length);
		}
		catch (Throwable e)
		{
			return null;
		}
	}

	public static void resetCache()
	{
		images = null;
	}

	public static void setFastMode(boolean fast)
	{
		fastMode = fast;
	}

	public static Font getFont(int fontId)
	{
		init();
		// An id outside 0..2 gives the medium font.
		return fonts[fontId < 0 || fontId > 2 ? 1 : fontId];
	}

	public static int stringWidth(int fontId, String text)
	{
		return getFont(fontId).stringWidth(text);
	}

	/** The width of the widest digit, which a key box must hold. */
	public static int getCharWidth(int fontId)
	{
		return getFont(fontId).charWidth('W');
	}

	/**
	 * Breaks text into lines no wider than width, between words where it can and inside a word
	 * that is wider than a line; a newline always breaks. A fontId of -1 measures with font.
	 */
	public static char[][] wrapText(String text, int width, Font font, int fontId)
	{
		if (fontId >= 0)
		{
			font = getFont(fontId);
		}
		char[] chars = text.toCharArray();
		Vector lines = new Vector();
		int start = 0;
		while (start < chars.length)
		{
			int end = start;
			int lastSpace = -1;
			// Grows the line while the characters up to and including end still fit; a newline
			// stops it.
			while (end < chars.length && chars[end] != '\n' && font.charsWidth(chars, start, end - start + 1) <= width)
			{
				if (chars[end] == ' ')
				{
					lastSpace = end;
				}
				end++;
			}
			// Breaks at the last space only when the line stopped in mid-text and that space is
			// not its first character.
			if (end < chars.length && chars[end] != '\n' && lastSpace > start)
			{
				end = lastSpace;
			}
			else if (end == start && chars[end] != '\n')
			{
				// Not even one character fits: it is taken anyway, so the loop always moves on.
				end++;
			}
			char[] line = new char[end - start];
			System.arraycopy(chars, start, line, 0, line.length);
			lines.addElement(line);
			// The space or newline the line ended on is dropped. With "ab cd" and room for three
			// characters the lines are "ab" and "cd"; "\n\n" gives two empty lines, and an empty
			// text none.
			start = end < chars.length && (chars[end] == ' ' || chars[end] == '\n') ? end + 1 : end;
		}
		char[][] result = new char[lines.size()][];
		lines.copyInto(result);
		return result;
	}

	/** A size for people: bytes, KB or MB. */
	public static String formatSize(long size)
	{
		// KB are rounded, MB cut to one decimal: 1536 gives "2 KB", 1572864 gives "1.5 MB".
		return size < 1024 ? size + " B" : size < 1048576 ? (size + 512) / 1024 + " KB" : (size * 10 / 1048576) / 10 + "." + (size * 10 / 1048576) % 10 + " MB";
	}

	public static boolean hasFlag(int flags, int mask)
	{
		return (flags & mask) != 0;
	}

	/** Clears the bits of mask. */
	public static int clearBits(int flags, int mask)
	{
		return flags & ~mask;
	}

	public static int setBits(int flags, int mask)
	{
		return flags | mask;
	}

	public static boolean contains(int px, int py, int x, int y, int width, int height)
	{
		// The right and bottom edges are outside.
		return px >= x && py >= y && px < x + width && py < y + height;
	}

	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		// Rectangles that only touch at an edge do not intersect.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	public static boolean isEmpty(String text)
	{
		return text == null || text.length() == 0;
	}

	public static boolean isNotEmpty(String text)
	{
		return !isEmpty(text);
	}

	public static boolean startsWith(String text, String prefix)
	{
		return text != null && text.startsWith(prefix);
	}

	public static String concat(String a, String b)
	{
		return a + b;
	}

	public static String concat(String a, String b, String c)
	{
		return a + b + c;
	}

	public static String concat(String a, String b, String c, String d)
	{
		return a + b + c + d;
	}

	/** Text as it is submitted: null stays null. */
	public static String toPlain(String text)
	{
		return text;
	}

	public static boolean isIdentChar(char c)
	{
		return c == '_' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9';
	}

	public static int lineHeight(int fontId)
	{
		return getFont(fontId).getHeight();
	}

	/** The 2-byte length at offset. */
	public static int readLength(byte[] data, int offset)
	{
		// Big-endian and unsigned: bytes 0x01 0x02 give 258.
		return ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
	}

	/** The string at offset: its byte length, then its UTF-16 chars. */
	public static String readStringAt(byte[] data, int offset)
	{
		StringBuffer text = new StringBuffer();
		// The length counts bytes, two per char: a length of 6 gives 3 chars.
		copyChars(data, offset + 2, readLength(data, offset), text);
		return text.toString();
	}

	public static void copyChars(byte[] data, int offset, int length, StringBuffer text)
	{
		for (int i = offset; i < offset + length; i += 2)
		{
			text.append((char) (((data[i] & 0xff) << 8) | (data[i + 1] & 0xff)));
		}
	}

	public static int readIntAt(char[] chars, int index)
	{
		// Undoes writeIntAt: 0x12345678 is kept as the chars 0x1234 and 0x5678.
		return (chars[index] << 16) | chars[index + 1];
	}

	public static void writeIntAt(char[] chars, int index, int value)
	{
		chars[index] = (char) (value >>> 16);
		chars[index + 1] = (char) value;
	}

	public static boolean sameChars(char[] a, char[] b)
	{
		if (a == null || b == null)
		{
			// Two nulls are equal; one null is not.
			return a == b;
		}
		if (a.length != b.length)
		{
			return false;
		}
		for (int i = 0; i < a.length; i++)
		{
			if (a[i] != b[i])
			{
				return false;
			}
		}
		return true;
	}

	public static boolean equalBytes(byte[] a, byte[] b)
	{
		if (a == null || b == null || a.length != b.length)
		{
			// Also covers arrays of different length, which are then not equal.
			return a == b;
		}
		for (int i = 0; i < a.length; i++)
		{
			if (a[i] != b[i])
			{
				return false;
			}
		}
		return true;
	}

	public static byte[] toBytes(String text)
	{
		try
		{
			return text.getBytes("UTF-8");
		}
		catch (Exception e)
		{
			// Where UTF-8 is not supported, the platform's default encoding is used.
			return text.getBytes();
		}
	}

	/** The form-value cache as it is stored: as it is. */
	public static byte[] encodeBytes(byte[] data)
	{
		return data;
	}

	/** The stored form-value cache back, in place. */
	public static byte[] inflate(byte[] data)
	{
		return data;
	}

	public static void closeQuietly(InputStream in)
	{
		try
		{
			if (in != null)
			{
				in.close();
			}
		}
		catch (Exception e)
		{
		}
	}

	public static void closeQuietly(OutputStream out)
	{
		try
		{
			if (out != null)
			{
				out.close();
			}
		}
		catch (Exception e)
		{
		}
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("aa");
	}

	public static void staticSuperCleaningRoutine()
	{
		fonts = null;
		images = null;
		fastMode = false;
	}
}
