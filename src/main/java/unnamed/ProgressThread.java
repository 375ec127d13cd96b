package unnamed;

import calrarel.CalraRel;

/**
 * Repeatedly passes a slowly decaying amount to its target; new amounts are
 * added as events are posted.
 */
final class ProgressThread extends Thread {

	static {
		CalraRel.classLoaded("");
	}

	int progress;
	private ScrollListener target;

	public final synchronized void addProgress(ScrollListener scrollListener, int toAdd) {
		progress += toAdd * 100;
		target = scrollListener;
		notifyAll();
	}

	public final void run() {
		while (true) {
			synchronized (this) {
				if (progress < 100 && progress > -100) {
					try {
						this.wait();
					} catch (Exception ignored) {
					}
				}
				target.onScroll(progress / 100);
				progress = 11 * progress / 12;
			}
			try {
				Thread.sleep(50L);
			} catch (Exception ignored) {
			}
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("");
	}

	public static void staticSuperCleaningRoutine() {
	}

}
