/*
 * Tests run in name order against one headless browser started once, and later tests rely on state
 * left by earlier ones, such as the file chooser opening in /c/docs/ after the upload test.
 * Helpers read the file manager's listing from the current page's item data and move the focus by
 * pressing DOWN until the focused row's name matches. Menu entries are chosen by position, so a
 * reordered menu changes which action runs. Each pop-up message is read and dismissed with OK
 * before the next key. The last test exits the browser and runs main in a new JVM, which prints
 * the settings it finds.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.uc.application.app.WebClient;

/**
 * The file manager on files put in the phone's file system, the proxy's read-only files, saved
 * pages, a file field of a page, and the settings kept for the next start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BrowserFilesTest {
	/**
	 * LEFT opens the screen's menu in menu(); RIGHT leaves the attributes view or goes up one
	 * folder in a listing.
	 */
	private static final int FIRE = Phone.FIRE, DOWN = Phone.DOWN, LEFT = Phone.LEFT_SOFT, RIGHT = Phone.RIGHT_SOFT;
	/**
	 * Temporary folder used as user.home, and handed again to the second JVM in the restart test.
	 */
	private static File home;
	private static File root;

	@BeforeClass
	public static void start() throws Exception {
		// MicroEmulator's file system is the folder .microemulator/filesystem in the user's home; its folders are the roots.
		home = Files.createTempDirectory("browser").toFile();
		System.setProperty("user.home", home.getPath());
		root = new File(home, ".microemulator/filesystem/c");
		write("docs/notes.txt", "two lines\nof notes\n".getBytes());
		write("docs/pic.png", Files.readAllBytes(new File("src/main/resources/26.png").toPath()));
		// 70000 bytes is over the 64 KB limit (65536 bytes) that the upload field refuses in test
		// e.
		write("docs/big.png", new byte[70000]);
		new File(root, "pages").mkdirs();
		Browser.start("file");
	}

	private static void write(String path, byte[] data) throws Exception {
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	/** The screen's folder and its rows, '|' after each, once the listing shows. */
	private static String rows() throws Exception {
		// Key presses are handled asynchronously, so this waits until a listing is shown with at
		// least one row and a focused row.
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				Widget list = Browser.page();
				return WebClient.mainScreen.screen != null && list.root != null && list.itemData.size() > 0 && list.focusIndex >= 0;
			}
		});
		Widget list = Browser.page();
		// The folder path comes first, then each row's name in shown order, e.g. "/|c|" at the top
		// level.
		StringBuffer rows = new StringBuffer(WebClient.mainScreen.screen.path).append('|');
		for (int i = 0; i < list.itemData.size(); i++) {
			rows.append(((Object[]) list.itemData.elementAt(i))[0]).append('|');
		}
		return rows.toString();
	}

	/** Moves the focus down to the row named so. */
	private static void select(String name) throws Exception {
		// Called only to wait for the listing before the focus is read.
		rows();
		// At most 10 DOWN presses; if the row is not reached the assertion fails.
		for (int i = 0; i < 10 && !name.equals(focused()); i++) {
			Browser.press(DOWN);
		}
		assertEquals(name, focused());
	}

	private static String focused() {
		Widget list = Browser.page();
		// The focused item's data holds, at Page.dataIndexOffset, the index of its row in
		// itemData; element 0 of that row is the name.
		return (String) ((Object[]) list.itemData.elementAt(ByteReader.readField(list.getData(), Page.dataIndexOffset, 0)))[0];
	}

	/** Opens the folder row, and waits for its listing. */
	private static String open(String name) throws Exception {
		// The path is taken before the key so the wait can tell when the new folder's listing
		// replaced the old one.
		String before = WebClient.mainScreen.screen.path;
		select(name);
		Browser.press(FIRE);
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return !before.equals(WebClient.mainScreen.screen.path);
			}
		});
		return rows();
	}

	/** Chooses the entry of the screen's menu at index. */
	private static void menu(int index) throws Exception {
		Browser.press(LEFT);
		for (int i = 0; i < index; i++) {
			Browser.press(DOWN);
		}
		Browser.press(FIRE);
	}

	/** The text of the message shown, which is then closed. */
	private static String message() throws Exception {
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return Browser.current() instanceof Alert;
			}
		});
		String text = ((Alert) Browser.current()).getString();
		// Dismissing the alert returns the display to the main screen, so the next key presses
		// reach it.
		Browser.command("OK");
		return text;
	}

	/**
	 * Polls the real file, because the browser changes it after the key presses return.
	 */
	private static void waitFor(final File file, final boolean exists) throws Exception {
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return file.exists() == exists;
			}
		});
	}

	@Test
	public void a_fileManagerShowsOpensCopiesRenamesAndDeletes() throws Exception {
		// At the top level only the root "c" is listed, giving "/|c|".
		Browser.press('#', '6');
		assertEquals("/|c|", rows());
		assertTrue(open("c").startsWith("/c/|...|"));
		// Sorted because the listing order is not asserted; the path and "..." entries stay first.
		assertEquals("/c/docs/|...|big.png|notes.txt|pic.png|", sorted(open("docs")));
		select("notes.txt");
		// In this listing's menu entry 4 shows attributes, 2 copies, 5 pastes, 3 renames, 1
		// deletes and 6 closes the manager, as the checks after each show.
		menu(4);
		// 19 B is the length of "two lines\nof notes\n": 9 + 1 + 8 + 1.
		assertTrue(Browser.text(), Browser.text().startsWith("Attributes|Name:|notes.txt|Folder:|/c/docs/|Size:|19 B|Modified:|"));
		assertTrue(Browser.text(), Browser.text().endsWith("|Readable:|Yes|Writable:|Yes|Hidden:|No|"));
		Browser.press(RIGHT);
		select("notes.txt");
		menu(2);
		assertEquals("Copied", message());
		// Pasting into the same folder reports Done and leaves the file's content as it was.
		menu(5);
		assertEquals("Done", message());
		assertEquals("two lines\nof notes\n", new String(Files.readAllBytes(new File(root, "docs/notes.txt").toPath())));
		select("notes.txt");
		menu(3);
		// FIRE opens the name box; after OK, LEFT confirms the rename form. Renaming onto the
		// existing pic.png is refused and both files stay unchanged.
		Browser.press(FIRE);
		((TextBox) Browser.current()).setString("pic.png");
		Browser.command("OK");
		Browser.press(LEFT);
		assertEquals("That could not be done here.", message());
		assertEquals("two lines\nof notes\n", new String(Files.readAllBytes(new File(root, "docs/notes.txt").toPath())));
		assertArrayEquals(Files.readAllBytes(new File("src/main/resources/26.png").toPath()), Files.readAllBytes(new File(root, "docs/pic.png").toPath()));
		rows();
		Browser.press(RIGHT);
		rows();
		open("pages");
		menu(5);
		// The clipboard still holds docs/notes.txt from the copy above; the file is awaited
		// because the paste completes after the menu closes.
		waitFor(new File(root, "pages/notes.txt"), true);
		assertEquals("Done", message());
		assertEquals("/c/pages/|...|notes.txt|", rows());
		assertArrayEquals(Files.readAllBytes(new File(root, "docs/notes.txt").toPath()), Files.readAllBytes(new File(root, "pages/notes.txt").toPath()));

		select("notes.txt");
		menu(3);
		// The rename form shows its title and the file's full path.
		assertEquals("Rename|/c/pages/notes.txt|", Browser.text());
		Browser.press(FIRE);
		((TextBox) Browser.current()).setString("kept.txt");
		Browser.command("OK");
		Browser.press(LEFT);
		waitFor(new File(root, "pages/kept.txt"), true);
		assertEquals("Done", message());
		assertEquals("/c/pages/|...|kept.txt|", rows());

		select("kept.txt");
		menu(1);
		// FIRE confirms the deletion.
		Browser.press(FIRE);
		waitFor(new File(root, "pages/kept.txt"), false);
		assertEquals("Done", message());
		assertEquals("/c/pages/|...|", rows());
		menu(6);
		assertNull(WebClient.mainScreen.screen);
	}

	/**
	 * E.g. "/c/docs/|...|pic.png|big.png|notes.txt|" splits into five parts; only indices 2 to 4
	 * are sorted, then rejoined with a trailing '|'.
	 */
	private static String sorted(String rows) {
		String[] names = rows.split("\\|");
		java.util.Arrays.sort(names, 2, names.length);
		return String.join("|", names) + "|";
	}

	/** The proxy's files are read-only: a delete there is refused with the error, and the file stays. */
	@Test
	public void b_deletingInAReadOnlyPlaceShowsTheError() throws Exception {
		// Type 1 lists the proxy's files; the finally block restores 0 so later tests see the
		// phone's files again.
		AppState.fileSystemType = 1;
		try {
			Browser.press('#', '6');
			assertEquals("/|shared|", rows());
			assertEquals("/shared/|...|notes|readme.txt|", open("shared"));
			select("readme.txt");
			menu(0);
			Browser.press(FIRE);
			assertEquals("That could not be done here.", message());
			assertEquals("/shared/|...|notes|readme.txt|", rows());
			// The file on disk under the proxy's folder still exists after the refused delete.
			assertTrue(new File("stubs/proxy/files/shared/readme.txt").isFile());
			menu(5);
		} finally {
			AppState.fileSystemType = 0;
		}
	}

	@Test
	public void c_savedPageOpensAgainWithTheSameContent() throws Exception {
		page("sample.browser.example/links.html");
		String page = Browser.text();
		Browser.press('#', '5');
		assertEquals("Saved: Links.uhtml", message());
		Browser.load('0');
		Browser.press('#', '2');
		// Saved pages go to /c/, the pageDirectory that test f restores.
		assertTrue(rows().startsWith("/c/|"));
		select("Links.uhtml");
		Browser.press(FIRE);
		assertNull(WebClient.mainScreen.screen);
		assertEquals(page, Browser.text());
	}

	private static void page(String address) throws Exception {
		// '1' opens the address box, whose text is set directly before OK.
		Browser.press('1');
		((TextBox) Browser.current()).setString(address);
		Browser.command("OK");
		Browser.load();
	}

	/** Activates the page's file field and chooses to take a file. */
	private static void chooseFile() throws Exception {
		// Up to 5 DOWN presses until the focused item's type byte is 6, the file field; null data
		// means nothing is focused.
		for (int i = 0; i < 5 && (Browser.page().getData() == null || Browser.page().getData()[0] != 6); i++) {
			Browser.press(DOWN);
		}
		Browser.press(FIRE);
		assertEquals("Send a file or a photo|Choose a file", ((List) Browser.current()).getTitle() + "|" + ((List) Browser.current()).getString(0));
		Browser.command("OK");
	}

	private static String field() {
		// The field's text, read through the page cursor; "" while no file is chosen.
		return Browser.page().cursor.getText(Browser.page().getData());
	}

	@Test
	public void d_fileChosenForAnUploadFieldArrivesWithItsSize() throws Exception {
		page("sample.browser.example/upload.html");
		chooseFile();
		assertEquals("/|c|", rows());
		open("c");
		open("docs");
		select("pic.png");
		Browser.press(FIRE);
		assertNull(WebClient.mainScreen.screen);
		// The field keeps the full path, while the posted part shows only the name and size.
		assertEquals("/c/docs/pic.png", field());
		Browser.load(DOWN, FIRE);
		long size = new File(root, "docs/pic.png").length();
		assertTrue(Browser.text(), Browser.text().indexOf("|caption = My picture|picture = pic.png (" + size + " bytes)|") > 0);
		assertEquals("Uploading " + size + " B/" + size + " B", WebClient.mainScreen.progressText);
	}

	@Test
	public void e_fileOverTheLimitOrOfAnotherTypeIsRefused() throws Exception {
		page("sample.browser.example/upload.html");
		chooseFile();
		// The chooser opens in the folder used last, /c/docs/ from test d.
		assertTrue(rows().startsWith("/c/docs/|"));
		select("big.png");
		Browser.press(FIRE);
		// 70000 bytes is more than 65536, so the choice is refused, the chooser closes and the
		// field stays empty.
		assertEquals("The file is too large (at most 64 KB).", message());
		assertNull(WebClient.mainScreen.screen);
		assertEquals("", field());
		chooseFile();
		select("notes.txt");
		Browser.press(FIRE);
		assertEquals("This type of file is not accepted.", message());
		assertEquals("", field());
	}

	/** Without a file system the files are kept in the record store: a page saved there opens again. */
	@Test
	public void f_recordStoreKeepsSavedPages() throws Exception {
		// Type 2 keeps files in the record store, listed under /phone/; both statics are restored
		// in finally so test g sees the usual folders.
		AppState.fileSystemType = 2;
		FileOpener.pageDirectory = "/";
		try {
			Browser.load('0');
			String page = Browser.text();
			Browser.press('#', '5');
			assertEquals("Saved: Browser home.uhtml", message());
			Browser.load('#', '0');
			Browser.press('#', '2');
			assertEquals("/phone/|...|Browser home.uhtml|", rows());
			select("Browser home.uhtml");
			Browser.press(FIRE);
			assertEquals(page, Browser.text());
		} finally {
			AppState.fileSystemType = 0;
			FileOpener.pageDirectory = "/c/";
		}
	}

	/** Home page, WAP mode and the two folders changed in the settings; Exit; a second start has them. */
	@Test
	public void g_settingsSurviveARestart() throws Exception {
		Browser.press('#', '7');
		List settings = (List) Browser.current();
		assertEquals("Home page: wap.browser.example|WAP mode: No|Upload folder: /c/docs/|Saved pages folder: /c/", entries(settings));
		Browser.press(FIRE);
		((TextBox) Browser.current()).setString("sample.browser.example");
		Browser.command("OK");
		// Reopening the settings and choosing the second entry toggles WAP mode from No to Yes.
		Browser.press('#', '7', DOWN, FIRE);
		assertEquals("Home page: sample.browser.example|WAP mode: Yes|Upload folder: /c/docs/|Saved pages folder: /c/", entries((List) Browser.current()));
		// This entry opens the chooser at its current folder /c/docs/; the folder picked next
		// becomes the upload folder.
		Browser.press(DOWN, DOWN, FIRE);
		assertTrue(rows().startsWith("/c/docs/|"));
		Browser.press(RIGHT);
		rows();
		open("pages");
		menu(0);
		assertEquals("Saved: /c/pages/", message());
		Browser.press('#', '7', DOWN, DOWN, DOWN, FIRE);
		open("docs");
		menu(0);
		assertEquals("Saved: /c/docs/", message());
		// From the menu, three UP presses and FIRE choose Exit, which ends the browser that
		// restart waits for.
		Browser.press(LEFT, Phone.UP, Phone.UP, Phone.UP, FIRE);
		String shown = Browser.restart(BrowserFilesTest.class, home, "settings: ");
		// "wap true" and the title "Sample site" show the new start loaded the changed home page
		// in WAP mode.
		assertEquals("Home page: sample.browser.example|WAP mode: Yes|Upload folder: /c/pages/|Saved pages folder: /c/docs/ wap true, Sample site", shown);
	}

	private static String entries(List list) {
		StringBuffer entries = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			entries.append(i > 0 ? "|" : "").append(list.getString(i));
		}
		return entries.toString();
	}

	/**
	 * Entry point for the second JVM of the restart test: it reads the stored settings under the
	 * same home and prints one line with the prefix that restart looks for.
	 */
	public static void main(String[] args) throws Exception {
		Browser.start("file");
		Browser.press('#', '7');
		System.out.println("settings: " + entries((List) Browser.current()) + " wap " + WebClient.instance.inWapMode + ", " + Browser.page().getTitle());
		// Ending the process closes its output, which ends the reading loop in the parent.
		System.exit(0);
	}
}
