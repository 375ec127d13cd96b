/*
 * Starts from a phone with no login and checks how connecting behaves. It first tries with no
 * account, then with a wrong password, and then once for each connection type set in the settings.
 * Each successful pass waits for bob's contact, compares the session's server kind with the chosen
 * type, and disconnects so the next type starts over.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import shm.mobile.shmessenger.Main;

public class ConnectionTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.gateway();
		Phone.start();
	}

	private static void connect() throws Exception {
		// Moves the focus up three times and picks the first menu command, which the tests rely on
		// to start the connection.
		Phone.press(Phone.UP, Phone.UP, Phone.UP);
		Phone.menu(0);
	}

	@Test
	public void errorsThenEveryConnectionType() throws Exception {
		connect();
		assertEquals(Strings.get("srvErrNoAccount"), Phone.dialog());
		Phone.press(Phone.RIGHT_SOFT);
		Phone.login("alice", "wrong");
		Phone.addAccount(0, "alice.y", "alicepw");
		connect();
		assertEquals("Wrong user name or password.", Phone.dialog());
		assertNull(Main.session);
		Phone.press(Phone.RIGHT_SOFT);

		// The five presses of key -8 match the five characters of "wrong" before "secret" is typed
		// in their place.
		Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.DOWN);
		for (int i = 0; i < 5; i++) {
			Phone.press(-8);
		}
		Phone.type("secret");
		for (int type = 1; type <= 2; type++) {
			Main.settings.put("connType", String.valueOf(type));
			Main.settings.put("proxyHost", "localhost");
			Main.settings.put("proxyPort", "18080");
			connect();
			Phone.waitForContact("0bob.y");
			// The session must report the same server kind as the chosen type.
			assertEquals(type, Main.session.getServerKind());
			assertTrue(Main.findAccount(0).online);
			Phone.press(Phone.RIGHT_SOFT);
			Main.instance.disconnect();
		}
	}
}
