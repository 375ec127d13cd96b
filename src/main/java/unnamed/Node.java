/*
 * Plain data record with tree links (left, right), list links (next, prev), text, values, flags
 * and position fields; it has no behaviour beyond its defaults.
 */
package unnamed;

import calrarel.CalraRel;

public final class Node
{
    public short typeId;
    public short subtype;
    public Node left;
    public Node right;
    public Node next;
    public Node prev;
    public String text;
    public String label;
    public byte flags;
    public byte level;
    public Object value;
    public Object[] values;
    public int count;
    public boolean visible;
    public short startIndex;
    public short endIndex;
    public short row;
    public short column;

    static
    {
        CalraRel.classLoaded("g");
    }

    /**
     * Numeric fields start at -1 to mean unset, count at 0 and visible at true; all references
     * start null.
     */
    public Node()
    {
        this.typeId = (short)-1;
        this.subtype = (short)-1;
        this.left = null;
        this.right = null;
        this.next = null;
        this.prev = null;
        this.text = null;
        this.label = null;
        this.flags = (byte)-1;
        this.level = (byte)-1;
        this.value = null;
        this.values = null;
        this.count = 0;
        this.visible = true;
        this.startIndex = -1;
        this.endIndex = -1;
        this.row = -1;
        this.column = -1;
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("g");
    }

    public static void staticSuperCleaningRoutine()
    {}
}
