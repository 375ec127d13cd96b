/*
 * Shows one line of text in a frame, with an optional icon on the left, and makes it a link when
 * the text contains a web address. setText flattens line breaks, measures the text and extracts
 * the link. scrollLeft and scrollRight move the text by a quarter of the view width when it is
 * wider than the space left beside the icon and margins. Views are added to one shared
 * MarqueeThread when they become active or hidden, and removed when they are deactivated or shown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * Simple text area that supports links. Intended for displaying one-line
 * messages.
 */
public final class LinkedMessageView extends Component {
    /**
     * One shared thread drives the marquee of every view of this class.
     */
    private static MarqueeThread marqueeTimer;

    private String text, linkUrl;
    private int textWidth;
    private int scrollX;
    private Image icon;
    /**
     * Package-visible; this class only ever assigns it 1, in setText and in setActive(true).
     */
    int state = 0;

    static {
        CalraRel.classLoaded("ed");
        (marqueeTimer = new MarqueeThread()).start();
    }

    /**
     * Creates a new linked message view.
     * @param parent Parent screen.
     */
    public LinkedMessageView(Panel parent) {
        super(parent);
        paddingX = 2;
        paddingY = 4;
    }

    protected final void setSize(int w, int h) {
        this.width = w;
        // Height is the small font height, at least 14, plus padding above and below. Example: a
        // 12-pixel font with paddingY 4 gives 14 + 8 = 22.
        this.height = (ScreenManager.fontSmall.getHeight() > 14
                  ? ScreenManager.fontSmall.getHeight()
                  : 14) + 2 * paddingY;

        laidOut = true;
    }

    protected final void setActive(boolean a) {
        super.setActive(a);

        // Activation restarts the text from its left edge.
        if (a) {
            scrollX = 0;
            state = 1;
            marqueeTimer.addTask(this);
        } else {
            marqueeTimer.removeTask(this);
        }
    }

    protected final void setVisible(boolean visible) {
        super.setVisible(visible);

        // Showing the view takes it off the marquee thread and hiding it puts it back on.
        if (visible) {
            marqueeTimer.removeTask(this);
        } else {
            marqueeTimer.addTask(this);
        }
    }

    protected final void paint(Graphics g, boolean focused) {
        g.clipRect(left, top, width, height);

        // Frame
        ScreenManager.drawStretchedFrame(g, ThemeLoader.messageFrame, left + paddingX, top + paddingY - 2,
                                         width - 2 * paddingX, height - 2 * paddingY + 4);

        // Icon
        if (icon != null) g.drawImage(icon, left + 5, top + height / 2, Graphics.LEFT | Graphics.VCENTER);

        // Text
        if (text != null) {
            // Clips the text to the area right of the icon plus a 10-pixel margin, so scrolled
            // text does not draw over the icon.
            g.clipRect(left + paddingX + (icon != null ? icon.getWidth() : 0) + 10, top + paddingY,
                    width - 12 - 2 * paddingX - (icon != null ? icon.getWidth() : 0),
                    top + height);
            
            // The whole text is drawn in link style as soon as any link was found.
            g.setFont(linkUrl == null ? ScreenManager.fontSmall : ScreenManager.fontSmallUnderlined);
            g.setColor(linkUrl == null ? ThemeLoader.messageTextColor : ThemeLoader.linkColor);
            g.drawString(text, left + paddingX + scrollX + 10 + (icon != null ? icon.getWidth() : 0),
                    top + height - paddingY,
                    Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Scrolls currently shown text to the left.
     * @return <code>true</code> if the text was actually scrolled.
     */
    final boolean scrollLeft() {
        // scrollX is never positive: it starts at 0, only decreases in scrollRight, and is clamped
        // back to 0 here. Example: width 176 gives a 44-pixel step, so -60 becomes -16, and the
        // next press brings it to 0.
        if (scrollX < 0) {
            scrollX += width / 4;
            if (scrollX > 0) scrollX = 0;
            refresh();
            return true;
        }
        return false;
    }

    /**
     * Scrolls currently shown text to the right.
     * @return <code>true</code> if the text was actually scrolled.
     */
    final boolean scrollRight() {
        // Scrolls only while the right end of the text lies past the visible width. Example: width
        // 176, no icon and paddingX 2 leave 160 pixels; a 300-pixel text at scrollX 0 ends at 300,
        // so scrollX becomes -44.
        if (scrollX + textWidth > width - (icon != null ? icon.getWidth() : 0) - 12 - 2 * paddingX) {
            scrollX -= width / 4;
            refresh();
            return true;
        }
        return false;
    }

    protected final boolean onKeyPressed(int ch) {
        // A confirm press opens the link before any scrolling is considered.
        if ((ch == -5 || ch == -42) && linkUrl != null) {
            screenManager.openUrl(linkUrl);
            return true;
        }

        // Text that fits returns false, so the arrow keys go on to other components.
        if (textWidth <= width - (icon != null ? icon.getWidth() : 0) - 12 - 2 * paddingX) return false;

        if (ch == -3) {
            scrollLeft();
            return true;
        } else if (ch == -4) {
            scrollRight();
            return true;
        }
        return false;
    }

    protected final boolean onPointerReleased(int x, int y) {
        if (linkUrl != null) {
            screenManager.openUrl(linkUrl);
            return true;
        }
        return false;
    }

    /**
     * Sets text to display.
     * @param text The text to display.
     */
    public final void setText(String text) {
        linkUrl = null;
        int linkStart;

        // Line breaks become spaces so the text draws on one line and stringWidth matches what is
        // shown.
        text = text.replace('\n', ' ');
        text = text.replace('\r', ' ');

        this.text = text;
        textWidth = ScreenManager.fontSmall.stringWidth(text);
        scrollX = 0;
        state = 1;

        linkStart = text.indexOf("http://");
        if (linkStart == -1) linkStart = text.indexOf("https://");
        if (linkStart == -1) linkStart = text.indexOf("www.");
        if (linkStart == -1) {
            linkStart = text.indexOf("wap.");
            if (linkStart > 0 && text.charAt(linkStart - 1) != ' ') {
                linkStart = -1;
            }
        }
        if (linkStart != -1) {
            String linkPart = text.substring(linkStart);
            int linkEnd = linkPart.indexOf(' ');
            if (linkEnd == -1) linkEnd = linkPart.length();
            linkPart = linkPart.substring(0, linkEnd);
            linkUrl = linkPart;
        }

        refresh();
    }

    /**
     * Sets the icon for left side.
     */
    public final void setIcon(Image i) {
        icon = i;
        refresh();
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ed");
        (marqueeTimer = new MarqueeThread()).start();
    }

    /**
     * Only drops the reference to the shared thread.
     */
    public static void staticSuperCleaningRoutine() {
        marqueeTimer = null;
    }
}
