/*
 * Draws a label and a horizontal bar filled in proportion to value over maxValue. setValue and
 * setMaxValue store the numbers and refresh, and paint turns them into pixels each time it runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * Simple progress bar.
 */
public class ProgressBar extends Component {
    private String label = "";    // label
    protected long maxValue = 100;    // max. value
    protected long value = 0;  // current value

    static {
        CalraRel.classLoaded("ee");
    }

    /**
     * Creates a progress bar.
     * @param parent Parent panel.
     * @param label Label.
     */
    public ProgressBar(Panel parent, String label) {
        super(parent);
        this.label = label.toString();
    }

    public ProgressBar(Panel parent) {
        super(parent);
    }

    protected final void setSize(int w, int h) {
        this.width = w;
        this.height = ScreenManager.fontSmallBold.getHeight() + 4 + 20;
        super.laidOut = true;
    }

    protected final void paint(Graphics g, boolean focused) {

        if (!super.laidOut) return;

        long size;
        int x;

        g.setColor(ThemeLoader.progressLabelColor);

        // label
        if (focused) {
            // The label is shown only while the bar has focus.
            g.setFont(ScreenManager.fontSmall);
            g.drawString(label, left + 4, top + 2, Graphics.TOP | Graphics.LEFT);
        }

        // draw a progress bar
        ScreenManager.drawStretchedFrame(g, ThemeLoader.progressFrame, left + 2,
                                         top + ScreenManager.fontSmall.getHeight() + 4,
                                         width - 4, 16);

        // The fill is value scaled to the frame interior (width - 6), computed in long before
        // dividing. A zero maximum gives an empty bar instead of a division by zero. Example:
        // value 30, maxValue 100 and width 206 give 30 * 200 / 100 = 60 pixels.
        size = maxValue == 0 ? 0 : value * (width - 6) / maxValue;
        x = left + 3;

        while (size > 0) {
            // The fill is tiled in strips of at most 96 pixels. Each strip is two 8-pixel rows
            // taken from rows 0 and 16 of progressBarImage, so a long bar repeats the same source
            // columns.
            int realsize = (int) (size > 96 ? 96 : size);
            g.
                    drawRegion(ThemeLoader.progressBarImage, 0, 0, realsize, 8, 0, x,
                            4 + top + ScreenManager.fontSmallBold.getHeight(),
                            Graphics.TOP | Graphics.LEFT);

            g.
                    drawRegion(ThemeLoader.progressBarImage, 0, 16, realsize, 8, 0, x,
                            4 + top + ScreenManager.fontSmallBold.getHeight() + 8,
                            Graphics.TOP | Graphics.LEFT);
            size -= realsize;
            x += realsize;
        }

    }

    /**
     * Unlike the other handlers this is not final, so a subclass can add keys; here only
     * inputHandler is consulted.
     */
    protected boolean onKeyPressed(final int ch) {
        if (inputHandler != null && inputHandler.handleKey(ch)) return true;
        return false;
    }

    protected final boolean onKeyReleased(int ch) {
        return false;
    }

    /**
     * Sets maximum value of the progress bar.
     * @param max Maximum value.
     */
    public final void setMaxValue(long max) {
        maxValue = max;
        refresh();
    }

    /**
     * Sets current value of the progress bar.
     * @param v Current value.
     */
    public final void setValue(long v) {
        // Values below 0 or above maxValue are dropped and the old value stays.
        if (v < 0 || v > maxValue) return;
        value = v;
        refresh();
    }

    public final long getValue() {
        return value;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ee");
    }

    public static void staticSuperCleaningRoutine() {}
}
