/*
 * Listens for incoming data and hands each received byte array to a new ImageSaveThread, so onData
 * returns without doing the work itself.
 */
package unnamed;

import calrarel.CalraRel;

final class DataReceiver implements DataListener {

    static {
        CalraRel.classLoaded("eo");
    }

    DataReceiver(ConnectionOwner owner) {}

    public final void onData(byte[] data) {
        new ImageSaveThread(this, data).start();
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("eo");
    }

    public static void staticSuperCleaningRoutine() {}
}
