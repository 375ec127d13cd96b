package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * The browser's popup menu: labelled events drawn over a screen above its soft keys. Choosing an
 * entry hands its event to the host's dispatch with the menu's source; an entry's data, when it
 * is a String, is drawn at the right of its label.
 */
public final class OptionsMenu
{
	/** 1 while shown. */
	public int state;
	private final int rows;
	private final byte source;
	private final AppState host;
	private final Vector items = new Vector();
	private int selected;
	private int top;

	public OptionsMenu(int rows, int source, AppState host)
	{
		this.rows = rows;
		this.source = (byte) source;
		this.host = host;
	}

	public void addItem(String label, byte event, Object data)
	{
		items.addElement(new Object[] { label, new Byte(event), data });
	}

	public void show(Object view)
	{
		state = 1;
		selected = 0;
		top = 0;
	}

	public void hide()
	{
		state = 0;
	}

	/** Up and down move, select or the left soft key chooses, the right soft key closes. */
	public void keyPressed(int key)
	{
		// The soft keys (-6, -7) get no game action, so they never also count as up, down or
		// select.
		int action = key == -6 || key == -7 ? 0 : host.getGameAction(key);
		int count = items.size();
		if (key == -7)
		{
			hide();
		}
		else if (action == Canvas.UP)
		{
			// Adding count keeps the result non-negative: with 5 items, up from 0 wraps to 4.
			selected = (selected + count - 1) % count;
		}
		else if (action == Canvas.DOWN)
		{
			selected = (selected + 1) % count;
		}
		else if (key == -6 || action == Canvas.FIRE)
		{
			// Hidden before dispatch, so a dispatch that shows a menu again is not undone.
			hide();
			Object[] item = (Object[]) items.elementAt(selected);
			host.dispatch(source, ((Byte) item[1]).byteValue(), item[2]);
		}
		// Keeps selected among the rows in view: with 4 rows and selected 6, top becomes at least
		// 3.
		top = Math.min(Math.max(top, selected - rows + 1), selected);
	}

	/** Draws the menu at the left, its bottom edge at bottom. */
	public void paint(GraphicsWrapper g, int width, int bottom)
	{
		Font font = TextMetrics.getFont(AppState.fontId);
		int lineHeight = font.getHeight() + 4;
		int menuWidth = 0;
		for (int i = 0; i < items.size(); i++)
		{
			Object[] item = (Object[]) items.elementAt(i);
			// A String data widens its row by its width plus 12 px of gap.
			int keyWidth = item[2] instanceof String ? font.stringWidth((String) item[2]) + 12 : 0;
			menuWidth = Math.max(menuWidth, font.stringWidth((String) item[0]) + keyWidth + 8);
		}
		menuWidth = Math.min(menuWidth, width - 4);
		int shown = Math.min(rows, items.size());
		// The menu's bottom edge sits 2 px above bottom.
		int y = bottom - shown * lineHeight - 2;
		g.setColor(0x2A303F);
		g.drawRect(1, y - 1, menuWidth + 1, shown * lineHeight + 1);
		g.setFont(font);
		for (int i = top; i < top + shown; i++, y += lineHeight)
		{
			Object[] item = (Object[]) items.elementAt(i);
			g.setColor(i == selected ? 0x2F63D8 : 0xEEF4F8);
			g.fillRect(2, y, menuWidth, lineHeight);
			g.setColor(i == selected ? 0xFFFFFF : 0x2A303F);
			g.drawText((String) item[0], 6, y, menuWidth - 8, lineHeight, 1, 2);
			if (item[2] instanceof String)
			{
				g.drawText((String) item[2], 6, y, menuWidth - 8, lineHeight, 3, 2);
			}
		}
	}
}
