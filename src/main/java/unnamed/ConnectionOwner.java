package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

import shm.mobile.shmessenger.Main;

/**
 * The roster, panel 0 of the ScreenStack: a row per signed-in account, under it the account's groups
 * and under each open group its contacts with their presence icons. Fire on an account or group row
 * opens or closes it, on a contact it opens the chat. Contacts whose chat has unread news are drawn in
 * the highlight colour.
 */
public final class ConnectionOwner extends BaseWidget implements Listener, MenuListener {
    private AppController owner;
    private ScreenStack stack;
    /**
     * Account rows, RowItem(RowContext(account index, label)); open while selected is set.
     */
    private Vector accountRows = new Vector();
    /**
     * Group rows, RowItem(RowContext(account index, group name)), and at the same index the group's
     * contacts as a Vector of ThemeListItem.
     */
    private Vector groups = new Vector();
    /**
     * Parallel to groups: every add or removal touches both at the same index, and refresh reads a
     * group's contacts by that index.
     */
    private Vector members = new Vector();

    private final MenuItem statusCommand = new MenuItem(this, Strings.get("statusTitle"));
    private final MenuItem addBuddyCommand = new MenuItem(this, Strings.get("addBuddyTitle"));
    private final MenuItem moveBuddyCommand = new MenuItem(this, Strings.get("moveBuddyTitle"));
    private final MenuItem groupMessageCommand = new MenuItem(this, Strings.get("grpMsgTitle"));
    private final MenuItem createGroupCommand = new MenuItem(this, Strings.get("createGroupTitle"));
    private final MenuItem chatCommand = new MenuItem(this, Strings.get("listCmdChat"));
    private final MenuItem conferenceCommand = new MenuItem(this, Strings.get("listCmdGrpConference"));
    private final MenuItem ignoreListCommand = new MenuItem(this, Strings.get("listCmdGrpIgnoreList"));
    private final MenuItem transfersCommand = new MenuItem(this, Strings.get("imCmdGrpTransfers"));
    private final MenuItem sendImageCommand = new MenuItem(this, Strings.get("imCmdSendImage"));
    private final MenuItem sendFileCommand = new MenuItem(this, Strings.get("imCmdSendFile"));
    private final MenuItem infoCommand = new MenuItem(this, Strings.get("listCmdInfo"));
    private final MenuItem accountsCommand = new MenuItem(this, Strings.get("srvTitle"));

    static {
        CalraRel.classLoaded("fc");
    }

    public ConnectionOwner(AppController owner, ScreenStack stack) {
        super(stack);
        this.owner = owner;
        this.stack = stack;
        title = Strings.get("listTitle");
        if (Main.videoSnapshotSupported) {
            transfersCommand.addChild(sendImageCommand);
        }
        if (Main.fileApiAvailable) {
            transfersCommand.addChild(sendFileCommand);
        }
        addCommand(statusCommand);
        addCommand(chatCommand);
        addCommand(addBuddyCommand);
        addCommand(moveBuddyCommand);
        addCommand(groupMessageCommand);
        addCommand(createGroupCommand);
        addCommand(conferenceCommand);
        addCommand(ignoreListCommand);
        // The transfers menu is offered only when it has at least one entry.
        if (Main.fileApiAvailable || Main.videoSnapshotSupported) {
            addCommand(transfersCommand);
        }
        addCommand(infoCommand);
        addCommand(AppController.settingsCommand);
        addCommand(AppController.exitCommand);
        setRightCommand(accountsCommand);
        setListener(this);
        setCommandListener(this);
        // Called after every command is added, so all of them start in the offline state.
        setOnline(false);
    }

    /**
     * Adds the row of an account that has signed in, and the account to the ignore list and
     * conference submenus.
     */
    public final void addAccount(BuddyInfo account) {
        // id >> 4 picks the service name, so id 0x23 uses serviceNames[2]. The new row starts
        // open.
        accountRows.addElement(new RowItem(new RowContext(account.id, ChatConstants.serviceNames[account.id >> 4] + " (" + account.displayName + ")")));
        ((RowItem) accountRows.lastElement()).selected = true;
        ignoreListCommand.addChild(new ChildWidget(this, account, ignoreListCommand));
        conferenceCommand.addChild(new ChildWidget(this, account, conferenceCommand));
    }

    /**
     * Drops the row and submenu entries of an account that signs out or is removed.
     */
    public final void updateAccount(BuddyInfo account) {
        // Walks backwards so a removal does not skip the next row.
        for (int i = accountRows.size() - 1; i >= 0; i--) {
            if (((RowItem) accountRows.elementAt(i)).context.id == account.id) accountRows.removeElementAt(i);
        }
        removeChildren(ignoreListCommand, account);
        removeChildren(conferenceCommand, account);
        refresh();
    }

    private static void removeChildren(MenuItem menu, BuddyInfo account) {
        Vector items = menu.getChildren();
        // A menu with no children list starts at -1 and skips the loop; entries are matched by the
        // identity of their account.
        for (int i = items == null ? -1 : items.size() - 1; i >= 0; i--) {
            if (((ChildWidget) items.elementAt(i)).source == account) items.removeElementAt(i);
        }
    }

    /**
     * Drops the groups and contacts of an account.
     */
    public final void clearAccount(int index) {
        // Removes from groups and members together so they stay parallel.
        for (int i = groups.size() - 1; i >= 0; i--) {
            if (((RowItem) groups.elementAt(i)).context.id == index) {
                groups.removeElementAt(i);
                members.removeElementAt(i);
            }
        }
    }

    /**
     * Returns the index of the group, adding it (open) when the account has none of that name.
     */
    public final int addGroup(int account, String name) {
        // Groups are keyed by account and name, so two accounts can each have a group of the same
        // name.
        int i = findGroup(account, name);
        if (i < 0) {
            RowItem row = new RowItem(new RowContext(account, name));
            row.selected = true;
            groups.addElement(row);
            members.addElement(new Vector());
            i = groups.size() - 1;
            // A hidden roster is rebuilt when setVisible shows it.
            if (visible) refresh();
        }
        return i;
    }

    /**
     * Returns the index of the account's group of that name, or -1.
     */
    public final int findGroup(int account, String name) {
        for (int i = 0; i < groups.size(); i++) {
            RowContext group = ((RowItem) groups.elementAt(i)).context;
            if (group.id == account && group.label.equals(name)) return i;
        }
        return -1;
    }

    /**
     * The group rows (RowItem), as the add buddy, group message and move buddy screens take them.
     */
    public final Vector getGroups() {
        return groups;
    }

    /**
     * Adds a contact to group number group; the list is built again now when refresh is set or the
     * roster is on screen, otherwise by the next refresh.
     */
    public final void addContact(NamedId contact, int group, boolean refresh) {
        ((Vector) members.elementAt(group)).addElement(new ThemeListItem(contact));
        // group must be an index from addGroup or findGroup; -1 or a stale index makes elementAt
        // throw.
        if (refresh || visible) refresh();
    }

    public final void removeContact(NamedId contact, boolean refresh) {
        for (int i = 0; i < members.size(); i++) {
            Vector contacts = (Vector) members.elementAt(i);
            for (int j = contacts.size() - 1; j >= 0; j--) {
                // Matched by identity here, while findContact and moveBuddy use matches.
                if (((ThemeListItem) contacts.elementAt(j)).item == contact) contacts.removeElementAt(j);
            }
        }
        if (refresh) refresh();
    }

    public final void moveBuddy(NamedId contact, String oldGroup, String newGroup) {
        // oldGroup must exist for this account, since findGroup's -1 makes elementAt throw.
        Vector from = (Vector) members.elementAt(findGroup(contact.key, oldGroup));
        for (int j = 0; j < from.size(); j++) {
            ThemeListItem row = (ThemeListItem) from.elementAt(j);
            if (row.item.matches(contact)) {
                // addGroup may append a group, but members grows with it, so from stays valid;
                // only the first matching row moves.
                from.removeElementAt(j);
                ((Vector) members.elementAt(addGroup(contact.key, newGroup))).addElement(row);
                break;
            }
        }
        refresh();
    }

    /**
     * Returns the roster's contact with the key and name of contact, or null.
     */
    public final NamedId findContact(NamedId contact) {
        for (int i = 0; i < members.size(); i++) {
            Vector contacts = (Vector) members.elementAt(i);
            for (int j = 0; j < contacts.size(); j++) {
                NamedId item = ((ThemeListItem) contacts.elementAt(j)).item;
                if (item.matches(contact)) return item;
            }
        }
        return null;
    }

    /**
     * The presence icons are read from the contacts on every paint, so a repaint shows the change.
     */
    public final void updateBuddyStatus(NamedId contact, int oldStatus) {
        repaint();
    }

    /**
     * A session exists: the commands that need it are offered.
     */
    public final void onConnected() {
        setOnline(true);
    }

    /**
     * The session is gone: every account is signed out, so the roster empties.
     */
    public final void onDisconnected() {
        accountRows.removeAllElements();
        groups.removeAllElements();
        members.removeAllElements();
        if (ignoreListCommand.getChildren() != null) ignoreListCommand.getChildren().removeAllElements();
        if (conferenceCommand.getChildren() != null) conferenceCommand.getChildren().removeAllElements();
        setOnline(false);
        refresh();
    }

    private void setOnline(boolean online) {
        for (int i = 0; i < commands.size(); i++) {
            MenuItem command = (MenuItem) commands.elementAt(i);
            // infoCommand and commands with another parent are left as they are.
            if (command.getParent() == this && command != infoCommand) command.setSelected(online);
        }
        // The soft-key menu is rebuilt only while the roster is active.
        if (active) screenManager.clearMenu();
    }

    /**
     * Builds the rows again from the accounts, groups and contacts; the selected row stays selected.
     */
    public final void refresh() {
        synchronized (treeLock) {
            // The selection is kept by object. If the row is gone or now hidden, indexOf gives -1,
            // setSelectedIndex ignores it, and the first row stays selected from clear.
            Cell selected = getSelectedItem();
            // No repaint per row; one repaintAll follows outside the lock.
            clear(false);
            for (int a = 0; a < accountRows.size(); a++) {
                RowItem account = (RowItem) accountRows.elementAt(a);
                addItem(account, false);
                // Groups show only under an open account, contacts only under an open group.
                for (int g = 0; account.selected && g < groups.size(); g++) {
                    RowItem group = (RowItem) groups.elementAt(g);
                    // A group whose account has no row is not shown.
                    if (group.context.id != account.context.id) continue;
                    addItem(group, false);
                    Vector contacts = (Vector) members.elementAt(g);
                    for (int c = 0; group.selected && c < contacts.size(); c++) {
                        addItem((Cell) contacts.elementAt(c), false);
                    }
                }
            }
            setSelectedIndex(entries.indexOf(selected));
        }
        repaintAll();
    }

    /**
     * The account of the selected row, or -1.
     */
    private int selectedAccount() {
        Cell row = getSelectedItem();
        // Account and group rows carry the account in context.id, contact rows in key.
        if (row instanceof RowItem) return ((RowItem) row).context.id;
        if (row instanceof ThemeListItem) return ((ThemeListItem) row).item.key;
        return -1;
    }

    public final void onSelect(int index) {
        Cell row = getItem(index);
        // Account and group rows open or close; every other row is a contact.
        if (row instanceof RowItem) {
            ((RowItem) row).selected = !((RowItem) row).selected;
            refresh();
        } else {
            NamedId contact = ((ThemeListItem) row).item;
            Main.instance.openChat(contact.key, contact.name);
        }
    }

    public final void onCommand(MenuItem command) {
        if (command instanceof ChildWidget) {
            ChildWidget item = (ChildWidget) command;
            // ChildWidget commands come only from the ignore list and conference submenus.
            if (item.parentWidget == ignoreListCommand) owner.showIgnoreList(item.source);
            else Main.instance.startConference(item.source);
        } else if (command == statusCommand) {
            owner.showStatusScreen();
        } else if (command == chatCommand) {
            owner.pickChatContact();
        } else if (command == addBuddyCommand) {
            // selectedAccount gives -1 when no row is selected.
            owner.showAddBuddy(groups, "", selectedAccount());
        } else if (command == moveBuddyCommand) {
            // The contact's group is the nearest group row above it.
            if (getSelectedItem() instanceof ThemeListItem) {
                // refresh puts every contact below its group row, so walking up always reaches
                // one.
                int i = getSelectedIndex();
                while (!groups.contains(getItem(i))) i--;
                owner.moveBuddyScreen.show(groups, ((RowItem) getItem(i)).context.label, ((ThemeListItem) getSelectedItem()).item);
                owner.showMoveBuddy();
            }
        } else if (command == groupMessageCommand) {
            owner.showGroupMessage(groups);
        } else if (command == createGroupCommand) {
            owner.showCreateGroup();
        } else if (command == sendImageCommand) {
            new CameraForm(Strings.get("imCaptureAndSend")).startCapture(new DataReceiver(this));
        } else if (command == sendFileCommand) {
            new TransferStarter(this, screenManager).onShown();
        } else if (command == infoCommand) {
            owner.showInfo();
        } else if (command == accountsCommand) {
            owner.showContacts();
        }
    }

    /**
     * Contacts that came while the roster was hidden show when it is shown.
     */
    protected void setVisible(boolean visible) {
        super.setVisible(visible);
        // Changes made while hidden are built into the rows here.
        if (visible) refresh();
    }

    protected void paint(Graphics g, boolean full) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.elementAt(i) instanceof ThemeListItem) {
                ThemeListItem row = (ThemeListItem) entries.elementAt(i);
                ChatScreen chat = owner.findChat(row.item);
                // Colours are worked out on every paint, before the rows are drawn; -1 when there
                // is no chat or nothing unread.
                row.color = chat != null && stack.isUnread(chat) ? ThemeLoader.highlightColor : -1;
            }
        }
        super.paint(g, full);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("fc");
    }

    public static void staticSuperCleaningRoutine() {}
}
