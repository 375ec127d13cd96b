package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * Read-only rich text: coloured text runs and inline images (smileys), broken into lines that fit
 * the width. Its height follows the text.
 */
public final class TextEditor extends Component {

    /**
     * Smallest line height, so lines with inline images keep the same spacing.
     */
    private static int lineHeight;

    /**
     * Text runs (String) and images (ImageEntry) in order; colours holds an Integer per entry.
     */
    private Vector parts = new Vector();
    private Vector colours = new Vector();
    /**
     * Laid-out pieces: posX is the x offset and posY the line number.
     */
    private Vector runs = new Vector();
    private Vector runColours = new Vector();
    private int lines;
    private boolean wordWrap;
    private boolean dirty = true;
    private Font font;

    static {
        CalraRel.classLoaded("fk");
    }

    public TextEditor(Panel parent) {
        super(parent);
        paddingX = 2;
        paddingY = 2;
    }

    public static void setLineHeight(int height) {
        lineHeight = height;
    }

    private static int lineHeight() {
        // The static height may be 0, so the body font's height is always the least a line takes.
        return Math.max(ScreenManager.fontBody.getHeight(), lineHeight);
    }

    protected void setSize(int w, int h) {
        synchronized (treeLock) {
            // Wraps again only on first layout, after a change to the parts or the padding, at a
            // new width, or when the body font is no longer the one the runs were measured with.
            if (!laidOut || dirty || w != width || font != ScreenManager.fontBody) {
                width = w;
                wrap();
                dirty = false;
            }
            // An empty text still takes one line: 3 lines of 16 pixels with paddingY 2 give 52.
            height = Math.max(1, lines) * lineHeight() + 2 * paddingY;
            laidOut = true;
        }
    }

    private void addRun(Object piece, int colour, int x) {
        ImageEntry run = new ImageEntry(this);
        if (piece instanceof Image) run.image = (Image) piece;
        else run.text = (String) piece;
        run.posX = x;
        // lines counts from 1, so posY is the zero-based line the run sits on.
        run.posY = lines - 1;
        runs.addElement(run);
        runColours.addElement(new Integer(colour));
    }

    /**
     * Breaks the parts into lines: at line breaks, at spaces, and inside a word only where it does
     * not fit a line.
     */
    private void wrap() {
        Font f = font = ScreenManager.fontBody;
        // Padding is kept on both sides: a width of 100 with paddingX 2 leaves 96 for text.
        int lineWidth = width - 2 * paddingX;
        runs.removeAllElements();
        runColours.removeAllElements();
        lines = 1;
        int x = 0;
        for (int p = 0; p < parts.size(); p++) {
            Object part = parts.elementAt(p);
            int colour = ((Integer) colours.elementAt(p)).intValue();
            if (part instanceof ImageEntry) {
                Image img = ((ImageEntry) part).image;
                // An image moves to a new line only when the line already holds something, so an
                // image wider than the line still sits alone on its own line.
                if (x > 0 && x + img.getWidth() > lineWidth) {
                    lines++;
                    x = 0;
                }
                addRun(img, colour, x);
                x += img.getWidth();
                continue;
            }
            String text = (String) part;
            int start = 0;
            while (start < text.length()) {
                if (text.charAt(start) == '\n') {
                    lines++;
                    x = 0;
                    start++;
                    continue;
                }
                // The piece runs to the end of the word, or to the line break.
                int end = text.indexOf('\n', start);
                if (end == -1) end = text.length();
                int space = text.indexOf(' ', start);
                // The space stays at the end of the piece before it, so words are measured with
                // their trailing space.
                if (space != -1 && space < end) end = space + 1;
                int w = f.substringWidth(text, start, end - start);
                if (x + w > lineWidth) {
                    // When the line already holds something, the same piece is measured again on a
                    // fresh line; start does not move.
                    if (x > 0) {
                        lines++;
                        x = 0;
                        continue;
                    }
                    // Only the characters that fit go on this line.
                    int n = end;
                    while (n > start + 1 && x + f.substringWidth(text, start, n - start) > lineWidth) n--;
                    if (x > 0 && x + f.substringWidth(text, start, n - start) > lineWidth) {
                        lines++;
                        x = 0;
                        continue;
                    }
                    end = n;
                    w = f.substringWidth(text, start, end - start);
                }
                addRun(text.substring(start, end), colour, x);
                x += w;
                start = end;
            }
        }
    }

    protected void paint(Graphics g, boolean full) {
        if (!laidOut) return;
        Font f = ScreenManager.fontBody;
        int lh = lineHeight();
        g.setFont(f);
        for (int i = 0; i < runs.size(); i++) {
            ImageEntry run = (ImageEntry) runs.elementAt(i);
            int x = left + paddingX + run.posX;
            int y = top + paddingY + run.posY * lh;
            // Runs wholly above or below the clip are not drawn.
            if (y > g.getClipY() + g.getClipHeight() || y + lh < g.getClipY()) continue;
            if (run.image != null) {
                // Images and text are drawn against the bottom of their line, so a tall image and
                // the text beside it share that edge.
                g.drawImage(run.image, x, y + lh, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                int colour = ((Integer) runColours.elementAt(i)).intValue();
                // -1 is read at paint time, so a new theme colour shows without wrapping again.
                g.setColor(colour == -1 ? ThemeLoader.messageTextColor : colour);
                g.drawString(run.text, x, y + lh, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    /**
     * Lays out again after a change and tells the parent.
     */
    private void changed() {
        synchronized (treeLock) {
            dirty = true;
            // A component not yet laid out is left for its first setSize to wrap.
            if (laidOut) setSize(width, height);
        }
        // The parent is told outside the lock.
        if (parent != null) parent.refresh();
    }

    public void setText(String text) {
        synchronized (treeLock) {
            parts.removeAllElements();
            colours.removeAllElements();
            if (text != null) {
                parts.addElement(text);
                // -1: the theme's text colour, taken when painted
                colours.addElement(new Integer(-1));
            }
        }
        changed();
    }

    /**
     * Appends a text run in the given colour; line breaks come from '\n' in the text.
     */
    public void addLine(String text, int colour) {
        synchronized (treeLock) {
            parts.addElement(text);
            colours.addElement(new Integer(colour));
        }
        changed();
    }

    /**
     * Appends an inline image; code is the text it stands for.
     */
    public void addImage(Image image, String code) {
        ImageEntry entry = new ImageEntry(this);
        entry.image = image;
        entry.text = code;
        synchronized (treeLock) {
            parts.addElement(entry);
            // Images get an entry too, so colours stays one-to-one with parts.
            colours.addElement(new Integer(0));
        }
        changed();
    }

    /**
     * The plain text, images given by their codes.
     */
    public String getContent() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parts.size(); i++) {
            Object part = parts.elementAt(i);
            // Images give their codes, so the result is the text the images stand for.
            sb.append(part instanceof ImageEntry ? ((ImageEntry) part).text : (String) part);
        }
        return sb.toString();
    }

    public boolean hasText() {
        return parts.size() > 0;
    }

    /**
     * A text that is not editable is skipped by the focus.
     */
    public void setEditable(boolean editable) {
        enabled = editable;
    }

    public void setWordWrap(boolean wordWrap) {
        this.wordWrap = wordWrap;
        dirty = true;
    }

    public void setOffsetX(int offset) {
        paddingX = offset;
        // The line width depends on paddingX, so the text is wrapped again; paddingY only moves
        // lines, so setOffsetY needs no new wrap.
        dirty = true;
    }

    public void setOffsetY(int offset) {
        paddingY = offset;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("fk");
    }

    public static void staticSuperCleaningRoutine() {
        // Resets the static line height shared by all editors.
        lineHeight = 0;
    }
}
