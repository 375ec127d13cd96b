/*
 * Acts as a chat's message list and, while the chat's avatar toggle is on and an avatar image is
 * set, draws that image framed at the top right of the panel. paintContent draws it when the
 * chat's input field lacks focus, and paint draws it when the input field has focus or this panel
 * lacks focus.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

final class AvatarCanvas extends FormPanel {
	private ChatScreen chat;

	static {
		CalraRel.classLoaded("ch");
	}

	AvatarCanvas(ChatScreen chat, Panel panel, FormLayout layout) {
		super(panel, layout);
		this.chat = chat;
	}

	protected final void paintContent(Graphics graphics) {
		super.paintContent(graphics);
		if (ChatScreen.isAvatarVisible(chat) && chat.avatar != null && !ChatScreen.getInputField(chat).hasFocus()) {
			this.drawAvatar(graphics);
		}

	}

	protected final void paint(Graphics graphics, boolean flag) {
		super.paint(graphics, flag);
		if (ChatScreen.isAvatarVisible(chat) && chat.avatar != null && (ChatScreen.getInputField(chat).hasFocus() || !hasFocus())) {
			this.drawAvatar(graphics);
		}

	}

	// draws the avatar in a frame at the top right corner
	private void drawAvatar(Graphics graphics) {
		int height = chat.avatar.getHeight();
		int width = chat.avatar.getWidth();
		// The frame is 8 pixels larger than the image and the image sits 4 pixels in. For example,
		// a 64x64 avatar with left 0 and areaWidth 240 gets a 72x72 frame at x 168 and the image
		// at x 172, y top+4.
		ScreenManager.paintFrame(graphics, left + areaWidth - width - 8, top, width + 8, height + 8);
		graphics.drawImage(chat.avatar, left + areaWidth - width - 4, top + 4, Graphics.TOP | Graphics.LEFT);
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("ch");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
