/*
 * Runs the messenger's user interface from one shared instance that init creates. The constructor
 * builds the screen manager, loads a 6-by-4 grid of status icons and builds the main screens; the
 * show methods then switch between them. Chat panels live in a ScreenStack that gets the roster as
 * its first panel. Avatar, status and theme results from the session are passed to the matching
 * open ChatScreen or list. Avatars are cached in Main.instance.avatarImages under the account key
 * followed by the contact name.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

import shm.mobile.shmessenger.Main;

/**
 * Serves as the Callback when a chat contact is picked, and as the MenuListener for the exit and
 * settings commands.
 */
public final class AppController
  implements Callback, MenuListener
{
  /**
   * Holds the roster and every chat panel. The constructor adds the roster first, so most chat
   * searches below start at index 1.
   */
  public ScreenStack screenStack;
  public ConnectionOwner rosterScreen;
  public ActivityScreen activityScreen;
  private StatusScreen statusScreen;
  public AccountListScreen accountListScreen;
  private GroupMessageForm groupMessageScreen;
  private SettingsForm settingsScreen;
  private InfoScreen infoScreen;
  public MoveBuddyScreen moveBuddyScreen;
  private CreateGroupScreen createGroupScreen;
  private ListScreen listScreen;
  private IgnoreListScreen ignoreListScreen;
  public ContactPicker contactPicker;
  public ScreenManager screenManager;
  /**
   * Static so that onCommand can compare commands by identity; each constructor call creates them
   * again.
   */
  static MenuItem exitCommand;
  static MenuItem settingsCommand;
  public static String errSendFile;
  public static String signingInMsg;
  public static String reconnectingMsg;
  public static String authenticatingMsg;
  public static String loggedOutErr;
  public static String requestReceivedMsg;
  public static String requestSentMsg;
  public static String requestRejectedMsg;
  public static String themesSavingMsg;
  public static String themesApplyingMsg;
  private static String themesFetchingMsg;
  private static String confirmExitMsg;
  public static String themeErrMsg;
  public static String featureNotSupportedErr;
  public static String buzzMsg;
  public static String messageMsg;
  public static String confMessageMsg;
  public static String confRequestMsg;
  public static String confDeclinedMsg;
  public static String duplicateIgnoredErr;
  public static String ignoredInListErr;
  public static AppController instance;
  /**
   * Filled row by row from statusIcons.pak: 6 rows of 4 images in stream order, so the order in
   * the pack decides which cell gets which icon.
   */
  static Image[][] statusIcons;
  
  static
  {
    CalraRel.classLoaded("cr");
    errSendFile = Strings.get("mainErrSendFile");
    signingInMsg = Strings.get("msgSigningIn");
    reconnectingMsg = Strings.get("msgReconnecting");
    authenticatingMsg = Strings.get("msgAuthenticating");
    loggedOutErr = Strings.get("mainLoggedOutErr");
    requestReceivedMsg = Strings.get("addRequestReceived");
    requestSentMsg = Strings.get("addRequestSend");
    requestRejectedMsg = Strings.get("addRequestRejected");
    themesSavingMsg = Strings.get("themesSaving");
    themesApplyingMsg = Strings.get("themesApplying");
    themesFetchingMsg = Strings.get("themesFetching");
    confirmExitMsg = Strings.get("mainConfirmExit");
    themeErrMsg = Strings.get("shGUIMsgThemeErr");
    featureNotSupportedErr = Strings.get("errFeatureNotSupported");
    buzzMsg = Strings.get("msgBuzz");
    messageMsg = Strings.get("msgMessage");
    confMessageMsg = Strings.get("msgConfMessage");
    confRequestMsg = Strings.get("msgConfRequest");
    confDeclinedMsg = Strings.get("msgConfDeclined");
    duplicateIgnoredErr = Strings.get("errIgnoreDuplicate");
    ignoredInListErr = Strings.get("errIgnoredInList");
    // The array is only allocated here, so its cells stay null until the constructor reads the
    // icons.
    statusIcons = new Image[6][4];
  }
  
  /**
   * Sets instance before building anything, so screens built below that read
   * AppController.instance already see this object.
   */
  private AppController(int fontScale)
  {
    instance = this;
    this.screenManager = new ScreenManager(Main.instance);
    this.screenManager.setFontScale(fontScale);
    ScreenManager.showDisplay();
    // A failed icon load is only printed; construction goes on and the cells not yet read stay
    // null.
    try
    {
      InputStream iconStream = CalraRel.getResourceAsStream(statusIcons.getClass(), "/res/img/statusIcons.pak", "cr");
      StoreImageReader reader = new StoreImageReader(iconStream);
      for (int i = 0; i < 6; i++) {
        for (int j = 0; j < 4; j++) {
          statusIcons[i][j] = reader.loadImage();
        }
      }
      iconStream.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    exitCommand = new MenuItem(this.screenManager, Strings.get("mainCmdExit"));
    settingsCommand = new MenuItem(this.screenManager, Strings.get("mainCmdSettings"));
    // Commands chosen on screens run by this manager come back to onCommand.
    this.screenManager.setCommandListener(this);
    this.accountListScreen = new AccountListScreen(this.screenManager);
    this.settingsScreen = new SettingsForm(this.screenManager);
    this.moveBuddyScreen = new MoveBuddyScreen(this.screenManager);
    this.statusScreen = new StatusScreen(this.screenManager);
    this.listScreen = new ListScreen(this.screenManager);
    this.screenStack = new ScreenStack(this.screenManager);
    this.screenStack.setOffsetX(0);
    this.screenStack.setOffsetY(0);
    // The roster gets this controller and the stack; it becomes the stack's first panel below.
    this.rosterScreen = new ConnectionOwner(this, this.screenStack);
    this.contactPicker = new ContactPicker(this.screenManager);
    this.activityScreen = new ActivityScreen(this.screenStack);
    this.screenStack.addPanel((Panel)this.rosterScreen);
  }
  
  /**
   * Creates the controller only once; later calls do nothing, so the font scale from the first
   * call stays in force.
   */
  public static void init(int fontScale)
  {
    if (instance == null) {
      instance = new AppController(fontScale);
    }
  }
  
  public final void showRoster()
  {
    this.screenStack.showPanel(this.rosterScreen);
  }
  
  public final void showStatusScreen()
  {
    this.screenManager.setMainScreen(this.statusScreen);
  }
  
  public final void showContacts()
  {
    this.screenManager.setMainScreen(this.accountListScreen);
  }
  
  public final void showMainScreen()
  {
    this.screenManager.setMainScreen(this.screenStack);
  }
  
  public final void showAddBuddy(Vector groups, String id, int accountIndex)
  {
    AddBuddyForm addBuddyForm = new AddBuddyForm(this.screenManager);
    addBuddyForm.showFor(groups, id, accountIndex);
  }
  
  public final void showGroupMessage(Vector groups)
  {
    // Built the first time it is needed and reused afterwards; the groups are reloaded on every
    // call. The info, create-group and ignore-list screens follow the same pattern.
    if (this.groupMessageScreen == null) {
      this.groupMessageScreen = new GroupMessageForm(this.screenManager);
    }
    this.groupMessageScreen.loadGroups(groups);
  }
  
  public final void showInfo()
  {
    if (this.infoScreen == null) {
      this.infoScreen = new InfoScreen(this.screenManager);
    }
    this.infoScreen.show();
  }
  
  public final void showCreateGroup()
  {
    if (this.createGroupScreen == null) {
      this.createGroupScreen = new CreateGroupScreen(this.screenManager);
    }
    this.createGroupScreen.loadBuddies();
  }
  
  public final void showMoveBuddy()
  {
    this.screenManager.setMainScreen(this.moveBuddyScreen);
  }
  
  public final void showTransfers()
  {
    // The activity panel joins the stack only on first use, so repeated calls don't add it twice.
    if (!this.screenStack.contains((Component)this.activityScreen)) {
      this.screenStack.addPanel((Panel)this.activityScreen);
    }
    this.screenStack.showPanel(this.activityScreen);
  }
  
  public final void showThemes()
  {
    // Empties and opens the list and shows a fetching message before asking the session. addThemes
    // fills the list and clears the message.
    this.listScreen.clearItems();
    this.listScreen.open();
    ScreenManager.showMessage(themesFetchingMsg);
    Main.session.requestThemes();
  }
  
  public final void pickChatContact()
  {
    // Passes -1 as the account index and this controller as the callback, while pickContact passes
    // a given account and callback.
    this.contactPicker.show(-1, this);
  }
  
  public final void pickContact(int accountIndex, Callback callback)
  {
    this.contactPicker.show(accountIndex, callback);
  }
  
  public final void showIgnoreList(BuddyInfo account)
  {
    if (this.ignoreListScreen == null) {
      this.ignoreListScreen = new IgnoreListScreen(this.screenManager);
    }
    this.ignoreListScreen.loadBuddy(account);
  }
  
  // values holds name/value pairs starting at index 1.
  public final void addThemes(int count, String[] values)
  {
    // Pair i is read from 1+2i and 2+2i. For count 2, values[1],[2] and values[3],[4] are read;
    // values[0] is never read. The array needs at least 1+2*count entries.
    for (int i = 0; i < count; i++) {
      this.listScreen.addItem(new NamedListItem(values[(1 + i * 2)], values[(1 + i * 2 + 1)]), false);
    }
    ScreenManager.clearMessages();
    ScreenManager.getInstance().repaintAll();
  }
  
  public final void refreshAvatars(boolean enabled)
  {
    // This loop covers index 0 as well; only ChatScreen panels are affected. When disabled, every
    // chat's avatars are cleared.
    for (int i = 0; i < this.screenStack.getPanelCount(); i++)
    {
      Panel panel;
      if ((panel = this.screenStack.getPanel(i)) instanceof ChatScreen)
      {
        ChatScreen chat = (ChatScreen)panel;
        if (enabled)
        {
          NamedId contact;
          // A chat without a single contact is a conference, so every member is checked.
          if ((contact = chat.getContact()) == null)
          {
            Enumeration members = chat.getConference().contacts.elements();
            while (members.hasMoreElements())
            {
              NamedId member = (NamedId)members.nextElement();
              Image avatar;
              // The key is "" + key + name; key 3 with name "bob" gives "3bob". On a cache miss a
              // 32x32 avatar is requested; on a hit it is shown at once.
              if ((avatar = (Image)Main.instance.avatarImages.get("" + member.key + member.name)) == null) {
                Main.session.requestAvatar(member.key, member.name, 32, 32);
              } else {
                chat.updateAvatar(member.name, avatar);
              }
            }
          }
          else
          {
            Image avatar;
            if ((avatar = (Image)Main.instance.avatarImages.get("" + contact.key + contact.name)) == null) {
              Main.session.requestAvatar(contact.key, contact.name, 32, 32);
            } else {
              chat.updateAvatar(contact.name, avatar);
            }
          }
        }
        else
        {
          chat.clearAvatars();
        }
      }
    }
  }
  
  public final void setAvatar(NamedId buddy, Image avatar)
  {
    // Does nothing unless the imAvatars setting is exactly "true".
    if (!Main.settings.get("imAvatars").equals("true")) {
      return;
    }
    for (int i = 0; i < this.screenStack.getPanelCount(); i++)
    {
      Panel panel;
      if ((panel = this.screenStack.getPanel(i)) instanceof ChatScreen)
      {
        ChatScreen chat = (ChatScreen)panel;
        NamedId contact;
        BuddyGroup group;
        // One-to-one chats update when their contact matches. Conference chats update when the
        // group id equals buddy.key and the name is a member.
        if ((contact = chat.getContact()) != null)
        {
          if (contact.matches(buddy)) {
            chat.updateAvatar(buddy.name, avatar);
          }
        }
        else if ((group = chat.getConference()).groupId == buddy.key)
        {
          if (group.contacts.containsKey(buddy.name)) {
            chat.updateAvatar(buddy.name, avatar);
          }
        }
      }
    }
  }
  
  public final void setContactAvatar(NamedId buddy, Image avatar)
  {
    ChatScreen chat;
    // Only one-to-one chats found by findChat are touched; conference chats are not.
    if ((chat = findChat(buddy)) != null) {
      chat.setAvatar(avatar);
    }
  }
  
  // Drops cached avatars that no open chat uses any more.
  public final void pruneAvatars()
  {
    Enumeration keys = Main.instance.avatarImages.keys();
    while (keys.hasMoreElements())
    {
      String key = (String)keys.nextElement();
      // i is a found flag. It becomes 1 as soon as any chat still uses this key, and the key is
      // removed only while it stays 0.
      int i = 0;
      for (int j = 1; j < this.screenStack.getPanelCount(); j++)
      {
        Panel panel;
        if ((panel = this.screenStack.getPanel(j)) instanceof ChatScreen)
        {
          ChatScreen chat = (ChatScreen)panel;
          NamedId contact;
          if ((contact = chat.getContact()) != null)
          {
            if (key.equals("" + contact.key + contact.name))
            {
              i = 1;
              break;
            }
          }
          else
          {
            BuddyGroup group = chat.getConference();
            // The key starts with the account number, up to three digits.
            int k;
            // For "12bob", charAt(1) is a digit but charAt(2) is not, so k = 2, the account is 12
            // and the name is "bob". For "3bob", k = 1.
            if (key.length() > 2 && Character.isDigit(key.charAt(1)) && Character.isDigit(key.charAt(2))) {
              k = 3;
            } else if (Character.isDigit(key.charAt(1))) {
              k = 2;
            } else {
              k = 1;
            }
            if (Integer.parseInt(key.substring(0, k)) == group.groupId)
            {
              if (group.contacts.containsKey(key.substring(k)))
              {
                i = 1;
                break;
              }
            }
          }
        }
      }
      if (i == 0) {
        Main.instance.avatarImages.remove(key);
      }
    }
  }
  
  /**
   * Returns the open one-to-one chat if there is one. Otherwise it builds a panel for the buddy's
   * account and titles it with the raw name when permission flag 32768 is set, else with the
   * display name. It adds the panel to the stack and requests status.
   */
  public final ChatScreen getOrCreateChat(NamedId buddy)
  {
    ChatScreen chat;
    if ((chat = findChat(buddy)) != null) {
      return chat;
    }
    (chat = new ChatScreen(this.screenStack, buddy, null, Main.findAccount(buddy.key))).setTitle(Main.hasPermission(buddy.key, 32768) ? buddy.name : buddy.displayName);
    this.screenStack.addPanel((Panel)chat);
    // With useCount 1 the title shows "Offline", and presence is requested only under permission
    // flag 256. Otherwise the title is reset and the status text is requested.
    if (buddy.useCount == 1)
    {
      chat.updateTitle("Offline");
      if (Main.hasPermission(buddy.key, 256)) {
        Main.session.requestPresence(buddy.key, buddy.name);
      }
    }
    else
    {
      chat.updateTitle((String)null);
      Main.session.requestStatusText(buddy.key, buddy.name);
    }
    // Requests an avatar only when avatars are on, permission flag 64 is set and nothing is cached
    // under key+name.
    if ((Main.settings.get("imAvatars").equals("true")) && (Main.hasPermission(buddy.key, 64)) && (Main.instance.avatarImages.get("" + buddy.key + buddy.name) == null)) {
      Main.session.requestAvatar(buddy.key, buddy.name, 32, 32);
    }
    return chat;
  }
  
  public final ChatScreen findOrCreateGroup(BuddyGroup group)
  {
    ChatScreen chat = null;
    // A conference chat matches only when both groupId and address are equal. A new one is titled
    // with the group's nickname, and no status or avatar requests are sent.
    for (int i = 1; i < this.screenStack.getPanelCount(); i++)
    {
      Panel panel;
      ChatScreen candidate;
      if (((panel = this.screenStack.getPanel(i)) instanceof ChatScreen) && ((candidate = (ChatScreen)panel).getConference() != null))
      {
        BuddyGroup existing = candidate.getConference();
        if ((existing.groupId == group.groupId) && (existing.address.equals(group.address)))
        {
          chat = candidate;
          break;
        }
      }
    }
    if (chat != null) {
      return chat;
    }
    chat = new ChatScreen(this.screenStack, null, group, Main.findAccount(group.groupId));
    chat.setTitle(group.nickname);
    this.screenStack.addPanel((Panel)chat);
    return chat;
  }
  
  public final ChatScreen findChat(NamedId buddy)
  {
    Panel panel;
    // Compares only panels that have a single contact, using NamedId.matches; returns null when
    // none match.
    for (int i = 1; i < this.screenStack.getPanelCount(); i++) {
      if ((panel = this.screenStack.getPanel(i)) instanceof ChatScreen)
      {
        ChatScreen chat = (ChatScreen)panel;
        if ((chat.getContact() != null) && (chat.getContact().matches(buddy))) {
          return chat;
        }
      }
    }
    return null;
  }
  
  public final void updateStatus(NamedId buddy, int status)
  {
    // Updates the roster first and then the buddy's own chat. After that, every conference chat
    // refreshes its participants, whether or not the buddy is a member.
    this.rosterScreen.updateBuddyStatus(buddy, status);
    ChatScreen chat;
    if ((chat = findChat(buddy)) != null) {
      if (buddy.useCount == 1)
      {
        chat.updateTitle("Offline");
        Main.session.requestPresence(buddy.key, buddy.name);
      }
      else
      {
        Main.session.requestStatusText(buddy.key, buddy.name);
      }
    }
    for (int i = 1; i < this.screenStack.getPanelCount(); i++)
    {
      try
      {
        // Panels that are not chats fail the cast and are skipped by the catch.
        chat = (ChatScreen)this.screenStack.getPanel(i);
      }
      catch (ClassCastException e)
      {
        continue;
      }
      if (chat.getConference() != null) {
        chat.refreshParticipants();
      }
    }
  }
  
  public static void loadData(String themeName)
  {
    // A failed theme change is printed and not passed to the caller.
    try
    {
      ThemeLoader.changeTheme(themeName);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public static void loadStream(byte[] data, int offset, int length)
  {
    // Only data[offset, offset+length) is exposed to ThemeLoader.applyTheme.
    ByteArrayInputStream stream = new ByteArrayInputStream(data, offset, length);
    ThemeLoader.applyTheme(stream);
  }
  
  public static void setVirtualKeyboard(boolean value)
  {
    Container.useVirtualKeyboard = value;
  }
  
  public final void onConnected()
  {
    this.rosterScreen.onConnected();
    this.accountListScreen.showBuddyListLabel();
  }
  
  public final void onDisconnected()
  {
    this.rosterScreen.onDisconnected();
    this.contactPicker.refresh();
    this.accountListScreen.showConnectLabel();
  }
  
  public final void handleSignOut(BuddyInfo account)
  {
    // Refreshes the account entry, then removes the account's contacts from the picker and the
    // roster, and finally updates the roster's account row.
    AccountListScreen.refreshAccountEntry(account);
    this.contactPicker.clearAccount(account.id);
    this.rosterScreen.clearAccount(account.id);
    this.rosterScreen.updateAccount(account);
  }
  
  public final void handleError(BuddyInfo account, String message)
  {
    ScreenManager.showError(message);
    AccountListScreen.refreshAccountEntry(account);
  }
  
  public final void onCommand(MenuItem command)
  {
    if (command.equals(exitCommand))
    {
      // 0 means go ahead. When confirmExit is not "true", i stays 0 and the app exits without
      // asking; otherwise it exits only if confirm returns 0.
      int i = 0;
      if (Main.settings.get("confirmExit").equals("true")) {
        i = ScreenManager.confirm(confirmExitMsg);
      }
      if (i == 0) {
        try
        {
          Main.instance.destroyApp(true);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    else
    {
      if (command.equals(settingsCommand)) {
        this.settingsScreen.loadSettings();
      }
    }
  }
  
  public final void accept(NamedId buddy)
  {
    // Called as the picker's callback; opens or creates the chat and returns to the main screen.
    getOrCreateChat(buddy).show();
    showMainScreen();
  }
  
  public final int[] getScreenMetrics()
  {
    // Returns the shorter side, the longer side, the heights of the small, medium and large bold
    // system fonts, and 1 if debugStub is set, else 0. A 320x240 screen gives 240, 320 first, the
    // same as 240x320.
    int i = this.screenManager.getWidth();
    int j = this.screenManager.getHeight();
    return new int[] { i < j ? i : j, i > j ? i : j, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight(), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM).getHeight(), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE).getHeight(), (ScreenManager.debugStub) ? 1 : 0 };
  }
  
  // Repeats the static initialiser for CalraRel.
  public static void staticClinitSuperClone()
  {
    // Like the initialiser, this replaces statusIcons with an empty array, so the icons appear
    // only after a new controller loads them.
    CalraRel.classLoaded("cr");
    errSendFile = Strings.get("mainErrSendFile");
    signingInMsg = Strings.get("msgSigningIn");
    reconnectingMsg = Strings.get("msgReconnecting");
    authenticatingMsg = Strings.get("msgAuthenticating");
    loggedOutErr = Strings.get("mainLoggedOutErr");
    requestReceivedMsg = Strings.get("addRequestReceived");
    requestSentMsg = Strings.get("addRequestSend");
    requestRejectedMsg = Strings.get("addRequestRejected");
    themesSavingMsg = Strings.get("themesSaving");
    themesApplyingMsg = Strings.get("themesApplying");
    themesFetchingMsg = Strings.get("themesFetching");
    confirmExitMsg = Strings.get("mainConfirmExit");
    themeErrMsg = Strings.get("shGUIMsgThemeErr");
    featureNotSupportedErr = Strings.get("errFeatureNotSupported");
    buzzMsg = Strings.get("msgBuzz");
    messageMsg = Strings.get("msgMessage");
    confMessageMsg = Strings.get("msgConfMessage");
    confRequestMsg = Strings.get("msgConfRequest");
    confDeclinedMsg = Strings.get("msgConfDeclined");
    duplicateIgnoredErr = Strings.get("errIgnoreDuplicate");
    ignoredInListErr = Strings.get("errIgnoredInList");
    statusIcons = new Image[6][4];
  }
  
  // Releases static state when CalraRel unloads the class.
  public static void staticSuperCleaningRoutine()
  {
    // Clears only six fields; the public message strings keep their values. With instance null, a
    // later init builds a new controller.
    themesFetchingMsg = null;
    confirmExitMsg = null;
    instance = null;
    exitCommand = null;
    settingsCommand = null;
    statusIcons = null;
  }
}
