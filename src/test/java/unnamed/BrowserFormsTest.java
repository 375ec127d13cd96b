/*
 * Drives the browser with key presses and commands to fill in and send forms, then checks the page
 * text that comes back. All tests share one browser started once with the "memory" option and run
 * in name order, so each one begins on whatever page the test before it left. open, type and
 * choose are the shared steps, and order chains them into one full form submission that the first
 * two tests use.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Forms from the proxy stand-in: every control, both targets, reset, limits, a WML deck, blocks. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BrowserFormsTest {
	private static final int FIRE = Phone.FIRE;

	@BeforeClass
	public static void start() throws Exception {
		Browser.start("memory");
	}

	/**
	 * Key '1' must put a TextBox on screen, or the cast fails; the address is set on it, sent with
	 * OK, and Browser.load is called before any caller reads the page.
	 */
	private static void open(String address) throws Exception {
		Browser.press('1');
		((TextBox) Browser.current()).setString(address);
		Browser.command("OK");
		Browser.load();
	}

	/** Focuses the field, opens its text box, types. */
	private static TextBox type(String name, String text) throws Exception {
		// The box is returned after OK so that callers can still read its limits, as the limits
		// test does with its maximum size and constraints.
		Browser.focus(name);
		Browser.press(FIRE);
		TextBox box = (TextBox) Browser.current();
		box.setString(text);
		Browser.command("OK");
		return box;
	}

	/** Focuses the choice list and chooses the options. */
	private static void choose(String name, int... options) throws Exception {
		Browser.focus(name);
		Browser.press(FIRE);
		List list = (List) Browser.current();
		assertEquals("Choose from the list", list.getTitle());
		// The flags are sized from the list, so an option index at or past list.size() throws;
		// choose("fruit", 1, 3) sets flags 1 and 3, clears the rest, and replaces whatever was
		// chosen before.
		boolean[] chosen = new boolean[list.size()];
		for (int option : options) {
			chosen[option] = true;
		}
		list.setSelectedFlags(chosen);
		Browser.command("OK");
	}

	/** Fills the order form: name, note, Cheese on, Small, Water, Pears and Grapes; sends it. */
	private static String order(String form) throws Exception {
		open("sample.browser.example/" + form);
		type("name", "Robin");
		type("note", "Two forks");
		// FIRE on the focused Cheese and Small controls is what the first test later expects to
		// see as extra = cheese and size = small.
		Browser.focus("Cheese");
		Browser.press(FIRE);
		Browser.focus("Small");
		Browser.press(FIRE);
		choose("drink", 2);
		choose("fruit", 1, 3);
		Browser.focus("go");
		// The submit button goes through load rather than press because the answer page's text is
		// read straight after.
		Browser.load(FIRE);
		return Browser.text();
	}

	@Test
	public void a_formSentStraightListsWhatWasEntered() throws Exception {
		String answer = order("form.html");
		// Each pair is matched with its bars on both sides, so a value that only begins a longer
		// one does not pass; extra = bread and shop = harbour are never set by the test, so they
		// must come from the form itself.
		assertTrue(answer, answer.indexOf("|name = Robin|") > 0 && answer.indexOf("|note = Two forks|") > 0 && answer.indexOf("|extra = bread|extra = cheese|") > 0
				&& answer.indexOf("|size = small|") > 0 && answer.indexOf("|drink = water|") > 0 && answer.indexOf("|fruit = pear|fruit = grape|") > 0
				&& answer.indexOf("|shop = harbour|") > 0 && answer.indexOf("|go = Order|") > 0);
	}

	@Test
	public void b_formKeptOnTheProxyListsWhatWasEntered() throws Exception {
		String answer = order("form0.html");
		assertTrue(answer, answer.indexOf("|name = Robin|") > 0 && answer.indexOf("|extra = bread|extra = cheese|") > 0 && answer.indexOf("|size = small|") > 0
				&& answer.indexOf("|drink = water|") > 0 && answer.indexOf("|fruit = pear|fruit = grape|") > 0);
	}

	@Test
	public void c_fieldsKeepTheirLimitsAndResetRestores() throws Exception {
		open("sample.browser.example/form.html");
		TextBox count = type("count", "7");
		assertEquals(2, count.getMaxSize());
		assertEquals(TextField.NUMERIC, count.getConstraints() & TextField.CONSTRAINT_MASK);
		assertEquals(TextField.PASSWORD, type("password", "x").getConstraints() & TextField.PASSWORD);
		// With maxChars lowered to 2, the name box shows only "Sa", the first two characters of
		// the field's starting text "Sam"; it is set back to 1000 so that the typing which follows
		// is not cut short.
		AppState.current().maxChars = 2;
		Browser.focus("name");
		Browser.press(FIRE);
		assertEquals("Sa", ((TextBox) Browser.current()).getString());
		Browser.command("Back");
		AppState.current().maxChars = 1000;
		type("name", "Robin");
		// Robin was just typed, so only Start again can bring the name back to Sam for the box
		// opened next.
		Browser.focus("Start again");
		Browser.press(FIRE);
		Browser.focus("name");
		Browser.press(FIRE);
		assertEquals("Sam", ((TextBox) Browser.current()).getString());
		Browser.command("Back");
	}

	@Test
	public void d_wmlVariableTypedOnOneCardShowsOnTheNext() throws Exception {
		open("sample.browser.example/deck.wml");
		type("name", "Robin");
		Browser.focus("Card 2");
		Browser.load(FIRE);
		// The name typed on the first card must appear on card 2 between "Hello, " and "!", and
		// the deck's dollar text must show as a plain "$5".
		assertTrue(Browser.text(), Browser.text().startsWith("Hello|Hello, |Robin|! Your colour is ") && Browser.text().indexOf("green.|A dollar sign: $5.|") > 0);
	}

	@Test
	public void e_blockClosesAndOpens() throws Exception {
		open("sample.browser.example/details.html");
		Widget page = Browser.page();
		// The height is taken with the block open; closing it must make the page shorter and
		// opening it must restore exactly the same height, while the label changes from [-] to
		// [+].
		int open = page.contentHeight;
		Browser.focus("[-] Opening hours (open)");
		Browser.press(FIRE);
		assertTrue(page.contentHeight < open);
		Browser.focus("[+] Opening hours (open)");
		Browser.press(FIRE);
		assertEquals(open, page.contentHeight);
	}
}
