/*
 * File chooser opened from a chat. Picking a file starts a background thread that sends the file
 * to the chat's contact.
 */
package unnamed;

import calrarel.CalraRel;

final class FileSendScreen extends FileChooser {
	final ChatScreen chat;

	static {
		CalraRel.classLoaded("ci");
	}

	FileSendScreen(ChatScreen chat, Panel panel) {
		super(panel);
		this.chat = chat;
	}

	protected final void onFileChosen(String url, long size) {
		new FileSendThread(this, url, size).start();
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("ci");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
