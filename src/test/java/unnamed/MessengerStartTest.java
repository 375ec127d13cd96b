/*
 * Starts the messenger once in the headless phone for the whole class, then checks two things.
 * First, that it opens on the account list. Second, the steps a user takes: typing a name by
 * multi-tap, opening and leaving the options menu, and exiting, after which the typed name is
 * found in the settings record store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import shm.mobile.shmessenger.Main;

public class MessengerStartTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void opensOnTheAccountList() throws Exception {
		AccountListScreen accounts = AppController.instance.accountListScreen;
		assertSame(accounts, ScreenManager.getInstance().getMainScreen());
		assertEquals("Sign in", accounts.title);
		assertEquals("1.0.0", Strings.get("version"));
	}

	@Test
	public void optionsMenuTypingAndExit() throws Exception {
		// One press of key 2 commits "a" and two presses commit "b", each after the pause that tap
		// adds.
		Phone.tap('2', 1);
		Phone.tap('2', 2);
		assertEquals("ab", AppController.instance.accountListScreen.getUsername());

		Phone.press(Phone.LEFT_SOFT);
		assertEquals("Connect|Add account|Settings|Exit|", Phone.menu());
		// DOWN moves to Add account and FIRE opens its submenu, whose entries are the four
		// services.
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals("Yahoo!\u200e|MSN|GTalk|Facebook|", Phone.menu());
		// The first RIGHT_SOFT closes the submenu and the second closes the menu, so nothing is
		// left on top.
		Phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
		assertNull(Phone.top());

		// UP from the first entry lands on Exit, the last one, which asks for confirmation.
		Phone.press(Phone.LEFT_SOFT, Phone.UP, Phone.FIRE);
		Phone.waitFor(new Phone.Check() {
			public boolean done() throws Exception {
				return Phone.top() instanceof ConfirmDialog;
			}
		});
		// Confirming the exit writes the settings, so the name typed above turns up under
		// proxyUsername.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return "ab".equals(StoreImageReader.readStore("shmessenger.settings").get("proxyUsername"));
			}
		});
		assertTrue(StoreImageReader.readStore("shmessenger.settings").containsKey("connType"));
	}
}
