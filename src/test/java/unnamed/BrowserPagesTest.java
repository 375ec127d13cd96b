/*
 * Checks page loading and movement through the browser: following links, back and forward, the
 * history list, scrolling, relative addresses, next-page links, error alerts, search and stopping
 * a load. The tests share one browser started with the "memory" option and run in name order, so
 * each depends on the page the one before left open. The picture-layout test is the exception: it
 * builds its own Widget and checks how a picture's new size shifts what lies after it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.uc.application.app.WebClient;

/** Pages from the proxy stand-in: the home page, links, back and forward, history, scrolling, addresses, search, images, stop. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BrowserPagesTest {
	private static final int FIRE = Phone.FIRE, DOWN = Phone.DOWN;

	@BeforeClass
	public static void start() throws Exception {
		Browser.start("memory");
	}

	/** Types an address (key 1) or a search (key 3) in the text box and sends it. */
	private static void ask(int key, String text) throws Exception {
		// Browser.load comes after OK so that the result page is in place before the caller reads
		// it.
		Browser.press(key);
		((TextBox) Browser.current()).setString(text);
		Browser.command("OK");
		Browser.load();
	}

	@Test
	public void a_homePageLinksBackForwardHistory() throws Exception {
		assertTrue(Browser.text().startsWith("Browser home|Welcome|"));
		// DOWN then FIRE on the home page must lead to the sample site.
		Browser.load(DOWN, FIRE);
		assertTrue(Browser.text(), Browser.text().startsWith("Sample site|"));
		Vector links = Browser.ink(14, true);
		// contains(0) boxes 0 as an Integer, so this checks that the vector holds no Integer zero.
		assertTrue(links.size() > 0 && !links.contains(0));
		// Key 7 goes back and # then 0 goes forward; History lists the sample site above the home
		// page, the most recent visit first.
		Browser.load('7');
		assertTrue(Browser.text().startsWith("Browser home|"));
		Browser.load('#', '0');
		assertTrue(Browser.text().startsWith("Sample site|"));
		Browser.press('#', '3');
		assertEquals("History|Sample site|Browser home|", Browser.text());
		Vector entries = Browser.ink(54, false);
		assertTrue(entries.size() == 2 && !entries.contains(0));
		// Two DOWN presses then FIRE pick the second history entry, Browser home.
		Browser.load(DOWN, DOWN, FIRE);
		assertTrue(Browser.text().startsWith("Browser home|"));
	}

	@Test
	public void b_longPageScrollsAndImagesShow() throws Exception {
		ask('1', "sample.browser.example/long.html");
		Widget page = Browser.page();
		// The page must be taller than three views so that two presses of 8 can each scroll a full
		// step; each step is one view minus one line of the page's font, so scrollY ends at 2 *
		// (viewHeight - lineHeight).
		assertTrue(page.contentHeight > 3 * page.viewHeight);
		Browser.press('8', '8');
		assertEquals(2 * (page.viewHeight - TextMetrics.lineHeight(page.font)), page.scrollY);
		ask('1', "/images.html");
		assertEquals("http://sample.browser.example/images.html", Browser.page().baseUrl);
		// The pictures arrive later: the wait ends once values is non-empty and its last slot is
		// filled, and loadImage must then give an image for every slot.
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return Browser.page().values.size() > 0 && Browser.page().values.lastElement() != null;
			}
		});
		for (int i = 0; i < Browser.page().values.size(); i++) {
			assertNotNull(Browser.page().cursor.loadImage(i));
		}
		// each picture's box takes the picture's size once it came, and what follows it on its line moves with it
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				Widget page = Browser.page();
				// Only items whose first byte is 2 or 14 and whose state field holds a slot of 0
				// or more are checked. Each must match its image's width and height, and a next
				// item on the same y must start exactly at this item's x plus the image width.
				// Returning false keeps the wait polling until the layout catches up.
				for (int b = 0; b < page.root.count; b++) {
					ByteReader block = (ByteReader) page.root.children[b];
					for (int i = 0; i < block.count; i++) {
						byte[] item = Widget.itemAt(block, i);
						int slot = ByteReader.readField(item, Widget.FIELD_STATE, 4);
						if ((item[0] == 2 || item[0] == 14) && slot >= 0) {
							Image image = page.cursor.loadImage(slot);
							// The last item of a block is compared with itself, and the next !=
							// item test then skips the position check for it.
							byte[] next = i + 1 < block.count ? Widget.itemAt(block, i + 1) : item;
							if (ByteReader.widthOf(item) != image.getWidth() || ByteReader.heightOf(item) != image.getHeight()
									|| next != item && ByteReader.readY(next, 1) == ByteReader.readY(item, 1)
									&& ByteReader.readX(next, 1) != ByteReader.readX(item, 1) + image.getWidth()) {
								return false;
							}
						}
					}
				}
				return true;
			}
		});
	}

	/** A picture laid out again: the blocks below an open block move with it, and so does the view when the picture is above it. */
	@Test
	public void ba_pictureLayoutMovesTheBlocksBelowAndTheView() throws Exception {
		// The page is built by hand: a picture, text after it, a block labelled Closed holding a
		// second copy of the picture, and forty lines that make the page long.
		Widget page = Widget.create();
		page.beginDocument();
		page.addImage("star.gif", "a star that is drawn later", 0, 0, "", null);
		page.appendText("after".toCharArray());
		page.beginBlock("1", true, "Closed");
		page.addImage("star.gif", "a star that is drawn later", 0, 0, "", null);
		page.endBlock();
		for (int i = 0; i < 40; i++) {
			page.appendText("A line of text below the pictures.".toCharArray());
			page.newLine();
		}
		page.endDocument();
		// Slot 0 gets the picture's bytes from the sample site's folder before the first block is
		// laid out again.
		page.values.setElementAt(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/proxy/web/sample.browser.example/pics/star.gif")), 0);
		page.setScrollPos(0, 30);
		int[] tops = new int[page.root.count];
		for (int i = 0; i < tops.length; i++) {
			tops[i] = ByteReader.readY(Widget.itemAt(page.root, i), 1);
		}
		int height = page.contentHeight;
		ByteReader first = (ByteReader) page.root.children[0];
		// change is 16 minus the first item's present height, so the picture counts as 16 high; a
		// first item 10 high gives change = 6, and every later top, the content height and scrollY
		// all grow by 6.
		int change = 16 - ByteReader.heightOf(Widget.itemAt(first, 0));
		assertTrue(page.layoutItem(first, page.viewWidth, 0, page.scrollY, 0, 0, 0));
		// The item after the picture must start at x = 16, directly to the right of the 16-wide
		// picture.
		assertEquals(16, ByteReader.readX(Widget.itemAt(first, 1), 1));
		for (int i = 1; i < tops.length; i++) {
			assertEquals(tops[i] + change, ByteReader.readY(Widget.itemAt(page.root, i), 1));
		}
		assertEquals(height + change, page.contentHeight);
		assertEquals(30 + change, page.scrollY);
		// Laying out the closed block again must leave the block after it and the total height
		// where the first layout put them.
		ByteReader closed = (ByteReader) page.root.children[2];
		assertTrue(page.layoutItem(closed, page.viewWidth, 0, page.scrollY, 0, 0, 0));
		assertEquals(tops[3] + change, ByteReader.readY(Widget.itemAt(page.root, 3), 1));
		assertEquals(height + change, page.contentHeight);
	}

	@Test
	public void bb_nextPageFollowsTheNextLink() throws Exception {
		ask('1', "sample.browser.example/part1.html");
		// # then 4 must follow part1's next link to part2.
		Browser.load('#', '4');
		assertEquals("http://sample.browser.example/part2.html", Browser.page().baseUrl);
	}

	@Test
	public void c_missingAddressShowsTheErrorAndKeepsThePage() throws Exception {
		String before = Browser.text();
		Browser.press('1');
		((TextBox) Browser.current()).setString("sample.browser.example/nothing-here.html");
		Browser.command("OK");
		// The load runs in the background, so the test polls until the error Alert appears; its
		// text must contain 404, and dismissing it must leave the earlier page's text unchanged.
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return Browser.current() instanceof Alert;
			}
		});
		assertTrue(((Alert) Browser.current()).getString().indexOf("404") >= 0);
		Browser.command("OK");
		assertEquals(before, Browser.text());
		// OK on the address box with no new address set must bring back the main screen with the
		// same page loaded; the 500 ms sleep gives that time.
		Browser.press('1');
		Browser.command("OK");
		Thread.sleep(500L);
		assertTrue(Browser.current() == WebClient.mainScreen && Browser.loaded());
		assertEquals(before, Browser.text());
		// an error that comes before the phone has put the text box away still shows, then the page
		Browser.press('1');
		((TextBox) Browser.current()).setString("nothing:here");
		// A task that sleeps for a second is queued on the display's event thread before OK, so
		// the error for nothing:here comes while the text box is still up; the Alert must still
		// show and then give way to the main screen.
		Display.getDisplay(WebClient.instance).callSerially(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
				}
			}
		});
		Browser.command("OK");
		Thread.sleep(1500L);
		assertTrue(Browser.current() instanceof Alert);
		Browser.command("OK");
		Thread.sleep(500L);
		assertTrue(Browser.current() == WebClient.mainScreen);
	}

	@Test
	public void d_searchListsThePagesWithTheWord() throws Exception {
		ask('3', "saved pages");
		// The results page starts with the query and must end with the two matching pages, Forum
		// and Saved pages.
		assertTrue(Browser.text(), Browser.text().startsWith("Search: saved pages|") && Browser.text().endsWith("|Forum|Saved pages|"));
		Vector addresses = Browser.ink(28, true);
		assertTrue(addresses.size() > 0 && !addresses.contains(0));
	}

	@Test
	public void e_stopCancelsTheLoad() throws Exception {
		// The server socket on port 18099 accepts the connection but never answers, so the load
		// stays pending; the 10 second timeout stops accept from blocking forever if no connection
		// comes.
		ServerSocket silent = new ServerSocket(18099);
		silent.setSoTimeout(10000);
		String before = Browser.text();
		Browser.press('1');
		((TextBox) Browser.current()).setString("http://localhost:18099/");
		Browser.command("OK");
		Socket held = silent.accept();
		// # then 1 must clear pendingTask and keep the earlier page's text; both sockets are
		// closed only after these checks, which frees the port.
		Browser.press('#', '1');
		assertNull(WebClient.mainScreen.getCurrentPage().pendingTask);
		assertEquals(before, Browser.text());
		held.close();
		silent.close();
	}
}
