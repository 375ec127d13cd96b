/*
 * Handles a conference invitation by asking the user whether to join. The inviter is shown by
 * display name from Main's contact table, falling back to the raw address. On acceptance it
 * numbers a new conference group, stores it in Main's conference table and shows it. The answer is
 * then sent through Main.session.answerConferenceInvite.
 */
package shm.mobile.shmessenger;

import calrarel.CalraRel;

import unnamed.AppController;
import unnamed.BuddyGroup;
import unnamed.NamedId;
import unnamed.ScreenManager;
import unnamed.Strings;

final class CreateConferenceTask implements Runnable
{

	private Main owner;
	private final int connectionId;
	private final String inviterAddress;
	private final String inviterDn;
	private final String inviteeAddress;

	static {
		CalraRel.classLoaded("shm.mobile.shmessenger.d");
	}

	CreateConferenceTask(Main o, int connectionId, String inviterAddress, String inviterDn, String inviteeAddress) {
		owner = o;
		this.connectionId = connectionId;
		this.inviterAddress = inviterAddress;
		this.inviterDn = inviterDn;
		this.inviteeAddress = inviteeAddress;
	}



	public final void run() {
		String recipientName;
		NamedId contact;
		// The key is the decimal connection id followed directly by the address, so id 3 with
		// address "x" gives "3x".
		if((contact = (NamedId)Main.getContacts(owner).get(new StringBuffer(String.valueOf(connectionId)).append(inviterAddress).toString())) == null) {
			recipientName = inviterAddress;
		} else {
			recipientName = contact.displayName;
		}
		int i;
		if((i = ScreenManager.confirm(Strings.format(AppController.confRequestMsg, new String[] {recipientName, inviterDn}))) == 0)
		{
			// The counter is read, incremented and written back, so the first accepted invite
			// makes group "(Conf 1)" and the next makes "(Conf 2)".
			int confNumber = Main.getConfCounter(owner) + 1;
			Main.setConfCounter(owner, confNumber);
			BuddyGroup group = new BuddyGroup(connectionId, inviteeAddress, new StringBuffer("(Conf ").append(confNumber).append(")").toString());
			// The key uses the invitee address, unlike the contact lookup, which uses the inviter
			// address.
			Main.getConferences(owner).put(new StringBuffer(String.valueOf(connectionId)).append(inviteeAddress).toString(), group);
			AppController.instance.findOrCreateGroup(group).show();
		}
		// This runs after any group is created and passes the raw confirm result, so declines are
		// reported as well.
		Main.session.answerConferenceInvite(connectionId, inviteeAddress, inviterAddress, i);
	}

    public static void staticClinitSuperClone() {
        CalraRel .classLoaded("shm.mobile.shmessenger.d");
    }

    public static void staticSuperCleaningRoutine() {
    }

}
