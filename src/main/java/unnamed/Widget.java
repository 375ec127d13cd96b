package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * A page's document: its item tree (see ByteReader for the records), the side tables that the
 * items point into, the view and focus, and the builder that makes the items and lays them out
 * as they come, left to right in lines as wide as the view.
 * <p>
 * The root holds blocks (type 25) and the state keys (type 24) that open and close them; a block
 * holds the items. Item types: 1 text, 2 image, 4 checkbox, 5 radio button, 6 upload field, 7
 * text field, 9 choice list, 10 its option, 13 button, 14 link, 16 form, 18 hidden field, 24
 * state key, 25 block, 26 variable, 28 address, 57 a row of a screen's list.
 */
public final class Widget
{
	/** The int fields of every type start after the header. */
	public static final int FIELD_TEXT = ByteReader.HEADER, FIELD_FLAGS = ByteReader.HEADER, FIELD_STYLE = ByteReader.HEADER,
			FIELD_COUNTS = ByteReader.HEADER, FIELD_STATE = ByteReader.HEADER, FIELD_TYPE = ByteReader.HEADER, FIELD_ID = ByteReader.HEADER,
			FIELD_ACTION = ByteReader.HEADER, MLF_INFO_FIELDS = ByteReader.HEADER, MLF_URL_FIELDS = ByteReader.HEADER, MLF_PARAM_FIELDS = ByteReader.HEADER;
	/** The types that take the focus, a bit each. */
	public static final long FOCUSABLE = -291045125096578320L;
	/** Page flags: 16 a WML deck. */
	public static final int WML = 16;
	/** WML variables, shared by all pages. */
	public static Hashtable variables = new Hashtable();

	public ByteReader root;
	public Vector keys = new Vector();
	public Vector values = new Vector();
	public Vector charTable = new Vector();
	public Vector rowList = new Vector();
	public String baseUrl;
	public String contextName;
	public String title;
	public int flags;
	/** The navigator that moves over this document. */
	public PageNavigator cursor = new PageNavigator(this);
	/** Pictures taken for the page's file fields, each field's text a photo:// address of one. */
	public Vector photos;
	public int font = 1;

	public ByteReader focusReader;
	public int focusIndex = -1;
	public ByteReader startReader;
	public int startIndex = -1;
	public ByteReader savedReader;
	public int savedIndex = -1;
	public ByteReader foundReader;
	public int foundIndex = -1;
	public int pendingMode = -1;
	public int lockCount;
	public int lastIndex = -1;
	public short scrollX;
	public int scrollY;
	public int viewX;
	public int viewY;
	public short viewWidth;
	public short viewHeight;
	public int contentWidth;
	public int contentHeight;
	public int topLimit;
	public int vScroll;
	public short focusX;
	public int focusY;
	public int prevTop;
	public int prevBottom;
	public int scrollReason;
	public int autoScroll;
	public int extraFlag;
	/** The place on the page of the picture that came last, which the layout thread lays out around. */
	public int rawX;
	public int rawY;
	/** The answer that the page was built from, to build it again in another font and to save it. */
	public byte[] source;

	/** The block that items are added to. */
	public ByteReader block;
	private Vector row;
	private int blockId;
	private int x;
	private int y;
	private int lineHeight;
	private int[] style = { 0, 0 };
	private Vector styles = new Vector();

	static
	{
		CalraRel.classLoaded("bb");
	}

	/** A document as wide and tall as the main screen's page area. */
	public static Widget create()
	{
		Widget widget = new Widget();
		AppState app = AppState.current();
		// Without a current app the view is 0 by 0 and the font 1.
		if (app != null)
		{
			widget.viewWidth = (short) app.pageWidth();
			widget.viewHeight = (short) app.pageHeight();
			widget.font = AppState.fontId;
		}
		return widget;
	}

	/** The document that a navigation of this kind fills: the shown page's. */
	public static Widget forPage(int kind)
	{
		// kind is not read; null when no page is shown.
		Page page = AppState.current().getCurrentPage();
		return page == null ? null : page.getWidget();
	}

	public static byte[] itemAt(ByteReader node, int index)
	{
		Object child = node.children[index];
		// A child is a record, or a reader (a block) whose data is its record.
		return child instanceof byte[] ? (byte[]) child : ((ByteReader) child).data;
	}

	/** Every item but the blocks can take the focus. */
	public static boolean isBlockType(int type)
	{
		return type != 25;
	}

	/** The position of record (a child of parent) relative to top. */
	public static void measureItem(ByteReader top, ByteReader parent, byte[] record, int[] offset)
	{
		offset[0] = ByteReader.readX(record, 1);
		offset[1] = ByteReader.readY(record, 1);
		// Adds the offset of each ancestor below top; the root from beginDocument has null data
		// and ends the walk.
		for (ByteReader node = parent; node != top && node != null && node.data != null; node = node.parent)
		{
			offset[0] += ByteReader.readX(node.data, 1);
			offset[1] += ByteReader.readY(node.data, 1);
		}
	}

	/** The position of record, a child of parent, on the page. */
	public void locate(ByteReader parent, byte[] record, int[] position)
	{
		measureItem(root, parent, record, position);
	}

	/** The boxes that show the item; an item is one box here. */
	public Vector itemsAt(ByteReader parent, int index, int kind)
	{
		Vector boxes = new Vector(1);
		boxes.addElement(itemAt(parent, index));
		return boxes;
	}

	/**
	 * Whether the item overlaps the rectangle: mode 0 a rectangle on the page, mode 1 one relative
	 * to parent.
	 */
	public boolean fitsView(ByteReader parent, int index, int left, int top, int width, int height, int mode)
	{
		// An index outside parent's children overlaps nothing.
		if (parent == null || index < 0 || index >= parent.count)
		{
			return false;
		}
		byte[] record = itemAt(parent, index);
		int[] position = { ByteReader.readX(record, 1), ByteReader.readY(record, 1) };
		// Mode 0 adds the ancestors' offsets to the item's own.
		if (mode == 0)
		{
			locate(parent, record, position);
		}
		return TextMetrics.intersects(position[0], position[1], ByteReader.widthOf(record), ByteReader.heightOf(record), left, top, width, height);
	}

	public boolean isSelectable(ByteReader parent, int index)
	{
		// Type n is bit 1L << n of FOCUSABLE; a record's first byte is its type.
		return parent != null && index >= 0 && index < parent.count && (1L << itemAt(parent, index)[0] & FOCUSABLE) != 0L;
	}

	public void setScrollPos(int dx, int dy)
	{
		scrollX += dx;
		scrollY += dy;
		viewX = scrollX;
		viewY = scrollY;
	}

	public void setContentHeight(int height)
	{
		contentHeight = height;
		// Keeps the view inside the content: height 500, viewHeight 300 and scrollY 400 scroll
		// back to 200; content shorter than the view scrolls to 0.
		if (scrollY > Math.max(0, height - viewHeight))
		{
			setScrollPos(0, Math.max(0, height - viewHeight) - scrollY);
		}
	}

	/** The view and the scroll position are one here. */
	public void syncView()
	{
		viewX = scrollX;
		viewY = scrollY;
	}

	/** Long pages are laid out whole, so there is no separate page window. */
	public boolean isScrollable()
	{
		return false;
	}

	public boolean hasOverflowLines()
	{
		return false;
	}

	public int pageExtent(int height)
	{
		return height;
	}

	public int scrollTarget(int position)
	{
		return position;
	}

	public int marginFor(int height)
	{
		return 0;
	}

	public boolean canWrap()
	{
		return true;
	}

	public boolean isLeaf()
	{
		return false;
	}

	public boolean isGroup()
	{
		return (flags & 2) != 0;
	}

	/** A WML deck sends its posted fields only. */
	public boolean isFlat()
	{
		return (flags & WML) != 0;
	}

	public boolean needsRefresh()
	{
		return (flags & WML) != 0;
	}

	public boolean needsSort()
	{
		return (flags & WML) != 0;
	}

	public boolean hasCapability(int mask)
	{
		return (flags & mask) != 0;
	}

	public void addFlag(int flag)
	{
		flags |= flag;
	}

	/** Called after the items moved: keeps the focus in view. */
	public void finishUpdate(int kind)
	{
		syncView();
	}

	/** The focused item's record, or null. */
	public byte[] getData()
	{
		return focusReader == null || focusIndex < 0 ? null : itemAt(focusReader, focusIndex);
	}

	/** Sets the focused field's text. */
	public void setText(char[] text)
	{
		// Short 24 of a control is its index in charTable.
		cursor.setChars(ByteReader.readShort(getData(), 24), text);
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	// The builder.

	public void beginDocument()
	{
		// The root has no record of its own.
		root = new ByteReader(null);
		keys.removeAllElements();
		values.removeAllElements();
		charTable.removeAllElements();
		rowList.removeAllElements();
		focusReader = null;
		focusIndex = -1;
		scrollX = 0;
		scrollY = 0;
		syncView();
		contentWidth = viewWidth;
		contentHeight = 0;
		y = 0;
		// Block 0 is open and holds the items outside collapsible blocks.
		newBlock(0, false);
		row = null;
	}

	public void endDocument()
	{
		newLine();
		closeBlock();
		// After closeBlock, so a closed last block adds no height.
		contentHeight = y;
	}

	private void newBlock(int id, boolean collapsed)
	{
		byte[] data = record(25, 2, null, null, null);
		// A block's y is on the page; its items' y is relative to it.
		ByteReader.writeXY(data, 1, 0, y);
		ByteReader.writeField(data, FIELD_FLAGS, 0, id);
		ByteReader.writeField(data, FIELD_FLAGS, 1, collapsed ? 1 : 0);
		block = new ByteReader(data);
		root.add(block);
		x = 0;
		lineHeight = 0;
	}

	/** Closes the block: its height is what it holds; a closed block takes no room. */
	private void closeBlock()
	{
		int top = ByteReader.readY(block.data, 1);
		int height = blockBottom() - top;
		// Called after newLine, so blockBottom is the bottom of the last line.
		ByteReader.writeXY(block.data, 5, viewWidth, height);
		if ((ByteReader.readField(block.data, FIELD_FLAGS, 1) & 1) != 0)
		{
			// A closed block puts y back to its top, so the next block starts where it did.
			y = top;
		}
	}

	private int blockBottom()
	{
		return y + lineHeight;
	}

	/** Ends the line. */
	public void newLine()
	{
		y += lineHeight;
		x = 0;
		lineHeight = 0;
	}

	public void addBreak()
	{
		if (x == 0)
		{
			// An empty line still takes the font's height, so two breaks in a row leave a blank
			// line; a break after items only ends their line.
			lineHeight = Math.max(lineHeight, TextMetrics.lineHeight(font));
		}
		newLine();
	}

	/** Kind 1 bold (value 1 on), 3 colour: until the end of the span. */
	public void setStyle(int kind, int value)
	{
		// Every kind but 1 sets the colour.
		style[kind == 1 ? 1 : 0] = value;
	}

	public void beginSpan()
	{
		// endSpan takes back the last saved style; one without a beginSpan changes nothing.
		styles.addElement(new int[] { style[0], style[1] });
	}

	public void endSpan()
	{
		if (styles.size() > 0)
		{
			style = (int[]) styles.lastElement();
			styles.removeElementAt(styles.size() - 1);
		}
	}

	private Font currentFont()
	{
		Font plain = TextMetrics.getFont(font);
		// Bold keeps the plain font's face and size.
		return style[1] == 1 ? Font.getFont(plain.getFace(), Font.STYLE_BOLD, plain.getSize()) : plain;
	}

	/** Adds text, broken into lines between words. */
	public void appendText(char[] text)
	{
		Font f = currentFont();
		int start = 0;
		while (start < text.length)
		{
			int end = start;
			int fit = -1;
			// Grows the run while it fits the rest of the line; fit is the index just after the
			// last space in it.
			while (end < text.length && x + f.charsWidth(text, start, end - start + 1) <= viewWidth)
			{
				if (text[end] == ' ')
				{
					fit = end + 1;
				}
				end++;
			}
			// With text left: break after the last space; with no space, go to a new line when
			// this one has items and try again; at the left edge a word longer than the line is
			// cut where it stopped, at least one character, so the loop always moves on.
			if (end < text.length)
			{
				if (fit > start)
				{
					end = fit;
				}
				else if (x > 0)
				{
					newLine();
					continue;
				}
				else if (end == start)
				{
					end++;
				}
			}
			String run = new String(text, start, end - start);
			byte[] item = record(1, 3, null, null, new String[] { run });
			ByteReader.writeField(item, FIELD_TEXT, 1, style[0]);
			ByteReader.writeField(item, FIELD_TEXT, 2, style[1]);
			place(item, f.stringWidth(run), f.getHeight());
			start = end;
			// The last run leaves its line open for what follows.
			if (start < text.length)
			{
				newLine();
			}
		}
	}

	/** Puts a box on the line, on the next line when it does not fit. */
	private void place(byte[] item, int width, int height)
	{
		// Only a box after others moves down; a box wider than the view at a line's start stays
		// and is cut to the view.
		if (x > 0 && x + width > viewWidth)
		{
			newLine();
		}
		width = Math.min(width, viewWidth);
		ByteReader.writeXY(item, 1, x, y - ByteReader.readY(block.data, 1));
		ByteReader.writeXY(item, 5, width, height);
		block.add(item);
		x += width;
		lineHeight = Math.max(lineHeight, height);
	}

	/** A box as wide as the view less x, tall enough for its text wrapped in it. */
	private void placeWrapped(byte[] item, String text, int extra)
	{
		Font f = currentFont();
		int width = f.stringWidth(text) + extra;
		// Too wide for the rest of the line: a new line, and no wider than the view.
		if (width > viewWidth - x)
		{
			newLine();
			width = Math.min(width, viewWidth);
		}
		int lines = TextMetrics.wrapText(text, width - extra, f, -1).length;
		// Each text line is the font's height plus 1; extra adds 4 of padding.
		place(item, width, Math.max(1, lines) * (f.getHeight() + 1) + (extra > 0 ? 4 : 0));
	}

	public void addLink(String href, String target, String id, String text)
	{
		byte[] item = record(14, 5, null, id, new String[] { href, target, text });
		ByteReader.writeField(item, FIELD_STATE, 3, 0);
		// Field 4 is the image slot in values; -1 none.
		ByteReader.writeField(item, FIELD_STATE, 4, -1);
		ByteReader.writeShort(item, 22, 2);
		placeWrapped(item, text, 0);
	}

	/** An image from src, its bytes kept in values; shown as its alt text until they come. */
	public void addImage(String src, String alt, int width, int height, String href, String id)
	{
		// Images with the same src share one slot.
		int key = addKey(src);
		byte[] item;
		if (href.length() > 0)
		{
			item = record(14, 5, null, id, new String[] { href, null, alt });
			ByteReader.writeField(item, FIELD_STATE, 3, 0);
			ByteReader.writeShort(item, 22, 2);
		}
		else
		{
			item = record(2, 5, null, null, new String[] { null, null, alt });
		}
		// layoutItem takes the picture from this slot once its bytes are in values.
		ByteReader.writeField(item, FIELD_STATE, 4, key);
		if (width <= 0 || height <= 0)
		{
			// No size given: a box round the alt text, 4 wider and taller.
			width = TextMetrics.getFont(font).stringWidth(alt) + 4;
			height = TextMetrics.lineHeight(font) + 4;
		}
		place(item, width, height);
	}

	private int addKey(String src)
	{
		byte[] key = TextMetrics.toBytes(src);
		for (int i = 0; i < keys.size(); i++)
		{
			if (TextMetrics.equalBytes(key, (byte[]) keys.elementAt(i)))
			{
				return i;
			}
		}
		keys.addElement(key);
		// values grows with keys, so a key's index is its slot; null until the bytes come.
		values.addElement(null);
		return keys.size() - 1;
	}

	/** A form; target 0 makes this a page whose forms the server keeps (a group page). */
	public void beginForm(String action, String method, int target, String id)
	{
		if (target == 0)
		{
			// Flag 2 is what isGroup reads.
			flags |= 2;
		}
		byte[] form = record(16, 5, null, null, new String[] { action, null, null });
		ByteReader.writeField(form, MLF_INFO_FIELDS, 3, target);
		ByteReader.writeField(form, MLF_INFO_FIELDS, 4, method.equalsIgnoreCase("post") ? 1 : 0);
		// The form's row: the form record first, then its controls until endForm.
		row = new Vector();
		row.addElement(form);
		rowList.addElement(row);
	}

	public void endForm()
	{
		row = null;
	}

	/** A control of the form (or of a row of its own), with its value in charTable. */
	private byte[] control(int type, int fieldCount, String name, String id, String[] texts, char[] value)
	{
		byte[] item = record(type, fieldCount, name, id, texts);
		// The entry holds the value and a second text, which addInput sets to a remembered value.
		ByteReader.writeShort(item, 24, charTable.size());
		charTable.addElement(new char[][] { value, null });
		// Outside a form: a row of its own, with null in place of the form, closed at once.
		if (row == null)
		{
			row = new Vector();
			row.addElement(null);
			rowList.addElement(row);
			row.addElement(item);
			row = null;
		}
		else
		{
			row.addElement(item);
		}
		return item;
	}

	private int boxHeight()
	{
		return TextMetrics.lineHeight(font) + 4;
	}

	/** A text field; a value remembered for its form's address fills it. */
	public void addInput(String id, String name, String value, int style, int maxLength, int rows)
	{
		byte[] item = control(7, 3, name, id, null, value.toCharArray());
		// Only inside a form, whose action resolved against baseUrl keys the remembered values.
		if (row != null && row.elementAt(0) != null)
		{
			String action = UrlResolver.resolve(baseUrl, ByteReader.readText((byte[]) row.elementAt(0), MLF_INFO_FIELDS, 0));
			String remembered = PageNavigator.lookupString(PageNavigator.hashPrefix(action), name);
			if (remembered != null)
			{
				((char[][]) charTable.lastElement())[1] = remembered.toCharArray();
			}
		}
		ByteReader.writeField(item, FIELD_STYLE, 0, maxLength);
		ByteReader.writeField(item, FIELD_STYLE, 1, rows);
		ByteReader.writeField(item, FIELD_STYLE, 2, style);
		// The padding counts once: line height 12 makes a box of 16, and 3 rows 48 - 8 = 40, that
		// is 3 * 12 + 4.
		place(item, viewWidth * 2 / 3, boxHeight() * Math.max(1, rows) - (rows > 1 ? 4 * (rows - 1) : 0));
	}

	public void addCheck(int type, String id, String name, String value, boolean checked, String label)
	{
		byte[] item = control(type, 2, name, id, new String[] { value, label }, new char[] { checked ? '1' : '0' });
		place(item, TextMetrics.getFont(font).stringWidth(label) + boxHeight() + 2, boxHeight());
	}

	/** A choice list; its options follow it in the form's row. */
	public void addSelect(String id, String name, boolean multiple, String[] labels, String[] optionValues, boolean[] selected)
	{
		StringBuffer chosen = new StringBuffer();
		int widest = 0;
		for (int i = 0; i < labels.length; i++)
		{
			// A single choice keeps only its first selected option; chosen holds option indexes as
			// chars.
			if (selected[i] && (multiple || chosen.length() == 0))
			{
				chosen.append((char) i);
			}
			widest = Math.max(widest, TextMetrics.getFont(font).stringWidth(labels[i]));
		}
		// A single choice with none selected takes option 0.
		if (!multiple && chosen.length() == 0 && labels.length > 0)
		{
			chosen.append((char) 0);
		}
		byte[] item = control(9, 2, name, id, null, chosen.toString().toCharArray());
		ByteReader.writeShort(item, 22, multiple ? 8 : 0);
		// The row that control() just added to: the form's, or the list's own.
		Vector options = (Vector) rowList.lastElement();
		// Field 0 is where the options start in that row, just after the list; field 1 how many.
		ByteReader.writeField(item, FIELD_COUNTS, 0, options.size());
		ByteReader.writeField(item, FIELD_COUNTS, 1, labels.length);
		for (int i = 0; i < labels.length; i++)
		{
			// Options go to the row only, not the block, and take no room.
			options.addElement(record(10, 3, null, null, new String[] { labels[i], optionValues[i], labels[i] }));
		}
		place(item, Math.min(viewWidth, widest + boxHeight() + 8), boxHeight());
	}

	/** Kind 1 submit, 2 reset. */
	public void addButton(String id, String name, String value, int kind)
	{
		byte[] item = control(13, 1, name, id, null, value.toCharArray());
		ByteReader.writeField(item, FIELD_TYPE, 0, kind);
		place(item, TextMetrics.getFont(font).stringWidth(value) + 12, boxHeight());
	}

	public void addHidden(String name, String value)
	{
		// A hidden field is in a row and in charTable but takes no room.
		control(18, 0, name, null, null, value.toCharArray());
	}

	public void addVariable(String name, String value)
	{
		control(26, 0, name, null, null, value.toCharArray());
		// Shared by all pages: a later variable of the same name replaces it.
		variables.put(name, value);
	}

	/** An entry of the history list, which opens the page at position. */
	public void addHistoryEntry(int position, String title)
	{
		byte[] item = record(54, 5, null, null, new String[] { null, null, title });
		ByteReader.writeField(item, FIELD_ID, 0, position);
		ByteReader.writeField(item, FIELD_STATE, 4, -1);
		placeWrapped(item, title, 0);
		newLine();
	}

	/** A line that shows an address and opens it. */
	public void addShowUrl(String url)
	{
		byte[] item = record(28, 1, null, null, new String[] { url });
		placeWrapped(item, url, 0);
	}

	/**
	 * A collapsible block: two blocks, one showing the key that opens the content, the other the
	 * key that closes it followed by the content; one of them is closed at a time.
	 */
	public void beginBlock(String id, boolean collapsed, String label)
	{
		newLine();
		closeBlock();
		// Ids come in pairs: the first collapsible block gives 2 to its [+] key block and 3 to its
		// content.
		int number = ++blockId * 2;
		// The [+] block is closed exactly when the content is open.
		newBlock(number, !collapsed);
		// Each key changes its own block and the other block of the pair.
		stateKey(number, "[+] " + label, new int[] { 104, number, 101, number + 1, 102, number + 1 });
		newLine();
		closeBlock();
		newBlock(number + 1, collapsed);
		stateKey(number + 1, "[-] " + label, new int[] { 104, number + 1, 101, number, 102, number });
		newLine();
	}

	public void endBlock()
	{
		newLine();
		closeBlock();
		// Items after the block go into a new open block 0.
		newBlock(0, false);
	}

	/** A state key with its list of {state, target id} changes, as applyStateChanges reads it. */
	private void stateKey(int id, String label, int[] changes)
	{
		byte[] item = record(24, 4, null, null, new String[] { null, label });
		// The change list follows the record; ID field 3 holds its offset.
		int at = item.length;
		// Four bytes per pair: state, a byte 2, a two-byte id. Six ints make 3 pairs, 12 bytes
		// after a two-byte length.
		int length = changes.length * 2;
		byte[] key = new byte[at + 2 + length];
		System.arraycopy(item, 0, key, 0, at);
		ByteReader.writeField(key, FIELD_ID, 0, id);
		ByteReader.writeField(key, FIELD_ID, 3, at);
		key[at] = (byte) (length >> 8);
		key[at + 1] = (byte) length;
		for (int i = 0; i < changes.length; i += 2)
		{
			int p = at + 2 + i * 2;
			key[p] = (byte) changes[i];
			key[p + 1] = 2;
			key[p + 2] = (byte) (changes[i + 1] >> 8);
			key[p + 3] = (byte) changes[i + 1];
		}
		place(key, TextMetrics.getFont(font).stringWidth(label) + 4, boxHeight());
	}

	/**
	 * A record with room for fieldCount int fields; the strings follow, and the text fields hold
	 * the offsets of texts (-1 for null).
	 */
	public static byte[] record(int type, int fieldCount, String name, String id, String[] texts)
	{
		int textCount = texts == null ? 0 : texts.length;
		// Four bytes per int field, with room for one per text, since text offsets use the same
		// fields.
		int size = ByteReader.HEADER + (Math.max(fieldCount, textCount) << 2);
		String[] strings = new String[textCount + 2];
		strings[0] = name;
		strings[1] = id;
		for (int i = 0; i < textCount; i++)
		{
			strings[i + 2] = texts[i];
		}
		int[] offsets = new int[strings.length];
		for (int i = 0; i < strings.length; i++)
		{
			offsets[i] = strings[i] == null ? -1 : size;
			// Each string is a two-byte length in bytes, then two bytes per char, high first.
			// record(28, 1, null, null, {"ab"}) is HEADER + 4 + 2 + 4 = HEADER + 10 bytes.
			size += strings[i] == null ? 0 : 2 + (strings[i].length() << 1);
		}
		byte[] item = new byte[size];
		item[0] = (byte) type;
		ByteReader.writeShort(item, 20, offsets[0]);
		ByteReader.writeShort(item, 21, offsets[1]);
		// -1 until control() gives the item a charTable index.
		ByteReader.writeShort(item, 24, -1);
		for (int i = 0; i < textCount; i++)
		{
			ByteReader.writeField(item, FIELD_TEXT, i, offsets[i + 2]);
		}
		for (int i = 0; i < strings.length; i++)
		{
			if (strings[i] != null)
			{
				int p = offsets[i];
				int length = strings[i].length() << 1;
				item[p] = (byte) (length >> 8);
				item[p + 1] = (byte) length;
				for (int c = 0; c < strings[i].length(); c++)
				{
					item[p + 2 + 2 * c] = (byte) (strings[i].charAt(c) >> 8);
					item[p + 3 + 2 * c] = (byte) strings[i].charAt(c);
				}
			}
		}
		return item;
	}

	// Documents made on the phone (the windows list): rows of a given size, each with its data.

	/** The rows' data (Page.addItem), each row's Page.dataIndexOffset field its index here. */
	public Vector itemData = new Vector();
	/** Room between the lines of rows. */
	public int spacing;
	/** The view's top left corner on the screen. */
	public short baseX;
	public short baseY;
	private Hashtable properties = new Hashtable();

	/** Insets: top, left, bottom, right. */
	public static int[] insets(int top, int left, int bottom, int right)
	{
		return new int[] { top, left, bottom, right };
	}

	/** Empties the document, ready for new rows. */
	public void clear()
	{
		beginDocument();
		itemData.removeAllElements();
	}

	/** Drops what the document holds. */
	public void release()
	{
		// beginDocument or clear must make the tree again before rows are added.
		root = null;
		block = null;
		focusReader = null;
		focusIndex = -1;
		itemData.removeAllElements();
	}

	/** The settings that follow replace the document's; its text takes the browser's font. */
	public void beginLayout()
	{
		properties.clear();
		font = AppState.fontId;
	}

	/** Settings: 3 the title, 9 the margins and 10 the room between a row's edges and its text (insets). */
	public void setProperty(int key, Object value)
	{
		if (key == 3)
		{
			// The title is kept apart, so beginLayout's clear leaves it.
			title = (String) value;
		}
		else
		{
			properties.put(new Integer(key), value);
		}
	}

	public int[] insetsOf(int key)
	{
		Object value = properties.get(new Integer(key));
		// No insets set: all 0.
		return value == null ? insets(0, 0, 0, 0) : (int[]) value;
	}

	/** The settings are in: the view is the page area of the screen. */
	public void endLayout()
	{
		viewWidth = (short) AppState.screenWidth;
		viewHeight = (short) (AppState.panelBounds[0] - AppState.menuMetrics[1]);
	}

	/**
	 * Places the rows in lines inside the margins, spacing between the lines. A row asked at least
	 * as wide as the view fills its line: it takes what the row before it leaves, at least a square
	 * (that row gives up the room), and a line of its own after another such row. Another row goes
	 * to the next line when it does not fit, cut to the line.
	 */
	public void measure()
	{
		int[] margins = insetsOf(9);
		int right = viewWidth - margins[3];
		int left = margins[1];
		int top = margins[0];
		int height = 0;
		int at = left;
		boolean filled = false;
		for (int i = 0; i < block.count; i++)
		{
			byte[] row = itemAt(block, i);
			int asked = ByteReader.readField(row, Page.dataIndexOffset, 1);
			int rowHeight = ByteReader.heightOf(row);
			boolean fill = asked >= viewWidth;
			// A new line when the line has rows and: for a filling row, the row before filled too;
			// for another row, it does not fit.
			if (at > left && (fill ? filled : at + asked > right))
			{
				top += height + spacing;
				height = 0;
				at = left;
			}
			int width = Math.min(asked, right - at);
			// The next row reads whether this one filled.
			filled = fill;
			// View 240, no margins, a row asked 200 then a filling row 60 tall: 40 left, room
			// min(20, 100) = 20, so the rows are 180 wide, and 60 wide at 180.
			if (fill && width < rowHeight && at > left)
			{
				byte[] before = itemAt(block, i - 1);
				int room = Math.min(rowHeight - width, ByteReader.widthOf(before) / 2);
				ByteReader.writeXY(before, 5, ByteReader.widthOf(before) - room, ByteReader.heightOf(before));
				at -= room;
				width += room;
			}
			ByteReader.writeXY(row, 1, at, top);
			ByteReader.writeXY(row, 5, width, rowHeight);
			at += width;
			height = Math.max(height, rowHeight);
		}
		contentWidth = viewWidth;
		// The bottom margin counts in the height.
		contentHeight = top + height + margins[2];
	}

	/** The block takes the rows' room, and the view stays inside them. */
	public void layout()
	{
		ByteReader.writeXY(block.data, 1, 0, 0);
		ByteReader.writeXY(block.data, 5, contentWidth, contentHeight);
		// Keeps the scroll inside the new height.
		setContentHeight(contentHeight);
		syncView();
	}

	/** Moves the view by (dx, dy), inside the document. */
	public void drag(int dx, int dy)
	{
		// Content smaller than the view keeps the view at 0.
		int toX = Math.max(0, Math.min(scrollX + dx, contentWidth - viewWidth));
		int toY = Math.max(0, Math.min(scrollY + dy, contentHeight - viewHeight));
		setScrollPos(toX - scrollX, toY - scrollY);
	}

	/** A document made on the phone: rows with their data, placed by measure(). */
	public boolean isCustomLayout()
	{
		return itemData.size() > 0;
	}

	/** A point of the document on the screen. */
	public int scaleX(int x)
	{
		// Screen position: the view's corner, plus the point, less the scroll.
		return baseX + x - scrollX;
	}

	public int scaleY(int y)
	{
		return baseY + y - scrollY;
	}

	/**
	 * Lays the items of node, a block, out again in lines of width, each picture that came at its
	 * own size. The blocks below an open block move with its new height, and so does the view when
	 * the change, at (x, y) on the page, is above its top. True when an item moved.
	 */
	public boolean layoutItem(ByteReader node, int width, int left, int top, int x, int y, int mode)
	{
		// Only a direct child of root is laid out; any other node moves nothing and gives false.
		int index = root == null ? -1 : root.indexOfChild(node);
		boolean moved = false;
		int oldBottom = 0;
		int lineTop = 0;
		int lineHeight = 0;
		int at = 0;
		for (int i = 0; index >= 0 && i < node.count; i++)
		{
			byte[] item = itemAt(node, i);
			int itemX = ByteReader.readX(item, 1);
			int itemY = ByteReader.readY(item, 1);
			int oldWidth = ByteReader.widthOf(item);
			int oldHeight = ByteReader.heightOf(item);
			int w = oldWidth;
			int h = oldHeight;
			int slot = ByteReader.readField(item, FIELD_STATE, 4);
			// Pictures and linked pictures whose bytes came take the image's size, no wider than
			// width.
			if ((item[0] == 2 || item[0] == 14) && slot >= 0 && slot < values.size() && values.elementAt(slot) != null)
			{
				Image image = AppState.picture(this, slot);
				if (image != null)
				{
					w = Math.min(image.getWidth(), width);
					h = image.getHeight();
				}
			}
			// a line began here (the room between the lines stays), or the item no longer fits
			if (i == 0 || itemX == 0)
			{
				// itemX 0 marks a line start of the old layout.
				lineTop = i == 0 ? itemY : lineTop + lineHeight + itemY - oldBottom;
				lineHeight = 0;
				at = 0;
			}
			else if (at + w > width)
			{
				lineTop += lineHeight;
				lineHeight = 0;
				at = 0;
			}
			// oldBottom is the bottom of the old line the item is on.
			oldBottom = itemX == 0 ? itemY + oldHeight : Math.max(oldBottom, itemY + oldHeight);
			moved |= at != itemX || lineTop != itemY || w != oldWidth || h != oldHeight;
			ByteReader.writeXY(item, 1, at, lineTop);
			ByteReader.writeXY(item, 5, w, h);
			at += w;
			lineHeight = Math.max(lineHeight, h);
		}
		// How far the block's bottom moved; positive when it grew.
		int change = lineTop + lineHeight - oldBottom;
		if (change != 0)
		{
			ByteReader.writeXY(node.data, 5, ByteReader.widthOf(node.data), ByteReader.heightOf(node.data) + change);
			// Only an open block moves the blocks below; a closed one takes no room.
			if ((ByteReader.readField(node.data, FIELD_FLAGS, 1) & 1) == 0)
			{
				for (int i = index + 1; i < root.count; i++)
				{
					byte[] below = itemAt(root, i);
					ByteReader.writeXY(below, 1, ByteReader.readX(below, 1), ByteReader.readY(below, 1) + change);
				}
				// A change above the view's top scrolls by it, so what is shown stays put.
				if (y < top)
				{
					setScrollPos(0, change);
				}
				contentHeight += change;
				setContentHeight(contentHeight);
			}
		}
		return moved;
	}

	/** Part 1, the page, is drawn again (AppState.flushUpdates). */
	public void markDirty(int part)
	{
		// Part 1 sets 2 in redrawFlags.
		AppState.current().redrawFlags |= part << 1;
	}

	// The browser's own screens (FileBrowser) and upload fields.

	/** What a screen's document shows: "ext:fls" a folder, "ext:fls-rename", "ext:fls-attribute". */
	public String type;
	/** A screen's marks for its document: its mode (1 a list or form of its own), layout and options. */
	public int mode;
	public int layoutStyle;
	public int options;
	/** The margin at each side of a screen's rows. */
	public int margin;
	public int textColor = 0x1A1A1A;
	public void setType(String type)
	{
		this.type = type;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public void setLayout(int style)
	{
		layoutStyle = style;
	}

	/** The body follows the head: the rows of a document built again start anew. */
	public void beginBody()
	{
		itemData.removeAllElements();
	}

	/** Ends the line of the last row. */
	public void finishItems()
	{
		newLine();
	}

	/**
	 * Puts the focus on the item at index focus of the first block, or with -1 on its first item
	 * that takes the focus, and with top the view at the top.
	 */
	public void layout(boolean top, int focus)
	{
		if (top)
		{
			// Scrolls to 0, 0.
			setScrollPos(-scrollX, -scrollY);
		}
		// Only the first block is searched; when nothing matches, the focus stays as it was.
		ByteReader node = (ByteReader) root.children[0];
		for (int i = 0; i < node.count; i++)
		{
			if (focus < 0 ? isSelectable(node, i) : i == focus)
			{
				focusReader = node;
				focusIndex = i;
				return;
			}
		}
	}

	/**
	 * A text field of a screen's form after its label (none when null): its box as tall as rows
	 * lines of the font and padding, width wide (-1 the rest of the line), its text drawn centred
	 * (vAlign 2) as in every field; a password's text hidden.
	 */
	public void addInput(int id, String name, String label, String value, int fontId, int padding, int maxLength, int width, int vAlign, int rows, boolean password)
	{
		if (label != null)
		{
			appendText(label.toCharArray());
		}
		byte[] item = control(7, 3, name, String.valueOf(id), null, value.toCharArray());
		ByteReader.writeField(item, FIELD_STYLE, 0, maxLength);
		ByteReader.writeField(item, FIELD_STYLE, 1, rows);
		// Style 3 hides the text.
		ByteReader.writeField(item, FIELD_STYLE, 2, password ? 3 : 0);
		place(item, width < 0 ? viewWidth - x : width, (TextMetrics.lineHeight(fontId) + padding) * rows);
	}

	/** A hidden field of a screen's form; flags as the items' (1 not sent). */
	public void addHidden(char[] name, char[] id, char[] value, int flags)
	{
		byte[] item = control(18, 0, new String(name), id == null ? null : new String(id), null, value);
		ByteReader.writeShort(item, 22, flags);
	}

	/** A row of a list, on a line of its own (Widget.measure may place it again): its int field 0 is the index of its data in itemData, 1 the width asked for. */
	public byte[] addItem(int type, int width, int height, Object data)
	{
		byte[] item = record(type, 2, null, null, null);
		// Field 0 is the index that the data takes in itemData.
		ByteReader.writeField(item, FIELD_ID, 0, itemData.size());
		ByteReader.writeField(item, FIELD_ID, 1, width);
		itemData.addElement(data);
		newLine();
		place(item, width, height);
		newLine();
		return item;
	}

	/**
	 * An upload field (type 6): its value the path of the file to send, or the photo:// address of
	 * a picture taken for it; accept the extensions it takes ("png,gif", "" any), maxSize its largest
	 * size (0 any). Activated, it asks where the file comes from (action 2: a file or a photo).
	 */
	public void addFile(String id, String name, String accept, int maxSize)
	{
		byte[] item = control(6, 3, name, id, new String[] { accept }, new char[0]);
		ByteReader.writeField(item, FIELD_ACTION, 1, 2);
		// A maxSize of 0 or less is stored as -1, which getMaxFileSize gives for any size.
		ByteReader.writeField(item, FIELD_ACTION, 2, maxSize > 0 ? maxSize : -1);
		place(item, viewWidth * 2 / 3, boxHeight());
	}

	/** The focused upload field's extensions, "" any; null when no upload field has the focus. */
	public String getAcceptTypes()
	{
		byte[] item = getData();
		return item == null || item[0] != 6 ? null : ByteReader.readText(item, FIELD_TEXT, 0);
	}

	/** The focused upload field's largest size, -1 any. */
	public int getMaxFileSize()
	{
		byte[] item = getData();
		return item == null || item[0] != 6 ? -1 : ByteReader.readField(item, FIELD_ACTION, 2);
	}

	public void setText(String text)
	{
		setText(text.toCharArray());
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("bb");
		// Makes the variables table again.
		variables = new Hashtable();
	}

	public static void staticSuperCleaningRoutine()
	{
		// Until staticClinitSuperClone runs, variables is null and addVariable cannot be used.
		variables = null;
	}
}
