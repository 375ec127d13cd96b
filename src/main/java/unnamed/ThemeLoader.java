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

/**
 * Holds the current theme images, sprite and numeric values as statics, replaced wholesale on each
 * theme load.
 */
public final class ThemeLoader {

    public static Image themeImageA;
    public static Image themeImageB;
    public static Image themeImageC;
    public static Image themeImageD;
    public static Image themeImageE;
    public static Image themeImageF;
    public static Image themeImageG;
    public static Image themeImageH;
    public static Image themeImageSmallI;
    public static Image themeImageJ;
    public static Image themeImageK;
    public static Image themeImageL;
    public static Image themeImageM;
    public static Image themeImageN;
    public static Image themeImageO;
    public static Image themeImageP;
    public static Image themeImageQ;
    public static Image themeImageR;
    public static Image themeImageS;
    public static Image themeImageT;
    public static Image themeImageU;
    public static Image themeImageV;
    public static Image themeImageW;
    public static Image themeImageX;
    public static Image themeImageY;
    public static Image themeImageZ;
    public static Image themeImageUpperA;
    public static Image themeImageUpperB;
    public static Image themeImageUpperC;
    public static Image themeImageUpperD;
    private static Image spriteSourceImage;
    public static Image themeImageUpperE;
    public static Image themeImageUpperF;
    public static Image themeImageUpperG;
    public static Image themeImageUpperH;
    public static Image themeImageUpperI;
    public static Image themeImageUpperJ;
    public static Image themeImageUpperK;
    public static Image themeImageUpperL;
    public static Image themeImageUpperM;
    public static Sprite themeSprite;
    private static String changingThemeMessage;
    private static String themeErrorMessage;
    public static int themeValueO;
    public static int themeValueP;
    public static int themeValueQ;
    public static int themeValueR;
    public static int themeValueS;
    public static int themeValueT;
    public static int themeValueU;
    public static int themeValueV;
    public static int themeValueW;
    public static int themeValueX;
    public static int themeValueY;
    public static int themeValueZ;
    public static int themeValueAa;
    public static int themeValueAb;
    public static int themeValueAc;
    public static int themeValueAd;
    public static int themeValueAe;
    public static int themeValueAf;
    public static int themeValueAg;
    public static int themeValueAh;
    public static int themeValueAi;
    public static int themeValueAj;
    public static int themeValueAk;
    public static int themeValueAl;
    public static int themeValueAm;
    public static int themeValueAn;
    public static int themeValueAo;
    public static int themeValueAp;
    public static int themeValueAq;
    public static int themeValueAr;
    public static int themeValueAs;
    public static int themeValueAt;
    public static int themeValueAu;
    public static int themeValueAv;
    public static int themeValueAw;
    public static int themeValueAx;
    public static int themeValueAy;
    public static int themeValueAz;
    public static Image frameImage, dialogFrame, panelFrame, noticeFrame, inputFrame, fieldFrameImage, listFrameImage,
            pickerFrame, messageFrame, progressFrame, progressBarImage, backgroundImage, titleBarImage, commandBarImage,
            leftCommandFrame, rightCommandFrame, infoIcon, dialogIcon, checkedIcon, uncheckedIcon, dropArrowImage, labelIcon,
            selectedLabelIcon, folderIcon, fileIcon, parentDirIcon, recentPathIcon;
    public static int backgroundColor, titleBarColor, titleTextColor, titleLineColor, commandBarColor, commandBarLineColor,
            commandTextColor, statusTextColor, messageTextColor, linkColor, labelColor, valueColor, listTextColor,
            inputTextColor, hintColor, cursorColor, checkboxTextColor, progressLabelColor, noticeTextColor, pickerGridColor,
            pickerSelectionColor, pickerCharColor, highlightColor, incomingColor, outgoingColor;

    static {
        CalraRel.classLoaded("do");
        changingThemeMessage = Strings.get("shGUIMsgChangingTheme");
        themeErrorMessage = Strings.get("shGUIMsgThemeErr");
    }

    private static void readThemeImages(InputStream stream) throws IOException {
        // The same 3-byte count scheme: 40 images are taken in file order and any extra are read
        // and dropped.
        int imageCount = (stream.read() << 16) + (stream.read() << 8) + stream.read();
        StoreImageReader reader = new StoreImageReader(stream, true);
        themeImageA = reader.loadImage();
        themeImageB = reader.loadImage();
        themeImageE = reader.loadImage();
        themeImageG = reader.loadImage();
        themeImageSmallI = reader.loadImage();
        themeImageK = reader.loadImage();
        themeImageJ = reader.loadImage();
        themeImageH = reader.loadImage();
        themeImageM = reader.loadImage();
        themeImageN = reader.loadImage();
        themeImageP = reader.loadImage();
        themeImageQ = reader.loadImage();
        themeImageS = reader.loadImage();
        themeImageR = reader.loadImage();
        themeImageU = reader.loadImage();
        themeImageV = reader.loadImage();
        themeImageZ = reader.loadImage();
        themeImageUpperB = reader.loadImage();
        themeImageW = reader.loadImage();
        themeImageX = reader.loadImage();
        themeImageY = reader.loadImage();
        themeImageUpperC = reader.loadImage();
        themeImageUpperA = reader.loadImage();
        themeImageUpperG = reader.loadImage();
        themeImageUpperH = reader.loadImage();
        themeImageUpperD = reader.loadImage();
        // This image feeds themeSprite rather than being exposed directly.
        spriteSourceImage = reader.loadImage();
        themeImageUpperE = reader.loadImage();
        themeImageUpperI = reader.loadImage();
        themeImageUpperJ = reader.loadImage();
        themeImageUpperK = reader.loadImage();
        themeImageUpperF = reader.loadImage();
        themeImageUpperL = reader.loadImage();
        themeImageUpperM = reader.loadImage();
        themeImageC = reader.loadImage();
        themeImageD = reader.loadImage();
        themeImageF = reader.loadImage();
        themeImageT = reader.loadImage();
        themeImageO = reader.loadImage();
        themeImageL = reader.loadImage();
        // skip images this version does not use
        for (int i = 0; i < imageCount - 40; i++) {
            reader.loadImage();
        }
    }

    private static void readThemeStream(InputStream stream) {
        try {
            // every value is stored as a 3-byte big-endian number
            int version = (stream.read() << 16) + (stream.read() << 8) + stream.read();
            if (version < 5) {
                throw new RuntimeException("Incorrect theme version");
            } else {
                // A stored zero turns debugging on; any other value turns it off.
                if (((stream.read() << 16) + (stream.read() << 8) + stream.read()) == 0) {
                    ScreenManager.debugEnabled = true;
                } else {
                    ScreenManager.debugEnabled = false;
                }
                // The count of values stored in the file; 40 are read here by name and the rest
                // are skipped, so newer files with more values still load.
                int valueCount = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                // The file order differs from the field naming order; the read order must follow
                // the file, not the names.
                themeValueO = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueP = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueQ = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueR = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueS = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueV = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueT = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueW = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueX = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAa = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAb = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAc = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAd = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAe = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAf = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAg = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAh = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAi = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAj = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAk = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                // two unused values
                stream.read();
                stream.read();
                stream.read();
                stream.read();
                stream.read();
                stream.read();
                themeValueAl = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAm = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAn = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAo = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAv = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAw = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAp = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAq = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAr = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAu = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAs = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAt = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAx = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAy = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueAz = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueY = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueZ = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                themeValueU = (stream.read() << 16) + (stream.read() << 8) + stream.read();
                // skip values this version does not use
                for (int i = 0; i < valueCount - 40; i++) {
                    stream.read();
                    stream.read();
                    stream.read();
                }
                // Images follow the values, so they can only be read once every value, skipped
                // ones included, has been consumed.
                readThemeImages(stream);
                // Frames are square, each as wide as the source image is tall.
                themeSprite = new Sprite(spriteSourceImage, spriteSourceImage.getHeight(), spriteSourceImage.getHeight());
                // Callers use the images and values under these names; two images and ten values stay unnamed.
                frameImage = themeImageG; dialogFrame = themeImageK; panelFrame = themeImageH; noticeFrame = themeImageM;
                inputFrame = themeImageN; fieldFrameImage = themeImageP; listFrameImage = themeImageQ; pickerFrame = themeImageS;
                messageFrame = themeImageR; progressFrame = themeImageU; progressBarImage = themeImageV;
                backgroundImage = themeImageZ; titleBarImage = themeImageUpperB; commandBarImage = themeImageW;
                leftCommandFrame = themeImageX; rightCommandFrame = themeImageY; infoIcon = themeImageUpperC;
                dialogIcon = themeImageUpperG; checkedIcon = themeImageUpperH; uncheckedIcon = themeImageUpperD;
                dropArrowImage = themeImageUpperE; labelIcon = themeImageUpperI; selectedLabelIcon = themeImageUpperJ;
                folderIcon = themeImageUpperK; fileIcon = themeImageUpperF; parentDirIcon = themeImageUpperL;
                recentPathIcon = themeImageUpperM;
                backgroundColor = themeValueO; titleBarColor = themeValueP; titleTextColor = themeValueQ;
                titleLineColor = themeValueR; commandBarColor = themeValueS; commandBarLineColor = themeValueV;
                commandTextColor = themeValueT; statusTextColor = themeValueW; messageTextColor = themeValueAa;
                linkColor = themeValueAb; labelColor = themeValueAc; valueColor = themeValueAd; listTextColor = themeValueAe;
                inputTextColor = themeValueAf; hintColor = themeValueAg; cursorColor = themeValueAh;
                checkboxTextColor = themeValueAi; progressLabelColor = themeValueAj; noticeTextColor = themeValueAk;
                pickerGridColor = themeValueAl; pickerSelectionColor = themeValueAm; pickerCharColor = themeValueAn;
                highlightColor = themeValueAo; incomingColor = themeValueY; outgoingColor = themeValueZ;
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, is passed to the caller unchanged; fields read before
            // the failure keep their new values.
            throw rethrow(thrown);
        }
    }

    /**
     * Reads the theme bundled with the application and closes its stream even if parsing fails.
     */
    private static void loadDefaultTheme() {
        InputStream stream = null;
        try {
            readThemeStream(stream = CalraRel.getResourceAsStream(new Object().getClass(),
                    "/shm/mobile/shgui/themes/default.shtheme", "do"));
        } finally {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void applyTheme(InputStream stream) {
        readThemeStream(stream);
        // Repainting is enabled only after a full read, since a failed read throws first.
        ScreenManager.canRepaint = true;
    }

    /**
     * An empty url loads the bundled theme on this thread; any other url is loaded by a TaskThread
     * so the caller is not blocked by network access.
     */
    public static void changeTheme(String url) {
        // The progress message is shown only when repainting is already allowed.
        if (ScreenManager.canRepaint) ScreenManager.showMessage(changingThemeMessage);
        if (url.length() > 0) new TaskThread(url).start();
        else {
            loadDefaultTheme();
            if (ScreenManager.getInstance() != null) ScreenManager.clearMessages();
            System.gc();
            ScreenManager.canRepaint = true;
        }
    }

    /**
     * Opens the url for reading and closes both the stream and the connection whatever the
     * outcome.
     */
    static void loadThemeFromUrl(String url) {
        try {
            StreamConnection connection = (StreamConnection) Connector.open(url, 1);
            DataInputStream stream = null;
            try {
                readThemeStream(stream = ((InputConnection) connection).openDataInputStream());
            } finally {
                try {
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

    static void reloadDefaultTheme() {
        loadDefaultTheme();
    }

    static String getThemeErrorMessage() {
        return themeErrorMessage;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("do");
        changingThemeMessage = Strings.get("shGUIMsgChangingTheme");
        themeErrorMessage = Strings.get("shGUIMsgThemeErr");
    }

    /**
     * Drops every image reference and zeroes every value so the theme memory can be reclaimed.
     */
    public static void staticSuperCleaningRoutine() {
        themeImageA = null;
        themeImageB = null;
        themeImageC = null;
        themeImageD = null;
        themeImageE = null;
        themeImageF = null;
        themeImageG = null;
        themeImageH = null;
        themeImageSmallI = null;
        themeImageJ = null;
        themeImageK = null;
        themeImageL = null;
        themeImageM = null;
        themeImageN = null;
        themeImageO = null;
        themeImageP = null;
        themeImageQ = null;
        themeImageR = null;
        themeImageS = null;
        themeImageT = null;
        themeImageU = null;
        themeImageV = null;
        themeImageW = null;
        themeImageX = null;
        themeImageY = null;
        themeImageZ = null;
        themeImageUpperA = null;
        themeImageUpperB = null;
        themeImageUpperC = null;
        themeImageUpperD = null;
        spriteSourceImage = null;
        themeImageUpperE = null;
        themeImageUpperF = null;
        themeImageUpperG = null;
        themeImageUpperH = null;
        themeImageUpperI = null;
        themeImageUpperJ = null;
        themeImageUpperK = null;
        themeImageUpperL = null;
        themeImageUpperM = null;
        themeSprite = null;
        frameImage = dialogFrame = panelFrame = noticeFrame = inputFrame = fieldFrameImage = listFrameImage = pickerFrame =
                messageFrame = progressFrame = progressBarImage = backgroundImage = titleBarImage = commandBarImage =
                leftCommandFrame = rightCommandFrame = infoIcon = dialogIcon = checkedIcon = uncheckedIcon = dropArrowImage =
                labelIcon = selectedLabelIcon = folderIcon = fileIcon = parentDirIcon = recentPathIcon = null;
        themeValueO = 0;
        themeValueP = 0;
        themeValueQ = 0;
        themeValueR = 0;
        themeValueS = 0;
        themeValueT = 0;
        themeValueU = 0;
        themeValueV = 0;
        themeValueW = 0;
        themeValueX = 0;
        themeValueY = 0;
        themeValueZ = 0;
        themeValueAa = 0;
        themeValueAb = 0;
        themeValueAc = 0;
        themeValueAd = 0;
        themeValueAe = 0;
        themeValueAf = 0;
        themeValueAg = 0;
        themeValueAh = 0;
        themeValueAi = 0;
        themeValueAj = 0;
        themeValueAk = 0;
        themeValueAl = 0;
        themeValueAm = 0;
        themeValueAn = 0;
        themeValueAo = 0;
        themeValueAp = 0;
        themeValueAq = 0;
        themeValueAr = 0;
        themeValueAs = 0;
        themeValueAt = 0;
        themeValueAu = 0;
        themeValueAv = 0;
        themeValueAw = 0;
        themeValueAx = 0;
        themeValueAy = 0;
        themeValueAz = 0;
        backgroundColor = titleBarColor = titleTextColor = titleLineColor = commandBarColor = commandBarLineColor =
                commandTextColor = statusTextColor = messageTextColor = linkColor = labelColor = valueColor = listTextColor =
                inputTextColor = hintColor = cursorColor = checkboxTextColor = progressLabelColor = noticeTextColor =
                pickerGridColor = pickerSelectionColor = pickerCharColor = highlightColor = incomingColor = outgoingColor = 0;
    }

    // throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
