package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import shm.mobile.shmessenger.Main;

/** The chat screen with two clients on the gateway stand-in: the messenger as alice, a Peer as bob. */
public class ChatTest {
	/**
	 * Raw key codes passed to Phone.press: in the character picker they move the selection, and on
	 * a chat or the roster they switch to the neighbouring panel of the screen stack.
	 */
	static final int LEFT = -3, RIGHT = -4;
	/**
	 * Signed in for the whole class; tests send frames as bob and read the frames the phone sends
	 * him through expect.
	 */
	static Peer bob;
	/**
	 * The chat that carol's message opened at login, kept to check that a stored message shows
	 * without a notice.
	 */
	static ChatScreen offlineChat;

	@BeforeClass
	public static void start() throws Exception {
		Phone.gateway();
		Peer carol = new Peer("carol", "secret");
		carol.signIn(0, "carol.y", "carolpw");
		carol.send(3, 0, "alice.y\0Are you there?\0");
		carol.close();
		bob = new Peer("bob", "secret");
		bob.signIn(0, "bob.y", "bobpw");
		Phone.start();
		Phone.login("alice", "secret");
		Phone.addAccount(0, "alice.y", "alicepw");
		Phone.addAccount(3, "alice.fb", "alicepw");
		Phone.menu(0);
		// Login is finished only when the second account's roster has arrived, carol's stored
		// message has opened a chat, and the main screen is back to the screen stack.
		Phone.waitFor(new Phone.Check() {
			public boolean done() throws Exception {
				return Phone.contact("81bob.fb") != null && AppController.instance.findChat(Phone.contact("0carol.y")) != null
						&& ScreenManager.getInstance().getMainScreen() == AppController.instance.screenStack;
			}
		});
		offlineChat = chat("0carol.y");
	}

	/** Closes the chats a test opened. */
	@After
	public void closeChats() throws Exception {
		// Removes from the end so that getPanelCount() - 1 stays a valid index; the loop stops at
		// one panel, which keeps the first panel of the stack.
		ScreenStack stack = AppController.instance.screenStack;
		while (stack.getPanelCount() > 1) {
			stack.remove(stack.getPanel(stack.getPanelCount() - 1));
		}
	}

	/** The chat's bubbles as "caption: text", smileys drawn as images given as [code]. */
	static String bubbles(ChatScreen chat) throws Exception {
		StringBuffer text = new StringBuffer();
		// Only CopyableTextField items count as bubbles; any other item of the message list is
		// skipped.
		Vector items = ((FormPanel) field(chat, "messageList")).getItems();
		for (int i = 0; i < items.size(); i++) {
			if (items.elementAt(i) instanceof CopyableTextField) {
				CopyableTextField bubble = (CopyableTextField) items.elementAt(i);
				text.append(bubble.title).append(": ");
				Vector parts = (Vector) field(field(bubble, "editor"), "parts");
				for (int j = 0; j < parts.size(); j++) {
					Object part = parts.elementAt(j);
					// An ImageEntry part adds its code in brackets and any other part adds its own
					// text, so sending ":(:)" gives "alice.y: [:(][:)]|".
					text.append(part instanceof ImageEntry ? "[" + ((ImageEntry) part).text + "]" : part);
				}
				text.append('|');
			}
		}
		return text.toString();
	}

	static Object field(Object object, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, so the name must be declared
		// there and not on a superclass, or NoSuchFieldException is thrown.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	static ChatScreen chat(String contact) throws Exception {
		return AppController.instance.findChat(Phone.contact(contact));
	}

	/** Selects a row of the contact list and fires it. */
	static ChatScreen open(int row) throws Exception {
		AppController.instance.showRoster();
		AppController.instance.rosterScreen.setSelectedIndex(row);
		Phone.press(Phone.FIRE);
		// The cast fails if the fired row does not open a chat.
		return (ChatScreen) shown();
	}

	static void waitForBubble(final ChatScreen chat, final String end) throws Exception {
		Phone.waitFor(new Phone.Check() {
			public boolean done() throws Exception {
				return bubbles(chat).endsWith(end);
			}
		});
	}

	/** Waits for bob's next frame with this opcode and these fields, skipping older frames of it. */
	static void expect(int op, String fields) throws Exception {
		// Each pass takes bob's next frame with the opcode and joins its fields with '|': fields
		// "alice.y" and "hi!" match "alice.y|hi!". Frames that don't match are dropped, and the
		// empty body only repeats the wait.
		while (!fields.equals(String.join("|", Peer.fields(bob.await(op))))) {
		}
	}

	static String statusLine(ChatScreen chat) throws Exception {
		return (String) field(field(chat, "statusView"), "text");
	}

	static Component shown() throws Exception {
		return (Component) field(AppController.instance.screenStack, "current");
	}

	static String notice() throws Exception {
		return (String) field(ScreenManager.getInstance(), "messageText");
	}

	/** Waits for the notice: it shows after the bubble. */
	static void waitForNotice(final String text) throws Exception {
		Phone.waitFor(new Phone.Check() {
			public boolean done() throws Exception {
				return text.equals(notice());
			}
		});
	}

	@Test
	public void opensChatTypesWithKeypadSendsSwitchesAndCloses() throws Exception {
		AppController.instance.showRoster();
		ConnectionOwner roster = AppController.instance.rosterScreen;
		// Row 1 plus one DOWN lands on bob.y, the row that open(2) picks directly.
		roster.setSelectedIndex(1);
		Phone.press(Phone.DOWN, Phone.FIRE);
		ChatScreen chat = chat("0bob.y");
		assertSame(chat, shown());
		assertEquals("bob.y", chat.title);

		KeyInput.mode = 0; // a phone keypad: multi-tap, '*' the character picker
		// In multi-tap mode, two taps on '4' give 'h' and three give 'i'; the asserted "hi!" then
		// needs '!' from the picker.
		Phone.tap('4', 2);
		Phone.tap('4', 3);
		Phone.press('*');
		assertTrue(Phone.top() instanceof CharPicker);
		Phone.press(RIGHT, RIGHT, RIGHT, RIGHT, Phone.FIRE);
		assertEquals("hi!", ChatScreen.getInputField(chat).getText());
		Phone.menu(0);
		// Sending must put a frame with opcode 3 and fields "alice.y|hi!" on bob's side, then add
		// alice's bubble and clear the input field.
		expect(3, "alice.y|hi!");
		assertTrue(bubbles(chat).endsWith(") alice.y: hi!|"));
		assertEquals("", ChatScreen.getInputField(chat).getText());

		Phone.press(LEFT);
		assertSame(roster, shown());
		Phone.press(RIGHT);
		assertSame(chat, shown());
		// Menu entry 6 closes the chat, so findChat no longer finds it and the roster is shown.
		Phone.menu(6);
		assertNull(chat("0bob.y"));
		assertSame(roster, shown());

		// On the roster, menu entry 1 opens the contact picker, and firing its first entry opens
		// bob's chat again.
		Phone.menu(1);
		assertTrue(Phone.top() instanceof ContactPicker);
		Phone.press(Phone.FIRE);
		assertSame(chat("0bob.y"), shown());
	}

	@Test
	public void nativeInputBoxFillsTheField() throws Exception {
		ChatScreen chat = open(2);
		Phone.menu(2);
		final Display display = Display.getDisplay(Main.instance);
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return display.getCurrent() instanceof TextBox;
			}
		});
		((TextBox) display.getCurrent()).setString("typed in the box");
		// okCommand is a private static field of TextPrompt, so it is read with a null instance
		// and fired through MIDletBridge, the same path the emulator uses for a soft key on the
		// native box.
		Field ok = TextPrompt.class.getDeclaredField("okCommand");
		ok.setAccessible(true);
		MIDletBridge.getMIDletAccess(Main.instance).getDisplayAccess().commandAction((Command) ok.get(null), display.getCurrent());
		assertEquals("typed in the box", ChatScreen.getInputField(chat).getText());
		// Menu keys only reach the app once the canvas is current again, so the send waits for the
		// display to leave the TextBox.
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return display.getCurrent() == ScreenManager.getCanvas();
			}
		});
		Phone.menu(0);
		expect(3, "alice.y|typed in the box");
	}

	@Test
	public void incomingMessagesNotifyUnlessShownOrStoredOffline() throws Exception {
		// The caption starts with the time in parentheses; the stored message must not raise a
		// notice.
		assertTrue(bubbles(offlineChat).matches("\\(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\\) Carol: Are you there\\?\\|"));
		assertFalse("New message from Carol".equals(notice()));

		AppController.instance.showRoster();
		Field vibrated = Main.class.getDeclaredField("lastVibrateTime");
		vibrated.setAccessible(true);
		// With the last vibrate time reset to zero, any later positive value proves that the
		// incoming message vibrated.
		vibrated.setLong(Main.instance, 0L);
		// The roster is on screen, so bob's message opens a new chat in the background that counts
		// as unread and raises a notice.
		bob.send(3, 0, "alice.y\0Lunch?\0");
		Phone.waitFor(new Phone.Check() {
			public boolean done() throws Exception {
				return chat("0bob.y") != null && bubbles(chat("0bob.y")).endsWith(") Bob: Lunch?|");
			}
		});
		ChatScreen chat = chat("0bob.y");
		waitForNotice("New message from Bob");
		assertTrue(vibrated.getLong(Main.instance) > 0L);
		assertTrue(AppController.instance.screenStack.isUnread(chat));

		chat.show();
		assertFalse(AppController.instance.screenStack.isUnread(chat));
		Field text = ScreenManager.class.getDeclaredField("messageText");
		text.setAccessible(true);
		// Clears the notice text so the next check sees whether the second message sets it again.
		text.set(ScreenManager.getInstance(), "");
		bob.send(3, 0, "alice.y\0Now?\0");
		// A second message from the same sender joins the last bubble on a new line, and because
		// the chat is shown it raises no notice.
		waitForBubble(chat, "Lunch?\nNow?|");
		assertEquals("", notice());
	}

	@Test
	public void buzzGoesOutAndComesIn() throws Exception {
		ChatScreen chat = open(2);
		// On a chat, menu entry 1 sends a frame with opcode 6 that carries only alice's name, and
		// it adds a "BUZZ!!!" bubble.
		Phone.menu(1);
		expect(6, "alice.y");
		assertTrue(bubbles(chat).endsWith(") alice.y: BUZZ!!!|"));

		AppController.instance.showRoster();
		bob.send(6, 0, "alice.y");
		waitForBubble(chat, ") Bob: BUZZ!!!|");
		waitForNotice("Bob buzzed you!");
	}

	@Test
	public void smileysGoIntoTheTextAndShowAsImages() throws Exception {
		ChatScreen chat = open(2);
		Phone.menu(5);
		assertTrue(Phone.top() instanceof SmileySelector);
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals(":(", ChatScreen.getInputField(chat).getText());
		KeyInput.mode = 0;
		// In keypad mode one '*' opens the character picker, as in the first test, and a second
		// '*' opens the smiley selector.
		Phone.press('*', '*');
		assertTrue(Phone.top() instanceof SmileySelector);
		Phone.press(Phone.UP, Phone.FIRE);
		assertEquals(":(:)", ChatScreen.getInputField(chat).getText());
		Phone.menu(0);
		// The smileys go out as their text codes; only the bubble draws them as images.
		expect(3, "alice.y|:(:)");
		assertTrue(bubbles(chat).endsWith(") alice.y: [:(][:)]|"));

		bob.send(3, 0, "alice.y\0see you ;)\0");
		waitForBubble(chat, ") Bob: see you [;)]|");
		bob.send(3, 0, "alice.y\0http://session.im-service.example:18080/files/1a/fax_xyz.txt\0");
		// The address must come out as plain text, with no bracketed image codes made from its
		// colons.
		waitForBubble(chat, "http://session.im-service.example:18080/files/1a/fax_xyz.txt|");
	}

	@Test
	public void statusTextAndInfoShowInTheStatusLineAndItsLinkOpens() throws Exception {
		ChatScreen chat = open(2);
		// A frame with opcode 21 whose first field is 2 carries free status text; the line shows
		// the contact's name, a dash and that text.
		bob.send(21, 255, "2\0Lunch at www.lunch.example\0");
		waitForStatus(chat, "Bob - Lunch at www.lunch.example");
		final Vector urls = new Vector();
		// Opening a link goes through the emulator's message listener, so the listener collects
		// the text it is given.
		org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				urls.addElement(text);
			}
		});
		Component statusView = (Component) field(chat, "statusView");
		// Presses UP until the status view has focus, so the test doesn't depend on how many items
		// lie above it.
		while (!statusView.hasFocus()) {
			Phone.press(Phone.UP);
		}
		Phone.press(Phone.FIRE);
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return urls.size() > 0;
			}
		});
		// The www address gains a scheme prefix before it is opened.
		assertTrue(((String) urls.elementAt(0)).endsWith(" http://www.lunch.example"));

		// Status codes 1 and 0 carry no text and show as Invisible and Available.
		bob.send(21, 255, "1\0\0");
		waitForStatus(chat, "Bob - Invisible");
		bob.send(21, 255, "0\0\0");
		waitForStatus(chat, "Bob - Available");
	}

	static void waitForStatus(final ChatScreen chat, final String text) throws Exception {
		Phone.waitFor(new Phone.Check() {
			public boolean done() throws Exception {
				return text.equals(statusLine(chat));
			}
		});
	}

	@Test
	public void avatarsSmallInBubblesLargeOnRequest() throws Exception {
		final ChatScreen chat = open(2);
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return Main.instance.avatarImages.get("0bob.y") != null;
			}
		});
		bob.send(3, 0, "alice.y\0Look\0");
		waitForBubble(chat, ") Bob: Look|");
		Vector items = ((FormPanel) field(chat, "messageList")).getItems();
		// The small avatar in the bubble is the same Image object as the one cached for the
		// contact, not a copy.
		assertSame(Main.instance.avatarImages.get("0bob.y"), field(items.lastElement(), "icon"));

		Phone.menu(3);
		Phone.press(Phone.FIRE);
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return chat.avatar != null;
			}
		});
		assertTrue(ChatScreen.isAvatarVisible(chat));
		// The large avatar is 64 pixels wide on screens narrower than 208 and 96 pixels wide
		// otherwise.
		assertEquals(ScreenManager.getInstance().getScreenWidth() < 208 ? 64 : 96, chat.avatar.getWidth());
		Phone.menu(3);
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertFalse(ChatScreen.isAvatarVisible(chat));
	}

	@Test
	public void ownStatusReachesTheOtherClient() throws Exception {
		AppController.instance.showRoster();
		Phone.menu(0);
		assertTrue(ScreenManager.getInstance().getMainScreen() instanceof StatusScreen);
		Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN);
		Phone.type("In a meeting");
		Phone.menu(0);
		assertSame(AppController.instance.screenStack, ScreenManager.getInstance().getMainScreen());
		// Saving the status sends bob a frame with opcode 9 and fields "alice.y|2".
		expect(9, "alice.y|2");
		bob.send(7, 0, "alice.y");
		// When bob asks with a frame with opcode 7, the phone answers with the status text just
		// typed.
		expect(7, "alice.y|In a meeting");
	}

	@Test
	public void recentHistoryShowsInAReopenedChat() throws Exception {
		ChatScreen chat = open(3);
		Phone.type("first");
		Phone.menu(0);
		Phone.menu(6);
		chat = open(3);
		assertTrue(bubbles(chat).startsWith("Recent history: "));
		assertTrue(bubbles(chat).contains(") alice.y\nfirst|"));
		// Gives the contact an avatar before the next reopen, so that reopen runs with an image
		// set.
		AppController.instance.setAvatar(chat.getContact(), Image.createImage(1, 1));
		Phone.menu(6);
		// Settings are shared by all tests, so the switch is set back to "true" before the test
		// ends.
		Main.settings.put("recentHistory", "false");
		chat = open(3);
		assertFalse(bubbles(chat).contains("Recent history"));
		Main.settings.put("recentHistory", "true");
		Phone.menu(6);
	}

	@Test
	public void messageToAnOfflineContactGivesTheOfflineError() throws Exception {
		ChatScreen chat = open(8);
		assertEquals("bob.fb", chat.getContact().name);
		Phone.type("anyone?");
		Phone.menu(0);
		assertEquals("The buddy is offline. The message cannot be sent.", Phone.dialog());
		Phone.press(Phone.RIGHT_SOFT);
		// The refused message must leave no bubble behind.
		assertFalse(bubbles(chat).contains("anyone?"));
	}
}
