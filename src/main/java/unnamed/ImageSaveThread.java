package unnamed;

import calrarel.CalraRel;

/**
 * Sends picture data as a file in a background thread.
 */
final class ImageSaveThread extends Thread {
    private final byte[] data;

    static {
        CalraRel.classLoaded("em");
    }

    ImageSaveThread(DataReceiver receiver, byte[] data) {
        this.data = data;
    }

    public final void run() {
        String fileName;

        // The name comes from the current time so repeated sends get distinct names.
        fileName = System.currentTimeMillis() + ".jpg";
        try {
            shm.mobile.shmessenger.Main.instance.sendFile(null, fileName, data);
            shm.mobile.shmessenger.Main.session.sendNotification(fileName);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Failures are logged with the file name and the exception text.
            ScreenManager.showError(Strings.format(AppController.errSendFile, new String[]{fileName}) + '\n' +
                    ex);
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("em");
    }

    public static void staticSuperCleaningRoutine() {}
}
