package unnamed;

import java.util.Vector;

import shm.mobile.shmessenger.Main;

/**
 * Contact picker shown over the current screen: lists the contacts of one account (or of all
 * accounts) and hands the chosen one to a Callback.
 */
public final class ContactPicker extends BaseWidget implements Listener, MenuListener {
    /**
     * Every known contact, as ThemeListItem.
     */
    private Vector contacts = new Vector();
    private Callback callback;
    private final MenuItem cancelCommand = new MenuItem(this, Strings.get("shGUICmdCancel"));

    public ContactPicker(ScreenManager mgr) {
        super(mgr);
        title = Strings.get("srvCmdShowBuddylist");
        setRightCommand(cancelCommand);
        setListener(this);
        setCommandListener(this);
    }

    /**
     * Lists the contacts of the account, or of every account for -1, and shows the picker.
     */
    public final void show(int account, Callback callback) {
        this.callback = callback;
        // The list is rebuilt on every show, so rows left from an earlier call for another account
        // do not stay.
        clear(false);
        for (int i = 0; i < contacts.size(); i++) {
            ThemeListItem row = (ThemeListItem) contacts.elementAt(i);
            if (account == -1 || row.item.key == account) addItem(row, false);
        }
        screenManager.pushScreen(this);
    }

    public final void addContact(NamedId contact) {
        contacts.addElement(new ThemeListItem(contact));
    }

    public final void clearAccount(int account) {
        // Walks backwards so that removing an element does not shift the next one past the loop
        // index.
        for (int i = contacts.size() - 1; i >= 0; i--) {
            if (((ThemeListItem) contacts.elementAt(i)).item.key == account) contacts.removeElementAt(i);
        }
    }

    /**
     * Drops the contacts of accounts that are no longer signed in.
     */
    public final void refresh() {
        // Backwards for the same reason as in clearAccount; a contact whose account is not found
        // is dropped as well.
        for (int i = contacts.size() - 1; i >= 0; i--) {
            BuddyInfo account = Main.findAccount(((ThemeListItem) contacts.elementAt(i)).item.key);
            if (account == null || !account.online) contacts.removeElementAt(i);
        }
    }

    public final void onSelect(int index) {
        // The picker leaves the screen stack before the callback runs, so a screen the callback
        // pushes is not under it.
        screenManager.popScreen(this);
        callback.accept(((ThemeListItem) getItem(index)).item);
    }

    public final void onCommand(MenuItem command) {
        if (command == cancelCommand) screenManager.popScreen(this);
    }
}
