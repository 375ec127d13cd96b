/*
 * Runs the messenger as a MIDlet: it probes the device, loads stored settings, labels, theme and
 * accounts, then shows the UI, opens a server session and signs each enabled account in. Incoming
 * session events for presence, messages, buzzes, avatars, contacts and conferences are resolved to
 * contacts in the instance tables and passed to AppController screens. State is shared through
 * static fields (session, settings, accounts) and the per-instance contact and conference tables,
 * keyed by account id plus a name. startApp must finish loadSettings before anything reads
 * settings, and destroyApp writes settings and accounts back to the record stores.
 */
package shm.mobile.shmessenger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;
import calrarel.CalraRel;

import unnamed.AppController;
import unnamed.BuddyGroup;
import unnamed.BuddyInfo;
import unnamed.ChatConstants;
import unnamed.ChatScreen;
import unnamed.FormPanel;
import unnamed.KeyInput;
import unnamed.NamedId;
import unnamed.Panel;
import unnamed.ProgressBar;
import unnamed.RunnableQueue;
import unnamed.ScreenManager;
import unnamed.StoreImageReader;
import unnamed.Strings;
import unnamed.ThemeLoader;

public final class Main extends FakeMIDlet
	implements ChatConstants
{
	/**
	 * Indexed by service type, the account id shifted right by four, and tested with a bit in
	 * hasPermission.
	 */
	public static int[] permissionMasks;

	/**
	 * Set on every startApp call, even a repeated one, so static code can reach the running
	 * MIDlet.
	 */
	public static Main instance;
	/**
	 * Null while disconnected; isConnected and getSessionState test this instead of asking the
	 * server.
	 */
	public static ServerSession session;

	public static boolean fileApiAvailable;
	public static boolean videoSnapshotSupported;
	public static String appVersion;
	public static String platformInfo;
	/**
	 * Every value is a string, so numbers are parsed and flags are compared with "true" or "false"
	 * wherever they are read.
	 */
	public static Hashtable settings;
	/**
	 * Holds BuddyInfo entries whose id carries the service type in the high bits and the list
	 * position in the low four bits.
	 */
	public static Vector accounts;
	
	/**
	 * Keyed by account id followed by contact name, for example id 33 and "bob" give "33bob".
	 */
	private Hashtable contacts;
	/**
	 * Keyed like contacts, but with the conference id in place of the contact name.
	 */
	private Hashtable conferences;
	/**
	 * Holds 32-pixel avatars under the same account id plus name key as contacts.
	 */
	public Hashtable avatarImages;
	public Hashtable cachedImages;
	/**
	 * Becomes true only after initialisation succeeds, so a resume after pauseApp skips setup but
	 * a failed start runs it again.
	 */
	private boolean started;
	/**
	 * Starts at zero, so the first vibration request is never throttled.
	 */
	private long lastVibrateTime;
	/**
	 * Handlers post ReconnectTask, AddContactTask and CreateConferenceTask here instead of running
	 * that work inside the session callback.
	 */
	private RunnableQueue taskQueue;
	private int confCounter;
	
	static
	{
		CalraRel.classLoaded("shm.mobile.shmessenger.Main");
		// One entry per service type, zero to five; a type of six or more would index past the
		// end.
		Main.permissionMasks = new int[] { 0xFFFFF, 0x8802F, 0x886EF, 0, 0, 0x40 };
		Main.fileApiAvailable = false;
		Main.videoSnapshotSupported = false;
		Main.appVersion = "";
		Main.platformInfo = "";
		Main.accounts = new Vector();
	}
	
	public Main() {
		this.contacts = new Hashtable();
		this.conferences = new Hashtable();
		this.avatarImages = new Hashtable();
		this.cachedImages = new Hashtable();
		this.taskQueue = new RunnableQueue();
	}
	
	public final void startApp() {
		try {
			Main.instance = this;
			if (this.started) {
				return;
			}
			String appProperty;
			if ((appProperty = this.getAppProperty("MIDlet-Version")) != null) {
				Main.appVersion = appProperty;
			}
			Main.platformInfo = System.getProperty("microedition.platform");
			String imei = null;
			try
			{
				if ((imei = System.getProperty("phone.imei")) == null) {
					imei = System.getProperty("com.sonyericsson.imei");
				}
				if (imei == null) {
					imei = System.getProperty("com.siemens.IMEI");
				}
				if (imei == null) {
					imei = System.getProperty("com.nokia.mid.imei");
				}
				if (imei == null) {
					imei = System.getProperty("com.nokia.IMEI");
				}
				if (imei == null) {
					imei = System.getProperty("IMEI");
				}
				if (imei == null) {
					imei = System.getProperty("com.samsung.imei");
				}
				if (imei == null) {
					imei = System.getProperty("com.motorola.IMEI");
				}
				if (imei == null) {
					imei = System.getProperty("com.lge.imei");
				}
			}
			catch (Exception ignored) {}
			// String concatenation turns a missing platform or IMEI into the text "null", for
			// example "X/null" when none of the properties exist.
			Main.platformInfo = String.valueOf(Main.platformInfo) + "/" + imei;
			try
			{
				// A missing FileConnection class throws, which is ignored, so the flag stays
				// false.
				Main.fileApiAvailable = Class.forName("javax.microedition.io.file.FileConnection").isInterface();
			}
			catch (Throwable ignored) {}
			Main.videoSnapshotSupported = (System.getProperty("video.snapshot.encodings") != null);
			System.getProperty("microedition.configuration");
			loadSettings();
			// Stored labels that carry no version, or a version other than this build's, are
			// replaced by the bundled English pack and the language is reset to match.
			if (Strings.labels.get("version") == null || !Strings.labels.get("version").equals(Main.appVersion)) {
				try
				{
					Strings.load(CalraRel.getResourceAsStream(this.getClass(), "/res/l10n/labels_en.pak", "shm.mobile.shmessenger.Main"));
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				Main.settings.put("language", "en");
			}
			int keyboardType = 0;
			try
			{
				// A missing or non-numeric value leaves mode 0.
				keyboardType = Integer.parseInt(Main.settings.get("keybType").toString());
			}
			catch (Exception ignored) {}
			KeyInput.mode = keyboardType;
			// A Nokia half keyboard forces mode 2, whatever the stored setting says.
			if ((appProperty = System.getProperty("com.nokia.keyboard.type")) != null && appProperty.equals("HalfKeyboard")) {
				KeyInput.mode = 2;
			}
			// These parseInt and equals calls rely on the defaults loadSettings fills in; without
			// them a missing key would throw and end up in the init alert.
			AppController.init(Integer.parseInt(Main.settings.get("fontSize").toString()));
			AppController.setVirtualKeyboard(Main.settings.get("virtualKeyboard").equals("true"));
			// The stored level is scaled by ten, so the default "10" gives 100.
			ScreenManager.volumeLevel = Integer.parseInt(Main.settings.get("sndVolume").toString()) * 10;
			byte[] themeData;
			// Themes are stored per proxy username, so each login has its own theme record.
			if ((themeData = StoreImageReader.readRecord("shmessenger.theme." + AppController.instance.accountListScreen.getUsername())) != null) {
				try
				{
					AppController.loadStream(themeData, 0, themeData.length);
				}
				catch (Exception e) {
					// A theme record that fails to load is replaced by the default theme and its
					// store is deleted, so the next start does not hit the same error.
					AppController.loadData("");
					String storeName = "shmessenger.theme." + AppController.instance.accountListScreen.getUsername();
					try
					{
						CalraRel.deleteRecordStore(storeName, "shm.mobile.shmessenger.Main");
					}
					catch (Exception ex) {
						System.err.println("Store name: " + storeName);
						ex.printStackTrace();
					}
				}
			}
			else {
				AppController.loadData("");
			}
			// The started flag is set only after the first screen is shown; any Throwable before
			// this leaves it false and shows an error alert.
			AppController.instance.showContacts();
			this.started = true;
		}
		catch (Throwable t) {
			t.printStackTrace();
			FakeDisplay.getDisplay(this).setCurrent(new Alert("Init error", t.toString(), null, AlertType.ERROR));
		}
	}
	
	public final void destroyApp(final boolean b) {
		ScreenManager.showMessage(Strings.get("msgSavingSettings"));
		// The current credentials are copied into settings before the write, so the next
		// loadSettings sees them.
		Main.settings.put("proxyUsername", AppController.instance.accountListScreen.getUsername());
		Main.settings.put("proxyPassword", AppController.instance.accountListScreen.getPassword());
		Main.settings.put("keybType", "" + KeyInput.mode);
		StoreImageReader.writeStore("shmessenger.settings", Main.settings);
		final Hashtable h = new Hashtable();
		for (int i = 0; i < Main.accounts.size(); ++i) {
			final BuddyInfo buddyInfo = (BuddyInfo)Main.accounts.elementAt(i);
			// strip the list index, keeping only the service type
			buddyInfo.id = ((buddyInfo.id & 0xFF) >> 4);
			// Each record is type, enabled flag, invisible flag, name and password joined by '\0',
			// keyed by list position; for example an id of 35 (type 2 at position 3) is written as
			// "2\01\00\0name\0pass" under "3".
			h.put(new StringBuffer().append(i).toString(), new StringBuffer().append(buddyInfo.id).append('\0').append(buddyInfo.enabled ? '1' : '0').append('\0').append(buddyInfo.invisible ? '1' : '0').append('\0').append(buddyInfo.displayName).append('\0').append(buddyInfo.password).toString());
		}
		StoreImageReader.writeStore("shmessenger.accounts", h);
		// Accounts are saved before the disconnect, so a slow or failing disconnect cannot lose
		// them.
		if (Main.session != null) {
			ScreenManager.showMessage(Strings.get("msgDisconnecting"));
			Main.session.disconnect();
			Main.session = null;
		}
		ScreenManager.clearMessages();
		this.notifyDestroyed();
	}
	
	public final void pauseApp() {
		System.gc();
		this.notifyPaused();
	}
	
	private void vibrateIfEnabled() {
		if (Main.settings.get("vibration").equals("false")) {
			return;
		}
		// Vibration is throttled to at most once every ten seconds, however many events arrive.
		if (System.currentTimeMillis() - this.lastVibrateTime > 10000L) {
			this.lastVibrateTime = System.currentTimeMillis();
			ScreenManager.vibrate(500);
		}
	}
	
	private static void lightBacklight() {
		if (Main.settings.get("backlight").equals("false")) {
			return;
		}
		ScreenManager.flashBacklight(5000);
	}
	
	public static BuddyInfo findAccount(final int id) {
		int i;
		BuddyInfo buddyInfo = null;
		// Scans in list order and stops at the first id that matches exactly, so the encoded id
		// with its list index must be passed, not the bare service type.
		for (i = 0; i < Main.accounts.size() && (buddyInfo = (BuddyInfo)Main.accounts.elementAt(i)).id != id; ++i) {}
		// The loop reaching the end means no match, and callers here dereference the result, so
		// the id must belong to a loaded account.
		if (i == Main.accounts.size()) {
			return null;
		}
		return buddyInfo;
	}
	
	private static void loadSettings() {
		Strings.labels = StoreImageReader.readStore("shmessenger.lang");
		// Defaults are written only for keys that are missing, so stored values always win.
		if ((Main.settings = StoreImageReader.readStore("shmessenger.settings")).get("vibration") == null) {
			Main.settings.put("vibration", "true");
		}
		if (Main.settings.get("language") == null) {
			Main.settings.put("language", "en");
		}
		if (Main.settings.get("backlight") == null) {
			Main.settings.put("backlight", "false");
		}
		if (Main.settings.get("connType") == null) {
			Main.settings.put("connType", "0");
		}
		if (Main.settings.get("imAvatars") == null) {
			Main.settings.put("imAvatars", "true");
		}
		if (Main.settings.get("keybType") == null) {
			Main.settings.put("keybType", "0");
		}
		if (Main.settings.get("confirmExit") == null) {
			Main.settings.put("confirmExit", "true");
		}
		if (Main.settings.get("fontSize") == null) {
			Main.settings.put("fontSize", "0");
		}
		if (Main.settings.get("sndVolume") == null) {
			Main.settings.put("sndVolume", "10");
		}
		if (Main.settings.get("virtualKeyboard") == null) {
			Main.settings.put("virtualKeyboard", "true");
		}
		if (Main.settings.get("recentHistory") == null) {
			Main.settings.put("recentHistory", "true");
		}
		if (Main.settings.get("autoReconnect") == null) {
			Main.settings.put("autoReconnect", "true");
		}
		final Hashtable store = StoreImageReader.readStore("shmessenger.accounts");
		int index = 0;
		Object value;
		// At most keys "0" to "15" are loaded, i.e. 16 accounts. The first missing key stops the
		// loop, so a gap hides the later accounts.
		while (index < 16 && (value = store.get(new StringBuffer().append(index++).toString())) != null) {
			final String record = value.toString();
			final BuddyInfo buddyInfo = new BuddyInfo();
			// Splits the record on the first '\0'; for "2\01\00\0alice\0pw" typeEnd is 1, the type
			// is 2, and fields becomes "1\00\0alice\0pw".
			final int typeEnd = record.indexOf(0);
			buddyInfo.id = Integer.parseInt(record.substring(0, typeEnd));
			final String fields = record.substring(typeEnd + 1);
			// The two flags sit at fixed offsets 0 and 2 with a '\0' between them, so the name
			// starts at offset 4.
			buddyInfo.enabled = fields.charAt(0) == '1';
			buddyInfo.invisible = fields.charAt(2) == '1';
			final String nameAndPassword = fields.substring(4);
			final int nameEnd = nameAndPassword.indexOf(0);
			buddyInfo.displayName = nameAndPassword.substring(0, nameEnd);
			final String passwordField = nameAndPassword.substring(nameEnd + 1);
			int passwordEnd;
			// The password is the last field, so a missing trailing '\0' means it runs to the end
			// of the record.
			if ((passwordEnd = passwordField.indexOf(0)) == -1) {
				passwordEnd = passwordField.length();
			}
			buddyInfo.password = passwordField.substring(0, passwordEnd);
			// service type in the high bits, list index in the low four bits
			buddyInfo.id = ((buddyInfo.id & 0xFF) << 4 | (Main.accounts.size() & 0xF));
			// Positions run from zero to fifteen because of the 16-record limit, so the index
			// always fits in the low four bits; the fourth account of type 2 gets (2 << 4) | 3 =
			// 35.
			Main.accounts.addElement(buddyInfo);
		}
	}
	
	public static boolean checkAccountActive(final int n) {
		// Shows an error and returns false when the account is offline; an unknown id makes
		// findAccount return null here.
		if (!findAccount(n).online) {
			ScreenManager.showError(Strings.get("msgAccountInactive"));
			return false;
		}
		return true;
	}
	
	public final void setConnectionType(final int n) {
		Main.settings.put("connType", new StringBuffer().append(n).toString());
		// Only a running session of a different server kind is dropped; the new type takes effect
		// at the next connectAll.
		if (Main.session != null && Main.session.getServerKind() != n) {
			this.disconnect();
		}
	}
	
	public static boolean isConnected() {
		if (Main.session != null) {
			return true;
		}
		return false;
	}
	
	public static int getSessionState() {
		if (Main.session == null) {
			// Zero stands for no session; other values come from the session itself.
			return 0;
		}
		return Main.session.getState();
	}
	
	public static boolean hasPermission(final int n, final int n2) {
		// For id 0x21 (type 2) and bit 64 the mask 0x886EF has bit 0x40 set, so the result is
		// true; for type 1 the mask 0x8802F lacks it, so false.
		if ((Main.permissionMasks[n >> 4] & n2) != 0x0) {
			return true;
		}
		return false;
	}
	
	public final void openChat(final int n, final String s) {
		NamedId namedId;
		// A sender not in the roster gets a new flagged NamedId, which is not added to the
		// contacts table.
		if ((namedId = (NamedId)this.contacts.get(new StringBuffer().append(n).append(s).toString())) == null) {
			(namedId = new NamedId(n, s)).flagged = true;
		}
		final ChatScreen chatScreen;
		(chatScreen = AppController.instance.getOrCreateChat(namedId)).show();
	}
	
	public final void removeContact(final NamedId namedId) {
		// Builds the same id plus name key used when the contact was added.
		this.contacts.remove(new StringBuffer().append(namedId.key).append(namedId.name).toString());
	}
	
	public static void connectAll(final boolean reconnect) {
		String error;
		// A login is attempted only when no session exists; on a login error the new session is
		// dropped and the method returns before any account is signed in.
		if (Main.session == null && (error = (Main.session = new ServerSession(Integer.parseInt((String)Main.settings.get("connType")))).login(AppController.instance.accountListScreen.getUsername(), AppController.instance.accountListScreen.getPassword())) != null) {
			Main.session = null;
			ScreenManager.clearMessages();
			ScreenManager.showError(error);
			System.gc();
			return;
		}
		AppController.instance.onConnected();
		boolean anyOnline = false;
		for (int i = 0; i < Main.accounts.size(); ++i) {
			final BuddyInfo buddyInfo;
			// Only accounts that are enabled and not yet online are signed in, so repeated calls
			// skip accounts that are already connected.
			if ((buddyInfo = (BuddyInfo)Main.accounts.elementAt(i)).enabled && !buddyInfo.online) {
				// The reconnect text is used when reconnect is true, the sign-in text otherwise. The
				// service name is looked up by type (id >> 4).
				ScreenManager.showMessage(reconnect ? Strings.format(AppController.reconnectingMsg, new String[] { ChatConstants.serviceNames[buddyInfo.id >> 4] }) : Strings.format(AppController.signingInMsg, new String[] { ChatConstants.serviceNames[buddyInfo.id >> 4] }));
				final String signInError;
				if ((signInError = Main.session.signIn(buddyInfo.id, buddyInfo.displayName, buddyInfo.password, buddyInfo.invisible)) != null) {
					// A failed sign-in disables the account, so later passes do not retry it until
					// it is enabled again.
					buddyInfo.enabled = false;
					AppController.instance.handleError(buddyInfo, signInError);
				}
				else {
					buddyInfo.online = true;
					// Only service types whose mask has bit 64 ask for the account's own 32 by 32
					// avatar.
					if (hasPermission(buddyInfo.id, 64)) {
						Main.session.requestAvatar(buddyInfo.id, buddyInfo.displayName, 32, 32);
					}
					AppController.instance.rosterScreen.addAccount(buddyInfo);
				}
				// anyOnline records whether any account came online in this pass. Only then are open
				// chats re-acknowledged and the screens switched.
				anyOnline |= buddyInfo.online;
			}
		}
		AppController.instance.rosterScreen.refresh();
		if (anyOnline) {
			// For each open chat screen whose account is online, the contact's status text is
			// requested again.
			for (int j = 0; j < AppController.instance.screenStack.getPanelCount(); ++j) {
				final Panel panel;
				if ((panel = AppController.instance.screenStack.getPanel(j)) instanceof ChatScreen) {
					final ChatScreen chatScreen;
					final NamedId contact;
					if ((contact = (chatScreen = (ChatScreen)panel).getContact()) != null && findAccount(contact.key).online) {
						Main.session.requestStatusText(contact.key, contact.name);
					}
				}
			}
			AppController.instance.showRoster();
			AppController.instance.showMainScreen();
		}
		ScreenManager.clearMessages();
	}
	
	public final void resetAccount(final BuddyInfo buddyInfo) {
		if (Main.session != null) {
			// The server sign-out is skipped without a session, but the local state is still
			// reset.
			Main.session.signOut(buddyInfo.id);
		}
		buddyInfo.online = false;
		buddyInfo.enabled = false;
		buddyInfo.ignoreList.removeAllElements();
		// Keys are gathered first and removed afterwards, so the table is not changed while its
		// key enumeration is in use.
		final Vector stale = new Vector();
		final Enumeration<?> keys = (Enumeration<?>)this.contacts.keys();
		while (keys.hasMoreElements()) {
			final Object nextElement = keys.nextElement();
			final NamedId namedId;
			if ((namedId = (NamedId)this.contacts.get(nextElement)).key == buddyInfo.id) {
				stale.addElement(nextElement);
			}
		}
		for (int i = 0; i < stale.size(); ++i) {
			this.contacts.remove(stale.elementAt(i));
		}
	}
	
	public final void disconnect() {
		// Does nothing when already disconnected, so calling it twice is harmless.
		if (Main.session != null) {
			ScreenManager.showMessage(Strings.get("msgDisconnecting"));
			Main.session.disconnect();
			this.clearSessionState();
			ScreenManager.clearMessages();
		}
	}
	
	private void clearSessionState() {
		// Also reached from onConnectionError, where the session has failed on its own and no
		// disconnect is sent to the server.
		Main.session = null;
		for (int i = 0; i < Main.accounts.size(); ++i) {
			final BuddyInfo buddyInfo;
			(buddyInfo = (BuddyInfo)Main.accounts.elementAt(i)).online = false;
			buddyInfo.ignoreList.removeAllElements();
		}
		this.contacts.clear();
		AppController.instance.onDisconnected();
		System.gc();
	}
	
	public final void sendFile(final NamedId namedId, final String s, final byte[] array) {
		transferFile(namedId, s, new ByteArrayInputStream(array), array.length);
	}
	
	public static void transferFile(final NamedId namedId, final String s, final InputStream inputStream, final int n) {
		ProgressBar progress = null;
		try
		{
			// The progress bar is created first so the finally block can remove it on any failure
			// that follows.
			progress = AppController.instance.activityScreen.addTransfer(s, n);
			final StringBuffer sb;
			// Spaces in the file name become underscores before upload, so "my photo.jpg" is sent
			// as "my_photo.jpg".
			for (int length = (sb = new StringBuffer(s)).length(), i = 0; i < length; ++i) {
				if (sb.charAt(i) == ' ') {
					sb.setCharAt(i, '_');
				}
			}
			AppController.instance.showTransfers();
			// The result of the upload is sent to the contact as a chat message; with a null
			// contact the file is only uploaded.
			final String uploadFile = Main.session.uploadFile(progress, sb.toString(), inputStream, n);
			if (namedId != null) {
				// Size uses integer division, so 1500 bytes shows as "1 KB" and anything under
				// 1024 bytes as "0 KB".
				Main.session.sendTextMessage(namedId.key, namedId.name, String.valueOf(uploadFile) + " (" + n / 1024 + " KB)");
				final ChatScreen contact;
				if ((contact = AppController.instance.findChat(namedId)) != null) {
					contact.receiveMessage(String.valueOf(uploadFile) + " (" + n / 1024 + " KB)", 1, ThemeLoader.outgoingColor, -1L, true);
				}
			}
		}
		finally {
			if (progress != null) {
				AppController.instance.activityScreen.removeTransfer(progress);
			}
		}
	}
	
	public static void downloadLanguagePack(final int n) {
		HttpConnection httpConnection = null;
		InputStream in = null;
		try
		{
			// The pack path is built from the app version and the locale code at index n, so packs
			// must exist for this exact version.
			httpConnection = (HttpConnection)Connector.open("http://www.chatclient.example/files/langPacks/v" + Main.appVersion + "/labels_" + ChatConstants.localeCodes[n] + ".pak");
			httpConnection.setRequestMethod("GET");
			// A non-200 reply closes the connection and throws; the catch block then closes again
			// and ignores that error.
			if (httpConnection.getResponseCode() != 200) {
				httpConnection.close();
				throw new RuntimeException("Download failed.");
			}
			in = httpConnection.openInputStream();
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[1024];
			int read;
			// Reads the whole body into memory in 1024-byte chunks before parsing, so Strings.load
			// sees the complete pack.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			final byte[] array = out.toByteArray();
			final ByteArrayInputStream byteArrayInputStream;
			Strings.load(byteArrayInputStream = new ByteArrayInputStream(array));
			byteArrayInputStream.close();
			httpConnection.close();
			// Stores the loaded labels where loadSettings reads them at the next start, which then
			// keeps them if their version matches.
			StoreImageReader.writeStore("shmessenger.lang", Strings.labels);
		}
		catch (Throwable t) {
			// Either stream may still be null here; the resulting exception is swallowed so the
			// original error is the one rethrown.
			try {
				in.close();
			}
			catch (Exception ignored) {}
			try {
				httpConnection.close();
			}
			catch (Exception ignored) {}
			// Rethrows the original Throwable unchanged, checked or not, without declaring it.
			throw rethrow(t);
		}
	}
	
	public final boolean addToIgnoreListById(final int n, final String s) {
		// The id is looked up with findAccount and the result is not checked, so it must match a
		// loaded account.
		return this.addToIgnoreList(findAccount(n), s);
	}
	
	public final boolean addToIgnoreList(final BuddyInfo buddyInfo, final String s) {
		// A name already ignored, or one already in the roster under this account, is refused with
		// an error and false.
		if (buddyInfo.ignoreList.contains(s)) {
			ScreenManager.showError(Strings.format(AppController.duplicateIgnoredErr, new String[] { s }));
			return false;
		}
		NamedId namedId;
		if ((namedId = (NamedId)this.contacts.get(new StringBuffer().append(buddyInfo.id).append(s).toString())) != null) {
			ScreenManager.showError(Strings.format(AppController.ignoredInListErr, new String[] { s, namedId.displayName }));
			return false;
		}
		// The server is told first and the local list updated after, so a throwing session call
		// leaves the list unchanged.
		Main.session.addToIgnoreList(buddyInfo.id, s);
		buddyInfo.ignoreList.addElement(s);
		return true;
	}
	
	public static void removeFromIgnoreList(final BuddyInfo buddyInfo, final String s) {
		Main.session.removeFromIgnoreList(buddyInfo.id, s);
		buddyInfo.ignoreList.removeElement(s);
	}
	
	public final void handleDisconnect(final int n) {
		(findAccount(n)).online = false;
		findAccount(n).ignoreList.removeAllElements();
		final Vector stale = new Vector();
		// Same pattern as resetAccount: gather the stale keys for this account, then remove them.
		final Enumeration<?> keys = (Enumeration<?>)this.contacts.keys();
		while (keys.hasMoreElements()) {
			final Object nextElement = keys.nextElement();
			final NamedId namedId;
			if ((namedId = (NamedId)this.contacts.get(nextElement)).key == n) {
				stale.addElement(nextElement);
			}
		}
		for (int i = 0; i < stale.size(); ++i) {
			this.contacts.remove(stale.elementAt(i));
		}
		AppController.instance.handleSignOut(findAccount(n));
		// With auto-reconnect on, a reconnect task is queued and the account stays enabled;
		// otherwise the user is told and the account is disabled, so connectAll skips it.
		if (Main.settings.get("autoReconnect").equals("true")) {
			this.taskQueue.post(new ReconnectTask(this));
		}
		else {
			ScreenManager.showError(Strings.format(AppController.loggedOutErr, new String[] { findAccount(n).displayName }));
			findAccount(n).enabled = false;
		}
	}
	
	public final void onConnectionError(final String s) {
		ScreenManager.clearMessages();
		this.clearSessionState();
		// The current status text is shown in brackets in front of the error, giving the context
		// in which the connection failed.
		ScreenManager.showError("(" + ScreenManager.getInstance().getStatusText() + ") " + s);
	}
	
	public final void loadContactList(final int n, final String s, final String[] array) {
		final int groupIndex = AppController.instance.rosterScreen.addGroup(n, s);
		// Contact entries start at index 2 as triples of name, display name and status; an array
		// of length 8 gives entries at 2 and 5.
		for (int i = 2; i < array.length; i += 3) {
			NamedId namedId;
			// A contact already known from another group keeps its object and is only added to
			// this group in the roster.
			if ((namedId = (NamedId)this.contacts.get(new StringBuffer().append(n).append(array[i]).toString())) == null) {
				(namedId = new NamedId(n, array[i])).displayName = array[i + 1];
				namedId.useCount = Integer.parseInt(array[i + 2]);
				this.contacts.put(new StringBuffer().append(n).append(array[i]).toString(), namedId);
				AppController.instance.contactPicker.addContact(namedId);
			}
			AppController.instance.rosterScreen.addContact(namedId, groupIndex, false);
		}
	}
	
	public final void setContactStatus(final int n, final String s, final int n2) {
		NamedId namedId;
		if ((namedId = (NamedId)this.contacts.get(new StringBuffer().append(n).append(s).toString())) == null) {
			return;
		}
		final BuddyInfo buddyInfo;
		// A status value of 1 counts as offline: leaving 1 plays the online sound, entering 1
		// plays the offline sound, and nothing is played while the account itself is offline.
		if ((buddyInfo = findAccount(n)).online) {
			if (namedId.useCount == 1 && n2 != 1) {
				ScreenManager.playSound("/res/snd/online.wav");
				ScreenManager.showNotice(String.valueOf(namedId.displayName) + " - online.", 2000);
			}
			else if (namedId.useCount != 1 && n2 == 1) {
				ScreenManager.playSound("/res/snd/offline.wav");
				ScreenManager.showNotice(String.valueOf(namedId.displayName) + " - offline.", 2000);
			}
		}
		// The old status is passed on so the UI can compare it with the new one.
		final int useCount = namedId.useCount;
		namedId.useCount = n2;
		AppController.instance.updateStatus(namedId, useCount);
	}
	
	public final void onMessageReceived(final int n, final String s, final String s2, final long n2) {
		NamedId namedId;
		// As in openChat, an unknown sender gets a flagged NamedId that is not stored.
		if ((namedId = (NamedId)this.contacts.get(new StringBuffer().append(n).append(s).toString())) == null) {
			(namedId = new NamedId(n, s)).flagged = true;
		}
		final ChatScreen chatScreen = AppController.instance.getOrCreateChat(namedId);
		final FormPanel form = chatScreen;
		chatScreen.receiveMessage(s2, 0, ThemeLoader.incomingColor, n2, false);
		AppController.instance.screenStack.update(form);
		// No alert is raised when the chat is visible or the message carries a timestamp other
		// than -1; the message is still added to the chat.
		if (form.isShown() || n2 != -1L) {
			return;
		}
		ScreenManager.showNotice(Strings.format(AppController.messageMsg, new String[] { namedId.displayName }), 2000);
		this.vibrateIfEnabled();
		lightBacklight();
		ScreenManager.playSound("/res/snd/message.wav");
	}
	
	public final void onBuzz(final int n, final String s) {
		NamedId namedId;
		if ((namedId = (NamedId)this.contacts.get(new StringBuffer().append(n).append(s).toString())) == null) {
			(namedId = new NamedId(n, s)).flagged = true;
		}
		final ChatScreen chatScreen = AppController.instance.getOrCreateChat(namedId);
		final FormPanel form = chatScreen;
		chatScreen.buzz(0);
		AppController.instance.screenStack.update(form);
		// Vibration and backlight follow their settings even when the chat is shown, unlike
		// onMessageReceived.
		this.vibrateIfEnabled();
		lightBacklight();
		final boolean online = findAccount(n).online;
		// The text notice appears only for a hidden chat on an account that is online.
		if (form.isShown() || !online) {
			return;
		}
		ScreenManager.showNotice(Strings.format(AppController.buzzMsg, new String[] { namedId.displayName }), 2000);
	}
	
	public final void onAddRequest(final int n, final String s, final String s2, final String s3) {
		// The request is queued instead of being handled inside the session callback.
		this.taskQueue.post(new AddContactTask(this, s, s2, s3, n));
	}
	
	public final void onContactAdded(final int n, final String s, final String s2, final int n2, final String displayName) {
		final NamedId namedId;
		(namedId = new NamedId(n, s2)).displayName = displayName;
		namedId.useCount = n2;
		// Replaces any older entry under the same key, so the roster, picker and table share this
		// new object.
		this.contacts.put(new StringBuffer().append(n).append(s2).toString(), namedId);
		final int groupIndex = AppController.instance.rosterScreen.findGroup(n, s);
		AppController.instance.rosterScreen.addContact(namedId, groupIndex, true);
		AppController.instance.contactPicker.addContact(namedId);
	}
	
	public final void onContactDeleted(final int n, final String s) {
		// Looks up the contact by id plus name before removing it from the roster.
		final NamedId namedId = (NamedId)this.contacts.get(new StringBuffer().append(n).append(s).toString());
		AppController.instance.rosterScreen.removeContact(namedId, true);
		ScreenManager.showInfo(Strings.format(AppController.requestRejectedMsg, new String[] { s }));
	}
	
	public final void setContactStatusText(final int n, final String s, final String s2) {
		NamedId namedId;
		if ((namedId = (NamedId)this.contacts.get(new StringBuffer().append(n).append(s).toString())) == null) {
			// The temporary NamedId is used only to find an open chat and is never stored.
			namedId = new NamedId(n, s);
		}
		final ChatScreen contact;
		if ((contact = AppController.instance.findChat(namedId)) != null) {
			contact.updateTitle(s2);
		}
	}
	
	public final void setContactInfo(final int n, final String s, final String s2) {
		NamedId namedId;
		if ((namedId = (NamedId)this.contacts.get(new StringBuffer().append(n).append(s).toString())) == null) {
			namedId = new NamedId(n, s);
		}
		final ChatScreen contact;
		if ((contact = AppController.instance.findChat(namedId)) != null) {
			contact.onPresenceChanged(s2);
		}
	}
	
	public final void setAvatar(final int n, final String s, final Image image) {
		NamedId namedId;
		if ((namedId = (NamedId)this.contacts.get(new StringBuffer().append(n).append(s).toString())) == null) {
			namedId = new NamedId(n, s);
		}
		// A 32-pixel image is a roster avatar: it is cached, and becomes the account icon when the
		// name is the account's own; any other width is a chat avatar.
		if (image.getWidth() == 32) {
			final BuddyInfo account;
			if ((account = findAccount(n)).displayName.equals(s)) {
				account.icon = image;
			}
			this.avatarImages.put(new StringBuffer().append(n).append(s).toString(), image);
			AppController.instance.setAvatar(namedId, image);
		}
		else {
			AppController.instance.setContactAvatar(namedId, image);
		}
	}
	
	public final void refreshAvatar(final int n, final String s) {
		NamedId namedId;
		if ((namedId = (NamedId)this.contacts.get(new StringBuffer().append(n).append(s).toString())) == null) {
			namedId = new NamedId(n, s);
		}
		final ChatScreen contact;
		if ((contact = AppController.instance.findChat(namedId)) != null && contact.avatar != null) {
			// A large avatar is requested only for an open chat that already shows one, at 64
			// pixels on screens shorter than 208 pixels and 96 otherwise.
			Main.session.requestAvatar(n, s, (ScreenManager.getInstance().getScreenHeight() < 208) ? 64 : 96, (ScreenManager.getInstance().getScreenHeight() < 208) ? 64 : 96);
		}
		// The small avatar is fetched again only when roster avatars are on and one is already
		// cached for this contact.
		if (Main.settings.get("imAvatars").equals("true") && this.avatarImages.get(new StringBuffer().append(n).append(s).toString()) != null) {
			Main.session.requestAvatar(n, s, 32, 32);
		}
	}
	
	public static void showMessage(final String s) {
		ScreenManager.showInfo(s);
	}
	
	public final void startConference(final BuddyInfo buddyInfo) {
		// The conference id is the account name plus the current time in milliseconds, for example
		// "alice-1234", which keeps ids from one account distinct across calls.
		final String conferenceId = String.valueOf(buddyInfo.displayName) + "-" + System.currentTimeMillis();
		// The counter is incremented before use, so the first conference is labelled "(Conf 1)".
		final BuddyGroup group = new BuddyGroup(buddyInfo.id, conferenceId, "(Conf " + ++this.confCounter + ")");
		this.conferences.put(new StringBuffer().append(buddyInfo.id).append(conferenceId).toString(), group);
		AppController.instance.findOrCreateGroup(group).show();
	}
	
	public final void onConferenceMember(final int n, final String s, final String s2, final int n2) {
		BuddyGroup group;
		// Events for conferences not in the table are ignored.
		if ((group = (BuddyGroup)this.conferences.get(new StringBuffer().append(n).append(s).toString())) == null) {
			return;
		}
		NamedId namedId;
		if ((namedId = (NamedId)this.contacts.get(new StringBuffer().append(n).append(s2).toString())) == null) {
			namedId = new NamedId(n, s2);
		}
		// A value of 0 means the member joined and is added, asking for an avatar if none is
		// cached; any other value removes the member.
		if (n2 == 0) {
			group.contacts.put(s2, namedId);
			if (!this.avatarImages.containsKey(new StringBuffer().append(n).append(s2).toString())) {
				Main.session.requestAvatar(namedId.key, namedId.name, 32, 32);
			}
		}
		else {
			group.contacts.remove(s2);
		}
		final ChatScreen chatScreen;
		(chatScreen = AppController.instance.findOrCreateGroup(group)).updateParticipant(namedId, n2);
	}
	
	public final void onConferenceMessage(final int n, final String s, final String s2, final String s3) {
		BuddyGroup group;
		if ((group = (BuddyGroup)this.conferences.get(new StringBuffer().append(n).append(s).toString())) == null) {
			return;
		}
		final ChatScreen chatScreen = AppController.instance.findOrCreateGroup(group);
		final NamedId namedId;
		// Falls back to the raw sender name when the sender is not in the roster.
		final String senderName = ((namedId = (NamedId)this.contacts.get(new StringBuffer().append(n).append(s2).toString())) == null) ? s2 : namedId.displayName;
		chatScreen.addMessage(s2, senderName, s3, 0, ThemeLoader.incomingColor, -1L, false);
		AppController.instance.screenStack.update(chatScreen);
		// Alerts are raised only when the conference screen is hidden.
		if (chatScreen.isShown()) {
			return;
		}
		ScreenManager.showNotice(Strings.format(AppController.confMessageMsg, new String[] { senderName }), 2000);
		this.vibrateIfEnabled();
		lightBacklight();
		ScreenManager.playSound("/res/snd/message.wav");
	}
	
	public final void onConferenceInvite(final int n, final String s, final String s2, final String s3) {
		// The invite is queued as a task and handled later.
		this.taskQueue.post(new CreateConferenceTask(this, n, s2, s3, s));
	}
	
	public final void showConferenceNotice(final int n, final String s, final String s2) {
		final NamedId namedId = (NamedId)this.contacts.get(new StringBuffer().append(n).append(s).toString());
		// Uses the roster display name when the contact is known, otherwise the raw name.
		ScreenManager.showInfo(Strings.format(AppController.confDeclinedMsg, new String[] { (namedId == null) ? s : namedId.displayName, s2 }));
	}
	
	public final void leaveConference(final int n, final String s) {
		// The local entry is removed before the server call, so later member and message events
		// for it are ignored.
		this.conferences.remove(new StringBuffer().append(n).append(s).toString());
		Main.session.leaveConference(n, s);
	}
	
	public static void sendRaw(final String s) {
		Main.session.sendRawText(s);
	}
	
	public static void applyTheme(final byte[] array, final int n, final int n2) {
		ScreenManager.showMessage(AppController.themesApplyingMsg);
		try
		{
			// Theme data is read from offset 2 of the array, and the same slice is what gets
			// written to the record store.
			AppController.loadStream(array, 2, n2);
			// In debug mode the theme is applied but not saved.
			if (!ScreenManager.debugEnabled) {
				ScreenManager.showMessage(AppController.themesSavingMsg);
				StoreImageReader.writeRecord("shmessenger.theme." + AppController.instance.accountListScreen.getUsername(), array, 2, n2);
			}
		}
		catch (Exception ex) {
			// A theme that fails to load falls back to the default theme, and nothing is saved.
			AppController.loadData("");
			ScreenManager.showError(AppController.themeErrMsg);
		}
		ScreenManager.clearMessages();
	}
	
	/**
	 * Package-level accessors give code outside this class, such as the queued tasks that receive
	 * this instance, access to private state.
	 */
	static Hashtable getContacts(final Main main) {
		return main.contacts;
	}
	
	static int getConfCounter(final Main main) {
		return main.confCounter;
	}
	
	static void setConfCounter(final Main main, final int confCounter) {
		main.confCounter = confCounter;
	}
	
	static Hashtable getConferences(final Main main) {
		return main.conferences;
	}
	
	/**
	 * Repeats the static initializer so CalraRel can reset the class state between runs.
	 */
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("shm.mobile.shmessenger.Main");
		Main.permissionMasks = new int[] { 0xFFFFF, 0x8802F, 0x886EF, 0, 0, 0x40 };
		Main.fileApiAvailable = false;
		Main.videoSnapshotSupported = false;
		Main.appVersion = "";
		Main.platformInfo = "";
		Main.accounts = new Vector();
	}
	
	public static void staticSuperCleaningRoutine() {
		// After this every static is null or false, so staticClinitSuperClone must run before the
		// class is used again.
		Main.permissionMasks = null;
		Main.instance = null;
		Main.session = null;
		Main.fileApiAvailable = false;
		Main.videoSnapshotSupported = false;
		Main.appVersion = null;
		Main.platformInfo = null;
		Main.settings = null;
		Main.accounts = null;
	}
	
	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// The cast to T is erased, so no check happens at runtime and any Throwable escapes; the
		// RuntimeException return type lets callers write "throw rethrow(t)".
		throw (T)thrown;
	}
}
