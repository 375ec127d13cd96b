/*
 * Runs the device camera as a full-screen viewfinder, then hands one JPEG snapshot back to a
 * DataListener. startCapture remembers the current main screen, opens a player through initCamera,
 * sizes and centres the preview, and starts it. The fire key, Enter or the capture command start a
 * CloseTask thread; '*' or the swap command toggle between camera 0 and 1. Cancel and accept both
 * go through releaseCamera, which closes the player and restores the remembered screen; accept
 * then passes snapshotData to the listener. startCapture, switchCamera and captureSnapshot all
 * hold treeLock while they touch the player.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import calrarel.CalraRel;

public final class CameraForm extends Component implements MenuListener
{
    private MenuItem captureCmd = new MenuItem(this, captureLabel);
    private MenuItem swapCmd = new MenuItem(this, swapLabel);
    private MenuItem cancelCmd = new MenuItem(this, cancelLabel);
    /**
     * Package-visible, unlike the other commands, so other code in the package can attach the back
     * and accept commands to a screen.
     */
    MenuItem backCmd = new MenuItem(this, backLabel);
    MenuItem acceptCmd = new MenuItem(this, acceptLabel);

    private VideoControl videoControl;
    private Player player;
    private DataListener snapshotListener;
    private ViewHelper helper;
    private byte[] snapshotData;
    Image snapshot;
    /**
     * Which camera switchCamera opens next; it toggles between 0 and 1 and starts at 0.
     */
    private int cameraIndex;

    private boolean running = false;
    private Component previousScreen;
    int displayWidth;
    int displayHeight;

    /**
     * Starts at 0, so the first switch request is never throttled.
     */
    private long lastSwitchTime;
    private static String backLabel;
    private static String waitLabel;
    private static String captureLabel;
    private static String swapLabel;
    private static String cancelLabel;
    private static String acceptLabel;

    public CameraForm(String caption)
    {
        super(screenManager);
        title = caption;
        helper = new ViewHelper(this);
        setRightCommand(cancelCmd);
        addCommand(captureCmd);
        setCommandListener(this);
    }

    /**
     * Only records the size, because the preview is placed by the VideoControl rather than laid
     * out as a child.
     */
    protected final void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
        laidOut = true;
    }

    /**
     * Fills the component with the theme background; the live video is drawn by the VideoControl
     * on the canvas in direct mode.
     */
    public final void paint(Graphics g, boolean drawTransition)
    {
        g.setColor(ThemeLoader.backgroundColor);
        g.fillRect(left, top, width, height);
    }

    /**
     * Tries three capture locators in turn and returns whether the player and its VideoControl
     * were set up; any failure closes the camera, restores the previous screen and shows an error.
     */
    private boolean initCamera(int idx)
    {
        try
        {
            // A failed camera-specific locator is ignored so the generic locators can be tried
            // next.
            try
            {
                player = Manager.createPlayer("capture://devcam" + idx);
            }
            catch (Exception e) {}

            // The null checks rely on player being null on entry, which releaseCamera and
            // switchCamera both ensure before they call here.
            if (player == null)
            {
                try
                {
                    player = Manager.createPlayer("capture://image");
                }
                catch (Exception e) {}
            }

            // The last locator is not wrapped, so its failure goes to the outer catch and the
            // method returns false.
            if (player == null)
            {
                player = Manager.createPlayer("capture://video");
            }

            // The player has to be realized before getControl can return its VideoControl.
            player.realize();
            videoControl = (VideoControl)((Controllable)player).getControl("VideoControl");
            videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, ScreenManager.getCanvas());
            videoControl.setDisplayFullScreen(false);
            videoControl.setVisible(true);
            return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();

            releaseCamera();

            ScreenManager.showError("initCamera: " + e.toString());

            return false;
        }
    }

    /**
     * Must be called before any snapshot is taken, since it creates the player and the
     * VideoControl that every later step uses.
     */
    public final void startCapture(DataListener listener)
    {
        synchronized (treeLock)
        {
            // Saved so releaseCamera can put this screen back when capture ends.
            previousScreen = screenManager.getMainScreen();
            snapshotListener = listener;
            running = true;

            try
            {
                snapshotListener = listener;

                initCamera(0);

                screenManager.setMainScreen(this);

                // The preview is fitted into the screen while keeping the source aspect ratio,
                // first by height and then by width. For example, with a 320x240 source, a maximum
                // height of 200 and a maximum width of 240, the width 200*320/240 gives 266, which
                // is too wide, so the size becomes 240 by 240*240/320, that is 180. Integer
                // division truncates.
                int sourceWidth = videoControl.getSourceWidth();
                int sourceHeight = videoControl.getSourceHeight();
                displayHeight = getMaxHeight();
                displayWidth = getMaxHeight() * sourceWidth / sourceHeight;

                if (displayWidth > getMaxWidth() || displayHeight > getMaxHeight())
                {
                    displayWidth = getMaxWidth();
                    displayHeight = getMaxWidth() * sourceHeight / sourceWidth;
                }

                videoControl.setDisplaySize(displayWidth, displayHeight);
                // Centres the preview in the component using the size the control reports, which
                // can differ from the size requested.
                videoControl.setDisplayLocation(left + (width - videoControl.getDisplayWidth()) / 2, top + (height - videoControl.getDisplayHeight()) / 2);
                videoControl.setVisible(true);
                screenManager.repaintAll();
                player.start();
            }
            catch(Exception e)
            {
                e.printStackTrace();

                releaseCamera();

                running = false;
            }
        }
    }

    /**
     * Closes the current player, opens the other camera and applies the display size that
     * startCapture computed.
     */
    private void switchCamera()
    {
      synchronized (treeLock)
      {
        // ignore switch requests made less than 3 seconds after the previous one
        if (!running || lastSwitchTime + 3000 > System.currentTimeMillis())
        {
          return;
        }

        try
        {
          try
          {
            player.close();
          }
          catch (Exception e) {}

          // Polls every 100 ms until the close has finished, so the next camera is not opened
          // while the old one still holds the device.
          while (player.getState() != Player.CLOSED)
          {
            Thread.sleep(100);
          }

          player = null;
          videoControl = null;
          System.gc();

          // Set before the new camera opens, so the 3-second throttle applies even when that open
          // fails.
          lastSwitchTime = System.currentTimeMillis();

          // Toggles between 0 and 1; starting from 0, the first switch opens camera 1.
          cameraIndex = cameraIndex == 1 ? 0 : 1;
          initCamera(cameraIndex);

          player.start();
          videoControl.setDisplaySize(displayWidth, displayHeight);
          videoControl.setDisplayLocation(left + (width - videoControl.getDisplayWidth()) / 2, top + (height - videoControl.getDisplayHeight()) / 2);
          videoControl.setVisible(true);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }

    /**
     * Returns JPEG bytes, or null when the platform publishes no video.snapshot.encodings
     * property.
     */
    private byte[] captureSnapshot()
    {
      synchronized (treeLock)
      {
        byte[] data = null;
        String encodings = System.getProperty("video.snapshot.encodings");
        if (encodings == null)
        {
          return null;
        }

        // Request a 320x240 JPEG image first
        try
        {
            data = videoControl.getSnapshot("encoding=jpeg&width=320&height=240");
        }
        catch (Exception e) {}

        // Request JPEG image at default size
        if (data == null)
        {
            // An exception from this fallback is not caught here, so it reaches the caller.
            data = videoControl.getSnapshot("encoding=jpeg");
        }

        return data;
      }
    }

    /**
     * Also clears running, so switchCamera ignores requests made after the camera has closed.
     */
    public final void releaseCamera()
    {
        running = false;
        if (player != null)
        {
            try
            {
                player.close();
            }
            catch (Exception e) {}

            player = null;
            System.gc();
        }
        if (previousScreen != null)
        {
            screenManager.setMainScreen(previousScreen);
        }
    }

    /**
     * The snapshot is taken on a separate thread rather than in the key or command handler.
     */
    private void startCaptureThread()
    {
        new CloseTask(this).start();
    }

    protected final boolean onKeyPressed(int c)
    {
      switch (c)
      {
        // fire key or enter takes the picture
        case -5:
        case 13:
          startCaptureThread();
          return true;

        // '*' swaps the cameras
        case 42:
          switchCamera();
          return true;
      }

      // Returning false reports every other key as unhandled.
      return false;
    }

    public final void onCommand(MenuItem c)
    {
        if (c.equals(cancelCmd))
        {
          snapshotData = null;
          snapshot = null;

          releaseCamera();
        }
        else if (c.equals(captureCmd))
        {
          startCaptureThread();
        }
        else if (c.equals(swapCmd))
        {
          switchCamera();
        }
        else if (c.equals(backCmd))
        {
          // Back returns from the snapshot view to the live preview and drops the pending snapshot
          // before the player restarts.
          screenManager.setMainScreen(this);

          snapshotData = null;
          snapshot = null;

          System.gc();

          try
          {
            player.start();
            videoControl.setVisible(true);
          }
          catch(Exception e)
          {
            e.printStackTrace();

            releaseCamera();

            ScreenManager.showError(e.toString());
          }
        }
        else if (c.equals(acceptCmd))
        {
          // The camera is released, which restores the previous screen, before the listener
          // receives the data; the field is cleared only after the listener returns.
          snapshot = null;

          releaseCamera();

          snapshotListener.onData(snapshotData);
          snapshotData = null;
        }
    }

    /**
     * Package-level accessors that let other classes in the package read and set this form's
     * private capture state.
     */
    static byte[] takeSnapshot(CameraForm form) { return form.captureSnapshot(); }
    static void setSnapshot(CameraForm form, byte[] data) { form.snapshotData = data; }
    static VideoControl getVideoControl(CameraForm form) { return form.videoControl; }
    static Player getPlayer(CameraForm form) { return form.player; }
    static byte[] getSnapshotData(CameraForm form) { return form.snapshotData; }
    static ViewHelper getHelper(CameraForm form) { return form.helper; }

  /**
   * Loads every command label once per class load; the MenuItem fields are built from these
   * labels.
   */
  static
  {
    CalraRel.classLoaded("cs");
    backLabel = Strings.get("shGUICmdBack");
    waitLabel = Strings.get("shGUIMsgWait");
    captureLabel = Strings.get("shGUICmdCapture");
    swapLabel = Strings.get("shGUICmdSwapCameras");
    cancelLabel = Strings.get("shGUICmdCancel");
    acceptLabel = Strings.get("shGUICmdAccept");
  }

  /**
   * Repeats the static initializer, so calling it reads every label again.
   */
  public static void staticClinitSuperClone()
  {
    CalraRel.classLoaded("cs");
    backLabel = Strings.get("shGUICmdBack");
    waitLabel = Strings.get("shGUIMsgWait");
    captureLabel = Strings.get("shGUICmdCapture");
    swapLabel = Strings.get("shGUICmdSwapCameras");
    cancelLabel = Strings.get("shGUICmdCancel");
    acceptLabel = Strings.get("shGUICmdAccept");
  }

  public static void staticSuperCleaningRoutine() {}
}
