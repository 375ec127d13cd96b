/*
 * File chooser that, once a file is picked, starts a Downloader thread for the chosen path and
 * size; the owner passed to the constructor is not kept.
 */
package unnamed;

import calrarel.CalraRel;

final class TransferStarter extends FileChooser {

    static {
        CalraRel.classLoaded("ep");
    }

    TransferStarter(ConnectionOwner owner, Panel parent) {
        super(parent);
    }

    protected final void onFileChosen(String path, long size) {
        new Downloader(this, path, size).start();
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ep");
    }

    public static void staticSuperCleaningRoutine() {}
}
