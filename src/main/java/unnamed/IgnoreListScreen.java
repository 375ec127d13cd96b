/*
 * Shows and edits one account's ignore list. loadBuddy fills the list from the account's
 * ignoreList, remembers the current main screen and takes its place; back restores that screen.
 * Add asks for a name and lists it only if Main accepts it; remove asks for confirmation, then
 * removes the selected name through Main and from the list. The remove command is selected only
 * while the list has entries.
 */
package unnamed;

import calrarel.CalraRel;

import shm.mobile.shmessenger.Main;

public final class IgnoreListScreen extends BaseWidget implements MenuListener {
    private Component previousScreen;
    private final MenuItem backCommand;
    private final MenuItem addBuddyCommand;
    private final MenuItem removeCommand;
    private BuddyInfo buddy;
    private static String removeMessage;
    private static String addMessage;

    public IgnoreListScreen(ScreenManager mgr) {
        super(mgr);
        this.backCommand = new MenuItem(this, Strings.get("shGUICmdBack"));
        this.addBuddyCommand = new MenuItem(this, Strings.get("listCmdAddBuddy"));
        this.removeCommand = new MenuItem(this, Strings.get("srvCmdRemove"));
        this.setTitle(Strings.get("listCmdGrpIgnoreList"));
        this.setRightCommand(this.backCommand);
        this.addCommand(this.addBuddyCommand);
        this.addCommand(this.removeCommand);
        this.setCommandListener(this);
    }

    public final void onCommand(MenuItem cmd) {
        if (cmd.equals(this.backCommand)) {
            Component.screenManager.setMainScreen(this.previousScreen);
            return;
        }
        if (cmd == this.removeCommand) {
            // The selected name is filled into the message template; only a result of 0 goes on to
            // remove.
            int result = ScreenManager.confirm(Strings.format(removeMessage, new String[]{this.getSelectedItem().toString()}));
            if (result == 0) {
                Main.removeFromIgnoreList(this.buddy, this.getSelectedItem().toString());
                this.removeItem(this.getSelectedItem());
                // Removing the last entry deselects remove and repaints so the menu reflects it.
                if (this.getItemCount() == 0) {
                    this.removeCommand.setSelected(false);
                    ScreenManager.getInstance().repaintAll();
                }
            }
        } else if (cmd == this.addBuddyCommand) {
            String name = new InputPromptScreen().ask(addMessage, "");
            // Cancelled or empty input is ignored, and the entry appears only when addToIgnoreList
            // reports success, keeping the screen in step with the stored list.
            if (name != null && name.length() > 0 && Main.instance.addToIgnoreList(this.buddy, name)) {
                this.addItem(new ListEntry(name, null));
                // The first entry added re-selects remove.
                if (this.getItemCount() == 1) {
                    this.removeCommand.setSelected(true);
                    ScreenManager.getInstance().repaintAll();
                }
            }
        }
    }

    /**
     * Must be called to show the screen; it records the screen to return to before replacing it
     * and clears entries left from an earlier account.
     */
    public final void loadBuddy(BuddyInfo buddy) {
        this.buddy = buddy;
        this.previousScreen = Component.screenManager.getMainScreen();
        this.clear();
        int count = buddy.ignoreList.size();
        if (count > 0) {
            for (int i = 0; i < count; ++i) {
                this.addItem(new ListEntry((String) buddy.ignoreList.elementAt(i), null));
            }
            this.removeCommand.setSelected(true);
        } else {
            this.removeCommand.setSelected(false);
        }
        Component.screenManager.setMainScreen(this);
    }

    static {
        // Both message templates are read once when the class loads.
        CalraRel.classLoaded("fb");
        removeMessage = Strings.get("ignoreListMsgRemove");
        addMessage = Strings.get("ignoreListMsgAdd");
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("fb");
        removeMessage = Strings.get("ignoreListMsgRemove");
        addMessage = Strings.get("ignoreListMsgAdd");
    }

    public static void staticSuperCleaningRoutine() {}
}
