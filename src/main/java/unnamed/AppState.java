package unnamed;

import cn.uc.application.app.WebClient;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;
import calrarel.FakeDisplay;
import calrarel.misc.PublicKeys;

/**
 * The browser's main screen and controller: a title bar, the page area and the soft keys, the
 * main menu, and the actions that the keys and the menu run. Actions are named by the default
 * code of their MultiTapCanvas item.
 */
public class AppState extends Canvas implements PublicKeys
{
	private static AppState instance;
	public static String phoneModel = "";
	/** The page takes the whole screen, without title bar and soft keys. */
	public static boolean fullScreen;
	public FakeDisplay display;
	protected WebClient client;
	/** 0 small, 1 medium, 2 large. */
	public byte fontSize = 1;
	protected OptionsMenu menu;
	/** '#' was pressed: the next key is taken as '#' and that key. */
	private boolean hashPending;

	static
	{
		CalraRel.classLoaded("o");
	}

	public AppState(WebClient client)
	{
		this.client = client;
		this.display = client.display;
		instance = this;
	}

	public static AppState getInstance()
	{
		return instance;
	}

	public static boolean hasFullScreen()
	{
		return fullScreen;
	}

	public static Bootstrap getState()
	{
		return Bootstrap.getState();
	}

	/** Phones with a full keyboard, whose layout KeyMapper knows, get the extra shortcut item. */
	public static boolean hasExtendedKeys()
	{
		return KeyMapper.phoneIndex >= 0;
	}

	public void showMessage(String text, Displayable next)
	{
		display.setCurrent(new Alert(null, text, null, AlertType.INFO), next);
	}

	public void refresh()
	{
		repaint();
	}

	/** Builds the main menu: an entry for each action of MultiTapCanvas.keyMap, with its key. */
	protected final void buildMenu()
	{
		menu = new OptionsMenu(8, 0, this);
		for (int i = 0; i < MultiTapCanvas.keyMap.length; i++)
		{
			short[] row = MultiTapCanvas.keyMap[i];
			for (int j = 0; j < MultiTapCanvas.items.length; j++)
			{
				Object[] item = (Object[]) MultiTapCanvas.items[j];
				if (((short[]) item[1])[0] == row[0])
				{
					char[] keys = MultiTapCanvas.charsForKey(row[1]);
					menu.addItem((String) item[0], (byte) row[1], keys == null ? null : new String(keys));
				}
			}
		}
	}

	/** An event chosen in a menu; source 0 is the main menu, whose events are keyMap's actions. */
	public void dispatch(byte source, byte event, Object data)
	{
		for (int i = 0; source == 0 && i < MultiTapCanvas.keyMap.length; i++)
		{
			if (MultiTapCanvas.keyMap[i][1] == event)
			{
				runAction(MultiTapCanvas.keyMap[i][0]);
			}
		}
	}

	public void runAction(int action)
	{
		switch (action)
		{
			case -1014:
				menu.show(this);
				break;
			case -1009:
				display.setCurrent(new MultiTapCanvas(display, this));
				break;
			case -1013:
				client.destroyApp(true);
				client.notifyDestroyed();
				break;
		}
		repaint();
	}

	protected void paint(Graphics graphics)
	{
		GraphicsWrapper g = new GraphicsWrapper(graphics);
		int width = getWidth();
		int height = getHeight();
		Font font = TextMetrics.getFont(fontSize);
		int bar = fullScreen ? 0 : font.getHeight() + 4;
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, width, height);
		g.setFont(font);
		if (!fullScreen)
		{
			g.setColor(0x2F63D8);
			g.fillRect(0, 0, width, bar);
			g.setColor(0xFFFFFF);
			g.drawText(StringTable.getString(160), 2, 0, width - 4, bar, 1, 2);
			g.setColor(0x2A303F);
			g.fillRect(0, height - bar, width, bar);
			g.setColor(0xFFFFFF);
			boolean menuShown = menu != null && menu.state == 1;
			g.drawText(StringTable.getString(menuShown ? 28 : 3), 2, height - bar, width / 2 - 2, bar, 1, 2);
			g.drawText(StringTable.getString(8), width / 2, height - bar, width / 2 - 2, bar, 3, 2);
		}
		if (menu != null && menu.state == 1)
		{
			menu.paint(g, width, height - bar);
		}
	}

	protected void sizeChanged(int width, int height)
	{
		repaint();
	}

	public void keyPressed(int keyCode)
	{
		CalraRel.globalKeyPressed(this, keyCode);
	}

	public void keyRepeated(int keyCode)
	{
		CalraRel.globalKeyRepeated(this, keyCode);
	}

	public void keyReleased(int keyCode)
	{
		CalraRel.globalKeyReleased(this, keyCode);
	}

	/**
	 * With the menu open the keys go to it; else the left soft key opens the menu, the right one
	 * goes back, and a key ('#' then a key) runs the action it is assigned to.
	 */
	public void __keyPressed(int keyCode)
	{
		if (!Utils.active)
		{
			return;
		}
		int key = WebClient.splash != null ? WebClient.splash.mapKeyCode(keyCode) : keyCode;
		if (menu != null && menu.state == 1)
		{
			menu.keyPressed(key);
		}
		else if (key == -6)
		{
			runAction(-1014);
		}
		else if (key == -7)
		{
			runAction(55);
		}
		else if (key == '#' && !hashPending)
		{
			hashPending = true;
			return;
		}
		else if (key > 0)
		{
			short action = MultiTapCanvas.findKeyCode(key, hashPending);
			if (action != -9999)
			{
				runAction(action);
			}
		}
		hashPending = false;
		repaint();
	}

	public void __keyRepeated(int keyCode)
	{
	}

	public void __keyReleased(int keyCode)
	{
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("o");
	}

	public static void staticSuperCleaningRoutine()
	{
		instance = null;
		phoneModel = "";
		fullScreen = false;
	}
}
