package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * Popup at the bottom of the screen with a single input box; ask blocks the caller until OK or
 * Cancel.
 */
public final class InputPromptScreen
  extends Panel
  implements CommandListener2
{
  private final MenuItem okButton = new MenuItem(this, Strings.get("shGUICmdOK"));
  private final MenuItem cancelButton = new MenuItem(this, Strings.get("shGUICmdCancel"));
  private Container inputBox = new Container(this);
  private int promptHeight;
  private boolean cancelled;
  
  static
  {
    CalraRel.classLoaded("cp");
  }
  
  public InputPromptScreen()
  {
    super(Component.root);
    addCommand(this.okButton);
    addCommand(this.cancelButton);
    setCancelCommand(this.cancelButton);
    setCommandListener(this);
  }
  
  protected final void layout(int width, int height)
  {
    synchronized (Component.lock)
    {
      this.width = width;
      this.height = height;
      // The box gets an 8-pixel margin on each side horizontally (16 in total) and 8 pixels less
      // height.
      this.inputBox.layout(this.width - 16, this.height - 8);
      // The prompt is the box height plus 16, but never less than 48: a box 40 high gives 56, and
      // one 30 high gives 48.
      if (this.inputBox.height > 32) {
        this.promptHeight = (this.inputBox.height + 16);
      } else {
        this.promptHeight = 48;
      }
      this.laidOut = true;
    }
  }
  
  protected final void positionContent(int x, int y)
  {
    synchronized (Component.lock)
    {
      // The prompt sits at the bottom of the screen.
      y += this.height - this.promptHeight;
      // y now points at the prompt's top edge; the box is inset 8 pixels from it in both
      // directions.
      super.positionContent(x, y);
      this.inputBox.positionContent(x + 8, y + 8);
    }
  }
  
  protected final void setActive(boolean active)
  {
    super.setActive(active);
    this.inputBox.setActive(active);
  }
  
  protected final void setPaused(boolean paused)
  {
    super.setPaused(paused);
    this.inputBox.setPaused(paused);
  }
  
  protected final void paintInput(Graphics graphics, Component child)
  {
    if (child == this.inputBox) {
      this.inputBox.paintContent(graphics, false);
    }
  }
  
  protected final void paintContent(Graphics graphics, boolean drawFrame)
  {
    // The clip is reset to the whole root area, so the frame and the command bar can draw outside
    // this panel.
    graphics.setClip(((Component)Component.root).x, ((Component)Component.root).y, ((Component)Component.root).width, ((Component)Component.root).height);
    if (drawFrame) {
      ScreenManager.drawStretchedFrame(graphics, ThemeLoader.dialogFrame, this.x, this.y, this.width, this.promptHeight);
    }
    graphics.setClip(((Component)Component.root).x, ((Component)Component.root).y, ((Component)Component.root).width, ((Component)Component.root).height);
    this.inputBox.paintContent(graphics, true);
    Component.root.paintCommandBar(graphics, false);
  }
  
  protected final void onHide()
  {
    this.inputBox.onHide();
    super.onHide();
  }
  
  // Shows the prompt and blocks until a command is chosen; returns null on cancel.
  public final String ask(String label, String text)
  {
    // Must not be called on the UI thread, because the wait below blocks until handleCommand calls
    // notify.
    this.inputBox.setLabel(label);
    this.inputBox.setText(text);
    Component.root.showPopup(this);
    try
    {
      synchronized (this)
      {
        // Wakes up on the notify in handleCommand; an interrupt also ends the wait, and then the
        // current text is returned.
        wait();
      }
    }
    catch (Exception e) {}
    if (this.cancelled) {
      return null;
    }
    return this.inputBox.getText();
  }
  
  protected final boolean handleKey(int keyCode)
  {
    return this.inputBox.handleKey(keyCode);
  }
  
  protected final boolean handleKeyReleased(int keyCode)
  {
    return this.inputBox.handleKeyReleased(keyCode);
  }
  
  protected final boolean handlePointer(int x, int y)
  {
    Component.root.closePopup(this);
    return true;
  }
  
  public final void handleCommand(MenuItem command)
  {
    // The cancelled flag is set before notify, so that ask sees it when it wakes up.
    if (command == this.cancelButton) {
      this.cancelled = true;
    }
    Component.root.closePopup(this);
    synchronized (this)
    {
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
