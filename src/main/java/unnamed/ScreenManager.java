/*
 * Acts as the single root panel that owns the display canvas, one base screen and a stack of
 * overlay screens. setSize picks fonts and bar heights and then lays out every screen in the band
 * between the title bar and the command bar or touch bar; the laidOut flag holds back repaints and
 * layout until that first pass. Key and pointer events go to the top overlay, then the input
 * handler, then the base screen, and soft-key codes fall back to the command menus. Tree changes
 * and painting lock Component.treeLock, while repaintLock guards the choice between a full repaint
 * and a single-component repaint. Timed notices, toasts, one shared sound Player guarded by
 * playerLock, and nine-slice frame drawing are served from the same shared static state.
 */
package unnamed;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;
import calrarel.CalraRel;

/**
 * Registers itself as listener on each Player it builds, so playerUpdate can clear the playing
 * flag when a sound ends, fails or is closed.
 */
public final class ScreenManager extends Panel implements PlayerListener {

    static {
        CalraRel.classLoaded("eb");
    }

    public static String yesLabel = Strings.get("shGUICmdYes");
    public static String noLabel = Strings.get("shGUICmdNo");
    public static int dragThreshold = 10;
    /**
     * Passed unchanged to VolumeControl.setLevel, which takes 0 to 100; any value of 0 or below
     * makes playSound return without playing.
     */
    public static int volumeLevel = 100;

    /**
     * The font fields stay null until the first setSize call, which picks them from the screen
     * height and fontScale.
     */
    public static Font fontSmall;
    public static Font fontSmallBold;
    public static Font fontSmallUnderlined;
    public static Font fontMediumBold;
    private static Font fontLarge;
    public static Font fontLargeBold;
    public static Font fontBody;
    public static Font fontBodyBold;

    /**
     * repaintAll and requestRepaint do nothing until this is true, so nothing reaches the canvas
     * before it is set.
     */
    public static boolean canRepaint = false;
    /**
     * When set, paintDebugLines draws three coloured horizontal guides after every full or partial
     * paint.
     */
    public static boolean debugEnabled = false;
    public static boolean debugStub;
    /**
     * The press, release and drag handlers refresh this, but onKeyRepeated does not.
     */
    public long lastInputTime = System.currentTimeMillis();

    static FakeDisplay display;
    /**
     * Cleared at every pointer press; while non-null, release and drag events go straight to it
     * and skip the normal routing.
     */
    static Component pointerTarget;

    /**
     * Height of the bottom command bar: content height subtracts it, and paintCommandBar draws the
     * bar this tall above bottomY.
     */
    static int titleHeight;
    /**
     * Width of each soft-command frame and of its tap zone at either end of the command bar.
     */
    private static int commandWidth;
    /**
     * Height of the top title band; computeLayout shifts content down by this only for screens
     * that have a title.
     */
    private static int subtitleHeight;

    private static String optionsLabel = Strings.get("shGUICmdOptions");
    private static PopupMenu menuHandler;
    private static Toast messageBox;
    private static Player musicPlayer;
    private static boolean playing;
    private static String currentSound = "";
    private static Object playerLock = new Object();
    private static Object repaintLock = new Object();
    /**
     * Left soft-key commands. When exactly one item is visible its label is shown and the key
     * fires it; with several, the options label is shown and the key opens a menu.
     */
    Vector menuItems = new Vector();
    MenuItem rightCommand;
    /**
     * Cancelled on every key release; it is started in the constructor.
     */
    DelayedTrigger keyTimer;
    /**
     * Pending repaint kind: this means a full repaint, a child means only that child is repainted,
     * and null means nothing is pending.
     */
    Component repaintTarget = this;
    /**
     * The canvas that receives repaint calls. Once it is non-null, building another instance
     * throws.
     */
    protected static DisplayHolder displayHolder = null;
    private boolean showingMessage = false;
    private String messageText = "";
    private String statusText = "";
    /**
     * Started by the constructor and notified by showNotice when a new notice appears.
     */
    private IdleTimerThread messageThread;
    
    private Component mainScreen;
    /**
     * Always the top of screenStack, or null when the stack is empty; it holds focus and active
     * state ahead of mainScreen.
     */
    private Component topScreen;
    private int rightX;
    /**
     * Bottom of the area above the touch bar in touch mode, otherwise the full screen bottom; the
     * command bar and pointer routing measure from it.
     */
    private int bottomY;
    private Stack screenStack = new Stack();
    
    private FakeMIDlet midlet;
    /**
     * Content rectangle written by computeLayout and used as the clip when a child of the base
     * screen is repainted alone.
     */
    private int contentX;
    private int contentY;
    private int contentWidth;
    private int contentHeight;
    private Calendar calendar = Calendar.getInstance();
    /**
     * 0 picks font sizes from the screen height; above 1 it forces medium small-fonts, and above 2
     * it forces large ones.
     */
    private int fontScale;
    private TouchBar touchBar;
    private boolean touchMode;

    public ScreenManager(FakeMIDlet midlet) {
        display = FakeDisplay.getDisplay(midlet);
        this.midlet = midlet;
        
        // displayHolder is set a few lines below, so only the first construction passes;
        // staticClinitSuperClone resets it to allow a fresh instance.
        if (displayHolder != null)
            throw new RuntimeException("Can't create more instances of class Screen.");
        
        // Static back-reference read by getInstance, showNotice and drawStretchedFrame, so it must
        // be set before any of those run.
        Component.screenManager = this;
        displayHolder = new DisplayHolder(this, display);
        menuHandler = new PopupMenu(this);
        
        KeyInput.init();
        new TextPrompt();
        
        // The notice timer thread must be running before showNotice can notify it.
        messageThread = new IdleTimerThread(this);
        messageThread.start();
        
        keyTimer = new DelayedTrigger(this);
        keyTimer.start();
        
        messageBox = new Toast();
        new ClockThread(this).start();
    }
    
    public final void setFontScale(int scale) {
        // Relayout only happens after the first setSize; before that, the first setSize call
        // applies the new scale.
        fontScale = scale;
        if (laidOut) setSize(width, height);
    }

    /**
     * Builds the content rectangle for one screen. Example: 240x320 with titleHeight 18 and
     * subtitleHeight 16 gives, for a titled screen, contentY 16 and contentHeight 320-18-16 = 286,
     * and a 40-pixel touch bar cuts it to 246.
     */
    private void computeLayout(Component component) {
        contentX = left;
        contentY = top;
        contentWidth = width;
        contentHeight = height - titleHeight;
        
        if (component.title != null) {
            contentY += subtitleHeight;
            contentHeight -= subtitleHeight;
        }
        
        if (touchMode) contentHeight -= touchBar.height;
    }

    /**
     * Runs under treeLock so painting never sees half-updated sizes, fonts or screen bounds.
     */
    protected final void setSize(int newWidth, int newHeight) {
        synchronized (Component.treeLock) {
            left = 0;
            top = 0;
            width = newWidth;
            height = newHeight;
            rightX = left + width;
            
            // In touch mode the bar is pinned to the bottom and bottomY moves above it, so the
            // command bar and content end higher.
            if (touchMode) {
                touchBar.setSize(width, height);
                touchBar.position(left, height - touchBar.height);
                bottomY = top + height - touchBar.height;
            } else {
                bottomY = top + height;
            }
            

            // Font arguments use the MIDP constants: face 0 is system, style 1 bold and 4
            // underlined, size 8 small, 0 medium and 16 large.
            fontSmall = Font.getFont(0, 0, 8);
            fontSmallBold = Font.getFont(0, 1, 8);
            fontSmallUnderlined = Font.getFont(0, 4, 8);
            Font.getFont(0, 0, 0);
            fontMediumBold = Font.getFont(0, 1, 0);
            fontLarge = Font.getFont(0, 0, 16);
            fontLargeBold = Font.getFont(0, 1, 16);
            
            // In auto mode (fontScale 0), tall screens get bigger fonts. Example: a 12-pixel small
            // font on a 320-pixel screen gives 26 lines, above 20, so small fonts become medium.
            if (fontScale > 1 || (fontScale == 0 && height / fontSmall.getHeight() > 20)) {
                fontSmall = Font.getFont(0, 0, 0);
                fontSmallBold = Font.getFont(0, 1, 0);
                fontSmallUnderlined = Font.getFont(0, 4, 0);
                Font.getFont(0, 0, 16);
                fontMediumBold = Font.getFont(0, 1, 16);
            }
            
            // This test reads fontSmall after the step above may have enlarged it. Example: a
            // 15-pixel medium font at height 320 gives 21, so fonts go to large, but at height 240
            // a 12-pixel font gives exactly 20 and nothing changes.
            if (fontScale > 2 || (fontScale == 0 && height / fontSmall.getHeight() > 20)) {
                fontSmall = Font.getFont(0, 0, 16);
                fontSmallBold = Font.getFont(0, 1, 16);
                fontSmallUnderlined = Font.getFont(0, 4, 16);
            }
            
            // Body text uses the small set only when both sides are at most 320 pixels; any larger
            // side selects the large fonts.
            if (width <= 320 && height <= 320) {
                fontBody = fontSmall;
                fontBodyBold = fontSmallBold;
            } else {
                fontBody = fontLarge;
                fontBodyBold = fontLargeBold;
            }
            
            // The command bar is the bold body font height plus 2, but never below 16: a 12-pixel
            // font gives 16, an 18-pixel font gives 20.
            titleHeight = fontBodyBold.getHeight() + 2 > 16 ? fontBodyBold.getHeight() + 2 : 16;
            commandWidth = fontLargeBold.stringWidth("OOOOOOOO");
            subtitleHeight = fontMediumBold.getHeight() + 2;
            
            // Every screen, base and stacked, is resized because the bar heights and fonts may
            // have changed.
            if (mainScreen != null) layoutBase(mainScreen);
            
            for (int i = 0; i < screenStack.size(); i++) {
                Component screen = (Component)screenStack.elementAt(i);
                layoutStacked(screen);
            }
            
            // The laidOut flag is set last. Until then, repaints and layout of new screens are
            // skipped.
            laidOut = true;
        }
    }

    private void layoutStacked(Component component) {
        computeLayout(component);
        component.setSize(contentWidth, contentHeight);
        component.position(contentX, contentY);
    }

    private void layoutBase(Component component) {
        computeLayout(component);
        component.setSize(contentWidth, contentHeight);
        component.position(contentX, contentY);
    }

    /**
     * Only the focused screen follows the manager's active state: the top overlay if present,
     * otherwise the base screen. Lower stacked screens stay inactive.
     */
    protected final void setActive(boolean active) {
        synchronized (Component.treeLock) {
            super.setActive(active);
            if (topScreen != null) {
                topScreen.setActive(active);
            } else if (mainScreen != null) {
                mainScreen.setActive(active);
            }
        }
    }

    protected final void setTouchMode(boolean enabled) {
        // The touch bar is created on first use; setSize then positions it and recomputes bottomY
        // and the content height before it is shown.
        if (touchBar == null) touchBar = new TouchBar();
        touchMode = enabled;
        setSize(width, height);
        touchBar.setVisible(enabled);
        touchBar.setActive(enabled);
        repaintAll();
    }

    protected final boolean isTouchMode() {
        return touchMode;
    }

    /**
     * Visibility reaches every stacked screen as well as the base, since lower overlays are still
     * painted beneath the top one.
     */
    protected final void setVisible(boolean visible) {
        synchronized (Component.treeLock) {
            super.setVisible(visible);
            
            for (int i = 0; i < screenStack.size(); i++) {
                Component screen = (Component)screenStack.elementAt(i);
                screen.setVisible(visible);
            }
            
            if (topScreen != null) topScreen.setVisible(visible);
            if (mainScreen != null) mainScreen.setVisible(visible);
        }
    }

    public final void setMainScreen(Component newScreen) {
        synchronized (Component.treeLock) {
            // The old base screen gives up focus and visibility before being replaced, and any
            // open popup is closed.
            if (mainScreen != null) {
                mainScreen.setActive(false);
                mainScreen.setVisible(false);
            }
            
            if (menuHandler.isOpen()) menuHandler.close();
            mainScreen = newScreen;
            
            if (mainScreen != null) {
                // If no layout has run yet, the first setSize will size the new screen instead.
                if (laidOut) layoutBase(mainScreen);
                // Command lists left by the previous screen are dropped; when no overlay is open
                // this also clears the new base screen's menu.
                clearMenu();
                if (visible) mainScreen.setVisible(true);
                // The new base screen gets focus only when no overlay sits above it.
                if (topScreen == null) mainScreen.setActive(true);
            }
        }
        repaintAll();
    }

    public final void pushScreen(Component screen) {
        synchronized (Component.treeLock) {
            // The null check comes before any state changes, so a bad call leaves the stack
            // untouched.
            if (screen == null) throw new NullPointerException();
            
            // Whatever held focus, the base or the previous top overlay, is deactivated before the
            // new screen takes over.
            if (mainScreen != null && mainScreen.active) {
                mainScreen.setActive(false);
            }
            
            if (topScreen != null) {
                topScreen.setActive(false);
            }
            
            topScreen = screen;
            screenStack.push(topScreen);
            
            if (laidOut) layoutStacked(topScreen);
            if (visible) topScreen.setVisible(true);
            if (active) topScreen.setActive(true);
        }
        repaintAll();
    }

    public final void popScreen(Component screen) {
        synchronized (Component.treeLock) {
            // removeElement drops the first match wherever it sits, so a screen below the top can
            // be popped as well; the new top is then re-read from the stack.
            screenStack.removeElement(screen);
            screen.setActive(false);
            screen.setVisible(false);
            
            if (screenStack.size() > 0) {
                topScreen = (Component)screenStack.peek();
                // Only the content rectangle fields are recomputed here; the revealed screen keeps
                // the size it already had.
                computeLayout(topScreen);
                if (active) topScreen.setActive(true);
            } else {
                topScreen = null;
                if (mainScreen != null) {
                    computeLayout(mainScreen);
                    if (active) mainScreen.setActive(true);
                }
            }
        }
        repaintAll();
    }

    public final void repaintAll() {
        synchronized (repaintLock) {
            // Setting the target to this makes the next paint call draw the whole tree.
            if (visible && laidOut && canRepaint) {
                repaintTarget = this;
                ((Canvas)displayHolder).repaint();
            }
        }
    }

    /**
     * Merges repaint requests into one pending target. An inactive component under an overlay
     * forces a full repaint, because the overlay covers it. A request for the same pending target
     * just repaints again. A request for a different component while one is pending becomes a full
     * repaint, since only one partial target is held. Otherwise the component becomes the partial
     * target.
     */
    protected final void requestRepaint(Component component) {
        synchronized (repaintLock) {
            if (!component.active && topScreen != null && component != topScreen) {
                repaintAll();
            } else if (repaintTarget != null) {
                if (repaintTarget == component) {
                    ((Canvas)displayHolder).repaint();
                } else {
                    repaintAll();
                }
            } else if (visible && laidOut && canRepaint) {
                repaintTarget = component;
                ((Canvas)displayHolder).repaint();
            }
        }
    }

    /**
     * Repaints one component without the background. With an overlay open, the clip is the whole
     * screen; otherwise it is the content rectangle. Components nested deeper are passed to the
     * owning Panel's paintChild.
     */
    protected final void paintChild(Graphics g, Component child) {
        if (child == touchBar) {
            touchBar.paint(g, false);
        } else if (child == messageBox) {
            messageBox.paint(g, false);
        } else if (topScreen != null) {
            if (child == topScreen) {
                g.setClip(left, top, width, height);
                child.paint(g, false);
            } else if (topScreen instanceof Panel) {
                ((Panel)topScreen).paintChild(g, child);
            }
        } else {
            g.setClip(contentX, contentY, contentWidth, contentHeight);
            if (child == mainScreen) {
                mainScreen.paint(g, false);
            } else if (mainScreen instanceof Panel) {
                ((Panel)mainScreen).paintChild(g, child);
            }
        }
        
        if (debugEnabled) paintDebugLines(g);
    }

    public final void paint(Graphics g, boolean paint) {
        synchronized (Component.treeLock) {
            // Partial path: only the requested child and the notice are drawn, then the target is
            // cleared and the full-paint steps are skipped.
            if (repaintTarget != null && repaintTarget != this) {
                paintChild(g, repaintTarget);
                
                if (showingMessage && messageText != null) {
                    paintMessage(g);
                }
                repaintTarget = null;
                return;
            }
            
            // Full path, painted back to front: background, command bar or touch bar, base screen,
            // lower overlays, dialog frame, top overlay, toast and notice.
            paintBackground(g);
            
            if (touchMode) {
                touchBar.paint(g, paint);
            } else {
                paintCommands(g, paint);
            }
            
            g.setClip(left, top, width, height);
            
            if (mainScreen != null) {
                if (mainScreen.title != null) {
                    paintTitleBar(g, mainScreen.title);
                }
                mainScreen.paint(g, true);
            }
            
            if (topScreen != null) {
                if (screenStack.size() > 0) {
                    // The loop stops one short of the end, because the last stacked screen is the
                    // top overlay and is drawn after the dialog frame.
                    for (int i = 0; i < screenStack.size() - 1; i++) {
                        Component comp = (Component)screenStack.elementAt(i);
                        g.setClip(left, top, width, height);
                        if (comp.title != null) {
                            paintTitleBar(g, comp.title);
                        }
                        comp.paint(g, true);
                    }
                }
                
                g.setClip(left, top, contentWidth, contentHeight);
                // The dialog frame covers the full screen area, beneath the top overlay but above
                // everything else.
                drawStretchedFrame(g, ThemeLoader.dialogFrame, left, top, width, height);
                
                if (topScreen != null) {
                    if (topScreen.title != null) {
                        paintTitleBar(g, topScreen.title);
                    }
                    topScreen.paint(g, true);
                }
            }
            
            if (Toast.isShowing(messageBox)) messageBox.paint(g, true);
            if (showingMessage && messageText != null) {
                paintMessage(g);
            }
        }
        
        if (debugEnabled) paintDebugLines(g);
        
        // Clearing the target lets the next requestRepaint pick a fresh partial target.
        repaintTarget = null;
        g.setClip(left, top, width, height);
    }

    protected final void paintBackground(Graphics g) {
        if (ThemeLoader.backgroundImage != null) {
            // Anchor 3 is HCENTER|VCENTER, so the image is centred on the screen.
            g.drawImage(ThemeLoader.backgroundImage, left + width / 2, top + height / 2, 3);
        } else {
            g.setColor(ThemeLoader.backgroundColor);
            g.fillRect(left, top, width, height);
        }
    }

    /**
     * Draws the title band at the top of the screen. Image tiles are anchored LEFT|BOTTOM (36) at
     * the band's lower edge, and width/w + 1 tiles cover any remainder: width 240 with a 50-pixel
     * image draws 5 tiles, 250 pixels.
     */
    private void paintTitleBar(Graphics g, String title) {
        g.setClip(left, top, width, height);
        
        g.setFont(fontMediumBold);
        g.setColor(ThemeLoader.titleBarColor);
        g.fillRect(left, top, width, subtitleHeight);
        
        if (ThemeLoader.titleBarImage != null) {
            int w = ThemeLoader.titleBarImage.getWidth();
            int h = ThemeLoader.titleBarImage.getHeight();
            
            for (int j = 0; j < width / ThemeLoader.titleBarImage.getWidth() + 1; j++) {
                g.drawRegion(ThemeLoader.titleBarImage, 0, 0, w, h, 0, w * j, top + subtitleHeight, 36);
            }
        }
        
        g.setColor(ThemeLoader.titleTextColor);
        // Anchor 33 is HCENTER|BOTTOM, so the title sits centred just above the divider line.
        g.drawString(title, left + width / 2, top + subtitleHeight - 1, 33);
        g.setColor(ThemeLoader.titleLineColor);
        g.drawLine(left, top + subtitleHeight - 1, left + width, top + subtitleHeight - 1);
    }

    private void paintMessage(Graphics g) {
        g.setClip(0, 0, width, height);
        
        // Notice box in the top-right corner: 4 pixels taller than the font, and 16 wider than the
        // text, leaving 8 pixels of padding on each side.
        int h = fontSmall.getHeight() + 4;
        int w = fontSmall.stringWidth(messageText) + 16;
        
        drawStretchedFrame(g, ThemeLoader.noticeFrame, width - w, 0, w, h);
        g.setColor(ThemeLoader.noticeTextColor);
        g.setFont(fontSmall);
        g.drawString(messageText, width - w + 8, 2, 0);
    }

    /**
     * Picks the command labels. The left label is the only visible item's label, or optionsLabel
     * when several are visible, or none. The right label comes from rightCommand.
     */
    public final void paintCommands(Graphics g, boolean paint) {
        g.setClip(left, top, width, height);
        
        String leftCmd = null;
        String rightCmd = null;
        int selectedCount = 0;
        MenuItem selectedItem = null;
        
        for (int i = 0; i < menuItems.size(); i++) {
            MenuItem item = (MenuItem)menuItems.elementAt(i);
            if (item.visible) {
                selectedItem = item;
                selectedCount++;
            }
        }
        
        if (selectedCount > 0) {
            leftCmd = selectedCount == 1 ? selectedItem.label : optionsLabel;
        }
        
        if (rightCommand != null) {
            rightCmd = rightCommand.label;
        }
        
        paintCommandBar(g, leftCmd, rightCmd);
    }

    public final void paintCommandBar(Graphics g, String leftLabel, String rightLabel) {
        // Clip and fill cover only the bar band ending at bottomY, so screen content above is
        // untouched.
        g.setClip(left, bottomY - titleHeight, width, titleHeight);
        g.setColor(ThemeLoader.commandBarColor);
        g.fillRect(left, bottomY - titleHeight, width, titleHeight);
        
        if (ThemeLoader.commandBarImage != null) {
            int w = ThemeLoader.commandBarImage.getWidth();
            // Image height is capped at the bar height so a taller image cannot spill above the
            // bar.
            int h = ThemeLoader.commandBarImage.getHeight() > titleHeight ? titleHeight : ThemeLoader.commandBarImage.getHeight();
            
            for (int i = 0; i < width / ThemeLoader.commandBarImage.getWidth() + 1; i++) {
                g.drawRegion(ThemeLoader.commandBarImage, 0, 0, w, h, 0, w * i, bottomY - titleHeight, 20);
            }
        }
        
        if (ThemeLoader.leftCommandFrame != null) {
            drawStretchedFrame(g, ThemeLoader.leftCommandFrame, left, bottomY - titleHeight, commandWidth, titleHeight);
        }
        
        if (ThemeLoader.rightCommandFrame != null) {
            drawStretchedFrame(g, ThemeLoader.rightCommandFrame, rightX - commandWidth, bottomY - titleHeight, commandWidth, titleHeight);
        }
        
        g.setColor(ThemeLoader.commandBarLineColor);
        g.drawLine(left, bottomY - titleHeight, rightX, bottomY - titleHeight);
        g.setColor(ThemeLoader.commandTextColor);
        g.setFont(fontBodyBold);
        
        if (leftLabel != null) {
            // Anchors 36 (LEFT|BOTTOM) and 40 (RIGHT|BOTTOM) pin the labels 2 pixels inside each
            // end, 1 pixel above the bar bottom.
            g.drawString(leftLabel, left + 2, bottomY - 1, 36);
        }
        
        if (rightLabel != null) {
            g.drawString(rightLabel, rightX - 2, bottomY - 1, 40);
        }
        
        g.setColor(ThemeLoader.statusTextColor);
        g.setFont(fontSmallBold);
        // Status text is centred with HCENTER|BOTTOM on bottomY itself.
        g.drawString(statusText, left + width / 2, bottomY, 33);
    }

    private void paintDebugLines(Graphics g) {
        g.setClip(0, 0, width, height);
        
        // Guides are drawn at a quarter, a half and three quarters of bottomY: i%3 gives green
        // (0x00FF00), then blue (0x0000FF), then red (0xFF0000).
        int lineSpacing = bottomY / 4;
        
        for (int i = 1; i < 4; i++) {
            switch (i % 3) {
                case 1:
                    g.setColor(65280);
                    break;
                case 2:
                    g.setColor(255);
                    break;
                default:
                    g.setColor(16711680);
            }
            
            g.drawLine(0, i * lineSpacing, rightX, i * lineSpacing);
        }
    }

    protected final boolean onKeyReleased(int keyCode) {
        lastInputTime = System.currentTimeMillis();
        // A release cancels the key timer and is never consumed here, so it returns false.
        keyTimer.cancel();
        return false;
    }

    protected final boolean onKeyPressed(int keyCode) {
        lastInputTime = System.currentTimeMillis();
        
        // a letter key switches the input mode to text
        if (KeyInput.mode == 0) {
            if (keyCode >= 65 && keyCode <= 122) {
                KeyInput.mode = 1;
            }
        }
        
        // Dispatch order: top overlay, the inherited inputHandler, then the base screen; the first
        // to return true ends handling.
        if (topScreen != null && topScreen.onKeyPressed(keyCode)) {
            return true;
        } else if (inputHandler != null && inputHandler.handleKey(keyCode)) {
            return true;
        } else if (mainScreen != null && mainScreen.onKeyPressed(keyCode)) {
            return true;
        } else {
            // Unconsumed codes -7 and -6 act as the right and left soft keys; onPointerReleased
            // maps taps on the bar's right and left ends to them. Even when a command fires, false
            // is returned.
            switch (keyCode) {
                case -7:
                    if (rightCommand != null) {
                        PopupMenu.showPopup(rightCommand);
                    }
                    break;
                case -6:
                    int count = 0;
                    MenuItem selected = null;
                    
                    for (int i = 0; i < menuItems.size(); i++) {
                        MenuItem item = (MenuItem)menuItems.elementAt(i);
                        if (item.visible) {
                            selected = item;
                            count++;
                        }
                    }
                    
                    // Several visible left items open the popup list; a single one is fired
                    // directly.
                    if (count > 1) {
                        menuHandler.showItems(menuItems, 0, -1);
                    } else if (count == 1) {
                        PopupMenu.showPopup(selected);
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Uses the same handler order as onKeyPressed, but goes through inputHandler.handleEvent and
     * has no soft-key fallback.
     */
    protected final boolean onKeyRepeated(int keyCode) {
        if (topScreen != null && topScreen.onKeyRepeated(keyCode)) {
            return true;
        } else if (inputHandler != null && inputHandler.handleEvent(this, keyCode)) {
            return true;
        } else if (mainScreen != null && mainScreen.onKeyRepeated(keyCode)) {
            return true;
        } else {
            return false;
        }
    }

    protected final boolean onPointerPressed(int x, int y) {
        lastInputTime = System.currentTimeMillis();
        // Any capture from an earlier gesture is dropped; a handler may set pointerTarget again
        // during this press.
        pointerTarget = null;
        
        // Only in touch mode do presses below bottomY go to the touch bar. Presses on the command
        // bar are passed to the screens like any other.
        if (y > bottomY && touchMode) {
            return touchBar.onPointerPressed(x, y);
        } else if (topScreen != null) {
            return topScreen.onPointerPressed(x, y);
        } else if (mainScreen != null) {
            return mainScreen.onPointerPressed(x, y);
        } else {
            return false;
        }
    }

    protected final boolean onPointerReleased(int x, int y) {
        lastInputTime = System.currentTimeMillis();
        
        if (pointerTarget != null) {
            return pointerTarget.onPointerReleased(x, y);
        } else if (y > bottomY && touchMode) {
            return touchBar.onPointerReleased(x, y);
        } else if (y > bottomY - titleHeight) {
            if (x < this.left + commandWidth) {
                return onKeyPressed(-6);
            } else if (x > rightX - commandWidth) {
                return onKeyPressed(-7);
            }
        } else {
            if (topScreen != null) {
                return topScreen.onPointerReleased(x, y);
            } else if (mainScreen != null) {
                return mainScreen.onPointerReleased(x, y);
            }
        }
        
        return false;
    }

    protected final boolean onPointerDragged(int x, int y) {
        lastInputTime = System.currentTimeMillis();
        
        if (pointerTarget != null) {
            return pointerTarget.onPointerDragged(x, y);
        } else if (y > bottomY && touchMode) {
            return touchBar.onPointerDragged(x, y);
        } else if (topScreen != null) {
            return topScreen.onPointerDragged(x, y);
        } else if (mainScreen != null) {
            return mainScreen.onPointerDragged(x, y);
        } else {
            return false;
        }
    }

    protected final void clearMenu() {
        // While a PopupMenu is on top, the manager keeps its own items, because the popup may be
        // showing them.
        if (topScreen == null || !(topScreen instanceof PopupMenu)) {
            menuItems.removeAllElements();
            rightCommand = null;
        }
        
        if (topScreen != null) {
            if (!(topScreen instanceof PopupMenu)) {
                topScreen.clearMenu();
            }
        } else if (mainScreen != null) {
            mainScreen.clearMenu();
        }
        
        super.clearMenu();
    }

    static void closeMenu() {
        menuHandler.close();
    }
    
    public static ScreenManager getInstance() {
        return Component.screenManager;
    }
    
    public final int getScreenHeight() {
        return height;
    }
    
    public final int getScreenWidth() {
        return width;
    }

    /**
     * Makes the canvas the current displayable so that it receives paints and events.
     */
    public static void showDisplay() {
        displayHolder.display.setCurrent(displayHolder);
    }
    
    public static void showNotice(String text, int timeout) {
        ScreenManager screen = Component.screenManager;
        // Calling toString fails fast on null text, before any notice state changes.
        screen.messageText = text.toString();
        screen.messageThread.intervalMillis = timeout;
        
        // An active notice has its text replaced and the thread is told to skip; otherwise the
        // flag is set and the waiting thread is notified. notify needs the monitor held, which is
        // why the call is synchronized.
        if (screen.showingMessage) {
            screen.messageThread.skipNext();
        } else {
            screen.showingMessage = true;
            
            try {
                synchronized (screen.messageThread) {
                    screen.messageThread.notify();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        screen.repaintAll();
    }

    public static void showMessage(String message) {
        // The toast is drawn on the next full paint whenever Toast.isShowing reports it as shown.
        messageBox.show(message);
        screenManager.repaintAll();
    }

    public static void clearMessages() {
        messageBox.hide();
    }

    public static void showError(String msg) {
        (new DefaultScreen()).showMessage(msg);
    }

    public static void showInfo(String msg) {
        (new InfoDialog()).showMessage(msg);
    }

    public static int confirm(String prompt) {
        // Returns whatever the new ConfirmDialog's showMessage returns for the prompt.
        return (new ConfirmDialog()).showMessage(prompt);
    }

    public static void playSound(String soundFile) {
        // playing is checked and set under the lock, so a second call made while a sound is
        // playing or loading returns at once.
        synchronized (playerLock) {
            if (playing || volumeLevel <= 0 || soundFile.length() == 0) return;
            playing = true;
        }
        
        try {
            // The existing Player is reused only for the same file; playerUpdate blanks
            // currentSound when playback ends, so later calls build a new Player.
            if (currentSound == null || !soundFile.equals(currentSound)) {
                currentSound = soundFile;
                if (musicPlayer != null) musicPlayer.close();
                
                InputStream audioStream = CalraRel.getResourceAsStream(screenManager.getClass(), soundFile, "eb");
                // The stream is decoded as WAV audio, and realize is called before the first
                // start.
                musicPlayer = Manager.createPlayer(audioStream, "audio/x-wav");
                musicPlayer.addPlayerListener(screenManager);
                musicPlayer.realize();
            }
            
            VolumeControl volumeControl = (VolumeControl)musicPlayer.getControl("VolumeControl");
            if (volumeControl != null) volumeControl.setLevel(volumeLevel);
            
            musicPlayer.start();
        } catch (Exception e) {
            // On any failure both flags are reset so that the next playSound can try again.
            currentSound = "";
            playing = false;
            e.printStackTrace();
        }
    }

    public final void playerUpdate(Player player, String event, Object data) {
        // Only the endOfMedia, error and closed events release the playing flag; all other events
        // are ignored.
        if (!event.equals("endOfMedia") && !event.equals("error") && !event.equals("closed")) return;
        synchronized (playerLock) { 
            playing = false;
            // The host closes a player once it has played, so the next sound builds a new one.
            currentSound = "";
        }
    }

    public static Canvas getCanvas() {
        return displayHolder;
    }

    public final Component getMainScreen() {
        return mainScreen;
    }

    public final void openUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https"))
            url = (new StringBuffer("http://")).append(url).toString();
        try {
            // Errors from the platform request are shown through showError rather than thrown.
            midlet.platformRequest(url);
            return;
        } catch (Exception ex) {
            showError(ex.toString());
        }
    }

    public final String getStatusText() {
        return statusText;
    }

    public static void vibrate(int duration) {
        display.vibrate(duration);
    }

    public static void flashBacklight(int duration) {
        display.flashBacklight(duration);
    }

    public static void paintFrame(Graphics g, int x, int y, int width, int height) {
        drawStretchedFrame(g, ThemeLoader.frameImage, x, y, width, height);
    }

    // Draws a nine-slice frame; the image holds 3x3 tiles, each a third of its height high.
    public static void drawStretchedFrame(Graphics g, Image image, int x, int y, int width, int height) {
        // tile is a third of the image height and sets the corner size; midSize is the width of
        // the middle column. Example: a 48x30 image gives tile 10 and midSize 28.
        int tile = image.getHeight() / 3;
        int midSize = image.getWidth() - tile * 2;
        
        // Nothing is drawn unless the frame's vertical span overlaps the screen from top to
        // height.
        if (y <= Component.screenManager.height && y + height >= Component.screenManager.top) {
            g.drawRegion(image, 0, 0, tile, tile, 0, x, y, 20);
            g.drawRegion(image, midSize + tile, 0, tile, tile, 0, x + width - tile, y, 20);
            g.drawRegion(image, 0, tile * 2, tile, tile, 0, x, y + height - tile, 20);
            g.drawRegion(image, midSize + tile, tile * 2, tile, tile, 0, x + width - tile, y + height - tile, 20);
            
            int rowY = y + tile;
            int rowsLeft = height - tile * 2;
            // The centre fill starts no higher than the screen top. Example: y -20, top 0, height
            // 100, tile 10 gives rowY 0 and rowsLeft 70, ending at y + height - tile.
            if (rowY < Component.screenManager.top) {
                rowY = Component.screenManager.top;
                rowsLeft = height - Component.screenManager.top + y - tile;
            }
            // the center is only filled down to the bottom of the screen
            if (rowY + rowsLeft > Component.screenManager.height) {
                rowsLeft = Component.screenManager.height - rowY;
            }
            
            // The centre is filled row by row, each at most tile high and cut into chunks at most
            // midSize wide. Example: a 100-wide frame with tile 10 and midSize 28 gives chunks of
            // 28, 28 and 24.
            while (rowsLeft > 0) {
                int rowHeight = rowsLeft > tile ? tile : rowsLeft;
                int destX = x + tile;
                int remaining = width - tile * 2;
                while (remaining > 0) {
                    int regionWidth = remaining > midSize ? midSize : remaining;
                    g.drawRegion(image, tile, tile, regionWidth, rowHeight, 0, destX, rowY, 20);
                    destX += regionWidth;
                    remaining -= regionWidth;
                }
                rowY += rowHeight;
                rowsLeft -= rowHeight;
            }
            
            // Top and bottom edges are tiled across the same inner width as the centre.
            int edgeX = x + tile;
            int edgeWidthLeft = width - tile * 2;
            while (edgeWidthLeft > 0) {
                int regionWidth = edgeWidthLeft > midSize ? midSize : edgeWidthLeft;
                g.drawRegion(image, tile, 0, regionWidth, tile, 0, edgeX, y, 20);
                g.drawRegion(image, tile, tile * 2, regionWidth, tile, 0, edgeX, y + height - tile, 20);
                edgeX += regionWidth;
                edgeWidthLeft -= regionWidth;
            }
            
            int edgeY = y + tile;
            int edgeHeightLeft = height - tile * 2;
            while (edgeHeightLeft > 0) {
                int regionHeight = edgeHeightLeft > tile ? tile : edgeHeightLeft;
                // Side segments wholly off-screen are skipped, but edgeY still advances by their
                // height.
                if (edgeY + tile > Component.screenManager.top && edgeY < Component.screenManager.height) {
                    g.drawRegion(image, 0, tile, tile, regionHeight, 0, x, edgeY, 20);
                    g.drawRegion(image, midSize + tile, tile, tile, regionHeight, 0, x + width - tile, edgeY, 20);
                }
                edgeY += regionHeight;
                edgeHeightLeft -= regionHeight;
            }
        }
    }
    
    /**
     * Static accessors taking the instance, used by helper classes to read or change private
     * state.
     */
    static boolean isShowingMessage(ScreenManager mgr) {
        return mgr.showingMessage;
    }
    
    static void setShowingMessage(ScreenManager mgr, boolean flag) {
        // Always clears the flag; the notice stops being drawn from the next paint on.
        mgr.showingMessage = false;
    }
    
    static Calendar getCalendar(ScreenManager mgr) {
        return mgr.calendar;
    }
    
    static void setStatusText(ScreenManager mgr, String text) {
        // Does not repaint by itself; the new text appears with the next command bar paint.
        mgr.statusText = text;
    }

    /**
     * Restores the statics to the values their initialisers give. Because displayHolder goes back
     * to null, a new instance can then be built.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("eb");
        
        yesLabel = Strings.get("shGUICmdYes");
        noLabel = Strings.get("shGUICmdNo");
        dragThreshold = 10;
        volumeLevel = 100;
        canRepaint = false;
        debugEnabled = false;
        optionsLabel = Strings.get("shGUICmdOptions");
        currentSound = "";
        playerLock = new Object();
        repaintLock = new Object();
        displayHolder = null;
    }
    
    /**
     * Nulls the locks, fonts and shared objects, so staticClinitSuperClone must run before repaint
     * or sound calls, which lock repaintLock and playerLock.
     */
    public static void staticSuperCleaningRoutine() {
        dragThreshold = 0;
        volumeLevel = 0;
        fontSmall = null;
        fontSmallBold = null;
        fontSmallUnderlined = null;
        fontMediumBold = null;
        fontLarge = null;
        fontLargeBold = null;
        fontBody = null;
        fontBodyBold = null;
        canRepaint = false;
        debugEnabled = false;
        debugStub = false;
        display = null;
        pointerTarget = null;
        titleHeight = 0;
        commandWidth = 0;
        subtitleHeight = 0;
        menuHandler = null;
        messageBox = null;
        musicPlayer = null;
        playing = false;
        currentSound = null;
        playerLock = null;
        repaintLock = null;
        displayHolder = null;
    }
}
