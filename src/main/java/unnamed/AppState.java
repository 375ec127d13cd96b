package unnamed;

import cn.uc.application.app.WebClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import calrarel.CalraRel;
import calrarel.FakeDisplay;
import calrarel.misc.PublicKeys;

/**
 * The browser's main screen and controller: a title bar, the page area and the soft keys, the
 * main menu, and the actions that the keys and the menu run. Actions are named by the default
 * code of their MultiTapCanvas item.
 */
public class AppState extends Canvas implements CommandListener, PublicKeys
{
	private static AppState instance;
	public static String phoneModel = "";
	/** The page takes the whole screen, without title bar and soft keys. */
	public static boolean fullScreen;
	public FakeDisplay display;
	protected WebClient client;
	/** The font size: 0 small, 1 medium, 2 large. */
	public static byte fontId = 1;
	protected OptionsMenu menu;
	/** '#' was pressed: the next key is taken as '#' and that key. */
	private boolean hashPending;
	/** The windows, each a Page, and the one shown. */
	public Vector pages = new Vector();
	public Page homePage;
	public int focusIndex;
	public Command cmdOk = new Command(StringTable.getString(25), Command.OK, 1);
	public Command cmdCancel = new Command(StringTable.getString(8), Command.CANCEL, 2);
	public Command cmdClear = new Command(StringTable.getString(454), Command.SCREEN, 3);
	public Command cmdCopy = new Command(StringTable.getString(2), Command.SCREEN, 4);
	public Command cmdPaste = new Command(StringTable.getString(336), Command.SCREEN, 5);
	/** The longest text a text box takes. */
	public int maxChars = 1000;
	public byte status;
	/** The load's state while a page loads, else 99. */
	private int progress = 99;
	/** What the open text box edits: 0 a field of the page, 1 an address, 2 a search. */
	private int editing;
	private String clipboard = "";
	/** The request waiting for the answer to whether its form's values are remembered: {action, context, mark}. */
	private Object[] remember;
	private Command cmdYes;
	/** The screen's size and the places of its bars, for the overlays: the bottom bar's top and bottom, the title bar's top and bottom, the soft-key bar's height. */
	public static int screenWidth;
	public static int screenHeight;
	public static int[] panelBounds = new int[2];
	public static int[] menuMetrics = new int[2];
	public static int footerHeight;
	/** Parts to draw again (bits 2, 4, 8, 16); flushUpdates draws them. */
	public int redrawFlags;
	/** Where the file manager's files are: 0 the phone's file system, 1 the proxy's, 2 the record store. */
	public static int fileSystemType;
	/** The font of the browser's own screens: medium. */
	public static final int defaultFont = 1;
	/** The screen shown in place of the page (the file manager), if any. */
	Screen screen;
	/** A load's own text for the title bar (an upload's progress), else null. */
	String progressText;
	private List settings;
	/** Pictures decoded for the page shown, by their bytes; one that cannot be decoded is kept as its bytes. */
	static final Hashtable cache = new Hashtable();
	/** Lays pages out again as their pictures come, started with the first. */
	private LayoutThread layouts;

	static
	{
		CalraRel.classLoaded("o");
	}

	public AppState(WebClient client)
	{
		this.client = client;
		this.display = client.display;
		instance = this;
		screenWidth = getWidth();
	}

	public static AppState current()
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

	/** Pictures are taken with the still-image locator where the phone says it has no video capture. */
	public static boolean preferImageCapture()
	{
		// Only an exact "false" picks the still-image locator; any other value does not.
		return "false".equals(TextMetrics.getProperty("supports.video.capture"));
	}

	/** Phones with a full keyboard, whose layout KeyMapper knows, get the extra shortcut item. */
	public static boolean hasExtendedKeys()
	{
		return KeyMapper.phoneIndex >= 0;
	}

	public void showMessage(String text, Displayable next)
	{
		display.setCurrent(next);
		// The next screen is made current first, because an Alert returns to the screen that was
		// current before it. That makes next what follows the message.
		display.setCurrent(new Alert(null, text, null, AlertType.INFO));
	}

	public void showMessage(String text)
	{
		showMessage(text, this);
	}

	public void showError(String url, String message)
	{
		showMessage(StringTable.getString(83) + message + "\n" + url);
	}

	/** The window shown, or the page of the screen shown in its place. */
	public Page getCurrentPage()
	{
		// With no screen open and focusIndex past the last window, this is null.
		return screen != null ? screen.view : pages.size() > focusIndex ? (Page) pages.elementAt(focusIndex) : null;
	}

	public void setStatus(byte status)
	{
		this.status = status;
	}

	public void showWidget(Widget widget)
	{
		display.setCurrent(this);
		repaint();
	}

	/** A load's state: on the splash while it shows, else on the status line. */
	public void showProgress(int state)
	{
		if (client.loadingView != null)
		{
			client.loadingView.setState(state);
		}
		progress = state;
		repaint();
	}

	private int barHeight()
	{
		// The bar is the font's height plus 4 pixels.
		return fullScreen ? 0 : TextMetrics.getFont(fontId).getHeight() + 4;
	}

	public int pageWidth()
	{
		return getWidth();
	}

	public int pageHeight()
	{
		// The title bar above and the soft-key bar below take one bar height each; in full screen
		// both are 0.
		return getHeight() - 2 * barHeight();
	}

	/** Loads the address into the window shown; a body makes it a POST. */
	public void load(String url, String body)
	{
		Page page = getCurrentPage();
		// A page runs one load at a time, so the one still running is cancelled first.
		if (page.pendingTask != null)
		{
			page.pendingTask.cancel(true);
		}
		url = UrlResolver.resolve(null, url);
		page.pendingTask = new Updatable(this, page, url, body);
		page.setMode(1);
		page.pendingTask.start();
	}

	/**
	 * Sends a request that PageNavigator built (see PageNavigator.makeRecord): its pairs, and for
	 * a request to the server's page (navFlags 0) the changed controls, go as a POST body, or for
	 * a plain GET in the address.
	 */
	public void navigateWith(Object[] action, Object[] context)
	{
		String url = (String) action[0];
		int[] flags = (int[]) action[9];
		if (url.startsWith("ext:cf:"))
		{
			askToRemember(action, context);
			return;
		}
		StringBuffer body = new StringBuffer();
		pairs(body, (String[]) action[5], (String[]) action[6]);
		pairs(body, (String[]) action[7], (String[]) action[8]);
		// && binds before ||. This is a POST when the request goes to the server's page (navFlags
		// 0) with pairs in action[5], or when bit 1 of flags[2] is set.
		boolean post = flags[0] == 0 && action[5] != null || (flags[2] & 1) != 0;
		// An upload does not use the body built above; it sends the pairs itself as multipart.
		if (upload(url, action, (Widget) context[1]))
		{
			return;
		}
		if (!post && body.length() > 0)
		{
			// Appended with '&' when the address already has a query: "a?x=1" and "y=2" give
			// "a?x=1&y=2".
			url = url + (url.indexOf('?') < 0 ? '?' : '&') + body;
		}
		load(url, post ? body.toString() : null);
	}

	/**
	 * A request whose address PageNavigator made "ext:cf:" + question`yes:`no:`mark + "ext:cf:" +
	 * address: asks whether to remember the form's values; yes remembers them (mark 1, or 2 to
	 * replace those remembered); either answer then sends the request.
	 */
	private void askToRemember(Object[] action, Object[] context)
	{
		String url = (String) action[0];
		// end is where the second "ext:cf:" begins; the search starts past the first one's 7
		// characters.
		int end = url.indexOf("ext:cf:", 7);
		String[] parts = new String[4];
		// The parts are the question, then the yes and no labels, each up to the next '`', then
		// the mark up to end. For example, "ext:cf:Keep?`Yes:`No:`1ext:cf:/f" gives "Keep?",
		// "Yes:", "No:", "1" and the address "/f".
		for (int i = 0, start = 7; i < 4; i++)
		{
			int next = i < 3 ? url.indexOf('`', start) : end;
			parts[i] = url.substring(start, next);
			start = next + 1;
		}
		// The request keeps only the address, so sending it again after the answer does not ask
		// again.
		action[0] = url.substring(end + 7);
		remember = new Object[] { action, context, parts[3] };
		Alert question = new Alert(null, parts[0], null, AlertType.CONFIRMATION);
		// The question stays until it is answered; commandAction takes the answer.
		question.setTimeout(Alert.FOREVER);
		// Each label loses its last character, the ':' after yes and no.
		question.addCommand(cmdYes = new Command(parts[1].substring(0, parts[1].length() - 1), Command.OK, 1));
		question.addCommand(new Command(parts[2].substring(0, parts[2].length() - 1), Command.CANCEL, 1));
		question.setCommandListener(this);
		display.setCurrent(question);
	}

	private static void pairs(StringBuffer body, String[] names, String[] values)
	{
		// Null names add nothing. values needs at least as many entries as names. '&' goes only
		// between pairs.
		for (int i = 0; names != null && i < names.length; i++)
		{
			if (body.length() > 0)
			{
				body.append('&');
			}
			body.append(encode(names[i])).append('=').append(encode(values[i]));
		}
	}

	/** application/x-www-form-urlencoded, UTF-8. */
	static String encode(String text)
	{
		StringBuffer out = new StringBuffer();
		// A null is sent as an empty value.
		byte[] bytes = TextMetrics.toBytes(text == null ? "" : text);
		for (int i = 0; i < bytes.length; i++)
		{
			int b = bytes[i] & 0xff;
			if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || b == '-' || b == '_' || b == '.' || b == '*')
			{
				out.append((char) b);
			}
			else if (b == ' ')
			{
				out.append('+');
			}
			else
			{
				// Any other byte becomes %XX with two upper-case hex digits: 0x100 | 0x0A is
				// "10a", which is cut to "0A".
				out.append('%').append(Integer.toHexString(0x100 | b).substring(1).toUpperCase());
			}
		}
		return out.toString();
	}

	/**
	 * A form holding an upload field (its marker in action[12] is 6) goes as multipart/form-data:
	 * its texts, and the bytes of the files they name.
	 */
	private boolean upload(String url, Object[] action, Widget form)
	{
		String[] names = (String[]) action[5];
		byte[] markers = action[12] == null ? new byte[0] : (byte[]) action[12];
		byte[] types = new byte[names == null ? 0 : names.length];
		boolean files = false;
		for (int i = 0; i < types.length; i++)
		{
			// The markers belong to the last names. With 5 names and 3 markers, names 2 to 4 take
			// markers 0 to 2, and names 0 and 1 get 0.
			int marker = i - (types.length - markers.length);
			types[i] = marker >= 0 ? markers[marker] : 0;
			files |= types[i] == 6;
		}
		if (!files)
		{
			return false;
		}
		Page page = getCurrentPage();
		if (page.pendingTask != null)
		{
			page.pendingTask.cancel(true);
		}
		// The title bar shows the general loading text until the upload sets its own.
		progressText = null;
		page.pendingTask = new Updatable(this, page, url, names, (String[]) action[6], types, form);
		page.setMode(1);
		page.pendingTask.start();
		return true;
	}

	/** Shows a page of the history again: how 7 loads it anew from its address. */
	public void navigate(Object page, Object address, int how, Page window)
	{
		if (how == 7)
		{
			load((String) address, null);
		}
		else
		{
			window.setWidget((Widget) page);
		}
		repaint();
	}

	/** The history as a page: an entry for each page, newest first. */
	private void showHistory()
	{
		Page page = getCurrentPage();
		Widget list = Widget.create();
		list.viewWidth = (short) pageWidth();
		list.viewHeight = (short) pageHeight();
		list.font = fontId;
		list.beginDocument();
		list.setTitle(StringTable.getString(365));
		// Entries run from the newest page down, and each keeps its index in the history.
		for (int i = page.history.size() - 1; i >= 0; i--)
		{
			Widget entry = page.history.pageAt(i);
			list.addHistoryEntry(i, TextMetrics.isEmpty(entry.getTitle()) ? StringTable.getString(160) : entry.getTitle());
		}
		list.endDocument();
		page.setWidget(list);
	}

	private void goBack(int step)
	{
		Page page = getCurrentPage();
		ElementStack history = page.history;
		int position = history.current + step;
		// A step past either end of the history does nothing.
		if (position >= 0 && position < history.size())
		{
			history.reset(position);
			page.setWidget(history.pageAt(position));
		}
	}

	/** A text box for an address, a search or the home page: kind 1, 2 or 3. */
	private void ask(int kind, String title)
	{
		editing = kind;
		// Only the home page box starts filled. The address and home page boxes take URL input,
		// and every box holds up to 256 characters.
		TextBox box = new TextBox(title, kind == 3 ? Settings.homePage : "", 256, kind == 1 || kind == 3 ? TextField.URL : TextField.ANY);
		box.addCommand(cmdOk);
		box.addCommand(cmdCancel);
		box.setCommandListener(this);
		display.setCurrent(box);
	}

	/** The next-page link: the first link whose text is one of WebClient.nextPageLabels. */
	private void nextPage(PageNavigator navigator, Widget widget)
	{
		ByteReader[] parent = { widget.root };
		// findNextItem reports the found item's block and index through these one-element arrays,
		// and the focus is set from them on a match.
		int[] position = { -1 };
		for (byte[] item; (item = navigator.findNextItem(widget.root, 1L << 14, parent, position)) != null;)
		{
			String text = ByteReader.readText(item, Widget.FIELD_STATE, 2);
			for (int i = 0; text != null && i < WebClient.nextPageLabels.length; i++)
			{
				// The link text is trimmed and must equal a label exactly.
				if (text.trim().equals(WebClient.nextPageLabels[i]))
				{
					widget.focusReader = parent[0];
					widget.focusIndex = position[0];
					navigator.activate();
					return;
				}
			}
		}
	}

	public void commandAction(Command command, Displayable shown)
	{
		Page page = getCurrentPage();
		if (shown instanceof Alert && remember != null)
		{
			// The question's request is cleared before it is sent again, so a later Alert is not
			// taken as its answer.
			Object[] request = remember;
			remember = null;
			if (command == cmdYes)
			{
				PageNavigator.applyCacheEntry((Object[]) request[0], (String) request[2]);
			}
			display.setCurrent(this);
			navigateWith((Object[]) request[0], (Object[]) request[1]);
			return;
		}
		if (shown == settings)
		{
			// Cancel arrives as -1 and only shows the main screen again.
			chooseSetting(command == List.SELECT_COMMAND ? settings.getSelectedIndex() : -1);
			return;
		}
		String address = null;
		if (shown instanceof TextBox && command == cmdOk)
		{
			String text = ((TextBox) shown).getString();
			if (editing == 3)
			{
				Settings.homePage = text;
				getState().save();
			}
			else if (editing == 1)
			{
				String url = UrlResolver.resolve(null, text);
				// A relative address is taken against the shown page's base address.
				address = UrlResolver.isRelative(url) && page.getWidget() != null ? UrlResolver.resolve(page.getWidget().baseUrl, url) : url;
			}
			else if (editing == 2)
			{
				// The search address must hold "%s"; the encoded text takes the place of its first
				// one.
				int at = WebClient.searchUrl.indexOf("%s");
				address = WebClient.searchUrl.substring(0, at) + encode(text) + WebClient.searchUrl.substring(at + 2);
			}
			else
			{
				Widget widget = page.getWidget();
				// For a page field, the text goes to the control named by the short at offset 24
				// of the focused item.
				page.getNavigator().setChars(ByteReader.readShort(Widget.itemAt(widget.focusReader, widget.focusIndex), 24), text.toCharArray());
			}
		}
		else if (shown instanceof TextBox && command == cmdClear)
		{
			((TextBox) shown).setString("");
			// Clear, Copy and Paste keep the box shown and leave editing unchanged.
			return;
		}
		else if (shown instanceof TextBox && command == cmdCopy)
		{
			clipboard = ((TextBox) shown).getString();
			return;
		}
		else if (shown instanceof TextBox && command == cmdPaste)
		{
			TextBox box = (TextBox) shown;
			box.insert(clipboard, box.getCaretPosition());
			return;
		}
		else if (shown instanceof List && command == cmdOk)
		{
			Widget widget = page.getWidget();
			byte[] item = Widget.itemAt(widget.focusReader, widget.focusIndex);
			// Item kind 6 is an upload field, and this list asked where its file comes from.
			if (item[0] == 6)
			{
				chooseUpload(page, ((List) shown).getSelectedIndex());
				return;
			}
			if (item[0] == 9)
			{
				List list = (List) shown;
				StringBuffer chosen = new StringBuffer();
				for (int i = 0; i < list.size(); i++)
				{
					if (list.isSelected(i))
					{
						chosen.append((char) i);
					}
				}
				page.getNavigator().setChars(ByteReader.readShort(item, 24), chosen.toString().toCharArray());
			}
		}
		// Every path that gets here ends the edit and shows the main screen before a new load
		// starts.
		editing = 0;
		display.setCurrent(this);
		repaint();
		if (address != null)
		{
			load(address, null);
		}
	}

	/** Shows the main screen again, drawn anew. */
	public void refresh()
	{
		display.setCurrent(this);
		repaint();
	}

	/** Where an upload field's file comes from (the question of PageNavigator, action 2): 0 the phone's files, 1 the camera. */
	private void chooseUpload(Page page, int answer)
	{
		editing = 0;
		display.setCurrent(this);
		if (answer == 0)
		{
			openScreen(new FileBrowser(this, page, 2, 0));
		}
		else
		{
			CameraCanvas.show();
		}
	}

	/** Shows a screen (the file manager) in place of the window until it closes. */
	public void openScreen(Screen screen)
	{
		screen.view.activeMenu = screen.menu;
		this.screen = screen;
		screen.reload(null);
		repaint();
	}

	/** The window shows again; what the screen changed (its folders) is kept. */
	public void closeScreen()
	{
		if (screen != null)
		{
			screen = null;
			getState().save();
		}
		repaint();
	}

	public void showFailure()
	{
		showMessage(StringTable.getString(442));
	}

	public void showSuccess()
	{
		showMessage(StringTable.getString(183));
	}

	/** The document whose focused field the open screen fills (an upload field). */
	public Widget getInputField()
	{
		return screen.view.caller.getWidget();
	}

	/** Files other than saved pages can be handed to the phone when they are its own. */
	public static boolean canOpenFiles()
	{
		return fileSystemType == 0;
	}

	/** The browser always says what went wrong. */
	public static boolean isQuietMode()
	{
		return false;
	}

	/** The settings: home page, WAP mode (from the next start), upload and saved pages folders. */
	private void showSettings()
	{
		settings = new List(StringTable.getString(320), List.IMPLICIT);
		settings.append(StringTable.getString(371) + ": " + Settings.homePage, null);
		settings.append(StringTable.getString(173) + StringTable.getString(Utils.isEnabled(PhoneCanvas.wapModeKey) ? 142 : 143), null);
		settings.append(StringTable.getString(386) + ": " + FileOpener.uploadDirectory, null);
		settings.append(StringTable.getString(387) + ": " + FileOpener.pageDirectory, null);
		settings.addCommand(cmdCancel);
		settings.setCommandListener(this);
		display.setCurrent(settings);
	}

	private void chooseSetting(int index)
	{
		display.setCurrent(this);
		if (index == 1)
		{
			// Index 1 toggles the WAP mode bit and shows the list again with its new state. The
			// other rows run their own action, so entry 1 of the table below is never used.
			Utils.flags ^= 1 << PhoneCanvas.wapModeKey;
			getState().save();
			showSettings();
		}
		else if (index >= 0)
		{
			runAction(new int[] { -1021, 0, -1023, -1024 }[index]);
		}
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
				// An item belongs to the row whose action is its default code, and the row's key
				// gives the menu entry its shortcut.
				if (((short[]) item[1])[0] == row[0])
				{
					char[] keys = MultiTapCanvas.charsForKey(row[1]);
					menu.addItem((String) item[0], (byte) row[1], keys == null ? null : new String(keys));
				}
			}
		}
	}

	/**
	 * An event chosen in a menu; source 0 is the main menu, whose events are keyMap's actions, and
	 * -121 the menu or question of the screen shown.
	 */
	public void dispatch(byte source, byte event, Object data)
	{
		if (source == -121 && screen != null)
		{
			screen.view.answered = data == Boolean.TRUE;
			screen.handleEvent(event);
			repaint();
			return;
		}
		// Only the main menu's events run actions. The loop does not stop at the first match, so
		// every keyMap row with that key runs.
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
		Page page = getCurrentPage();
		Widget widget = page == null ? null : page.getWidget();
		PageNavigator navigator = page == null ? null : page.getNavigator();
		if (widget != null)
		{
			// The view is synced before the action and again after the navigation ones.
			widget.syncView();
		}
		// This switch holds the actions that need no navigator; the next switch needs one, and the
		// last runs after both.
		switch (action)
		{
			case 48:
				load(Settings.homePage, null);
				break;
			case 49:
				ask(1, StringTable.getString(338));
				break;
			case 51:
				ask(2, StringTable.getString(361));
				break;
			case 55:
				goBack(-1);
				break;
			case -1001:
				goBack(1);
				break;
			case -1004:
				showHistory();
				break;
			case 57:
				if (widget != null && page.history.current >= 0)
				{
					load((String) page.history.addressAt(page.history.current), null);
				}
				break;
			case -1002:
				if (page != null && page.pendingTask != null)
				{
					page.pendingTask.cancel(false);
				}
				break;
			case -1016:
				load(WebClient.homeUrls[0], null);
				break;
			case 42:
				// The bar places are measured before the windows list is built from them.
				measureScreen();
				WindowManager.getInstance().buildWindow();
				break;
			case -1010:
				pages.addElement(new Page(this, (byte) 0));
				showWindow(pages.size() - 1);
				load(Settings.homePage, null);
				break;
			case -1011:
				closeWindow(focusIndex);
				break;
			case -1012:
				// Cycles through the windows, the last going back to the first.
				showWindow((focusIndex + 1) % pages.size());
				break;
			case -1015:
				fullScreen = !fullScreen;
				layoutPages();
				break;
			case -1017:
				// Font sizes cycle 0, 1, 2, 0, and every page is laid out again.
				fontId = (byte) ((fontId + 1) % 3);
				layoutPages();
				break;
			case -1018:
				load(WebClient.homeUrls[1], null);
				break;
			case -1007:
				openScreen(new FileBrowser(this, page, 0, 0));
				break;
			case -1003:
				openScreen(new FileBrowser(this, page, 0, 1));
				break;
			case -1006:
				savePage(widget);
				break;
			case -1008:
				showSettings();
				break;
			case -1021:
				ask(3, StringTable.getString(371));
				break;
			case -1023:
				openScreen(new FileBrowser(this, page, 1, 0));
				break;
			case -1024:
				openScreen(new FileBrowser(this, page, 1, 1));
				break;
		}
		if (navigator != null)
		{
			switch (action)
			{
				case 53:
					navigator.activate();
					break;
				case 50:
					navigator.scrollBy(0, -1);
					break;
				case 56:
					navigator.scrollBy(0, 1);
					break;
				case 52:
					widget.setScrollPos(0, -widget.scrollY);
					break;
				case 54:
					// The scroll is given as an offset from the current position. Math.max keeps a
					// page shorter than the view at its top.
					widget.setScrollPos(0, Math.max(0, widget.contentHeight - widget.viewHeight) - widget.scrollY);
					break;
				case -1005:
					nextPage(navigator, widget);
					break;
			}
			widget.syncView();
		}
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

	/** Shows the window at index, with its page and its history. */
	void showWindow(int index)
	{
		focusIndex = index;
		repaint();
	}

	/** Closes the window at index and stops its load; the last window stays. */
	void closeWindow(int index)
	{
		// The last window is never closed.
		if (pages.size() < 2)
		{
			return;
		}
		Page page = (Page) pages.elementAt(index);
		page.dispose();
		pages.removeElement(page);
		if (page == homePage)
		{
			// If the home window closes, the first window left takes its place.
			homePage = (Page) pages.elementAt(0);
		}
		// Windows after the closed one shift down, so the focus follows its window, and a focus on
		// the closed last window steps back. With focus 2 of 3, closing 0 or closing 2 both give
		// 1.
		if (focusIndex > index || focusIndex == pages.size())
		{
			focusIndex--;
		}
		repaint();
	}

	/**
	 * Lays the windows' pages out again for the page area and the font: a page in another font is
	 * built anew from the answer it came from, keeping its pictures and what was typed in it.
	 */
	private void layoutPages()
	{
		for (int i = 0; i < pages.size(); i++)
		{
			ElementStack history = ((Page) pages.elementAt(i)).history;
			for (int j = 0; j < history.size(); j++)
			{
				Widget widget = history.pageAt(j);
				widget.viewWidth = (short) pageWidth();
				widget.viewHeight = (short) pageHeight();
				if (widget.font != fontId && widget.source != null)
				{
					// The pictures (values) and typed text (charTable) are set aside so decoding
					// starts from empty ones, then they are put back.
					Vector values = widget.values;
					Vector charTable = widget.charTable;
					widget.values = new Vector();
					widget.charTable = new Vector();
					widget.font = fontId;
					// A page that fails to decode keeps what was decoded before the failure.
					try
					{
						Updatable.decode(new DataInputStream(new ByteArrayInputStream(widget.source)), widget);
					}
					catch (IOException e)
					{
					}
					widget.values = values;
					widget.charTable = charTable;
					// Each picture that came is queued to be laid out at its size again.
					for (int k = 0; k < values.size(); k++)
					{
						if (values.elementAt(k) != null)
						{
							layOutPicture(widget, k);
						}
					}
				}
				// This runs for every page, so the new view size applies even where the font is
				// unchanged.
				widget.setContentHeight(widget.contentHeight);
			}
		}
	}

	/** The screen's size and its bars' places, for the overlays. */
	private void measureScreen()
	{
		screenWidth = getWidth();
		screenHeight = getHeight();
		footerHeight = barHeight();
		// panelBounds holds the soft-key bar's top and bottom, and menuMetrics the title bar's.
		panelBounds[0] = screenHeight - footerHeight;
		panelBounds[1] = screenHeight;
		menuMetrics[0] = 0;
		menuMetrics[1] = barHeight();
	}

	/** Draws what redrawFlags asks for. */
	public void flushUpdates()
	{
		if (redrawFlags != 0)
		{
			// The flags are cleared first, and one repaint draws all parts.
			redrawFlags = 0;
			repaint();
		}
	}

	public static boolean isFlagSet(int mask)
	{
		return (Utils.flags & mask) != 0;
	}

	/** An event of a document: 1 it is laid out again, so it is drawn again. */
	public static void dispatchWidgetEvent(int event, Widget widget)
	{
		widget.markDirty(event);
	}

	public static Object getCached(Object key)
	{
		return cache.get(key);
	}

	public static void putCached(Object key, Object value)
	{
		// Hashtable takes no null, so null is stored as the key itself. The entry then marks a
		// picture that could not be decoded, so it is not tried again.
		cache.put(key, value == null ? key : value);
	}

	/** The picture of the document's slot slot[0], decoded, or null. */
	public static Object renderWidget(Widget widget, int height, int[] slot)
	{
		return widget.cursor.loadImage(slot[0]);
	}

	/** The picture of the document's slot that came, decoded once; null when it cannot be. */
	static Image picture(Widget widget, int slot)
	{
		Object bytes = widget.values.elementAt(slot);
		// The cache is keyed by the bytes array, which Hashtable compares by identity, so the same
		// array is decoded once.
		if (getCached(bytes) == null)
		{
			putCached(bytes, renderWidget(widget, widget.viewHeight, new int[] { slot }));
		}
		Object image = getCached(bytes);
		return image instanceof Image ? (Image) image : null;
	}

	/** The layout thread lays out again, at the picture's size, each block of the page that shows the picture of slot. */
	public void layOutPicture(Widget widget, int slot)
	{
		// The layout thread starts once, with the first picture.
		if (layouts == null)
		{
			layouts = new LayoutThread(this);
			layouts.start();
		}
		for (int i = 0; i < widget.root.count; i++)
		{
			ByteReader block = (ByteReader) widget.root.children[i];
			for (int j = 0; j < block.count; j++)
			{
				byte[] item = Widget.itemAt(block, j);
				// Picture items (kinds 2 and 14) whose state field names slot are queued, only the
				// first in each block.
				if ((item[0] == 2 || item[0] == 14) && ByteReader.readField(item, Widget.FIELD_STATE, 4) == slot)
				{
					int[] place = new int[2];
					widget.locate(block, item, place);
					// rawX and rawY take the item's place before each task is queued.
					widget.rawX = place[0];
					widget.rawY = place[1];
					synchronized (layouts.lock)
					{
						// The task holds the view's size at queue time, and notify wakes the
						// thread under its lock.
						layouts.tasks.addElement(new Object[] { widget, block, widget.values.elementAt(slot), new int[] { widget.viewWidth, widget.viewHeight }, new int[] { slot } });
						layouts.lock.notify();
					}
					break;
				}
			}
		}
	}

	/** Keys for the windows list while it shows: up and down move between its rows, select opens or closes a window, the soft keys go to it. */
	private void windowKey(int key)
	{
		WindowManager windows = WindowManager.getInstance();
		Widget list = windows.windowWidget;
		// Only negative codes are mapped to game actions here; -6 and -7 are the soft keys.
		int game = key < 0 ? getGameAction(key) : 0;
		if (key == -6 || key == -7)
		{
			windows.handleCommand(key, 0);
		}
		else if (game == UP || game == DOWN)
		{
			list.syncView();
			list.cursor.moveFocus(game == UP ? -1 : 1, 0, new int[1]);
			list.syncView();
		}
		else if (game == FIRE)
		{
			list.cursor.activate();
		}
	}

	protected void pointerPressed(int x, int y)
	{
		pointer(x, y, 0);
	}

	protected void pointerDragged(int x, int y)
	{
		pointer(x, y, 1);
	}

	protected void pointerReleased(int x, int y)
	{
		pointer(x, y, 2);
	}

	/** The pointer works the windows list while it shows. */
	private void pointer(int x, int y, int type)
	{
		if (WindowManager.getInstance().active)
		{
			WindowManager.getInstance().handlePointer(x, y, (byte) type);
		}
	}

	/** Saves the page shown in the saved pages' folder. */
	private void savePage(Widget widget)
	{
		if (widget == null || widget.source == null)
		{
			showFailure();
			return;
		}
		try
		{
			showMessage(StringTable.getString(495) + ": " + new FileOpener(this).save(widget));
		}
		catch (Exception e)
		{
			showFailure();
		}
	}

	protected void paint(Graphics graphics)
	{
		GraphicsWrapper g = new GraphicsWrapper(graphics);
		measureScreen();
		int width = getWidth();
		int height = getHeight();
		Font font = TextMetrics.getFont(fontId);
		// This is the same height as barHeight, taken from the font already loaded.
		int bar = fullScreen ? 0 : font.getHeight() + 4;
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, width, height);
		g.setFont(font);
		if (!fullScreen)
		{
			g.setColor(0x2F63D8);
			g.fillRect(0, 0, width, bar);
			g.setColor(0xFFFFFF);
			Page page = getCurrentPage();
			String title = page == null || page.getWidget() == null ? null : page.getWidget().getTitle();
			title = screen != null && TextMetrics.isEmpty(title) ? screen.path : title;
			// progress 99 means no load. The title then shows the page title, the screen's path
			// when that is empty, or string 160. During a load it shows the load's own text or
			// string 175.
			g.drawText(progress != 99 ? progressText != null ? progressText : StringTable.getString(175) : TextMetrics.isEmpty(title) ? StringTable.getString(160) : title, 2, 0, width - 4, bar, 1, 2);
			g.setColor(0x2A303F);
			g.fillRect(0, height - bar, width, bar);
			g.setColor(0xFFFFFF);
			g.drawText(softKey(true), 2, height - bar, width / 2 - 2, bar, 1, 2);
			g.drawText(softKey(false), width / 2, height - bar, width / 2 - 2, bar, 3, 2);
		}
		if (getCurrentPage() != null)
		{
			getCurrentPage().paint(g, 0, bar, width, height - 2 * bar);
			g.setFont(font);
		}
		if (WindowManager.getInstance().active)
		{
			WindowManager.getInstance().paint(g);
		}
		if (shownMenu() != null)
		{
			shownMenu().paint(g, width, height - bar);
		}
	}

	/** The soft keys' labels: an open menu's OK and Back, the shown screen's commands, else Menu and Back. */
	private String softKey(boolean left)
	{
		if (shownMenu() != null || screen == null)
		{
			// With a menu open the labels are OK (28) and Back (8); otherwise they are Menu (3)
			// and Back.
			return StringTable.getString(left ? shownMenu() != null ? 28 : 3 : 8);
		}
		SoftCommand command = left ? screen.view.getLeftCommand() : screen.view.getRightCommand();
		return command == null ? "" : command.label;
	}

	/** The menu open over the page: the main menu, or the shown screen's menu or question. */
	private OptionsMenu shownMenu()
	{
		Page view = screen == null ? null : screen.view;
		if (view != null)
		{
			// A question open over the screen's menu comes before it.
			return view.activeDialog != null && view.activeDialog.state == 1 ? view.activeDialog : view.activeMenu != null && view.activeMenu.state == 1 ? view.activeMenu : null;
		}
		return menu != null && menu.state == 1 ? menu : null;
	}

	protected void sizeChanged(int width, int height)
	{
		// Only the width is kept here; paint measures the rest anew.
		screenWidth = width;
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
		// Keys are ignored while Utils.active is false.
		if (!Utils.active)
		{
			return;
		}
		int key = WebClient.keyMapper != null ? WebClient.keyMapper.mapKeyCode(keyCode) : keyCode;
		// An open screen takes every key, ahead of the menu and the windows list.
		if (screen != null)
		{
			screen.handleKey(key, new int[1]);
			repaint();
			return;
		}
		if (menu != null && menu.state == 1)
		{
			menu.keyPressed(key);
		}
		else if (WindowManager.getInstance().active)
		{
			windowKey(key);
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
			// This returns before hashPending is reset, so the next key is looked up as a '#'
			// combination; a second '#' also goes to the lookup.
			return;
		}
		else if (key > 0)
		{
			short action = MultiTapCanvas.findKeyCode(key, hashPending);
			// -9999 means the key has no action.
			if (action != -9999)
			{
				runAction(action);
			}
		}
		else if (getCurrentPage() != null && getCurrentPage().getNavigator() != null)
		{
			PageNavigator navigator = getCurrentPage().getNavigator();
			Widget widget = getCurrentPage().getWidget();
			int game = getGameAction(key);
			widget.syncView();
			if (game == UP || game == DOWN)
			{
				navigator.moveFocus(game == UP ? -1 : 1, 0, new int[1]);
			}
			else if (game == LEFT || game == RIGHT)
			{
				navigator.scrollBy(0, game == LEFT ? -1 : 1);
			}
			else if (game == FIRE)
			{
				navigator.activate();
			}
			widget.syncView();
		}
		// Any other key ends a pending '#'.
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
		// Puts the static fields back to their first values.
		instance = null;
		phoneModel = "";
		fullScreen = false;
		fontId = 1;
		cache.clear();
	}
}
