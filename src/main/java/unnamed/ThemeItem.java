/*
 * Draws a focusable one-line link whose action each subclass supplies through onActivate. setSize
 * keeps the given width but fixes the height to one line of the underlined small font plus
 * padding, and paint draws in that box, adding a frame only while focused.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * Form item shown as a link; the fire key or a tap runs onActivate.
 */
public abstract class ThemeItem extends Component {

    private String text;

    static {
        CalraRel.classLoaded("dy");
    }

    public ThemeItem(Panel parent, String text) {
        super(parent);
        this.text = text;
        paddingX = 4;
        paddingY = 4;
    }

    protected abstract void onActivate();

    protected void setSize(int w, int h) {
        width = w;
        height = ScreenManager.fontSmallUnderlined.getHeight() + 2 * paddingY;
        laidOut = true;
    }

    protected void paint(Graphics g, boolean full) {
        if (!laidOut) return;
        // The clip keeps long text inside the item's box.
        g.clipRect(left, top, width, height);
        if (focused) ScreenManager.paintFrame(g, left, top, width, height);
        g.setColor(ThemeLoader.linkColor);
        g.setFont(ScreenManager.fontSmallUnderlined);
        g.drawString(text, left + paddingX, top + paddingY, Graphics.TOP | Graphics.LEFT);
    }

    protected boolean onKeyPressed(int keyCode) {
        // Only these four codes activate; any other returns false, leaving the key unhandled.
        if (keyCode != -5 && keyCode != 10 && keyCode != 13 && keyCode != 53) return false;
        onActivate();
        return true;
    }

    protected boolean onPointerReleased(int x, int y) {
        onActivate();
        return true;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("dy");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
