/*
 * Holds what every drawn element shares: parent Panel, bounds, padding, state flags, title,
 * commands and input handler, plus the static screenManager and treeLock. setSize stores the size
 * and position derives right and bottom from it, so sizing comes first. Each input slot returns
 * false unless a subclass handles it. Command changes rebuild the ScreenManager's menu only while
 * the component is active, and clearMenu adds the commands and right soft key. refresh asks an
 * attached component's parent to lay out again and otherwise just repaints.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * Base of every element drawn on the shared canvas. ScreenManager drives the slots below; subclasses
 * override them under these exact names.
 */
public abstract class Component {

    /**
     * The single ScreenManager; its constructor sets it.
     */
    static ScreenManager screenManager;

    /**
     * One lock for layout, painting and the screen stack.
     */
    static final Object treeLock = new Object();

    protected Panel parent;
    protected int left, top, right, bottom, width, height;
    protected int paddingX, paddingY;
    /**
     * enabled starts true and the other flags false; laidOut records that setSize has run.
     */
    protected boolean laidOut, visible, active, focused, enabled = true, attached, commandsChanged;
    protected String title;
    protected InputHandler inputHandler;
    protected Vector commands = new Vector();
    protected MenuItem rightItem;
    protected MenuListener commandListener;
    protected Object tag;

    static {
        CalraRel.classLoaded("ff");
    }

    public Component(Panel parent) {
        this.parent = parent;
    }

    protected void setSize(int w, int h) {
        width = w;
        height = h;
        laidOut = true;
    }

    protected void position(int x, int y) {
        left = x;
        top = y;
        // right and bottom use width and height as they are now, so they are stale if setSize runs
        // later without a new position.
        right = x + width;
        bottom = y + height;
    }

    protected void paint(Graphics g, boolean full) {
    }

    protected boolean onKeyPressed(int keyCode) {
        // false means the key was not handled.
        return false;
    }

    protected boolean onKeyReleased(int keyCode) {
        return false;
    }

    protected boolean onKeyRepeated(int keyCode) {
        return false;
    }

    protected boolean onPointerPressed(int x, int y) {
        return false;
    }

    protected boolean onPointerReleased(int x, int y) {
        return false;
    }

    protected boolean onPointerDragged(int x, int y) {
        return false;
    }

    protected void setActive(boolean active) {
        this.active = active;
        // A screen that becomes active brings its commands to the soft keys.
        if (active && screenManager != null) screenManager.clearMenu();
    }

    protected void setVisible(boolean visible) {
        this.visible = visible;
        // onHide runs on each hide, never on show.
        if (!visible) onHide();
    }

    protected void setFocused(boolean focused) {
        this.focused = focused;
    }

    protected void onHide() {
    }

    /**
     * Adds this component's commands to the ScreenManager's menu and right soft key.
     */
    protected void clearMenu() {
        for (int i = 0; i < commands.size(); i++) {
            screenManager.menuItems.addElement(commands.elementAt(i));
        }
        // The right soft key changes only when this component has its own right command.
        if (rightItem != null) screenManager.rightCommand = rightItem;
        commandsChanged = true;
    }

    private void menuChanged() {
        // An inactive component's command changes show once setActive(true) rebuilds the menu.
        if (active && screenManager != null) {
            screenManager.clearMenu();
            screenManager.repaintAll();
        }
    }

    public void addCommand(MenuItem item) {
        // Removing first keeps each item once and moves a re-added item to the end.
        commands.removeElement(item);
        commands.addElement(item);
        menuChanged();
    }

    public void removeCommand(MenuItem item) {
        commands.removeElement(item);
        menuChanged();
    }

    public void setRightCommand(MenuItem item) {
        rightItem = item;
        menuChanged();
    }

    public void setCommandListener(MenuListener listener) {
        commandListener = listener;
    }

    /**
     * Runs a chosen command; CommandDispatcher calls this on the command's parent.
     */
    public void fireCommand(MenuItem item) {
        // With no listener the command is ignored.
        if (commandListener != null) commandListener.onCommand(item);
    }

    public void setInputHandler(InputHandler handler) {
        inputHandler = handler;
    }

    public void setTitle(String title) {
        this.title = title;
        repaintAll();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * By default the largest size is the current size.
     */
    public int getMaxWidth() {
        return width;
    }

    public int getMaxHeight() {
        return height;
    }

    public boolean hasFocus() {
        return focused;
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * Called after this component changed its size or content: the parent lays out again.
     */
    protected void refresh() {
        // A component that is not attached, or has no parent, only repaints itself.
        if (attached && parent != null) parent.relayout();
        else repaint();
    }

    public void repaint() {
        // Before a ScreenManager exists, nothing is repainted.
        if (screenManager != null) screenManager.requestRepaint(this);
    }

    public void repaintAll() {
        if (screenManager != null) screenManager.repaintAll();
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ff");
    }

    public static void staticSuperCleaningRoutine() {
        // Afterwards repaint and repaintAll do nothing until a new ScreenManager sets the field.
        screenManager = null;
    }
}
