/*
 * Sign-in form shown as an overlay for one account. loadAccount copies a BuddyInfo into the user,
 * password and invisible fields, labels the fields by account kind and pushes the form. onCommand
 * either writes the fields back to the account or removes it. The account kind is id >> 4, so ids
 * 0 to 15 are kind 0, ids 16 to 31 are kind 1, and so on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

import shm.mobile.shmessenger.Main;

/**
 * The sign in form. 
 */
public final class LoginForm extends FormPanel implements Overlay, MenuListener {

	static {
		CalraRel.classLoaded("fv");
	}

	private final String serverLabel = Strings.get("srvDefine");

	private final String invisibleLabel = Strings.get("loginInvisible");

	private Container userField;

	private MaskedTextField passwordField;

	private Checkbox invisibleBox;

	private BuddyInfo account;

	private final MenuItem setCommand = new MenuItem(this, Strings.get("loginCmdSet"));

	private final MenuItem cancelCommand = new MenuItem(this, Strings.get("shGUICmdCancel"));

	/**
	 * If true, the account is removed again when the form is cancelled.
	 */
	private boolean isNew;

	public LoginForm(AccountListScreen screen) {
		super(screen, new VerticalLayout());
		setMarginX(5);
		setMarginY(5);
		userField = new Container(this);
		passwordField =new MaskedTextField(this);
		invisibleBox = new Checkbox(this, invisibleLabel);
		addComponent(userField);
		addComponent(passwordField);
		addComponent(invisibleBox);
		addCommand(setCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	/**
	 * Ignores the requested y and uses top from setSize, which keeps the form at the bottom.
	 */
	protected final void position(int x, int y) {
		super.position(x, top);
	}

	/**
	 * Shrinks the form to its content height and puts its bottom edge at the given height. For
	 * example, height 320 with content 120 gives top 200.
	 */
	protected final void setSize(int width, int height) {
		super.setSize(width, height);
		this.height = contentHeight;
		top = height - this.height;
	}

	public final void loadAccount(BuddyInfo account, boolean newAccount) {
		this.account = account;
		isNew = newAccount;

		// The box is removed first and added back only when the account has permission 0x80000.
		removeComponent(invisibleBox);

		if (Main.hasPermission(account.id, 0x80000)) {
			addComponent(invisibleBox);
		}

		// Kinds outside 0 to 5 leave the field labels unchanged.
		switch (account.id >> 4) {
		case 0:
			userField.setLabel(Strings.get("loginYmsgId"));
			passwordField.setLabel(Strings.get("loginYmsgPasswd"));
			break;
		case 1:
			userField.setLabel(Strings.get("loginMSNId"));
			passwordField.setLabel(Strings.get("loginMSNPasswd"));
			break;
		case 2:
			userField.setLabel(Strings.get("loginGTalkId"));
			passwordField.setLabel(Strings.get("loginGTalkPasswd"));
			break;
		case 3:
			userField.setLabel(Strings.get("loginAIMId"));
			passwordField.setLabel(Strings.get("loginAIMPasswd"));
			break;
		case 4:
			userField.setLabel(Strings.get("loginICQId"));
			passwordField.setLabel(Strings.get("loginICQPasswd"));
			break;
		case 5:
			userField.setLabel(Strings.get("loginFacebookId"));
			passwordField.setLabel(Strings.get("loginFacebookPasswd"));
			break;
		}

		userField.setText(account.displayName);
		passwordField.setText(account.password);
		invisibleBox.setChecked(account.invisible);
		setFocus(userField);
		Component.screenManager.pushScreen(this);
	}

	protected final void paintContent(Graphics graphics) {
		// Draws the frame from top over the content height only.
		ScreenManager.drawStretchedFrame(graphics, ThemeLoader.frameImage, left, top, width, contentHeight);
	}

	public final void paint(Graphics graphics, boolean highlighted) {
		super.paint(graphics, highlighted);
		// Paints the screen manager's commands over the form.
		Component.screenManager.paintCommands(graphics, highlighted);
	}

	public final void onCommand(MenuItem command) {
		// Cancelling removes a newly created account from the list and leaves an existing one as
		// it was.
		if (command == this.cancelCommand) {
			if (this.isNew) {
				AppController.instance.accountListScreen.removeAccountEntry(this.account);
			}
			Component.screenManager.popScreen(this);
			return;
		}
		this.account.displayName = this.userField.getText();
		// For kind 0, an ID such as "name@host" is cut to "name". An '@' in first position is
		// kept, because indexOf must be above 0.
		if (this.account.id >> 4 == 0 && this.account.displayName.indexOf('@') > 0) {
			this.account.displayName = this.account.displayName.substring(0, this.account.displayName.indexOf('@'));
		}
		this.account.password = this.passwordField.getText();
		// An empty name or password removes the account entry, even for an account that already
		// existed.
		if (this.account.displayName.length() == 0 || this.account.password.length() == 0) {
			AppController.instance.accountListScreen.removeAccountEntry(this.account);
			Component.screenManager.popScreen(this);
			return;
		}
		this.account.invisible = this.invisibleBox.isChecked();
		this.account.checkbox.setText(this.account.displayName.length() > 0 ? this.account.displayName : this.serverLabel);
		this.account.checkbox.setChecked(true);
		// Saving marks the account checked and enabled.
		this.account.enabled = true;
		Component.screenManager.popScreen(this);
		// All accounts are reconnected only when the session state is 6.
		if (Main.getSessionState() == 6) {
			Main.connectAll(false);
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("fv");
	}

	public static void staticSuperCleaningRoutine() {
	}

}
