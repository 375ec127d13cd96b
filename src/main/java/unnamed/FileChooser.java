/*
 * Lets the user browse the device file system, starting from a list of recent directories. It
 * reports the chosen file's URL and size to the subclass through onFileChosen. depth counts levels
 * below that starting list: at 0 a selection is handed to a FileOpenTask. Each deeper level lists
 * a directory through one FileConnection, with ".." always at index 0. The package-level static
 * helpers expose the path list, depth and connection, so other classes in the package can work on
 * the same state.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * Allows select files.
 */
public abstract class FileChooser extends BaseWidget implements Listener, MenuListener {
    private static String closeLabel;
    private static String chooserTitle;
    private static String accessDeniedMsg;

    private FileConnection fileConnection;
    private int depth = 0;

    /**
     * Only the first pathCount slots are shown; the array holds 10.
     */
    private String[] recentPaths = new String[10];
    private int pathCount = 0;
    
    private MenuItem closeCommand = new MenuItem(this, FileChooser.closeLabel);

    static {
        CalraRel.classLoaded("ec");
        closeLabel = Strings.get("shGUICmdClose");
        chooserTitle = Strings.get("shGUIFileChooserTitle");
        accessDeniedMsg = Strings.get("shGUIMsgAccessDenied");
    }

    /**
     * Creates a new file chooser.
     * @param parent Parent panel.
     */
    public FileChooser(Panel parent) {
        super(parent);

        title = chooserTitle;

        setListener(this);
        setCommandListener(this);
        setRightCommand(closeCommand);

        // The constructor only starts a RootListTask and does not fill the list itself.
        new RootListTask(this).start();
    }

    /**
     * Shows list of recently visited directories.
     */
    private void showRecentPaths() {
        clear();

        for (int i = 0; i < pathCount; i++) {
            addItem(new ListEntry(recentPaths[i], ThemeLoader.recentPathIcon));
        }
    }

    /**
     * Lists files in the current directory.
     */
    private void listDirectory() throws IOException {
        Image icon;
        String entryName;
        Enumeration entries;

        entries = fileConnection.list();

        clear();
        addItem(new ListEntry("..", ThemeLoader.parentDirIcon));

        while (entries.hasMoreElements()) {
            entryName = (String) entries.nextElement();
            icon = entryName.endsWith("/") ? ThemeLoader.folderIcon : ThemeLoader.fileIcon;
            addItem(new ListEntry(entryName, icon));
        }
    }

    /**
     * Handles a click on a list item.
     * @param entry Clicked entry.
     */
    public final void onSelect(int entry) {
        // At depth 0 the index refers to the recent-path list, so it goes to a background
        // FileOpenTask instead of being resolved here.
        if (depth == 0) {
            new FileOpenTask(this, entry).start();
            return;
        }

        try {
            // Choosing ".." one level below the recent list returns to that list instead of moving
            // the connection up.
            if (depth == 1 && entry == 0) {
                showRecentPaths();
                depth = 0;
                return;
            }

            String entryName = ((ListEntry) getItem(entry)).label;
            // FileConnection.setFileConnection moves the open connection to the named entry
            // relative to its current directory, so one connection serves the whole walk.
            fileConnection.setFileConnection(entryName);

            if (entryName.endsWith("/") || entryName.equals("..")) {
                // Directory selected
                listDirectory();

                // Index 0 is always the ".." added by listDirectory, so it goes up a level; any
                // other directory goes down one. Example: at depth 2, choosing ".." lists the
                // parent and sets depth to 1.
                if (entry != 0) {
                    depth++;
                } else {
                    depth--;
                }
            } else {
                // File selected
                onFileChosen(
                        "file://" + fileConnection.getPath() + entryName,
                        fileConnection.fileSize());
                screenManager.popScreen(this);
            }
        } catch (Exception ex) {
            // Any failure, including one thrown by onFileChosen, shows the access-denied message
            // and leaves the chooser open at the same depth.
            ex.printStackTrace();
            ScreenManager.showError(accessDeniedMsg);
        }
    }

    /**
     * Handles the close command.
     * @param c Command.
     */
    public final void onCommand(MenuItem c) {
        if (c.equals(closeCommand)) {
            screenManager.popScreen(this);
        }
    }

    public final void paint(Graphics g, boolean focused) {
        super.paint(g, focused);
        screenManager.paintCommands(g, focused);
    }

    /**
     * Marks screen as active.
     */
    public final void onShown() {
        screenManager.pushScreen(this);
    }

    public final void closeScreen() {
        screenManager.popScreen(this);
    }

    /**
     * Called when a file is selected.
     * @param fileName Full name of the file.
     * @param fileSize Size of the file in bytes.
     */
    protected abstract void onFileChosen(String fileName, long fileSize);

    static String[] recentPathsOf(FileChooser chooser) {
        return chooser.recentPaths;
    }

    static int pathCountOf(FileChooser chooser) {
        return chooser.pathCount;
    }

    static void setPathCount(FileChooser chooser, int count) {
        chooser.pathCount = count;
    }

    static void showRecentPathsOf(FileChooser chooser) {
        chooser.showRecentPaths();
    }

    static String getAccessDeniedMsg() {
        return accessDeniedMsg;
    }

    static void setFileConnection(FileChooser chooser, FileConnection connection) {
        // The old connection is closed before it is replaced. A failure to close is ignored, so
        // the new connection is still stored.
        if (chooser.fileConnection != null) {
            try {
                chooser.fileConnection.close();
            } catch (Exception ignored) {
            }
        }
        chooser.fileConnection = connection;
    }

    static void listDirectoryOf(FileChooser chooser) throws IOException {
        chooser.listDirectory();
    }

    static int depthOf(FileChooser chooser) {
        return chooser.depth;
    }

    static void setDepth(FileChooser chooser, int depth) {
        chooser.depth = depth;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ec");
        closeLabel = Strings.get("shGUICmdClose");
        chooserTitle = Strings.get("shGUIFileChooserTitle");
        accessDeniedMsg = Strings.get("shGUIMsgAccessDenied");
    }

    public static void staticSuperCleaningRoutine() {}
}
