/*
 * A popup grid of 60 smileys drawn from one shared image and filled in columns of 8, so index / 8
 * is the column and index % 8 is the row, each cell 20 pixels. Keys move the highlight, with left
 * and right stepping by 8, up and down by 1, and indices outside 0 to 59 wrapping to the other
 * end. A confirm key or a second tap on the same cell calls the listener's insertSmiley and pops
 * the popup. show must be preceded by setListener, because confirming calls the listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class SmileySelector extends Component
{
    private ScreenManager host;
    private static Image selectorImage;
    private ChatScreen listener;
    private int selected = 0;
    private int offsetX;
    private int offsetY;
    private int cellWidth;
    private int cellHeight;

    public SmileySelector(final ScreenManager host)
    {
        super(host);
        this.host = host;

        try
        {
            // The image is a static field, so only the first instance loads it; a load failure is
            // ignored and the field stays null.
            if (selectorImage != null)
            {
                return;
            }

            selectorImage = Image.createImage(CalraRel.getResourceAsStream(getClass(), "/res/img/smileySelector.png", "cu"));
        }
        catch (Exception e) {}
    }

    protected final void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
        // The frame is 4 pixels larger than the image on every side.
        cellWidth = selectorImage.getWidth() + 8;
        cellHeight = selectorImage.getHeight() + 8;
        laidOut = true;
    }

    protected final void position(int x, int y)
    {
        // Bottom-aligns the panel when the image is shorter than the space given.
        if (cellHeight < height)
        {
            y += height - cellHeight;
        }

        super.position(x, y);
    }

    public final void paint(Graphics g, boolean drawTransition)
    {
        if (!laidOut)
        {
            return;
        }

        g.clipRect(left, top, width, height);
        // smileys are laid out in columns of 8, each cell 20 pixels wide
        int px = left + offsetX + 4 + (selected / 8) * 20;
        int py = top + 4 + offsetY + (selected % 8) * 20;
        if (px + 24 > left + width)
        {
            offsetX -= px + 24 - left - width;
        }

        if (px - 4 < left)
        {
            offsetX += left - px + 4;
        }

        if (py + 24 > top + height)
        {
            offsetY -= py + 24 - top - height;
        }

        if (py - 4 < top)
        {
            offsetY += top - py + 4;
        }

        // Recomputed because the offsets may have just changed.
        px = left + offsetX + 4 + (selected / 8) * 20;
        py = top + 4 + offsetY + (selected % 8) * 20;
        ScreenManager.drawStretchedFrame(g, ThemeLoader.panelFrame, left + offsetX, top + offsetY, cellWidth, cellHeight);
        g.drawImage(selectorImage, left + 4 + offsetX, top + 4 + offsetY, Graphics.TOP | Graphics.LEFT);
        g.setColor(ThemeLoader.highlightColor);
        g.drawRect(px, py, 20, 20);
        host.paintCommandBar(g, Strings.get("shGUICmdSelect"), Strings.get("shGUICmdCancel"));
    }

    protected final boolean onKeyPressed(int c)
    {
        switch (c)
        {
            // right soft key
            case -7:
                hide();
                return true;

            // left soft key, fire, enter or '5'
            case -6:
            case -5:
            case 13:
            case 53:
                listener.insertSmiley(selected);
                hide();
                return true;

            // right or '6'
            case -4:
            case 54:
                selected += 8;
                break;

            // left or '4'
            case -3:
            case 52:
                selected -= 8;
                break;

            // down or '8'
            case -2:
            case 56:
                ++selected;
                break;

            // up or '2'
            case -1:
            case 50:
                --selected;
                break;

            default:
                break;
        }

        // Wrapping is linear, not per column. For example, left from index 3 gives -5, which
        // becomes 59.
        if (selected < 0)
        {
            selected = 59;
        }

        if (selected >= 60)
        {
            selected = 0;
        }

        repaintAll();
        return true;
    }

    protected final boolean onPointerReleased(int x, int y)
    {
        // Maps a tap to column * 8 + row. For example, a tap 45 pixels right and 30 down gives
        // column 2 and row 1, which is index 17. Taps whose index falls outside 0 to 59 change
        // nothing.
        int idx = ((x - left) / 20 << 3) + (y - top) / 20;
        if (idx == selected)
        {
            onKeyPressed(-5);
        }
        else if (idx >= 0 && idx < 60)
        {
            selected = idx;
        }

        repaintAll();
        return true;
    }

    public final void show()
    {
        host.pushScreen(this);
    }

    public final void setListener(ChatScreen listener)
    {
        this.listener = listener;
    }

    private void hide()
    {
        // Clearing laidOut makes paint draw nothing until setSize runs again.
        laidOut = false;
        host.popScreen(this);
    }

    static
    {
        CalraRel.classLoaded("cu");
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("cu");
    }

    /**
     * Drops the shared image, so the next instance loads it again.
     */
    public static void staticSuperCleaningRoutine()
    {
        selectorImage = null;
    }
}
