/*
 * Starts the browser with file storage under a fresh temporary home folder and checks the first
 * launch, the main menu, pause and resume, key mapping for one phone model, remembered form values
 * and settings saved on exit. The tests run in name order and share state. The last one runs this
 * class's main in a second start through Browser.restart; main prints the menu and a remembered
 * value, and the test compares that line with what was saved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import cn.uc.application.app.WebClient;

/** The browser starts on an empty record store, shows its menu, pauses and resumes, exits, and a second start reads what it saved. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BrowserStartTest {
	/**
	 * Each entry is a menu label followed by its shortcut, or null where it has none, joined with
	 * bars as Browser.menu returns them.
	 */
	private static final String MENU = "Home 0|Forward #0|Saved pages #2|Save page #5|Windows *|Refresh 9|Back 7|Next page #4|History #3|"
			+ "File manager #6|Shortcut keys #8|Full screen null|Settings #7|Font size null|Exit null|Go to address 1|Search 3|";
	private static File home;

	@BeforeClass
	public static void start() throws Exception {
		// user.home is pointed at a new temporary folder before the start, and the second start
		// later reuses the same folder through home.
		home = Files.createTempDirectory("browser").toFile();
		System.setProperty("user.home", home.getPath());
		Browser.start("file");
	}

	@Test
	public void a_splashGivesWayToTheMenu() throws Exception {
		assertTrue(Utils.firstLaunch);
		assertEquals(MENU, Browser.menu());
		// The left soft key and two DOWN presses must leave the menu's state at 1; the right soft
		// key must set it back to 0.
		Browser.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN);
		assertEquals(1, ((OptionsMenu) field("menu")).state);
		Browser.press(Phone.RIGHT_SOFT);
		assertEquals(0, ((OptionsMenu) field("menu")).state);
	}

	@Test
	public void b_pauseAndResume() throws Exception {
		MIDletBridge.getMIDletAccess(WebClient.instance).pauseApp();
		MIDletBridge.getMIDletAccess(WebClient.instance).startApp();
		assertSame(WebClient.mainScreen, Browser.current());
	}

	@Test
	public void b_qwertyLettersAreDigits() throws Exception {
		// With that model string detected, letter keys map to keypad characters, so 'r' gives '1'
		// and 'j' gives '#'; setting phoneIndex to -1 turns the mapping off again, and 'r' then
		// maps to itself.
		KeyMapper.detectPhoneModel("nokiae61/1.0");
		assertEquals('1', WebClient.keyMapper.mapKeyCode('r'));
		assertEquals('#', WebClient.keyMapper.mapKeyCode('j'));
		KeyMapper.phoneIndex = -1;
		assertEquals('r', WebClient.keyMapper.mapKeyCode('r'));
	}

	/** A password sent with a form: the browser asks to remember the values, and fills them in the next time. */
	@Test
	public void bb_remembersFormValues() throws Exception {
		Browser.press('1');
		((TextBox) Browser.current()).setString("sample.browser.example/form.html");
		Browser.command("OK");
		Browser.load();
		for (String field : new String[] { "name", "password" }) {
			Browser.focus(field);
			Browser.press(Phone.FIRE);
			((TextBox) Browser.current()).setString(field.equals("name") ? "Robin" : "secret");
			Browser.command("OK");
		}
		Browser.focus("go");
		Browser.press(Phone.FIRE);
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return Browser.current() instanceof Alert;
			}
		});
		assertEquals("Remember what you entered on this page?", ((Alert) Browser.current()).getString());
		Browser.command("Yes");
		// Yes stores the values, and the answer page must list password = secret.
		Browser.load();
		assertTrue(Browser.text().indexOf("|password = secret|") > 0);
		// Back (7) then Refresh (9) reloads the form; the focused name field's data, read through
		// the page's charTable, must then hold Robin.
		Browser.load('7');
		Browser.load('9');
		Browser.focus("name");
		assertEquals("Robin", new String(PageNavigator.readChars(Browser.page().charTable, Browser.page().getData())));
	}

	/** A shortcut key moved to Home ('#1'), saved with OK; Exit; a second start shows it in its menu. */
	@Test
	public void c_exitSavesForTheNextStart() throws Exception {
		Browser.press(Phone.LEFT_SOFT);
		// Ten DOWN presses from Home reach Shortcut keys, the eleventh entry, which opens a
		// MultiTapCanvas.
		for (int i = 0; i < 10; i++) {
			Browser.press(Phone.DOWN);
		}
		Browser.press(Phone.FIRE);
		assertTrue(Browser.current() instanceof MultiTapCanvas);
		// # then 1 becomes Home's key; OK saves it, an Alert confirms, and the menu must then
		// start with Home #1.
		Browser.press('#', '1');
		Browser.command("OK");
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return Browser.current() instanceof Alert;
			}
		});
		Browser.command("OK");
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return Browser.current() == WebClient.mainScreen;
			}
		});
		assertTrue(Browser.menu().startsWith("Home #1|"));
		// Three UP presses from the top wrap round to Exit, the third entry from the end, and FIRE
		// closes the browser.
		Browser.press(Phone.LEFT_SOFT, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
		String menu = Browser.restart(BrowserStartTest.class, home, "menu: ");
		// The second start must print the menu with Home #1, no " first launch" text, and the
		// remembered password secret at the end.
		assertEquals(MENU.replace("Home 0|", "Home #1|") + "secret", menu);
	}

	/**
	 * Reads the private AppState field of that name from the main screen; getDeclaredField throws
	 * if no field has that name.
	 */
	private static Object field(String name) throws Exception {
		java.lang.reflect.Field field = AppState.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(WebClient.mainScreen);
	}

	/**
	 * Runs as the second start on the same home folder and prints one line after "menu: ", the
	 * prefix restart is given to find it; the password is looked up under the hash prefix of the
	 * form's answer page.
	 */
	public static void main(String[] args) throws Exception {
		Browser.start("file");
		System.out.println("menu: " + Browser.menu() + (Utils.firstLaunch ? " first launch" : "")
				+ PageNavigator.lookupString(PageNavigator.hashPrefix("http://sample.browser.example/received.html"), "password"));
		System.exit(0);
	}
}
