/*
 * Shows a vertically scrolling list of Cell rows inside a Panel, with one row framed as the
 * selection. setSize measures the rows (tallest row times the count, plus padding) and takes 4
 * pixels off the row width for the scroll bar when the content overflows. position and every
 * scroll change keep scrollOffset between height - contentHeight and 0. Key -1 moves the selection
 * back and -2 forward, both wrapping round, and fire keys report it to the Listener. Drags past
 * ScreenManager.dragThreshold scroll the list, and a release without a drag picks the tapped row;
 * row changes run under treeLock and redo layout only once laidOut is set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * Scrolled list of Cell rows with one selected row; choosing a row tells the Listener.
 */
public class BaseWidget extends Panel implements ScrollListener {

    /**
     * Holds Cell objects only, since every read casts to Cell.
     */
    protected Vector entries = new Vector();
    /**
     * scrollOffset is zero or negative: how many pixels the content has moved up. selectedIndex
     * stays 0 on an empty list, so readers compare it with the size.
     */
    protected int selectedIndex, itemHeight, scrollOffset, contentWidth, contentHeight;
    private Listener listener;
    /**
     * The y of the last press or drag, from which each drag's scroll amount is measured.
     */
    private int lastPointerY;
    private ScrollBar scrollBar = new ScrollBar(this);

    static {
        CalraRel.classLoaded("dc");
    }

    public BaseWidget(Panel parent) {
        super(parent);
    }

    /**
     * measure must run before fitWidth, because fitWidth compares the contentHeight that measure
     * computes.
     */
    protected void setSize(int w, int h) {
        synchronized (treeLock) {
            width = w;
            height = h;
            measure();
            fitWidth();
            laidOut = true;
        }
    }

    /**
     * Row height is the tallest row; the content is every row plus the vertical padding.
     */
    private void measure() {
        // Example: rows 10, 14 and 12 high with paddingY 2 give itemHeight 14 and contentHeight
        // 3*14+4 = 46; an empty list gives 0 and 2*paddingY.
        itemHeight = 0;
        for (int i = 0; i < entries.size(); i++) {
            int h = ((Cell) entries.elementAt(i)).getHeight();
            if (h > itemHeight) itemHeight = h;
        }
        contentHeight = entries.size() * itemHeight + 2 * paddingY;
    }

    /**
     * Sets the row width; rows leave room for the scroll bar when the content is taller than the
     * list.
     */
    protected void fitWidth() {
        // The 4 pixels are the strip where paint draws the scroll bar, at left + width - 4.
        contentWidth = contentHeight > height ? width - 4 : width;
    }

    protected void position(int x, int y) {
        super.position(x, y);
        // The offset is clamped again because setSize may have changed height or contentHeight.
        clampScroll();
    }

    private void clampScroll() {
        // Example: height 40 and contentHeight 100 allow -60 to 0. When the content fits, the
        // first test gives a positive value and the second resets it to 0, so the tests must stay
        // in this order.
        if (scrollOffset < height - contentHeight) scrollOffset = height - contentHeight;
        if (scrollOffset > 0) scrollOffset = 0;
    }

    protected void paintBackground(Graphics g) {
        screenManager.paintBackground(g);
    }

    protected void paint(Graphics g, boolean full) {
        // itemHeight and contentWidth have no values until the first setSize.
        if (!laidOut) return;
        g.clipRect(left, top, width, height);
        paintBackground(g);
        // Narrowing again after paintBackground keeps the saved clip at the list's area even if
        // the background painting changed it.
        g.clipRect(left, top, width, height);
        // Saved so the scroll bar, which lies outside the padded row area, can be drawn after the
        // rows.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(left + paddingX, top + paddingY, contentWidth - 2 * paddingX, height - 2 * paddingY);
        int y = top + paddingY + scrollOffset;
        // The loop stops at the first row that starts below bottom. Example with top 0, paddingY
        // 0, itemHeight 20, scrollOffset -50: rows 0 and 1 end above top and are skipped, and row
        // 2 is drawn from -10.
        for (int i = 0; i < entries.size() && y <= bottom; i++, y += itemHeight) {
            if (y + itemHeight < top) continue;
            if (i == selectedIndex) {
                // The frame is drawn before the cell, so the cell paints over it.
                ScreenManager.paintFrame(g, left + paddingX, y, contentWidth - 2 * paddingX, itemHeight);
            }
            ((Cell) entries.elementAt(i)).paint(g, left + paddingX, y, itemHeight);
        }
        g.setClip(cx, cy, cw, ch);
        if (contentHeight > height) {
            scrollBar.layout(left + width - 4, top, height, height, contentHeight, scrollOffset);
            scrollBar.paint(g);
        }
    }

    public void addItem(Cell item) {
        addItem(item, true);
    }

    public void addItem(Cell item, boolean repaint) {
        synchronized (treeLock) {
            entries.addElement(item);
            // Before the first setSize nothing is measured here; that call measures all rows at
            // once.
            if (laidOut) setSize(width, height);
        }
        if (repaint) repaintAll();
    }

    public void removeItem(Cell item) {
        removeItem(item, true);
    }

    public void removeItem(Cell item, boolean repaint) {
        synchronized (treeLock) {
            int i = entries.indexOf(item);
            if (i < 0) return;
            entries.removeElementAt(i);
            // Example: with row 3 selected, removing row 1 moves the selection to 2, so the same
            // row stays selected. Removing the selected last row selects the one before it.
            if (selectedIndex > i || selectedIndex >= entries.size()) selectedIndex--;
            if (selectedIndex < 0) selectedIndex = 0;
            if (laidOut) {
                setSize(width, height);
                // Shorter content can leave the old offset below the new minimum.
                clampScroll();
            }
        }
        if (repaint) repaintAll();
    }

    public void clear() {
        clear(true);
    }

    public void clear(boolean repaint) {
        synchronized (treeLock) {
            entries.removeAllElements();
            selectedIndex = 0;
            scrollOffset = 0;
            if (laidOut) setSize(width, height);
        }
        if (repaint) repaintAll();
    }

    public Cell getItem(int index) {
        return (Cell) entries.elementAt(index);
    }

    public int getItemCount() {
        return entries.size();
    }

    public Cell getSelectedItem() {
        return selectedIndex < entries.size() ? (Cell) entries.elementAt(selectedIndex) : null;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        // Out-of-range values, such as -1 from indexOf, keep the current selection.
        if (index < 0 || index >= entries.size()) return;
        selectedIndex = index;
        // The selected row is scrolled into view.
        int y = paddingY + scrollOffset + index * itemHeight;
        if (y < paddingY) scrollOffset += paddingY - y;
        if (y + itemHeight > height - paddingY) scrollOffset -= y + itemHeight - height + paddingY;
        clampScroll();
        // Rows are drawn without clearing, so the whole screen is painted again.
        repaintAll();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isOpen() {
        return visible;
    }

    public final void onScroll(int amount) {
        scrollOffset += amount;
        clampScroll();
        repaintAll();
    }

    protected boolean onKeyPressed(int keyCode) {
        switch (keyCode) {
            case -1:
                // From the first row this wraps to the last.
                if (entries.size() > 0) setSelectedIndex(selectedIndex > 0 ? selectedIndex - 1 : entries.size() - 1);
                return true;
            case -2:
                if (entries.size() > 0) setSelectedIndex(selectedIndex < entries.size() - 1 ? selectedIndex + 1 : 0);
                return true;
            case -5:
            case 10:
            case 13:
                // Key codes -5, 10 and 13 report the selection; the size check covers an empty
                // list.
                if (listener != null && selectedIndex < entries.size()) listener.onSelect(selectedIndex);
                return true;
        }
        return false;
    }

    protected boolean onKeyRepeated(int keyCode) {
        // Only the movement keys repeat, so holding a fire key reports once.
        return (keyCode == -1 || keyCode == -2) && onKeyPressed(keyCode);
    }

    protected boolean onPointerPressed(int x, int y) {
        lastPointerY = y;
        return true;
    }

    protected boolean onPointerDragged(int x, int y) {
        // Until the list owns the gesture, moves within dragThreshold either way return false.
        // Example with threshold 5: press at 100, drag to 104 returns false, and drag to 107
        // scrolls by 7.
        if (ScreenManager.pointerTarget != this && y - lastPointerY <= ScreenManager.dragThreshold && lastPointerY - y <= ScreenManager.dragThreshold) return false;
        // Past the threshold the rest of the gesture scrolls this list.
        ScreenManager.pointerTarget = this;
        onScroll(y - lastPointerY);
        lastPointerY = y;
        return true;
    }

    /**
     * A tap on a row selects it and tells the listener.
     */
    protected boolean onPointerReleased(int x, int y) {
        // A release that ends this list's drag only ends the scroll.
        if (ScreenManager.pointerTarget == this) return true;
        // itemHeight 0 (no rows) would divide by zero below.
        if (itemHeight <= 0 || y < top + paddingY) return false;
        // Example: top 0, paddingY 2, scrollOffset -30, itemHeight 20, tap at 45: (45-2+30)/20 =
        // 3.
        int index = (y - top - paddingY - scrollOffset) / itemHeight;
        if (index < 0 || index >= entries.size()) return false;
        setSelectedIndex(index);
        // A tap selects and reports, unlike the movement keys, which only select.
        if (listener != null) listener.onSelect(index);
        return true;
    }

    /**
     * Repeats the call of the static initializer.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("dc");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
