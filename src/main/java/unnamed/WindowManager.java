/*
 * Singleton popup that lists the application's open pages and lets the user pick one by pointer.
 * buildWindow must run before paint or the handlers: it builds a widget with rows per page, sizes
 * the window to end at the panel and wraps it in a Page, which close disposes. paint clips and
 * translates to the window, then draws the page, left soft key, frame and overlay. handleCommand
 * forwards soft keys, and handlePointer turns presses, moves and releases into selection,
 * scrolling or closing. active records whether the window is built; selectedIndex holds the page
 * index under the pointer, or -1.
 */
package unnamed;

import calrarel.CalraRel;

public final class WindowManager
{
    AppState app;
    Page page;
    Widget windowWidget;
    /**
     * Y of the window's top edge, set by buildWindow so the window ends at panelBounds[0].
     */
    private int top;
    int selectedIndex;
    private int height;
    private int width;
    /**
     * Pointer Y at the last press or move, used to turn moves into scroll deltas.
     */
    private int lastY;
    private boolean dragging;
    boolean active;
    private static WindowManager instance;

    static
    {
        CalraRel.classLoaded("q");
    }

    private WindowManager(AppState app)
    {
        this.top = 0;
        this.selectedIndex = -1;
        this.height = 0;
        this.width = 0;
        this.lastY = 0;
        this.dragging = false;
        this.active = false;
        this.app = app;
    }

    /**
     * Created lazily with the application state that is current at the first call.
     */
    public static synchronized WindowManager getInstance()
    {
        if (WindowManager.instance == null)
            WindowManager.instance =
                new WindowManager(AppState.current());
        return WindowManager.instance;
    }

    public final void paint(GraphicsWrapper g)
    {
        g.save();
        // The clip starts 5 pixels in and 1 above top, matching the frame drawn after the page.
        g.graphics.setClip(5, this.top + 3 - 2, this.width,
            this.height - 3 - 2);
        // Takes the scroll from the view before translating, so painting is offset by that
        // amount.
        this.windowWidget.scrollY = this.windowWidget.viewY;
        g.translate(0, this.top - this.windowWidget.scrollY);
        this.page.paint(g, this.windowWidget,
            this.windowWidget.scrollX + 5 + 1,
            this.windowWidget.scrollY + 2, this.width - 2,
            this.height - 3 - 4, null, true, true);
        g.drawLeftSoftKey(StringTable.getString(324));
        g.drawFrame(5, this.top + 3 - 2, this.width, this.height - 3 - 2, 1,
            false);
        WindowManager.instance.page.paintOverlay(g);
        g.restore();
    }

    /**
     * Each page gets a type-50 row holding its index and a title made of its number, a dot and its
     * title, or text 160 when untitled. A type-49 row holding only the index is added when special
     * items are shown or the page is the home page.
     */
    public final void buildWindow()
    {
        this.windowWidget = Widget.create();
        this.windowWidget.clear();
        this.windowWidget.viewY = 0;
        this.windowWidget.addFlag(2);
        this.windowWidget.addFlag(8);
        this.windowWidget.setType("ext:lp:windowManager");
        this.windowWidget.beginLayout();
        this.windowWidget.setProperty(3, StringTable.getString(323));
        this.windowWidget.setProperty(9,
            Widget.insets(0, 5, 0, 5));
        this.windowWidget.setProperty(10,
            Widget.insets(2, 2, 2, 2));
        this.windowWidget.endLayout();
        int count = AppState.current().pages.size();
        int itemHeight = TextMetrics.lineHeight(this.windowWidget.font)
            + 8;
        int totalHeight = 0;
        boolean hasSpecialItems = true;
        Page lastPage = (Page)this.app.pages.elementAt(count - 1);

        // Special rows are left out for a single page, or for two pages when the last is the home
        // page; the home page still gets its own.
        if (count == 1 || count == 2 && lastPage == this.app.homePage)
            hasSpecialItems = false;
        for (int i = 0; i < count; i++)
        {
            Page p = (Page)this.app.pages.elementAt(i);
            String title = p.getWidget().getTitle();
            String windowTitle = TextMetrics.concat(String.valueOf(i + 1), ".",
                TextMetrics.isEmpty(title) ? StringTable.getString(160)
                : title);

            Object[] item =
                new Object[] {new Integer(i), windowTitle};
            // Rows are given four fifths of the screen width. For example, 240 becomes 192.
            int rowWidth = (AppState.screenWidth << 2) / 5;

            Page.addItem(this.windowWidget, 50, rowWidth, itemHeight, item);
            if (hasSpecialItems || p == this.app.homePage)
                Page.addItem(this.windowWidget, 49, AppState.screenWidth,
                    itemHeight, new Integer(i));

            // Three pages with 24-pixel rows and spacing 2 give 78, so the height is 88 unless the
            // space above the panel is smaller.
            totalHeight += itemHeight + this.windowWidget.spacing;
            // The window opens focused on the current page's most recently added row.
            if (this.app.focusIndex == i)
            {
                this.windowWidget.focusReader = this.windowWidget.block;
                this.windowWidget.focusIndex = this.windowWidget.block.count -
                    1;
            }
        }
        this.height = Math.min(totalHeight + 4 + 6,
            AppState.panelBounds[0] - AppState.menuMetrics[1]);
        this.top = AppState.panelBounds[0] - this.height;
        // Width is taken from the screen width less margins and the footer.
        this.width = AppState.screenWidth - 5 - 5 -
            AppState.footerHeight + 1;
        this.windowWidget.measure();
        this.windowWidget.layout();
        this.windowWidget.cursor.focusItem(this.windowWidget.focusReader,
            this.windowWidget.focusIndex, 2);
        // Page type 14 hosts the widget; active is set last, once everything is built.
        this.page = new Page(this.app, (byte)14);
        this.page.setWidget(this.windowWidget);
        this.active = true;
    }

    public final void close()
    {
        this.page.dispose();
        if (this.windowWidget != null)
        {
            this.windowWidget.release();
            this.windowWidget = null;
        }
        this.active = false;
        // Redraw bits 2, 4, 8 and 16 are added to those already set, whereas handleCommand assigns
        // the same value outright.
        this.app.redrawFlags |= 30;
    }

    public final void handleCommand(int command, int phase)
    {
        // Only phase 0 of soft keys -7 and -6 reaches the page; every call ends with a flush.
        switch (phase)
        {
            case 0:
                if (command == -7 || command == -6)
                {
                    this.page.onCommand(command, 0, (Widget)null);
                    this.app.redrawFlags = 30;
                }
                break;
            default:
        }
        this.app.flushUpdates();

    }

    public final void handlePointer(int px, int py, byte eventType)
    {
        // Events inside the soft-key bar between panelBounds[0] and panelBounds[1] go to the
        // page's bar handler and skip the flush below.
        if (py > AppState.panelBounds[0] && py < AppState.panelBounds[1])
        {
            this.page.onSoftKeyBar(px, eventType);
            return;
        }
        else
        {
            // Coordinates are made relative to the window, then scroll offsets are added when
            // forwarding to the page.
            this.windowWidget.baseY = (short)this.top;
            int relPx = px - this.windowWidget.baseX;
            int relPy = py - this.windowWidget.baseY;

            switch (eventType)
            {
                case 0:
                    this.lastY = py;
                    // A press inside the window selects a row: a type-49 row stores an Integer
                    // index and a type-50 row an array whose first element is the index. A press
                    // outside closes the window.
                    if (TextMetrics.contains(px, py, 7, this.top,
                            this.width - 4, this.height))
                    {
                        this.page.onPointer(relPx +
                            this.windowWidget.scrollX,
                            relPy + this.windowWidget.scrollY, 0,
                            this.windowWidget);

                        byte[] wndData = this.windowWidget.getData();

                        if (wndData != null)
                        {
                            int index = ByteReader.readField(wndData,
                                Page.dataIndexOffset, 0);
                            Object item =
                                this.windowWidget.itemData.elementAt(index);

                            this.selectedIndex = wndData[0] == 49
                                ? ((Integer)item).intValue()
                                : ((Integer)((Object[])item)[0]).intValue();
                            this.app.redrawFlags |= 2;
                        }
                    }
                    else
                    {
                        this.close();
                    }
                    break;

                case 1:
                    // Dragging up scrolls by a positive amount: moving from y 200 to 190 calls
                    // drag(0, 10), and the reverse calls drag(0, -10).
                    boolean upward = py - this.lastY < 0;
                    int amount = Math.abs(py - this.lastY);

                    this.windowWidget.drag(0,
                        amount * (upward ? 1 : -1));
                    this.lastY = py;

                    byte[] wndData = this.windowWidget.getData();

                    if (wndData != null)
                    {
                        int ix = ByteReader.readX(wndData, 1);
                        int iy = ByteReader.readY(wndData, 1);
                        int iw = ByteReader.readX(wndData, 5);
                        int ih = ByteReader.readY(wndData, 5);

                        // pointer left the selected item: treat as a drag
                        if (relPy + this.windowWidget.scrollY < iy ||
                            relPy + this.windowWidget.scrollY > iy + ih ||
                            relPx + this.windowWidget.scrollX < ix ||
                            relPx + this.windowWidget.scrollX > ix + iw)
                        {
                            this.dragging = true;
                            this.selectedIndex = -1;
                            this.app.redrawFlags |= 2;
                        }
                    }
                    break;

                case 2:
                    // A release after a drag only ends the drag; otherwise a release inside
                    // forwards the tap and clears the selection, and one outside closes the
                    // window.
                    if (this.dragging)
                    {
                        this.dragging = false;
                    }
                    else if (TextMetrics.contains(px, py, 7, this.top,
                                 this.width - 4, this.height))
                    {
                        this.page.onPointer(relPx +
                            this.windowWidget.scrollX,
                            relPy + this.windowWidget.scrollY, 2,
                            this.windowWidget);
                        this.selectedIndex = -1;
                        this.app.redrawFlags |= 2;
                    }
                    else
                    {
                        this.close();
                    }
            }
        }
        this.app.flushUpdates();

    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("q");
    }

    public static void staticSuperCleaningRoutine()
    {
        WindowManager.instance = null;
    }
}
