package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * A labelled menu entry with an optional icon. Each entry belongs to a parent
 * component and may hold a list of sub-entries forming a submenu.
 */
public class MenuItem extends ListEntry
{
	/**
	 * Stays null until the first addChild, so callers of getChildren must handle null.
	 */
	private Vector children;
	private Component parent;

    static
    {
        CalraRel.classLoaded("bw");
    }

    /**
     * Constructs a new menu entry belonging to a particular component.
     */
    public MenuItem(Component parent, String label)
    {
        // The label is passed to the superclass and also assigned here, so both hold the same
        // text.
        super(label, null);
        this.parent = parent;
        this.label = label;
    }

    /**
     * Gets the height of this entry: the bold body font height plus 4, at 
     * least 18, and at least the theme image height plus 2.
     */
    public final int getHeight()
    {
        // Example: a bold font height of 12 gives max(16, 18) = 18, and a theme image height of 20
        // then raises it to 22.
        return Math.max(Math.max(ScreenManager.fontBodyBold.getHeight() + 4, 18), ThemeLoader.submenuArrow.getHeight() + 2);
    }

    /**
     * Renders the label, preceded by the icon if one is set, using the 
     * entry's own color or the theme's default color.
     * 
     * @param g    The graphics context.
     * @param x    The x-coordinate to paint at.
     * @param y    The y-coordinate to paint at.
     * @param w    The height of the row to paint; the content is aligned 
     *             vertically within it.
     */
    public final void paint(Graphics g, int x, int y, int w)
    {
        // A color of -1 means no color of its own, so the theme's default color is used.
        g.setColor(color == -1 ? ThemeLoader.entryTextColor : color);
        g.setFont(ScreenManager.fontBodyBold);
        if (icon != null)
        {
            // The icon is centered on the row's midline. The label moves right by the icon width
            // plus 8, so there is a 4-pixel gap on each side of the icon.
            g.drawImage(icon, x + 4, y + (w / 2), Graphics.VCENTER | Graphics.LEFT);
            g.drawString(label, x + icon.getWidth() + 8, y + w - 3, Graphics.BOTTOM | Graphics.LEFT);
        }
        else
        {
            // The text baseline sits 3 pixels above the row's bottom edge in both branches.
            g.drawString(label, x + 4, y + w - 3, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Gets the parent component of this entry.
     */
    public final Component getParent()
    {
        return parent;
    }

    /**
     * Adds an entry to the end of the submenu, creating the submenu if 
     * needed.
     * 
     * @param item The item to add.
     */
    public final void addChild(MenuItem item)
    {
        // The vector is created on first use, so entries without a submenu carry no empty vector.
        if (children == null)
            children = new Vector();
        children.addElement(item);
    }

    /**
     * Removes an entry from the submenu. If there is no submenu or the entry 
     * is not part of it, nothing changes.
     * 
     * @param item The item to remove.
     */
    public final void removeChild(MenuItem item)
    {
        // removeElement drops only the first matching entry if the same item was added twice.
        if (children != null)
            children.removeElement(item);
    }

    /**
     * Gets the submenu entries of this item, or <code>null</code> if none 
     * were ever added.
     */
    public final Vector getChildren()
    {
        return children;
    }

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bw");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
