package shm.mobile.shmessenger;

import calrarel.CalraRel;

import unnamed.AppController;
import unnamed.BuddyGroup;
import unnamed.NamedId;
import unnamed.ScreenManager;
import unnamed.Strings;

final class CreateConferenceTask implements Runnable
{

	private Main oWner;
	private final int connectionId;
	private final String inviterAddress;
	private final String inviterDn;
	private final String inviteeAddress;

	static {
		CalraRel.classLoaded("shm.mobile.shmessenger.d");
	}

	CreateConferenceTask(Main o, int connectionId, String inviterAddress, String inviterDn, String inviteeAddress) {
		oWner = o;
		this.connectionId = connectionId;
		this.inviterAddress = inviterAddress;
		this.inviterDn = inviterDn;
		this.inviteeAddress = inviteeAddress;
	}



	public final void run() {
		String recipientName;
		NamedId contact;
		if((contact = (NamedId)Main.getContacts(oWner).get(new StringBuffer(String.valueOf(connectionId)).append(inviterAddress).toString())) == null) {
			recipientName = inviterAddress;
		} else {
			recipientName = contact.displayName;
		}
		int i;
		if((i = ScreenManager.confirm(Strings.format(AppController.confRequestMsg, new String[] {recipientName, inviterDn}))) == 0)
		{
			int confNumber = Main.getConfCounter(oWner) + 1;
			Main.setConfCounter(oWner, confNumber);
			BuddyGroup group = new BuddyGroup(connectionId, inviteeAddress, new StringBuffer("(Conf ").append(confNumber).append(")").toString());
			Main.getConferences(oWner).put(new StringBuffer(String.valueOf(connectionId)).append(inviteeAddress).toString(), group);
			Main.theme.findOrCreateGroup(group).show();
		}
		Main.session.sendAddRecord(connectionId, inviteeAddress, inviterAddress, i);
	}

    public static void staticClinitSuperClone() {
        CalraRel .classLoaded("shm.mobile.shmessenger.d");
    }

    public static void staticSuperCleaningRoutine() {
    }

}
