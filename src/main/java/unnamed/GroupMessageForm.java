/*
 * Sends one message to several groups. loadGroups rebuilds the checkbox list from the row contexts
 * that have permission 32 and records each shown group's id in groupIds at the same position.
 * onCommand sends the message text to each checked group and then pops the form. Items 0 and 1 are
 * always the message field and the group label, so checkbox i matches groupIds[i - 2].
 */
package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

import shm.mobile.shmessenger.Main;

public final class GroupMessageForm extends FormPanel implements MenuListener {

	static {
		CalraRel.classLoaded("fp");
	}


	private Container messageField;

	private TextEditor groupList;

	private final MenuItem sendCommand = new MenuItem(this,
			Strings.get("imCmdSend"));

	private final MenuItem cancelCommand = new MenuItem(this,
			Strings.get("shGUICmdCancel"));

	private int[] groupIds;

	public GroupMessageForm(Panel panel) {
		super(panel, new VerticalLayout());
		setTitle(Strings.get("grpMsgTitle"));
		this.messageField = new Container(this,
				Strings.get("grpMsgMessage"), true, true);
		this.groupList = new TextEditor(this);
		this.groupList.setText(Strings.get("grpMsgGroups"));
		this.groupList.setEditable(false);
		addComponent(this.messageField);
		addComponent(this.groupList);
		addCommand(this.sendCommand);
		addCommand(this.cancelCommand);
		setRightCommand(this.cancelCommand);
		setCommandListener(this);
	}

	public final void loadGroups(Vector vector) {
		int count = 0;
		int itemCount = getItemCount();
		int index = itemCount - 1;
		// Removes components from the last one down to index 2, which keeps the message field and
		// the label.
		while (index > 1) {
			removeComponent((Component) getItems().elementAt(index));
			--index;
		}
		// Sized for every row even though only permitted rows fill it, so the unused tail entries
		// stay zero.
		this.groupIds = new int[vector.size()];
		index = 0;
		while (index < vector.size()) {
			RowContext context = ((RowItem) vector.elementAt(index)).context;
			if (Main.hasPermission(context.id,
					32)) {
				addComponent(new Checkbox(this,
						context.label));
				this.groupIds[count] = context.id;
				++count;
			}
			++index;
		}
		// When no group qualifies, an info message is shown and the form is never pushed.
		if (count == 0) {
			ScreenManager.showInfo(AppController.featureNotSupportedErr);
		} else {
			Component.screenManager.pushScreen(this);
		}
	}

	public final void onCommand(MenuItem menuItem) {
		if (menuItem.equals(this.sendCommand)) {
			// An empty message sends nothing, but the form is still popped below.
			if (!this.messageField.getText().equals("")) {
				Vector vector = getItems();
				int i = 2;
				while (i < vector.size()) {
					Checkbox checkbox = (Checkbox) vector.elementAt(i);
					if (checkbox.isChecked()) {
						Main.session.sendGroupMessage(
								this.groupIds[i - 2], this.messageField.getText(),
								checkbox.getText());
					}
					++i;
				}
			}
			Component.screenManager.popScreen(this);
			return;
		}
		if (menuItem.equals(this.cancelCommand)) {
			Component.screenManager.popScreen(this);
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("fp");
	}

	public static void staticSuperCleaningRoutine() {
	}

}
