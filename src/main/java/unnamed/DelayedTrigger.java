/*
 * Repeats a held key for its owner. repeat arms the thread with a value and wakes it, and the
 * thread then calls onKeyRepeated after each delay until cancel clears the pending flag.
 */
package unnamed;

import calrarel.CalraRel;

/**
 * A thread that repeatedly notifies its owner of a held key. The initial
 * delay between notifications is 100 ms.
 */
final class DelayedTrigger extends Thread {

	static {
		CalraRel.classLoaded("");
	}

	private boolean pending;
	private int delay;
	private int value;
	private ScreenManager owner;

	DelayedTrigger(ScreenManager owner) {
		this.owner = owner;
	}

	public final synchronized void repeat(int value) {
		// A repeat call while already pending is ignored, so the first value and the shortened
		// delay are kept.
		if(!this.pending) {
			this.pending = true;
			this.value = value;
			this.delay = 100;
			this.notify();
		}
	}

	public final synchronized void cancel() {
		this.pending = false;
	}

	public final void run() {
		try {
			while(true) {
				if(!this.pending) {
					synchronized(this) {
						if(!this.pending)
							this.wait();
					}
				} else {
					synchronized(this) {
						this.wait((long) this.delay);
					}
				}

				if(this.pending)
					this.owner.onKeyRepeated(this.value);

				// The delay drops by 3 per pass, from 100, 97 and so on down to 61 and then 58,
				// and then stays at 58.
				if(this.delay > 60) {
					this.delay -= 3;
				}
			}
		} catch (Exception ignored) {
		}
	}


    public static void staticClinitSuperClone() {
		CalraRel.classLoaded("");
	}



	public static void staticSuperCleaningRoutine() {
	}
}
