/*
 * Shows a file browser on a Screen: browsePath lists one folder into a Widget of list items,
 * paintItem draws each item, and key, soft-command and menu events either move between folders or
 * act on the focused entry. The inherited path field holds the current folder and changes only
 * once a listing succeeds; "/" stands for the top level, where shortcut folders from
 * buildRootEntries and the file-system roots are listed. Mode 0 is a full browser, mode 1 picks a
 * folder and mode 2 picks a file for an upload field, while target 1 limits the list to folders
 * and .uhtml pages. Copy and rename keep their input in fields that finishWrite and finishRename
 * read after a Task has been started, and commitPath saves the current folder in the static
 * rootPath before the view is dismissed.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class FileBrowser extends Screen 
{
    /**
     * Left soft command of the rename form built by event 24; handleCommand reads that form when
     * it is pressed.
     */
    private SoftCommand renameCommand;
    /**
     * Right soft command on the rename and properties pages; pressing it restores the browse
     * commands and calls view.goBack.
     */
    private SoftCommand backCommand;
    /**
     * Holds { newName, sourcePath } from the rename form until finishRename reads it.
     */
    private Object pendingRename;
    /**
     * Full path of the file recorded by event 23; copyPendingFile reads it as the source. It is
     * not cleared after a copy, so a later write reuses it.
     */
    private String pendingPath;
    /**
     * Bare name of the file recorded by event 23; copyPendingFile appends it to the current folder
     * to build the destination path, and hasPendingName tests it.
     */
    private String pendingName;
    /**
     * Folder saved by commitPath; a mode 0, target 0 browser opens here, so it reopens where the
     * last one was left.
     */
    public static String rootPath;
    /**
     * 0 = full browser, 1 = pick a folder (event 100), 2 = pick a file for an upload field (event
     * 102).
     */
    private byte mode;
    /**
     * Selects the start folder and the listing filter; 1 shows only folders and .uhtml pages and
     * starts in FileOpener.pageDirectory.
     */
    private byte target;
    /**
     * Shortcut folders listed at the top level, built once per screen; each element is { label,
     * path, {1, 1} }, the same shape as the folder items browsePath adds.
     */
    private Vector entries;

    static {
        CalraRel.classLoaded("i");
        // The browser starts at the top level until commitPath stores a real folder.
        rootPath = "/";
    }

    public FileBrowser(AppState state, Page page, int browseMode, int browseTarget) {
        super(state, page);
        renameCommand = null;
        backCommand = null;
        pendingRename = null;
        pendingPath = null;
        pendingName = null;
        mode = 0;
        target = 0;
        // Default for any mode value other than 0, 1 or 2; the branches below override it.
        path = "/";
        mode = (byte) browseMode;
        target = (byte) browseTarget;
        if (mode == 0) {
            if (target == 0) {
                // In mode 0 with target 0 the browser reopens the last committed folder.
                path = rootPath;
            } else if (target == 1) {
                path = FileOpener.pageDirectory;
            }

            leftCommand = new SoftCommand(StringTable.getString(3), (short) -1);
            rightCommand = new SoftCommand(StringTable.getString(8), (short) -1);
            renameCommand = new SoftCommand(StringTable.getString(28), (short) -1);
            backCommand = new SoftCommand(StringTable.getString(110), (short) -1);

            // The -121 id is the same one that event 21 passes to view.dispatch.
            menu = new OptionsMenu(10, -121, host);

            // The open item is offered under the same condition that activateSelected uses to open
            // a file in mode 0.
            if (AppState.canOpenFiles() || target == 1) {
                menu.addItem(StringTable.getString(4), (byte) 104, null);
            }
            menu.addItem(StringTable.getString(18), (byte) 21, null);
            menu.addItem(StringTable.getString(2), (byte) 23, null);
            menu.addItem(StringTable.getString(422), (byte) 24, null);
            menu.addItem(StringTable.getString(405), (byte) 25, null);
            menu.addItem(StringTable.getString(359), (byte) 3, null);
            menu.addItem(StringTable.getString(431), (byte) 101, null);

            // At "/" updateCommands hides the left command, so the options menu cannot be opened
            // at the top level.
            updateCommands(leftCommand, rightCommand);
        } else if (mode == 1) {
            if (target == 0) {
                path = FileOpener.uploadDirectory;
            } else if (target == 1) {
                path = FileOpener.pageDirectory;
            }

            leftCommand = new SoftCommand(StringTable.getString(3), (short) -1);
            rightCommand = new SoftCommand(StringTable.getString(8), (short) -1);

            // buildMenu gives mode 1 only the choose-folder (100) and close (101) items.
            buildMenu(1);

            updateCommands(leftCommand, rightCommand);
        } else if (mode == 2) {
            path = FileOpener.uploadDirectory;
            leftCommand = new SoftCommand(StringTable.getString(3), (short) -1);
            rightCommand = new SoftCommand(StringTable.getString(8), (short) -1);

            // Mode 2 gets the choose-file (102), clear (103) and close (101) items.
            buildMenu(2);

            updateCommands(leftCommand, rightCommand);
        }

        // Built after the mode branches; browsePath lists these shortcuts only when the current
        // path is "/".
        entries = buildRootEntries();
    }

    public final void updateCommands(SoftCommand left, SoftCommand right) {
        // At the top level there is no options menu, so only the right command is shown.
        if (isRoot()) {
            view.setCommands(null, right);
        } else {
            view.setCommands(left, right);
        }
    }

    public final void reload(Widget group) {
        // Relists the current folder into the given group, or into a new one when group is null.
        startTask(group, path);
    }

    private final boolean isRoot() {
        return "/".equals(path);
    }

    /**
     * The path parameter shadows the field, so nothing changes the current folder here; the path
     * goes to a Task of kind 20 with this screen and the group, and the group is shown at once.
     */
    private void startTask(Widget group, String path) {
        Widget workGroup = group != null ? group : Widget.create();

        new Task(20, new Object[] { this, workGroup, path }).start();
        view.showDocument(workGroup);
    }

    /**
     * The path parameter shadows the field: a failed listing falls back to "/" in the local copy
     * only, and this.path is set just before a successful listing is drawn.
     */
    public final void browsePath(Widget group, String path) {
        FileAccess file = null;
        String[] listing = null;

        try {
            if (!"/".equals(path)) {
                // Mode 3 is used for every file handle opened in this class.
                file = FileAccess.open(path, 3);
                try {
                    if (file != null) {
                        listing = file.list();
                    }
                } catch (Exception ex) {
                    // Any failure to list a folder drops to the top level instead of aborting the
                    // browse.
                    path = "/";
                }
                if (listing == null) {
                    path = "/";
                }
            }

            if ("/".equals(path)) {
                FileAccess roots = FileAccess.open(null, -1);
                // At the top level the listing is the set of file-system roots, not a folder's
                // contents.
                listing = roots != null ? roots.listRoots() : null;
            }

            if (listing == null) {
                if (!AppState.isQuietMode()) {
                    host.showMessage(new StringBuffer().append(StringTable.getString(83)).append(StringTable.getString(441)).toString());
                } else {
                    host.showFailure();
                }

                // When even the roots cannot be listed, the old current folder is committed to
                // rootPath and the view is dismissed.
                commitPath();
            } else {
                // Only a successful listing updates the current folder, so isRoot and the commands
                // below see the new path.
                this.path = path;

                Widget browseGroup = group != null ? group : Widget.create();
                byte detailStyle = 1;
                String format = "ext:fls";

                browseGroup.setMode(detailStyle);
                browseGroup.setType(format);
                browseGroup.addFlag(10);
                browseGroup.addFlag(9);
                browseGroup.addFlag(15);
                // Bit 0x8 is set directly on options next to the addFlag calls; its meaning is
                // defined by Widget.
                browseGroup.options |= 0x8;
                browseGroup.setLayout(2);
                browseGroup.beginDocument();
                browseGroup.beginBody();

                // Each item spans the screen minus the group margin on both sides, e.g. a 240 px
                // screen with a 4 px margin gives 232 px.
                int availableWidth = AppState.screenWidth - (browseGroup.margin << 1);
                // The item height is one text line of the default font plus 2 px of padding above
                // and below.
                int btnHeight = TextMetrics.lineHeight(AppState.defaultFont) + 2 * 2;

                // Resets scrolling so a new folder is shown from its first item.
                browseGroup.scrollY = 0;

                if (!isRoot()) {
                    // Below the top level the first item is "...", with kind 1 (folder) and flags
                    // 3; the flag-2 bit makes activateSelected and the Right command go up a
                    // level.
                    Page.addItem(browseGroup, 57, availableWidth, btnHeight, new Object[] { "...", "...", new byte[] { 1, 3 } });
                } else {
                    for (int i = 0; i < entries.size(); ++i) {
                        Object[] entry = (Object[]) entries.elementAt(i);
                        // At the top level the platform shortcut folders come before the roots.
                        Page.addItem(browseGroup, 57, availableWidth, btnHeight, entry);
                    }
                }

                if (target == 1) {
                    // Only folders and .uhtml pages directly inside this folder
                    for (int i = 0; listing != null && i < listing.length; ++i) {
                        String item = listing[i];
                        boolean isFile = !item.endsWith("/");
                        int slash;
                        // The name test keeps entries with no slash or only a trailing one, so
                        // "Music/" and "a.uhtml" are shown but "a/b.uhtml" is skipped.
                        if ((!isFile || item.endsWith(".uhtml")) && ((slash = item.indexOf('/', 0)) < 0 || slash >= item.length() - 1)) {
                            if (!isFile) {
                                // The trailing slash is removed for display; navigateTo puts it
                                // back when the folder is opened.
                                item = item.substring(0, item.length() - 1);
                            }
                            // Both label and name are the bare entry name; the byte pair is {kind,
                            // flags}, so {1, 1} for a folder and {0, 0} for a file.
                            Page.addItem(browseGroup, 57, availableWidth, btnHeight, new Object[] { item, item, new byte[] { (byte) (isFile ? 0 : 1), (byte) (isFile ? 0 : 1) } });
                        }
                    }
                } else {
                    // Folders first, then files
                    for (int pass = 0; pass < 2; ++pass) {
                        for (int i = 0; listing != null && i < listing.length; ++i) {
                            String item = listing[i];
                            boolean isFile = !item.endsWith("/");
                            int slash;
                            // Pass 0 admits only folders (names ending in "/") and pass 1 only
                            // files, so all folders are listed before any file; the slash test is
                            // the same as in the target 1 branch.
                            if ((!isFile || pass != 0) && (isFile || pass != 1) && ((slash = item.indexOf('/', 0)) < 0 || slash >= item.length() - 1)) {
                                if (!isFile) {
                                    item = item.substring(0, item.length() - 1);
                                }
                                Page.addItem(browseGroup, 57, availableWidth, btnHeight, new Object[] { item, item, new byte[] { (byte) (isFile ? 0 : 1), (byte) (isFile ? 0 : 1) } });
                            }
                        }
                    }
                }

                browseGroup.finishItems();
                browseGroup.endDocument();
                // The group is laid out only after all items are added, so the item positions that
                // paintItem reads are final.
                browseGroup.layout(true, -1);

                // The commands are refreshed because leaving or reaching "/" changes whether the
                // left command is shown.
                updateCommands(leftCommand, rightCommand);
            }
        } catch (Exception ex) {
            commitPath();
            // A SecurityException is found by its text, because the exception class is not caught
            // on its own here.
            if (ex.toString().toLowerCase().indexOf("securityexception") != -1) {
                host.showMessage(new StringBuffer().append(StringTable.getString(83)).append(StringTable.getString(441)).toString());
            } else {
                host.showFailure();
            }
        } finally {
            // Repaints on success and on failure; the file handle is closed afterwards and any
            // error from closing is ignored.
            view.repaint();
            try {
                if (file != null && !file.isClosed()) {
                    file.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    public final void handleCommand(SoftCommand command) {
        if (command == null) {
            return;
        }

        // The left soft command opens the options menu that the constructor or buildMenu created.
        if (command == leftCommand) {
            view.activeMenu.show(view);
            view.repaint();
            return;
        }

        if (command == rightCommand) {
            // The right key first closes an open menu, then moves up one folder, and only at "/"
            // commits and closes the screen.
            if (view.activeMenu != null && view.activeMenu.state == 1) {
                view.activeMenu.hide();
                view.repaint();
                return;
            }
            if (!isRoot()) {
                navigateTo(null);
                return;
            }
            commitPath();
            host.closeScreen();
            return;
        }

        if (command == backCommand) {
            updateCommands(leftCommand, rightCommand);
            // The argument -1 is passed to view.goBack, which leaves the rename or properties
            // page.
            view.goBack((byte) -1);
            return;
        }

        if (command == renameCommand) {
            Widget widget = view.getWidget();
            // Row 0 holds the field names and row 1 their values, as built by event 24: "n" is the
            // new-name input and "h" the hidden source path.
            String[][] result = widget.cursor.getFieldValues();
            // The values are used only when the focused widget is the rename form and both fields
            // are in the expected order with non-null values.
            if (widget.type.equals("ext:fls-rename") && result != null && result[0][0] != null && result[0][0].equals("n") && result[0][1] != null && result[0][1].equals("h") && result[1][0] != null && result[1][1] != null) {
                String newName = result[1][0];
                String sourcePath = result[1][1];
                pendingRename = new String[] { newName, sourcePath };
                // finishRename reads pendingRename after this Task is started.
                new Task(6, this).start();
            }
            return;
        }

        // Any other command, such as the options menu's own, goes to the view.
        if (command != null && view != null) {
            view.handleCommand(command);
        }
    }

    public final void commitPath() {
        // Saves the current folder so the next mode 0, target 0 browser starts there, even when
        // the screen closes because of an error.
        rootPath = path;
        view.dismiss();
    }

    private boolean hasSelection() {
        Widget widget = view.getWidget();
        // A selection needs both a reader and a focus index other than -1.
        return widget.focusReader != null && widget.focusIndex != -1;
    }

    private String getSelectedPath() {
        // The current folder always ends in "/", so a plain append gives the full path, e.g.
        // "E:/Images/" plus "a.png".
        return new StringBuffer().append(path).append(getSelectedName()).toString();
    }

    private String getSelectedName() {
        // Element 0 of the item data is the label, which browsePath sets equal to the bare name.
        return (String) ((Object[]) getRecordData(getSelectedRecord()))[0];
    }

    public final void handleEvent(byte event) {
        switch (event) {
            case 1: {
                // Event 1 acts like the select key: it opens the focused folder or file.
                handleKey(8, new int[1]);
                break;
            }
            case 3: {
                // Without a file recorded by event 23 there is nothing to write, so only a message
                // is shown.
                if (!hasPendingName()) {
                    host.showMessage(StringTable.getString(430));
                } else {
                    new Task(5, this).start();
                }
                break;
            }
            case 21: {
                if (!hasSelection() || !isRegularEntry()) {
                    return;
                }
                // The delete Task of kind 7 starts only when the view does not handle event 21 for
                // the -121 menu.
                if (!view.dispatch((byte) -121, event, null)) {
                    new Task(7, this).start();
                }
                break;
            }
            case 23: {
                if (!hasSelection()) {
                    return;
                }
                int selectedAttrs = getSelectedAttributes();
                boolean canWrite = false;
                if (selectedAttrs == -1) {
                    canWrite = false;
                }
                // Flags 1 mark folders and shortcut entries, so only plain files, which have flags
                // 0, are recorded.
                if (!TextMetrics.hasFlag(selectedAttrs, 1)) {
                    canWrite = true;
                }
                if (canWrite) {
                    // The full path and name are stored for copyPendingFile, which writes the file
                    // into whatever folder is current at that later time.
                    pendingPath = getSelectedPath();
                    pendingName = getSelectedName();
                    host.showMessage(StringTable.getString(429));
                } else {
                    host.showFailure();
                }
                break;
            }
            case 24: {
                if (!hasSelection() || !isRegularEntry()) {
                    return;
                }
                Widget editorWidget = Widget.create();
                try {
                    // The "ext:fls-rename" type is what handleCommand checks before it reads the
                    // form.
                    editorWidget.setType(new StringBuffer().append("ext:fls").append("-rename").toString());
                    editorWidget.setMode(1);
                    editorWidget.beginDocument();
                    editorWidget.beginBody();
                    editorWidget.setTitle(StringTable.getString(422));
                    editorWidget.appendText(getSelectedPath().toCharArray());
                    editorWidget.newLine();
                    // The input is prefilled with the current name; the 512 passed here may be a
                    // length limit, while renameFile itself cuts names to 200 characters.
                    editorWidget.addInput(0, "n", null, getSelectedName(), AppState.defaultFont, 4, 512, -1, 2, 1, false);
                    // The hidden "h" field carries the full source path back, so the rename does
                    // not depend on the list focus.
                    editorWidget.addHidden("h".toCharArray(), null, getSelectedPath().toCharArray(), 0);
                    editorWidget.layout(true, -1);
                    editorWidget.endSpan();
                    editorWidget.endDocument();
                    view.showDocument(editorWidget);
                    // Swaps to the rename and back commands; backCommand later restores the browse
                    // commands.
                    view.setCommands(renameCommand, backCommand);
                } catch (Exception ex) {
                    // On error the form is dropped silently, but the finally block still repaints.
                    return;
                } finally {
                    view.repaint();
                }
                break;
            }
            case 25: {
                if (!hasSelection() || !isRegularEntry()) {
                    return;
                }
                Widget widget = Widget.create();

                widget.setMode(1);
                FileAccess file = null;
                try {
                    // Properties page type; the handle opened below is closed in the finally block
                    // on every exit.
                    widget.setType(new StringBuffer().append("ext:fls").append("-attribute").toString());
                    widget.beginDocument();
                    widget.beginBody();
                    widget.setTitle(StringTable.getString(405));
                    widget.setStyle(3, 1602765);
                    widget.beginSpan();
                    widget.appendText(Util.format(StringTable.getString(108), ":").toCharArray());
                    widget.endSpan();
                    widget.appendText(getSelectedName().toCharArray());
                    widget.newLine();
                    widget.setStyle(3, 1602765);
                    widget.beginSpan();
                    widget.appendText(Util.format(StringTable.getString(424), ":").toCharArray());
                    widget.endSpan();
                    widget.appendText(path.toCharArray());
                    widget.newLine();
                    file = FileAccess.open(getSelectedPath(), 3);
                    widget.setStyle(3, 6535423);
                    widget.beginSpan();
                    widget.appendText(Util.format(StringTable.getString(414), ":").toCharArray());
                    widget.endSpan();
                    // For a folder directorySize is shown, otherwise fileSize, formatted by
                    // TextMetrics.formatSize.
                    widget.appendText(TextMetrics.formatSize(file.isDirectory() ? file.directorySize() : file.fileSize()).toCharArray());
                    widget.addBreak();
                    widget.appendText(Util.format(StringTable.getString(425), ":").toCharArray());
                    widget.appendText(Util.formatDate(-1, file.lastModified()).toCharArray());
                    widget.addBreak();
                    widget.appendText(Util.format(StringTable.getString(426), ":").toCharArray());
                    // Strings 142 and 143 are the two labels shown for a true or false attribute.
                    widget.appendText((file.canRead() ? StringTable.getString(142) : StringTable.getString(143)).toCharArray());
                    widget.newLine();
                    widget.appendText(Util.format(StringTable.getString(427), ":").toCharArray());
                    widget.appendText((file.canWrite() ? StringTable.getString(142) : StringTable.getString(143)).toCharArray());
                    widget.newLine();
                    widget.appendText(Util.format(StringTable.getString(428), ":").toCharArray());
                    widget.appendText((file.isHidden() ? StringTable.getString(142) : StringTable.getString(143)).toCharArray());
                    widget.newLine();
                    widget.endSpan();
                    widget.endDocument();
                    view.showDocument(widget);
                    view.setCommands(null, backCommand);
                } catch (Exception ex) {
                    return;
                } finally {
                    try {
                        if (file != null && !file.isClosed()) {
                            file.close();
                        }
                    } catch (Exception e) {
                    }
                    view.repaint();
                }
                break;
            }
            case 100: {
                if (mode == 1) {
                    // The caller receives the current folder, not the focused entry, so mode 1
                    // selects the folder being viewed.
                    view.caller.onDirectorySelected(path);
                    commitPath();
                    if (target == 0) {
                        // The chosen folder becomes the start folder for the next browser of the
                        // same target.
                        FileOpener.uploadDirectory = path;
                    } else if (target == 1) {
                        FileOpener.pageDirectory = path;
                    }
                }
                // The screen closes for event 100 in every mode; only mode 1 reports a folder
                // first.
                host.closeScreen();
                break;
            }
            case 101: {
                commitPath();
                host.closeScreen();
                break;
            }
            case 102: {
                if (!hasSelection() || !isRegularEntry()) {
                    return;
                }
                int selectedAttrs = getSelectedAttributes();
                boolean canWrite = false;
                // Same rule as event 23: only entries without flag 1, which are plain files, can
                // be chosen.
                if (selectedAttrs == -1) {
                    canWrite = false;
                } else if (!TextMetrics.hasFlag(selectedAttrs, 1)) {
                    canWrite = true;
                }
                if (!canWrite) {
                    return;
                }
                if (mode == 2) {
                    if (host != null) {
                        Widget widget = view.caller.getWidget();
                        String allowedExtensions = widget.getAcceptTypes();
                        int maxSize = widget.getMaxFileSize();
                        String selectedPath = getSelectedPath();
                        // A fileSize of -1 (file not readable) passes this check; for example a
                        // maxSize of 1024 rejects a 2048-byte file.
                        if (maxSize != -1 && maxSize < fileSize(selectedPath)) {
                            view.showErrors(new String[] { Util.format(StringTable.getString(152), TextMetrics.formatSize(maxSize)) });
                        } else if (TextMetrics.isNotEmpty(allowedExtensions) && Util.indexOfItem(allowedExtensions, FileAccess.extensionOf(selectedPath).substring(1), 0) == -1) {
                            view.showErrors(new String[] { StringTable.getString(153) });
                        } else {
                            // The chosen path is written into the caller's upload field, and the
                            // folder is kept as the next upload start folder.
                            widget.setText(selectedPath.toCharArray());
                            FileOpener.uploadDirectory = path;
                            commitPath();
                        }
                    } else {
                        commitPath();
                    }
                }
                // The screen closes even when an error was shown above.
                host.closeScreen();
                break;
            }
            case 103: {
                if (host != null) {
                    // Event 103 clears the host's input field and commits the folder without
                    // closing the screen.
                    host.getInputField().setText("");
                }
                commitPath();
                break;
            }
            case 104: {
                activateSelected();
                break;
            }
        }
    }

    /**
     * Reloads the current folder with navigateTo("") before reporting, so a written file shows up
     * in the list.
     */
    public final void finishWrite() {
        if (copyPendingFile()) {
            navigateTo("");
            host.showSuccess();
        } else {
            navigateTo("");
            host.showFailure();
        }
    }

    public final boolean hasPendingName() {
        // An empty name counts as no pending file.
        return pendingName != null && pendingName.length() > 0;
    }

    /**
     * Streams one source into output in 10240-byte chunks. The source is either a photo cached in
     * widget.photos or a file on disk. The copy stops early once updatable reports it is no longer
     * running. A copy that fails throws an IOException, so that a partial copy is not taken for a
     * full one.
     */
    public static final void copyFile(String sourcePath, OutputStream output, Updatable updatable, Widget widget, int index, int total, boolean fromCache) throws IOException {
        FileAccess source = null;
        ByteArrayInputStream byteArrayInputStream = null;
        InputStream inputStream = null;
        int bytesCopied = 0;
        long lastUpdateTime = 0L;
        byte[] data = null;

        try {
            if (fromCache) {
                if (widget != null && widget.photos != null) {
                    int imageIndex = Integer.parseInt(sourcePath.substring("photo://UC_Photo_".length(), sourcePath.indexOf(".png")));
                    data = (byte[]) widget.photos.elementAt(imageIndex);
                }
                // With no cached photo or no photos vector the stream stays null and nothing is
                // written; no exception is thrown.
                if (data != null) {
                    byteArrayInputStream = new ByteArrayInputStream(data);
                    inputStream = new DataInputStream(byteArrayInputStream);
                }
            } else {
                source = FileAccess.open(sourcePath, 3);
                // A folder or a missing file also leaves the stream null, so output stays empty.
                if (!source.isDirectory() && source.exists()) {
                    inputStream = source.openInputStream();
                }
            }
            if (inputStream != null) {
                byte[] buffer = new byte[10240];
                StringBuffer progress = new StringBuffer(StringTable.getString(476));
                // The total is the byte array length for a cached photo and the file size
                // otherwise; each branch is only reached when its source was opened.
                long totalSize = fromCache ? data.length : source.fileSize();
                int bytesRead;
                // The read happens before isRunning is checked, so the chunk read when the task
                // stops is not written.
                while ((bytesRead = inputStream.read(buffer)) != -1 && updatable.isRunning()) {
                    output.write(buffer, 0, bytesRead);
                    bytesCopied += bytesRead;

                    // Refresh the progress text at most once a second
                    if (System.currentTimeMillis() - lastUpdateTime > 1000L) {
                        // The buffer is cut back to the base text so each update starts fresh
                        // rather than growing.
                        progress.setLength(StringTable.getString(476).length());
                        
                        if (total > 1) {
                            // index is zero-based, so the second of five files shows " [2/5] ".
                            progress.append(" [").append(index + 1).append('/').append(total).append("] ");
                        }
                        
                        progress.append(TextMetrics.formatSize(bytesCopied)).append('/').append(TextMetrics.formatSize(totalSize));
                        
                        String progressMessage = progress.toString();
                        // isRunning is checked again so a stopped task gets no late status text.
                        if (updatable.isRunning()) {
                            updatable.setStatus(progressMessage);
                        }
                        
                        lastUpdateTime = System.currentTimeMillis();
                    }
                }
                // Called only after a stream was copied, not when no source was found.
                Util.cleanUp();
            }
        } catch (Throwable t) {
            // the streams are released below
            throw new IOException(t.toString());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (IOException e) {
                }
            }
            if (source != null && !source.isClosed()) {
                try {
                    source.close();
                } catch (Exception e) {
                }
            }
        }

    }

    private final boolean copyPendingFile() {
        boolean success = false;
        // Refuses when there is no recorded file or the current folder is "/", since the top level
        // lists roots and shortcuts, not a writable folder.
        if (pendingName == null || pendingName.length() == 0 || isRoot()) {
            return false;
        }
        FileAccess destination = null;
        FileAccess source = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            // The destination is the current folder plus the recorded name, e.g. "E:/Music/" plus
            // "a.mp3" gives "E:/Music/a.mp3".
            destination = FileAccess.open(new StringBuffer().append(path).append(pendingName).toString(), 3);
            source = FileAccess.open(pendingPath, 3);
            // The file is created only if it does not exist yet; an existing file is opened as it
            // is for output.
            if (!destination.exists()) {
                destination.create();
            }
            inputStream = source.openInputStream();
            outputStream = destination.openOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;
            // The loop ends on any read that returns 0 or -1.
            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
            // Both streams are closed before success is set, so an error while closing counts as a
            // failed copy.
            inputStream.close();
            outputStream.close();
            success = true;
        } catch (Exception exception) {
            success = false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
            }
            try {
                if (source != null && !source.isClosed()) {
                    source.close();
                }
            } catch (Exception e) {
            }
            try {
                if (destination != null && !destination.isClosed()) {
                    destination.close();
                }
            } catch (Exception e) {
            }
        }
        return success;
    }

    public final void finishRename() {
        // Element 0 is the new name and element 1 the source path, as stored by handleCommand.
        String[] pair = (String[]) pendingRename;

        if (renameFile(pair[1], pair[0])) {
            // navigateTo("") reloads the current folder so the new name is listed.
            navigateTo("");
            host.showSuccess();
        } else {
            navigateTo("");
            host.showFailure();
        }
    }

    public static boolean renameFile(String sourcePath, String newName) {
        boolean success = false;
        FileAccess file = null;
        try {
            if (TextMetrics.isNotEmpty(sourcePath) && TextMetrics.isNotEmpty(newName)) {
                // Names longer than 200 characters are cut, e.g. a 250-character name keeps its
                // first 200.
                if (newName.length() > 200) {
                    newName = newName.substring(0, 200);
                }
                file = FileAccess.open(sourcePath, 3);
                // Any exception from opening or renaming returns false.
                file.rename(newName);
                success = true;
            }
        } catch (Exception exception) {
            success = false;
        } finally {
            try {
                if (file != null && !file.isClosed()) {
                    file.close();
                }
            } catch (Exception e) {
            }
        }
        return success;
    }

    public final void finishDelete() {
        // The path is built from the focus when this runs, so the entry must still be selected.
        if (deleteFile(getSelectedPath())) {
            navigateTo("");
            host.showSuccess();
        } else {
            navigateTo("");
            host.showFailure();
        }
    }

    public static boolean deleteFile(String path) {
        // Starts as true and turns false only on an exception from opening or deleting.
        boolean success = true;
        FileAccess file = null;
        try {
            file = FileAccess.open(path, 3);
            file.delete();
        } catch (Exception exception) {
            success = false;
        } finally {
            try {
                if (file != null && !file.isClosed()) {
                    file.close();
                }
            } catch (Exception e) {
            }
        }
        return success;
    }

    public final void handleKey(int key, int[] modifiers) {
        // An open menu or dialog takes every key first, so list navigation never sees those keys.
        if (view.activeMenu != null && view.activeMenu.state == 1) {
            view.activeMenu.keyPressed(key);
            return;
        }
        if (view.activeDialog != null && view.activeDialog.state == 1) {
            view.activeDialog.keyPressed(key);
            return;
        }
        switch (key) {
            // Key -8 runs event 21 and then closes the screen whatever the event did.
            case -8: {
                handleEvent((byte) 21);
                host.closeScreen();
                return;
            }
            // The soft keys -7 and -6 route to the right and left commands shown by the view.
            case -7: {
                handleCommand(view.getRightCommand());
                return;
            }
            case -6: {
                handleCommand(view.getLeftCommand());
                return;
            }
            case 8:
            case 53: {
                // A true result consumes the key; false (focus is not a list item) lets the view
                // handle it.
                if (activateSelected()) {
                    return;
                }
                break;
            }
        }
        view.handleKey(key, modifiers);
    }

    // Flag 2 marks the "..." entry that leads to the parent folder
    public final boolean isRegularEntry() {
        int selectedAttrs = getSelectedAttributes();
        if (selectedAttrs == -1) {
            return false;
        }
        return !TextMetrics.hasFlag(selectedAttrs, 2);
    }

    // Entry data is { label, name, { kind, flags } }; kind 1 is a folder, 0 a file
    private final int getSelectedAttributes() {
        // Reads the flags byte (index 1) of the focused item's attribute pair.
        return ((byte[]) ((Object[]) getRecordData(getSelectedRecord()))[2])[1];
    }

    private byte[] getSelectedRecord() {
        Widget widget = view.getWidget();
        ByteReader reader = widget.focusReader;
        int selectedIndex = widget.focusIndex;
        // The focus must be in range and selectable; otherwise null is returned.
        if (reader != null && selectedIndex >= 0 && selectedIndex < reader.count && widget.isSelectable(reader, selectedIndex)) {
            byte[] record = null;
            if (reader != null && selectedIndex != -1) {
                // A child is either a raw record or a reader that wraps one, so both forms give
                // the same byte array.
                record = reader.children[selectedIndex] instanceof byte[] ? (byte[]) reader.children[selectedIndex] : ((ByteReader) reader.children[selectedIndex]).data;
            }
            return record;
        }
        return null;
    }

    private Object getRecordData(byte[] record) {
        Widget widget = view.getWidget();
        // The record stores an index into widget.itemData, read at Page.dataIndexOffset, which
        // links a drawn item to its { label, name, attrs } data.
        int dataIndex = ByteReader.readField(record, Page.dataIndexOffset, 0);
        return (Object[]) widget.itemData.elementAt(dataIndex);
    }

    private boolean activateSelected() {
        byte[] record;
        // With no focused item the key is still reported as handled.
        if ((record = getSelectedRecord()) == null) {
            return true;
        }
        // Type 57 is the item type browsePath uses for every entry; any other record is left to
        // the view.
        if (record[0] != 57) {
            return false;
        }
        Object[] data;
        byte[] attrs;
        if ((attrs = (byte[]) (data = (Object[]) getRecordData(record))[2])[0] == 1) {
            // A folder with flag 2 is "..." and goes up a level; any other folder opens by its
            // bare name.
            if (TextMetrics.hasFlag(attrs[1], 2)) {
                navigateTo(null);
            } else {
                navigateTo((String) data[1]);
            }
        } else if (attrs[0] == 0) {
            // A file finishes the pick in modes 1 and 2 through the same events the menu uses; in
            // mode 0 it is opened only under the condition used for the open menu item.
            if (mode == 1) {
                handleEvent((byte) 100);
            } else if (mode == 2) {
                handleEvent((byte) 102);
            } else if (mode == 0 && (AppState.canOpenFiles() || target == 1)) {
                new FileOpener(host).open(getSelectedPath(), this);
            }
        }
        return true;
    }

    private void navigateTo(String pathSegment) {
        StringBuffer newPath = new StringBuffer(30);
        // null means go up a level and does nothing at "/"; an empty segment reloads the current
        // folder unchanged.
        if (pathSegment == null) {
            if (isRoot()) {
                return;
            }
            newPath.append(parentPath(path));
        } else {
            newPath.append(path).append(pathSegment);
            // A trailing slash is added so the new path keeps the same form, e.g. "E:/" plus
            // "Music" gives "E:/Music/".
            if (!"".equals(pathSegment) && !pathSegment.endsWith("/")) {
                newPath.append('/');
            }
        }

        // The new path is only requested here; the field changes when browsePath lists it.
        startTask(null, newPath.toString());
        view.repaint();
    }

    /**
     * For "E:/Images/" the first slash from the end sets slashCount to 1, the slash at index 2
     * ends the scan, and the result is "E:/".
     */
    private static String parentPath(String path) {
        String parent = path;
        int slashCount = 0;
        for (int i = path.length() - 1; i >= 0; --i) {
            if (path.charAt(i) == '/') {
                if (slashCount == 1) {
                    slashCount = i;
                    break;
                }
                ++slashCount;
            }
        }
        if (slashCount >= 0) {
            parent = parent.substring(0, slashCount + 1);
        }
        return parent;
    }

    public static boolean paintItem(GraphicsWrapper graphics, Widget widget,
            byte[] record, Object data) {
        int left = ByteReader.readX(record, 1);
        int top = ByteReader.readY(record, 1) + 2;
        int width = ByteReader.readX(record, 5);
        int height = ByteReader.readY(record, 5);
        // Centers a 15 px icon in the item: a height of 21 puts it 3 px below top.
        int iconY = top + (height - 15 >> 1);

        Object[] entry = (Object[]) data;
        String label = (String) entry[0];
        byte[] attrs = (byte[]) entry[2];
        
        Image icon = null;
        if (attrs[0] == 1) {
            if (TextMetrics.hasFlag(attrs[1], 2)) {
                // The "..." entry gets a different image from plain folders; files use a third
                // one.
                icon = Bootstrap.getImage(27);
            } else {
                icon = Bootstrap.getImage(26);
            }
        } else if (attrs[0] == 0) {
            icon = Bootstrap.getImage(28);
        }

        if (icon != null) {
            graphics.drawImage(icon, left, iconY, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setFont(Bootstrap.fonts[250]);
        graphics.setColor(widget.textColor);
        // The label starts 15 px right of the item edge (13 px icon space plus 2 px gap) and is
        // cut with "..." when too wide.
        graphics.drawText(label, left + 13 + 2, top, width - 13 - 2, height, 1, 2, "...", true, 0);

        // Always returns true once the item is drawn.
        return true;
    }

    private final void buildMenu(int modeType) {
        menu = new OptionsMenu(10, -121, host);
        // Only modes 1 and 2 use this; mode 0 builds its menu in the constructor.
        if (modeType == 1) {
            menu.addItem(StringTable.getString(28), (byte) 100, null);
            menu.addItem(StringTable.getString(431), (byte) 101, null);
        } else if (modeType == 2) {
            menu.addItem(StringTable.getString(432), (byte) 102, null);
            menu.addItem(StringTable.getString(454), (byte) 103, null);
            menu.addItem(StringTable.getString(431), (byte) 101, null);
        }
    }

    private static Vector buildRootEntries() {
        Vector entries = new Vector(5);
        String[] names = new String[5];
        String[] paths = new String[5];
        // Platforms 0 and 3 read the fileconn.dir properties; on any other platform the inner test
        // cannot pass, so the arrays stay null and no shortcuts are added.
        if (Util.platform != 0 && Util.platform != 3) {
            if (Util.platform == 3 && Util.platformVariant == 1) {
                names[0] = StringTable.getString(449);
                paths[0] = "Nand/picture/";
                names[1] = StringTable.getString(450);
                paths[1] = "Nand/music/";
                names[2] = StringTable.getString(453);
                paths[2] = "Nand/video/";
            }
        } else {
            // Well-known folders reported by the fileconn.dir.* system properties
            names[0] = TextMetrics.getProperty("fileconn.dir.graphics.name");
            paths[0] = TextMetrics.getProperty("fileconn.dir.graphics");
            names[1] = TextMetrics.getProperty("fileconn.dir.music.name");
            paths[1] = TextMetrics.getProperty("fileconn.dir.music");
            names[2] = TextMetrics.getProperty("fileconn.dir.tones.name");
            paths[2] = TextMetrics.getProperty("fileconn.dir.tones");
            names[3] = TextMetrics.getProperty("fileconn.dir.photos.name");
            paths[3] = TextMetrics.getProperty("fileconn.dir.photos");
            names[4] = TextMetrics.getProperty("fileconn.dir.videos.name");
            paths[4] = TextMetrics.getProperty("fileconn.dir.videos");
            String prefix = "file://";
            try {
                int[] labelIds = { 449, 450, 451, 452, 453 };
                for (int i = 0; i < names.length; ++i) {
                    names[i] = lastSegment(names[i]);
                    // A label starting at or below U+0100, or a missing one, is replaced by the
                    // string table entry at the same position.
                    if (names[i] == null || (null != names[i] && names[i].charAt(0) <= '\u0100')) {
                        names[i] = StringTable.getString(labelIds[i]);
                    }
                }
                int prefixLen = prefix.length();
                for (int i = 0; i < paths.length; ++i) {
                    if (null != paths[i] && paths[i].startsWith(prefix)) {
                        paths[i] = paths[i].substring(prefixLen + 1);
                    }
                }
            } catch (Exception ex) {
            }
        }
        for (int i = 0; i < names.length; ++i) {
            // Only folders with a known path are added, as folder items with flags 1 and no flag
            // 2.
            if (null != paths[i]) {
                entries.addElement(new Object[] { names[i], paths[i], new byte[] { 1, 1 } });
            }
        }
        return entries;
    }

    private static String lastSegment(String path) {
        // null and one-character paths are returned as they are.
        if (path == null || path.length() <= 1) {
            return path;
        }
        String segment = path;
        try {
            // A trailing slash is removed first so a folder path yields its own name, not an empty
            // string.
            if (segment.endsWith("/")) {
                segment = segment.substring(0, segment.length() - 1);
            }
            int lastSlash;
            if ((lastSlash = segment.lastIndexOf('/')) >= 0 && lastSlash < segment.length()) {
                segment = segment.substring(lastSlash + 1);
            }
        } catch (Exception ex) {
        }
        return segment;
    }

    /**
     * Returns -1 when the file cannot be opened or measured.
     */
    private static long fileSize(String path) {
        try {
            FileAccess file = FileAccess.open(path, 3);
            try {
                return file.fileSize();
            } finally {
                // The handle is closed before the size is returned.
                file.close();
            }
        } catch (Exception ex) {
        }
        // -1 means the size is unknown; event 102 then lets the file pass its size check.
        return -1L;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("i");
        // Sets the same state as the static initializer: rootPath back to "/".
        rootPath = "/";
    }

    public static void staticSuperCleaningRoutine() {
        // After this, rootPath is null until it is set again, so a mode 0, target 0 browser would
        // start from null.
        rootPath = null;
    }
}
