package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * A list entry that shows a named id with an icon from the status icon table.
 */
public final class ThemeListItem extends ListEntry
{
	public NamedId item;
	
	private int rowIndex;

	static
	{
		CalraRel.classLoaded("df");
	}

	/**
	 * Creates the list entry.
	 * @param item The id and name to show.
	 */
	public ThemeListItem(NamedId item)
	{
		super(item.displayName, null);
		this.item = item;
		// The upper bits of the key pick the icon row; a key of 0x23 gives row 2.
		rowIndex = item.key >> 4;
	}
	
	/**
	 * Gets the height: the font height plus 4, at least 18 and at least
	 * the icon height plus 2.
	 */
	public final int getHeight()
	{
		// With a 12 pixel font this gives 16, raised to the floor of 18.
		int h = ScreenManager.fontSmallBold.getHeight() + 4 > 18 ? 
			ScreenManager.fontSmallBold.getHeight() + 4 : 18;
			
		if (h < AppController.statusIcons[0][0].getHeight() + 2)
		{
			h = AppController.statusIcons[0][0].getHeight() + 2;
		}
		
		return h;
	}

	/**
	 * Paints the item.
	 */
	public final void paint(Graphics g, int x, int y, int w)
	{
		// The icon is looked up on every paint so a changed useCount shows without rebuilding the
		// entry.
		icon = AppController.statusIcons[rowIndex][item.useCount];
		label = item.displayName;
		
		super.paint(g, x, y, w);
	}
	
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("df");
	}
	
	public static void staticSuperCleaningRoutine()
	{
	}
}
