/*
 * Runs the messenger, exits it, runs the browser and exits it, then starts the messenger again,
 * all in one JVM. Each exit is awaited until the emulator has dropped the MIDlet's context. The
 * last start must give a new Main that opens on the sign-in screen, so no state from the first run
 * carries over.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import cn.uc.application.app.WebClient;
import shm.mobile.shmessenger.Main;

/** The messenger, then the browser, then the messenger again, in one JVM: each starts afresh. */
public class RunTogetherTest {
	@Test
	public void messengerThenBrowserThenMessenger() throws Exception {
		Phone.start();
		// Kept so the final check can tell that the second start built a new instance.
		Main first = Main.instance;
		exitMessenger();
		Browser.start("memory");
		assertTrue(Browser.text().startsWith("Browser home|"));
		// On the browser's menu, three UP presses from the top reach the entry that ends the
		// browser, as the wait for its context to vanish shows.
		Browser.press(Phone.LEFT_SOFT, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return MIDletBridge.getMIDletContext(WebClient.instance) == null;
			}
		});
		Phone.start();
		assertTrue(Main.instance != first);
		assertEquals("Sign in", AppController.instance.accountListScreen.title);
	}

	private static void exitMessenger() throws Exception {
		// Held in a final local because Main.instance may change once the MIDlet is gone, and the
		// check must test this one.
		final Main main = Main.instance;
		// UP from the first option entry lands on Exit, which shows a ConfirmDialog. LEFT_SOFT
		// then confirms it.
		Phone.press(Phone.LEFT_SOFT, Phone.UP, Phone.FIRE);
		Phone.waitFor(new Phone.Check() {
			public boolean done() throws Exception {
				return Phone.top() instanceof ConfirmDialog;
			}
		});
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return MIDletBridge.getMIDletContext(main) == null;
			}
		});
	}
}
