/*
 * Runs posted tasks one at a time, in posting order, on a worker thread that starts on
 * construction; post can be called from any thread and wakes the worker.
 */
package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

public final class RunnableQueue extends Thread {
    private Vector queue = new Vector();

    static {
        CalraRel.classLoaded("ez");
    }

    public RunnableQueue() {
        this.start();
    }

    public final void post(Runnable task) {
        synchronized (this.queue) {
            this.queue.addElement(task);
            this.queue.notifyAll();
        }
    }

    public final void run() {
        while (true) {
            synchronized (this.queue) {
                while (this.queue.size() == 0) {
                    try {
                        this.queue.wait();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // The head is taken in a second locked block and run is called outside the lock, so
            // other threads can post while a task runs.
            Runnable r;
            synchronized (this.queue) {
                r = (Runnable) this.queue.elementAt(0);
                this.queue.removeElementAt(0);
            }
            // A failing task is logged and the worker moves on to the next one.
            try {
                r.run();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ez");
    }

    public static void staticSuperCleaningRoutine() {}
}
