/*
 * A list screen that is its own row listener and its own command listener. open pushes it.
 * Choosing a row pops it and sends that row's name raw. The close command pops it without sending
 * anything.
 */
package unnamed;

import shm.mobile.shmessenger.Main;

/**
 * The themes the server offers, shown over the settings; choosing one asks the server for it.
 */
public final class ListScreen extends BaseWidget implements Listener, MenuListener {
    private final MenuItem closeCommand = new MenuItem(this, Strings.get("shGUICmdClose"));

    public ListScreen(ScreenManager mgr) {
        super(mgr);
        title = Strings.get("settingsSetTheme");
        setRightCommand(closeCommand);
        setListener(this);
        setCommandListener(this);
    }

    public final void clearItems() {
        clear();
    }

    public final void open() {
        screenManager.pushScreen(this);
    }

    public final void onSelect(int index) {
        // The screen is popped before the name is sent, so the settings are in front again by the
        // time the send runs.
        screenManager.popScreen(this);
        // Every row is expected to be a NamedListItem; any other item type fails this cast.
        Main.sendRaw(((NamedListItem) getItem(index)).getName());
    }

    public final void onCommand(MenuItem command) {
        if (command == closeCommand) screenManager.popScreen(this);
    }
}
