/*
 * Lays out a column of child components through a FormLayout, scrolls them vertically, and routes
 * keys and pointer events to them. setSize runs the layout's layout(), then the updateLayout hook,
 * then relayout(). position then clamps scrollY and has placeItems put the items at the scrolled
 * origin. One focused item gets every key first, and up/down keys it does not take move the focus
 * or scroll. A drag past ScreenManager.dragThreshold claims ScreenManager.pointerTarget so the
 * rest of the gesture scrolls the form. Changes to children, focus and scroll are made under
 * treeLock.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * Form of items arranged by a FormLayout, scrolled vertically, with one focused item that gets the
 * keys first.
 */
public class FormPanel extends Panel implements ScrollListener {

    protected FormLayout layout;
    /**
     * -1 as a preferred size means the size the parent gives. contentHeight, the total height of
     * the items, is compared with height to decide whether scrolling applies.
     */
    protected int preferredWidth = -1, preferredHeight = -1, innerWidth, marginX, marginY, contentHeight;
    protected boolean bordered;
    /**
     * Offset of the content, 0 or below.
     */
    protected int scrollY;
    private boolean scrollable = true, scrollBarShown = true;
    /**
     * pressedItem is the item under the last press; a release reaches an item only if it is this
     * one.
     */
    private Component focusedItem, pressedItem;
    private int lastPointerY;
    private ScrollBar scrollBar = new ScrollBar(this);

    static {
        CalraRel.classLoaded("cz");
    }

    public FormPanel(Panel parent, FormLayout layout) {
        super(parent);
        this.layout = layout;
        layout.attach(this);
    }

    /**
     * updateLayout is called between sizing and counting heights, so a subclass can change its
     * items in between.
     */
    protected void setSize(int w, int h) {
        synchronized (treeLock) {
            areaWidth = w;
            areaHeight = h;
            layout.layout(w, h);
            updateLayout();
            layout.relayout();
            laidOut = true;
        }
    }

    protected void position(int x, int y) {
        synchronized (treeLock) {
            super.position(x, y);
            // scrollY is clamped to [height - contentHeight, 0]. With height 100 and contentHeight
            // 250, -200 becomes -150. It is 0 when the form cannot scroll or its content fits.
            if (!scrollable || contentHeight <= height || scrollY > 0) scrollY = 0;
            else if (scrollY < height - contentHeight) scrollY = height - contentHeight;
            // The 2 px offset leaves room for the border.
            layout.placeItems(x + marginX + (bordered ? 2 : 0), y + marginY + scrollY);
        }
    }

    /**
     * Called after each layout, before the heights are counted.
     */
    protected void updateLayout() {
    }

    /**
     * Body drawn behind the items.
     */
    protected void paintContent(Graphics g) {
        screenManager.paintBackground(g);
    }

    protected void paint(Graphics g, boolean full) {
        if (!laidOut) return;
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(left, top, width, height);
        // The form's own clip is kept so each item starts from it, because an item may narrow the
        // clip while it paints.
        int fx = g.getClipX(), fy = g.getClipY(), fw = g.getClipWidth(), fh = g.getClipHeight();
        paintContent(g);
        for (int i = 0; i < children.size(); i++) {
            Component c = (Component) children.elementAt(i);
            // Items outside the visible area are skipped.
            if (c.top + c.height >= top && c.top <= top + height) {
                g.setClip(fx, fy, fw, fh);
                c.paint(g, full);
            }
        }
        g.setClip(fx, fy, fw, fh);
        if (scrollable && scrollBarShown && contentHeight > height) {
            // The bar is drawn as a 4 px strip along the right edge.
            scrollBar.layout(left + width - 4, top, height, height, contentHeight, scrollY);
            scrollBar.paint(g);
        }
        // The caller's clip is restored.
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Repaints one component, wherever it sits below this form: each child Panel is asked to look
     * for it in turn, with the clip narrowed to this form each time.
     */
    protected void paintChild(Graphics g, Component c) {
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        for (int i = 0; i < children.size(); i++) {
            Component item = (Component) children.elementAt(i);
            if (item == c || item instanceof Panel) {
                g.setClip(cx, cy, cw, ch);
                g.clipRect(left, top, width, height);
                if (item == c) c.paint(g, false);
                else ((Panel) item).paintChild(g, c);
            }
        }
        g.setClip(cx, cy, cw, ch);
    }

    public void addComponent(Component c) {
        synchronized (treeLock) {
            children.addElement(c);
            c.attached = true;
            c.setVisible(visible);
            c.setActive(active);
            // The first enabled item added takes the focus, in the form's own focus state.
            if (focusedItem == null && c.enabled) {
                focusedItem = c;
                c.setFocused(focused);
            }
            // An item added after layout triggers a full size and position pass, so it shows at
            // once.
            if (laidOut) {
                setSize(areaWidth, areaHeight);
                position(left, top);
            }
        }
        repaintAll();
    }

    public void removeComponent(Component c) {
        synchronized (treeLock) {
            children.removeElement(c);
            c.attached = false;
            c.setFocused(false);
            c.setActive(false);
            // The focus passes to the first enabled item that remains, or to none.
            if (focusedItem == c) {
                focusedItem = null;
                for (int i = 0; i < children.size() && focusedItem == null; i++) {
                    if (((Component) children.elementAt(i)).enabled) focusedItem = (Component) children.elementAt(i);
                }
                if (focusedItem != null) focusedItem.setFocused(focused);
            }
        }
        relayout();
        // The menu is cleared so the commands shown can change with the item set.
        if (active && screenManager != null) screenManager.clearMenu();
    }

    public Vector getItems() {
        return children;
    }

    public int getItemCount() {
        return children.size();
    }

    public void setFocus(Component c) {
        synchronized (treeLock) {
            if (focusedItem != c) {
                if (focusedItem != null) focusedItem.setFocused(false);
                focusedItem = c;
                if (c != null) c.setFocused(focused);
            }
            // Runs even when the focus is unchanged, so calling this scrolls the item back into
            // view.
            showFocused();
        }
        if (active && screenManager != null) screenManager.clearMenu();
        repaintAll();
    }

    /**
     * Scrolls the focused item into view; a tall item shows its bottom end.
     */
    private void showFocused() {
        Component c = focusedItem;
        if (c != null && laidOut) {
            // With top 0, height 100 and an item at 80 that is 40 tall, scrollY drops by 20. An
            // item taller than the form whose top is above the view is not scrolled down again, so
            // its bottom end stays shown.
            if (c.top + c.height > top + height) scrollY -= c.top + c.height - top - height;
            if (c.top < top && c.height <= height) scrollY += top - c.top;
            position(left, top);
        }
    }

    public Component getFocused() {
        return focusedItem;
    }

    public void setSpacing(int spacing) {
        layout.spacing = spacing;
    }

    /**
     * Sets the same margin on every side.
     */
    public void setPadding(int padding) {
        marginX = marginY = padding;
    }

    public void setMarginX(int margin) {
        marginX = margin;
    }

    public void setMarginY(int margin) {
        marginY = margin;
    }

    public void setScrollable(boolean scrollable, boolean showBar) {
        this.scrollable = scrollable;
        scrollBarShown = showBar;
    }

    /**
     * Counts the heights again and places the items.
     */
    public void relayout() {
        synchronized (treeLock) {
            if (!laidOut) return;
            updateLayout();
            layout.relayout();
            position(left, top);
            showFocused();
        }
        repaintAll();
    }

    public void refresh() {
        relayout();
    }

    /**
     * Sets the preferred size; -1 takes what the parent gives.
     */
    public void resize(int w, int h) {
        synchronized (treeLock) {
            // An unchanged size returns without layout; a changed one is laid out again only once
            // the form has been laid out.
            if (w == preferredWidth && h == preferredHeight) return;
            preferredWidth = w;
            preferredHeight = h;
            if (laidOut) setSize(areaWidth, areaHeight);
        }
    }

    public boolean isShown() {
        return visible;
    }

    public void scrollToEnd() {
        synchronized (treeLock) {
            // Out-of-range values, such as content that fits, are clamped by position.
            scrollY = height - contentHeight;
            if (laidOut) position(left, top);
        }
        repaintAll();
    }

    public final void onScroll(int amount) {
        synchronized (treeLock) {
            scrollY += amount;
            // position clamps the result, so amounts past either end only reach that end.
            if (laidOut) position(left, top);
        }
        repaintAll();
    }

    protected void setFocused(boolean focused) {
        super.setFocused(focused);
        // The focused item follows the form's focus.
        if (focusedItem != null) focusedItem.setFocused(focused);
    }

    protected void setActive(boolean active) {
        super.setActive(active);
        // A form that is not an item of another form has the focus while it is active.
        if (!(attached && parent instanceof FormPanel)) setFocused(active);
    }

    protected void clearMenu() {
        super.clearMenu();
        if (focusedItem != null) focusedItem.clearMenu();
    }

    /**
     * Moves the focus to the next enabled item in direction dir, or scrolls a tall item.
     */
    private boolean moveFocus(int dir) {
        // A tall focused item is scrolled through in steps of a third of the form before the focus
        // leaves it. With height 90, an item ending 50 px below the view scrolls 30, then 20.
        int step = height / 3;
        if (focusedItem != null && focusedItem.laidOut) {
            if (dir > 0 && focusedItem.top + focusedItem.height > top + height) {
                onScroll(-Math.min(step, focusedItem.top + focusedItem.height - top - height));
                return true;
            }
            if (dir < 0 && focusedItem.top < top) {
                onScroll(Math.min(step, top - focusedItem.top));
                return true;
            }
        }
        // With no focused item, indexOf gives -1, so moving forward starts at the first item and
        // moving back finds nothing.
        for (int i = children.indexOf(focusedItem) + dir; i >= 0 && i < children.size(); i += dir) {
            Component c = (Component) children.elementAt(i);
            if (c.enabled) {
                setFocus(c);
                return true;
            }
        }
        // Without an enabled item in that direction the content still scrolls to its end.
        if (dir < 0 && scrollY < 0 || dir > 0 && scrollY > height - contentHeight && contentHeight > height) {
            onScroll(-dir * step);
            return true;
        }
        return false;
    }

    protected boolean onKeyPressed(int keyCode) {
        if (focusedItem != null && focusedItem.onKeyPressed(keyCode)) return true;
        // -1 moves the focus back and -2 forward, but only if the focused item did not use the
        // key.
        if (keyCode == -1 || keyCode == -2) return moveFocus(keyCode == -1 ? -1 : 1);
        return false;
    }

    protected boolean onKeyReleased(int keyCode) {
        return focusedItem != null && focusedItem.onKeyReleased(keyCode);
    }

    protected boolean onKeyRepeated(int keyCode) {
        if (focusedItem != null && focusedItem.onKeyRepeated(keyCode)) return true;
        if (keyCode == -1 || keyCode == -2) return moveFocus(keyCode == -1 ? -1 : 1);
        return false;
    }

    private Component itemAt(int x, int y) {
        // A point outside the form's visible area hits nothing, even where a scrolled item extends
        // there.
        if (y < top || y >= top + height) return null;
        for (int i = 0; i < children.size(); i++) {
            Component c = (Component) children.elementAt(i);
            if (x >= c.left && x < c.left + c.width && y >= c.top && y < c.top + c.height) return c;
        }
        return null;
    }

    protected boolean onPointerPressed(int x, int y) {
        lastPointerY = y;
        pressedItem = itemAt(x, y);
        if (pressedItem == null) return false;
        // A disabled item takes no focus but still receives the press.
        if (pressedItem != focusedItem && pressedItem.enabled) setFocus(pressedItem);
        pressedItem.onPointerPressed(x, y);
        return true;
    }

    protected boolean onPointerDragged(int x, int y) {
        // Once the form has claimed the gesture, each drag step scrolls it by the movement since
        // the last one.
        if (ScreenManager.pointerTarget == this) {
            onScroll(y - lastPointerY);
            lastPointerY = y;
            return true;
        }
        if (pressedItem != null && pressedItem.onPointerDragged(x, y)) return true;
        // A drag longer than the threshold scrolls the form; the rest of the gesture comes here.
        if (scrollable && contentHeight > height && (y - lastPointerY > ScreenManager.dragThreshold || lastPointerY - y > ScreenManager.dragThreshold)) {
            ScreenManager.pointerTarget = this;
            onScroll(y - lastPointerY);
            lastPointerY = y;
            return true;
        }
        return false;
    }

    protected boolean onPointerReleased(int x, int y) {
        // The release that ends a scroll drag is swallowed, so no item treats it as a tap.
        if (ScreenManager.pointerTarget == this) return true;
        Component c = itemAt(x, y);
        return c != null && c == pressedItem && c.onPointerReleased(x, y);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("cz");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
