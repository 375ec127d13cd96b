/*
 * A read-only form that holds one text editor and a back command. Each show fills the editor with
 * the version and platform strings and then pushes the form. The back command pops it again.
 */
package unnamed;

import shm.mobile.shmessenger.Main;

/**
 * Shows the program version and the platform string sent at sign-in.
 */
public final class InfoScreen extends FormPanel implements MenuListener {
    private final MenuItem backCommand = new MenuItem(this, Strings.get("shGUICmdBack"));
    private final TextEditor text = new TextEditor(this);

    public InfoScreen(ScreenManager mgr) {
        super(mgr, new VerticalLayout());
        title = "shMessenger Mobile";
        text.setEditable(false);
        addComponent(text);
        setRightCommand(backCommand);
        setCommandListener(this);
    }

    public final void show() {
        // The text is set again on every show, so a form that is shown a second time needs no
        // rebuild.
        text.setText(Main.appVersion + "\n" + Main.platformInfo);
        screenManager.pushScreen(this);
    }

    public final void onCommand(MenuItem command) {
        if (command == backCommand) screenManager.popScreen(this);
    }
}
