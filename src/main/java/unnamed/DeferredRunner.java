package unnamed;

/**
 * Runs one command on its own thread while the CommandDispatcher is still busy with another (for
 * example waiting in a dialog).
 */
final class DeferredRunner extends Thread {

    private MenuItem command;

    DeferredRunner(CommandDispatcher dispatcher, MenuItem command) {
        this.command = command;
    }

    public final void run() {
        try {
            // Fires the command on this thread; any exception is only printed.
            command.getParent().fireCommand(command);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
