/*
 * Shows a full-screen camera viewfinder, takes one snapshot and hands the accepted image bytes to
 * the current page's widget. A byte state field drives everything. The constructor starts this
 * canvas's own polling thread and Task 14. startCamera moves state 11 to 12 (ready) or 13 (no
 * camera), and the shoot command or key moves 12 to 21. The run loop then turns 21 into 22 and
 * starts Task 15, and takeSnapshot ends in 23 (photo shown on the shared static form) or 24 (error
 * page). Static fields hold the live instance, the pending snapshot bytes and that form.
 */
package unnamed;

import cn.uc.application.app.WebClient;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public final class CameraCanvas
    extends Canvas
    implements Runnable, CommandListener, PublicKeys
{
    /**
     * Polled every 300 ms by run and read on each paint; values no case names, such as -11 set at
     * the hand-off to the form, make paint draw only the black background.
     */
    private byte state;
    private Player player;
    private VideoControl videoControl;
    private Command shootCommand;
    private Command exitCommand;
    private int screenWidth;
    private int screenHeight;
    private Command retakeCommand;
    private Command acceptCommand;
    /**
     * Raw bytes of the last snapshot, kept from takeSnapshot until accept moves them into the
     * widget's photo list.
     */
    private static byte[] snapshotData;
    /**
     * Created once and reused across retakes; it keeps the commands and listener of the instance
     * that created it, so the == checks in commandAction compare against that instance's fields.
     */
    private static Form photoForm;
    private static CameraCanvas instance;

    static
    {
        CalraRel.classLoaded("h");
        snapshotData = null;
        photoForm = null;
        instance = null;
    }

    public static void show()
    {
        // Each call builds a new canvas, whose constructor starts its polling thread, and replaces
        // the static instance with it.
        instance = new CameraCanvas();
        AppState.current().display.setCurrent(instance);
    }

    private static void disposeInstance()
    {
        if (instance != null)
        {
            instance.releasePlayer();
            instance = null;
        }
    }

    /**
     * Used on exit and on any error in the polling loop: it releases the camera, drops the form
     * and calls refresh on the current application state.
     */
    private static void shutdown()
    {
        CameraCanvas.disposeInstance();
        CameraCanvas.clearForm();
        AppState.current().refresh();
    }

    private CameraCanvas()
    {
        this.state = (byte)11;
        this.player = null;
        this.videoControl = null;
        this.shootCommand = new Command(StringTable.getString(355), 4, 1);
        this.exitCommand = new Command(StringTable.getString(110), 3, 1);
        this.screenWidth = 0;
        this.screenHeight = 0;
        this.retakeCommand = new Command(StringTable.getString(356), 4, 0);
        this.acceptCommand = new Command(StringTable.getString(28), 3, 1);
        if (CameraCanvas.photoForm == null)
        {
            CameraCanvas.photoForm = new Form("");
            CameraCanvas.photoForm.addCommand(this.retakeCommand);
            CameraCanvas.photoForm.addCommand(this.acceptCommand);
            CameraCanvas.photoForm.setCommandListener(this);
        }
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        // The polling thread starts while the state is still 11, so run only repaints until a
        // later state appears.
        new Thread(this).start();
        new Task(14, this).start();
        this.setCommandListener(this);
    }

    /**
     * Captures only while a video control exists, and clears the old bytes first so a failed
     * capture leaves nothing to accept. On success the form is rebuilt with text 131 plus the
     * formatted byte size as its title and the decoded image as its content, and state 23 lets run
     * switch the display.
     */
    public final void takeSnapshot()
    {
        if (this.videoControl != null)
        {
            if (snapshotData != null)
                snapshotData = null;
            try
            {
                byte[] snap = this.videoControl.getSnapshot(null);

                snapshotData = snap;
                Image image = TextMetrics.decodeImage(snap, snap.length);

                CameraCanvas.photoForm.deleteAll();
                CameraCanvas.photoForm.setTitle(
                    new StringBuffer().append(StringTable.getString(131)).append(
                        TextMetrics.formatSize(snapshotData == null
                            ? 0L : (long)snapshotData.length)).toString());
                CameraCanvas.photoForm.append(image);
                this.state = (byte)23;
            }
            catch (Throwable e1)
            {
                // Any failure in capture, decoding or the form update closes the camera and
                // selects the error page (24) that paint draws.
                this.releasePlayer();
                this.state = (byte)24;
            }
        }
    }

    /**
     * Hides the video, stops a started player and closes it; exceptions are ignored and both
     * fields are nulled in finally, so later takeSnapshot calls do nothing.
     */
    private void releasePlayer()
    {
        try
        {
            if (this.videoControl != null)
                this.videoControl.setVisible(false);
            if (this.player != null)
            {
                if (this.player.getState() == Player.STARTED)
                    this.player.stop();
                this.player.close();
            }
        }
        catch (Throwable e)
        {}
        finally
        {
            this.videoControl = null;
            this.player = null;
        }
    }

    /**
     * Clears the screen to black, then draws per state: one centred line for 11, 13 and 22, or the
     * four-message error page for 24.
     */
    protected final void paint(Graphics g)
    {
        byte state = this.state;
        byte myFontId = AppState.fontId;
        Font font = TextMetrics.getFont(AppState.fontId);

        g.setFont(font);
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(16777215);
        String msg = null;

        switch (state)
        {
            case 11:
                msg = StringTable.getString(130);
                break;

            case 13:
                msg = StringTable.getString(132);
                break;

            case 22:
                msg = StringTable.getString(133);
                break;
        }
        if (state == 11 || state == 22 ||
            state == 13)
            g.drawString(msg,
                this.screenWidth - TextMetrics.stringWidth(myFontId, msg) >> 1,
                this.screenHeight -
                TextMetrics.lineHeight(myFontId)
                >> 1, Graphics.TOP | Graphics.LEFT);
        else if (state == 24)
        {
            // Lines start 4 pixels from the top and left, each message is wrapped to the width
            // less 4, and every line advances by the font height plus 4.
            int ly = 4;
            int lh = font.getHeight();
            // The first is in red and the rest in white.
            int[] messageIds = new int[] {134, 135, 136, 137};

            for (int i = 0; i < 4; i++)
            {
                if (i == 0)
                    g.setColor(16711680);
                else
                    g.setColor(16777215);

                char[][] lines =
                    TextMetrics.wrapText(StringTable.getString(messageIds[i]),
                        this.screenWidth - 4, null,
                        myFontId);
                int j = 0;

                while (j < lines.length)
                {
                    g.drawString(new String(lines[j]), 4, ly, Graphics.TOP | Graphics.LEFT);
                    ly += lh + 4;
                    j++;
                }
            }
        }
    }

    public final void commandAction(Command _command, Displayable _displayable)
    {
        // CalraRel.previewCommandAction sees every command first; only when it returns false is
        // the command handled here.
        if (!CalraRel.previewCommandAction(this, _command, _displayable))
            if (_command == this.shootCommand)
            {
                // Shoot counts only while the camera is ready (12); the polling loop then performs
                // the capture step.
                if (this.state == 12)
                    this.state = 21;
            }
            else if (_command == this.exitCommand)
                this.state = -10;
            else if (_command == this.acceptCommand)
            {
                // Accept without snapshot bytes just drops the form.
                if (snapshotData != null)
                {
                    Widget w = AppState.current().getCurrentPage().getWidget();
                    byte[] data = w.getData();
                    String url = w.cursor.getText(data);

                    if (w.photos == null)
                        w.photos = new Vector();

                    // Text that is not already a photo URL gets a new one numbered with the
                    // current list size, so the number equals the bytes' index: with two photos
                    // stored the URL ends in _2.png and the bytes go to index 2. An existing photo
                    // URL is parsed back to its number and that slot is overwritten, so one ending
                    // in _1.png replaces element 1.
                    if (TextMetrics.isEmpty(url) || !url.startsWith("photo://UC_Photo_"))
                    {
                        w.setText(new StringBuffer().append("photo://UC_Photo_").append(w.photos.size()).append(".png")
                            .
                            toString().toCharArray());
                        w.photos.addElement(snapshotData);
                    }
                    else
                    {
                        int idx = Integer.parseInt(url.substring("photo://UC_Photo_".length(), url.indexOf(".png")));
                        w.photos.setElementAt(snapshotData, idx);
                    }
                    // Clearing the bytes keeps a later accept from storing them a second time.
                    snapshotData = null;
                    AppState.current().refresh();
                }
                clearForm();
            }
            else
            if (_command == this.retakeCommand)
                show();
    }

    public void keyPressed(int _keyCode)
    {
        CalraRel.globalKeyPressed(this, _keyCode);
    }

    /**
     * Polls the state every 300 ms and acts on changes made by commands, keys and camera calls,
     * repainting after each pass.
     */
    public final void run()
    {
        try
        {
            while (true)
            {
                try
                {
                    Thread.sleep(300L);
                }
                catch (InterruptedException localInterruptedException)
                {}
                switch (this.state)
                {
                    case -10:
                        CameraCanvas.shutdown();

                        return;

                    case 12:
                        // Runs on every pass while ready; in MIDP, adding a command a displayable
                        // already has has no effect.
                        this.addCommand(this.shootCommand);
                        break;

                    case 13:
                        this.repaint();
                        break;

                    case 21:
                        // Moving to 22 first keeps the next pass from starting a second capture
                        // Task.
                        this.state = (byte)22;
                        new Task(15, this).start();
                        break;

                    case 23:
                        // Sets -11 and releases the camera before the form replaces this canvas;
                        // returning ends the loop.
                        this.state = (byte)-11;
                        CameraCanvas.disposeInstance();
                        WebClient.mainScreen.display.setCurrent(CameraCanvas
                            .photoForm);

                        return;

                    case 24:
                        // After a failed capture the shoot command is removed, so only exit
                        // remains.
                        this.removeCommand(this.shootCommand);
                        this.repaint();
                }
                this.repaint();
            }
        }
        catch (Throwable localThrowable)
        {
            // Any unexpected error tears everything down as exit does; the finally block also runs
            // disposeInstance on every return.
            CameraCanvas.shutdown();
        }
        finally
        {
            CameraCanvas.disposeInstance();
        }
    }

    /**
     * Waits 100 ms, then opens the image-capture or video locator that AppState prefers, shows the
     * viewfinder full screen on this canvas and marks it ready (12). Any failure selects state 13,
     * whose message paint draws; exit is added in both cases.
     */
    public final void startCamera()
    {
        try
        {
            Thread.sleep(100L);
        }
        catch (Exception e1)
        {}
        try
        {
            String locator = AppState.preferImageCapture()
                ? "capture://image" : "capture://video";

            this.player = Manager.createPlayer(locator);
            this.player.realize();
            this.player.prefetch();
            this.videoControl =
                (VideoControl)this.player.getControl("VideoControl");
            // Direct video is bound to this canvas before the display settings are made and before
            // the player starts.
            this.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
            this.videoControl.setDisplayFullScreen(true);
            this.player.start();
            this.videoControl.setVisible(true);
            this.state = (byte)12;
        }
        catch (Throwable videoe)
        {
            this.state = (byte)13;
        }
        finally
        {
            this.addCommand(this.exitCommand);
        }
    }

    /**
     * Empties and drops the static form, so the next instance builds a fresh one.
     */
    private static void clearForm()
    {
        if (CameraCanvas.photoForm != null)
        {
            CameraCanvas.photoForm.deleteAll();
            CameraCanvas.photoForm = null;
        }
    }

    /**
     * Repeats the static initializer, resetting the three static fields.
     */
    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("h");
        snapshotData = null;
        photoForm = null;
        instance = null;
    }

    public void __keyPressed(int keyCode)
    {
        // Key 5 or the FIRE game action shoots, under the same state-12 rule as the shoot command.
        boolean shoot = keyCode == Canvas.KEY_NUM5;

        if (!shoot)
            shoot = this.getGameAction(keyCode) == Canvas.FIRE;
        if (shoot)
            if (this.state == 12)
                this.state = (byte)21;
    }

    public void keyRepeated(int keyCode)
    {
        CalraRel.globalKeyRepeated(this, keyCode);
    }

    public void __keyRepeated(int keyCode)
    {}

    public void keyReleased(int keyCode)
    {
        CalraRel.globalKeyReleased(this, keyCode);
    }

    public void __keyReleased(int keyCode)
    {}

    /**
     * Resets the static fields as the initializer does, without calling classLoaded.
     */
    public static void staticSuperCleaningRoutine()
    {
        snapshotData = null;
        photoForm = null;
        instance = null;
    }
}
