/*
 * Shows a scrollable list of actions, each paired with the key that triggers it, and lets the user
 * reassign keys. Up and down move the selection, left, right and pointer drags page through the
 * list, and a tap selects a row. Pressing a key, or a key after '#', swaps key codes between the
 * selected action and whichever action holds that key. The static items table is shared by every
 * instance and by the static lookups findKeyCode, charsForKey and getItemLabel. OK saves it, Help
 * rebuilds the defaults, and Cancel reloads through Bootstrap. Key events enter through CalraRel
 * and are handled in __keyPressed. rowSpans caches how many text lines each label needs, and paint
 * and scrolling are both laid out from it.
 */
package unnamed;

import cn.uc.application.app.WebClient;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import calrarel.FakeDisplay;
import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public final class MultiTapCanvas extends Canvas implements CommandListener, PublicKeys {
    private FakeDisplay display;
    
    private AppState state;
    
    private int selectedIndex = 0;
    
    /**
     * Pixel distance from the top of the whole list to the top of the screen; paint subtracts it
     * from each row's y.
     */
    private int scrollOffset = 0;
    
    private int fontId = 0;
    
    /**
     * Height of one text line plus one pixel; a row's height is this times its span.
     */
    private int rowHeight = 0;
    
    /**
     * Number of text lines each item's label occupies, one byte per entry of items; buildRowSpans
     * estimates it and paint corrects it.
     */
    private byte[] rowSpans;
    
    // #가 눌려 다음 키를 # 조합으로 받을지 여부
    private boolean hashPending = false;
    
    // #가 눌려진 시간
    private long hashPressTime;
    
    // 각 항목: {설명, short[]{기본 키 코드, 할당된 키 코드}}
    public static Object[] items;
    
    /**
     * Pairs of {item base code, value}; charsForKey matches its argument against the second entry
     * and uses the first to find the item.
     */
    static short[][] keyMap;
    
    /**
     * Rebuilt whenever paint receives a different Graphics object, so it always draws on the
     * current one.
     */
    private GraphicsWrapper painter;
    
    static {
        CalraRel.classLoaded("a");
        StringTable.getString(52);
        items = null;
        keyMap = new short[][]{
            new short[]{ 48, 1 },
            new short[]{ -1001, 2 },
            new short[]{ -1003, 4 },
            new short[]{ -1006, 5 },
            new short[]{ 42, 14 },
            new short[]{ 57, 11 },
            new short[]{ 55, 12 },
            new short[]{ -1005, 13 },
            new short[]{ -1004, 22 },
            new short[]{ -1007, 24 },
            new short[]{ -1009, 89 },
            new short[]{ -1015, 33 },
            new short[]{ -1008, 44 },
            new short[]{ -1017, 45 },
            new short[]{ -1013, -100 },
            new short[]{ 49, 102 },
            new short[]{ 51, 21 }
        };
    }
    
    public MultiTapCanvas(FakeDisplay display, AppState state) {
        this.display = display;
        this.state = state;
        // items is static, so only the first canvas built while it is null creates the defaults
        // and calls Bootstrap.loadKeyMap; later canvases reuse the table as it stands.
        if (items == null) {
            buildItems();
            Bootstrap.loadKeyMap();
        }
        fontId = AppState.fontId;
        // Measured before buildRowSpans, because row spans and row heights both depend on this
        // font.
        rowHeight = TextMetrics.lineHeight(fontId) + 1;
        setFullScreenMode(false);
        addCommand(new Command(StringTable.getString(25), Command.OK, 1));
        addCommand(new Command(StringTable.getString(253), Command.HELP, 1));
        addCommand(new Command(StringTable.getString(8), Command.CANCEL, 2));
        setCommandListener(this);
        // Must run after fontId is set and items exist, since it measures labels with that
        // font.
        buildRowSpans();
    }
    
    /**
     * Rebuilds items with its default assignments. Digit and '*' items get their own codes. The
     * next eleven items get '#' codes from -1048 to -1057 plus -1042 and -1035, and the rest get
     * -1111, meaning unassigned. The optional item is added only when AppState.hasExtendedKeys()
     * is true, so every index after it shifts by one.
     */
    public static void buildItems() {
        Vector vector = new Vector();
        vector.addElement(new Object[]{StringTable.getString(5), new short[]{48, 48}});
        vector.addElement(new Object[]{StringTable.getString(338), new short[]{49, 49}});
        vector.addElement(new Object[]{StringTable.getString(360), new short[]{50, 50}});
        vector.addElement(new Object[]{StringTable.getString(361), new short[]{51, 51}});
        vector.addElement(new Object[]{StringTable.getString(362), new short[]{52, 52}});
        vector.addElement(new Object[]{StringTable.getString(28), new short[]{53, 53}});
        vector.addElement(new Object[]{StringTable.getString(363), new short[]{54, 54}});
        vector.addElement(new Object[]{StringTable.getString(8), new short[]{55, 55}});
        vector.addElement(new Object[]{StringTable.getString(364), new short[]{56, 56}});
        vector.addElement(new Object[]{StringTable.getString(305), new short[]{57, 57}});
        vector.addElement(new Object[]{StringTable.getString(303), new short[]{42, 42}});
        vector.addElement(new Object[]{StringTable.getString(1), new short[]{-1001, -1048}});
        vector.addElement(new Object[]{StringTable.getString(34), new short[]{-1002, -1049}});
        vector.addElement(new Object[]{StringTable.getString(6), new short[]{-1003, -1050}});
        vector.addElement(new Object[]{StringTable.getString(365), new short[]{-1004, -1051}});
        vector.addElement(new Object[]{StringTable.getString(315), new short[]{-1005, -1052}});
        vector.addElement(new Object[]{StringTable.getString(301), new short[]{-1006, -1053}});
        vector.addElement(new Object[]{StringTable.getString(366), new short[]{-1007, -1054}});
        vector.addElement(new Object[]{StringTable.getString(320), new short[]{-1008, -1055}});
        vector.addElement(new Object[]{StringTable.getString(350), new short[]{-1009, -1056}});
        vector.addElement(new Object[]{StringTable.getString(367), new short[]{-1010, -1057}});
        vector.addElement(new Object[]{StringTable.getString(368), new short[]{-1011, -1042}});
        vector.addElement(new Object[]{StringTable.getString(233), new short[]{-1012, -1035}});
        vector.addElement(new Object[]{StringTable.getString(234), new short[]{-1013, -1111}});
        vector.addElement(new Object[]{StringTable.getString(3), new short[]{-1014, -1111}});
        vector.addElement(new Object[]{StringTable.getString(0), new short[]{-1015, -1111}});
        vector.addElement(new Object[]{StringTable.getString(325), new short[]{-1016, -1111}});
        vector.addElement(new Object[]{StringTable.getString(322), new short[]{-1017, -1111}});
        vector.addElement(new Object[]{StringTable.getString(369), new short[]{-1018, -1111}});
        if (AppState.hasExtendedKeys()) {
            vector.addElement(new Object[]{StringTable.getString(370), new short[]{-1019, -1111}});
        }
        vector.addElement(new Object[]{StringTable.getString(336), new short[]{-1020, -1111}});
        vector.addElement(new Object[]{StringTable.getString(371), new short[]{-1021, -1111}});
        vector.addElement(new Object[]{StringTable.getString(386), new short[]{-1023, -1111}});
        vector.addElement(new Object[]{StringTable.getString(387), new short[]{-1024, -1111}});
        
        items = new Object[vector.size()];
        vector.copyInto(items);
        vector.removeAllElements();
    }
    
    /**
     * Does nothing on a missing or empty table; otherwise saves through Bootstrap and then
     * notifies WebClient.mainScreen.
     */
    private static void commitItems() {
        if (items == null || items.length <= 0) {
            return;
        }
        Bootstrap.saveKeyMap();
        WebClient.mainScreen.onKeyMapChanged();
    }
    
    public static void reloadItems() {
        buildItems();
        commitItems();
    }
    
    /**
     * Assigned code of an item, or -1111 (unassigned) for a missing table or an index out of
     * range.
     */
    private static short getItemCode(int index) {
        if (items == null || items.length <= 0) {
            return -1111;
        }
        if (index < 0 || index > items.length - 1) {
            return -1111;
        }
        return ((short[])((Object[])items[index])[1])[1];
    }
    
    /**
     * Ignores an index out of range instead of throwing.
     */
    private static void setItemCode(short value, int index) {
        if (items == null || items.length <= 0) {
            return;
        }
        if (index < 0 || index > items.length - 1) {
            return;
        }
        ((short[])((Object[])items[index])[1])[1] = value;
    }
    
    /**
     * A positive code becomes that single character. A negative code becomes '#' followed by the
     * character with value -(code + 1000), so -1048 gives "#0". -1111 gives null.
     */
    private static char[] keyToChars(short key) {
        char[] chars = null;
        if (key == -1111) {
            return null;
        }
        if (key > 0) {
            chars = new char[]{(char)key};
        }
        else {
            chars = new char[]{'#', (char)-(key + 1000)};
        }
        return chars;
    }
    
    /**
     * Returns the label of the first item whose assigned code matches, or null if none does.
     */
    public static String getItemLabel(short itemCode) {
        if (items == null || items.length <= 0) {
            return null;
        }
        boolean found = false;
        int i;
        for (i = 0; i < items.length; i++) {
            if (itemCode == ((short[])((Object[])items[i])[1])[1]) {
                found = true;
                break;
            }
        }
        if (!found) {
            return null;
        }
        return (String)((Object[])items[i])[0];
    }
    
    /**
     * Turns a key and shift flag into an assigned code, and returns the base code of the item
     * holding it, or -9999 when none does. Shifted 48 becomes -1048, which by default belongs to
     * the item with base code -1001.
     */
    public static short findKeyCode(int key, boolean shift) {
        short baseCode;
        if (shift) {
            baseCode = (short)(-key - 1000);
        }
        else {
            baseCode = (short)key;
        }
        
        boolean found = false;
        int i;
        for (i = 0; items != null && i < items.length; i++) {
            if (getItemCode(i) == baseCode) {
                found = true;
                break;
            }
        }
        if (!found) {
            return -9999;
        }
        return getItemBaseCode(i);
    }
    
    /**
     * Fixed base code that identifies an item; -9999 for a missing table or an index out of range.
     */
    private static short getItemBaseCode(int index) {
        if (items == null || items.length <= 0) {
            return -9999;
        }
        if (index < 0 || index > items.length - 1) {
            return -9999;
        }
        return ((short[])((Object[])items[index])[1])[0];
    }
    
    /**
     * Maps through keyMap, then items, to the characters currently assigned. 2 matches the pair
     * {-1001, 2}, and the item with base -1001 holds -1048 by default, giving "#0". items must
     * already be built, since the second loop reads it without a null check.
     */
    public static char[] charsForKey(short key) {
        boolean found = false;
        short baseCode = 0;
        int i;
        for (i = 0; i < keyMap.length; i++) {
            if (key == keyMap[i][1]) {
                found = true;
                baseCode = keyMap[i][0];
                break;
            }
        }
        if (!found) {
            return null;
        }
        key = baseCode;
        found = false;
        for (i = 0; i < items.length; i++) {
            if (getItemBaseCode(i) == key) {
                found = true;
                break;
            }
        }
        if (!found) {
            return null;
        }
        char[] chars = keyToChars(getItemCode(i));
        if (chars != null) {
            return chars;
        }
        return null;
    }
    
    /**
     * Clears the screen, then for each visible row draws the selection bar, one or two key boxes
     * and the wrapped label.
     */
    protected final void paint(Graphics graphics) {
        if (items == null) {
            return;
        }
        if (painter == null || painter.graphics != graphics) {
            painter = new GraphicsWrapper(graphics);
        }
        painter.setColor(0xEEF4F8);
        painter.fillRect(0, 0, getWidth(), getHeight());
        int y = 0;
        for (int index = 0; index < items.length; index++) {
            // Rows that start below the bottom edge are skipped, but rows above the view are still
            // drawn at negative y; y advances for every row either way.
            if (y <= scrollOffset + getHeight()) {
                int x = 0;
                int rowY = y - scrollOffset;
                if (index == selectedIndex) {
                    painter.setColor(0x2F63D8);
                    painter.fillRect(0, rowY - 1, getWidth(), getRowHeight(index) + 2);
                }
                // An unassigned item (-1111) gets null characters, which draws one blank box.
                char[] chars = keyToChars(((short[])((Object[])items[index])[1])[1]);
                String desc = (String)((Object[])items[index])[0];
                x += 2;
                rowY++;
                int keyWidth = getKeyColumnWidth();
                int keyCount = (chars != null) ? chars.length : 1;
                for (int i = 0; i < keyCount; i++) {
                    painter.setColor(0x2A303F);
                    int boxWidth;
                    // With a key column 30 pixels wide, a single box is 27 pixels and each of two
                    // boxes is (30 - 2) / 2 - 1 = 13.
                    if (keyCount < 2) {
                        boxWidth = keyWidth - 3;
                    }
                    else {
                        boxWidth = (keyWidth - 2) / 2 - 1;
                    }
                    painter.fillRect(x, rowY + 1, boxWidth, rowHeight - 4);
                    painter.fillRect(x + 1, rowY, boxWidth - 2, rowHeight - 2);
                    painter.setColor(0xFFFFFF);
                    painter.setFont(TextMetrics.getFont(fontId));
                    if (chars == null) {
                        painter.drawString(" ", x + boxWidth / 2, rowY, Graphics.HCENTER | Graphics.TOP);
                    }
                    else {
                        painter.drawString(new String(chars, i, 1), x + boxWidth / 2, rowY, Graphics.HCENTER | Graphics.TOP);
                    }
                    x += boxWidth + 1;
                }
                x = keyWidth + 5;
                if (index == selectedIndex) {
                    painter.setColor(0xFFFFFF);
                }
                else {
                    painter.setColor(0x2A303F);
                }
                // drawWrappedText reports the lines it actually used. A difference from the cached
                // span is stored and a second paint is requested, so the layout settles on the
                // measured heights.
                int span = painter.drawWrappedText(desc.toCharArray(), x, rowY, getLabelWidth(), getRowHeight(index));
                if (rowSpans[index] != span) {
                    rowSpans[index] = (byte)span;
                    repaint();
                }
            }
            y += getRowHeight(index);
        }
    }
    
    /**
     * CalraRel.previewCommandAction can take the command first. OK saves and shows a message, Help
     * rebuilds the defaults and saves them, and Cancel reloads through Bootstrap and returns to
     * state.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (CalraRel.previewCommandAction(this, command, displayable)) {
            return;
        }
        if (command.getCommandType() == Command.OK) {
            commitItems();
            state.showMessage(StringTable.getString(495), state);
        }
        else if (command.getCommandType() == Command.HELP) {
            buildItems();
            commitItems();
            repaint();
        }
        else if (command.getCommandType() == Command.CANCEL) {
            Bootstrap.loadKeyMap();
            display.setCurrent(state);
        }
    }
    
    /**
     * Key events go through CalraRel first; the handling itself is in __keyPressed.
     */
    public void keyPressed(int nKeyCode) {
        CalraRel.globalKeyPressed(this, nKeyCode);
    }
    
    /**
     * Scrolls only when the selected row is not fully on screen, and then puts its top at the top
     * of the screen.
     */
    private void clampScroll() {
        int top = getRowOffset(selectedIndex, Graphics.TOP);
        int bottom = getRowOffset(selectedIndex, Graphics.BOTTOM);
        if (top < scrollOffset || bottom > scrollOffset + getHeight()) {
            scrollOffset = top;
        }
    }
    
    private boolean dragging = false;
    
    private int pointerY = 0;
    
    protected final void pointerPressed(int pointerX, int pointerY) {
        this.pointerY = pointerY;
    }
    
    protected final void pointerDragged(int pointerX, int pointerY) {
        dragging = true;
    }
    
    protected final void pointerReleased(int pointerX, int pointerY) {
        // Any drag counts only if the release point is more than 15 pixels from the press point
        // vertically. A downward drag pages with direction 1, an upward one with -1; otherwise the
        // release acts as a tap.
        if (dragging && Math.abs(pointerY - this.pointerY) > 15) {
            scrollPage((pointerY - this.pointerY > 1) ? 1 : -1);
        }
        else {
            // A tap below the last row is ignored. A negative position, which needs a negative
            // scrollOffset, selects the last item.
            int index = rowIndexAt(pointerY + scrollOffset);
            if (index > items.length - 1) {
                return;
            }
            if (index < 0) {
                index = items.length - 1;
            }
            selectedIndex = index;
            clampScroll();
            repaint();
        }
        dragging = false;
    }
    
    /**
     * Wraps around at both ends; directions other than -1 and 1 do nothing.
     */
    private void moveSelection(int direction) {
        if (direction == -1) {
            if (--selectedIndex < 0) {
                selectedIndex = items.length - 1;
            }
        }
        else if (direction == 1) {
            if (++selectedIndex > items.length - 1) {
                selectedIndex = 0;
            }
        }
    }
    
    /**
     * Direction -1 looks one screen below the current offset and 1 looks one screen above. The row
     * found there is selected, and clampScroll brings it into view.
     */
    private void scrollPage(int direction) {
        if (direction != -1 && direction != 1) {
            return;
        }
        int offset = (direction == -1) ? (scrollOffset + getHeight()) : (scrollOffset - getHeight());
        int index = rowIndexAt(offset);
        // Past the end of the list the selection wraps to the first row. Above the top it goes to
        // the first row, unless that row is already selected.
        if (index < rowSpans.length) {
            if (index < 0) {
                if (selectedIndex == 0) {
                    // From the first row, paging up jumps to the screen-aligned page holding the
                    // list's end. For a list 250 pixels tall on a 100-pixel screen that is offset
                    // 200.
                    offset = getRowOffset(rowSpans.length - 1, Graphics.BOTTOM) / getHeight() * getHeight();
                    index = rowIndexAt(offset);
                }
                else {
                    index = 0;
                }
            }
        }
        else {
            index = 0;
        }
        selectedIndex = index;
        clampScroll();
        repaint();
    }
    
    /**
     * Estimates lines as the label's width divided by the label column width, rounded up. 130
     * pixels in a 100-pixel column gives 2, and an empty label gives 0.
     */
    private void buildRowSpans() {
        if (items == null || items.length == 0) {
            rowSpans = new byte[0];
            return;
        }
        rowSpans = new byte[items.length];
        int labelWidth = getLabelWidth();
        for (int i = 0; i < items.length; i++) {
            String label = (String)((Object[])items[i])[0];
            int rows = (TextMetrics.stringWidth(fontId, label) + labelWidth - 1) / labelWidth;
            rowSpans[i] = (byte)rows;
        }
    }
    
    /**
     * Room for three characters of the current font.
     */
    private int getKeyColumnWidth() {
        return TextMetrics.getCharWidth(fontId) * 3;
    }
    
    /**
     * Screen width minus the key column and the 5-pixel gap that paint also leaves before labels.
     */
    private int getLabelWidth() {
        return getWidth() - getKeyColumnWidth() - 5;
    }
    
    private int getRowHeight(int index) {
        return rowSpans[index] * rowHeight;
    }
    
    /**
     * Sum of the heights of the rows before index. Graphics.BOTTOM also adds the row itself,
     * giving the y of its lower edge.
     */
    private int getRowOffset(int index, int anchor) {
        if (anchor == Graphics.BOTTOM) {
            index += 1;
        }
        int y = 0;
        for (int i = 0; i < rowSpans.length && i < index; i++) {
            y += getRowHeight(i);
        }
        return y;
    }
    
    /**
     * Index of the first row whose bottom edge is at or below offset. With two 20-pixel rows,
     * offset 25 gives 1 and offset 0 gives 0. A negative offset gives -1, and one past the end
     * gives rowSpans.length.
     */
    private int rowIndexAt(int offset) {
        int rowIndex = (offset < 0) ? -1 : 0;
        int y = 0;
        for (int i = 0; i < rowSpans.length; i++) {
            y += getRowHeight(i);
            if (offset <= y) {
                break;
            }
            rowIndex++;
        }
        return rowIndex;
    }
    

    // <clinit> and variant target clones (static):
    
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("a");
        StringTable.getString(52);
        items = null;
        keyMap = new short[][]{
            new short[]{ 48, 1 },
            new short[]{ -1001, 2 },
            new short[]{ -1003, 4 },
            new short[]{ -1006, 5 },
            new short[]{ 42, 14 },
            new short[]{ 57, 11 },
            new short[]{ 55, 12 },
            new short[]{ -1005, 13 },
            new short[]{ -1004, 22 },
            new short[]{ -1007, 24 },
            new short[]{ -1009, 89 },
            new short[]{ -1015, 33 },
            new short[]{ -1008, 44 },
            new short[]{ -1017, 45 },
            new short[]{ -1013, -100 },
            new short[]{ 49, 102 },
            new short[]{ 51, 21 }
        };
    }
    
    /**
     * Handles a key after CalraRel passes it on. '#' arms a prefix, arrows navigate, and any other
     * positive key code is assigned to the selected item by swapping.
     */
    public void __keyPressed(int keyCode) {
        int gameAction;
        boolean afterHash = hashPending;
        // An armed '#' expires after 50000 ms, and the next key is then treated as plain.
        if (System.currentTimeMillis() - hashPressTime > 50000L) {
            hashPending = false;
            afterHash = false;
        }
        // A second '#' while one is armed is not a prefix again; it falls through as key 35 after
        // '#', whose code -1035 is a default assignment.
        if (!hashPending && keyCode == Canvas.KEY_POUND) {
            hashPending = true;
            hashPressTime = System.currentTimeMillis();
            return;
        }
        hashPending = false;
        // Positive codes are compared directly with the game action constants, and other codes are
        // translated by getGameAction.
        if (keyCode > 0) {
            gameAction = keyCode;
        }
        else {
            gameAction = getGameAction(keyCode);
        }
        if (gameAction == Canvas.DOWN) {
            moveSelection(1);
        }
        else if (gameAction == Canvas.UP) {
            moveSelection(-1);
        }
        else if (gameAction == Canvas.LEFT) {
            scrollPage(-1);
        }
        else if (gameAction == Canvas.RIGHT) {
            scrollPage(1);
        }
        else if (keyCode > 0) {
            // After '#', key 48 looks for code -1048; without it, key 48 looks for 48.
            int baseCode = 0;
            if (afterHash) {
                baseCode = baseCode + (-keyCode - 1000);
            }
            else {
                baseCode += keyCode;
            }
            boolean found = false;
            int i;
            for (i = 0; i < items.length; i++) {
                if (getItemCode(i) == baseCode) {
                    found = true;
                    break;
                }
            }
            // The selected item takes the pressed code and the item that held it takes the
            // selected item's old code, so no code is ever held by two items. A code held by no
            // item changes nothing.
            if (found && i != selectedIndex) {
                int old = selectedIndex;
                int target = i;
                if (target >= 0 && target <= items.length - 1 && old >= 0 && old <= items.length - 1 && target != old) {
                    short temp = getItemCode(target);
                    setItemCode(getItemCode(old), target);
                    setItemCode(temp, old);
                }
            }
        }
        clampScroll();
        repaint();
    }
    
    public void keyRepeated(int keyCode) {
        CalraRel.globalKeyRepeated(this, keyCode);
    }
    
    /**
     * Repeats reach here through CalraRel and are ignored.
     */
    public void __keyRepeated(int keyCode) {
    }
    
    public void keyReleased(int keyCode) {
        CalraRel.globalKeyReleased(this, keyCode);
    }
    
    /**
     * Releases reach here through CalraRel and are ignored.
     */
    public void __keyReleased(int keyCode) {
    }
    
    /**
     * Clears both shared tables; items is rebuilt by the next constructor, but keyMap is only set
     * again by the static initializer or staticClinitSuperClone.
     */
    public static void staticSuperCleaningRoutine() {
        items = null;
        keyMap = null;
    }

}
