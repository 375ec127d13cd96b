/*
 * Wraps a call to Main.connectAll(true) in a Runnable so that whatever runs it can perform the
 * reconnect later.
 */
package shm.mobile.shmessenger;

import calrarel.CalraRel;

final class ReconnectTask implements Runnable
{

	private Main owner;

	static {
		CalraRel.classLoaded("shm.mobile.shmessenger.b");
	}

	ReconnectTask(Main o) {
		owner = o;
	}



	public final void run() {
		Main.connectAll(true);
	}

    public static void staticClinitSuperClone() {
        CalraRel .classLoaded("shm.mobile.shmessenger.b");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
