/*
 * A blocking text prompt drawn as a framed box at the bottom of the screen around one Container
 * used as the input field. ask pushes the panel and makes the calling thread wait until onCommand
 * runs. onCommand is reached through OK, Cancel or any pointer release; it pops the panel, sets
 * answered and notifies. Layout happens in two steps under the shared tree lock: setSize sizes the
 * box and works out the prompt height, then position moves the prompt to the bottom.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class InputPromptScreen
  extends Panel
  implements MenuListener
{
  private final MenuItem okButton = new MenuItem(this, Strings.get("shGUICmdOK"));
  private final MenuItem cancelButton = new MenuItem(this, Strings.get("shGUICmdCancel"));
  private Container inputBox = new Container(this);
  private int promptHeight;
  /**
   * Set only by the Cancel command; it makes ask return null instead of the text.
   */
  private boolean cancelled;
  private boolean answered;
  
  static
  {
    CalraRel.classLoaded("cp");
  }
  
  public InputPromptScreen()
  {
    super(Component.screenManager);
    addCommand(this.okButton);
    addCommand(this.cancelButton);
    setRightCommand(this.cancelButton);
    setCommandListener(this);
  }
  
  protected final void setSize(int width, int height)
  {
    synchronized (Component.treeLock)
    {
      this.width = width;
      this.height = height;
      // The box is 16 narrower and 8 shorter than the panel, leaving the 8-pixel margin used by
      // the offsets in position.
      this.inputBox.setSize(this.width - 16, this.height - 8);
      // A 40-pixel box gives a 56-pixel prompt; any box of 32 or less gets the 48-pixel minimum.
      if (this.inputBox.height > 32) {
        this.promptHeight = (this.inputBox.height + 16);
      } else {
        this.promptHeight = 48;
      }
      this.laidOut = true;
    }
  }
  
  protected final void position(int x, int y)
  {
    synchronized (Component.treeLock)
    {
      // The prompt sits at the bottom of the screen.
      y += this.height - this.promptHeight;
      // For a 320-high panel and a 56-high prompt, y moves down by 264.
      super.position(x, y);
      this.inputBox.position(x + 8, y + 8);
    }
  }
  
  protected final void setActive(boolean active)
  {
    super.setActive(active);
    this.inputBox.setActive(active);
  }
  
  protected final void setVisible(boolean visible)
  {
    super.setVisible(visible);
    this.inputBox.setVisible(visible);
  }
  
  protected final void paintChild(Graphics graphics, Component child)
  {
    if (child == this.inputBox) {
      this.inputBox.paint(graphics, false);
    }
  }
  
  protected final void paint(Graphics graphics, boolean drawFrame)
  {
    // The clip is reset to the full screen before the frame and again before the box, so any clip
    // left by the frame drawing can't cut off the box.
    graphics.setClip(Component.screenManager.left, Component.screenManager.top, Component.screenManager.width, Component.screenManager.height);
    if (drawFrame) {
      ScreenManager.drawStretchedFrame(graphics, ThemeLoader.dialogFrame, this.left, this.top, this.width, this.promptHeight);
    }
    graphics.setClip(Component.screenManager.left, Component.screenManager.top, Component.screenManager.width, Component.screenManager.height);
    this.inputBox.paint(graphics, true);
    Component.screenManager.paintCommands(graphics, false);
  }
  
  protected final void onHide()
  {
    this.inputBox.onHide();
    super.onHide();
  }
  
  // Shows the prompt and blocks until a command is chosen; returns null on cancel.
  public final String ask(String label, String text)
  {
    // Must not be called on the UI thread, because the wait below blocks until onCommand calls
    // notify.
    this.inputBox.setLabel(label);
    this.inputBox.setText(text);
    Component.screenManager.pushScreen(this);
    try
    {
      synchronized (this)
      {
        // Wakes up on the notify in onCommand; an interrupt also ends the wait, and then the
        // current text is returned.
        while (!this.answered) {
          wait();
        }
      }
    }
    catch (Exception e) {}
    if (this.cancelled) {
      return null;
    }
    return this.inputBox.getText();
  }
  
  protected final boolean onKeyPressed(int keyCode)
  {
    return this.inputBox.onKeyPressed(keyCode);
  }
  
  protected final boolean onKeyReleased(int keyCode)
  {
    return this.inputBox.onKeyReleased(keyCode);
  }
  
  /**
   * A pointer release anywhere counts as Cancel; taps never reach the input box.
   */
  protected final boolean onPointerReleased(int x, int y)
  {
    onCommand(this.cancelButton);
    return true;
  }
  
  public final void onCommand(MenuItem command)
  {
    if (command == this.cancelButton) {
      this.cancelled = true;
    }
    // Pops the panel before waking ask, so the prompt is already gone when ask returns.
    Component.screenManager.popScreen(this);
    // answered is set under the same monitor that ask waits on, so a command that comes before ask
    // starts waiting is still seen.
    synchronized (this)
    {
      this.answered = true;
      notify();
    }
  }
  
  // Repeats the static initialiser for CalraRel.
  public static void staticClinitSuperClone()
  {
    CalraRel.classLoaded("cp");
  }
  
  // Nothing static to release.
  public static void staticSuperCleaningRoutine() {}
}
