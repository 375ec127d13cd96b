package unnamed;

import java.util.Vector;

/**
 * A window's history: the documents shown in it, oldest first, each with its type (0 a page,
 * 1 one that is not kept when left) and its address, and the one shown now.
 */
public final class ElementStack
{
	private final Vector pages = new Vector();
	private final Vector types = new Vector();
	private final Vector addresses = new Vector();
	/**
	 * current is -1 while the history is empty.
	 */
	int current = -1;

	public static ElementStack instance()
	{
		return AppState.current().getCurrentPage().history;
	}

	public static int indexOf(Widget widget)
	{
		return instance().pages.indexOf(widget);
	}

	public int size()
	{
		return pages.size();
	}

	public byte typeAt(int position)
	{
		return ((Byte) types.elementAt(position)).byteValue();
	}

	public Widget pageAt(int position)
	{
		return (Widget) pages.elementAt(position);
	}

	public Object addressAt(int position)
	{
		return addresses.elementAt(position);
	}

	public void removeAt(int position)
	{
		pages.removeElementAt(position);
		types.removeElementAt(position);
		addresses.removeElementAt(position);
		// Removing at or before current shifts current down. A page before it keeps the same page
		// shown; removing current itself shows the one before.
		if (current >= position)
		{
			current--;
		}
	}

	/** Makes the entry at position the one shown. */
	public void reset(int position)
	{
		current = position;
	}

	/** A new page after the one shown; the ones after it are dropped. */
	public void push(Widget page, byte type, String address)
	{
		// The entries after the shown one are dropped before the new page is added.
		while (pages.size() > current + 1)
		{
			removeAt(pages.size() - 1);
		}
		// A type 1 page shown now is replaced. For example, [A(0), B(1)] with B shown, after push
		// C, becomes [A, C].
		if (current >= 0 && typeAt(current) == 1)
		{
			removeAt(current);
		}
		pages.addElement(page);
		types.addElement(new Byte(type));
		addresses.addElement(address);
		current = pages.size() - 1;
	}
}
