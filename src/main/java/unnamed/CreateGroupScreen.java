/*
 * Form screen where the user picks one of their accounts and types a name for a new group on it.
 * loadBuddies must run first: it fills the drop-down with qualifying accounts and pushes the
 * screen only if there is at least one. onCommand then either adds the group to the roster screen
 * and asks the session to create it, or just closes the screen.
 */
package unnamed;

import calrarel.CalraRel;

/**
 * Enables user to create groups.
 */
public final class CreateGroupScreen extends FormPanel implements MenuListener {
    private static String titleLabel;
    private static String nameHint;
    private static String addBuddyLabel;
    private static String createLabel;
    private static String cancelLabel;

    /**
     * These initializers read the static labels, which the static initializer has already set
     * before any instance is built.
     */
    private final MenuItem createCommand = new MenuItem(this, createLabel);
    private final MenuItem cancelCommand = new MenuItem(this, cancelLabel);
    
    private DropDownList buddyList;
    private Container nameField;

    static {
        CalraRel.classLoaded("ef");
        titleLabel = Strings.get("createGroupTitle");
        nameHint = Strings.get("createGroupName");
        addBuddyLabel = Strings.get("addBuddyAccount");
        createLabel = Strings.get("createGroupCmdCreate");
        cancelLabel = Strings.get("shGUICmdCancel");
    }

    /**
     * Creates the screen.
     * @param parent Parent panel.
     */
    public CreateGroupScreen(Panel parent) {
        super(parent, new VerticalLayout());

        setTitle(titleLabel);
        buddyList = new DropDownList(this, addBuddyLabel);
        nameField = new Container(this, nameHint);

        addComponent(buddyList);
        addComponent((Component) nameField);
        addCommand(createCommand);
        setRightCommand(cancelCommand);

        setCommandListener(this);
    }

    /**
     * Loads accounts to the list.
     */
    public final void loadBuddies() {
        BuddyInfo buddy;

        buddyList.clear();
        for (int i = 0; i < shm.mobile.shmessenger.Main.accounts.size(); i++) {
            buddy = (BuddyInfo) shm.mobile.shmessenger.Main.accounts.elementAt(i);
            // Only online accounts that hold permission bit 12 are offered.
            if (buddy.online && shm.mobile.shmessenger.Main.hasPermission(buddy.id, 1 << 12)) {
                buddyList.addItem(buddy);
            }
        }

        // With no qualifying account, the user gets an info message and the screen is never
        // pushed.
        if (buddyList.size() == 0) {
            ScreenManager.showInfo(AppController.featureNotSupportedErr);
            return;
        }

        screenManager.pushScreen(this);
    }

    public final void onCommand(MenuItem c) {
        // The account and name are read before the command is identified, so this also runs for
        // cancel.
        BuddyInfo buddy = (BuddyInfo) buddyList.getSelectedItem();
        String name = nameField.getText();

        // Accounts whose id shifted right by 4 equals 1 cannot have spaces, so they become
        // underscores.
        if (buddy.id >> 4 == 1) {
            // Replace spaces in the name for account type 1
            name = name.replace(' ', '_');
        }

        // An empty name creates nothing but still closes the screen.
        if (c.equals(createCommand)) {
            // Create
            if (name.length() > 0) {
                // The roster screen is updated and redrawn before the request goes to the session.
                AppController.instance.rosterScreen.addGroup(buddy.id, name);
                AppController.instance.rosterScreen.refresh();
                shm.mobile.shmessenger.Main.session.createGroup(buddy.id, name);
            }

            screenManager.popScreen(this);
        } else if (c.equals(cancelCommand)) {
            screenManager.popScreen(this);
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ef");
        titleLabel = Strings.get("createGroupTitle");
        nameHint = Strings.get("createGroupName");
        addBuddyLabel = Strings.get("addBuddyAccount");
        createLabel = Strings.get("createGroupCmdCreate");
        cancelLabel = Strings.get("shGUICmdCancel");
    }

    public static void staticSuperCleaningRoutine() {}
}
