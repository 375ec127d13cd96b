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

	static final Phone.Check SIGNED_IN = new Phone.Check() {
		public boolean done() throws Exception {
			return Phone.contact("0bob.y") != null;
		}
	};

	private static void connect() throws Exception {
		Phone.press(Phone.UP, Phone.UP, Phone.UP);
		Phone.menu(0);
	}

	@Test
	public void errorsThenEveryConnectionType() throws Exception {
		connect();
		assertEquals(Strings.get("srvErrNoAccount"), Phone.dialog());
		Phone.press(Phone.RIGHT_SOFT);
		Phone.type("alice");
		Phone.press(Phone.DOWN);
		Phone.type("wrong");
		Phone.menu(1);
		Phone.press(Phone.FIRE);
		Phone.type("alice.y");
		Phone.press(Phone.DOWN);
		Phone.type("alicepw");
		Phone.menu(0);
		connect();
		assertEquals("Wrong user name or password.", Phone.dialog());
		assertNull(Main.session);
		Phone.press(Phone.RIGHT_SOFT);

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
			Phone.waitFor(SIGNED_IN);
			assertEquals(type, Main.session.getServerKind());
			assertTrue(Main.findAccount(0).pending);
			Phone.press(Phone.RIGHT_SOFT);
			Main.instance.disconnect();
		}
	}
}
