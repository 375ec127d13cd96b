/*
 * Shows a stack of menus, one screen per nesting level, over the root panel. showItems fills the
 * list with the visible items and pushes the menu; choosing an item with children opens a new
 * PopupMenu one level deeper, while choosing a leaf calls closeMenu and hands the item to the
 * single static command dispatcher. Each level is indented and may not start below the row that
 * opened it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * Vertical list of menu items with arrow indicators for submenus
 */
public final class PopupMenu extends BaseWidget {
    
    private static String label; 
    private static String selectLabel;
    private PopupMenu subMenu;
    private int level = 0;
    private Vector items;
    private int maxHeight = -1;
    private static CommandDispatcher menuController;

    static {
        CalraRel.classLoaded("bh");
        label = Strings.get("shGUICmdCancel");
        selectLabel = Strings.get("shGUICmdSelect");
        menuController = new CommandDispatcher();
    }

    PopupMenu(Panel parent) {
        super(parent);
        paddingY = 4;
        paddingX = 4;
    }
    
    /**
     * Shows a menu at a fixed level with specified items.
     *
     * @param  items     the menu entries to be shown
     * @param  level     indentation level (parent menu is #0)
     * @param  maxHeight maximum display height
     */
    protected void showItems(Vector items, int level, int maxHeight) {
        this.level = level;
        this.maxHeight = maxHeight;
        this.items = items;
        // The list is rebuilt each time; hidden items stay in items, so fitWidth still measures
        // their labels, but no row is added for them.
        clear(false);
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            if(item.visible) {
                addItem(item, false);
            }
        }
        Component.screenManager.pushScreen(this);
    }
    
    /**
     * Opens the submenu for the selected item
     */
    private void openSubMenu() {
        MenuItem item;
        Vector children;
        if ((children = (item = (MenuItem) super.getSelectedItem()).getChildren()) != null) {
            subMenu = new PopupMenu(Component.screenManager);
            // The submenu's maxHeight is the y of the chosen row: top 100, paddingY 4, scroll 0,
            // index 2 and item height 20 give 144.
            subMenu.showItems(children, level + 1, top + paddingY + scrollOffset + selectedIndex * itemHeight);
        } else {
            ScreenManager.closeMenu();
            showPopup(item);
        }
    }
    
    protected boolean onKeyPressed(int keyCode) {
        switch (keyCode) {
            // -42, -6 and -5 open the submenu or dispatch the leaf; -7 calls closeMenu; -3 closes
            // only this level; every other key goes to the base list and is consumed.
            case -42 :
            case -6 :
            case -5 : {
                openSubMenu();
                return true;
            }
            case -7 : {
                ScreenManager.closeMenu();
                return true;
            }
            case -4 : {
                MenuItem item;
                if ((item = (MenuItem) super.getSelectedItem()).getChildren() != null) {
                    openSubMenu();
                }
                return true;
            }
            case -3 : {
                close();
                return true;
            }
            default : {
                super.onKeyPressed(keyCode);
                return true;
            }
        }
    }

    protected boolean onKeyRepeated(int keyCode) {
        // A held -6 does not repeat, so one press never selects twice; other held keys act like
        // fresh presses.
        if (keyCode == -6) {
            return false;
        }
        return onKeyPressed(keyCode);
    }

    protected boolean onPointerReleased(int x, int y) {
        if (y >= top && y <= top + height && x >= left && x <= left + width) {
            // When pointerTarget is not this menu, the base list handles the release and the row
            // is then opened or dispatched; otherwise only the base list handles it. A release
            // outside the menu closes this level.
            if (ScreenManager.pointerTarget != this) {
                super.onPointerReleased(x, y);
                openSubMenu();
            } else {
                return super.onPointerReleased(x, y);
            }
            return true;
        } else {
            close();
            return true;
        }
    }

    protected void fitWidth() {
        MenuItem item;
        int maxWidth = 0;
        for (int i = 0; i < items.size(); i++) {
            item = (MenuItem) items.elementAt(i);
            int textWidth;
            if (maxWidth < (textWidth = ScreenManager.fontBodyBold.stringWidth(item.label))) {
                maxWidth = textWidth;
            }
        }
        int optWidth;
        // Width is the widest label plus 3 times paddingX plus 18, raised to three quarters of the
        // current width minus 6 per level, and never above the current width. With width 240,
        // level 1, paddingX 4 and a widest label of 100, 130 is below 174, so the menu becomes 174
        // wide.
        if ((optWidth = maxWidth + (paddingX * 3 + 18)) < 3 * width / 4 - level * 6) {
            optWidth = 3 * width / 4 - level * 6;
        }
        if (optWidth < width) {
            width = optWidth;
        }
        super.fitWidth();
    }
    
    protected void paintBackground(Graphics g) {
        ScreenManager.drawStretchedFrame(g, ThemeLoader.menuFrame, left, top, width, height);
    }

    protected void paint(Graphics g, boolean value) {
        super.paint(g, value);
        g.setFont(ScreenManager.fontBodyBold);
        // Rows are walked from the scrolled top; the walk stops past bottom, and arrows go only on
        // rows with children that reach into view.
        int y = top + paddingY + scrollOffset;
        for (int i = 0; i < entries.size(); i++) {
            MenuItem item = (MenuItem) entries.elementAt(i);
            if (y > bottom) {
                break;
            }
            if (y + itemHeight >= top) {
                if (item.getChildren() != null) {
                    g.drawImage(ThemeLoader.submenuArrow, left + contentWidth - 2 * paddingX, y + itemHeight / 2, Graphics.RIGHT | Graphics.VCENTER);
                }
            }
            y += itemHeight;
        }
        Component.screenManager.paintCommandBar(g, selectLabel, label);
    }

    protected void setActive(boolean value) {
        super.setActive(value);
        if(value) subMenu = null;
    }

    protected void setSize(int w, int h) {
        this.width = w; this.height = h;
        super.setSize(this.width, this.height);
    }

    /** 
     * Positions the menu, indented by its nesting level.
     */
    protected void position(int x, int y) {
        super.position(x, y);
        x += level * 10;
        // Content shorter than the area bottom-aligns the menu and shrinks it to the content, then
        // maxHeight caps y: bottom 300 and content 100 give y 200, and a maxHeight of 144 moves it
        // to 144.
        if (bottom - contentHeight > y) {
            y = bottom - contentHeight;
            height = contentHeight;
            if (y>maxHeight && maxHeight!=-1) {
                y = maxHeight;
            }
        }
        super.position(x, y);
    }

    /**
     * Closes the menu.
     */
    public void close() {
        // Submenus close deepest first, since each close closes its own submenu before popping
        // itself.
        if (subMenu != null) {
            subMenu.close();
            subMenu = null;
        }
        Component.screenManager.popScreen(this);
    }

    /**
     * Passes the chosen item to the command dispatcher.
     * 
     * @param item the chosen <code>MenuItem</code>
     */
    public static synchronized void showPopup(MenuItem item) {
        menuController.dispatch(item);
    }

    /**
     * Repeats the static initializer, so the labels and a new dispatcher come back after the
     * cleaning routine set the dispatcher to null.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bh");
        label = Strings.get("shGUICmdCancel");
        selectLabel = Strings.get("shGUICmdSelect");
        menuController = new CommandDispatcher();
    }

    public static void staticSuperCleaningRoutine() {
        menuController = null;
    }
}
