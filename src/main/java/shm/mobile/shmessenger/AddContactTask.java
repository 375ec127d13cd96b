/*
 * Shows an incoming contact request in a confirmation dialog and sends the user's answer through
 * Main.session. If the user accepts and the sender is not yet in the roster for that session, it
 * offers to add the sender back and opens the add-buddy screen.
 */
package shm.mobile.shmessenger;

import calrarel.CalraRel;

import unnamed.AppController;
import unnamed.NamedId;
import unnamed.ScreenManager;
import unnamed.Strings;

/*
	Background task runner for accepting new contacts
 */

final class AddContactTask implements Runnable
{

	private final String from;
	private final String fromNick;
	private final String message;
	private final int sessionId;

	static {
		CalraRel.classLoaded("shm.mobile.shmessenger.c");
	}

	AddContactTask(Main o, String from, String fromNick, String msg, int sessionId) {
		this.from = from;
		this.fromNick = fromNick;
		message = msg;
		this.sessionId = sessionId;
	}



	public final void run() {
		String jidStr;
		// The sender is shown once when nick and address match, otherwise as "nick (address)".
		if(from.equals(fromNick)) jidStr = from;
		else jidStr = new StringBuffer(String.valueOf(fromNick)).append(" (").append(from).append(")").toString();
		int response = ScreenManager.confirm(Strings.format(AppController.requestReceivedMsg, new String[] {jidStr, message}));
		// The answer is sent before any roster check, so both accepts and rejections reach the
		// server; only 0 counts as acceptance below.
		Main.session.answerAddRequest(sessionId, from, response);
		if(response == 0)
		{
			// The lookup key pairs the session id with the address, so the same address on another
			// session counts as absent.
			if(AppController.instance.rosterScreen.findContact(new NamedId(sessionId, from)) == null)
			{
				if(ScreenManager.confirm(Strings.format(AppController.requestSentMsg, new String[] {jidStr})) == 0)
				{
					AppController.instance.showAddBuddy(AppController.instance.rosterScreen.getGroups(), from, sessionId);
				}
			}
		}
	}

    public static void staticClinitSuperClone() {
        CalraRel .classLoaded("shm.mobile.shmessenger.c");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
