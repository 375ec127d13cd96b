/*
 * Shows the client settings and writes them back to Main.settings. loadSettings must run before
 * the form is shown: it remembers the current main screen, makes this form the main screen, fills
 * the controls and records lastConnType, lastLanguage and lastImAvatars so saveSettings acts on
 * changes only. Set saves and returns to that screen when saving succeeds; Cancel returns without
 * saving. Choosing HTTPS (index 2) attaches the proxy fields and other types detach them, and
 * moving the volume slider plays a test sound at the new level.
 */
package unnamed;

import calrarel.CalraRel;

import shm.mobile.shmessenger.Main;

/**
 * Settings menu that allows the user to change client settings.
 */
public final class SettingsForm extends FormPanel implements ChoiceListener, MenuListener, 
	TickListener
{
	/**
	 * "Not connected" message.
	 */
	public static String errNotConnected;

	private final MenuItem setCommand;
	private final MenuItem cancelCommand;
	/**
	 * Restored on Cancel or a successful Set; a confirmed change of connection type replaces it
	 * with the account list.
	 */
	private Component returnScreen;
	private Checkbox vibrationItem, backlightItem, imAvatarsItem, confirmExitItem,
		virtualKeyboardItem, recentHistoryItem, autoReconnectItem;
	private ThemeItem themeItem;
	private ValueSlider volumeSlider;
	private DropDownList connTypeList, languageList, fontSizeList;
	private Container proxyHostField, proxyPortField;
	/**
	 * Values as loaded or last saved, compared in saveSettings to detect changes.
	 */
	private int lastConnType, lastLanguage;
	private boolean lastImAvatars;
	
	static
	{
		CalraRel.classLoaded("dg");
		errNotConnected = Strings.get("themesErrNotConnected");
	}
	
	/**
	 * Initializes the settings menu.
	 */
	public SettingsForm(ScreenManager parent)
	{
		super(parent, new VerticalLayout());
		setCommand = new MenuItem(this, Strings.get("settingsSet"));
		cancelCommand = new MenuItem(this, Strings.get("shGUICmdCancel"));
		setTitle(Strings.get("settingsTitle"));
		setCommandListener(this);
		addCommand(setCommand);
		setRightCommand(cancelCommand);
		vibrationItem = new Checkbox(this, Strings.get("settingsVibration"));
		backlightItem = new Checkbox(this, Strings.get("settingsBacklight"));
		imAvatarsItem = new Checkbox(this, Strings.get("settingsImAvatars"));
		virtualKeyboardItem = new Checkbox(this, Strings.get("settingsUseVirtualKeyboard"));
		confirmExitItem = new Checkbox(this, Strings.get("settingsConfirmExit"));
		autoReconnectItem = new Checkbox(this, Strings.get("settingsAutoReconnect"));
		recentHistoryItem = new Checkbox(this, Strings.get("settingsShowRecentHistory"));
		themeItem = new ConnectAction(this, this, Strings.get("settingsSetTheme"));
		connTypeList = new DropDownList(this, Strings.get("settingsConnType"));
		connTypeList.addItem(Strings.get("settingsConnDirect"));
		connTypeList.addItem(Strings.get("settingsConnHTTP"));
		connTypeList.addItem(Strings.get("settingsConnHTTPS"));
		// Only this list has a listener, so onChoiceChanged always receives a connection type
		// index.
		connTypeList.setListener(this);
		proxyHostField = new Container(this, Strings.get("settingsProxyHost"));
		proxyPortField = new Container(this, Strings.get("settingsProxyPort"));

		// Entries must stay in the order of ChatConstants.localeCodes, since both loading and
		// saving map between the two by index.
		languageList = new DropDownList(this, Strings.get("settingsLanguage"));
		languageList.addItem(Strings.get("settingsLang_ar-sy"));
		languageList.addItem(Strings.get("settingsLang_ar-iq"));
		languageList.addItem(Strings.get("settingsLang_fa"));
		languageList.addItem(Strings.get("settingsLang_en"));
		languageList.addItem(Strings.get("settingsLang_fr"));
		languageList.addItem(Strings.get("settingsLang_id"));
		languageList.addItem(Strings.get("settingsLang_ro"));
		languageList.addItem(Strings.get("settingsLang_vi"));
		languageList.addItem(Strings.get("settingsLang_zh-cn"));
		addComponent(languageList);

		fontSizeList = new DropDownList(this, Strings.get("settingsFontSize"));
		fontSizeList.addItem(Strings.get("settingsFontSizeAuto"));
		fontSizeList.addItem(Strings.get("settingsFontSizeSmall"));
		fontSizeList.addItem(Strings.get("settingsFontSizeMedium"));
		fontSizeList.addItem(Strings.get("settingsFontSizeLarge"));
		addComponent(fontSizeList);
		volumeSlider = new ValueSlider(this, Strings.get("settingsVolume"));
		// Slider values 0 to 10 become volume levels 0 to 100; for example 7 gives 70.
		volumeSlider.setMaxValue(10L);
		addComponent(volumeSlider);

		addComponent(vibrationItem);
		addComponent(backlightItem);
		addComponent(autoReconnectItem);
		addComponent(imAvatarsItem);
		addComponent(recentHistoryItem);
		addComponent(virtualKeyboardItem);
		addComponent(confirmExitItem);
		addComponent(themeItem);
		addComponent(connTypeList);
	}
	
	/**
	 * Saves the settings.
	 */
	private boolean saveSettings()
	{
		// Flags are stored as the strings "true" and "false", the form loadSettings compares
		// against.
		Main.settings.put("vibration", vibrationItem.isChecked() ? "true" : "false");
		Main.settings.put("backlight", backlightItem.isChecked() ? "true" : "false");
		Main.settings.put("imAvatars", imAvatarsItem.isChecked() ? "true" : "false");
		Main.settings.put("confirmExit", confirmExitItem.isChecked() ? "true" : "false");
		Main.settings.put("fontSize", fontSizeList.getSelectedIndex() + "");
		Main.settings.put("virtualKeyboard", 
			virtualKeyboardItem.isChecked() ? "true" : "false");
		Main.settings.put("recentHistory", recentHistoryItem.isChecked() ? "true" : "false");
		Main.settings.put("autoReconnect", autoReconnectItem.isChecked() ? "true" : "false");

		Container.useVirtualKeyboard = virtualKeyboardItem.isChecked();

		// A change of connection type while connected must be confirmed; any nonzero answer
		// reverts the list and proxy fields and returns false, keeping the form open, though the
		// values stored above stay written. Answer 0 disconnects and returns to the account list.
		if (Main.isConnected() && connTypeList.getSelectedIndex() != lastConnType)
		{
			int r = ScreenManager.confirm(Strings.get("settingsMsgConnTypeConfirm"));
			
			if (r != 0)
			{
				connTypeList.setSelectedIndex(lastConnType);
				applyConnType(lastConnType);
				return false;
			}
			else
			{
				returnScreen = AppController.instance.accountListScreen;
				Main.instance.disconnect();
			}
		}
		// A new language is downloaded first; on failure the selection reverts, an error is shown
		// and saving goes on.
		if (lastLanguage != languageList.getSelectedIndex())
		{
			ScreenManager.showMessage(Strings.get("settingsMsgGetLang"));
			
			int langIndex = languageList.getSelectedIndex();
			
			try
			{
				Main.downloadLanguagePack(langIndex);
				
				lastLanguage = languageList.getSelectedIndex();
				Main.settings.put("language", ChatConstants.localeCodes[lastLanguage] + "");
				ScreenManager.clearMessages();
				ScreenManager.showInfo(Strings.get("settingsMsgApplyLang"));
			}
			catch (final Exception e)
			{
				languageList.setSelectedIndex(lastLanguage);
				ScreenManager.clearMessages();
				ScreenManager.showInfo(Strings.get("settingsErrLang"));
			}
		}

		// The connection type is applied on every save, changed or not.
		lastConnType = connTypeList.getSelectedIndex();
		Main.instance.setConnectionType(lastConnType);
		Main.settings.put("proxyHost", proxyHostField.getText() + "");
		Main.settings.put("proxyPort", proxyPortField.getText() + "");
		
		// Avatars are refreshed only while connected and only when the option changed.
		if (Main.isConnected() && imAvatarsItem.isChecked() != lastImAvatars)
		{
			AppController.instance.refreshAvatars(imAvatarsItem.isChecked());
		}

		lastImAvatars = imAvatarsItem.isChecked();
		screenManager.setFontScale(fontSizeList.getSelectedIndex());
		Main.settings.put("sndVolume", volumeSlider.getValue() + "");
		ScreenManager.volumeLevel = (int)volumeSlider.getValue() * 10;
		
		return true;
	}

	/**
	 * Removes or adds the proxy fields depending on connection 
	 * type selection.
	 */
	private void applyConnType(int connType)
	{
		// Connection type 2 is the last entry of the list (HTTPS)
		if (connType == 2)
		{
			// The attached checks keep a field from being added or removed twice when the same
			// type is chosen again.
			if (!proxyHostField.isAttached())
			{
				addComponent(proxyHostField);
			}
			if (!proxyPortField.isAttached())
			{
				addComponent(proxyPortField);
			}
		}
		else
		{
			if (proxyPortField.isAttached())
			{
				removeComponent(proxyPortField);
			}
			if (proxyHostField.isAttached())
			{
				removeComponent(proxyHostField);
			}
		}	
	}
	
	/**
	 * Loads the settings.
	 */
	public final void loadSettings()
	{
		returnScreen = screenManager.getMainScreen();
		screenManager.setMainScreen(this);
		
		// Init unset settings to defaults
		if (Main.settings.get("imAvatars") == null)
		{
			Main.settings.put("imAvatars", 
				ScreenManager.getInstance().getScreenWidth() > 175 ? "true" : "false");
		}
		
		vibrationItem.setChecked(Main.settings.get("vibration").equals("true"));
		backlightItem.setChecked(Main.settings.get("backlight").equals("true"));
		imAvatarsItem.setChecked(Main.settings.get("imAvatars").equals("true"));
		confirmExitItem.setChecked(Main.settings.get("confirmExit").equals("true"));
		virtualKeyboardItem.setChecked(Main.settings.get("virtualKeyboard").equals("true"));
		
		// Without a stored type the list keeps index 0 from its first addItem, and the proxy
		// fields stay detached.
		if (Main.settings.get("connType") != null)
		{
			int i = Integer.parseInt(Main.settings.get("connType") + "");
			connTypeList.setSelectedIndex(i);
			
			applyConnType(i);
		}
		
		String lang = (String)Main.settings.get("language");
		
		// A stored code with no match leaves the language selection unchanged.
		for (int i = 0; i < ChatConstants.localeCodes.length; ++i)
		{
			if (ChatConstants.localeCodes[i].equals(lang))
			{
				languageList.setSelectedIndex(i);
				break;
			}
		}
		if (Main.settings.containsKey("proxyHost"))
		{
			proxyHostField.setText(Main.settings.get("proxyHost") + "");
		}
		if (Main.settings.containsKey("proxyPort"))
		{
			proxyPortField.setText(Main.settings.get("proxyPort") + "");
		}

		// Taken after all controls are filled, so saveSettings sees only the user's edits as
		// changes.
		lastConnType = connTypeList.getSelectedIndex();
		lastLanguage = languageList.getSelectedIndex();
		lastImAvatars = imAvatarsItem.isChecked();
		fontSizeList.setSelectedIndex(Integer.parseInt(Main.settings.get("fontSize") + "")); 
		volumeSlider.setValue(Integer.parseInt(Main.settings.get("sndVolume") + ""));
		volumeSlider.listener = this;
		recentHistoryItem.setChecked(Main.settings.get("recentHistory").equals("true"));
		autoReconnectItem.setChecked(Main.settings.get("autoReconnect").equals("true"));
	}

	/**
	 * Event handler for list selection.
	 */
	public final void onChoiceChanged(int index) 
	{
		applyConnType(index);
	}

	/**
	 * Event handler for the volume slider.
	 */
	public final void onTick(long value) 
	{
		// Plays a test sound
		int old = ScreenManager.volumeLevel;
		// The shared volume is set only while the test sound plays, then put back, so the saved
		// level changes only in saveSettings.
		ScreenManager.volumeLevel = (int)value * 10;
		ScreenManager.playSound("/shm/mobile/shgui/res/snd/sndInfo.wav");
		ScreenManager.volumeLevel = old;
	}

	/**
	 * Event handler for commands.
	 */
	public final void onCommand(MenuItem command)
	{
		if (command.equals(cancelCommand))
		{
			screenManager.setMainScreen(returnScreen);
		}
		else if (command.equals(setCommand)) // Apply settings
		{
			// When saveSettings returns false the form stays open.
			if (saveSettings())
			{
				screenManager.setMainScreen(returnScreen);
			}
		}
	}
	
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("dg");
		errNotConnected = Strings.get("themesErrNotConnected");
	}
	
	public static void staticSuperCleaningRoutine()
	{
	}
}
