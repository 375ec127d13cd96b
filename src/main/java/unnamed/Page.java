package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import calrarel.CalraRel;

/** A window of the browser: the document it shows, its navigator, its history and its load. */
public final class Page
{
	private static final int LINK = 0x1A4FC0, FOCUS = 0x2F63D8, FRAME = 0x8A96A8, TEXT = 0x1A1A1A;
	/** The field group of a row's index into Widget.itemData (field 0) and the width it asked for (1). */
	public static final int dataIndexOffset = ByteReader.HEADER;
	public final AppState app;
	public final byte kind;
	public final ElementStack history = new ElementStack();
	public int status;
	/** The load that is filling this page, if any. */
	public Updatable pendingTask;
	private int mode;
	private Widget widget;
	private PageNavigator navigator;

	static
	{
		CalraRel.classLoaded("n");
	}

	public Page(AppState app, byte kind)
	{
		this.app = app;
		this.kind = kind;
	}

	public Widget getWidget()
	{
		return widget;
	}

	public synchronized void setWidget(Widget widget)
	{
		this.widget = widget;
		// The navigator always follows the document's cursor, and is null without a document.
		this.navigator = widget == null ? null : widget.cursor;
		// The shared cache is cleared on every change of document, including to null.
		AppState.cache.clear();
	}

	public PageNavigator getNavigator()
	{
		return navigator;
	}

	/** 1 while a load fills the page. */
	public void setMode(int mode)
	{
		this.mode = mode;
	}

	/** Activates an item that the navigator leaves to the page: a row of the windows list (49, 50), a history entry (54), a screen's row (57). */
	public static int execute(byte[] item, Widget widget)
	{
		// item[0] is the item's type.
		if (item[0] == 57)
		{
			AppState.current().screen.handleEvent((byte) 1);
			return 1;
		}
		if (item[0] == 49 || item[0] == 50)
		{
			// A row of the windows list: 50 shows its window, 49 closes it.
			Object data = widget.itemData.elementAt(ByteReader.readField(item, dataIndexOffset, 0));
			// For 49 the data is the window's Integer index; for 50 an Object[] of index and label
			// (paintItem draws [1]).
			int index = ((Integer) (item[0] == 49 ? data : ((Object[]) data)[0])).intValue();
			AppState app = AppState.current();
			WindowManager windows = WindowManager.getInstance();
			// The list closes before the window is shown or closed.
			windows.close();
			if (item[0] == 50)
			{
				app.showWindow(index);
			}
			else
			{
				app.closeWindow(index);
				// Built again after a close so its rows follow the windows that are left.
				windows.buildWindow();
			}
			return 1;
		}
		if (item[0] == 54)
		{
			Page page = AppState.current().getCurrentPage();
			new PageNavigator(page.history.pageAt(ByteReader.readField(item, Widget.FIELD_ID, 0))).handleCommand(page, item);
			return 2;
		}
		// 0 means the item is not one of these, and the caller keeps it.
		return 0;
	}

	/** Shows entries {label, value, int[]{selected}}: kind 4 one choice, 5 several, 6 a question. */
	public static void showList(Vector entries, int kind)
	{
		AppState app = AppState.current();
		// Only kind 5 lets several rows be chosen; kind 6 takes title 128, the others 127.
		List list = new List(StringTable.getString(kind == 6 ? 128 : 127), kind == 5 ? Choice.MULTIPLE : Choice.EXCLUSIVE);
		for (int i = 0; i < entries.size(); i++)
		{
			Object[] entry = (Object[]) entries.elementAt(i);
			list.append((String) entry[0], null);
			// entry[2][0] == 1 marks the row as chosen.
			list.setSelectedIndex(i, ((int[]) entry[2])[0] == 1);
		}
		list.addCommand(app.cmdOk);
		list.addCommand(app.cmdCancel);
		list.setCommandListener(app);
		app.display.setCurrent(list);
	}

	/** Draws the part of the document in view into the rectangle. */
	public synchronized void paint(GraphicsWrapper g, int left, int top, int width, int height)
	{
		if (widget == null || widget.root == null)
		{
			return;
		}
		widget.syncView();
		g.graphics.setClip(left, top, width, height);
		// Document coordinates are shifted by the scroll; top and bottom limit what is drawn.
		paintNode(g, widget.root, left - widget.scrollX, top - widget.scrollY, top, top + height);
		// The clip goes back to the whole screen, not to the clip it had before.
		g.graphics.setClip(0, 0, app.getWidth(), app.getHeight());
	}

	/**
	 * Draws the document in the rectangle, its view's top left corner at (left, top): on a white
	 * ground when opaque, the focused item marked when showFocus, over the background image if one.
	 */
	public synchronized void paint(GraphicsWrapper g, Widget document, int left, int top, int width, int height, Object background, boolean showFocus, boolean opaque)
	{
		if (document != widget)
		{
			setWidget(document);
		}
		// Only documents of rows are laid out again, and only when the room they get changes.
		if (widget.itemData.size() > 0 && (widget.viewWidth != width || widget.viewHeight != height))
		{
			// A document of rows (addItem) is laid out for the room it is drawn in.
			widget.viewWidth = (short) width;
			widget.viewHeight = (short) height;
			widget.measure();
			widget.layout();
		}
		if (opaque)
		{
			g.setColor(0xFFFFFF);
			g.fillRect(left, top, width, height);
		}
		if (background instanceof Image)
		{
			g.drawImage((Image) background, left, top, Graphics.TOP | Graphics.LEFT);
		}
		int focus = widget.focusIndex;
		if (!showFocus)
		{
			// focusIndex -1 hides the focus while painting; it is restored right after.
			widget.focusIndex = -1;
		}
		paintNode(g, widget.root, left - widget.scrollX, top - widget.scrollY, top, top + height);
		widget.focusIndex = focus;
	}

	/** Draws what goes over the document: a scroll bar at the right of the clip when it is taller than its view. */
	public void paintOverlay(GraphicsWrapper g)
	{
		if (widget == null || widget.contentHeight <= widget.viewHeight)
		{
			return;
		}
		int height = g.graphics.getClipHeight();
		g.setColor(FRAME);
		// Thumb at clip height × scrollY / contentHeight, of length at least 4 px: with clip 200,
		// content 800, view 200 and scroll 400, it is 50 px long at 100.
		g.fillRect(g.graphics.getClipX() + g.graphics.getClipWidth() - 4, g.graphics.getClipY() + height * widget.scrollY / widget.contentHeight, 3,
				Math.max(4, height * widget.viewHeight / widget.contentHeight));
	}

	/** The page is done with: its load stops and its document goes. */
	public void dispose()
	{
		if (pendingTask != null)
		{
			// The load stops before its document is dropped.
			pendingTask.cancel(true);
		}
		setWidget(null);
	}

	/** A soft key on a page shown over the main screen (kind 14, the windows list): the left one opens a new window, the right one closes the list. */
	public void onCommand(int command, int phase, Widget document)
	{
		WindowManager.getInstance().close();
		if (command == -6)
		{
			app.runAction(-1010);
		}
	}

	/** A tap on the soft-key bar under an overlay: its left half is the left soft key, the right half the right one. */
	public void onSoftKeyBar(int x, byte type)
	{
		if (type == 2)
		{
			// Only a release (2) counts: x below half the screen width is the left soft key (-6).
			onCommand(x < AppState.screenWidth / 2 ? -6 : -7, 0, null);
			app.flushUpdates();
		}
	}

	/** A press (0) focuses the item under (x, y) of the document; a release (2) on the focused item activates it. */
	public void onPointer(int x, int y, int type, Widget document)
	{
		// One-element arrays carry the found parent and index back from find.
		ByteReader[] parent = { document.root };
		int[] index = { -1 };
		if (find(document, document.root, x, y, parent, index))
		{
			if (type == 0)
			{
				document.focusReader = parent[0];
				document.focusIndex = index[0];
			}
			else if (type == 2 && parent[0] == document.focusReader && index[0] == document.focusIndex)
			{
				document.cursor.activate();
			}
		}
	}

	/** The focusable item at (x, y), relative to node. */
	private static boolean find(Widget document, ByteReader node, int x, int y, ByteReader[] parent, int[] index)
	{
		for (int i = 0; i < node.count; i++)
		{
			byte[] item = Widget.itemAt(node, i);
			// x and y become relative to the item, the frame its children are in.
			int left = x - ByteReader.readX(item, 1);
			int top = y - ByteReader.readY(item, 1);
			if (node.children[i] instanceof ByteReader)
			{
				// Children of a group with flag bit 1 are not hit, just as paintNode does not draw
				// them.
				if ((ByteReader.readField(item, Widget.FIELD_FLAGS, 1) & 1) == 0 && find(document, (ByteReader) node.children[i], left, top, parent, index))
				{
					return true;
				}
			}
			else if (document.isSelectable(node, i) && TextMetrics.contains(left, top, 0, 0, ByteReader.widthOf(item), ByteReader.heightOf(item)))
			{
				parent[0] = node;
				index[0] = i;
				return true;
			}
		}
		return false;
	}

	private void paintNode(GraphicsWrapper g, ByteReader node, int dx, int dy, int top, int bottom)
	{
		for (int i = 0; i < node.count; i++)
		{
			byte[] item = Widget.itemAt(node, i);
			int x = dx + ByteReader.readX(item, 1);
			int y = dy + ByteReader.readY(item, 1);
			int h = ByteReader.heightOf(item);
			if (node.children[i] instanceof ByteReader)
			{
				// Only groups and items crossing the band from top to bottom are drawn.
				if ((ByteReader.readField(item, Widget.FIELD_FLAGS, 1) & 1) == 0 && y < bottom && y + h > top)
				{
					paintNode(g, (ByteReader) node.children[i], x, y, top, bottom);
				}
			}
			else if (y < bottom && y + h > top)
			{
				paintItem(g, item, x, y, ByteReader.widthOf(item), h, node == widget.focusReader && i == widget.focusIndex);
			}
		}
	}

	private void paintItem(GraphicsWrapper g, byte[] item, int x, int y, int w, int h, boolean focused)
	{
		Font font = TextMetrics.getFont(widget.font);
		g.setFont(font);
		// A negative short at offset 24 means the item has no value; value is then null.
		char[] value = ByteReader.readShort(item, 24) >= 0 ? PageNavigator.readCharsOf(widget.charTable, item, 1) : null;
		if (focused)
		{
			g.setColor(0xDDE6F8);
			g.fillRect(x, y, w, h);
		}
		switch (item[0])
		{
			case 1:
				// Colour 0 means the default text colour.
				g.setColor(ByteReader.readField(item, Widget.FIELD_TEXT, 1) == 0 ? TEXT : ByteReader.readField(item, Widget.FIELD_TEXT, 1));
				if (ByteReader.readField(item, Widget.FIELD_TEXT, 2) == 1)
				{
					g.setFont(Font.getFont(font.getFace(), Font.STYLE_BOLD, font.getSize()));
				}
				g.drawString(ByteReader.readText(item, Widget.FIELD_TEXT, 0), x, y, Graphics.TOP | Graphics.LEFT);
				break;
			case 2:
			case 14:
			case 54:
				Image image = image(ByteReader.readField(item, Widget.FIELD_STATE, 4));
				String label = ByteReader.readText(item, Widget.FIELD_STATE, 2);
				if (image != null)
				{
					g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
				}
				else if (ByteReader.readField(item, Widget.FIELD_STATE, 4) >= 0)
				{
					g.setColor(FRAME);
					g.drawRect(x, y, w - 1, h - 1);
					g.setColor(item[0] == 14 ? LINK : TEXT);
					g.drawText(label, x + 2, y, w - 4, h, 1, 2);
				}
				else
				{
					g.setColor(LINK);
					int lines = g.drawWrappedText(label.toCharArray(), x, y, w, h);
					for (int line = 0; line < lines; line++)
					{
						// One underline per wrapped line, lines being font height + 1 px apart.
						g.fillRect(x, y + (line + 1) * (font.getHeight() + 1) - 2, w, 1);
					}
				}
				break;
			case 4:
			case 5:
				int box = h - 6;
				g.setColor(FRAME);
				g.drawRect(x + 1, y + 3, box, box);
				if (value[0] == '1')
				{
					g.setColor(TEXT);
					g.fillRect(x + 4, y + 6, box - 5, box - 5);
				}
				g.setColor(TEXT);
				g.drawText(ByteReader.readText(item, Widget.MLF_PARAM_FIELDS, 1), x + box + 5, y, w - box - 5, h, 1, 2);
				break;
			case 6:
			case 7:
			case 9:
			case 13:
				String text = new String(value);
				if (item[0] == 7 && ByteReader.readField(item, Widget.FIELD_STYLE, 2) == 3)
				{
					// A masked field shows one star per character, at most 20.
					text = "********************".substring(0, Math.min(20, value.length));
				}
				else if (item[0] == 6)
				{
					// Shows the file name after the last '/', or string 432 when empty.
					text = value.length == 0 ? StringTable.getString(432) : text.substring(text.lastIndexOf('/') + 1);
				}
				else if (item[0] == 9)
				{
					text = optionLabel(item, value);
				}
				g.setColor(item[0] == 13 ? 0xE4E8EE : 0xFFFFFF);
				g.fillRect(x + 1, y + 1, w - 2, h - 2);
				g.setColor(focused ? FOCUS : FRAME);
				g.drawRect(x, y, w - 1, h - 1);
				g.setColor(TEXT);
				g.drawText(text, x + 3, y, w - 6, h, item[0] == 13 ? 2 : 1, 2);
				break;
			case 49:
			case 50:
				Object data = widget.itemData.elementAt(ByteReader.readField(item, dataIndexOffset, 0));
				int padding = widget.insetsOf(10)[1];
				g.setColor(TEXT);
				g.drawText(item[0] == 49 ? "x" : (String) ((Object[]) data)[1], x + padding, y, w - 2 * padding, h, item[0] == 49 ? 2 : 1, 2);
				break;
			case 57:
				// FileBrowser draws in item coordinates; the translation is undone after.
				int dx = x - ByteReader.readX(item, 1);
				int dy = y - ByteReader.readY(item, 1);
				g.graphics.translate(dx, dy);
				FileBrowser.paintItem(g, widget, item, widget.itemData.elementAt(ByteReader.readField(item, dataIndexOffset, 0)));
				g.graphics.translate(-dx, -dy);
				break;
			case 24:
				g.setColor(LINK);
				g.drawText(ByteReader.readText(item, Widget.FIELD_TEXT, 1), x, y, w, h, 1, 2);
				break;
			case 28:
				g.setColor(LINK);
				g.drawWrappedText(ByteReader.readText(item, Widget.FIELD_TEXT, 0).toCharArray(), x, y, w, h);
				break;
		}
		if (focused)
		{
			g.setColor(FOCUS);
			g.drawRect(x, y, w - 1, h - 1);
		}
	}

	/** The label of a choice list's first chosen option. */
	private String optionLabel(byte[] item, char[] value)
	{
		Vector row = navigator.getRow(item);
		int first = ByteReader.readField(item, Widget.FIELD_COUNTS, 0);
		if (row == null || value.length == 0)
		{
			return "";
		}
		// value[0] is the chosen option's offset from the list's first option row; ", ..." marks
		// more than one choice.
		return ByteReader.readText((byte[]) row.elementAt(first + value[0]), Widget.FIELD_TEXT, 0) + (value.length > 1 ? ", ..." : "");
	}

	private Image image(int key)
	{
		// null for a key out of range or a slot with no value.
		if (key < 0 || key >= widget.values.size() || widget.values.elementAt(key) == null)
		{
			return null;
		}
		return AppState.picture(widget, key);
	}

	// A screen shown in this page (Screen): its documents, soft keys, menu and question.

	/** The window that opened the screen shown here. */
	public Page caller;
	public OptionsMenu activeMenu;
	public OptionsMenu activeDialog;
	private SoftCommand leftCommand;
	private SoftCommand rightCommand;
	/** The question was answered yes: the event it asked about goes on. */
	boolean answered;

	public static void addItem(Widget widget, int type, int width, int height, Object data)
	{
		widget.addItem(type, width, height, data);
	}

	/** Shows a document after the one shown. */
	public void showDocument(Widget document)
	{
		// Pushed before it is shown, so goBack(-1) returns to the one before.
		history.push(document, (byte) 0, null);
		setWidget(document);
		app.repaint();
	}

	/** Shows the document step places back (or on). */
	public void goBack(byte step)
	{
		// A negative step goes back; outside the history nothing changes, but the screen still
		// repaints.
		int position = history.current + step;
		if (position >= 0 && position < history.size())
		{
			history.reset(position);
			setWidget(history.pageAt(position));
		}
		app.repaint();
	}

	public void setCommands(SoftCommand left, SoftCommand right)
	{
		leftCommand = left;
		rightCommand = right;
	}

	public SoftCommand getLeftCommand()
	{
		return leftCommand;
	}

	public SoftCommand getRightCommand()
	{
		return rightCommand;
	}

	public void repaint()
	{
		app.repaint();
	}

	/** The screen shown here is done: its menu and question close, and the main screen shows its window again. */
	public void dismiss()
	{
		if (activeMenu != null)
		{
			activeMenu.hide();
		}
		activeDialog = null;
		app.closeScreen();
	}

	/**
	 * An event of the screen's menu before the screen runs it: one that asks first (21 delete)
	 * opens its question and is taken; answered yes, it comes back (AppState.dispatch) and goes on.
	 */
	public boolean dispatch(byte source, byte event, Object data)
	{
		// answered is cleared on every pass, so one yes lets exactly one delete through.
		if (event != 21 || answered)
		{
			answered = false;
			return false;
		}
		// Two rows: yes sends the event again with Boolean.TRUE; no sends event 0.
		activeDialog = new OptionsMenu(2, source, app);
		activeDialog.addItem(StringTable.getString(18), event, Boolean.TRUE);
		activeDialog.addItem(StringTable.getString(8), (byte) 0, null);
		activeDialog.show(this);
		return true;
	}

	public void showErrors(String[] errors)
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < errors.length; i++)
		{
			text.append(i > 0 ? "\n" : "").append(errors[i]);
		}
		app.showMessage(text.toString());
	}

	/** A command that the screen leaves to the page: its menu and question close. */
	public void handleCommand(SoftCommand command)
	{
		if (activeMenu != null)
		{
			activeMenu.hide();
		}
		activeDialog = null;
		app.repaint();
	}

	/** Keys that the screen leaves to the page: up and down move the focus, select activates. */
	public void handleKey(int key, int[] modifiers)
	{
		if (navigator == null)
		{
			return;
		}
		// As in OptionsMenu, the soft keys get no game action.
		int game = key == -6 || key == -7 ? 0 : app.getGameAction(key);
		widget.syncView();
		if (game == Canvas.UP || game == Canvas.DOWN)
		{
			navigator.moveFocus(game == Canvas.UP ? -1 : 1, 0, modifiers);
		}
		else if (game == Canvas.FIRE)
		{
			navigator.activate();
		}
		// Synced again so the view follows where the focus moved.
		widget.syncView();
		app.repaint();
	}

	/** A folder chosen for the settings from this window (FileBrowser mode 1): it says the folder is kept. */
	public void onDirectorySelected(String path)
	{
		app.showMessage(StringTable.getString(495) + ": " + path);
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("n");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
