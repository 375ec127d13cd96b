/*
 * Background thread that sends one byte array as a file to the contact of its receiver's chat
 * screen and reports any failure to the user.
 */
package unnamed;

import calrarel.CalraRel;

import shm.mobile.shmessenger.Main;

final class PhotoUploader extends Thread
{
    private PhotoReceiver receiver;
    private final byte[] data;

    static
    {
        CalraRel.classLoaded("cd");
    }

    PhotoUploader(PhotoReceiver receiver, byte[] data)
    {
        super();
        this.receiver = receiver;
        this.data = data;
    }
    
    public final void run()
    {
        // The file name is the current time in milliseconds followed by .jpg, so names differ
        // between sends made in different milliseconds.
        String uid = System.currentTimeMillis() + ".jpg";
        try
        {
            Main.instance.sendFile(this.receiver.owner.getContact(), uid, data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // The error message names the file and appends the exception text on a new line;
            // nothing is rethrown.
            ScreenManager.showError(Strings.format(AppController.errSendFile, new String[] { uid }) + "\n" + e);
        }
    }

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("cd");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
