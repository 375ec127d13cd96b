/*
 * Account management screen with a user field, a password field, a header text and one checkbox
 * per account in Main.accounts, plus a menu to connect, add an account for a chosen service,
 * disconnect or remove an account. Each account id carries a 4-bit account number in bits 0-3 and
 * the service index in bits 4 and up, and that service index picks the checkbox icon row.
 * onCommand handles every menu item and the per-checkbox Remove items, while accept handles
 * checkbox toggles. Main.accounts and the checkboxes are kept in step through addAccountEntry and
 * removeAccountEntry.
 */
package unnamed;

import calrarel.CalraRel;

import shm.mobile.shmessenger.Main;

public final class AccountListScreen extends FormPanel implements ChatConstants, 
        MenuListener, ContactFilter
{
    /**
     * Labels are fetched once per screen; connectLabel and buddyListLabel are swapped into
     * connectItem by showConnectLabel and showBuddyListLabel.
     */
    private final String connectLabel = Strings.get("srvCmdConnect");
    private final String buddyListLabel = Strings.get("srvCmdShowBuddylist");
    private final String noAccountsText = Strings.get("srvNoAccounts");
    private final String accountsText = Strings.get("srvAccounts");
    private final String maxAccountsError = Strings.get("srvErrMaxNAccounts");
    private final String noAccountError = Strings.get("srvErrNoAccount");
    private final String noPasswordError = Strings.get("srvErrNoPassword");
    private final String defineLabel = Strings.get("srvDefine");
    /**
     * Each serviceItemN is labelled with serviceNames[N], and onCommand turns N into the bits N <<
     * 4 of a new account's id.
     */
    private final MenuItem connectItem, addAccountItem, disconnectItem;
    private final MenuItem serviceItem0, serviceItem1, serviceItem2, 
        serviceItem3, serviceItem4, serviceItem5;

    private Container usernameField;
    private MaskedTextField passwordField;
    private TextEditor accountsEditor;

    /**
     * Opened with loadAccount(info, true) for a newly added account and with false for an existing
     * one.
     */
    private LoginForm accountListView;

    static
    {
        CalraRel.classLoaded("cf");
    }
    
    public AccountListScreen(unnamed.Panel l)
    {
        super(l, new VerticalLayout());
        {
            Object temp;
            
            setTitle(Strings.get("srvTitle"));

            this.connectItem = new MenuItem(this, connectLabel);
            
            this.addAccountItem = new MenuItem(this, Strings.get("srvCmdAddAccount"));
                this.serviceItem0 = new MenuItem(this, ChatConstants.serviceNames[0]);
                this.serviceItem1 = new MenuItem(this, ChatConstants.serviceNames[1]);
                this.serviceItem2 = new MenuItem(this, ChatConstants.serviceNames[2]);
                this.serviceItem3 = new MenuItem(this, ChatConstants.serviceNames[3]);
                this.serviceItem4 = new MenuItem(this, ChatConstants.serviceNames[4]);
                this.serviceItem5 = new MenuItem(this, ChatConstants.serviceNames[5]);

            this.disconnectItem = new MenuItem(this, 
                Strings.get("srvCmdDisconnect"));

            accountListView = new LoginForm(this);

            usernameField = new Container(this, Strings.get("srvUser"));
            passwordField = new MaskedTextField(this, Strings.get("srvPass"));
            accountsEditor = new TextEditor(this);
            accountsEditor.setEditable(false);
            
            // Each stored setting is applied only when present, so a missing key leaves its field
            // empty.
            if ((temp = Main.settings.get("proxyUsername")) != null)
                usernameField.setText(temp.toString());
            if ((temp = Main.settings.get("proxyPassword")) != null)
                passwordField.setText(temp.toString());

            addComponent(usernameField);
            addComponent(passwordField);
            addComponent(accountsEditor);
            
            // The header text depends on whether any account exists; each stored account then gets
            // its checkbox in list order.
            if (Main.accounts.size() != 0)
            {
                accountsEditor.setText(accountsText);
                for (int i = 0; i < Main.accounts.size(); i++)
                    addAccountEntry((BuddyInfo)Main.accounts.elementAt(i));
            }
            else
            {
                accountsEditor.setText(noAccountsText);
            }
            
            // Only items 0, 1, 2 and 5 go into the add-account submenu, though onCommand handles
            // all six.
            this.addAccountItem.addChild(serviceItem0);
            this.addAccountItem.addChild(serviceItem1);
            this.addAccountItem.addChild(serviceItem2);
            this.addAccountItem.addChild(serviceItem5);
            
            // Starts unselected to match the not-connected state; showBuddyListLabel selects it
            // and showConnectLabel clears it.
            disconnectItem.setSelected(false);
            
            addCommand(AppController.exitCommand);
            addCommand(connectItem);
            addCommand(addAccountItem);
            addCommand(AppController.settingsCommand);
            addCommand(disconnectItem);
            addCommand(AppController.exitCommand);
            // Every command added above reports to onCommand.
            setCommandListener(this);
        }
    }

    /**
     * Builds the checkbox for one account and adds it below the existing ones. It does not add
     * info to Main.accounts. onCommand relies on this by calling it before addElement, so for the
     * first account the size is still 0 and the header changes from the no-accounts text.
     */
    private void addAccountEntry(BuddyInfo info)
    {
        if (Main.accounts.size() == 0)
            accountsEditor.setText(accountsText);
        // An empty display name shows the define label instead.
        info.checkbox = new Checkbox(this, 
            info.displayName.length() > 0 ? info.displayName : defineLabel);
        info.checkbox.setChecked(info.enabled);
        
        // The upper bits of the id pick the service's icon row.
        info.checkbox.setIcon(AppController.statusIcons[info.id >> 4][0]);
        // Each checkbox gets its own Remove item whose parent is that checkbox; the last branch of
        // onCommand uses the parent to find the account.
        info.checkbox.addCommand(new MenuItem(info.checkbox, Strings.get("srvCmdRemove")));
        // Toggles go to accept and menu commands go to onCommand.
        info.checkbox.setCheckListener(this);
        info.checkbox.setCommandListener(this);
        
        addComponent(info.checkbox);
    }

    /**
     * Drops info from Main.accounts and its checkbox from the form, and restores the no-accounts
     * text when the last one goes. It does not sign the account out; callers do that first.
     */
    final void removeAccountEntry(BuddyInfo info)
    {
        Main.accounts.removeElement(info);
        removeComponent(info.checkbox);
        if (Main.accounts.size() == 0)
            accountsEditor.setText(noAccountsText);
    }

    /**
     * Called when a checkbox is toggled. entry must belong to an account in Main.accounts, because
     * the search has no bound and elementAt throws past the end. The result follows isChecked. If
     * unchecked, it opens the account in the login form and returns false. If checked and online,
     * it resets and signs the account out and returns false. If checked and offline, it clears
     * enabled and returns true.
     */
    public final boolean accept(Checkbox entry)
    {
        BuddyInfo info;
        for (int i = 0; 
            (info = (BuddyInfo)Main.accounts.elementAt(i)).checkbox != entry; i++)
        {
            ;
        }
        if (!info.checkbox.isChecked())
        {
            accountListView.loadAccount(info, false);
            
            return false;
        }
        else
        {
            // An online account is signed out and reset rather than unchecked.
            if (info.online)
            {
                Main.instance.resetAccount(info);
                AppController.instance.handleSignOut(info);
                return false;
            }
            info.enabled = false;
        }
        return true;
    }
    
    /**
     * Items are matched against the fields by equals or identity; any other item is taken to be a
     * checkbox's Remove item.
     */
    public final void onCommand(MenuItem i)
    {
        if (i.equals(connectItem))
        {
            // While connected, the connect item shows the roster and main screen instead of
            // connecting.
            if (Main.isConnected())
            {
                AppController.instance.showRoster();
                AppController.instance.showMainScreen();
            }
            else
            {
                try
                {
                    
                String name = usernameField.getText();
                String pass = passwordField.getText();
                
                // The user name version is a special case: it shows an information message built
                // from the delta table and returns without checking the password or connecting.
                if (name.equals("version"))
                {
                    // each entry is the difference to the previous character
                    int[] delta = {
                        -0x0b,
                        -0x1b,
                        0x18, 
                        0x0e,
                        0x00,

                        -0x0e, 
                        0x09,
                        -0x07,
                        -0x02,
                        0x0d,

                        -0x52,
                        0x56,
                        -0x43,
                        -0x05,
                        0x04,

                        -0x28,
                        0x39,
                        0x2c,
                        0x01,
                        0x09,

                        -0x07,
                        -0x09,
                        -0x02,
                        0x01,
                        0x0c,

                        -0x4c,
                        0x3b,
                        -0x3a,
                        -0x09,
                        0x12,

                        -0x02,
                        0x00,
                        0x05,
                        -0x08,
                        0x05,

                        -0x02,
                        0x01,
                        -0x01,
                        -0x10,
                        0x23,

                        0x29,
                        -0x0b,
                        0x14,
                        -0x11,
                        0x05,

                        0x0c,
                        -0x48,
                        0x16,
                        0x2f,
                        -0x09,

                        0x0a,
                        0x01,
                        -0x0b,
                        -0x08,
                        0x0d,

                        -0x4e,
                        0x2d,
                        0x14,
                        0x13,
                        -0x0f,

                        0x04,
                        -0x3b,
                        -0x24,
                        0x37,
                        0x2b,

                        0x00,
                        -0x4c,
                        0x52,
                        -0x09,
                        -0x02,

                        0x01,
                        0x0c,
                        -0x01,
                        -0x53,
                        0x52,

                        -0x0d,
                        0x0e,
                        -0x0e,
                        0x0d,
                        0x04,

                        -0x11,
                        -0x01,
                        -0x36
                    };
                    // The text starts with s, and each following character is the previous one
                    // plus the next delta, so it has delta.length + 1 characters.
                    StringBuffer buffer = new StringBuffer("s");
                    for (int i2 = 0; i2 < delta.length; i2++)
                    {
                        buffer.append((char)(buffer.charAt(
                            buffer.length() - 1) + delta[i2]));
                    }
                    
                    ScreenManager.showInfo(buffer.toString());
                    return;
                }

                // The name is checked before the password, and connectAll(false) runs only when
                // both are non-empty; the field values are not passed to it.
                if (name.length() == 0)
                {
                    ScreenManager.showError(noAccountError);
                }
                else if (pass.length() == 0)
                {
                    ScreenManager.showError(noPasswordError);
                }
                else
                    Main.connectAll(false);
                        
                }
                catch (Exception ex)
                {
                    // Any exception here is printed, not shown to the user.
                    ex.printStackTrace();
                }
            }
        }
        else if (i.equals(disconnectItem))
        {
            Main.instance.disconnect();
        }
        else if (i == serviceItem0 || i == serviceItem2 || i == serviceItem1 || 
            i == serviceItem3 ||
            i == serviceItem4 || 
            i == serviceItem5)
        {
            // At most 16 accounts, matching the 4-bit number kept in the low bits of the id.
            if (Main.accounts.size() >= 16)
            {
                ScreenManager.showError(maxAccountsError);
                return;
            }
            
            BuddyInfo info = new BuddyInfo();
            int count;
            
            count = 0;
            // The new number is one past the last account's; for example, a last id of 0x25 gives
            // (0x25 & 0x0f) + 1 = 6.
            if (Main.accounts.size() > 0)
                count = (((BuddyInfo)Main.accounts.lastElement()).id & 0x0f) + 1;
            // Past 15 the lowest number that no account holds is taken, so the service bits stay
            // clear.
            if (count > 15)
            {
                // Setting k to -1 restarts the scan from the first account whenever count is
                // already taken. For example, numbers 0, 1 and 3 in use give 2. With at most 15
                // accounts here, a free number of 15 or less always exists.
                count = 0;
                for (int k = 0; k < Main.accounts.size(); k++)
                {
                    if ((((BuddyInfo)Main.accounts.elementAt(k)).id & 0x0f) == count)
                    {
                        count++;
                        k = -1;
                    }
                }
            }
            // The service bits are the item's index shifted left by 4. For example, count 6 from
            // serviceItem2 gives 0x26, whose icon row is 0x26 >> 4 = 2.
            if (i == serviceItem0)
                info.id = count;
            else if (i == serviceItem2)
                info.id = count | 0x20;
            else if (i == serviceItem1)
                info.id = count | 0x10;
            else if (i == serviceItem3)
                info.id = count | 0x30;
            else if (i == serviceItem4)
                info.id = count | 0x40;
            else if (i == serviceItem5)
                info.id = count | 0x50;
            
            // addAccountEntry runs before addElement so that, for the first account, it sees an
            // empty list and swaps in the accounts header.
            addAccountEntry(info);
            Main.accounts.addElement(info);
            // Focus moves to the new checkbox before the login form opens it as a new account.
            setFocus(info.checkbox);
            accountListView.loadAccount(info, true);
        }
        else
        {
            // Any confirm result other than 0 cancels the removal.
            if (ScreenManager.confirm(Strings.get("srvConfirmRemove")) 
                != 0)
                return;
            
            int i2;
            // The Remove item's parent is the account's checkbox, which identifies the account in
            // Main.accounts.
            Checkbox c = (Checkbox)i.getParent();
            BuddyInfo info;
            for (i2 = 0; 
                (info = (BuddyInfo)Main.accounts.elementAt(i2)).checkbox != c; 
                i2++)
            {
                ;
            }
            // Online accounts are signed out of the session before removal.
            if (Main.session != null && info.online)
            {
                AppController.instance.handleSignOut(info);
                Main.instance.resetAccount(info);
            }
            removeAccountEntry(info);
        }
    }
    
    /**
     * Copies the enabled flag back to the checkbox; info must already have one from
     * addAccountEntry.
     */
    public static void refreshAccountEntry(BuddyInfo info)
    {
        info.checkbox.setChecked(info.enabled);
    }
    
    final void showConnectLabel()
    {
        // Restores the connect action and clears disconnect's selection; showBuddyListLabel does
        // the opposite.
        connectItem.label = connectLabel;
        disconnectItem.setSelected(false);
    }

    final void showBuddyListLabel()
    {
        connectItem.label = buddyListLabel;
        disconnectItem.setSelected(true);
    }
    
    /**
     * Returns the user field text as typed; onCommand only checks that it is non-empty.
     */
    public final String getUsername()
    {
        return usernameField.getText();
    }

    public final String getPassword()
    {
        return passwordField.getText();
    }

	/**
	 * Repeats the static initializer's classLoaded call with the same tag, cf.
	 */
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("cf");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
