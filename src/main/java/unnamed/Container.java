/*
 * Holds editable text in a StringBuffer with a cursor index, and draws it either wrapped over
 * several lines or as one line that scrolls sideways. KeyInput drives the field through
 * appendChar, setCaret and clear, and edits from the field's own key handlers and setters go
 * through changed(). A multi-tap character still being chosen sits in the buffer at the cursor
 * while the cursor stays in front of it. clear() commits it by moving the cursor past it. Painting
 * needs setSize to have run first (laidOut), because the wrap width comes from the width set
 * there.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import calrarel.CalraRel;

/**
 * Editable text field. While focused it is the KeyInput target: keypad keys reach it through
 * KeyInput as pending and committed characters.
 */
public class Container extends Component implements TextSink {

    /**
     * When set, a tap on a field opens the native text box.
     */
    static boolean useVirtualKeyboard;

    /**
     * Cursor is an index into content, from 0 to its length; when pendingChar is not 0,
     * content.charAt(cursor) is that uncommitted character.
     */
    protected StringBuffer content = new StringBuffer();
    protected int cursor;
    protected char pendingChar;
    /**
     * Horizontal offset of the single-line text, 0 or below, adjusted in paint.
     */
    protected int scrollX;
    /**
     * Toggled through setEnabledFlag to make the cursor blink.
     */
    protected boolean cursorShown;
    private boolean multiline, newlineOnEnter;

    static {
        CalraRel.classLoaded("fi");
    }

    public Container(Panel parent) {
        this(parent, null, false, false);
    }

    public Container(Panel parent, String label) {
        this(parent, label, false, false);
    }

    /**
     * @param multiline the text wraps and the field grows with it
     * @param newlineOnEnter Enter inserts a line break instead of being left to other handlers
     */
    public Container(Panel parent, String label, boolean multiline, boolean newlineOnEnter) {
        super(parent);
        title = label;
        this.multiline = multiline;
        this.newlineOnEnter = newlineOnEnter;
        paddingX = 2;
        paddingY = 2;
    }

    /**
     * The height asked for is ignored: the field is as tall as its lines and label need.
     */
    protected void setSize(int w, int h) {
        synchronized (treeLock) {
            width = w;
            height = measureHeight();
            laidOut = true;
        }
    }

    private int measureHeight() {
        int lines = multiline ? wrap(null) : 1;
        // For example, 3 wrapped lines with a 12 px font, paddingY 2 and a 10 px label font give
        // 36 + 12 + 10 = 58.
        return lines * ScreenManager.fontSmallBold.getHeight() + 2 * (4 + paddingY)
            + (title != null ? ScreenManager.fontSmall.getHeight() : 0);
    }

    /**
     * Breaks the text into lines that fit the text width; returns the line count and, when starts
     * is given, the start index of each line.
     */
    private int wrap(int[] starts) {
        Font f = ScreenManager.fontSmallBold;
        int textWidth = width - 2 * (4 + paddingX);
        int lines = 0, start = 0, lineWidth = 0;
        // The loop runs one step past the end with a made-up '\n' so the last line is always
        // closed; empty text therefore counts as one line.
        for (int i = 0; i <= content.length(); i++) {
            char c = i < content.length() ? content.charAt(i) : '\n';
            int cw = c == '\n' ? 0 : f.charWidth(c);
            // The i > start test keeps at least one character on each line, so a character wider
            // than the field still gets a line of its own. With a width of 20 and 8 px characters,
            // "abc" breaks before 'c' and gives starts {0, 2}.
            if (c == '\n' || (lineWidth + cw > textWidth && i > start)) {
                // Lines beyond the array's length are counted but not recorded.
                if (starts != null && lines < starts.length) starts[lines] = start;
                lines++;
                start = c == '\n' ? i + 1 : i;
                lineWidth = c == '\n' ? 0 : cw;
            } else {
                lineWidth += cw;
            }
        }
        return lines;
    }

    protected void paint(Graphics g, boolean full) {
        if (!laidOut) return;
        Font f = ScreenManager.fontSmallBold;
        g.clipRect(left + 2, top, width - 4, height);
        int textX = left + 4 + paddingX;
        int textY = top + 4 + paddingY;
        int textWidth = width - 2 * (4 + paddingX);
        int textHeight = height - 2 * (4 + paddingY);
        if (title != null) {
            g.setColor(ThemeLoader.hintColor);
            g.setFont(ScreenManager.fontSmall);
            g.drawString(title, left + 4, top + 3, Graphics.TOP | Graphics.LEFT);
            textY += ScreenManager.fontSmall.getHeight();
            textHeight -= ScreenManager.fontSmall.getHeight();
        }
        ScreenManager.drawStretchedFrame(g, focused ? ThemeLoader.fieldFrameImage : ThemeLoader.inputFrame, left + 4,
            textY - paddingY, width - 8, textHeight + 2 * paddingY);
        g.clipRect(textX, top, textWidth, height);
        g.setFont(f);
        g.setColor(ThemeLoader.inputTextColor);
        String text = content.toString();
        int cx, cy = textY;
        if (multiline) {
            // The first pass only counts lines so the array can be sized; the second fills in the
            // starts.
            int[] starts = new int[wrap(null)];
            wrap(starts);
            int line = 0;
            for (int i = 0; i < starts.length; i++) {
                int end = i + 1 < starts.length ? starts[i + 1] : text.length();
                // A line that ends with a break is drawn without the '\n' character.
                if (end > starts[i] && text.charAt(end - 1) == '\n') end--;
                g.drawString(text.substring(starts[i], end), textX, textY + i * f.getHeight(), Graphics.TOP | Graphics.LEFT);
                // The cursor's line is the last one that starts at or before the cursor.
                if (starts[i] <= cursor) line = i;
            }
            cy = textY + line * f.getHeight();
            cx = textX + f.substringWidth(text, starts.length > 0 ? starts[line] : 0, cursor - (starts.length > 0 ? starts[line] : 0));
        } else {
            // The text scrolls sideways so the cursor stays inside the field.
            cx = textX + f.substringWidth(text, 0, cursor) + scrollX;
            // The pending character's width counts too, so it stays fully visible. With textX 10,
            // textWidth 100, 98 px of text before the cursor and a 6 px pending character, cx is
            // 108; 114 > 110, so scrollX drops by 4.
            if (cx + f.charWidth(pendingChar) > textX + textWidth) {
                scrollX -= cx - textX - textWidth + f.charWidth(pendingChar);
            } else if (cx < textX) {
                scrollX += textX - cx;
            }
            // Recomputed because scrollX may have changed just above.
            cx = textX + f.substringWidth(text, 0, cursor) + scrollX;
            g.drawString(text, textX + scrollX, textY, Graphics.TOP | Graphics.LEFT);
        }
        if (cursorShown && focused) {
            g.setColor(ThemeLoader.cursorColor);
            g.drawLine(cx, cy, cx, cy + f.getHeight());
        }
        // The command bar is painted from here only once after the commands changed, and only
        // while the field has the focus.
        if (commandsChanged && focused) {
            screenManager.paintCommands(g, full);
            commandsChanged = false;
        }
    }

    protected void setFocused(boolean focused) {
        super.setFocused(focused);
        if (focused) {
            KeyInput.setTarget(this);
        } else if (KeyInput.target == this) {
            clear();
            KeyInput.setTarget(null);
        }
    }

    /**
     * A field that is not an item of a form has the focus while it is active.
     */
    protected void setActive(boolean active) {
        super.setActive(active);
        if (!attached) setFocused(active);
    }

    protected void onHide() {
        if (KeyInput.target == this) KeyInput.setTarget(null);
    }

    protected boolean onKeyPressed(int keyCode) {
        if (inputHandler != null && inputHandler.handleKey(keyCode)) return true;
        switch (keyCode) {
            case -3:
                // At the start with nothing pending the key is declined, so the enclosing form can
                // use it. Otherwise a pending character is committed first, which moves the cursor
                // past it before the step.
                if (pendingChar == 0 && cursor == 0) return false;
                clear();
                if (cursor > 0) cursor--;
                repaint();
                return true;
            case -4:
                if (pendingChar == 0 && cursor == content.length()) return false;
                clear();
                if (cursor < content.length()) cursor++;
                repaint();
                return true;
            case -8:
            case 8:
                deleteChar();
                return true;
            case 10:
            case 13:
                // When Enter is not taken as a line break it is left to other handlers.
                if (!newlineOnEnter) return false;
                setCaret('\n');
                return true;
        }
        // Codes of 0 or below are left to others; in KeyInput mode 0 only digits, '*' and '#' are
        // taken.
        if (keyCode <= 0 || (KeyInput.mode == 0 && keyCode != Canvas.KEY_POUND && keyCode != Canvas.KEY_STAR && (keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9))) return false;
        // Made the target again in case focus handling has not set it yet.
        KeyInput.setTarget(this);
        KeyInput.handleKey(keyCode);
        return true;
    }

    /**
     * A held digit key enters the digit itself.
     */
    protected boolean onKeyRepeated(int keyCode) {
        if (keyCode == -8 || keyCode == 8) {
            deleteChar();
            return true;
        }
        // Other held keys go back to the caller unhandled.
        if (keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9) return false;
        KeyInput.handleKeyPress(keyCode);
        return true;
    }

    protected boolean onPointerReleased(int x, int y) {
        if (useVirtualKeyboard) performAction();
        return true;
    }

    private void deleteChar() {
        synchronized (treeLock) {
            // A pending character is deleted in place with the cursor unmoved; otherwise the
            // character before the cursor goes. At the start with nothing pending the text stays
            // as it is.
            if (pendingChar != 0) {
                content.deleteCharAt(cursor);
                pendingChar = 0;
            } else if (cursor > 0) {
                content.deleteCharAt(--cursor);
            }
        }
        changed();
    }

    /**
     * Opens the native text box with the field's text.
     */
    public void performAction() {
        TextPrompt.show(this, title == null ? "" : title, getText(), TextField.ANY);
    }

    public String getText() {
        return content.toString();
    }

    public void setText(String text) {
        synchronized (treeLock) {
            // The cursor is put at the end and the sideways scroll is reset, and any pending
            // character is dropped with the old text.
            content = new StringBuffer(text);
            cursor = content.length();
            pendingChar = 0;
            scrollX = 0;
        }
        changed();
    }

    public void insertText(String text) {
        synchronized (treeLock) {
            // Committing first puts the inserted text after the pending character, not in front of
            // it.
            clear();
            content.insert(cursor, text);
            cursor += text.length();
        }
        changed();
    }

    public void setLabel(String label) {
        title = label;
        changed();
    }

    /**
     * Commits the pending multi-tap character.
     */
    public void clear() {
        if (pendingChar != 0) {
            pendingChar = 0;
            cursor++;
            repaint();
        }
    }

    /**
     * Shows c as the pending multi-tap character at the cursor, replacing the previous one.
     */
    public void appendChar(char c) {
        synchronized (treeLock) {
            // While a key is still cycling, its character replaces the previous pending one; the
            // cursor is not advanced until clear().
            if (pendingChar != 0) content.setCharAt(cursor, c);
            else content.insert(cursor, c);
            pendingChar = c;
        }
        changed();
    }

    /**
     * Inserts character ch at the cursor.
     */
    public void setCaret(int ch) {
        synchronized (treeLock) {
            clear();
            // Any pending character is committed first, so ch lands after it.
            content.insert(cursor, (char) ch);
            cursor++;
        }
        changed();
    }

    public void setEnabledFlag(boolean flag) {
        cursorShown = flag;
        repaint();
    }

    /**
     * Commits the pending character; BlinkThread calls this when the multi-tap time is over.
     */
    public void refresh() {
        clear();
        changed();
    }

    /**
     * Lays out again when the height changed, else repaints.
     */
    private void changed() {
        // The height is set before the inherited refresh runs, so the layout sees the new value.
        if (laidOut && measureHeight() != height) {
            height = measureHeight();
            super.refresh();
        } else {
            repaint();
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("fi");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
