/*
 * Shows a grid of punctuation and symbol characters as a pushed screen and hands the chosen one to
 * a TextSink. show resets the selection, stores the sink and pushes the screen. setSize derives
 * the grid from the medium bold font, and position centres it and anchors it to the bottom of the
 * area. paint and both input handlers map a cell to chars as row * columns + col, and any choice
 * appends the character, calls clear on the sink and pops the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * Special character picker.
 */
public final class CharPicker extends Component {
    private static String selectLabel;
    private static String cancelLabel;

    private int cellWidth, cellHeight, originX;
    private int gridHeight;
    private int selRow, selCol;
    private int columns, rows;
    private TextSink listener;
    private char[] chars = {'.', ',', '\'', '?', '!', '"', '-', '(', ')', '@', '/',
            ':', '_', ';', '+', '&', '%', '*', '=', '<', '>', '$', '[',
            ']', '{', '}', '\\', '~', '^', '#', '|'};

    static {
        CalraRel.classLoaded("el");
        selectLabel = Strings.get("shGUICmdSelect");
        cancelLabel = Strings.get("shGUICmdCancel");
    }

    /**
     * Creates <code>CharPicker</code>.
     */
    protected CharPicker() {
        super(screenManager);
    }

    protected final void setSize(int w, int h) {
        width = w;
        this.height = h;
        // Cells are the width of 'M' plus 4 pixels. Example: width 176 and a 10-pixel 'M' give
        // cellWidth 14, columns (176 - 4) / 14 = 12, and rows 31 / 12 = 2, rounded up to 3 for the
        // 7 characters left over.
        cellWidth = ScreenManager.fontMediumBold.charWidth('M') + 4;
        columns = (width - 4) / cellWidth;
        rows = chars.length / columns;
        if (chars.length % columns != 0) rows++;
        cellHeight = ScreenManager.fontMediumBold.getHeight() + 4;
        // The 10 extra pixels leave 5 above the grid, which is the top + 5 offset used in paint
        // and onPointerReleased, and about 5 below it.
        gridHeight = 10 + rows * cellHeight;
        laidOut = true;
    }

    protected final void position(int x, int y) {
        // For x 0, width 176 and a 168-pixel grid, originX is (0 + 176 - 168) / 2 = 4. The
        // component is moved down so that its gridHeight-tall frame sits on the bottom edge of the
        // area.
        originX = (x + width - cellWidth * columns) / 2;
        super.position(x, y + height - gridHeight);
    }

    protected final boolean onKeyPressed(int key) {
        if (inputHandler != null && inputHandler.handleKey(key)) return true;

        // Key -7 closes the picker without sending a character.
        if (key == -7) {
            screenManager.popScreen(this);
            return true;
        }

        // 53 is the MIDP code for the digit 5; it and the listed negative codes pick the
        // highlighted character.
        if (key == -5 || key == -6 || key == -42 || key == 53) {
            listener.appendChar(chars[selRow * columns + selCol]);
            listener.clear();
            screenManager.popScreen(this);
            return true;
        }

        if (key == -3 || key == -38 || key == 52) {
            selCol--;
        } else if (key == -4 || key == -39 || key == 54) {
            selCol++;
        } else if (key == -1 || key == 50) {
            selRow--;
        } else if (key == -2 || key == 56) {
            selRow++;
        }

        // Horizontal moves wrap into the previous or next row, rows wrap from top to bottom, and a
        // cell past the last character resets the selection to 0, 0. Example with 12 columns:
        // moving right from row 2, column 6 (index 30) gives index 31, past the 31 characters, so
        // the selection jumps to the first cell.
        if (selCol < 0) {
            selRow--;
            selCol = columns - 1;
        }
        if (selCol >= columns) {
            selCol = 0;
            selRow++;
        }
        if (selRow < 0) selRow = rows - 1;
        if (selRow >= rows) selRow = 0;
        if (selRow * columns + selCol >= chars.length) {
            selRow = selCol = 0;
        }

        refresh();
        return true;
    }

    protected final boolean onPointerReleased(int x, int y) {
        // A tap above the frame dismisses the picker; a tap on an empty cell of the last row is
        // ignored but still reported as handled.
        if (y < top) {
            screenManager.popScreen(this);
            return true;
        }

        int col = (x - originX) / cellWidth;
        int row = (y - top - 5) / cellHeight;
        int index = row * columns + col;

        if (x >= originX && col < columns && index < chars.length) {
            listener.appendChar(chars[index]);
            listener.clear();
            screenManager.popScreen(this);
        }

        return true;
    }

    protected final void paint(Graphics g, boolean focused) {
        int index;

        // Draw frame
        ScreenManager.drawStretchedFrame(g, ThemeLoader.pickerFrame, left, top, width, gridHeight);

        // Draw grid
        g.setColor(ThemeLoader.pickerGridColor);
        g.drawRect(originX, top + 5, cellWidth * columns - 1, gridHeight - 11);
        g.setFont(ScreenManager.fontMediumBold);

        for (int i = 1; i < rows; i++) {
            g.drawLine(originX, top + 5 + cellHeight * i,
                    originX + cellWidth * columns - 1, top + 5 + cellHeight * i);
        }
        for (int i = 1; i < columns; i++) {
            g.drawLine(originX + cellWidth * i, top + 5,
                    originX + cellWidth * i, top + 5 + cellHeight * rows - 1);
        }

        // Draw selection
        g.setColor(ThemeLoader.pickerSelectionColor);
        // The fill is offset by one pixel and is one pixel smaller, so the grid lines stay visible
        // around the selected cell.
        g.fillRect(originX + 1 + cellWidth * selCol, top + 1 + 5 + cellHeight * selRow,
                cellWidth - 1, cellHeight - 1);

        // Draw chars
        g.setColor(ThemeLoader.pickerCharColor);
        index = 0;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                // Each character is centred by its own width; the break stops drawing after the
                // last character, so empty cells in a partial last row stay blank.
                g.drawChar(chars[index], originX + x * cellWidth +
                        (cellWidth - ScreenManager.fontMediumBold.charWidth(chars[index])) / 2,
                        top + 7 + y * cellHeight, 0);
                index++;
                if (index >= chars.length) break;
            }
        }

        // Draw command labels
        screenManager.paintCommandBar(g, selectLabel, cancelLabel);
    }

    public final void close() {
        screenManager.popScreen(this);
    }

    /**
     * Shows character picker.
     * @param listener Text sink that will receive picked character.
     */
    protected final void show(TextSink listener) {
        selCol = selRow = 0;
        this.listener = listener;
        screenManager.pushScreen(this);
    }

    /**
     * Recalculates screen contents.
     */
    public final void refresh() {
        super.refresh();
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("el");
        selectLabel = Strings.get("shGUICmdSelect");
        cancelLabel = Strings.get("shGUICmdCancel");
    }

    public static void staticSuperCleaningRoutine() {}
}
