package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

import shm.mobile.shmessenger.Main;

public final class ChatScreen extends FormPanel implements Callback, ChatConstants, Listener, MenuListener, InputHandler {
	private static String captureAndSendLabel;
	private static String offlineErrorText;
	private static String confJoinedText;
	private static String confLeftText;
	private static String ignoreMessageText;
	private static String invitedText;
	private static String nativeInputLabel;
	private static String recentHistoryLabel;
	private static int smileyDataOffset;
	private static Image[] smileyImages;
	private static String[] smileyCodes;
	private static int[] smileyIndexes;
	private static Object classLoaderLock;
	private static Calendar calendar;
	private static InputHandler keyListener;
	static SmileySelector smileyPicker;
	public Image avatar = null;
	private final FormPanel messageList = new AvatarCanvas(this, this, new VerticalLayout());
	private final Container inputField = new Container(this, null, true, false);
	private final LinkedMessageView statusView = new LinkedMessageView(this);
	private final MenuItem closeCommand = new MenuItem(this, Strings.get("shGUICmdClose"));
	private final MenuItem sendCommand = new MenuItem(this, Strings.get("imCmdSend"));
	private final MenuItem insertSmileyCommand = new MenuItem(this, Strings.get("imCmdInsertSmiley"));
	private final MenuItem buzzCommand = new MenuItem(this, Strings.get("imCmdBuzz"));
	private final MenuItem groupAvatarCommand = new MenuItem(this, Strings.get("imCmdGrpAvatar"));
	private final MenuItem avatarShowCommand = new MenuItem(this, Strings.get("imCmdAvatarShow"));
	private final MenuItem avatarHideCommand = new MenuItem(this, Strings.get("imCmdAvatarHide"));
	private final MenuItem groupTransfersCommand = new MenuItem(this, Strings.get("imCmdGrpTransfers"));
	private final MenuItem sendImageCommand = new MenuItem(this, Strings.get("imCmdSendImage"));
	private final MenuItem sendFileCommand = new MenuItem(this, Strings.get("imCmdSendFile"));
	private final MenuItem ignoreBuddyCommand = new MenuItem(this, Strings.get("listCmdIgnoreBuddy"));
	private final MenuItem confInviteCommand = new MenuItem(this, Strings.get("imCmdConfInvite"));
	private final MenuItem confLeaveCommand = new MenuItem(this, Strings.get("imCmdConfLeave"));
	private final MenuItem showParticipantsCommand = new MenuItem(this, Strings.get("imCmdShowParticipants"));
	private final MenuItem hideParticipantsCommand = new MenuItem(this, Strings.get("imCmdHideParticipants"));
	private final MenuItem nativeInputCommand = new MenuItem(this, nativeInputLabel);
	private NamedId contact;
	private BuddyGroup conference;
	private BuddyInfo account;
	private CopyableTextField lastMessage;
	private String lastDate = "";
	private String lastSender = "";
	private int lastType = -1;
	private boolean avatarVisible;
	private CenteredPanel participantList;

	static {
		CalraRel.classLoaded("cg");
		captureAndSendLabel = Strings.get("imCaptureAndSend");
		offlineErrorText = Strings.get("errOfflineMessage");
		confJoinedText = Strings.get("imConfJoined");
		confLeftText = Strings.get("imConfLeft");
		ignoreMessageText = Strings.get("imMsgIgnore");
		invitedText = Strings.get("imMsgInvited");
		nativeInputLabel = Strings.get("shGUICmdNativeInput");
		recentHistoryLabel = Strings.get("imRecentHistory");
		classLoaderLock = new Object();
		calendar = Calendar.getInstance();
		smileyPicker = new SmileySelector(Component.screenManager);
		keyListener = new KeyActionHandler();
		loadSmileys();
	}

	private static void loadSmileys() {
		try {
			// pack header: image count, data offset, then the code-to-image table
			DataInputStream stream;
			smileyImages = new Image[(stream = new DataInputStream(CalraRel.getResourceAsStream(classLoaderLock.getClass(), "/res/img/smileys0.pak", "cg"))).read() << 8 | stream.read()];
			smileyDataOffset = stream.read() << 8 | stream.read();
			short count;
			smileyIndexes = new int[count = stream.readShort()];
			smileyCodes = new String[count];

			for (int i = 0; i < count; ++i) {
				smileyCodes[i] = stream.readUTF();
				smileyIndexes[i] = stream.readShort();
			}

			stream.close();
			loadSmileyPack(0);
			TextEditor.setLineHeight(smileyImages[0].getHeight() + 1);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	private static void appendWithSmileys(String text, CopyableTextField block, int style) {
		int pos = 0;

		while (pos != -1) {
			String lower = text.toLowerCase();

			for (int idx = 0; idx < smileyCodes.length; ++idx) {
				if ((pos = lower.indexOf(smileyCodes[idx])) != -1) {
					if (pos != 0) {
						appendWithSmileys(text.substring(0, pos), block, style);
					}

					int imgIdx = smileyIndexes[idx];
					if (smileyImages[imgIdx] == null) {
						loadSmileyPack(imgIdx);
					}

					block.addImage(smileyImages[imgIdx], smileyCodes[idx]);
					text = text.substring(pos + smileyCodes[idx].length());
					break;
				}
			}
		}

		if (!text.equals("")) {
			block.addLine(text, style);
		}
	}

	private static void loadSmileyPack(int index) {
		try {
			// each pack file holds 24 images
			InputStream resourceAsStream = CalraRel.getResourceAsStream(classLoaderLock.getClass(), new StringBuffer("/res/img/smileys").append(index / 24).append(".pak").toString(), "cg");
			if (index < 24) {
				resourceAsStream.skip((long) (4 + smileyDataOffset));
			}

			smileyImages[index] = StoreImageReader.readImageAt(resourceAsStream, index % 24, false);
			resourceAsStream.close();
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	public ChatScreen(Panel panel, NamedId contact, BuddyGroup conference, BuddyInfo account) {
		super(panel, new VerticalLayout(0));
		this.contact = contact;
		this.conference = conference;
		this.account = account;
		setSpacing(0);
		setPadding(0);
		setScrollable(false, false);
		inputField.setInputHandler(this);
		addCommand(sendCommand);
		if (contact != null) {
			if (Main.hasPermission(account.id, 8)) {
				addCommand(buzzCommand);
			}

			addCommand(nativeInputCommand);
			if (Main.hasPermission(account.id, 64)) {
				addCommand(groupAvatarCommand);
				groupAvatarCommand.addChild(avatarShowCommand);
				groupAvatarCommand.addChild(avatarHideCommand);
			}

			if (Main.videoSnapshotSupported) {
				groupTransfersCommand.addChild(sendImageCommand);
			}

			if (Main.fileApiAvailable) {
				groupTransfersCommand.addChild(sendFileCommand);
			}

			if (Main.fileApiAvailable || Main.videoSnapshotSupported) {
				addCommand(groupTransfersCommand);
			}
		}

		if (contact != null && contact.flagged) {
			addCommand(ignoreBuddyCommand);
		}

		if (conference != null) {
			participantList = new CenteredPanel();
			participantList.setRightCommand(hideParticipantsCommand);
			participantList.setCommandListener(this);
			participantList.setListener(this);
			Enumeration enumeration = conference.contacts.elements();

			while (enumeration.hasMoreElements()) {
				participantList.addItem(new ThemeListItem((NamedId) enumeration.nextElement()));
			}

			addCommand(showParticipantsCommand);
			addCommand(confInviteCommand);
			addCommand(confLeaveCommand);
		}

		addCommand(insertSmileyCommand);
		addCommand(closeCommand);
		if (contact != null) {
			addComponent(statusView);
			String[] history;
			if ((history = (String[]) Main.instance.cachedImages.get(new StringBuffer(String.valueOf(contact.key)).append('\u0000').append(contact.name).toString())) != null && Main.settings.get("recentHistory").equals("true")) {
				CopyableTextField historyBlock = new CopyableTextField(messageList, recentHistoryLabel, 0);
				if (history[2] != null) {
					historyBlock.setLabel(history[2]);
				}

				if (history[1] != null) {
					historyBlock.setLabel(new StringBuffer(String.valueOf(history[2] == null ? "" : "\n")).append(history[1]).toString());
				}

				historyBlock.setLabel(new StringBuffer(String.valueOf(history[1] == null ? "" : "\n")).append(history[0]).toString());
				messageList.addComponent(historyBlock);
			}
		}

		addComponent(messageList);
		messageList.setPadding(2);
		messageList.setSpacing(2);
		addComponent((Component) inputField);
		setFocus(inputField);
		setCommandListener(this);
	}

	public final void receiveMessage(String text, int type, int style, long date, boolean forceNew) {
		String senderName = type == 1 ? account.displayName : contact.displayName;
		addMessage(type == 1 ? account.displayName : contact.name, senderName, text, type, style, date, forceNew);
	}

	public final synchronized void addMessage(String sender, String senderName, String text, int type, int style, long date, boolean forceNew) {
		String dateText;
		if (date == -1L) {
			dateText = Component.screenManager.getStatusText();
		} else {
			calendar.setTime(new Date(date));
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			dateText = new StringBuffer(String.valueOf(calendar.get(Calendar.YEAR))).append("-").append(month < 9 ? "0" : "").append(month + 1).append("-").append(day < 10 ? "0" : "").append(day).append(" ").append(hour < 10 ? "0" : "").append(hour).append(":").append(minute < 10 ? "0" : "").append(minute).toString();
		}

		boolean newBlock;
		if (newBlock = forceNew | (this.lastType != type || lastMessage == null || !sender.equals(this.lastSender) || !lastDate.equals(dateText))) {
			lastMessage = new CopyableTextField(messageList, new StringBuffer("(").append(dateText).append(") ").append(senderName).toString(), type);
			lastMessage.setTag((Object) sender);
			if (Main.settings.get("imAvatars").equals("true")) {
				if (type == 0) {
					Object avatarObj;
					if ((avatarObj = Main.instance.avatarImages.get(new StringBuffer(String.valueOf(account.id)).append(sender).toString())) != null) {
						lastMessage.setIcon((Image) avatarObj);
					}
				} else if (account.icon != null) {
					lastMessage.setIcon(account.icon);
				}
			}
		}

		String prefix = lastMessage.hasText() ? "\n" : "";
		appendWithSmileys(new StringBuffer(String.valueOf(prefix)).append(text).toString(), lastMessage, style);
		if (newBlock) {
			messageList.addComponent(lastMessage);
			if (inputField.hasFocus()) {
				messageList.setFocus(lastMessage);
			}
		}

		if (inputField.hasFocus()) {
			messageList.relayout();
		}

		lastDate = dateText;
		this.lastSender = sender;
		this.lastType = type;
		if (contact != null) {
			// keep the last three messages per contact for the recent-history preview
			String[] history;
			if ((history = (String[]) Main.instance.cachedImages.get(new StringBuffer(String.valueOf(contact.key)).append('\u0000').append(contact.name).toString())) == null) {
				history = new String[3];
				Main.instance.cachedImages.put(new StringBuffer(String.valueOf(contact.key)).append('\u0000').append(contact.name).toString(), history);
			}

			history[2] = history[1];
			history[1] = history[0];
			history[0] = new StringBuffer("(").append(dateText).append(") ").append(senderName).append("\n").append(text).toString();
		}
	}

	public final void updateParticipant(NamedId participant, int action) {
		if (action != 0) {
			for (int idx = 0; idx < participantList.getItemCount(); ++idx) {
				ThemeListItem item;
				if ((item = (ThemeListItem) participantList.getItem(idx)).item.matches(participant)) {
					participantList.removeItem(item, true);
				}
			}
		} else {
			participantList.addItem(new ThemeListItem(participant));
		}

		TextEditor editor;
		(editor = new TextEditor(messageList)).setEditable(false);
		if (action == 0) {
			editor.setText(Strings.format(confJoinedText, new String[] { Component.screenManager.getStatusText(), participant.displayName }));
		} else {
			editor.setText(Strings.format(confLeftText, new String[] { Component.screenManager.getStatusText(), participant.displayName }));
		}

		messageList.addComponent(editor);
		lastSender = "";
		if (inputField.hasFocus()) {
			messageList.relayout();
		}

	}

	public final void insertSmiley(int index) {
		for (int idx = 0; idx < smileyIndexes.length; ++idx) {
			if (smileyIndexes[idx] == index) {
				inputField.insertText(smileyCodes[idx]);
				return;
			}
		}

	}

	public final void setAvatar(Image avatar) {
		this.avatar = avatar;
		repaintAll();
	}

	public final void updateAvatar(String key, Image image) {
		Vector items = messageList.getItems();

		for (int i = 0; i < items.size(); ++i) {
			Object item;
			if ((item = items.elementAt(i)) instanceof CopyableTextField) {
				CopyableTextField block;
				if (key.equals((block = (CopyableTextField) items.elementAt(i)).getTag())) {
					block.setIcon(image);
					block.setIconVisible(true);
				}
			}
		}

	}

	public final void clearAvatars() {
		Vector items = messageList.getItems();

		for (int i = 0; i < items.size(); ++i) {
			Object item;
			if ((item = items.elementAt(i)) instanceof CopyableTextField) {
				CopyableTextField block;
				(block = (CopyableTextField) item).setIconVisible(false);
			}
		}

	}

	public final void buzz(int type) {
		if (!Main.checkAccountActive(account.id)) {
			return;
		}

		receiveMessage(Strings.get("imBuzz"), type, 14483456, -1L, false);
		ScreenManager.playSound("/res/snd/buzz.wav");
	}

	public final void updateTitle(String suffix) {
		statusView.setIcon(AppController.statusIcons[account.id >> 4][this.contact.useCount]);
		statusView.setText(new StringBuffer(String.valueOf(this.contact.displayName)).append(suffix != null ? new StringBuffer(" - ").append(suffix).toString() : "").toString());
	}

	public final void onPresenceChanged(String status) {
		if (status.equals("online")) {
			updateTitle("Invisible");
		}

	}

	private void sendMessage(String text) {
		if (!Main.checkAccountActive(account.id)) {
			return;
		}

		if (contact != null && contact.useCount == 1 && !Main.hasPermission(account.id, 2)) {
			ScreenManager.showError(offlineErrorText);
			return;
		}

		receiveMessage(text, 1, ThemeLoader.outgoingColor, -1L, false);
		if (contact != null) {
			Main.session.sendTextMessage(this.account.id, this.contact.name, text);
			return;
		}

		Main.session.sendConferenceMessage(this.account.id, this.conference.address, text);
	}

	public final void show() {
		AppController.instance.screenStack.showPanel(this);
	}

	public final void refreshParticipants() {
		participantList.repaintAll();
	}

	public final NamedId getContact() {
		return contact;
	}

	public final BuddyGroup getConference() {
		return conference;
	}

	public final void accept(NamedId participant) {
		Main.session.inviteToConference(account.id, conference.address, participant.name);
		ScreenManager.showInfo(Strings.format(invitedText, new String[] { participant.displayName }));
	}

	public final void onCommand(MenuItem command) {
		if (command == sendCommand && inputField.getText().length() > 0) {
			try {
				sendMessage(inputField.getText());
			} catch (Exception err) {
				err.printStackTrace();
			}

			inputField.setText("");
		} else if (command == buzzCommand) {
			buzz(1);
			Main.session.sendBuzz(this.account.id, this.contact.name);
		} else if (command == nativeInputCommand) {
			inputField.performAction();
		} else if (command == closeCommand) {
			AppController.instance.screenStack.remove(this);
			if (Main.instance.avatarImages.size() > 4) {
				AppController.instance.pruneAvatars();
			}
		} else if (command == avatarShowCommand) {
			avatarVisible = true;
			if (avatar == null) {
				Main.session.requestAvatar(this.account.id, this.contact.name, Component.screenManager.getScreenWidth() < 208 ? 64 : 96, Component.screenManager.getScreenWidth() < 208 ? 64 : 96);
			} else {
				repaintAll();
			}
		} else if (command == avatarHideCommand) {
			avatarVisible = false;
			repaintAll();
		} else if (command == insertSmileyCommand) {
			smileyPicker.show();
		} else if (command == sendImageCommand) {
			new CameraForm(captureAndSendLabel).startCapture(new PhotoReceiver(this));
		} else if (command == sendFileCommand) {
			FileSendScreen screen;
			(screen = new FileSendScreen(this, Component.screenManager)).onShown();
		} else if (command == ignoreBuddyCommand) {
			int choice;
			if ((choice = ScreenManager.confirm(Strings.format(ignoreMessageText, new String[] { this.contact.name }))) == 0) {
				Main.instance.addToIgnoreList(this.account, this.contact.name);
			}
		} else if (command == showParticipantsCommand) {
			participantList.show();
		} else if (command == hideParticipantsCommand) {
			participantList.hide();
		} else if (command == confInviteCommand) {
			AppController.instance.pickContact(account.id, this);
		} else if (command == confLeaveCommand) {
			Main.instance.leaveConference(this.account.id, this.conference.address);
			AppController.instance.screenStack.remove(this);
			if (Main.instance.avatarImages.size() > 4) {
				AppController.instance.pruneAvatars();
			}
		}

	}

	public final void onSelect(int index) {
		participantList.hide();
		ChatScreen chat;
		(chat = AppController.instance.getOrCreateChat(((ThemeListItem) participantList.getSelectedItem()).item)).show();
	}

	protected final void setVisible(boolean visibility) {
		super.setVisible(visibility);
		if (visibility && inputField.hasFocus()) {
			messageList.relayout();
		}

		if (visibility) {
			smileyPicker.setListener(this);
		}

	}

	protected final void setActive(boolean active) {
		super.setActive(active);
		if (active) {
			KeyInput.navigator.setInputHandler(keyListener);
		} else {
			KeyInput.navigator.setInputHandler((InputHandler) null);
		}

	}

	protected final void updateLayout() {
		messageList.resize(-1, this.areaHeight - inputField.getHeight() - statusView.getHeight());
		messageList.relayout();
	}

	public final boolean handleKey(int key) {
		try {
			if (key != -5 && key != 13 && key != 10) {
				if (KeyInput.mode == 1 && key == 7 && contact != null) {
					buzz(1);
					Main.session.sendBuzz(this.account.id, this.contact.name);
					return true;
				} else {
					return false;
				}
			} else if (!Main.checkAccountActive(account.id)) {
				return true;
			} else if (inputField.getText().length() == 0) {
				return false;
			} else {
				sendMessage(inputField.getText());
				inputField.setText("");
				return true;
			}
		} catch (Exception err) {
			ScreenManager.showError(err.toString());
			return false;
		}
	}

	public final boolean handleEvent(Object event, int type) {
		return false;
	}

	static boolean isAvatarVisible(ChatScreen chat) {
		return chat.avatarVisible;
	}

	static Container getInputField(ChatScreen chat) {
		return chat.inputField;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("cg");
		captureAndSendLabel = Strings.get("imCaptureAndSend");
		offlineErrorText = Strings.get("errOfflineMessage");
		confJoinedText = Strings.get("imConfJoined");
		confLeftText = Strings.get("imConfLeft");
		ignoreMessageText = Strings.get("imMsgIgnore");
		invitedText = Strings.get("imMsgInvited");
		nativeInputLabel = Strings.get("shGUICmdNativeInput");
		recentHistoryLabel = Strings.get("imRecentHistory");
		classLoaderLock = new Object();
		calendar = Calendar.getInstance();
		smileyPicker = new SmileySelector(Component.screenManager);
		keyListener = new KeyActionHandler();
		loadSmileys();
	}

	public static void staticSuperCleaningRoutine() {
		smileyDataOffset = 0;
		smileyImages = null;
		smileyCodes = null;
		smileyIndexes = null;
		classLoaderLock = null;
		calendar = null;
		keyListener = null;
		smileyPicker = null;
	}
}
