/*
 * Receives picture bytes for a chat screen and hands each delivery to a new PhotoUploader thread,
 * so onData returns at once; the uploader uses owner to find the contact.
 */
package unnamed;

import calrarel.CalraRel;

final class PhotoReceiver implements DataListener
{
    final ChatScreen owner;

    static
    {
        CalraRel.classLoaded("cb");
    }

    PhotoReceiver(ChatScreen owner)
    {
        this.owner = owner;
    }

    public final void onData(byte[] data)
    {
        new PhotoUploader(this, data).start();
    }

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("cb");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
