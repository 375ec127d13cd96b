/*
 * Animates scrolling message views on one background thread. Views are registered with addTask and
 * removeTask; about once a second the loop steps each view in the direction its state gives and
 * reverses it when the view can scroll no further. The loop waits when there is nothing to
 * animate.
 */
package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

final class MarqueeThread extends Thread {
    private Vector items = new Vector();

    static {
        CalraRel.classLoaded("ev");
    }

    final synchronized void addTask(LinkedMessageView task) {
        this.items.addElement(task);
        synchronized (this) {
            this.notify();
        }
    }

    final synchronized void removeTask(LinkedMessageView task) {
        this.items.removeElement(task);
    }

    public final void run() {
        while (true) {
            // 60000 ms after the last user input the animation pauses until addTask notifies the
            // thread.
            if (this.items.size() == 0 || System.currentTimeMillis() > Component.screenManager.lastInputTime + 60000L) {
                try {
                    synchronized (this) {
                        this.wait();
                    }
                } catch (Exception ignored) {}
            }
            try { Thread.sleep(1000L); } catch (Exception ignored) {}
            // The list can shrink mid-pass because removeTask runs on other threads; the resulting
            // index error just ends that pass.
            try {
                for (int i = 0; i < this.items.size(); i++) {
                    LinkedMessageView item = (LinkedMessageView) this.items.elementAt(i);
                    if (item.state == 1) {
                        if (!item.scrollLeft()) {
                            item.state = -item.state;
                        }
                    } else if (item.state == -1) {
                        if (!item.scrollRight()) {
                            item.state = -item.state;
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException removedMeanwhile) {}
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ev");
    }

    public static void staticSuperCleaningRoutine() {}
}
