/*
 * Runs one phone whose record stores are files under a temporary home, with the gateway running in
 * this JVM. The tests are ordered by name because each builds on the state the one before left:
 * the settings chosen, the signed-in account, the theme and the language. The last test restarts
 * the messenger in a child JVM on the same files. It compares the settings that child reads back,
 * including a language pack dropped because the JAD names a new version.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import shm.mobile.shmessenger.Main;

/** Settings, themes, language packs and exit, on one phone whose record stores are files, so that a restart finds them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
	/**
	 * LEFT (-3) is the emulator's key code for left. SET and BACK are the two soft keys as the
	 * settings form uses them.
	 */
	private static final int LEFT = -3, UP = Phone.UP, DOWN = Phone.DOWN, FIRE = Phone.FIRE, SET = Phone.LEFT_SOFT, BACK = Phone.RIGHT_SOFT;
	private static File home;

	@BeforeClass
	public static void start() throws Exception {
		// Stores in "file" mode go under user.home, so setting it before the start puts them here.
		// restart hands the same home to the child JVM.
		home = Files.createTempDirectory("phone").toFile();
		System.setProperty("user.home", home.getPath());
		Phone.gateway();
		Phone.start("file", "shmessenger.jad");
	}

	/** Opens the settings, moves the focus from the top down to the item (0 language ... 11 connection type), presses the keys. */
	private static void settings(int item, int... keys) throws Exception {
		Phone.menu(2);
		// The settings form must be shown before the key presses, or they would go to the account
		// list.
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return ScreenManager.getInstance().getMainScreen() instanceof SettingsForm;
			}
		});
		// Fourteen UP presses, more than the form's items, bring the focus to item 0 from wherever
		// it was, so item counts from the top.
		for (int i = 0; i < 14; i++) {
			Phone.press(UP);
		}
		for (int i = 0; i < item; i++) {
			Phone.press(DOWN);
		}
		Phone.press(keys);
	}

	private static String values(Hashtable settings) {
		StringBuffer values = new StringBuffer();
		// The order here fixes the order of the words in the expected strings. A key that is not
		// set prints as "null".
		String[] keys = { "fontSize", "sndVolume", "vibration", "backlight", "autoReconnect", "imAvatars", "recentHistory",
				"virtualKeyboard", "confirmExit", "connType", "proxyHost", "proxyPort", "language" };
		for (int i = 0; i < keys.length; i++) {
			values.append(settings.get(keys[i])).append(' ');
		}
		return values.toString();
	}

	@Test
	public void a_setStoresAndAppliesCancelLeaves() throws Exception {
		Phone.login("alice", "secret");
		// FIRE opens the font size list, three DOWN and FIRE pick large (stored as 3), then DOWN
		// and LEFT move to the volume and lower it to 9. That change plays one sound.
		settings(1, FIRE, DOWN, DOWN, DOWN, FIRE, DOWN, LEFT); // font size large, volume 9
		assertEquals(1, Speaker.played);
		Phone.press(DOWN, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE); // backlight on; reconnect, avatars, history, virtual keyboard off
		Phone.press(DOWN, DOWN, DOWN, FIRE, DOWN, DOWN, FIRE, DOWN); // HTTPS proxy, then its host and port
		Phone.type("localhost");
		Phone.press(DOWN);
		Phone.type("18080");
		Phone.press(SET);
		// In order: font 3, volume 9, vibration and backlight on, reconnect, avatars, history and
		// virtual keyboard off, confirmExit on, connection type 2, proxy localhost:18080, language
		// en.
		assertEquals("3 9 true true false false false false true 2 localhost 18080 en ", values(Main.settings));
		// The stored volume 9 shows up here as 90.
		assertEquals(90, ScreenManager.volumeLevel);
		assertFalse(Container.useVirtualKeyboard);
		assertEquals(Font.SIZE_LARGE, ScreenManager.fontSmall.getSize());

		// Vibration is toggled, then BACK cancels, so the stored settings stay as they were.
		settings(3, FIRE, BACK); // vibration, then Cancel
		assertEquals("3 9 true true false false false false true 2 localhost 18080 en ", values(Main.settings));
	}

	@Test
	public void b_connectionTypeChangeAsksWhenConnected() throws Exception {
		Phone.addAccount(0, "alice.y", "alicepw");
		Phone.menu(0);
		Phone.waitForContact("0bob.y");
		// Server kind 2 matches connection type 2, so the session went through the HTTPS proxy set
		// in the first test.
		assertEquals(2, Main.session.getServerKind()); // signed in through the proxy set above
		Phone.press(BACK);
		// Item 11 is the connection type. Two UP presses move its list to the first type, FIRE
		// picks it and SET saves, which asks first because a session is up.
		settings(11, FIRE, UP, UP, FIRE, SET);
		assertEquals("Changing the connection type will disconnect you. Continue?", Phone.dialog());
		// Declining keeps the session and type 2. The pause gives a wrongly started disconnect
		// time to show.
		Phone.press(BACK);
		Thread.sleep(500L);
		assertNotNull(Main.session);
		assertEquals("2", Main.settings.get("connType"));
		// The same change again, this time confirmed. The type becomes 0, the session ends and the
		// account list comes back.
		Phone.press(FIRE, UP, UP, FIRE, SET);
		Phone.dialog();
		Phone.press(SET);
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return "0".equals(Main.settings.get("connType")) && ScreenManager.getInstance().getMainScreen() == AppController.instance.accountListScreen;
			}
		});
		assertNull(Main.session);
	}

	@Test
	public void c_themesListApplySaveAndFail() throws Exception {
		// Item 10 opens the themes, which needs a session, so without one only this message shows.
		settings(10, FIRE);
		assertEquals("Connect first to change the theme.", Phone.dialog());
		// The two BACK presses close the message and the settings. Menu entry 0 connects again,
		// and state 6 is the signed-in state the next wait looks for.
		Phone.press(BACK, BACK);
		Phone.menu(0);
		Phone.waitFor(new Phone.Check() {
			public boolean done() throws Exception {
				return Main.getSessionState() == 6 && Phone.contact("0bob.y") != null
						&& ScreenManager.getInstance().getMainScreen() == AppController.instance.screenStack;
			}
		});
		Phone.press(BACK);
		settings(10, FIRE);
		assertEquals("Dark|Retro v4|Warm sand|", themes());
		// FIRE picks the first theme, Dark, whose background is 0x0b0905 once applied.
		Phone.press(FIRE);
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return ThemeLoader.backgroundColor == 0x0b0905;
			}
		});
		// The applied theme's bytes are kept in a record store named after the gateway user.
		assertArrayEquals(Files.readAllBytes(new File("stubs/gateway/themes/Dark.shtheme").toPath()),
				StoreImageReader.readRecord("shmessenger.theme.alice"));

		// The list is opened again. The second entry fails to load, and afterwards the background
		// is 0xf4f6fa, no longer Dark's.
		Phone.press(FIRE);
		themes();
		Phone.press(DOWN, FIRE);
		assertEquals("The theme could not be loaded.", Phone.dialog());
		assertEquals(0xf4f6fa, ThemeLoader.backgroundColor);
		Phone.press(BACK, BACK);
	}

	/** The labels on the theme list, once the gateway's list has come and "Fetching themes..." has gone. */
	private static String themes() throws Exception {
		// Exactly three entries are expected, and the message box must be gone, so the labels are
		// read from the finished list.
		Phone.waitFor(new Phone.Check() {
			public boolean done() throws Exception {
				return Phone.top() instanceof ListScreen && ((ListScreen) Phone.top()).getItemCount() == 3 && !Phone.messageShowing();
			}
		});
		StringBuffer labels = new StringBuffer();
		for (int i = 0; i < 3; i++) {
			labels.append(((ListEntry) ((ListScreen) Phone.top()).getItem(i)).label).append('|');
		}
		return labels.toString();
	}

	@Test
	public void d_languagePackDownloadedOrLeftAsItWas() throws Exception {
		// Item 0 is the language, and one DOWN in its list is French. The pack is downloaded into
		// shmessenger.lang and the choice is stored at once.
		settings(0, FIRE, DOWN, FIRE, SET); // French
		assertEquals("La nouvelle langue sera utilisée après un redémarrage.", Phone.dialog());
		assertEquals("fr", Main.settings.get("language"));
		assertEquals("Paramètres", StoreImageReader.readStore("shmessenger.lang").get("settingsTitle"));
		Phone.press(BACK);

		// Two DOWN presses reach Romanian. The download fails, the language stays fr, and the
		// labels in use stay French.
		settings(0, FIRE, DOWN, DOWN, FIRE, SET); // Romanian: the gateway has no such pack
		assertEquals("Le pack de langue n'a pas pu être téléchargé.", Phone.dialog());
		assertEquals("fr", Main.settings.get("language"));
		assertEquals("Paramètres", Strings.get("settingsTitle"));
		Phone.press(BACK);
	}

	@Test
	public void e_messageVibratesAndSoundsThroughTheHost() throws Exception {
		final Vector vibrations = new Vector();
		final Device device = DeviceFactory.getDevice();
		// The proxy records the length passed to each vibrate call and forwards every call,
		// vibrate included, to the real device.
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] { Device.class }, new InvocationHandler() {
			public Object invoke(Object self, Method method, Object[] args) throws Throwable {
				if (method.getName().equals("vibrate")) {
					vibrations.addElement(args[0]);
				}
				return method.invoke(device, args);
			}
		}));
		// Taken before bob appears, since earlier tests have already played sounds.
		final int played = Speaker.played;
		Peer bob = new Peer("bob", "secret");
		bob.signIn(0, "bob.y", "bobpw");
		// Opcode 3 carries the recipient and the text, NUL-separated, on account slot 0.
		bob.send(3, 0, "alice.y\0hello\0");
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return Speaker.played == played + 2; // bob online, then his message
			}
		});
		// Of the two events, only the message vibrates, once for 500.
		assertEquals("[500]", vibrations.toString());
		bob.close();
	}

	@Test
	public void f_exitAsksOnlyWhenConfirmExitIsOn() throws Exception {
		// Entry 4 is Exit. With confirmExit still on, it asks, and BACK keeps the session.
		Phone.menu(4);
		assertEquals("Do you really want to exit?", Phone.dialog());
		Phone.press(BACK);
		assertNotNull(Main.session);

		// Item 9 toggles confirmExit off. The next Exit then quits at once, writing false to the
		// settings store.
		settings(9, FIRE, SET);
		Phone.menu(4);
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return "false".equals(StoreImageReader.readStore("shmessenger.settings").get("confirmExit"));
			}
		});
	}

	@Test
	public void g_allSurviveARestartAPackOfAnotherVersionIsDropped() throws Exception {
		// The child prints the settings values, then the settings title, the background in hex,
		// the volume level, the virtual keyboard flag and the small font's size. 16 is
		// Font.SIZE_LARGE. French, Dark, the volume and the other choices all survive the restart.
		assertEquals("3 9 true true false false false false false 0 localhost 18080 fr |Paramètres|b0905|90|false|16", restart("shmessenger.jad"));
		File jad = new File(home, "next.jad");
		// A JAD identical except for version 1.0.1 makes the stored French pack of 1.0.0 be
		// dropped, so the language and title come back in English.
		Files.write(jad.toPath(), new String(Files.readAllBytes(new File("shmessenger.jad").toPath()), "UTF-8").replace("1.0.0", "1.0.1").getBytes("UTF-8"));
		assertEquals("3 9 true true false false false false false 0 localhost 18080 en |Settings|b0905|90|false|16", restart(jad.getPath()));
	}

	/** Starts the messenger again in another JVM on the same record stores; returns what it read at start-up. */
	private static String restart(String jad) throws Exception {
		// The child runs main below with this classpath and home. Its output is read to the end,
		// and the last line starting with "started: " is kept. If no such line comes, the result
		// is null.
		Process phone = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + home, "-Djava.awt.headless=true", SettingsTest.class.getName(), jad).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(phone.getInputStream(), "UTF-8"));
		String result = null;
		for (String line; (line = out.readLine()) != null;) {
			if (line.startsWith("started: ")) {
				// 9 is the length of "started: ".
				result = line.substring(9);
			}
		}
		return result;
	}

	public static void main(String[] args) throws Exception {
		Phone.start("file", args[0]);
		System.out.println("started: " + values(Main.settings) + "|" + Strings.get("settingsTitle") + "|" + Integer.toHexString(ThemeLoader.backgroundColor)
				+ "|" + ScreenManager.volumeLevel + "|" + Container.useVirtualKeyboard + "|" + ScreenManager.fontSmall.getSize());
		// Exiting ends the child once its line is printed. That closes its output and ends
		// restart's read loop.
		System.exit(0);
	}
}
