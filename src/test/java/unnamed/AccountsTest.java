/*
 * Drives the messenger on the emulated phone through an account's life: two accounts are added, a
 * second client signs in on the first, that account is switched off and on by its checkbox and
 * removed through the menu, and the number given to a newly added account is checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import shm.mobile.shmessenger.Main;

public class AccountsTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.gateway();
		Phone.start();
	}

	@Test
	public void twoAccountsReconnectDisableAndRemove() throws Exception {
		Phone.login("alice", "secret");
		Phone.addAccount(0, "alice.y", "alicepw");
		Phone.addAccount(1, "alice.m", "alicepw");
		Phone.menu(0);
		Phone.waitFor(new Phone.Check() {
			public boolean done() throws Exception {
				return Phone.contact("0bob.y") != null && Phone.contact("17bob.m") != null;
			}
		});

		Peer other = new Peer("alice", "secret");
		other.signIn(0, "alice.y", "alicepw");
		other.await(31);
		Phone.waitForSignIn(Main.findAccount(0));

		Phone.press(Phone.RIGHT_SOFT);
		final BuddyInfo yahoo = Main.findAccount(0);
		AppController.instance.accountListScreen.setFocus(yahoo.checkbox);
		// The first FIRE takes the focused account offline and unchecks its box; the second checks
		// it again, and the test then waits for its sign-in.
		Phone.press(Phone.FIRE);
		assertFalse(yahoo.online);
		assertFalse(yahoo.checkbox.isChecked());
		Phone.press(Phone.FIRE);
		Phone.menu(0);
		Phone.waitForSignIn(yahoo);
		assertTrue(yahoo.checkbox.isChecked());

		Phone.press(Phone.RIGHT_SOFT);
		Phone.menu(5);
		Phone.press(Phone.LEFT_SOFT);
		// Removal finishes in the background; the one account left must be the second one added.
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return Main.accounts.size() == 1;
			}
		});
		assertEquals("alice.m", ((BuddyInfo) Main.accounts.elementAt(0)).displayName);

		((BuddyInfo) Main.accounts.elementAt(0)).id = 0x1f; // the last account holds number 15, as after 15 removals
		Phone.addAccount(0, "carol.y", "carolpw");
		assertEquals(0, ((BuddyInfo) Main.accounts.lastElement()).id); // a Yahoo account, numbered 0
	}
}
