/*
 * Paints the screen into an image and counts the pixels of one colour inside a component's bounds.
 * This checks that a full screen covers the one beneath it, that a focused checkbox gets the
 * theme's frame fill, and that text takes a loaded theme's colour. All tests share one started
 * phone and its account list screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** What the screens paint. */
public class ScreensTest {
	/**
	 * Set once in start, after the phone is up, because the screen exists only then.
	 */
	private static AccountListScreen accounts;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		accounts = AppController.instance.accountListScreen;
	}

	/** How many pixels of the component's area have this colour. */
	private static int painted(Component c, int colour) throws Exception {
		// Pixels come row by row, so (x, y) is at y * width + x. The alpha byte is masked off
		// before comparing. A 10 by 4 component drawn all in the colour gives 40.
		int[] pixels = Phone.screen();
		int width = ScreenManager.getCanvas().getWidth(), count = 0;
		for (int y = c.top; y < c.top + c.height; y++) {
			for (int x = c.left; x < c.left + c.width; x++) {
				if ((pixels[y * width + x] & 0xffffff) == colour) {
					count++;
				}
			}
		}
		return count;
	}

	@Test
	public void aFullScreenHidesTheOneUnderIt() throws Exception {
		// Item 1 of the account list is the password field. Item 2 is used by the theme test.
		Component password = (Component) accounts.getItems().elementAt(1);
		AppController.instance.showInfo();
		// Every pixel of the password field's area shows the background, so nothing of the list
		// beneath shows through the info screen.
		assertEquals(password.width * password.height, painted(password, ThemeLoader.backgroundColor));
		Phone.press(Phone.RIGHT_SOFT);
	}

	@Test
	public void theFocusedCheckboxIsFramed() throws Exception {
		Phone.addAccount(0, "carol.y", "pw");
		// A newly added account is appended as the last item of the list, as a checkbox.
		Checkbox account = (Checkbox) accounts.getItems().lastElement();
		accounts.setFocus(account);
		assertTrue(painted(account, 0xffe9b8) > 0); // the default theme's frame fill
	}

	@Test
	public void textTakesTheColourOfTheThemeShown() throws Exception {
		byte[] dark = Files.readAllBytes(new File("stubs/gateway/themes/Dark.shtheme").toPath());
		AppController.loadStream(dark, 0, dark.length);
		assertTrue(painted((Component) accounts.getItems().elementAt(2), ThemeLoader.messageTextColor) > 0);
		AppController.loadData("");
	}
}
