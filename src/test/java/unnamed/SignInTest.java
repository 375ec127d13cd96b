/*
 * Signs alice's Yahoo account in through the gateway running in this JVM, then watches bob, a
 * Peer, go online and offline. It then disconnects from the account list's menu. Bob's presence is
 * read from the useCount of his contact entry in Main.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

import shm.mobile.shmessenger.Main;

public class SignInTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.gateway();
		Phone.start();
	}

	@Test
	public void signsInSeesPresenceAndDisconnects() throws Exception {
		Phone.login("alice", "secret");
		Phone.addAccount(0, "alice.y", "alicepw");
		Phone.menu(0);
		Phone.waitForContact("0bob.y");
		// State 6 is the state seen once the contact list shows after sign-in.
		assertEquals(6, Main.getSessionState());
		// With bob offline the value is 1. It falls to 0 while he is signed in and returns to 1
		// after he closes.
		assertEquals(1, Phone.contact("0bob.y").useCount);

		Peer bob = new Peer("bob", "secret");
		bob.signIn(0, "bob.y", "bobpw");
		Phone.waitFor(new Phone.Check() {
			public boolean done() throws Exception {
				return Phone.contact("0bob.y").useCount == 0;
			}
		});
		bob.close();
		Phone.waitFor(new Phone.Check() {
			public boolean done() throws Exception {
				return Phone.contact("0bob.y").useCount == 1;
			}
		});

		// RIGHT_SOFT leaves the contact list for the account list. LEFT_SOFT opens its menu, whose
		// entries differ while a session is up.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.LEFT_SOFT);
		assertSame(AppController.instance.accountListScreen, ScreenManager.getInstance().getMainScreen());
		assertEquals("Show buddy list|Add account|Settings|Disconnect|Exit|Remove|", Phone.menu());
		// Three DOWN presses from Show buddy list reach Disconnect, which ends the session.
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return Main.session == null;
			}
		});
	}
}
