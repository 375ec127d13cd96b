package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** Text breaks into lines that fit, and a form shows its focused item. */
public class LayoutTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Opens the settings and moves the focus from the top down to the item (1 font size, 11 connection type). */
	private static void settings(int item) throws Exception {
		Phone.menu(2);
		// Fourteen UPs first put the focus at the top. The DOWN count below then names the item,
		// whatever was focused before.
		for (int i = 0; i < 14; i++) {
			Phone.press(Phone.UP);
		}
		for (int i = 0; i < item; i++) {
			Phone.press(Phone.DOWN);
		}
	}

	@Test
	public void signInTextFitsBetweenWordsAfterFontLarge() throws Exception {
		settings(1);
		Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.LEFT_SOFT); // Large, Set
		assertEquals(Font.SIZE_LARGE, ScreenManager.fontBody.getSize());
		TextEditor text = (TextEditor) field(AppController.instance.accountListScreen, "accountsEditor");
		Vector runs = (Vector) field(text, "runs");
		StringBuffer lines = new StringBuffer();
		for (int i = 0; i < runs.size(); i++) {
			ImageEntry run = (ImageEntry) runs.elementAt(i);
			// Every run must end at least 4 pixels inside the editor's width.
			assertTrue(run.text, run.posX + ScreenManager.fontBody.stringWidth(run.text) <= text.width - 4);
			// A run that starts at x 0 begins a new line, which is marked by a bar.
			lines.append(i > 0 && run.posX == 0 ? "|" : "").append(run.text);
		}
		String wrapped = lines.toString();
		assertEquals(Strings.get("srvNoAccounts"), wrapped.replace("|", ""));
		assertTrue(wrapped, wrapped.indexOf('|') > 0 && wrapped.replace(" |", "").indexOf('|') == -1); // each line ends at a space
	}

	@Test
	public void openedConnectionTypeListIsInView() throws Exception {
		settings(11);
		Phone.press(Phone.FIRE);
		FormPanel settings = (FormPanel) ScreenManager.getInstance().getMainScreen();
		Component list = settings.getFocused();
		assertEquals(Boolean.TRUE, field(list, "expanded"));
		// The opened list must lie wholly inside the settings panel, both top and bottom.
		assertTrue(list.top >= settings.top && list.top + list.height <= settings.top + settings.height);
		Phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT); // closes the list, then the settings
	}
}
