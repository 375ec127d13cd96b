package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * Vertical scroll indicator, 4 pixels wide, that also turns presses and drags into scroll amounts.
 */
public final class ScrollBar {

    private ScrollListener listener;
    private int x, y, barHeight, viewHeight, contentHeight, offset;
    private int lastY;

    static {
        CalraRel.classLoaded("be");
    }

    public ScrollBar(ScrollListener listener) {
        this.listener = listener;
    }

    /**
     * Places the bar; offset is the content offset, 0 or below.
     */
    public final void layout(int x, int y, int barHeight, int viewHeight, int contentHeight, int offset) {
        this.x = x;
        this.y = y;
        this.barHeight = barHeight;
        this.viewHeight = viewHeight;
        this.contentHeight = contentHeight;
        this.offset = offset;
    }

    public final void paint(Graphics g) {
        if (contentHeight <= 0) return;
        // The thumb covers the visible share of the content, at least 4 pixels.
        int thumb = barHeight * viewHeight / contentHeight;
        if (thumb < 4) thumb = 4;
        if (thumb > barHeight) thumb = barHeight;
        // offset runs from 0 down to viewHeight - contentHeight, and Math.max avoids division by
        // zero when the content fits. Bar 100, view 100 and content 400 give a thumb of 25, and
        // offset -150 puts it at y + 37.
        int thumbY = y - offset * (barHeight - thumb) / Math.max(1, contentHeight - viewHeight);
        g.setColor(ThemeLoader.scrollTrackColor);
        g.fillRect(x + 1, y, 2, barHeight);
        g.setColor(ThemeLoader.scrollThumbColor);
        g.fillRect(x, thumbY, 4, thumb);
    }

    public final void setPosition(int offset) {
        this.offset = offset;
    }

    /**
     * A press above or below the thumb scrolls by one view.
     */
    public final void pressAt(int pressY) {
        // The thumb is worked out as in paint, but without the 4-pixel minimum. Presses at thumbY
        // or thumbY + thumb count as on the thumb.
        int thumb = barHeight * viewHeight / Math.max(1, contentHeight);
        int thumbY = y - offset * (barHeight - thumb) / Math.max(1, contentHeight - viewHeight);
        if (pressY < thumbY) {
            // A positive amount moves the offset toward 0, showing earlier content.
            listener.onScroll(viewHeight);
        } else if (pressY > thumbY + thumb) {
            listener.onScroll(-viewHeight);
        }
        lastY = pressY;
    }

    public final void startDrag(int dragY) {
        lastY = dragY;
    }

    /**
     * The content follows the pointer.
     */
    public final void dragTo(int dragY) {
        int delta = dragY - lastY;
        lastY = dragY;
        // Moving the pointer down 10 pixels passes +10, so the content follows the pointer rather
        // than the thumb.
        if (delta != 0) listener.onScroll(delta);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("be");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
