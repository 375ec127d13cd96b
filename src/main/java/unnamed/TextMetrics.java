package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * The browser's fonts (0 small, 1 medium, 2 large), its images (the resource "/<id>.png") and text
 * measuring and wrapping.
 */
public final class TextMetrics
{
	private static Font[] fonts;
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
			fonts = new Font[] { Font.getFont(0, 0, 8), Font.getFont(0, 0, 0), Font.getFont(0, 0, 16) };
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
		return fonts[fontId < 0 || fontId > 2 ? 1 : fontId];
	}

	public static int getLineHeight(int fontId)
	{
		return getFont(fontId).getHeight();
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
			while (end < chars.length && chars[end] != '\n' && font.charsWidth(chars, start, end - start + 1) <= width)
			{
				if (chars[end] == ' ')
				{
					lastSpace = end;
				}
				end++;
			}
			if (end < chars.length && chars[end] != '\n' && lastSpace > start)
			{
				end = lastSpace;
			}
			else if (end == start && chars[end] != '\n')
			{
				end++;
			}
			char[] line = new char[end - start];
			System.arraycopy(chars, start, line, 0, line.length);
			lines.addElement(line);
			start = end < chars.length && (chars[end] == ' ' || chars[end] == '\n') ? end + 1 : end;
		}
		char[][] result = new char[lines.size()][];
		lines.copyInto(result);
		return result;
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
