package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import cn.uc.application.app.WebClient;

/** Runs the browser in MicroEmulator's headless device, in this JVM, and presses its keys. */
final class Browser {
	private Browser() {
	}

	/** rms "file" keeps the record stores in files under user.home. The proxy stand-in serves its pages on port 18090. */
	static void start(String rms) throws Exception {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "18090");
		Thread server = new Thread() {
			public void run() {
				try {
					proxy.Proxy.main(new String[] { "stubs/proxy/web", "18090" });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// As a daemon the server thread does not keep the JVM alive once the tests end.
		server.setDaemon(true);
		server.start();
		// A fixed pause rather than a check: the port is never polled, so the server must bind
		// within this time.
		Thread.sleep(500L);
		// The system class loader makes the MIDlet's static fields the same ones this test reads,
		// such as WebClient.mainScreen.
		Headless.main(new String[] { "--appclassloader", "system", "--impl", "phone.FileSystem", "--rms", rms, "cn.uc.application.app.WebClient", "--propertiesjad", "webclient.jad" });
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return WebClient.mainScreen != null && current() == WebClient.mainScreen && Utils.active && loaded();
			}
		});
	}

	/** The shown window has a page and no load. */
	static boolean loaded() {
		Page page = WebClient.mainScreen.getCurrentPage();
		return page != null && page.getWidget() != null && page.pendingTask == null;
	}

	/** Waits for the load that the keys start. */
	static void load(int... keys) throws Exception {
		press(keys);
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				// A shown Alert means the load failed; its message fails the test at once instead
				// of waiting to a timeout.
				if (current() instanceof javax.microedition.lcdui.Alert) throw new AssertionError(((javax.microedition.lcdui.Alert) current()).getString());
				return loaded() && current() == WebClient.mainScreen;
			}
		});
	}

	static Widget page() {
		return WebClient.mainScreen.getCurrentPage().getWidget();
	}

	/** The title and the texts of the shown page, a '|' after each. */
	static String text() {
		StringBuffer text = new StringBuffer(page().getTitle()).append('|');
		text(page().root, text);
		return text.toString();
	}

	private static void text(ByteReader node, StringBuffer text) {
		for (int i = 0; i < node.count; i++) {
			byte[] item = Widget.itemAt(node, i);
			if (node.children[i] instanceof ByteReader) {
				text((ByteReader) node.children[i], text);
			} else if (item[0] == 1 || item[0] == 14 || item[0] == 54) {
				text.append(ByteReader.readText(item, Widget.FIELD_TEXT, item[0] == 1 ? 0 : 2)).append('|');
			}
		}
	}

	/**
	 * The items of that type as drawn on the shown page: for each, the dark pixels (text, lines) inside its box
	 * (its frame aside), or with lastLine inside its last line of text only, when it takes more than one line.
	 */
	static Vector ink(int type, boolean lastLine) {
		Image image = Image.createImage(WebClient.mainScreen.getWidth(), WebClient.mainScreen.getHeight());
		WebClient.mainScreen.getCurrentPage().paint(new GraphicsWrapper(image.getGraphics()), 0, 0, image.getWidth(), image.getHeight());
		Vector ink = new Vector();
		// Page coordinates are shifted by -scrollY to screen ones; with lastLine, items not taller
		// than one line plus a pixel are skipped.
		ink(page().root, 0, -page().scrollY, type, lastLine ? TextMetrics.getFont(page().font).getHeight() + 1 : 0, image, ink);
		return ink;
	}

	private static void ink(ByteReader node, int dx, int dy, int type, int line, Image image, Vector ink) {
		for (int i = 0; i < node.count; i++) {
			byte[] item = Widget.itemAt(node, i);
			int x = dx + ByteReader.readX(item, 1), y = dy + ByteReader.readY(item, 1), h = ByteReader.heightOf(item);
			if (node.children[i] instanceof ByteReader) {
				ink((ByteReader) node.children[i], x, y, type, line, image, ink);
			} else if (item[0] == type && (line == 0 || h > line) && y >= 0 && y + h <= image.getHeight()) {
				// the last line less its underline; else the box less its frame
				int top = line > 0 ? y + h - line + 3 : y + 1, height = line > 0 ? line - 5 : h - 2, width = ByteReader.widthOf(item) - 2;
				int[] rgb = new int[width * height];
				image.getRGB(rgb, 0, width, x + 1, top, width, height);
				int dark = 0;
				for (int pixel : rgb) {
					// A pixel counts as dark when its red, green and blue sum below 384, an
					// average under 128.
					dark += ((pixel >> 16) & 255) + ((pixel >> 8) & 255) + (pixel & 255) < 384 ? 1 : 0;
				}
				ink.addElement(Integer.valueOf(dark));
			}
		}
	}

	/** Moves the focus down to the control of that name, or the link or key of that text. */
	static void focus(String name) throws Exception {
		// Focus only moves down, at most 80 presses; a name above the focus or further away fails.
		for (int i = 0; i < 80 && !name.equals(focused()); i++) {
			press(Phone.DOWN);
		}
		if (!name.equals(focused())) {
			throw new AssertionError("no " + name);
		}
	}

	/** A box's label, a control's name (a button's text when it has none), a link's or key's text. */
	private static String focused() {
		byte[] item = page().getData();
		if (item == null) {
			return null;
		}
		int name = ByteReader.readShort(item, 20);
		if (item[0] == 4 || item[0] == 5 || item[0] == 14 || item[0] == 24) {
			return ByteReader.readText(item, Widget.FIELD_TEXT, item[0] == 14 ? 2 : 1);
		}
		// A negative or empty name falls back to the item's own characters, read through the
		// page's char table.
		return name >= 0 && TextMetrics.readLength(item, name) > 0 ? TextMetrics.readStringAt(item, name) : new String(PageNavigator.readChars(page().charTable, item));
	}

	static Displayable current() {
		return WebClient.instance == null ? null : Display.getDisplay(WebClient.instance).getCurrent();
	}

	static void press(int... keys) throws Exception {
		for (int key : keys) {
			DisplayAccess display = MIDletBridge.getMIDletAccess(WebClient.instance).getDisplayAccess();
			display.keyPressed(key);
			display.keyReleased(key);
			// The pause gives the emulator time to handle each key before the next one.
			Thread.sleep(100L);
		}
	}

	/** Presses the soft button of the current screen's command with this label. */
	static void command(String label) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess(WebClient.instance).getDisplayAccess();
		Vector commands = display.getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command command = ((CommandUI) commands.elementAt(i)).getCommand();
			// Every command with this label is run, not just the first; none matching does
			// nothing.
			if (command.getLabel().equals(label)) {
				display.commandAction(command, display.getCurrent());
			}
		}
		Thread.sleep(100L);
	}

	/**
	 * Waits for the browser to end, starts it again in another JVM (the test's main, on the record
	 * stores under home) and returns what that printed after prefix.
	 */
	static String restart(Class test, File home, String prefix) throws Exception {
		// The browser must have ended before the second JVM opens the same record stores.
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return MIDletBridge.getMIDletContext(WebClient.instance) == null;
			}
		});
		// Same Java and class path; user.home points the second run's emulator at the stores
		// written here.
		Process browser = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + home, "-Djava.awt.headless=true", test.getName()).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(browser.getInputStream(), "UTF-8"));
		String result = null;
		for (String line; (line = out.readLine()) != null;) {
			// The last line with the prefix wins; null when none was printed.
			if (line.startsWith(prefix)) {
				result = line.substring(prefix.length());
			}
		}
		return result;
	}

	/** The entries of the main screen's menu, each label and key. */
	static String menu() throws Exception {
		// The menu and its items are private, so they are read by reflection; each item holds its
		// label at 0 and its key at 2.
		Field menu = AppState.class.getDeclaredField("menu");
		menu.setAccessible(true);
		Field field = OptionsMenu.class.getDeclaredField("items");
		field.setAccessible(true);
		StringBuffer entries = new StringBuffer();
		Vector items = (Vector) field.get(menu.get(WebClient.mainScreen));
		for (int i = 0; i < items.size(); i++) {
			Object[] item = (Object[]) items.elementAt(i);
			entries.append(item[0]).append(' ').append(item[2]).append('|');
		}
		return entries.toString();
	}
}
