/*
 * Runs menu commands on a worker thread that starts itself on construction. dispatch hands a
 * command to the idle worker, which passes it to the command parent's fireCommand. If the worker
 * is busy or a command is already pending, the command runs on a separate DeferredRunner thread
 * instead, so dispatch never waits for a running command.
 */
package unnamed;

import calrarel.CalraRel;

public final class CommandDispatcher extends Thread {
    private MenuItem pendingCommand;
    /**
     * True while the worker is executing a command; dispatch reads it under the monitor to choose
     * the deferred path.
     */
    private boolean waiting;

    static {
        CalraRel.classLoaded("ex");
    }

    public CommandDispatcher() {
        this.start();
    }

    public final synchronized void dispatch(MenuItem cmd) {
        if (this.waiting || this.pendingCommand != null) {
            new DeferredRunner(this, cmd).start();
        } else {
            this.pendingCommand = cmd;
            this.notifyAll();
        }
    }

    public final void run() {
        while (true) {
            MenuItem cmd;
            synchronized (this) {
                this.waiting = false;
                try {
                    while (this.pendingCommand == null) {
                        this.wait();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Set before leaving the monitor, so a dispatch that arrives during fireCommand is
                // deferred and does not overwrite the pending slot.
                this.waiting = true;
                cmd = this.pendingCommand;
                this.pendingCommand = null;
            }
            try {
                cmd.getParent().fireCommand(cmd);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ex");
    }

    public static void staticSuperCleaningRoutine() {}
}
