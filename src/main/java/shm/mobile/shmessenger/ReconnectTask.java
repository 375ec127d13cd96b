package shm.mobile.shmessenger;

import calrarel.CalraRel;

final class ReconnectTask implements Runnable
{

	private Main oWner;

	static {
		CalraRel.classLoaded("shm.mobile.shmessenger.b");
	}

	ReconnectTask(Main o) {
		oWner = o;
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
