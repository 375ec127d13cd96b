/*
 * Loads a UI theme from a binary stream into public static images, colours and one sprite. The
 * stream comes from the bundled default resource, from a URL opened through Connector, or from a
 * caller-supplied InputStream. All three paths go through readThemeStream, which reads the header
 * and value block and then hands the rest of the stream to readThemeImages. changeTheme chooses
 * between the default theme and a URL, while applyTheme and the default branch set
 * ScreenManager.canRepaint once loading has finished. staticSuperCleaningRoutine drops every
 * loaded image and zeroes the values, and staticClinitSuperClone repeats the work of the static
 * initializer.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import calrarel.CalraRel;

public final class ThemeLoader {

    /**
     * Image fields are assigned by readThemeImages in the stream's order rather than the order
     * declared here, and they stay null until a theme has been read.
     */
    public static Image incomingFrame;
    public static Image incomingTail;
    public static Image outgoingFrame;
    public static Image outgoingTail;
    public static Image incomingFocusFrame;
    public static Image outgoingFocusFrame;
    public static Image frameImage;
    public static Image panelFrame;
    public static Image popupFrame;
    public static Image menuFrame;
    public static Image dialogFrame;
    public static Image themeImageL;
    public static Image noticeFrame;
    public static Image inputFrame;
    public static Image submenuArrow;
    public static Image fieldFrameImage;
    public static Image listFrameImage;
    public static Image messageFrame;
    public static Image pickerFrame;
    public static Image themeImageT;
    public static Image progressFrame;
    public static Image progressBarImage;
    public static Image commandBarImage;
    public static Image leftCommandFrame;
    public static Image rightCommandFrame;
    public static Image backgroundImage;
    public static Image questionIcon;
    public static Image titleBarImage;
    public static Image infoIcon;
    public static Image uncheckedIcon;
    /**
     * Read from the stream only to build themeSprite, whose frames are squares as wide as this
     * image is tall.
     */
    private static Image spriteSourceImage;
    public static Image dropArrowImage;
    public static Image fileIcon;
    public static Image dialogIcon;
    public static Image checkedIcon;
    public static Image labelIcon;
    public static Image selectedLabelIcon;
    public static Image folderIcon;
    public static Image parentDirIcon;
    public static Image recentPathIcon;
    /**
     * Frames are spriteSourceImage's height on each side, so a 48×16 strip yields three 16×16
     * frames.
     */
    public static Sprite themeSprite;
    /**
     * Localised texts looked up from Strings once when the class initialises, and again in
     * staticClinitSuperClone.
     */
    private static String changingThemeMessage;
    private static String themeErrorMessage;
    /**
     * Each value is built from three stream bytes, so a well-formed theme gives 0 to 0xFFFFFF; all
     * are zero until a theme is read and again after staticSuperCleaningRoutine.
     */
    public static int backgroundColor;
    public static int titleBarColor;
    public static int titleTextColor;
    public static int titleLineColor;
    public static int commandBarColor;
    public static int commandTextColor;
    public static int themeValueU;
    public static int commandBarLineColor;
    public static int statusTextColor;
    public static int captionColor;
    public static int incomingColor;
    public static int outgoingColor;
    public static int messageTextColor;
    public static int linkColor;
    public static int labelColor;
    public static int valueColor;
    public static int listTextColor;
    public static int inputTextColor;
    public static int hintColor;
    public static int cursorColor;
    public static int checkboxTextColor;
    public static int progressLabelColor;
    public static int noticeTextColor;
    public static int pickerGridColor;
    public static int pickerSelectionColor;
    public static int pickerCharColor;
    public static int highlightColor;
    public static int themeValueAp;
    public static int scrollTrackColor;
    public static int scrollThumbColor;
    public static int themeValueAs;
    public static int themeValueAt;
    public static int toastTextColor;
    public static int entryTextColor;
    public static int themeValueAw;
    public static int themeValueAx;
    public static int themeValueAy;
    public static int themeValueAz;

    static {
        CalraRel.classLoaded("do");
        changingThemeMessage = Strings.get("shGUIMsgChangingTheme");
        themeErrorMessage = Strings.get("shGUIMsgThemeErr");
    }

    /**
     * Reads a 3-byte image count, assigns exactly 40 images in stream order and discards any
     * beyond that. A count below 40 still reads all 40, because the loop only handles the surplus.
     */
    private static void readThemeImages(InputStream stream) throws IOException {
        // Big-endian 24-bit count: the bytes 0, 0, 42 give 42, which leaves two images to discard
        // after the named ones.
        int imageCount = (stream.read() << 16) + (stream.read() << 8) + stream.read();
        // All images come from this one reader, so each loadImage call consumes the next image and
        // the order of the assignments below is the file layout.
        StoreImageReader reader = new StoreImageReader(stream, true);
        incomingFrame = reader.loadImage();
        incomingTail = reader.loadImage();
        incomingFocusFrame = reader.loadImage();
        frameImage = reader.loadImage();
        popupFrame = reader.loadImage();
        dialogFrame = reader.loadImage();
        menuFrame = reader.loadImage();
        panelFrame = reader.loadImage();
        noticeFrame = reader.loadImage();
        inputFrame = reader.loadImage();
        fieldFrameImage = reader.loadImage();
        listFrameImage = reader.loadImage();
        pickerFrame = reader.loadImage();
        messageFrame = reader.loadImage();
        progressFrame = reader.loadImage();
        progressBarImage = reader.loadImage();
        backgroundImage = reader.loadImage();
        titleBarImage = reader.loadImage();
        commandBarImage = reader.loadImage();
        leftCommandFrame = reader.loadImage();
        rightCommandFrame = reader.loadImage();
        infoIcon = reader.loadImage();
        questionIcon = reader.loadImage();
        dialogIcon = reader.loadImage();
        checkedIcon = reader.loadImage();
        uncheckedIcon = reader.loadImage();
        // Not used directly; readThemeStream cuts it into themeSprite after all images are read.
        spriteSourceImage = reader.loadImage();
        dropArrowImage = reader.loadImage();
        labelIcon = reader.loadImage();
        selectedLabelIcon = reader.loadImage();
        folderIcon = reader.loadImage();
        fileIcon = reader.loadImage();
        parentDirIcon = reader.loadImage();
        recentPathIcon = reader.loadImage();
        outgoingFrame = reader.loadImage();
        outgoingTail = reader.loadImage();
        outgoingFocusFrame = reader.loadImage();
        themeImageT = reader.loadImage();
        submenuArrow = reader.loadImage();
        themeImageL = reader.loadImage();
        // skip images this version does not use
        for (int i = 0; i < imageCount - 40; i++) {
            reader.loadImage();
        }
    }

    /**
     * Parses a whole theme in one pass: a version that must be at least 5, a debug flag, a value
     * count, 40 value slots, then the images. Nothing is rolled back on failure, so fields read
     * before an error keep their new values while later ones keep the old theme's. Every
     * Throwable, including IOException, leaves through rethrow unchanged, and the caller owns the
     * stream and closes it.
     */
    private static void readThemeStream(InputStream stream) {
        try {
            // every value is stored as a 3-byte big-endian number
            int version = (stream.read() << 16) + (stream.read() << 8) + stream.read();
            if (version < 5) {
                throw new RuntimeException("Incorrect theme version");
            } else {
                // A stored zero turns ScreenManager.debugEnabled on and any other value turns it
                // off, so every theme load overwrites the flag.
                if (((stream.read() << 16) + (stream.read() << 8) + stream.read()) == 0) {
                    ScreenManager.debugEnabled = true;
                } else {
                    ScreenManager.debugEnabled = false;
                }
                // Number of value slots in the file; 40 are consumed below (38 assigned plus two
                // discarded), and the surplus is skipped after the last assignment.
                int valueCount = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                // The file order differs from the field declaration order; the read order must follow
                // the file, not the names.
                backgroundColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                titleBarColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                titleTextColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                titleLineColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                commandBarColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                commandBarLineColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                commandTextColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                statusTextColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                captionColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                messageTextColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                linkColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                labelColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                valueColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                listTextColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                inputTextColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                hintColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                cursorColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                checkboxTextColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                progressLabelColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                noticeTextColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                // two unused values
                stream.read();
                stream.read();
                stream.read();
                stream.read();
                stream.read();
                stream.read();
                pickerGridColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                pickerSelectionColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                pickerCharColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                highlightColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                entryTextColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAw = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAp = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                scrollTrackColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                scrollThumbColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                toastTextColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAs = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAt = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAx = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAy = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAz = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                incomingColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                outgoingColor = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueU = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                // skip values this version does not use
                for (int i = 0; i < valueCount - 40; i++) {
                    // A valueCount of 43 runs this loop three times and consumes 9 bytes, so
                    // readThemeImages starts exactly at the image count; a count of 40 or less
                    // skips nothing.
                    stream.read();
                    stream.read();
                    stream.read();
                }
                // Images follow the value block directly, so this call depends on the skip loop
                // having consumed every surplus byte.
                readThemeImages(stream);
                // Needs the images loaded first. MIDP's Sprite requires the strip's width to be a
                // whole multiple of the frame width, here its height; otherwise the constructor
                // throws and the error leaves through rethrow.
                themeSprite = new Sprite(spriteSourceImage, spriteSourceImage.getHeight(), spriteSourceImage.getHeight());
            }
        } catch (Throwable thrown) {
            // Written as throw rethrow(...) so the compiler sees the method end here, while the
            // original exception, checked or not, reaches the caller.
            throw rethrow(thrown);
        }
    }

    /**
     * Reads the theme bundled as a resource, found through CalraRel.getResourceAsStream, and tries
     * to close the stream whether or not reading succeeded.
     */
    private static void loadDefaultTheme() {
        InputStream stream = null;
        try {
            // The assignment inside the call keeps the stream in a variable the finally block can
            // close. If the lookup returned null, readThemeStream fails on it, and the
            // NullPointerException from the close attempt is swallowed so the original error still
            // propagates.
            readThemeStream(stream = CalraRel.getResourceAsStream(new Object().getClass(),
                    "/shm/mobile/shgui/themes/default.shtheme", "do"));
        } finally {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads a caller-supplied theme stream on the calling thread and leaves closing it to the
     * caller; canRepaint is set only if the whole theme loaded, because a failure propagates
     * first.
     */
    public static void applyTheme(InputStream stream) {
        readThemeStream(stream);
        ScreenManager.canRepaint = true;
    }

    /**
     * Shows the changing-theme message if repainting is allowed, then either starts a TaskThread
     * for a non-empty URL or loads the bundled default on the calling thread. The URL must not be
     * null, since its length is read. For a URL this method returns as soon as the thread has
     * started.
     */
    public static void changeTheme(String url) {
        if (ScreenManager.canRepaint) ScreenManager.showMessage(changingThemeMessage);
        if (url.length() > 0) new TaskThread(url).start();
        else {
            loadDefaultTheme();
            // Clearing messages needs a ScreenManager instance, so it is skipped when getInstance
            // returns null.
            if (ScreenManager.getInstance() != null) ScreenManager.clearMessages();
            // Requests collection of the previous theme's images, which the static fields no
            // longer reference.
            System.gc();
            ScreenManager.canRepaint = true;
        }
    }

    /**
     * Opens the URL read-only through Connector, reads the theme from its data input stream, then
     * closes the stream before the connection. Close failures are ignored so they never replace a
     * load error. If Connector.open returns something that is not a StreamConnection, the cast
     * throws and that error is rethrown like any other.
     */
    static void loadThemeFromUrl(String url) {
        try {
            StreamConnection connection = (StreamConnection) Connector.open(url, Connector.READ);
            DataInputStream stream = null;
            try {
                readThemeStream(stream = ((InputConnection) connection).openDataInputStream());
            } finally {
                try {
                    // If openDataInputStream threw, stream is still null here, and the resulting
                    // NullPointerException is swallowed along with the other close errors.
                    stream.close();
                } catch (Exception ignored) {
                }
                try {
                    connection.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Package-level route to loadDefaultTheme without the message and repaint handling that
     * changeTheme adds.
     */
    static void reloadDefaultTheme() {
        loadDefaultTheme();
    }

    /**
     * Returns the theme-error text fetched at class initialisation; nothing in this class displays
     * it.
     */
    static String getThemeErrorMessage() {
        return themeErrorMessage;
    }

    /**
     * Repeats the static initializer: calls CalraRel.classLoaded with the same argument and looks
     * both message texts up again from Strings.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("do");
        changingThemeMessage = Strings.get("shGUIMsgChangingTheme");
        themeErrorMessage = Strings.get("shGUIMsgThemeErr");
    }

    /**
     * Drops every image and the sprite and resets every colour and value field to zero, the same
     * state as before any theme was read; the two message texts are kept.
     */
    public static void staticSuperCleaningRoutine() {
        incomingFrame = null;
        incomingTail = null;
        outgoingFrame = null;
        outgoingTail = null;
        incomingFocusFrame = null;
        outgoingFocusFrame = null;
        frameImage = null;
        panelFrame = null;
        popupFrame = null;
        menuFrame = null;
        dialogFrame = null;
        themeImageL = null;
        noticeFrame = null;
        inputFrame = null;
        submenuArrow = null;
        fieldFrameImage = null;
        listFrameImage = null;
        messageFrame = null;
        pickerFrame = null;
        themeImageT = null;
        progressFrame = null;
        progressBarImage = null;
        commandBarImage = null;
        leftCommandFrame = null;
        rightCommandFrame = null;
        backgroundImage = null;
        questionIcon = null;
        titleBarImage = null;
        infoIcon = null;
        uncheckedIcon = null;
        spriteSourceImage = null;
        dropArrowImage = null;
        fileIcon = null;
        dialogIcon = null;
        checkedIcon = null;
        labelIcon = null;
        selectedLabelIcon = null;
        folderIcon = null;
        parentDirIcon = null;
        recentPathIcon = null;
        themeSprite = null;
        backgroundColor = 0;
        titleBarColor = 0;
        titleTextColor = 0;
        titleLineColor = 0;
        commandBarColor = 0;
        commandTextColor = 0;
        themeValueU = 0;
        commandBarLineColor = 0;
        statusTextColor = 0;
        captionColor = 0;
        incomingColor = 0;
        outgoingColor = 0;
        messageTextColor = 0;
        linkColor = 0;
        labelColor = 0;
        valueColor = 0;
        listTextColor = 0;
        inputTextColor = 0;
        hintColor = 0;
        cursorColor = 0;
        checkboxTextColor = 0;
        progressLabelColor = 0;
        noticeTextColor = 0;
        pickerGridColor = 0;
        pickerSelectionColor = 0;
        pickerCharColor = 0;
        highlightColor = 0;
        themeValueAp = 0;
        scrollTrackColor = 0;
        scrollThumbColor = 0;
        themeValueAs = 0;
        themeValueAt = 0;
        toastTextColor = 0;
        entryTextColor = 0;
        themeValueAw = 0;
        themeValueAx = 0;
        themeValueAy = 0;
        themeValueAz = 0;
    }

    // throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the unchecked cast does no check
        // at run time and the original exception object is thrown as it is.
        throw (T) thrown;
    }
}
