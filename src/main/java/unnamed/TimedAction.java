/*
 * Timer task that calls one of three targets according to kind: 2 ticks a Pulser, 1 refreshes a
 * PhoneCanvas, 0 executes a Task.
 */
package unnamed;

import java.util.TimerTask;

import calrarel.CalraRel;

public final class TimedAction extends TimerTask {
    private Object target;
    private byte kind;

    static {
        CalraRel.classLoaded("f");
    }

    public TimedAction(int kind, Object target) {
        this.target = null;
        this.kind = 0;
        this.kind = (byte) kind;
        this.target = target;
    }

    /**
     * Every throwable, such as a ClassCastException when target does not match kind, is caught
     * here, so this task never terminates the Timer thread.
     */
    public final void run() {
        try {
            switch (this.kind) {
                case 2: {
                    ((Pulser) this.target).tick();
                    break;
                }
                case 1: {
                    ((PhoneCanvas) this.target).refresh();
                    break;
                }
                case 0: {
                    ((Task) this.target).execute();
                }
            }
        } catch (Throwable throwable) {
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("f");
    }

    public static void staticSuperCleaningRoutine() {}
}
