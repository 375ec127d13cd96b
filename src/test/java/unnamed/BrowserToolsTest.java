/*
 * Exercises browser tools through key presses: several windows, each with its own page and
 * history, a photo taken for a form's file field, full screen and font size, and shortcut keys
 * that last over a restart. The browser starts once on file storage in a fresh temporary home, and
 * the tests run in name order on shared state. waitFor polls until a given screen class is
 * current, menu picks a main menu entry by counting up from the first one, and state reads the
 * camera screen's private state. The last test hands over to main in a second start and checks its
 * printed line.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.uc.application.app.WebClient;

/** Windows, a photo sent with a form, full screen and font size, shortcut keys kept over a restart. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BrowserToolsTest {
	private static final int FIRE = Phone.FIRE, UP = Phone.UP, DOWN = Phone.DOWN;
	private static File home;

	@BeforeClass
	public static void start() throws Exception {
		home = Files.createTempDirectory("browser").toFile();
		System.setProperty("user.home", home.getPath());
		Browser.start("file");
	}

	private static void waitFor(final Class<?> screen) throws Exception {
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				// isInstance also accepts subclasses, so waitFor(AppState.class) is met by any
				// AppState screen.
				return screen.isInstance(Browser.current());
			}
		});
	}

	/** Main menu entry: up from the first one. */
	private static void menu(int up) throws Exception {
		// UP from the first entry wraps to the end of the menu, so menu(3) is Exit, menu(4) Font
		// size and menu(6) Full screen.
		Browser.press(Phone.LEFT_SOFT);
		for (int i = 0; i < up; i++) {
			Browser.press(UP);
		}
		Browser.press(FIRE);
	}

	@Test
	public void a_windowsKeepTheirPagesAndHistories() throws Exception {
		Browser.press('*');
		Browser.load(Phone.LEFT_SOFT);
		// '*' opens the window list, and the left soft key must add a second window.
		assertEquals(2, WebClient.mainScreen.pages.size());
		Browser.load(DOWN, FIRE);
		assertTrue(Browser.text().startsWith("Sample site|"));
		Browser.press('*', UP, UP, UP, FIRE);
		assertTrue(Browser.text().startsWith("Browser home|"));
		Browser.load(DOWN, DOWN, FIRE);
		assertTrue(Browser.text().startsWith("Forum|"));
		// '#' twice must show the sample site again, and going back from it still reaches the home
		// page, so each window keeps its own history.
		Browser.press('#', '#');
		assertTrue(Browser.text().startsWith("Sample site|"));
		Browser.press('7');
		assertTrue(Browser.text().startsWith("Browser home|"));
		Browser.press('#', '0', '*', UP, UP, UP, FIRE);
		assertTrue(Browser.text().startsWith("Forum|"));
		Browser.press('7');
		assertTrue(Browser.text().startsWith("Browser home|"));
		Browser.press('#', '0', '*', FIRE, Phone.RIGHT_SOFT);
		// After '*' and FIRE, the right soft key must leave one window, and its history still goes
		// back to the home page.
		assertEquals(1, WebClient.mainScreen.pages.size());
		assertTrue(Browser.text().startsWith("Sample site|"));
		Browser.press('7');
		assertTrue(Browser.text().startsWith("Browser home|"));
	}

	/** The photo goes with the form as a file; a phone without a camera shows the camera's error. */
	@Test
	public void b_photoIsSentWithTheForm() throws Exception {
		Browser.press('1');
		((TextBox) Browser.current()).setString("sample.browser.example/upload.html");
		Browser.command("OK");
		Browser.load();
		// DOWN twice then FIRE opens the file field's list; index 1 leads to the camera screen,
		// and the test waits for state 12 before FIRE takes the picture.
		Browser.press(DOWN, DOWN, FIRE);
		((List) Browser.current()).setSelectedIndex(1, true);
		Browser.command("OK");
		waitFor(CameraCanvas.class);
		Phone.waitFor(new Phone.Check() {
			public boolean done() throws Exception {
				return state() == 12;
			}
		});
		Browser.press(FIRE);
		waitFor(Form.class);
		Browser.command("OK");
		waitFor(AppState.class);
		Widget page = Browser.page();
		assertEquals("photo://UC_Photo_0.png", page.cursor.getText(page.getData()));
		// The photo's byte count is kept so that the answer page must report the same size: a
		// 1234-byte photo would show as "(1234 bytes)".
		int size = ((byte[]) page.photos.elementAt(0)).length;
		Browser.load(DOWN, FIRE);
		assertTrue(Browser.text(), Browser.text().replace("|", "").contains("caption = My picturepicture = UC_Photo_0.png (" + size + " bytes)"));

		// With the snapshot encodings property cleared, the camera screen must reach state 13
		// instead; finally restores encoding=jpeg even if a wait fails.
		System.clearProperty("video.snapshot.encodings");
		try {
			Browser.press('7', UP, FIRE);
			((List) Browser.current()).setSelectedIndex(1, true);
			Browser.command("OK");
			waitFor(CameraCanvas.class);
			Phone.waitFor(new Phone.Check() {
				public boolean done() throws Exception {
					return state() == 13;
				}
			});
			Browser.command("Back");
			waitFor(AppState.class);
		} finally {
			System.setProperty("video.snapshot.encodings", "encoding=jpeg");
		}
	}

	private static int state() throws Exception {
		Field state = CameraCanvas.class.getDeclaredField("state");
		state.setAccessible(true);
		// Gives 0 while the camera screen is not current, so the waits keep polling; getByte
		// requires the field to be a byte.
		return Browser.current() instanceof CameraCanvas ? state.getByte(Browser.current()) : 0;
	}

	@Test
	public void c_fullScreenAndALargerFontChangeThePage() throws Exception {
		// Home (0) first; its text and heights are kept for comparison.
		Browser.load('0');
		String text = Browser.text();
		int height = Browser.page().contentHeight;
		int view = Browser.page().viewHeight;
		// Font size must set font to 2 and make the page taller while the text, with bars removed,
		// stays the same.
		menu(4);
		assertEquals(2, Browser.page().font);
		assertTrue(Browser.page().contentHeight > height);
		assertEquals(text.replace("|", ""), Browser.text().replace("|", ""));
		menu(6);
		assertEquals(WebClient.mainScreen.getHeight(), Browser.page().viewHeight);
		assertTrue(view < Browser.page().viewHeight);
		// Full screen again and two more font changes must bring both heights back to where they
		// started.
		menu(6);
		menu(4);
		menu(4);
		assertEquals(height, Browser.page().contentHeight);
		assertEquals(view, Browser.page().viewHeight);
	}

	/** Back (cancel) keeps the keys as saved; Full screen gets '#1' (Stop's), which after a restart turns full screen on; restore defaults takes it back. */
	@Test
	public void d_shortcutKeyWorksAfterARestart() throws Exception {
		// Round 0 assigns #1 to Full screen and leaves with Back, so the key code found for '1'
		// stays -1002; round 1 does the same with OK, and the code becomes -1015.
		for (int round = 0; round < 2; round++) {
			Browser.press('#', '8');
			waitFor(MultiTapCanvas.class);
			for (int i = 0; i < 25; i++) {
				Browser.press(DOWN);
			}
			Browser.press('#', '1');
			Browser.command(round == 0 ? "Back" : "OK");
			assertEquals(round == 0 ? -1002 : -1015, MultiTapCanvas.findKeyCode('1', true));
		}
		// The Alert waited for here comes after the OK of round 1.
		waitFor(Alert.class);
		Browser.command("OK");
		waitFor(AppState.class);
		assertTrue(Browser.menu().contains("|Full screen #1|"));
		menu(3);
		String result = Browser.restart(BrowserToolsTest.class, home, "result: ");
		// The second start must print true for full screen after #1, -1002 after restore defaults,
		// and this menu with Full screen back to null.
		assertEquals("true -1002 " + Browser.menu().replace("Full screen #1|", "Full screen null|"), result);
	}

	/** The second start: '#1', then restore defaults. */
	public static void main(String[] args) throws Exception {
		Browser.start("file");
		Browser.press('#', '1');
		// fullScreen is read straight after #1, before Restore defaults runs.
		boolean full = AppState.fullScreen;
		Browser.press('#', '8');
		waitFor(MultiTapCanvas.class);
		Browser.command("Restore defaults");
		System.out.println("result: " + full + " " + MultiTapCanvas.findKeyCode('1', true) + " " + Browser.menu());
		System.exit(0);
	}
}
