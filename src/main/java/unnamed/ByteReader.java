package unnamed;

import calrarel.CalraRel;

/**
 * A node of a page's item tree, and the accessors of the item records that it holds.
 * <p>
 * A child is a record (byte[]) or a node whose own record is its data. A record: byte 0 the item
 * type; bytes 1-4 x and y and bytes 5-8 width and height, shorts relative to the parent node;
 * the short slot k (k from 5 on) at byte 2k: 20 the name's and 21 the id's string offset (-1 none),
 * 22 the flags, 24 the index into Widget.charTable (-1 none); from byte 50 the type's int fields
 * (Widget.FIELD_*); then its strings, each a 2-byte byte length and its UTF-16 chars.
 */
public final class ByteReader
{
	public static final int HEADER = 50;
	public int count;
	public Object[] children = new Object[4];
	public byte[] data;
	public ByteReader parent;

	static
	{
		CalraRel.classLoaded("ay");
	}

	public ByteReader(byte[] data)
	{
		this.data = data;
	}

	public void add(Object child)
	{
		if (count == children.length)
		{
			// Capacity doubles when full: 4, 8, 16 and so on.
			Object[] grown = new Object[count * 2];
			System.arraycopy(children, 0, grown, 0, count);
			children = grown;
		}
		// Only nodes get a parent link; a byte[] record child has none.
		if (child instanceof ByteReader)
		{
			((ByteReader) child).parent = this;
		}
		children[count++] = child;
	}

	public int indexOfChild(Object child)
	{
		for (int i = 0; i < count; i++)
		{
			// Matched by identity, not equals.
			if (children[i] == child)
			{
				return i;
			}
		}
		return -1;
	}

	public static int readX(byte[] record, int offset)
	{
		// Big-endian signed short: bytes 0xFF, 0x38 read as -200.
		return (short) ((record[offset] << 8) | (record[offset + 1] & 0xff));
	}

	public static int readY(byte[] record, int offset)
	{
		return readX(record, offset + 2);
	}

	public static int widthOf(byte[] record)
	{
		// Width is at bytes 5-6 and, through readY, height at bytes 7-8.
		return readX(record, 5);
	}

	public static int heightOf(byte[] record)
	{
		return readY(record, 5);
	}

	public static void writeXY(byte[] record, int offset, int x, int y)
	{
		record[offset] = (byte) (x >> 8);
		record[offset + 1] = (byte) x;
		record[offset + 2] = (byte) (y >> 8);
		record[offset + 3] = (byte) y;
	}

	public static int readShort(byte[] record, int slot)
	{
		// Slot k sits at byte 2k, so slot 22, the flags, is bytes 44-45.
		return readX(record, slot << 1);
	}

	public static void writeShort(byte[] record, int slot, int value)
	{
		record[slot << 1] = (byte) (value >> 8);
		record[(slot << 1) + 1] = (byte) value;
	}

	public static int readField(byte[] record, int group, int index)
	{
		// Field index i is 4 bytes at group + 4i: group 50 and index 2 give bytes 58-61.
		int at = group + (index << 2);
		return (record[at] << 24) | ((record[at + 1] & 0xff) << 16) | ((record[at + 2] & 0xff) << 8) | (record[at + 3] & 0xff);
	}

	public static void writeField(byte[] record, int group, int index, int value)
	{
		int at = group + (index << 2);
		record[at] = (byte) (value >> 24);
		record[at + 1] = (byte) (value >> 16);
		record[at + 2] = (byte) (value >> 8);
		record[at + 3] = (byte) value;
	}

	/** The string whose offset is the int field; null when the field holds -1. */
	public static String readText(byte[] record, int group, int index)
	{
		int offset = readField(record, group, index);
		// Any negative offset counts as none, not only -1.
		return offset < 0 ? null : TextMetrics.readStringAt(record, offset);
	}

	public static void appendText(byte[] record, int group, int index, StringBuffer text)
	{
		int offset = readField(record, group, index);
		if (offset >= 0)
		{
			// The chars start after the 2-byte length; a negative offset appends nothing.
			TextMetrics.copyChars(record, offset + 2, TextMetrics.readLength(record, offset), text);
		}
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("ay");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
