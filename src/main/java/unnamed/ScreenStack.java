package unnamed;

import java.util.Vector;

/**
 * Main screen after sign-in. It holds the roster (panel 0), the chats and the transfers like tabs and
 * shows one of them at a time; Left and Right switch panels when the shown panel leaves the key unused.
 */
public final class ScreenStack extends Panel {
    /**
     * The order here is the tab order, and index 0 is the roster.
     */
    private Vector panels = new Vector();
    /**
     * Panels that got news while another panel was shown.
     */
    private Vector unread = new Vector();
    private Panel current;
    private int offsetX, offsetY;

    public ScreenStack(ScreenManager mgr) {
        super(mgr);
        title = "";
    }

    public void setOffsetX(int x) {
        offsetX = x;
    }

    public void setOffsetY(int y) {
        offsetY = y;
    }

    public void addPanel(Panel panel) {
        synchronized (treeLock) {
            panels.addElement(panel);
            // The first panel added is shown at once; later ones only change the arrows and count
            // in the title.
            if (current == null) showPanel(panel);
            else updateTitle();
        }
    }

    /**
     * Shows the panel; only the shown panel is a child, so it alone is painted, laid out and gets the
     * keys.
     */
    public void showPanel(Panel panel) {
        synchronized (treeLock) {
            if (current != panel) {
                // The old panel is removed before the new one is added, so only one panel is a
                // child at a time.
                if (current != null) removeChild(current);
                current = panel;
                children.addElement(panel);
                panel.attached = true;
            }
            // Showing a panel clears its unread mark.
            unread.removeElement(panel);
            updateTitle();
            // Before the first layout, setSize and position size the panel later.
            if (laidOut) {
                // The panel sits inside the offsets: a 240x320 stack with offsetY 20 gives a
                // 240x300 panel at top + 20.
                panel.setSize(width - offsetX, height - offsetY);
                panel.position(left + offsetX, top + offsetY);
            }
            panel.setVisible(visible);
            panel.setActive(active);
        }
        repaintAll();
    }

    public void remove(Panel panel) {
        synchronized (treeLock) {
            // The index is taken before removal, so i - 1 is the panel that was before it.
            int i = panels.indexOf(panel);
            panels.removeElement(panel);
            unread.removeElement(panel);
            // The panel before it takes its place; the roster at 0 is never removed.
            if (panel == current) showPanel((Panel) panels.elementAt(i - 1));
            else updateTitle();
        }
    }

    public boolean contains(Component panel) {
        return panels.contains(panel);
    }

    public int getPanelCount() {
        return panels.size();
    }

    public Panel getPanel(int index) {
        return (Panel) panels.elementAt(index);
    }

    /**
     * Marks a panel that got news while it is not shown.
     */
    public void update(FormPanel panel) {
        synchronized (treeLock) {
            // The shown panel and a panel already marked are not counted again.
            if (panel == current || unread.contains(panel)) return;
            unread.addElement(panel);
            updateTitle();
        }
    }

    boolean isUnread(Panel panel) {
        return unread.contains(panel);
    }

    /**
     * The title bar shows the panel's title, arrows where more panels lie and the number of unread
     * panels.
     */
    private void updateTitle() {
        int i = panels.indexOf(current);
        // Shows '<' when a panel lies before and '>' when one lies after. The middle of three
        // panels, with two unread, shows "< Chat > (2)".
        StringBuffer text = new StringBuffer(i > 0 ? "< " : "").append(current.title);
        if (i < panels.size() - 1) text.append(" >");
        if (unread.size() > 0) text.append(" (").append(unread.size()).append(')');
        setTitle(text.toString());
    }

    private void step(int dir) {
        // Wraps around: Left on the roster shows the last panel. Adding size keeps the index from
        // going negative.
        showPanel((Panel) panels.elementAt((panels.indexOf(current) + dir + panels.size()) % panels.size()));
    }

    protected void setSize(int w, int h) {
        super.setSize(w, h);
        if (current != null) current.setSize(w - offsetX, h - offsetY);
    }

    protected void position(int x, int y) {
        super.position(x, y);
        if (current != null) current.position(x + offsetX, y + offsetY);
    }

    /**
     * A screen stacked over the stack (menu, picker, dialog) leaves the shown panel active, so a chat
     * keeps its key handler on the character picker; the panel is deactivated when the stack is hidden.
     */
    protected void setActive(boolean active) {
        // Deactivating while visible clears only this stack's own flag, so the shown panel stays
        // active.
        if (active || !visible) super.setActive(active);
        else this.active = false;
    }

    protected void setVisible(boolean visible) {
        super.setVisible(visible);
        // Hiding goes through the full deactivation, which the setActive above skips while
        // visible.
        if (!visible) super.setActive(false);
    }

    protected void clearMenu() {
        super.clearMenu();
        if (current != null) current.clearMenu();
    }

    protected boolean onKeyPressed(int keyCode) {
        if (current != null && current.onKeyPressed(keyCode)) return true;
        // Only -3 (Left) and -4 (Right) switch panels, and only when the panel left the key
        // unused.
        if (keyCode != -3 && keyCode != -4) return false;
        step(keyCode == -3 ? -1 : 1);
        return true;
    }

    protected boolean onKeyReleased(int keyCode) {
        return current != null && current.onKeyReleased(keyCode);
    }

    protected boolean onKeyRepeated(int keyCode) {
        return current != null && current.onKeyRepeated(keyCode);
    }

    protected boolean onPointerPressed(int x, int y) {
        // A press above top, in the title bar, is taken here so that its release can switch
        // panels.
        return y < top || current != null && current.onPointerPressed(x, y);
    }

    /**
     * A tap on the left or right third of the title bar switches panels.
     */
    protected boolean onPointerReleased(int x, int y) {
        if (y >= top) return current != null && current.onPointerReleased(x, y);
        // At width 240, x below left + 80 goes back and x above left + 160 goes on. A tap in the
        // middle third is taken but does nothing.
        if (x < left + width / 3) step(-1);
        else if (x > left + width * 2 / 3) step(1);
        return true;
    }

    protected boolean onPointerDragged(int x, int y) {
        return current != null && current.onPointerDragged(x, y);
    }
}
