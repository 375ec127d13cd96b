/*
 * Row item built from a RowContext whose label goes to HighlightLabel; its height follows the bold
 * small font and status icon sizes.
 */
package unnamed;

import calrarel.CalraRel;

public final class RowItem
    extends HighlightLabel
{
    public RowContext context;
    private static int cachedHeight;

    static
    {
        CalraRel.classLoaded("ga");
    }

    public RowItem(RowContext context)
    {
        super(context.label);
        this.context = context;
    }

    /**
     * Takes the largest of the bold small font height plus 4, the floor 18 and the first status
     * icon height plus 2: a font 15 high and an icon 16 high give 19.
     */
    public final int getHeight()
    {
        cachedHeight = (
            ScreenManager.fontSmallBold.getHeight() + 4 > 18
                ? ScreenManager.fontSmallBold.getHeight() + 4 : 18);
        if (cachedHeight < AppController.statusIcons[0][0].getHeight() + 2)
            cachedHeight =
                AppController.statusIcons[0][0].getHeight() + 2;
        return cachedHeight;
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("ga");
    }

    public static void staticSuperCleaningRoutine()
    {
        cachedHeight = 0;
    }
}
