package unnamed;

import shm.mobile.shmessenger.Main;

/**
 * Panel of the ScreenStack listing the running uploads, one progress bar each.
 */
public final class ActivityScreen extends FormPanel implements MenuListener {
    private final MenuItem cancelCommand = new MenuItem(this, Strings.get("shGUICmdCancel"));
    private final MenuItem closeCommand = new MenuItem(this, Strings.get("shGUICmdClose"));

    public ActivityScreen(ScreenStack stack) {
        super(stack, new VerticalLayout());
        title = Strings.get("imCmdGrpTransfers");
        addCommand(cancelCommand);
        setRightCommand(closeCommand);
        setCommandListener(this);
    }

    /**
     * Adds a bar for an upload of size bytes; the upload advances it.
     */
    public final ProgressBar addTransfer(String name, int size) {
        ProgressBar bar = new ProgressBar(this, name);
        // The bar's maximum is the upload's size in bytes, so the upload advances it in bytes
        // sent.
        bar.setMaxValue(size);
        addComponent(bar);
        return bar;
    }

    public final void removeTransfer(ProgressBar bar) {
        removeComponent(bar);
    }

    public final void onCommand(MenuItem command) {
        if (command == cancelCommand) {
            // Closing the upload's connection ends it; the uploader then removes the bar.
            if (getFocused() != null) Main.session.cancelUpload((ProgressBar) getFocused());
        } else if (command == closeCommand) {
            // Close only takes this panel off the stack; the bars stay in it.
            AppController.instance.screenStack.remove(this);
        }
    }
}
