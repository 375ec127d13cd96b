/*
 * Shows a message in a read-only, word-wrapped text panel pinned to the bottom of the screen, with
 * an icon at its left and an OK command. showMessage builds the text view, plays soundPath and
 * pushes the dialog onto the screen stack. setSize and position use that text view, so showMessage
 * must run before layout. The right soft key or any pointer release pops the dialog; all other
 * keys scroll the text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public class InfoDialog extends Panel
{
    protected String soundPath;
    private TextEditor messageView;
    protected Image icon = ThemeLoader.infoIcon;
    private int panelHeight;
    private static String okLabel;

    public InfoDialog()
    {
        super(screenManager);
        // Subclasses can replace this sound and the icon before they call showMessage.
        soundPath = "/shm/mobile/shgui/res/snd/sndInfo.wav";
    }

    protected final void setSize(int width, int height)
    {
      synchronized (treeLock)
      {
        this.width = width;
        this.height = height;
        // The text gets the width left after an 8-pixel margin on each side and 8 pixels between
        // icon and text. For example, a width of 240 with a 32-pixel icon leaves 184.
        messageView.setSize(this.width - 24 - icon.getWidth(), this.height);
        // The panel is the taller of the text and the icon, plus 16 pixels. For example, text 50
        // high beside a 32-pixel icon gives 66.
        panelHeight = messageView.height > icon.getHeight() ? messageView.height + 16 : icon.getHeight() + 16;
        laidOut = true;
      }
    }

    protected final void position(int x, int y)
    {
      synchronized (treeLock)
      {
        // Anchors the panel to the bottom of the assigned area and centres the text vertically
        // within it.
        int panelTop = y + height - panelHeight;
        super.position(x, panelTop);
        messageView.position(x + 16 + icon.getWidth(), panelTop + (panelHeight - messageView.height) / 2);
      }
    }

    protected void paint(Graphics g, boolean drawTransition)
    {
        // The clip is widened to the whole screen manager area, so the frame and the command bar
        // can be drawn outside this component's own bounds.
        g.setClip(screenManager.left, screenManager.top, screenManager.width, screenManager.height);
        ScreenManager.drawStretchedFrame(g, ThemeLoader.panelFrame, left, top, width, panelHeight);
        g.drawImage(icon, left + 8, top + 8, Graphics.TOP | Graphics.LEFT);
        messageView.paint(g, true);

        screenManager.paintCommandBar(g, "", okLabel);
    }

    /**
     * Always returns 0 and does not wait for the dialog to close.
     */
    public int showMessage(String message)
    {
        messageView = new TextEditor(this);
        messageView.setOffsetX(0);
        messageView.setOffsetY(0);
        messageView.setText(message);
        messageView.setEditable(false);
        messageView.setWordWrap(true);
        ScreenManager.playSound(soundPath);
        screenManager.pushScreen(this);

        return 0;
    }

    public final void dismiss()
    {
        screenManager.popScreen(this);
    }

    protected boolean onKeyPressed(int c)
    {
        // right soft key closes the dialog
        if (c == -7)
        {
            screenManager.popScreen(this);
        }
        else
        {
            messageView.onKeyPressed(c);
        }

        // Every key is consumed, so no key reaches the screens beneath the dialog.
        return true;
    }

    /**
     * A tap anywhere closes the dialog, exactly as the right soft key does.
     */
    protected final boolean onPointerReleased(int x, int y)
    {
        return onKeyPressed(-7);
    }

    static
    {
        CalraRel.classLoaded("cw");
        okLabel = Strings.get("shGUICmdOK");
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("cw");
        okLabel = Strings.get("shGUICmdOK");
    }

    public static void staticSuperCleaningRoutine() {}
}
