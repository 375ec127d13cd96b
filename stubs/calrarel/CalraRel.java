/*
 * Stand-in for the runtime layer this bundle was converted to run in (not to be had here).
 * It hands each call on to MIDP as the host (MicroEmulator) serves it.
 */
package calrarel;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import calrarel.misc.PublicKeys;

public final class CalraRel {
	/** Registration keys of the classes whose static initializers have run, in order. */
	public static final Vector loadedKeys = new Vector();

	private CalraRel() {
	}

	public static void classLoaded(String key) {
		synchronized (loadedKeys) {
			if (!loadedKeys.contains(key)) {
				loadedKeys.addElement(key);
			}
		}
	}

	public static InputStream getResourceAsStream(Class owner, String name, String key) {
		return CalraRel.class.getResourceAsStream(name);
	}

	public static RecordStore openRecordStore(String name, boolean create, String key) throws RecordStoreException {
		return RecordStore.openRecordStore(name, create);
	}

	public static void deleteRecordStore(String name, String key) throws RecordStoreException {
		RecordStore.deleteRecordStore(name);
	}

	public static void globalKeyPressed(PublicKeys target, int keyCode) {
		target.__keyPressed(keyCode);
	}

	public static void globalKeyRepeated(PublicKeys target, int keyCode) {
		target.__keyRepeated(keyCode);
	}

	public static void globalKeyReleased(PublicKeys target, int keyCode) {
		target.__keyReleased(keyCode);
	}

	/** The layer takes no command itself. */
	public static boolean previewCommandAction(CommandListener listener, Command command, Displayable displayable) {
		return false;
	}
}
