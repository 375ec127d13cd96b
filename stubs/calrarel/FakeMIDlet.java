/*
 * Stand-in for the runtime layer's MIDlet base class: a plain MIDP MIDlet run by the host. A MIDlet
 * started after another in the same JVM first has the classes that the earlier one loaded cleaned
 * and initialised again through the project's class list (ClassManager), as the layer does between
 * runs, since the JVM runs a class initializer only once.
 */
package calrarel;

import javax.microedition.midlet.MIDlet;

public abstract class FakeMIDlet extends MIDlet {
	private static boolean ran;

	protected FakeMIDlet() {
		if (ran) {
			String[] keys;
			synchronized (CalraRel.loadedKeys) {
				keys = new String[CalraRel.loadedKeys.size()];
				CalraRel.loadedKeys.copyInto(keys);
			}
			for (int i = 0; i < keys.length; i++) {
				ClassManager.cleanClass(keys[i]);
			}
			for (int i = 0; i < keys.length; i++) {
				ClassManager.reinitClass(keys[i]);
			}
		}
		ran = true;
	}
}
