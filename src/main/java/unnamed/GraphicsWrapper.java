package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * Draws on a MIDP Graphics with the browser's text helpers. Alignment codes: 1 left or top, 2
 * centre, 3 right or bottom.
 */
public final class GraphicsWrapper
{
	/**
	 * Alignment codes other than 2 and 3 fall back to left or top, so 0 behaves like 1.
	 */
	public Graphics graphics;
	private Font font = Font.getDefaultFont();
	private int[] saved;

	static
	{
		CalraRel.classLoaded("ao");
	}

	public GraphicsWrapper(Graphics graphics)
	{
		this.graphics = graphics;
	}

	public void setColor(int rgb)
	{
		graphics.setColor(rgb);
	}

	public void fillRect(int x, int y, int width, int height)
	{
		graphics.fillRect(x, y, width, height);
	}

	public void drawRect(int x, int y, int width, int height)
	{
		graphics.drawRect(x, y, width, height);
	}

	public void drawImage(Image image, int x, int y, int anchor)
	{
		if (image != null)
		{
			graphics.drawImage(image, x, y, anchor);
		}
	}

	public void setFont(Font font)
	{
		this.font = font;
		graphics.setFont(font);
	}

	public void drawChars(char[] chars, int offset, int length, int x, int y)
	{
		graphics.drawChars(chars, offset, length, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void drawString(String text, int x, int y, int anchor)
	{
		graphics.drawString(text, x, y, anchor);
	}

	/** Draws text aligned in the box, clipped to it. */
	public void drawText(String text, int x, int y, int width, int height, int hAlign, int vAlign)
	{
		// Example: x 10, width 100 and a 40-pixel text give left 40 centred and 70 right. A
		// 120-pixel text centred starts at 0 and is cut by the clip.
		int left = hAlign == 2 ? x + (width - font.stringWidth(text)) / 2 : hAlign == 3 ? x + width - font.stringWidth(text) : x;
		int top = vAlign == 2 ? y + (height - font.getHeight()) / 2 : vAlign == 3 ? y + height - font.getHeight() : y;
		// clipRect only narrows the clip, so the caller's clip is kept here and put back after
		// drawing.
		int cx = graphics.getClipX(), cy = graphics.getClipY(), cw = graphics.getClipWidth(), ch = graphics.getClipHeight();
		graphics.clipRect(x, y, width, height);
		graphics.drawString(text, left, top, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(cx, cy, cw, ch);
	}

	/**
	 * Draws text from its char at start, aligned in the box; with shorten a text wider than the
	 * box is cut and ends with ellipsis.
	 */
	public void drawText(String text, int x, int y, int width, int height, int hAlign, int vAlign, String ellipsis, boolean shorten, int start)
	{
		// start must not exceed the text's length, or substring throws.
		text = text.substring(start);
		if (shorten && font.stringWidth(text) > width)
		{
			int end = text.length();
			// Drops one char at a time until prefix plus ellipsis fit. At end 0 only the ellipsis
			// is left, and the clip cuts it if it is still too wide.
			while (end > 0 && font.stringWidth(text.substring(0, end)) + font.stringWidth(ellipsis) > width)
			{
				end--;
			}
			text = text.substring(0, end) + ellipsis;
		}
		drawText(text, x, y, width, height, hAlign, vAlign);
	}

	/**
	 * Draws text wrapped to width, as many lines as fit in height, and returns how many lines the
	 * whole text takes.
	 */
	public int drawWrappedText(char[] text, int x, int y, int width, int height)
	{
		char[][] lines = TextMetrics.wrapText(new String(text), width, font, -1);
		// Lines are one pixel apart.
		int lineHeight = font.getHeight() + 1;
		// The +1 lets the last line's gap fall outside the box. Example: font height 12 gives a
		// step of 13, and height 38 fits three lines because 3 * 13 <= 39.
		for (int i = 0; i < lines.length && (i + 1) * lineHeight <= height + 1; i++)
		{
			graphics.drawChars(lines[i], 0, lines[i].length, x, y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
		}
		// Empty text still counts as one line.
		return Math.max(lines.length, 1);
	}

	/** Keeps the origin and the clip, for restore. */
	public void save()
	{
		// The clip is stored in screen coordinates, clip plus origin, because restore may run
		// under another origin.
		saved = new int[] { graphics.getTranslateX(), graphics.getTranslateY(), graphics.getClipX() + graphics.getTranslateX(),
				graphics.getClipY() + graphics.getTranslateY(), graphics.getClipWidth(), graphics.getClipHeight() };
	}

	/**
	 * Needs an earlier save, since saved stays null until then.
	 */
	public void restore()
	{
		// translate is relative, so this moves by the difference back to the saved origin.
		graphics.translate(saved[0] - graphics.getTranslateX(), saved[1] - graphics.getTranslateY());
		graphics.setClip(saved[2] - saved[0], saved[3] - saved[1], saved[4], saved[5]);
	}

	public void translate(int dx, int dy)
	{
		graphics.translate(dx, dy);
	}

	/** Runs the drawing in screen coordinates: the origin moved to the screen's corner. */
	private int[] toScreen()
	{
		int[] origin = { graphics.getTranslateX(), graphics.getTranslateY() };
		// After this the origin is 0,0. Callers must translate back by the returned origin.
		graphics.translate(-origin[0], -origin[1]);
		return origin;
	}

	/** The left soft key's label over the bottom bar (AppState.panelBounds): the command that the left soft key runs under an overlay. */
	public void drawLeftSoftKey(String label)
	{
		int[] origin = toScreen();
		// Read after toScreen, so the clip is in screen coordinates and is set back before the
		// origin returns.
		int cx = graphics.getClipX(), cy = graphics.getClipY(), cw = graphics.getClipWidth(), ch = graphics.getClipHeight();
		int top = AppState.panelBounds[0];
		int width = AppState.screenWidth / 2;
		graphics.setClip(0, top, width, AppState.panelBounds[1] - top);
		setColor(0x2A303F);
		fillRect(0, top, width, AppState.panelBounds[1] - top);
		setColor(0xFFFFFF);
		// The font stays set on this wrapper for later text calls.
		setFont(TextMetrics.getFont(AppState.fontId));
		drawText(label, 2, top, width - 2, AppState.panelBounds[1] - top, 1, 2);
		graphics.setClip(cx, cy, cw, ch);
		graphics.translate(origin[0], origin[1]);
	}

	/** A frame of the given line width around the rectangle, in screen coordinates; filled white when filled. */
	public void drawFrame(int x, int y, int width, int height, int lineWidth, boolean filled)
	{
		int[] origin = toScreen();
		if (filled)
		{
			setColor(0xFFFFFF);
			fillRect(x, y, width, height);
		}
		setColor(0x2A303F);
		for (int i = 0; i < lineWidth; i++)
		{
			// drawRect covers width + 1 pixels, hence the -1. Each pass steps one pixel in, so
			// lineWidth 2 on 10x10 draws 9x9 at x and 7x7 at x + 1.
			drawRect(x + i, y + i, width - 1 - 2 * i, height - 1 - 2 * i);
		}
		graphics.translate(origin[0], origin[1]);
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("ao");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
