/*
 * Drives navigation and interaction on one widget's page. It walks a tree of ByteReader nodes
 * whose children are item records (byte arrays) or nested nodes, moves keyboard focus or a free
 * cursor over them, clamps scroll offsets, and turns activation of an item into value edits,
 * dialogs or navigation requests. Item values live in the widget's charTable as two-slot char
 * arrays (original, edited), indexed by the short at index 24 of each record. widget.rowList
 * groups records into rows whose element 0 is treated as the row's action record. Submissions are
 * packed into 13-slot Object arrays by makeRecord and passed to AppState with a 4-slot context
 * from makeContext, while a static recordCache keyed by address and field-name hashes remembers
 * submitted values and can be turned into bytes and read back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import calrarel.CalraRel;

/**
 * Every instance method reads or writes fields of the single widget passed to the constructor, so
 * one instance serves one widget; the static members work on the shared recordCache or on plain
 * arguments and need no instance.
 */
public final class PageNavigator {

    /**
     * Set once by the constructor and never reassigned here; a null widget makes the first
     * instance method that dereferences it throw a NullPointerException.
     */
    private Widget widget = null;
    /**
     * Shared by every instance. Each entry is a char array whose first four chars hold two ints,
     * the address hash at char 0 and the field-name hash at char 2, followed by the value chars;
     * applyCacheEntry inserts at the front, so the newest entry for a key is found first.
     */
    private static Vector recordCache;
    /**
     * Set to 0 by the constructor. moveFocus, scrollToItem and handleKeyPage each take a parameter
     * named mode that hides this field, so inside them mode means the argument.
     */
    public int mode;

    static {
        CalraRel.classLoaded("ab");
        // Capacity 20 only sizes the Vector initially; it grows as entries are added.
        // staticClinitSuperClone repeats these two steps and staticSuperCleaningRoutine sets the
        // cache to null, after which every cache method throws until it is recreated.
        recordCache = new Vector(20);
    }

    public PageNavigator(Widget w) {
        mode = 0;
        this.widget = w;
    }

    /**
     * widget.keys and widget.values are parallel vectors: index i of one belongs to index i of the
     * other. Keys are compared by content with TextMetrics.equalBytes, one entry at a time, so the
     * cost grows with the number of keys. On a match a null value slot is filled with the given
     * value, but an existing value is kept, so repeated adds of the same key never overwrite it.
     */
    public final int indexOfKey(byte[] key, byte[] value) {
        int len = widget.keys.size();

        for (int i = 0; i < len; i++) {
            if (TextMetrics.equalBytes(key, (byte[]) widget.keys.elementAt(i))) {
                if (widget.values.elementAt(i) == null) {
                    widget.values.setElementAt(value, i);
                }
                return i;
            }
        }

        return -1;
    }

    /**
     * Negative or out-of-range indexes and a missing values vector are ignored without any error.
     */
    public final void setValue(int which, byte[] newValue) {
        if (widget.values != null && (which >= 0) && (which < widget.values.size()))
            widget.values.setElementAt(newValue, which);
    }

    /**
     * Same bounds rule as setValue, applied to widget.keys; a key changed here is not checked
     * against duplicates.
     */
    public final void setKey(int which, byte[] newKey) {
        if (widget.keys != null && (which >= 0) && (which < widget.keys.size()))
            widget.keys.setElementAt(newKey, which);
    }

    /**
     * Both vectors are appended together to keep them parallel, and the new index is the size
     * minus one; e.g. with 3 keys stored, a new key gets index 3. A duplicate key returns the
     * existing index instead, possibly after indexOfKey filled its empty value.
     */
    public final int addEntry(byte[] key, byte[] value) {
        int i;
        if ((i = indexOfKey(key, value)) == -1) {
            widget.keys.addElement(key);
            widget.values.addElement(value);
            return widget.keys.size() - 1;
        }

        return i;
    }

    /**
     * The index is not range checked, so a position outside widget.values throws; a null slot
     * gives null instead of an image. The whole stored byte array is handed to
     * TextMetrics.decodeImage.
     */
    public final Image loadImage(int nPosition) {
        byte temp[] = (byte[]) widget.values.elementAt(nPosition);
        if (temp == null)
            return null;
        return TextMetrics.decodeImage(temp, temp.length);
    }

    /**
     * Forward search (direction 1) with no rectangle, so any matching item after the cursor is
     * returned whether or not it is on screen.
     */
    public final byte[] findNextItem(ByteReader sTopParent, long nFilter, ByteReader[] sParent, int[] nParent) {
        return findItem(sTopParent, nFilter, null, sParent, nParent, 1);
    }

    /**
     * sParent and nParent are one-element in-out cursors: on success searchItem stores the node
     * and child index of the found item in them, so calling again continues after it. With
     * nParent[0] = -1 and nDir = -1 the search starts at the last child, otherwise at nParent[0] +
     * nDir; e.g. -1 forward starts at child 0, and 3 backward starts at child 2. A non-null anDim
     * is an x, y, width, height rectangle that widget.fitsView tests each item against.
     */
    public final byte[] findItem(ByteReader sTopParent, long nFilter, int anDim[], ByteReader[] sParent, int[] nParent, int nDir) {
        if (sParent == null || sParent[0] == null || nParent == null)
            return null;

        return searchItem(sParent[0], (nParent[0] == -1 && nDir == -1) ? (sParent[0].count - 1) : (nParent[0] + nDir), nFilter, anDim, sTopParent, null, sParent, nParent, nDir);
    }

    /**
     * Walks the item tree from the given position in the given direction and returns the first
     * item whose type bit is set in the filter; climbs to the parents when a subtree is exhausted.
     */
    private byte[] searchItem(ByteReader node, int iStart, long nFilter, int[] anDim, ByteReader sTop, ByteReader sExclude, ByteReader[] sParent, int[] nParent, int nDir) {
        // Each pass scans one node; if nothing matches it climbs to the parent and resumes at the
        // sibling after (or before) the node just finished, so upward moves are handled by this
        // loop while descent into child nodes uses recursion.
        while (true) {
            boolean forward = (nDir == 1);
            byte[] res = null;
            // offset receives the node's position within its parent so anDim can be shifted into
            // the node's own coordinates before the scan and shifted back afterwards.
            int[] offset = new int[2];

            // The root has no parent header, so its children are tested against anDim unchanged.
            if (anDim != null && node != widget.root) {
                byte[] header = Widget.itemAt(node.parent, node.parent.indexOfChild(node));
                // When sTop is the root, the offset comes from Widget.measureItem; otherwise it is
                // read directly as the x and y stored in field 1 of the node's header record.
                if (sTop == widget.root) {
                    Widget.measureItem(sTop, node.parent, header, offset);
                } else {
                    offset[0] = ByteReader.readX(header, 1);
                    offset[1] = ByteReader.readY(header, 1);
                }

                // Subtracting makes the rectangle node-relative; e.g. a view rectangle at y 300
                // inside a node placed at y 120 becomes y 180. The same amounts are added back
                // before every normal return or climb, so the caller's array ends unchanged.
                anDim[0] -= offset[0];
                anDim[1] -= offset[1];
            }

            // Both bounds are checked so one loop serves both directions; a start index past
            // either end, such as count when moving forward from the last child, scans nothing and
            // falls through to the climb.
            for (int i = iStart; i <= node.count - 1 && i >= 0; i = (forward ? (i + 1) : (i - 1))) {
                // findItem passes null and the recursion forwards the same value, so with those
                // calls this test skips only null children.
                if (node.children[i] == sExclude)
                    continue;

                // Items that fitsView rejects for the rectangle are skipped together with their
                // subtrees, so nested items under a rejected one are never reached.
                if (anDim != null && !widget.fitsView(node, i, anDim[0], anDim[1], anDim[2], anDim[3], 1))
                    continue;

                // The record returned by Widget.itemAt supplies the type byte and flags tested
                // below, whether the child is a record or a node.
                res = Widget.itemAt(node, i);

                // The filter is a bit mask over type bytes: an item of type t matches when bit t
                // of nFilter is set, e.g. 16777216L (1L << 24) matches only type 24. A match
                // stores the position in the cursor and ends the scan.
                if ((1L << res[0] & nFilter) != 0L) {
                    sParent[0] = node;
                    nParent[0] = i;
                    break;
                }

                // A child that is itself a node is searched from its first child (forward) or last
                // child (backward), with itself as sTop so that recursion never climbs above it.
                // Type 25 records whose FIELD_FLAGS subfield 1 has bit 0 set are not descended
                // into; applyStateChanges writes 1 or 0 into that subfield to close or open such
                // blocks. A hit inside the subtree ends this scan.
                if (node.children[i] instanceof ByteReader
                        && (res[0] != 25 || (ByteReader.readField(res, Widget.FIELD_FLAGS, 1) & 1) == 0)
                        && (res = searchItem((ByteReader) node.children[i], nDir == 1 ? 0 : (((ByteReader) node.children[i]).count - 1), nFilter, anDim, (ByteReader) node.children[i], sExclude, sParent, nParent, nDir)) != null)
                    break;

                // Clears the non-matching record so it is not returned when the loop ends.
                res = null;
            }

            // Undoes the earlier shift so the caller's rectangle is back in the parent's
            // coordinates.
            if (anDim != null && node != widget.root) {
                anDim[0] += offset[0];
                anDim[1] += offset[1];
            }

            if (res != null)
                return res;

            // Climbing continues only while the node is not the search top and has a parent. The
            // new start index is the node's own index plus or minus one, so the finished subtree
            // is not scanned again; e.g. leaving child 4 forward resumes at child 5 of the parent.
            if (node != sTop && node.parent != null) {
                iStart = node.parent.indexOfChild(node) + (nDir == 1 ? 1 : -1);
                ByteReader parent = node.parent;
                // After the first climb sTop becomes the root, so the search can keep climbing to
                // the root, and ancestor offsets are then measured with Widget.measureItem.
                sTop = widget.root;
                node = parent;
            } else
                return null;
        }
    }

    /**
     * Pages by the view size minus one line height so one line from the previous view stays
     * visible; e.g. viewHeight 200, line height 16 and yBy 1 scroll 184 pixels down, and yBy -1
     * scrolls 184 up. The deltas go through setScroll, which clamps them.
     */
    public final boolean scrollBy(int xBy, int yBy) {
        int dim[] = new int[2];
        int h = TextMetrics.lineHeight(widget.font);

        dim[0] = xBy * (widget.viewWidth - h);
        dim[1] = yBy * (widget.viewHeight - h);

        return setScroll(dim[0], dim[1], false);

    }

    /**
     * Acts as a toggle. Pages whose content fits in the view are left alone. Otherwise, if viewY
     * is at or past half of the scrollable range the view goes to the top, else to the bottom;
     * e.g. content 1000 and view 200 give a range of 800 and a threshold of 400, so viewY 500 goes
     * to the top. The vertical argument of setScrollPos is computed as the target minus scrollY.
     */
    public final void scrollToEnd() {
        if (widget.contentHeight <= widget.viewHeight)
            return;

        if (widget.viewY >= ((widget.contentHeight - widget.viewHeight) >> 1)) {
            /* scroll to top */
            widget.setScrollPos(0, 0 - widget.scrollY);
        } else {
            /* scroll to bottom */
            widget.setScrollPos(0, widget.contentHeight - widget.viewHeight - widget.scrollY);
        }
    }

    /**
     * Scrolls the view to the given position; in drag mode the vertical page window follows too.
     */

    public final boolean dragBy(int x, int y) {
        // Subtracting the current offsets turns the absolute target into the deltas that setScroll
        // adds; e.g. scrollY 100 and a target y of 400 give a delta of 300.
        return setScroll(x - widget.scrollX, y - widget.scrollY, true);
    }

    /**
     * x and y go to setScroll unchanged and are added to the current offsets, so they act as
     * distances, not a position; scrollToItem passes cursor movement here.
     */
    public final boolean scrollTo(int x, int y) {
        return setScroll(x, y, false);
    }

    /**
     * Each offset is moved by its delta and clamped into 0 through content size minus view size.
     * The return value is true when either offset changed or, in drag mode, the vertical page
     * window moved.
     */
    private boolean setScroll(int x, int y, boolean drag) {
        boolean moved = false;
        short oldx = widget.scrollX;
        int oldy = widget.scrollY;

        widget.scrollX += x;

        // The lower clamp runs after the upper one, so content narrower than the view ends at 0:
        // content 150 and view 240 give maxX -90, scrollX first becomes -90 and then 0. With the
        // checks swapped a negative offset would remain. maxX is cast to short like scrollX
        // itself.
        short maxX = (short) (widget.contentWidth - widget.viewWidth);
        if (widget.scrollX > maxX)
            widget.scrollX = maxX;
        if (widget.scrollX < 0)
            widget.scrollX = 0;

        int prev = widget.scrollY;
        widget.scrollY += y;
        // Same clamping for the vertical offset with int arithmetic; content shorter than the view
        // again ends at 0.
        int max = widget.contentHeight - widget.viewHeight;
        if (widget.scrollY > max)
            widget.scrollY = max;
        if (widget.scrollY < 0)
            widget.scrollY = 0;

        // Drag mode also moves the vertical page window (vScroll) by the distance actually
        // scrolled after clamping.
        if (drag) {
            /* if offset set from manual scroll */
            int yo = widget.scrollY - prev;
            if (widget.isScrollable()) {
                int extent = widget.pageExtent(widget.viewHeight);
                int bottom = widget.scrollY + widget.viewHeight;
                int distance = Math.abs(yo);
                int by = 0;
                // At or above the top limit the window moves up by that distance, past the end of
                // the page extent it moves down, and otherwise by stays 0. E.g. topLimit 0, extent
                // 400, scrollY 350 and view 100 give a bottom of 450, past 400, so the window
                // moves down.
                if (widget.scrollY <= widget.topLimit) {
                    by = 0 - distance;
                } else if (bottom > widget.topLimit + extent) {
                    by = distance;
                }
                moved = scrollVertical(by);
            } else {
                moved = false;
            }
        }

        // Reports a change when the page window moved or either clamped offset differs from its
        // value on entry.
        if (!moved && oldx == widget.scrollX && oldy == widget.scrollY)
            moved = false;
        else
            moved = true;

        return moved;
    }

    /**
     * Steps keyboard focus through focusable items in document order, dir 1 forward and dir -1
     * backward. Mode 0 accepts the first suitable block item; mode 1 prefers, among items past the
     * old item's edge on the next row, the one whose left edge is horizontally nearest. Returns 2
     * when the search wrapped past the page end and restarted, and 1 otherwise; eventFlags[0] is
     * read and rewritten as an in-out flag word.
     */
    public final int moveFocus(int dir, int mode, int[] eventFlags) {
        // function to move the cursor around on a page

        ByteReader[] sParent = new ByteReader[1];
        int[] nPosInParent = new int[1];
        boolean wrapped = false;
        boolean restarted = false;
        int[] cellposxy = new int[4];
        // passes counts search steps; the main loop accepts an item only once passes exceeds 1,
        // which keeps the starting item from being chosen again.
        int passes = 0;
        byte[] currentCell;

        // With an existing focus the search resumes from it; otherwise the first focusable item in
        // direction dir is looked up from the root.
        if (widget.focusReader != null && widget.focusIndex != -1) {
            sParent[0] = widget.focusReader;
            nPosInParent[0] = widget.focusIndex;
            currentCell = (byte[]) sParent[0].children[nPosInParent[0]];
        } else {
            sParent[0] = widget.root;
            nPosInParent[0] = -1;
            currentCell = findItem(widget.root, Widget.FOCUSABLE, null, sParent, nPosInParent, dir);
            passes = 1;
        }

        // nHeight is the height of the item's first element (readY field 5), capped at one line
        // height, minus 1. It trims the fit test: for dir 1 the top nHeight pixels are dropped,
        // for dir -1 the bottom ones; e.g. line height 16 and a 40-pixel element give 15, so for
        // dir 1 a view at y 100, height 200 is tested as y 115, height 185.
        int nHeight = 0;
        // get the 'height' of the current node
        if (currentCell != null)
            nHeight = Math.min(ByteReader.readY((byte[]) widget.itemsAt(sParent[0], nPosInParent[0], 1).elementAt(0), 5), TextMetrics.lineHeight(widget.font)) - 1;

        boolean hidden = !widget.fitsView(sParent[0], nPosInParent[0], widget.viewX, widget.viewY + ((dir == 1) ? nHeight : 0), widget.viewWidth, widget.viewHeight - nHeight, 0);

        // A missing or off-screen focus makes the search start from what is visible instead of
        // from the old item.
        if (currentCell == null || hidden) {
            passes = 2;
            boolean useCurrent = false;
            if (currentCell != null) {
                // Check current focused item for fit
                byte[] cell = (byte[]) widget.itemsAt(sParent[0], nPosInParent[0], 1).elementAt(0);
                widget.locate(sParent[0], cell, cellposxy);
                cellposxy[3] = ByteReader.readY(cell, 5);

                // The old item stays the starting point only when it begins at or above the view
                // top while moving down, or ends at or below the view bottom while moving up;
                // otherwise the search restarts at the root.
                if (cellposxy[1] <= widget.viewY && dir == 1 || dir == -1 && cellposxy[1] + cellposxy[3] >= widget.viewY + widget.viewHeight) {
                    useCurrent = true;
                }
            }

            if (!useCurrent) {
                // restart the search from the top of the page
                sParent[0] = widget.root;
                nPosInParent[0] = -1;
            }

            int h;
            // Each findItem call moves the cursor past its last hit, so the loop steps through
            // focusable items in the view rectangle until one also passes the trimmed fit test or
            // none is left.
            do {
                currentCell = findItem(widget.root, Widget.FOCUSABLE, new int[]{widget.viewX, widget.viewY, widget.viewWidth, widget.viewHeight}, sParent, nPosInParent, dir);
                if (currentCell == null)
                    break;
                h = Math.min(ByteReader.readY((byte[]) widget.itemsAt(sParent[0], nPosInParent[0], 1).elementAt(0), 5), TextMetrics.lineHeight(widget.font));
            } while (!widget.fitsView(sParent[0], nPosInParent[0], widget.viewX, widget.viewY + ((dir == 1) ? h : 0), widget.viewWidth, widget.viewHeight - h, 0));
        } else {
            // With an existing focus this raises passes from 0 to 1, so the main loop steps past
            // the focused item before accepting anything; when focus was just found from the root
            // it becomes 2 and that item can be accepted at once.
            passes++;
        }

        int nClosest = 0;
        int nLastX = 0;

        Vector mlElements;
        // Mode 1 reference point: nClosest is the old item's bottom when moving down or its top
        // when moving up, and nLastX is its left edge.
        if (mode == 1 && currentCell != null && (mlElements = widget.itemsAt(sParent[0], nPosInParent[0], 1)).size() > 0) {
            byte[] oldCellData = (byte[]) mlElements.elementAt(0);
            widget.locate(sParent[0], oldCellData, cellposxy);
            cellposxy[3] = ByteReader.readY(oldCellData, 5);
            nClosest = cellposxy[1] + (dir == 1 ? cellposxy[3] : 0);
            nLastX = cellposxy[0];
        }

        // Best mode-1 candidate seen so far: its position and parent, its row edge (lastTop) and
        // its horizontal distance (nSelX); -1 means none yet.
        int nSelectedPosInParent = -1;
        ByteReader sSelParent = null;
        int lastTop = -1;
        int nSelX = -1;

        // Each iteration either accepts currentCell and breaks, or steps to the next focusable
        // item; a node is entered first so its children come next in order.
        while (true) {
            if (currentCell != null) {
                // Acceptance needs at least one step taken, a block type and at least one element;
                // any other item just steps on.
                if (passes > 1 && Widget.isBlockType(currentCell[0]) && widget.itemsAt(sParent[0], nPosInParent[0], 1).size() > 0) {
                    Vector elements;
                    // Mode 0, or the first item after a wrap, is accepted without position checks.
                    if (mode == 0 || wrapped || (elements = widget.itemsAt(sParent[0], nPosInParent[0], 1)).size() <= 0) {
                        break;
                    }

                    byte[] oldCell = (byte[]) elements.elementAt(0);
                    widget.locate(sParent[0], oldCell, cellposxy);
                    cellposxy[3] = ByteReader.readY(oldCell, 5);

                    int x = cellposxy[0];
                    int y = (dir == 1 ? cellposxy[1] : (cellposxy[1] + cellposxy[3]));

                    // Only items at or past the reference edge in the move direction are compared;
                    // items behind it are stepped over.
                    if ((y >= nClosest && dir == 1) || (y < nClosest && dir == -1)) {
                        int distance = Math.abs(x - nLastX);
                        // A left edge within 5 pixels of the old one counts as the same column and
                        // is taken at once; e.g. old x 40 and candidate x 43 give a distance of 3.
                        if (distance < 5) {
                            break;
                        }
                        // a new row or a farther item ends the search; fall back to the closest so far
                        if ((y != lastTop && lastTop != -1) || (distance >= nSelX && nSelX != -1)) {
                            nPosInParent[0] = nSelectedPosInParent;
                            sParent[0] = sSelParent;
                            currentCell = (byte[]) sParent[0].children[nPosInParent[0]];
                            break;
                        }
                        // The candidate is the best so far on this row, so its distance, row edge
                        // and position replace the stored ones.
                        nSelX = distance;
                        lastTop = y;
                        nSelectedPosInParent = nPosInParent[0];
                        sSelParent = sParent[0];
                    }
                }

                // A node is entered by making it the parent and setting the index to -1, so
                // findItem continues at its first child (forward) or last child (backward).
                if (sParent[0].children[nPosInParent[0]] instanceof ByteReader) {
                    sParent[0] = (ByteReader) sParent[0].children[nPosInParent[0]];
                    nPosInParent[0] = -1;
                }

                // findItem is given the root as top here, so the search may climb out of the
                // current node.
                currentCell = findItem(widget.root, Widget.FOCUSABLE, null, sParent, nPosInParent, dir);
                passes++;
                wrapped = false;

                // At the top of the page moving up, or the bottom moving down, with nothing more
                // found and wrapping allowed, the view jumps to the opposite end and the search
                // restarts from the root; restarted makes the method return 2.
                if (((widget.viewY == 0 && dir == -1) || (widget.viewY + widget.viewHeight >= widget.contentHeight && dir == 1))
                        && currentCell == null
                        && widget.canWrap()) {
                    // For dir -1 the vertical delta is content height minus view height minus
                    // scrollY, which lands at the bottom; for dir 1 it is -scrollY, which lands at
                    // the top.
                    setScroll(0, (dir == -1 ? widget.contentHeight - widget.viewHeight - widget.scrollY : -widget.scrollY), false);
                    sParent[0] = widget.root;
                    nPosInParent[0] = -1;
                    currentCell = findItem(widget.root, Widget.FOCUSABLE, null, sParent, nPosInParent, dir);
                    wrapped = true;
                    restarted = true;
                }
                continue;
            }

            // The search ran out: mode 1 falls back to the best candidate stored so far.
            if (mode == 1 && sSelParent != null) {
                nPosInParent[0] = nSelectedPosInParent;
                sParent[0] = sSelParent;
                currentCell = Widget.itemAt(sParent[0], nPosInParent[0]);
            }
            break;
        }

        // After a wrap the current cursor position becomes the focus without the fit checks used
        // below.
        if (restarted) {
            widget.focusReader = sParent[0];
            widget.focusIndex = nPosInParent[0];
            return 2;
        }

        // The found item takes focus when it fits the view trimmed by up to one line, at the top
        // when moving up and at the bottom when moving down; otherwise the view scrolls first.
        if (currentCell != null) {
            byte[] pRecord = (byte[]) widget.itemsAt(sParent[0], nPosInParent[0], 1).elementAt(0);
            int nCellYOffset = Math.min(ByteReader.readY(pRecord, 5), TextMetrics.lineHeight(widget.font)) - 1;

            if (widget.fitsView(sParent[0], nPosInParent[0], widget.viewX, widget.viewY + ((dir == -1) ? nCellYOffset : 0), widget.viewWidth, widget.viewHeight - nCellYOffset, 0)) {
                widget.focusReader = sParent[0];
                widget.focusIndex = nPosInParent[0];
            } else {
                widget.locate(sParent[0], pRecord, cellposxy);
                cellposxy[3] = ByteReader.readY(pRecord, 5);

                // An item reaching below the view bottom while moving up, or starting above the
                // view top while moving down, is brought in by focusItem, centred (type 2) or
                // top-aligned (type 1), which also focuses it. Otherwise the view scrolls a
                // quarter of its height in the move direction and focus stays; e.g. viewHeight 200
                // scrolls 50 pixels.
                if ((dir == -1 && (cellposxy[1] + cellposxy[3]) >= (widget.viewY + widget.viewHeight)) || (dir == 1 && cellposxy[1] < widget.viewY)) {
                    focusItem(sParent[0], nPosInParent[0], (dir == -1 ? 2 : 1));
                } else {
                    setScroll(0, (widget.viewHeight >> 2) * dir, false);
                }
            }
            eventFlags[0] = 0;
        } else if (!setScroll(0, (widget.viewHeight >> 2) * dir, false) && TextMetrics.hasFlag(eventFlags[0], 1) && dir == -1) {
            widget.focusReader = null;
            widget.focusIndex = -1;
            eventFlags[0] = TextMetrics.clearBits(eventFlags[0], 6);
            eventFlags[0] = TextMetrics.setBits(eventFlags[0], 1);
        } else {
            eventFlags[0] = 0;
        }

        // Result 1 is returned on every path except the wrap.
        return 1;
    }

    /**
     * Acts on the focused item by its type byte and returns a result code from 0 to 3 for the
     * caller; an invalid or non-selectable focus gives 0.
     */
    public final int activate() {
        ByteReader sParent = widget.focusReader;
        int nPos = widget.focusIndex;

        // if invalid parent or posn return 0
        if (sParent == null || nPos < 0 || nPos >= sParent.count)
            return 0;

        // if item is not focusable, return 0
        if (!widget.isSelectable(sParent, nPos))
            return 0;

        int nRetval = 0;

        if (sParent == null || nPos == -1) {
            nRetval = 0;
        } else {
            // A focused node contributes its data array as the record, so nodes are dispatched by
            // their own type byte too.
            byte[] pItem = (sParent.children[nPos] instanceof byte[]) ? (byte[]) sParent.children[nPos] : ((ByteReader) sParent.children[nPos]).data;
            switch (pItem[0]) {
                case 4: {
                    // checkbox: toggle the value
                    if (TextMetrics.hasFlag(ByteReader.readShort(pItem, 22), 1)) {
                        // When the flag short at index 22 has flag 1, the value is left alone but
                        // 1 is still returned.
                        nRetval = 1;
                    } else {
                        short key = (short) ByteReader.readShort(pItem, 24);
                        // copyCharsAt returns a fresh copy of the original when there is no edit,
                        // or the stored edit array itself. With an original of "0": the first
                        // press copies "0", flips it to "1" and stores it as the edit; a second
                        // press gets that edit array, flips it in place to "0", and setCharsFor
                        // clears the edit because it now equals the original.
                        char[] value = copyCharsAt(widget.charTable, key);
                        value[0] = value[0] == '1' ? '0' : '1';
                        setCharsFor(key, value, 1);
                        // A linked action runs only when flag 2 is set; its result does not change
                        // the return value.
                        handleLink(pItem);
                        nRetval = 1;
                    }
                    break;
                }

                case 5: {
                    // radio button: select it and clear the others of the same group
                    if (TextMetrics.hasFlag(ByteReader.readShort(pItem, 22), 1)) {
                        nRetval = 0;
                    } else {
                        short key = (short) ByteReader.readShort(pItem, 24);
                        char[] value = copyCharsAt(widget.charTable, key);
                        // An already selected radio item returns 0 and changes nothing.
                        if (value[0] == '1') {
                            nRetval = 0;
                        } else {
                            // value[0] is not '1' here, so the expression yields '1'.
                            value[0] = value[0] == '1' ? '0' : '1';
                            setCharsFor(key, value, 1);
                            // The group name is string slot 0 of the record. Members start at
                            // index 1 because row element 0 is the row's action record; each other
                            // type 5 record of the same group gets "0", which clears its edit when
                            // its original is "0" and stores "0" as an edit otherwise.
                            String group = readStringAt(pItem, 0);
                            Vector row = getRow(pItem);
                            int len = row.size();
                            for (int i = 1; i < len; i++) {
                                byte[] other = (byte[]) row.elementAt(i);
                                if (other[0] == 5 && other != pItem && group.equals(readStringAt(other, 0))) {
                                    setCharsFor((short) ByteReader.readShort(other, 24), new char[]{'0'}, 1);
                                }
                            }
                            handleLink(pItem);
                            nRetval = 2;
                        }
                    }
                    break;
                }

                case 6: {
                    // Runs only when flag 1 is clear and handleLink did not run an action; the
                    // action code in FIELD_ACTION subfield 1 then picks a handler and the result
                    // is 3, even for unknown codes.
                    if (!TextMetrics.hasFlag(ByteReader.readShort(pItem, 22), 1) && !handleLink(pItem)) {
                        int action = ByteReader.readField(pItem, Widget.FIELD_ACTION, 1);
                        AppState app = AppState.current();
                        // Codes 0, 3 and 4 refresh the app state, 1 shows CameraCanvas, 2 opens a
                        // two-entry list whose first entry is preselected (int[]{1}), and 5 shows
                        // this widget.
                        switch (action) {
                            case 0:
                            case 4:
                                app.refresh();
                                break;
                            case 1:
                                CameraCanvas.show();
                                break;
                            case 2: {
                                Vector choices = new Vector(2);
                                choices.addElement(new Object[]{StringTable.getString(141), null, new int[]{1}});
                                choices.addElement(new Object[]{StringTable.getString(129), null, new int[]{0}});
                                Page.showList(choices, 6);
                                break;
                            }
                            case 3:
                                app.refresh();
                                break;
                            case 5:
                                app.showWidget(widget);
                                break;
                            default:
                                break;
                        }
                        nRetval = 3;
                    } else {
                        nRetval = 0;
                    }
                    break;
                }

                case 7:
                    nRetval = showTextBox(pItem);
                    break;

                case 9:
                    nRetval = showChoiceList(pItem);
                    break;

                case 13:
                case 14:
                case 17:
                    // Command types are handled by handleCommand on the current page; its boolean
                    // is ignored and the result is 1.
                    handleCommand(AppState.current().getCurrentPage(), pItem);
                    nRetval = 1;
                    break;

                case 24:
                    nRetval = applyStateChanges(pItem);
                    break;

                case 28:
                    nRetval = openUrl(pItem);
                    break;

                default:
                    // Every type not listed is handed to Page.execute, whose result is returned as
                    // is.
                    nRetval = Page.execute(pItem, widget);
                    break;
            }
        }

        return nRetval;
    }


    /**
     * Handles command item types 13, 14, 17 and 54 and returns false for any other type or a null
     * item.
     */
    public final boolean handleCommand(Page page, byte[] item) {
        if (item == null)
            return false;
        boolean processed = true;
        switch (item[0]) {
            case 13:
            case 17:
                // Types 13 and 17 do nothing while flag 1 is set.
                if (!TextMetrics.hasFlag(ByteReader.readShort(item, 22), 1)) {
                    boolean selected = false;
                    switch (item[0]) {
                        case 13: {
                            // Type 13 submits when FIELD_TYPE subfield 0 is 1 or 3 and clears
                            // values when it is 2; type 17 always submits. Any other subfield
                            // value does nothing.
                            int nType = ByteReader.readField(item, Widget.FIELD_TYPE, 0);
                            selected = nType == 1 || nType == 3;
                            break;
                        }
                        case 17:
                            selected = true;
                            break;
                        default:
                            break;
                    }

                    if (selected) {
                        runAction(item, AppState.current(), page);
                        // This break leaves the outer switch, so a submitted item never reaches
                        // the clearing step.
                        break;
                    }

                    boolean deselect = false;
                    if (item[0] == 13) {
                        deselect = ByteReader.readField(item, Widget.FIELD_TYPE, 0) == 2;
                    }
                    if (deselect) {
                        // Mode 0 of clearLabels drops every edited value in the item's row.
                        clearLabels(item, 0);
                    }
                }
                break;
            case 14:
                // State byte 1 is written into the record before submitting, and a page status of
                // 12 is reset to 0.
                setStateByte(item, (byte) 1);
                if (page.status == 12) {
                    page.status = 0;
                }
                runAction(item, AppState.current(), page);
                break;
            case 54: {
                ElementStack stack = ElementStack.instance();
                // The widget's entry in the ElementStack supplies the type, which is read before a
                // type 1 entry is removed; the later calls use the same position. The position
                // plus one goes to Updatable.schedule, and navigate gets code 6 for type 0 and 7
                // otherwise.
                int position = ElementStack.indexOf(this.widget);
                byte type;

                if ((type = stack.typeAt(position)) == 1) {
                    stack.removeAt(position);
                }

                Updatable.schedule(stack.pageAt(position), (byte) (position + 1), (byte) type);
                stack.reset(position);

                AppState.current().navigate(stack.pageAt(position), stack.addressAt(position), type == 0 ? 6 : 7, page);
                break;
            }
            default:
                processed = false;
                break;
        }
        return processed;
    }

    /**
     * Gives focus to a block item after optional scrolling: nType 1 puts the item's top at the
     * view top, 2 centres it, 3 puts its bottom at the view bottom, and 0 scrolls, like type 1,
     * only when the item is not selectable. Returns false for a bad position or a non-block type.
     */
    public final boolean focusItem(ByteReader sParent, int nPosition, int nType) {
        if (sParent == null || nPosition < 0 || nPosition >= sParent.count)
            return false;

        if (!Widget.isBlockType(Widget.itemAt(sParent, nPosition)[0]))
            return false;

        // A selectable item with nType 0 is focused without scrolling.
        if (!widget.isSelectable(sParent, nPosition) || nType != 0) {
            Vector elems = widget.itemsAt(sParent, nPosition, 1);
            // A null element list ends with false and leaves focus unchanged.
            if (elems == null) {
                return false;
            }

            byte pElem[] = (byte[]) elems.elementAt(0);
            int[] anDim = new int[4];

            // anDim gets the first element's position from widget.locate, and anDim[3] its height
            // from field 5.
            widget.locate(sParent, pElem, anDim);
            anDim[3] = ByteReader.readY(pElem, 5);

            // Centring example: an item at y 500 with height 40, view height 200 and scrollY 100
            // give 500 + (40 - 200) / 2 - 100 = 320, so scrollY becomes 420 and the item's middle
            // (520) meets the view's middle. Values of nType above 3 scroll nowhere but still
            // focus.
            if (nType != 0 && nType != 1) {
                if (nType == 2) {
                    // move to middle
                    setScroll(0, anDim[1] + ((anDim[3] - widget.viewHeight) >> 1) - widget.scrollY, false);
                } else if (nType == 3) {
                    // move to bottom
                    setScroll(0, anDim[1] + anDim[3] - widget.viewHeight - widget.scrollY, false);
                }
            } else {
                // move to top
                setScroll(0, anDim[1] - widget.scrollY, false);
            }
        }

        widget.focusReader = sParent;
        widget.focusIndex = nPosition;
        return true;
    }

    /**
     * Builds the action record for data, pairs it with a context, and hands both to
     * app.navigateWith when the address is valid. When the widget allows it, the submitted values
     * are first compared with recordCache, which may store them or rewrite the address. Returns
     * false only when no action record could be built.
     */
    public final boolean runAction(byte[] data, AppState app, Page context) {
        Object[] action;
        if ((action = buildAction(data, 0)) == null)
            return false;
        // action[9] holds navFlags, intent, options and parent; element 0 is the target chosen by
        // resolveTarget, and pageOf maps it to a widget for the context.
        Widget source = pageOf(((int[]) action[9])[0]);

        Object[] ctx = makeContext(context, this.widget, 0, source);

        // An address that cannot be opened only sets status 102 and nothing is navigated. The
        // context above is built either way.
        if (!UrlResolver.isValid((String) action[0])) {
            app.setStatus((byte) 102);
        } else {
            boolean needsIntentTags;

            // The cache check applies only when the widget lacks capability 12 and formCacheMode
            // is not 2. action[12] is the marker array from buildItemData, where -1 marks a type 7
            // field with style 3.
            if (!this.widget.hasCapability(12) && Bootstrap.formCacheMode != 2) {
                byte[] markers = (byte[]) action[12];
                int tagCount = 0;
                int lastTagPos = -1;

                if (markers != null) {
                    // The count stops at the second -1, so tagCount ends at 0, 1 or 2 and only
                    // exactly one marker enables the check; lastTagPos is that marker's index.
                    for (int i = 0; i < markers.length; i++) {
                        if (markers[i] == -1) {
                            lastTagPos = i;
                            if (++tagCount > 1)
                                break;
                        }
                    }
                }

                if (tagCount == 1) {
                    String[] values = (String[]) action[6];
                    // The value array can be one longer than the markers when buildItemData put a
                    // clientAction pair first, which has no marker; the index then shifts by one,
                    // e.g. markers of length 3 with the tag at 2 and values of length 4 read
                    // values[3]. An empty value at the tag disables the check.
                    needsIntentTags = !TextMetrics.isEmpty(values[values.length == markers.length ? lastTagPos : lastTagPos + 1]);
                } else {
                    needsIntentTags = false;
                }
            } else {
                needsIntentTags = false;
            }

            String[] originalNames;
            String address;

            if (needsIntentTags && (originalNames = (String[]) action[5]) != null && !TextMetrics.isEmpty(address = (String) action[0])) {
                // Compare the submitted values with the cached ones
                String[] currentValues = (String[]) action[6];
                byte[] markers = (byte[]) action[12];

                // cached ends at 0 when no cache entry matched a field, 1 when a cached value
                // differs from the current one, and 2 when at least one matched and none differed.
                int cached = 0;
                int originalHash = hashPrefix(address);
                boolean aligned = markers.length == originalNames.length;

                scan:
                for (int i = aligned ? 0 : 1; i < originalNames.length; i++) {
                    // Fields are walked in order, looking only at type 7 and -1 markers, and the
                    // walk stops after the -1 one; the same one-place shift maps field i to its
                    // marker when the lengths differ.
                    byte fieldType = aligned ? markers[i] : markers[i - 1];
                    if (fieldType != 7 && fieldType != -1)
                        continue;

                    for (int j = 0; j < recordCache.size(); j++) {
                        char[] cacheEntry = (char[]) recordCache.elementAt(j);

                        // An entry matches on the address hash (from hashPrefix, so the query
                        // string is ignored) and the field name's hashCode; a different value ends
                        // the whole scan with 1.
                        if (originalHash == TextMetrics.readIntAt(cacheEntry, 0) && originalNames[i].hashCode() == TextMetrics.readIntAt(cacheEntry, 2)) {
                            if (!currentValues[i].equals(stringFromChars(cacheEntry))) {
                                cached = 1;
                                break scan;
                            }
                            cached = 2;
                        }
                    }

                    if (fieldType == -1)
                        break;
                }

                // Reached only when no cached value matched. In formCacheMode 1 with no difference found,
                // the values are cached at once. Otherwise the address is rewritten into an
                // "ext:cf:" string that keeps the original address at its end.
                if (cached != 2) {
                    if (Bootstrap.formCacheMode == 1 && cached != 1) {
                        applyCacheEntry(action, cached == 1 ? "2" : "1");
                    } else {
                        // The rewritten address uses string-table entry 162 with mark "2" when a
                        // cached value differed and entry 161 with mark "1" otherwise, each joined
                        // with two more labels by concatWithLabels.
                        action[0] = TextMetrics.concat("ext:cf:", cached == 1 ? concatWithLabels(StringTable.getString(162), "2") : concatWithLabels(StringTable.getString(161), "1"), "ext:cf:", address);
                    }
                }
            }

            // Navigation uses the possibly rewritten action record and the context built above.
            app.navigateWith(action, ctx);
        }

        // true whenever an action record existed, including the case where only status 102 was
        // set.
        return true;
    }

    /**
     * Writes s into subfield 3 of the record's FIELD_STATE; handleCommand writes 1 into type 14
     * items before submitting them.
     */
    public static void setStateByte(byte[] record, byte s) {
        ByteReader.writeField(record, Widget.FIELD_STATE, 3, s);
    }


    /**
     * Moves a free cursor (focusX, focusY) over the page and focuses items it lands on; dir 1
     * lowers focusY, 2 lowers focusX, 5 raises focusX and 6 raises focusY. Mode 0 searches a probe
     * strip ahead of the cursor, mode 2 picks the item under the cursor, and mode 1 only moves the
     * cursor. Returns whether the cursor moved or was re-centred, subject to the flag handling at
     * the end.
     */
    public final boolean scrollToItem(int dir, int mode, int[] eventFlags) {
        boolean inView;

        // A cursor outside the view is first moved to its centre; e.g. a 240 by 320 view at (0,
        // 400) puts it at (120, 560). inView remembers this so the call reports a change.
        if (!(inView = TextMetrics.contains(widget.focusX, widget.focusY, widget.viewX, widget.viewY, widget.viewWidth, widget.viewHeight))) {
            widget.focusX = (short) (widget.viewX + (widget.viewWidth >>> 1));
            widget.focusY = widget.viewY + (widget.viewHeight >>> 1);
        }

        short oldxf = widget.focusX;
        int oldyf = widget.focusY;

        ByteReader[] sParent = new ByteReader[1];
        int[] nPosInParent = new int[1];
        int[] anDim = new int[2];

        try {
            // Steps are a sixteenth of the view, scroll bands an eighth, probes two steps; e.g.
            // viewWidth 240 gives stepX 15, bandX 30 and probeX 30.
            int stepX = widget.viewWidth >>> 4;
            int stepY = widget.viewHeight >>> 4;
            int bandX = widget.viewWidth >>> 3;
            int bandY = widget.viewHeight >>> 3;

            int probeX = stepX << 1;
            int probeY = stepY << 1;

            boolean bMoved = false;

            // widget.lastIndex is reset to -1 at the start of every call.
            widget.lastIndex = -1;

            if (mode != 1) {
                int anDimImgRect[] = new int[4];    // probe rectangle for search
                Vector candidates = new Vector(10);

                // The probe is a 2-pixel-wide strip probeY tall ending at the cursor for dir 1 or
                // starting there for dir 6, and a probeX-wide strip 2 pixels tall to the left (dir
                // 2) or right (dir 5). Other dir values leave it all zero.
                if (mode == 0) {
                    switch (dir) {
                        case 1:
                        case 6:
                            anDimImgRect[0] = widget.focusX;
                            anDimImgRect[1] = widget.focusY + ((dir == 1) ? -probeY : 0);
                            anDimImgRect[2] = 2;
                            anDimImgRect[3] = probeY;
                            break;
                        case 2:
                        case 5:
                            anDimImgRect[0] = widget.focusX - ((dir == 2) ? probeX : 0);
                            anDimImgRect[1] = widget.focusY;
                            anDimImgRect[2] = probeX;
                            anDimImgRect[3] = 2;
                            break;
                        default:
                            break;
                    }
                } else if (mode == 2) {
                    // Mode 2 probes the single pixel under the cursor.
                    anDimImgRect[0] = widget.focusX;
                    anDimImgRect[1] = widget.focusY;
                    anDimImgRect[2] = 1;
                    anDimImgRect[3] = 1;
                }

                sParent[0] = widget.root;
                nPosInParent[0] = -1;

                byte[] pRecord;
                // Collects every element of every focusable item that fits the probe, in forward
                // order, each as {element, parent node, Integer index}; the cursor advances past
                // each hit so the loop ends.
                do {
                    pRecord = findItem(widget.root, Widget.FOCUSABLE, anDimImgRect, sParent, nPosInParent, 1);

                    if (pRecord != null) {
                        Vector mlElements = widget.itemsAt(sParent[0], nPosInParent[0], 1);
                        for (int i = 0; i < mlElements.size(); i++) {
                            candidates.addElement(new Object[]{mlElements.elementAt(i), sParent[0], new Integer(nPosInParent[0])});
                        }
                    }
                } while (pRecord != null);

                boolean overlapped = false;
                int xDiff = Integer.MAX_VALUE;
                int nXDiffInd = -1;

                int count = candidates.size();
                // The last collected element wins, which is the one found last in document order;
                // with none, focus is cleared. scrollReason 101 or 100 records which happened.
                if (mode == 2) {
                    // focus the last element under the probe point
                    if (count > 0) {
                        Object[] sitem = (Object[]) candidates.elementAt(count - 1);
                        widget.focusReader = (ByteReader) sitem[1];
                        widget.focusIndex = ((Integer) sitem[2]).intValue();
                        widget.scrollReason = 101;
                    } else {
                        widget.focusReader = null;
                        widget.focusIndex = -1;
                        widget.scrollReason = 100;
                    }
                    overlapped = true;
                } else if (mode == 0) {
                    // Walks the candidates from last to first and keeps only those intersecting
                    // the probe.
                    for (int i = count - 1; i >= 0; i--) {
                        Object[] sitem = (Object[]) candidates.elementAt(i);
                        byte[] record = (byte[]) sitem[0];

                        widget.locate((ByteReader) sitem[1], record, anDim);
                        int x = anDim[0];
                        int y = anDim[1];
                        int w = ByteReader.widthOf(record);
                        int h = ByteReader.heightOf(record);

                        if (TextMetrics.intersects(x, y, w, h, anDimImgRect[0], anDimImgRect[1],
                                anDimImgRect[2], anDimImgRect[3])) {
                            // The cursor is already inside this element: if it is not the focused
                            // item it becomes focused and the scan stops.
                            if (TextMetrics.contains(oldxf, oldyf, x, y, w, h)) {
                                if (widget.focusReader == null || !widget.focusReader.equals(sitem[1]) || widget.focusIndex != ((Integer) sitem[2]).intValue()) {
                                    // the cursor is over an unfocused item: focus it
                                    widget.focusReader = (ByteReader) sitem[1];
                                    widget.focusIndex = ((Integer) sitem[2]).intValue();
                                    widget.scrollReason = 101;
                                    nXDiffInd = i;
                                    break;
                                }

                                // move the cursor inside the focused item
                                overlapped = false;

                                // Otherwise the cursor steps inside the focused item if it stays
                                // within its bounds; e.g. focusY 300, stepY 20 and an item top of
                                // 290 give 280, which is above the top, so nothing moves and the
                                // scan goes on.
                                switch (dir) {
                                    case 1: {
                                        int new_y = widget.focusY - stepY;
                                        if (new_y >= y) {
                                            widget.focusY = (short) new_y;
                                            overlapped = true;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        int new_x = widget.focusX - stepX;
                                        if (new_x >= x) {
                                            widget.focusX = (short) new_x;
                                            overlapped = true;
                                        }
                                        break;
                                    }
                                    case 5: {
                                        int new_x = widget.focusX + stepX;
                                        if (new_x <= (x + w)) {
                                            widget.focusX = (short) new_x;
                                            overlapped = true;
                                        }
                                        break;
                                    }
                                    case 6: {
                                        int new_y = widget.focusY + stepY;
                                        if (new_y <= (y + h)) {
                                            widget.focusY = new_y;
                                            overlapped = true;
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }

                                if (overlapped) {
                                    widget.scrollReason = 101;
                                    break;
                                }
                            } else {
                                // remember the nearest item in the direction of movement
                                int new_pos;

                                // For elements not under the cursor the one with the smallest
                                // new_pos wins, computed per direction from widget.prevTop or
                                // prevBottom and the element's edge.
                                switch (dir) {
                                    case 1:
                                        new_pos = widget.prevTop - y;
                                        if (new_pos < xDiff) {
                                            nXDiffInd = i;
                                            xDiff = new_pos;
                                        }
                                        break;
                                    case 2:
                                        new_pos = widget.prevBottom - (x + w);
                                        if (new_pos < xDiff) {
                                            nXDiffInd = i;
                                            xDiff = new_pos;
                                        }
                                        break;
                                    case 5:
                                        new_pos = x - widget.prevBottom;
                                        if (new_pos < xDiff) {
                                            nXDiffInd = i;
                                            xDiff = new_pos;
                                        }
                                        break;
                                    case 6:
                                        new_pos = y - widget.prevTop;
                                        if (new_pos < xDiff) {
                                            nXDiffInd = i;
                                            xDiff = new_pos;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }

                // The chosen element takes focus and the cursor is placed at the probe's far edge
                // if that point lies inside it, else just inside the element's edge in the move
                // direction (top going up, bottom going down, left going left, right going right),
                // with the other coordinate pulled into the element.
                if (!overlapped && nXDiffInd != -1 && nXDiffInd < candidates.size()) {
                    // Select element by proximity
                    Object[] sitem = (Object[]) candidates.elementAt(nXDiffInd);
                    widget.locate((ByteReader) sitem[1], (byte[]) sitem[0], anDim);
                    int x = anDim[0];
                    int y = anDim[1];
                    int w = ByteReader.widthOf((byte[]) sitem[0]);
                    int h = ByteReader.heightOf((byte[]) sitem[0]);

                    widget.focusReader = (ByteReader) sitem[1];
                    widget.focusIndex = ((Integer) sitem[2]).intValue();
                    widget.scrollReason = 101;

                    switch (dir) {
                        case 1: {
                            int new_y = anDimImgRect[1];
                            if (TextMetrics.contains(widget.focusX, new_y, x, y, w, h)) {
                                widget.focusY = new_y;
                                break;
                            }
                            widget.focusY = y + 2;
                            if (x > widget.focusX)
                                widget.focusX = (short) (x + 2);
                            if (x + w < widget.focusX)
                                widget.focusX = (short) (x + w - 2);
                            break;
                        }
                        case 2: {
                            int new_x = anDimImgRect[0];
                            if (TextMetrics.contains(new_x, widget.focusY, x, y, w, h)) {
                                widget.focusX = (short) new_x;
                                break;
                            }
                            widget.focusX = (short) (x + 2);
                            if (y > widget.focusY)
                                widget.focusY = y;
                            if ((y + h) < widget.focusY)
                                widget.focusY = y + h;
                            break;
                        }
                        case 5: {
                            int new_x = anDimImgRect[0] + anDimImgRect[2];
                            if (TextMetrics.contains(new_x, widget.focusY, x, y, w, h)) {
                                widget.focusX = (short) new_x;
                                break;
                            }
                            widget.focusX = (short) (x + w - 2);
                            if (y > widget.focusY)
                                widget.focusY = y;
                            if ((y + h) < widget.focusY)
                                widget.focusY = y + h;
                            break;
                        }
                        case 6: {
                            int new_y = anDimImgRect[1] + anDimImgRect[3];
                            if (TextMetrics.contains(widget.focusX, new_y, x, y, w, h)) {
                                widget.focusY = new_y;
                                break;
                            }
                            widget.focusY = y + h - 3;
                            if (x > widget.focusX)
                                widget.focusX = (short) (x + 2);
                            if (x + w < widget.focusX)
                                widget.focusX = (short) (x + w - 2);
                            break;
                        }
                        default:
                            break;
                    }
                }

                // A move counts only when the cursor stepped inside an item or a nearest item was
                // chosen.
                if (overlapped || nXDiffInd != -1)
                    bMoved = true;

                candidates.removeAllElements();
            }

            // nothing found in that direction: move the free cursor instead
            if (mode != 2 && (!bMoved
                    || (widget.focusX == oldxf && widget.focusY == oldyf)
                    || (dir == 1 && widget.focusY >= oldyf)
                    || (dir == 6 && widget.focusY <= oldyf)
                    || (dir == 2 && widget.focusX >= oldxf)
                    || (dir == 5 && widget.focusX <= oldxf))) {
                widget.focusReader = null;
                widget.focusIndex = -1;
                widget.scrollReason = 100;

                // The free step starts from whichever of the old and new positions lies further in
                // the move direction; e.g. moving left with focusX 90 and oldxf 100 gives 90 -
                // stepX.
                if (dir == 2) {
                    widget.focusX = (short) Math.min(widget.focusX, oldxf);
                    widget.focusX -= stepX;
                } else if (dir == 5) {
                    widget.focusX = (short) Math.max(widget.focusX, oldxf);
                    widget.focusX += stepX;
                } else if (dir == 1) {
                    widget.focusY = Math.min(widget.focusY, oldyf);
                    widget.focusY -= stepY;
                } else if (dir == 6) {
                    widget.focusY = Math.max(widget.focusY, oldyf);
                    widget.focusY += stepY;
                }
            }

            // Clamps the cursor to 4 pixels short of the content's right and bottom edges; the
            // vertical bound uses the larger of content and view height so on short pages the
            // cursor can still cover the view.
            int maxX;
            if (widget.focusX > (maxX = widget.contentWidth - 4))
                widget.focusX = (short) maxX;
            else if (widget.focusX < 0)
                widget.focusX = 0;

            int maxY;
            if (widget.focusY > (maxY = Math.max(widget.contentHeight, widget.viewHeight) - 4))
                widget.focusY = maxY;
            else if (widget.focusY < 0)
                widget.focusY = 0;

            //	scroll within the page
            switch (dir) {
                case 1:
                    // Scrolls when the cursor leaves the view or enters the top band of bandY
                    // pixels, except within the first bandY pixels of the page; scrollTo gets the
                    // cursor's own movement, so view and cursor move together.
                    if ((widget.focusY < widget.viewY) || (widget.focusY > bandY && widget.focusY < (widget.viewY + bandY)))
                        scrollTo(0, widget.focusY - oldyf);
                    break;

                case 2:
                    // Same rule at the left edge with bandX.
                    if ((widget.focusX < widget.viewX) || (widget.focusX > bandX && widget.focusX < (widget.viewX + bandX)))
                        scrollTo(widget.focusX - oldxf, 0);
                    break;

                case 5:
                    // Right edge: scrolls when the cursor passes the view's right side or enters
                    // the right band, except within the last bandX pixels of the content.
                    if ((widget.focusX >= (widget.viewX + widget.viewWidth)) || (widget.focusX < (Math.max(widget.contentWidth, widget.viewWidth) - bandX) && widget.focusX > (widget.viewX + widget.viewWidth - bandX)))
                        scrollTo(widget.focusX - oldxf, 0);
                    break;

                case 6:
                    // Bottom edge, with the same exception near the content's end.
                    if ((widget.focusY >= (widget.viewY + widget.viewHeight)) || (widget.focusY < (Math.max(widget.contentHeight, widget.viewHeight) - bandY) && widget.focusY > (widget.viewY + widget.viewHeight - bandY)))
                        scrollTo(0, widget.focusY - oldyf);
                    break;

                default:
                    break;
            }

            // keep a horizontally scrollable item under the cursor in view
            if (mode != 1 && widget.autoScroll == 1) {
                // The scroll offsets and view size are captured once; the dragBy calls below do
                // not refresh these locals. The search uses filter 8388608L (1L << 23), backward,
                // within the view rectangle.
                short fx = widget.scrollX;
                int fy = widget.scrollY;
                short fw = widget.viewWidth;
                short fh = widget.viewHeight;
                sParent[0] = widget.root;
                nPosInParent[0] = -1;

                int[] cellposxy = new int[4];
                cellposxy[0] = fx;
                cellposxy[1] = fy;
                cellposxy[2] = fw;
                cellposxy[3] = fh;

                byte[] pRecord;
                do {
                    pRecord = findItem(widget.root, 8388608L, cellposxy, sParent, nPosInParent, -1);
                    if (pRecord != null) {
                        widget.locate(sParent[0], pRecord, anDim);
                        int x = anDim[0];
                        int y = anDim[1];
                        int w = ByteReader.widthOf(pRecord);
                        int h = ByteReader.heightOf(pRecord);
                        if (TextMetrics.contains(widget.focusX, widget.focusY, x, y, w, h)) {
                            // Moving up, down or left with the cursor in the item's left three
                            // quarters and the item's left edge out of view, the view drags so
                            // that edge is at the view's left.
                            if ((dir == 1 || dir == 6 || dir == 2)
                                    && widget.focusX <= x + w - (w >> 2)
                                    && !TextMetrics.contains(x, y, fx, fy, fw, fh)) {
                                dragBy(x, widget.scrollY);
                            }
                            // Moving up, down or right with the cursor in the right three quarters
                            // and the right edge out of view, the view drags so the right edge is
                            // just inside; e.g. x 100, w 400 and fw 240 give a target of 261, so
                            // the view spans 261 to 501. The first item containing the cursor ends
                            // the search.
                            if ((dir != 1 && dir != 6 && dir != 5)
                                    || widget.focusX < x + (w >> 2)
                                    || TextMetrics.contains(x + w, y, fx, fy, fw, fh)) {
                                break;
                            }
                            dragBy(x + w - fw + 1, widget.scrollY);
                            break;
                        }
                    }
                } while (pRecord != null);
            }
        } catch (Exception expe) {
        }

        // Any exception thrown in the block above is caught and ignored, keeping the changes made
        // so far, and the result is still computed.
        boolean changed;
        // changed is true when the cursor was re-centred or moved.
        if (!(changed = !inView || oldxf != widget.focusX || oldyf != widget.focusY)) {
            // At the top edge (focusY 0), moving up with flag 1 set: mode 1 returns false at once,
            // and other modes clear focus, set scrollReason 104, rewrite the flags and report a
            // change. Unchanged calls otherwise clear the flags.
            if (widget.focusY == 0 && dir == 1 && mode == 1 && TextMetrics.hasFlag(eventFlags[0], 1))
                return false;

            if (widget.focusY == 0 && TextMetrics.hasFlag(eventFlags[0], 1) && dir == 1) {
                widget.focusReader = null;
                widget.focusIndex = -1;
                widget.scrollReason = 104;
                eventFlags[0] = TextMetrics.clearBits(eventFlags[0], 6);
                eventFlags[0] = TextMetrics.setBits(eventFlags[0], 1);
                changed = true;
            } else {
                eventFlags[0] = 0;
            }
        }

        return changed;
    }


    /**
     * Moves the page window vScroll by yBy, clamped to 0 through total minus extent, where total
     * is at least one extent so the upper bound is never negative; e.g. content 900 and extent 300
     * allow 0 to 600. Returns whether vScroll changed; widgets that are not scrollable return
     * false.
     */
    private boolean scrollVertical(int yBy) {
        boolean retVal;

        if (widget.isScrollable()) {
            int before = widget.vScroll;
            int extent = widget.pageExtent(widget.viewHeight);
            int total = Math.max(widget.contentHeight, widget.pageExtent(widget.viewHeight));

            widget.vScroll += yBy;

            if (widget.vScroll > (total - extent))
                widget.vScroll = (total - extent);
            else if (widget.vScroll < 0)
                widget.vScroll = 0;

            retVal = (before != widget.vScroll);
        } else
            retVal = false;

        return retVal;
    }


    /**
     * Moves the page window by whole extents; yBy 1 adds one extent and -1 subtracts one, both
     * clamped by scrollVertical.
     */
    public final boolean scrollPage(int yBy) {
        return scrollVertical(yBy * widget.pageExtent(widget.viewHeight));
    }


    /**
     * Key paging for widgets with overflow lines; others return false. Steps are tried in order
     * and the first that applies returns: an up key at the top in mode 1 with flag 1 gives false;
     * a down key with extraFlag 0 only sets extraFlag; a view above topLimit moves to topLimit
     * plus |yBy|; a view past the page extent moves to scrollTarget's result. These assignments go
     * straight to scrollY without setScroll's clamping.
     */
    public final boolean handleKeyPage(int mode, int dir, int xBy, int yBy, int[] eventFlags) {
        boolean retVal = false;

        if (widget.hasOverflowLines()) {
            if (widget.viewY == 0 && dir == 1 && mode == 1 && TextMetrics.hasFlag(eventFlags[0], 1))
                return false;

            if (widget.extraFlag == 0 && dir == 6) {
                widget.extraFlag = 1;
                return true;
            }

            if (widget.viewY < widget.topLimit) {
                widget.scrollY = widget.topLimit + Math.abs(yBy);
                return true;
            }

            if ((widget.viewY + widget.viewHeight) > (widget.topLimit + widget.pageExtent(widget.viewHeight))) {
                // The argument is the view height less a sixteenth and less marginFor; e.g. view
                // 320 and a margin of 10 give 320 - 20 - 10 = 290.
                widget.scrollY = widget.scrollTarget(widget.viewHeight - (widget.viewHeight >>> 4) - widget.marginFor(widget.viewHeight));
                return true;
            }

            // Otherwise drag-scroll; when nothing moved, moving up with flag 1 resets extraFlag,
            // rewrites the flags and still reports true.
            retVal = setScroll(xBy, yBy, true);

            if (!retVal && TextMetrics.hasFlag(eventFlags[0], 1) && dir == 1) {
                widget.extraFlag = 0;
                eventFlags[0] = TextMetrics.clearBits(eventFlags[0], 6);
                eventFlags[0] = TextMetrics.setBits(eventFlags[0], 1);
                retVal = true;
            } else
                eventFlags[0] = 0;
        }

        return retVal;
    }

    /**
     * Opens a TextBox to edit the item and returns 0 on every path; the edited text is handled by
     * the app's command listener. Nothing opens when flag 1 is set or a linked action ran.
     */
    private int showTextBox(byte[] item) {
        if (TextMetrics.hasFlag(ByteReader.readShort(item, 22), 1) || handleLink(item))
            return 0;

        AppState app = AppState.current();
        // FIELD_STYLE subfield 2 is the input type (2 numeric, 3 password, 4 phone number) and
        // subfield 0 the maximum length, where 0 or less means 100.
        int type = ByteReader.readField(item, Widget.FIELD_STYLE, 2);
        int maxLen = ByteReader.readField(item, Widget.FIELD_STYLE, 0);
        String text = getText(item);

        if (maxLen <= 0) {
            maxLen = 100;
        }

        // The text is cut to maxLen here, but the box size is the smaller of maxLen and
        // app.maxChars, so the text can still be longer than the box.
        if (text.length() > maxLen) {
            text = text.substring(0, maxLen);
        }

        int constraints = 0;
        switch (type) {
            case 2:
                constraints = TextField.NUMERIC;
                break;
            case 3:
                constraints = TextField.PASSWORD;
                break;
            case 4:
                constraints = TextField.PHONENUMBER;
                break;
            default:
                break;
        }

        if (TextMetrics.hasFlag(ByteReader.readShort(item, 22), 16)) // readOnly
        {
            constraints |= TextField.UNEDITABLE;
        }

        int size = Math.min(maxLen, app.maxChars);
        TextBox textBox = null;

        try {
            // The MIDP TextBox constructor throws IllegalArgumentException when the text is longer
            // than the size or does not fit the constraints, which the catch below repairs.
            textBox = new TextBox(StringTable.getString(126), text, size, constraints);
        } catch (IllegalArgumentException iae) {
            // If the constraint flags do not match the string then
            // strip the unaccepted chars.
            if ((constraints & TextField.NUMERIC) != 0) {
                // Numeric boxes drop every non-digit; other boxes cut the text to size.
                StringBuffer strBuff = new StringBuffer(text);
                // i steps back after a deletion so the char that moved into position i is checked;
                // e.g. "12-3" deletes '-' at 2 and then checks '3' at 2.
                for (int i = 0; i < strBuff.length(); i++) {
                    if ((strBuff.charAt(i) < '0') || (strBuff.charAt(i) > '9')) {
                        strBuff.deleteCharAt(i);
                        i--;
                    }
                }
                String stripped = strBuff.toString();

                textBox = new TextBox(StringTable.getString(126), stripped, size, constraints);
            } else {
                textBox = new TextBox(StringTable.getString(126), text.substring(0, Math.min(size, text.length())), size, constraints);
            }
        }
        textBox.addCommand(app.cmdOk);
        textBox.addCommand(app.cmdCancel);
        textBox.addCommand(app.cmdClear);
        textBox.addCommand(app.cmdPaste);
        // Copy is offered only for non-password boxes.
        if ((constraints & TextField.PASSWORD) == 0) {
            textBox.addCommand(app.cmdCopy);
        }

        textBox.setCommandListener(app);
        app.display.setCurrent(textBox);

        return 0;
    }


    /**
     * This method launches a new ChoiceGroup
     */

    private int showChoiceList(byte[] item) {
        // Builds one entry per type 10 option in the row range given by FIELD_COUNTS (subfield 0
        // the start, 1 the count) and shows them with Page.showList, type 5 for multiple choice
        // (flag 8) and 4 otherwise; returns 3, or 0 when flag 1 is set.
        int result = 0;
        if (TextMetrics.hasFlag(ByteReader.readShort(item, 22), 1)) // read only
        {
            return result;
        }

        Vector row = getRow(item);
        // The current value holds selected option numbers as char codes, not digits: {0, 2}
        // selects options 0 and 2. The number is the position within the range, counting
        // non-option records too.
        char[] value = readCharsOf(widget.charTable, item, 1);
        byte flags = (byte) ByteReader.readShort(item, 22);
        int offset = ByteReader.readField(item, Widget.FIELD_COUNTS, 0);
        int count = ByteReader.readField(item, Widget.FIELD_COUNTS, 1);
        boolean multiSelect = TextMetrics.hasFlag(flags, 8); // multi choice group

        int choiceType = multiSelect ? 5 : 4;
        StringBuffer strBuf = new StringBuffer();
        Vector entries = new Vector(count);
        for (int i = 0; i < count; i++) {
            boolean selected = false;
            byte[] el = (byte[]) row.elementAt(offset + i);
            if (el[0] == 10) {
                if (multiSelect) {
                    for (int j = 0; j < value.length; j++) {
                        if (value[j] == i) {
                            selected = true;
                            break;
                        }
                    }
                } else {
                    selected = (i == value[0]);
                }
                // The name comes from text subfield 0 and the value from subfield 2; the buffer is
                // emptied after each read because appendText adds to it.
                ByteReader.appendText(el, Widget.FIELD_TEXT, 0, strBuf);
                String name = strBuf.toString();
                strBuf.setLength(0);
                ByteReader.appendText(el, Widget.FIELD_TEXT, 2, strBuf);
                String value2 = strBuf.toString();
                strBuf.setLength(0);
                entries.addElement(new Object[]{name, value2, new int[]{selected ? 1 : 0}});
            }
        }
        Page.showList(entries, choiceType);
        return 3;
    }

    /**
     * Runs runAction only when flag 2 is set and returns its result; otherwise false, so callers
     * go on to handle the item themselves.
     */
    public final boolean handleLink(byte[] el) {
        boolean result = false;

        if (TextMetrics.hasFlag(ByteReader.readShort(el, 22), 2)) {
            result = runAction(el, AppState.current(), AppState.current().getCurrentPage());
        }

        return result;
    }


    /**
     * Applies a list of state changes stored in the record: FIELD_ID subfield 3 gives its offset,
     * a length there counts the bytes of all entries, and each entry is a state byte, a length
     * byte and that many payload bytes. E.g. offset 40 and length 8 give entries from 42 to 50; an
     * entry at 42 with state 101 and length 2 has its payload at 44 and 45, and the next entry
     * starts at 46. Returns 2 after scrolling to and refreshing the focus.
     */
    private int applyStateChanges(byte[] statekey) {
        int listOffset = ByteReader.readField(statekey, Widget.FIELD_ID, 3); // save state items offset id
        int listLength = TextMetrics.readLength(statekey, listOffset); // number of entries
        listOffset += 2;
        int end = listOffset + listLength;
        byte elLength;
        for (; listOffset < end; listOffset += elLength) {
            byte newState = statekey[listOffset++];
            elLength = statekey[listOffset++];

            switch (newState) {
                case 101: {
                    // open a collapsed block and move the following items down
                    int listEntry = TextMetrics.readLength(statekey, listOffset);

                    // Searches every type 25 record (filter 1L << 25); the one whose FIELD_FLAGS
                    // subfield 0 equals the id gets subfield 1 set to 0, which lets searchItem
                    // descend into it, and each type 25 record found after it moves down by its
                    // height, as does the content height.
                    ByteReader[] sParent = new ByteReader[1];
                    sParent[0] = widget.root;
                    int[] nPosInParent = new int[1];
                    nPosInParent[0] = -1;
                    byte[] pRecord;
                    boolean bFound = false;
                    int open_height = -1;

                    do {
                        pRecord = findItem(widget.root, 33554432L, null, sParent, nPosInParent, 1);
                        if (pRecord != null) {
                            if (ByteReader.readField(pRecord, Widget.FIELD_FLAGS, 0) == listEntry) {
                                ByteReader.writeField(pRecord, Widget.FIELD_FLAGS, 1, 0);
                                open_height = ByteReader.readY(pRecord, 5);
                                bFound = true;
                            } else if (bFound) {
                                ByteReader.writeXY(pRecord, 1, ByteReader.readX(pRecord, 1), ByteReader.readY(pRecord, 1) + open_height);
                            }
                        }
                    } while (pRecord != null);
                    // Without a match nothing moves and the content height stays.
                    if (bFound) {
                        widget.contentHeight += open_height;
                        widget.setContentHeight(widget.contentHeight);
                    }
                    break;
                }
                case 102: {
                    // focus the item with the given id
                    int listEntry = TextMetrics.readLength(statekey, listOffset);

                    // The first type 24 record (filter 1L << 24) whose FIELD_ID subfield 0 equals
                    // the id becomes the focus.
                    ByteReader[] sParent = new ByteReader[1];
                    sParent[0] = widget.root;
                    int[] nPosInParent = new int[1];
                    nPosInParent[0] = -1;
                    byte[] pRecord;

                    do {
                        pRecord = findItem(widget.root, 16777216L, null, sParent, nPosInParent, 1);
                        if (pRecord != null && ByteReader.readField(pRecord, Widget.FIELD_ID, 0) == listEntry) {
                            widget.focusReader = sParent[0];
                            widget.focusIndex = nPosInParent[0];
                            break;
                        }
                    } while (pRecord != null);
                    break;
                }
                case 104: {
                    // collapse a block and move the following items up
                    int listEntry = TextMetrics.readLength(statekey, listOffset);

                    // Mirror of state 101: subfield 1 becomes 1 so searchItem no longer descends
                    // into the block, later type 25 records move up by its height, and the content
                    // height shrinks by the same amount.
                    ByteReader[] sParent = new ByteReader[1];
                    sParent[0] = widget.root;
                    int[] nPosInParent = new int[1];
                    nPosInParent[0] = -1;
                    byte[] pRecord;
                    boolean bFound = false;
                    int open_height = -1;

                    do {
                        pRecord = findItem(widget.root, 33554432L, null, sParent, nPosInParent, 1);
                        if (pRecord != null) {
                            if (ByteReader.readField(pRecord, Widget.FIELD_FLAGS, 0) == listEntry) {
                                ByteReader.writeField(pRecord, Widget.FIELD_FLAGS, 1, 1);
                                open_height = ByteReader.readY(pRecord, 5);
                                bFound = true;
                            } else if (bFound) {
                                ByteReader.writeXY(pRecord, 1, ByteReader.readX(pRecord, 1), ByteReader.readY(pRecord, 1) - open_height);
                            }
                        }
                    } while (pRecord != null);
                    if (bFound) {
                        widget.contentHeight -= open_height;
                        widget.setContentHeight(widget.contentHeight);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        int elementPos[] = new int[2];

        // The focused child must be a record, as the cast requires; activate reaches here only
        // with a valid focus.
        widget.locate(widget.focusReader, (byte[]) widget.focusReader.children[widget.focusIndex], elementPos);

        // dragBy takes an absolute target, so the focused item ends 4 pixels below the view top,
        // within the clamping limits.
        dragBy(elementPos[0], elementPos[1] - 4); //best effort to get the cell as near top as possible

        widget.finishUpdate(1);

        return 2;
    }

    /**
     * Resolves the string in the record's URL field against widget.baseUrl and passes it to
     * showMessage, returning 2; any exception returns 0.
     */
    private int openUrl(byte[] item) {

        try {
            int offset = ByteReader.readField(item, Widget.MLF_URL_FIELDS, 0);
            String url = UrlResolver.resolve(widget.baseUrl, TextMetrics.readStringAt(item, offset));
            AppState.current().showMessage(url);
            return 2;

        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * For each row with at least two entries, element 1 leads back to a row through getRow, and
     * clearLabels in mode 1 drops only the edits of type 7 items with style 3.
     */
    public final void refreshAll() {
        byte[] record;
        Vector items;
        int len = widget.rowList.size();

        for (int i = 0; i < len; i++) {
            items = (Vector) widget.rowList.elementAt(i);
            if (items.size() > 1) {
                record = (byte[]) items.elementAt(1);
                clearLabels(record, 1);
            }
        }
    }


    /**
     * Invalidates variable values.
     */

    private boolean clearLabels(byte[] target, int mode) {
        // Members start at index 1, skipping the row's action record; keys outside the charTable
        // are ignored. Mode 0 drops every edit, mode 1 only those of type 7 items with style 3,
        // and other modes none; the result is always true.
        Vector parent = getRow(target);

        int len = parent.size();
        int tableSize = widget.charTable.size();
        boolean full = (mode == 0);
        boolean part = (mode == 1);

        for (int i = 1; i < len; i++) {
            byte[] record = (byte[]) parent.elementAt(i);
            short key = (short) ByteReader.readShort(record, 24);

            if (key >= 0 && key < tableSize) {
                char[][] pair = getCharPairOf(widget.charTable, key);

                if (full) {
                    pair[1] = null;
                } else if (part && record[0] == 7 && ByteReader.readField(record, Widget.FIELD_STYLE, 2) == 3) {
                    pair[1] = null;
                }
            }
        }

        return true;
    }

    public final Object[] buildAction(Vector parent) {
        // Builds from a whole row with no triggering item and intent 0.
        return buildItemData(parent, null, 0);
    }

    /**
     * Uses the record's row when it has one; a type 14 record outside every row becomes a link
     * record from its FIELD_STATE texts (subfield 0 the path, 1 the target name). Anything else
     * yields null.
     */
    public final Object[] buildAction(byte[] record, int intent) {
        Object[] data;
        Vector row = getRow(record);

        data = null;

        if (row != null) {
            data = buildItemData(row, record, intent);
        } else if (record[0] == 14) {
            String path = ByteReader.readText(record, Widget.FIELD_STATE, 0);
            String file = ByteReader.readText(record, Widget.FIELD_STATE, 1);
            String[][] lists = new String[2][];
            int dest;
            if (UrlResolver.isRelative(path)) {
                path = UrlResolver.resolve(widget.baseUrl, path);
            }

            // Leaf widgets target 0 with no field lists, group widgets target 0 and send the
            // changed values of all rows, and other widgets target 1.
            if (widget.isLeaf()) {
                dest = 0;
            } else if (widget.isGroup()) {
                dest = 0;
                lists = collectStrings(widget.rowList, record);
            } else {
                dest = 1;
            }

            if (widget.needsRefresh() || widget.needsSort()) {
                path = expand(path, record);
            }

            // The 12-argument makeRecord puts the path in slot 0, the file in slot 3 and dest in
            // record[9][0]; slot 12 stays null, so runAction skips its cache check.
            data = makeRecord(path,
                    0,
                    -1,
                    null,
                    file,
                    dest,
                    intent,
                    null,
                    null,
                    lists[0],
                    lists[1],
                    widget.contextName);
        }

        return data;
    }

    /**
     * Turns a row into an action record. Row element 0, when of type 16, supplies the address
     * (resolved against baseUrl), file, window name, window type and state flags; otherwise these
     * stay null or 0.
     */
    private Object[] buildItemData(Vector row, byte[] trigger, int intent) {
        if (row == null)
            return null;

        Dispatch worker = null;
        byte[] action = (byte[]) row.elementAt(0);
        String address = null;
        String file = null;
        String windowName = null;
        int windowType = 0;
        int stateFlags = 0;

        if (action != null && action[0] == 16) {
            String custom = ByteReader.readText(action, Widget.MLF_INFO_FIELDS, 0);
            address = UrlResolver.resolve(widget.baseUrl, custom);
            file = ByteReader.readText(action, Widget.MLF_INFO_FIELDS, 1);
            windowName = ByteReader.readText(action, Widget.MLF_INFO_FIELDS, 2);
            windowType = ByteReader.readField(action, Widget.MLF_INFO_FIELDS, 3);
            stateFlags = ByteReader.readField(action, Widget.MLF_INFO_FIELDS, 4);
        }

        String[] varNames;
        String[] varValues;
        String[] names = null;
        String[] values = null;
        Vector options = new Vector();
        Vector resultValues = new Vector();
        Vector metadata = new Vector();
        // 1 for widgets that are neither leaf nor group; resolveTarget may change it.
        int expandUrl = (!this.widget.isLeaf() && !this.widget.isGroup()) ? 1 : 0;

        int target = resolveTarget(expandUrl, address, this.widget.needsRefresh(), (byte) stateFlags);

        // Target 1 collects only the row's own fields, scope 3 (type 18 only) for flat widgets and
        // scope 2 otherwise, with no field lists and no Dispatch worker.
        if (target == 1) {
            collectTexts(row, trigger, this.widget.isFlat() ? 3 : 2, options, resultValues, metadata);
            varNames = new String[options.size()];
            options.copyInto(varNames);
            varValues = new String[resultValues.size()];
            resultValues.copyInto(varValues);
        } else {
            // A Dispatch worker is created for any non-empty address except the lookfileList
            // command.
            if (TextMetrics.isNotEmpty(address) && !address.startsWith("http://command/command=lookfileList")) {
                worker = new Dispatch(AppState.current(), this.widget);
            }

            Vector rowSet = widget.rowList;

            String runMark;

            // When an item triggered the action and the widget needs no sorting, a clientAction
            // pair comes first, valued with the item's string slot 1 (or slot 0 when that is
            // empty) plus ".click".
            if (trigger != null && !widget.needsSort() && (TextMetrics.isNotEmpty((runMark = readStringAt(trigger, 1))) || TextMetrics.isNotEmpty((runMark = readStringAt(trigger, 0))))) {
                options.addElement("clientAction");
                resultValues.addElement(TextMetrics.concat(runMark, ".click"));
            }

            // Changed values of every row (scope 0) go into the name and value lists.
            String[][] cachedLists = collectStrings(rowSet, trigger);
            names = cachedLists[0];
            values = cachedLists[1];

            // Own fields use scope 1, which drops disabled members and command items other than
            // the trigger.
            if (action != null) {
                collectTexts(row, trigger, 1, options, resultValues, metadata);
            }

            varNames = new String[options.size()];
            options.copyInto(varNames);
            varValues = new String[resultValues.size()];
            resultValues.copyInto(varValues);
            options.removeAllElements();
            resultValues.removeAllElements();
        }

        // One marker per metadata entry, parallel to the pairs collectTexts added after any
        // clientAction pair: -1 for a type 7 field with style 3, else the item's type byte.
        // runAction and applyCacheEntry read it.
        byte[] cacheMarker = new byte[metadata.size()];

        for (int i = 0; i < cacheMarker.length; i++) {
            byte[] marker = (byte[]) metadata.elementAt(i);
            if ((marker[0] == 7) && (ByteReader.readField(marker, Widget.FIELD_STYLE, 2) == 3))
                cacheMarker[i] = -1;
            else
                cacheMarker[i] = marker[0];
        }

        options.removeAllElements();
        resultValues.removeAllElements();

        // Values of flat or sorting widgets have their $ references replaced before the record is
        // built.
        if (this.widget.isFlat() || this.widget.needsSort()) {
            applyVariables(varValues, row, trigger);
        }

        // The 15-argument makeRecord places windowName in slot 1, file in slot 2 and null in slot
        // 3, and builds record[9] as {target, intent, stateFlags, windowType}.
        Object[] data = makeRecord(address,
                stateFlags,
                windowName,
                windowType,
                file,
                null,
                target,
                intent,
                varNames,
                varValues,
                names,
                values,
                this.widget.contextName,
                worker,
                cacheMarker);

        return data;
    }

    /**
     * For every type 6 record in every row, replaces the original value (mode 0, so any edit is
     * kept) with its text when that starts with Constants.RESOLVED_PREFIX, otherwise with
     * worker.lookup of the text; an empty text gives an empty array. Null row entries are skipped.
     */
    public final void resolveText(Dispatch worker) {
        Vector rows = widget.rowList;

        for (int i = 0; i < rows.size(); i++) {
            Vector row = (Vector) rows.elementAt(i);
            for (int j = 0; j < row.size(); j++) {
                byte[] record = (byte[]) row.elementAt(j);

                if (record != null && record[0] == 6) {
                    String cmd = getText(record);
                    short key = (short) ByteReader.readShort(record, 24);
                    if (TextMetrics.isNotEmpty(cmd)) {
                        if (cmd.startsWith(Constants.RESOLVED_PREFIX)) {
                            setCharsFor(key, cmd.toCharArray(), 0);
                        } else {
                            setCharsFor(key, worker.lookup(cmd).toCharArray(), 0);
                        }

                    } else {
                        setCharsFor(key, new char[0], 0);
                    }
                }

            }
        }
    }


    /**
     * Uses scope 0, so only members whose edit differs from the original, plus type 6 members, end
     * up in the two lists, which stay index-aligned.
     */
    private String[][] collectStrings(Vector rows, byte[] trigger) {
        int sz = rows.size();

        Vector vars = new Vector();
        Vector vals = new Vector();

        for (int i = 0; i < sz; i++) {
            collectTexts((Vector) rows.elementAt(i), trigger, 0, vars, vals);
        }

        String[] names = new String[vars.size()];
        String[] values = new String[vals.size()];
        vars.copyInto(names);
        vals.copyInto(values);

        return new String[][]{names, values};
    }


    /**
     * Short form without alt, worker or cache; the argument order differs from the slot order,
     * which the 15-argument version sets out.
     */
    public static Object[] makeRecord(String url, int options, int parent, String title, String target,
                                      int navFlags, int intent, String[] paramNames, String[] paramValues,
                                      String[] listNames, String[] listValues, String variables) {
        return makeRecord(url, options, null, parent, title, target, navFlags, intent, paramNames, paramValues, listNames, listValues, variables, null, null);
    }

    /**
     * Slots: 0 url, 1 alt, 2 title, 3 target, 4 null, 5 and 6 parameter names and values, 7 and 8
     * list names and values, 9 {navFlags, intent, options, parent}, 10 variables, 11 worker, 12
     * cache markers.
     */
    private static Object[] makeRecord(String url, int options, String alt,
                                       int parent, String title, String target, int navFlags, int intent,
                                       String[] paramNames, String[] paramValues, String[] listNames, String[] listValues,
                                       String variables, Dispatch worker, byte[] cache) {
        Object[] record = new Object[13];
        record[0] = url;
        record[1] = alt;
        record[2] = title;
        record[3] = target;
        record[4] = null;
        record[5] = paramNames;
        record[6] = paramValues;
        record[7] = listNames;
        record[8] = listValues;
        record[9] = new int[]{navFlags, intent, options, parent};
        record[10] = variables;
        record[11] = worker;
        record[12] = cache;
        return record;
    }

    public static Object[] makeContext(Page page,
                                       Widget sourceWidget, Widget selectedWidget) {
        return makeContext(page, sourceWidget, 0, selectedWidget);
    }

    /**
     * The source widget is the page's own widget.
     */
    public static Object[] makeContextAt(Page page,
                                         int intent, Widget selected) {
        return makeContext(page, page.getWidget(), intent, selected);
    }

    /**
     * Slots: 0 page, 1 source widget, 2 {intent}, 3 selected widget.
     */
    public static Object[] makeContext(Page page, Widget sourceWidget,
                                       int intent, Widget selectedWidget) {
        Object[] context = new Object[4];
        context[0] = page;
        context[1] = sourceWidget;
        context[2] = new int[]{intent};
        context[3] = selectedWidget;
        return context;
    }


    /**
     * Rules are applied in order and later ones override earlier ones; an empty path returns
     * target unchanged. E.g. target 1 with local targets not allowed becomes 0; target 0 becomes 1
     * when styleFlags is 1 with hasTarget, or when Updatable.find knows the path; target 3 ends as
     * 1; target 1 with a command or mailto: path ends as 0.
     */
    public static int resolveTarget(int target, String path,
                                    boolean hasTarget, byte styleFlags) {
        int dest = target;

        if (TextMetrics.isEmpty(path))
            return target;

        if (!Bootstrap.allowLocal && target == 1) {
            dest = 0;
        }

        if (1 == styleFlags && hasTarget) {
            dest = 1;
        }

        if (dest == 0 && Updatable.find(path, 1) != null) {
            dest = 1;
        }

        if (target == 3) {
            dest = 1;
        }

        if (target == 1 && path.startsWith("http://command/command=")) {
            dest = 0;
        }

        if (target == 1 && TextMetrics.startsWith(path, "mailto:")) {
            dest = 0;
        }

        return dest;
    }

    /**
     * Target 0 maps to Widget.forPage(1), 3 to forPage(2), and every other value to forPage(0).
     */
    public static Widget pageOf(int target) {
        Widget result;

        if (target == 0) {
            result = Widget.forPage(1);
        } else if (target == 3) {
            result = Widget.forPage(2);
        } else {
            result = Widget.forPage(0);
        }

        return result;
    }

    public static Object[] makeLink(String url) {
        return makeLinkWith(url, 0, 0);
    }

    /**
     * The options argument lands in record[9][0] (navFlags) and parent in record[9][1] (intent),
     * while the record's own options and parent entries get 0 and -1.
     */
    public static Object[] makeLinkWith(String url, int options,
                                        int parent) {
        return makeRecord(url, 0, -1, null, null, options, parent,
                null, null, null, null, null);
    }

    /**
     * A record with no address that only carries parameter names and values.
     */
    public static Object[] makeLinkLists(String[] names, String[] values) {
        return makeRecord(null, 0, -1, null, null, 0, 0,
                names, values, null, null, null);
    }


    /**
     * Returns the value of the first key equal to key; null when it is absent, when either array
     * or key is null, or when the array lengths differ.
     */
    public static String lookupPair(String[] keys, String[] vals,
                                    String key) {
        String ret = null;

        if ((keys == null) || (vals == null) ||
                (keys.length != vals.length) || (key == null)) {
            return null;
        }

        int sz = keys.length;
        boolean found = false;

        for (int i = 0; i < sz; i++) {
            if (key.equals(keys[i])) {
                ret = vals[i];
                found = true;
                break;
            }
        }

        if (!found) {
            ret = null;
        }

        return ret;
    }

    /**
     * Gathers the values of every row with scope 6 and no trigger, using string slot 0 as names;
     * the two arrays are index-aligned.
     */
    public final String[][] getFieldValues() {
        Vector rowSet = widget.rowList;
        Vector names = new Vector();
        Vector values = new Vector();
        int sz = rowSet.size();

        for (int i = 0; i < sz; i++) {
            collectTexts((Vector) rowSet.elementAt(i), null, 6,
                    names, values);
        }

        String[][] ret = new String[2][];
        ret[0] = new String[names.size()];
        ret[1] = new String[values.size()];
        names.copyInto(ret[0]);
        values.copyInto(ret[1]);

        return ret;
    }


    private void collectTexts(Vector items, byte[] trigger, int scope, Vector names, Vector values) {
        collectTexts(items, trigger, scope, names, values, null);
    }

    /**
     * Appends name and value pairs for the members of one row, and the member record for each pair
     * to metadata when given. Scope 0 keeps changed values (and type 6) named by string slot 1;
     * scopes 1 and 2 skip disabled members and non-trigger commands; 3 keeps only type 18, 4 only
     * types 9 and 7, 5 only type 26; other scopes filter nothing. Other scopes name by string slot
     * 0, and empty names are skipped.
     */
    private void collectTexts(Vector items, byte[] trigger, int scope, Vector names,
                              Vector values, Vector metadata) {
        if (items == null || items.isEmpty()) {
            return;
        }

        int sz = items.size();

        boolean matchLabel = (scope == 0);
        boolean linkOnly = (scope == 1);
        boolean formOnly = (scope == 2);
        boolean onlyType18 = (scope == 3);
        boolean choiceOnly = (scope == 4);
        boolean onlyType26 = (scope == 5);

        for (int i = 0; i < sz; i++) {
            byte[] member = (byte[]) items.elementAt(i);

            if (member == null) {
                continue;
            }

            int flags = ByteReader.readShort(member, 22);

            // disabled members are not submitted
            if ((linkOnly || formOnly) && TextMetrics.hasFlag(flags, 1)) {
                continue;
            }

            // only the triggering command item is submitted
            if ((linkOnly || formOnly) && (member[0] == 13 || member[0] == 17) && trigger != member) {
                continue;
            }

            String name = readStringAt(member, matchLabel ? 1 : 0);

            if (TextMetrics.isEmpty(name)) {
                continue;
            }

            if (matchLabel) {
                // The value pair is found through the key at index 24 of the record.
                char[][] pair = getCharPairOf(widget.charTable,
                        (short) ByteReader.readShort(member, 24));

                // unchanged values are skipped, except for type 6
                if ((pair[1] == null || TextMetrics.sameChars(pair[0], pair[1])) && member[0] != 6) {
                    continue;
                }
            }

            if ((onlyType18 && member[0] != 18)
                    || (choiceOnly && member[0] != 9 && member[0] != 7)
                    || (onlyType26 && member[0] != 26)) {
                continue;
            }

            // A choice item can yield several pairs with the same name, one per selected option;
            // scope 4 joins them with ';', e.g. options "a" and "c" become one pair "a;c".
            if (member[0] == 9) {
                Vector vals = splitValues(widget.charTable, items, member, 2, scope);
                int szn = vals.size();
                if (choiceOnly && szn > 1) {
                    StringBuffer ret = new StringBuffer();

                    for (int j = 0; j < szn; j++) {
                        ret.append(vals.elementAt(j));
                        if (j < (szn - 1)) {
                            ret.append(";");
                        }
                    }
                    vals.removeAllElements();
                    vals.addElement(ret.toString());
                    szn = vals.size();
                }
                for (int j = 0; j < szn; j++) {
                    names.addElement(name);
                    values.addElement(vals.elementAt(j));
                    if (metadata != null) {
                        metadata.addElement(member);
                    }
                }
            } else {
                String value;
                // A member whose text is null adds nothing, so its name is not sent.
                if ((value = readText(widget.charTable, member, scope)) != null) {
                    names.addElement(name);
                    values.addElement(value);
                    if (metadata != null) {
                        metadata.addElement(member);
                    }
                }
            }
        }
    }

    /**
     * null when the item is in no row.
     */
    public final Vector getRow(byte[] item) {
        return getRowAt(indexOfRow(item));
    }

    /**
     * null for indexes outside rowList.
     */
    public final Vector getRowAt(int index) {
        return ((index < 0) || (index >= widget.rowList.size())) ? null
                : (Vector) widget.rowList.elementAt(index);
    }

    /**
     * Matches by identity, not content, scanning rows and members from the end, so when the same
     * array sits in several rows the last row wins.
     */
    public final int indexOfRow(byte[] item) {
        Vector row;
        int sz = widget.rowList.size();

        for (int i = sz - 1; i >= 0; --i) {
            row = (Vector) widget.rowList.elementAt(i);

            for (int j = row.size() - 1; j >= 0; --j) {
                if (item == (byte[]) row.elementAt(j)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Identity match from the end; -1 for a null or empty vector or no match.
     */
    public static int indexOfElement(Vector items, byte[] item) {
        int index = -1;

        if (items == null || items.isEmpty()) {
            return index;
        }

        int sz = items.size();

        for (int i = sz - 1; i >= 0; --i) {
            if (item == (byte[]) items.elementAt(i)) {
                index = i;
                break;
            }
        }

        return index;
    }


    /**
     * Scope 2 gives the current value (edit or original) for value-carrying types.
     */
    public final String getText(byte[] item) {
        return readText(widget.charTable, item, 2);
    }


    public static String getTextOf(Vector values, byte[] item) {
        return readText(values, item, 2);
    }


    /**
     * Reads an item's value as a string depending on its type and scope; types not listed give
     * null.
     */
    private static String readText(Vector values, byte[] item, int scope) {
        String result = null;

        readCharsOf(values, item, 1);

        switch (item[0]) {
            case 4:
            case 5: {
                // Scope 0 gives "check" or "uncheck" from the first value char. Otherwise a
                // checked item gives its parameter text and an unchecked one null; scope 6 passes
                // type 4 text through TextMetrics.toPlain.
                char[] value = readCharsOf(values, item, 1);
                if (scope == 0) {
                    result = ((value[0] == '1') ? "check" : "uncheck");
                    break;
                }
                if (value[0] == '1') {
                    result = ByteReader.readText(item, Widget.MLF_PARAM_FIELDS, 0);
                }
                if (scope == 6 && item[0] == 4) {
                    result = TextMetrics.toPlain(result);
                }
                break;
            }

            case 6:
            case 13:
            case 17:
            case 18: {
                // Scopes 0 and 1 read only the original value, which gives null when it is null;
                // other scopes read the current value.
                if (scope != 0 && scope != 1) {
                    char[] value = readCharsOf(values, item, 1);
                    result = new String(value);
                    break;
                }
                char[] value;
                if ((value = readCharsOf(values, item, 0)) != null) {
                    result = new String(value);
                }
                break;
            }

            case 7:
            case 26: {
                // Types 7 and 26 use the current value in every scope.
                char[] value = readCharsOf(values, item, 1);
                result = new String(value);
                break;
            }

            default:
                break;
        }

        return result;
    }

    /**
     * When there is no edit a new copy of the original is returned, so writing into it leaves the
     * original intact; otherwise the stored edit array itself is returned and writes change it in
     * place, as in activate's checkbox toggle.
     */
    private static char[] copyCharsAt(Vector chars, int index) {
        char[] values;
        char[][] pair = getCharPairOf(chars, index);

        if (pair[1] == null) {
            values = new char[pair[0].length];
            System.arraycopy(pair[0], 0, values, 0, pair[0].length);
        } else {
            values = pair[1];
        }

        return values;
    }

    public static char[] readChars(Vector items, byte[] member) {
        return readCharsOf(items, member, 1);
    }

    /**
     * Scope 1 gives the edit when present, else the original; scope 2 only the edit (null when
     * unchanged); any other scope the original.
     */
    public static char[] readCharsOf(Vector items, byte[] member, int scope) {
        char[][] pair = getCharPairOf(items,
                (short) ByteReader.readShort(member, 24));

        if (scope == 1) {
            return (pair[1] == null) ? pair[0] : pair[1];
        } else if (scope == 2) {
            return pair[1];
        } else {
            return pair[0];
        }
    }

    /**
     * Entries are two-slot char arrays, 0 the original and 1 the edit; pos is not range checked.
     */
    private static char[][] getCharPairOf(Vector items, int pos) {
        return (char[][]) items.elementAt(pos);
    }

    /**
     * The short read at index 20 (field 0) or 21 (any other field) is the string's position in the
     * record, -1 meaning no string. A length read there is followed by the chars from pos + 2,
     * which TextMetrics.copyChars appends.
     */
    private static String readStringAt(byte[] item, int field) {
        short pos;
        if ((pos = (short) ByteReader.readShort(item, (field == 0) ? 20 : 21)) == -1)
            return null;

        int length = TextMetrics.readLength(item, pos);
        StringBuffer result = new StringBuffer(length >> 1);

        TextMetrics.copyChars(item,
                pos + 2,
                TextMetrics.readLength(item, pos),
                result);

        return result.toString();
    }

    /**
     * Option texts (field 0) of every selected option joined by ';', or null when none is
     * selected. The first argument is the value table and the second the row holding the options.
     */
    public static String joinValues(Vector vals, Vector values, byte[] item) {
        Vector vector = splitValues(vals, values, item, 0, 2);
        int sz = vector.size();

        if (sz > 0) {
            StringBuffer ret = new StringBuffer();

            for (int i = 0; i < sz; i++) {
                ret.append(vector.elementAt(i));
                if (sz > 1 && i < (sz - 1)) {
                    ret.append(";");
                }
            }
            return ret.toString();
        }
        return null;
    }

    /**
     * Scope 0 lists option numbers: for multiple choice (flag 8) each selected number followed by
     * empty strings up to the option count, otherwise only the first; e.g. selections {1, 3} of 4
     * options give "1", "3", "", "". Other scopes list option texts, where field 2 uses text 1 and
     * falls back to text 0 when that is empty.
     */
    private static Vector splitValues(Vector values, Vector v, byte[] item,
                                      int field, int scope) {
        char[] indices = readCharsOf(values, item, 1);
        int szc = indices.length;

        Vector ret = new Vector();
        StringBuffer value;
        int pos = ByteReader.readField(item, Widget.FIELD_COUNTS, 0);
        int sz = ByteReader.readField(item, Widget.FIELD_COUNTS, 1);
        boolean withNulls = TextMetrics.hasFlag((byte) ByteReader.readShort(item, 22), 8);

        try {
            if (scope == 0) {
                if (withNulls) {
                    for (int i = 0; i < szc; i++) {
                        ret.addElement(Integer.toString(indices[i]));
                    }

                    for (int i = 0; i < (sz - szc); i++) {
                        ret.addElement("");
                    }
                } else {
                    ret.addElement(Integer.toString(indices[0]));
                }
            } else {
                value = new StringBuffer();
                for (int i = 0; i < szc; i++) {
                    int pm;
                    byte[] option;
                    // Each selected number is offset by the range start to find its record;
                    // records that are not type 10 are skipped. Any exception, such as a number
                    // past the row's end, is caught and the values gathered so far are returned.
                    if ((pm = indices[i] + pos) != -1
                            && (option = (byte[]) v.elementAt(pm))[0] == 10) {
                        if (field == 2) {
                            ByteReader.appendText(option, Widget.FIELD_TEXT, 1, value);
                            if (value.length() == 0) {
                                ByteReader.appendText(option, Widget.FIELD_TEXT, 0, value);
                            }
                        } else {
                            ByteReader.appendText(option, Widget.FIELD_TEXT, field, value);
                        }
                        ret.addElement(value.toString());
                        value.setLength(0);
                    }
                }
            }
        } catch (Exception ex) {
        }

        return ret;
    }

    /**
     * Returns the flag short at index 22 that the other methods test with hasFlag.
     */
    public static int getFlags(byte[] item) {
        return ByteReader.readShort(item, 22);
    }

    /**
     * Finds the first member after element 0 whose string slot 1 equals name and stores value as
     * its edit through setCharsFor mode 1; returns whether one was found.
     */
    public final boolean updateValue(Vector items, String name, String value) {
        if (items == null || items.isEmpty() || TextMetrics.isEmpty(name)) {
            return false;
        }

        String id;
        byte[] item;
        boolean found = false;
        int sz = items.size();

        for (int i = 1; i < sz; i++) {
            item = (byte[]) items.elementAt(i);
            id = readStringAt(item, 1);
            if (name.equals(id)) {
                setCharsFor((short) ByteReader.readShort(item, 24),
                        ((value == null) ? null : value.toCharArray()), 1);
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Records charValue as an edit (mode 1).
     */
    public final void setChars(int position, char[] charValue) {
        setCharsFor(position, charValue, 1);
    }

    /**
     * Mode 1 keeps an edit only when it differs from the original; e.g. original "abc" and value
     * "abc" clear slot 1. Other modes replace the original and leave any edit. Negative positions
     * are ignored; positions past the table throw.
     */
    public final void setCharsFor(int position, char[] charValue, int mode) {
        if (position < 0) {
            return;
        }

        char[][] pair;
        char[] value;

        pair = (char[][]) widget.charTable.elementAt(position);
        value = pair[0];

        if (mode == 1) {
            if (TextMetrics.sameChars(charValue, value)) {
                pair[1] = null;
            } else {
                pair[1] = charValue;
            }
        } else {
            pair[0] = charValue;
        }
    }

    /**
     * The same key at index 24 that locates the item's value pair.
     */
    public static int getIndex(byte[] item) {
        return ByteReader.readShort(item, 24);
    }

    /**
     * Replaces $name and $(name) references; mode 1 substitutes the variable values,
     * any other mode rewrites them as $(name).
     */
    public static String expandVariables(String target, int mode, int offset) {
        // Each pass replaces one reference. The scan after '$' stops at ')' (which is consumed),
        // at another '$', or at a non-identifier char, and each '(' moves the name start past it.
        // ref is the name, and next is set so the following pass searches only after the inserted
        // value, which is never rescanned.
        String result;

        for (; !TextMetrics.isEmpty(target); target = result) {
            int start;
            if ((start = target.indexOf('$', offset)) == -1) {
                return target;
            }

            int next = 0;
            Hashtable table = Widget.variables;
            int length = target.length();
            int opened;
            int pos = opened = start + 1;
            int end = length;

            for (int i = opened; i < length; i++) {
                char current = target.charAt(i);

                if (current == ')') {
                    end = pos + 1;
                    break;
                }
                if (current == '(') {
                    opened++;
                } else {
                    if (current == '$') {
                        end = pos;
                        // A '$' straight after the first one adds one to next, so the search
                        // resumes one char later.
                        if (opened == pos) {
                            next++;
                        }
                        break;
                    }
                    if (!TextMetrics.isIdentChar(current)) {
                        end = pos;
                        break;
                    }
                }

                pos++;
            }

            // Traces: "a$x/b" with x mapped to "1" gives start 1, ref "x", end 3 and result
            // "a1/b"; "$(ab)" gives ref "ab" and end 5, the whole string, so the result is just
            // the value.
            String ref = target.substring(opened, pos);
            String value = "";

            // Mode 1 drops any ":attribute" part and uses the value from Widget.variables, or an
            // empty string when the name is unknown; other modes rewrite the reference as
            // "$(name)".
            if (mode == 1) {
                int attrPosition = ref.indexOf(':');
                if (attrPosition != -1) {
                    ref = ref.substring(0, attrPosition);
                }

                if (table.get(ref) != null) {
                    value = (String) table.get(ref);
                }
            } else {
                value = TextMetrics.concat("$(", ref, ")");
            }

            next += start + value.length();
            result = (start == 0 && end == length)
                    ? value
                    : TextMetrics.concat(target.substring(0, start), value, target.substring(end)).toString();
            offset = next;
        }

        return target;
    }

    /**
     * Refreshes Widget.variables from the widget's rows, then replaces references in every target
     * in place.
     */
    private void applyVariables(String[] targets, Vector rowSet, byte[] item) {
        buildVariableMap(rowSet, item);

        int sz = targets.length;

        for (int i = 0; i < sz; i++) {
            targets[i] = expandVariables(targets[i], 1, 0);
        }
    }

    /**
     * The variable table is rebuilt from the rows even when target has no '$'.
     */
    public final String expand(String target, byte[] item) {
        if (TextMetrics.isEmpty(target)) {
            return target;
        }

        buildVariableMap(null, item);

        if (target.indexOf('$') == -1) {
            return target;
        }

        return expandVariables(target, 1, 0);
    }

    /**
     * Fills the static Widget.variables: first type 26 members of the given row (scope 5), then
     * type 9 and 7 members of every other row (scope 4). Values of all but type 7 entries are
     * expanded against the table as filled so far, and a later name overwrites an earlier one;
     * names not collected here keep their old values. With a null row only the second step runs,
     * over all rows.
     */
    private void buildVariableMap(Vector row, byte[] item) {
        Vector items = row;
        Vector rows = widget.rowList;
        Vector vars = new Vector();
        Vector vals = new Vector();
        Vector meta = new Vector();
        int sz = rows.size();

        collectTexts(items, item, 5, vars, vals);
        int own = vars.size();

        for (int i = 0; i < sz; i++) {
            Vector current = (Vector) rows.elementAt(i);
            if (items != current) {
                collectTexts(current, item, 4, vars, vals, meta);
            }
        }

        sz = vars.size();

        for (int i = 0; i < sz; i++) {
            byte[] ord = null;
            // The first collectTexts call records no metadata, so meta index i - own lines up with
            // pair i.
            if (i >= own) {
                ord = (byte[]) meta.elementAt(i - own);
            }

            String name = (String) vars.elementAt(i);
            String value = (String) vals.elementAt(i);

            if (ord == null || ord[0] != 7) {
                value = expandVariables(value, 1, 0);
            }

            Widget.variables.put(name, value);
        }

        vars.removeAllElements();
        vals.removeAllElements();
    }

    /**
     * Resolves a pending focus request once no lock is held; pendingMode -1 means none. The search
     * starts just after startIndex of startReader, and the cursor is stored in
     * foundReader/foundIndex even when nothing matched, in which case it is still the start
     * position. Mode 0 focuses and saves the item only if it is selectable; other modes call
     * focusItem with pendingMode as nType.
     */
    public final void applyPendingFocus() {

        if (widget.lockCount > 0) {
            return;
        }

        if (widget.pendingMode != -1) {
            ByteReader[] sParent = {widget.startReader};
            int[] nPosInParent = {widget.startIndex};

            byte[] pRecord = findItem(widget.root, Widget.FOCUSABLE, null, sParent, nPosInParent, 1);

            widget.foundReader = sParent[0];
            widget.foundIndex = nPosInParent[0];
            if (pRecord == null) return;

            if (widget.pendingMode == 0) {
                if (widget.isSelectable(sParent[0], nPosInParent[0])) {
                    widget.focusReader = widget.savedReader = sParent[0];
                    widget.focusIndex = widget.savedIndex = nPosInParent[0];
                    return;
                }
            } else {
                focusItem(sParent[0], nPosInParent[0], widget.pendingMode);
            }
        }
    }

    /**
     * Skips the four header chars holding the two hashes; e.g. a 7-char entry yields a 3-char
     * value.
     */
    private static String stringFromChars(char[] cacheRecord) {
        return new String(cacheRecord, 4, cacheRecord.length - 4);
    }

    /**
     * urlHash is compared with the first header int, which entries written by this class fill with
     * hashPrefix of the address. The first match wins, and new entries are inserted at the front.
     */
    public static String lookupString(int urlHash, String name) {
        // Empty names return null without scanning; an entry's second header int (char 2) holds
        // the name hash.
        if (TextMetrics.isNotEmpty(name)) {
            int ncode = name.hashCode();
            char[] candidate;

            for (int i = 0; i < recordCache.size(); i++) {
                candidate = (char[]) recordCache.elementAt(i);
                if ((TextMetrics.readIntAt(candidate, 0) == urlHash)
                        && ((TextMetrics.readIntAt(candidate, 2) == ncode))) {
                    return stringFromChars(candidate);
                }
            }
        }

        return null;
    }

    /**
     * Empties the shared cache for every instance.
     */
    public static void clearCache() {
        recordCache.removeAllElements();
    }

    /**
     * The cache is trimmed in place, so dropped entries are gone from memory too. Returns null in
     * formCacheMode 2 or on any write error.
     */
    public static byte[] serializeCache() {
        // The limit is capped at 2048 bytes, counting two bytes per char. Consecutive entries with
        // the same address hash form a group, and when the running size passes the limit
        // everything from the start of the current group to the end is removed. E.g. limit 100 and
        // 20-char entries (40 bytes) in groups A, A, B: totals 40, 80, 120, so the overflow at
        // index 2 removes B and any later entries. If the first group overflows the whole cache is
        // emptied.
        if (Bootstrap.formCacheMode == 2) return null;

        char[] buff;

        int len = 0;
        int prevKind = 0;
        int offset = 0;
        int limit = Bootstrap.cacheLimit();

        limit = (limit < 2048) ? limit : 2048;

        // drop whole groups from the end once the size limit is exceeded
        for (int i = 0; i < recordCache.size(); i++) {
            buff = (char[]) recordCache.elementAt(i);
            int kind = TextMetrics.readIntAt(buff, 0);
            if (prevKind != kind) {
                offset = i;
                prevKind = kind;
            }

            len += (buff.length << 1);

            if (len > limit) {
                for (int j = recordCache.size() - 1; j >= offset; j--)
                    recordCache.removeElementAt(j);
                break;
            }
        }

        ByteArrayOutputStream bos = null;
        DataOutputStream out = null;

        try {
            bos = new ByteArrayOutputStream();
            out = new DataOutputStream(bos);

            // Layout: a short entry count, then for each entry a short char count followed by its
            // chars, all passed through TextMetrics.encodeBytes.
            len = recordCache.size();
            out.writeShort(len);

            for (int i = 0; i < len; i++) {
                buff = (char[]) recordCache.elementAt(i);
                out.writeShort(buff.length);

                for (int j = 0; j < buff.length; j++) {
                    out.writeChar(buff[j]);
                }
            }

            return TextMetrics.encodeBytes(bos.toByteArray());
        } catch (Exception ex) {
            return null;
        } finally {
            TextMetrics.closeQuietly(bos);
            TextMetrics.closeQuietly(out);
        }
    }

    /**
     * Reads the layout serializeCache writes and appends the entries to the existing cache without
     * clearing it; a null argument does nothing, and on a read error the entries read before the
     * failure stay.
     */
    public static void deserializeCache(byte[] result) {
        if (result == null) {
            return;
        }

        ByteArrayInputStream bis = null;
        DataInputStream in = null;
        char[] buff;

        try {
            TextMetrics.inflate(result);
            bis = new ByteArrayInputStream(result);
            in = new DataInputStream(bis);
            short len = in.readShort();
            for (int i = 0; i < len; i++) {
                buff = new char[in.readShort()];
                for (int j = 0; j < buff.length; j++) {
                    buff[j] = in.readChar();
                }

                recordCache.addElement(buff);
            }

        } catch (Exception ex) {
            return;
        } finally {
            TextMetrics.closeQuietly(bis);
            TextMetrics.closeQuietly(in);
        }
    }

    /**
     * Stores the marked field values of an action record under its address hash. value "2" first
     * removes every entry for that address. Each type 7 or -1 marker stores one field, inserted at
     * the front, and the first -1 ends the loop; the index shifts by one when the names have one
     * more entry than the markers. Null values are stored as empty.
     */
    public static void applyCacheEntry(Object[] target, String value) {
        int targetCode = hashPrefix((String) target[0]);
        String[] varNames = (String[]) target[5];
        String[] varValues = (String[]) target[6];
        byte[] cacheMarker = (byte[]) target[12];

        if (value.equals("2")) {
            for (int i = recordCache.size() - 1; i >= 0; i--) {
                if (TextMetrics.readIntAt(((char[]) recordCache.elementAt(i)), 0) == targetCode) {
                    recordCache.removeElementAt(i);
                }
            }
        }

        for (int i = 0; i < cacheMarker.length; i++) {
            if (cacheMarker[i] == 7 || cacheMarker[i] == -1) {
                int index = (cacheMarker.length == varNames.length) ? i : i + 1;

                int ncode = varNames[index].hashCode();
                String values = varValues[index];
                char[] buff;

                if (values == null) {
                    buff = new char[0];
                } else {
                    buff = values.toCharArray();
                }
                // The four header chars hold two ints: writeIntAt at 0 for the address hash and at
                // 2 for the name hash, matching readIntAt in the lookups.
                char[] result = new char[4 + buff.length];
                TextMetrics.writeIntAt(result, 0, targetCode);
                TextMetrics.writeIntAt(result, 2, ncode);

                for (int j = 4; j < result.length; j++) {
                    result[j] = buff[j - 4];
                }
                // Front insertion makes the newest entry the one lookupString and runAction meet
                // first.
                recordCache.insertElementAt(result, 0);
                if (cacheMarker[i] == -1) {
                    return;
                }
            }
        }

    }

    /**
     * Joins label, string-table entries 142 and 143 each followed by ':', and markVal, with a
     * backquote before each of the last three parts.
     */
    private static String concatWithLabels(String label, String markVal) {
        StringBuffer result = new StringBuffer(label);

        result.append("`");
        result.append(StringTable.getString(142));
        result.append(":");
        result.append("`");
        result.append(StringTable.getString(143));
        result.append(":");
        result.append("`");
        result.append(markVal);

        return result.toString();
    }

    /**
     * Hashes the address up to any '?', so addresses differing only in their query share cache
     * entries; e.g. "a?x=1" and "a?x=2" hash alike. An empty or null address gives 0.
     */
    public static int hashPrefix(String url) {
        if (!TextMetrics.isNotEmpty(url))
            return 0;

        int pos = url.indexOf('?');

        if (pos >= 0)
            url = url.substring(0, pos);

        return url.hashCode();
    }

    /**
     * Replaces the cache with a new empty Vector, discarding all entries, after the same CalraRel
     * call as the static initializer.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ab");
        recordCache = new Vector(20);
    }

    /**
     * Drops the cache; every cache method throws until staticClinitSuperClone runs again.
     */
    public static void staticSuperCleaningRoutine() {
        recordCache = null;
    }
}
