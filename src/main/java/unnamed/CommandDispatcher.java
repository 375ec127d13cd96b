package unnamed;

import calrarel.CalraRel;

public final class CommandDispatcher extends Thread {
    private MenuItem pendingCommand;
    private boolean waiting;

    static {
        CalraRel.classLoaded("ex");
    }

    public CommandDispatcher() {
        this.start();
    }

    public final void dispatch(MenuItem cmd) {
        if (this.waiting) {
            new DeferredRunner(this, cmd).start();
        } else {
            this.pendingCommand = cmd;
            synchronized (this) {
                this.notifyAll();
            }
        }
    }

    public final void run() {
        while (true) {
            synchronized (this) {
                this.waiting = false;
                try {
                    this.wait();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                this.waiting = true;
            }
            try {
                this.pendingCommand.getParent().fireCommand(this.pendingCommand);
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
