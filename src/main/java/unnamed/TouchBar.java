package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * Bottom bar of five touch keys (left, up, fire, down, right) shown in touch mode; a tap sends the
 * key to the ScreenManager.
 */
public final class TouchBar extends Component {

    /**
     * keys and labels go together by index, left to right.
     */
    private static final int[] keys = {-3, -1, -5, -2, -4};
    private static final String[] labels = {"<", "^", "o", "v", ">"};

    static {
        CalraRel.classLoaded("dz");
    }

    public TouchBar() {
        super(screenManager);
    }

    protected void setSize(int w, int h) {
        width = w;
        // The height follows the title bar's height plus 8.
        height = ScreenManager.titleHeight + 8;
        laidOut = true;
    }

    protected void paint(Graphics g, boolean full) {
        // The command bar above the touch keys is still drawn by the ScreenManager.
        screenManager.paintCommands(g, full);
        g.setClip(left, top, width, height);
        g.setColor(ThemeLoader.commandBarColor);
        g.fillRect(left, top, width, height);
        g.setFont(ScreenManager.fontMediumBold);
        for (int i = 0; i < keys.length; i++) {
            // Key i starts at i fifths of the width: at 240 pixels each key is 48 wide and the
            // fire key starts at 96.
            int x = left + i * width / keys.length;
            ScreenManager.drawStretchedFrame(g, ThemeLoader.frameImage, x, top, width / keys.length, height);
            g.setColor(ThemeLoader.commandTextColor);
            g.drawString(labels[i], x + width / keys.length / 2, top + height / 2 - ScreenManager.fontMediumBold.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    protected boolean onPointerPressed(int x, int y) {
        // Takes the press; the key is sent on release.
        return true;
    }

    protected boolean onPointerReleased(int x, int y) {
        // The key under the tap: at 240 pixels wide, x 100 from the left gives 100 * 5 / 240 = 2,
        // the fire key. Math.max avoids a division by zero before layout.
        int i = (x - left) * keys.length / Math.max(1, width);
        // A release outside the bar sends no key.
        if (i < 0 || i >= keys.length) return false;
        return screenManager.onKeyPressed(keys[i]);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("dz");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
