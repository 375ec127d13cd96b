package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import shm.mobile.shmessenger.Main;

/** Contacts and conferences: alice on the phone (MSN account first, then Yahoo), the others as Peers. */
public class ContactsTest {
	/** The phone's Yahoo account: service 0, second slot. */
	private static final int YAHOO = 1;
	/**
	 * The roster screen, kept from start() and used by every helper that reads rows.
	 */
	private static ConnectionOwner roster;

	@BeforeClass
	public static void start() throws Exception {
		Phone.gateway();
		Phone.start();
		Phone.login("alice", "secret");
		Phone.addAccount(1, "alice.m", "alicepw");
		Phone.addAccount(0, "alice.y", "alicepw");
		Phone.menu(0);
		roster = AppController.instance.rosterScreen;
		assertEquals("Buddy list", roster.title);
		// The first account's roster arrives with its own header, then the second account's groups
		// follow.
		waitRows("Contacts|Bob");
		waitRows("Friends|Bob|Carol|Work|dave.y");
	}

	@Before
	public void showRoster() throws Exception {
		AppController.instance.showRoster();
		AppController.instance.showMainScreen();
	}

	/** The rows of a list. */
	private static String rows(BaseWidget list) {
		// Starts with '|' and puts '|' after each row, so every row is closed on both sides:
		// waitRows("Bob") can't match a row named "Bobby".
		StringBuffer rows = new StringBuffer("|");
		for (int i = 0; i < list.getItemCount(); i++) {
			rows.append(list.getItem(i)).append('|');
		}
		return rows.toString();
	}

	/** Waits until the roster shows these rows one after the other. */
	private static void waitRows(final String rows) throws Exception {
		// The rows must be next to each other: "Contacts|Bob" needs Bob right after the Contacts
		// row.
		Phone.waitFor(() -> rows(roster).indexOf("|" + rows + "|") >= 0);
	}

	/** The contact rows under a group row of the roster. */
	private static String group(String name) {
		StringBuffer rows = new StringBuffer("|");
		boolean in = false;
		for (int i = 0; i < roster.getItemCount(); i++) {
			// RowItem rows are group headers: each header turns collection on or off, so only the
			// contacts up to the next header are taken. With "Friends|Bob|Carol|Work|dave.y",
			// group("Friends") gives "|Bob|Carol|".
			if (roster.getItem(i) instanceof RowItem) {
				in = roster.getItem(i).toString().equals(name);
			} else if (in) {
				rows.append(roster.getItem(i)).append('|');
			}
		}
		return rows.toString();
	}

	/** Waits until the group's last contacts are these. */
	private static void waitGroup(final String name, final String contacts) throws Exception {
		Phone.waitFor(() -> group(name).endsWith(contacts));
	}

	/** Moves the selection of the list to the row. */
	private static void select(BaseWidget list, String row) throws Exception {
		// Stops after at most one press per item, so a missing row ends in the failed assertion
		// instead of an endless loop.
		for (int i = 0; i < list.getItemCount() && !String.valueOf(list.getSelectedItem()).equals(row); i++) {
			Phone.press(Phone.DOWN);
		}
		assertEquals(row, String.valueOf(list.getSelectedItem()));
	}

	/** Picks the command with this label from the options menu. */
	private static void command(String label) throws Exception {
		Phone.press(Phone.LEFT_SOFT);
		// The label's position in the menu is the number of DOWN presses, so the third entry takes
		// two presses before FIRE.
		for (int i = java.util.Arrays.asList(Phone.menu().split("\\|")).indexOf(label); i > 0; i--) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
	}

	private static void waitTop(final Class type) throws Exception {
		Phone.waitFor(() -> type.isInstance(Phone.top()));
	}

	/** Disconnects on the account list and connects again: the roster comes anew from the stand-in. */
	private static void signInAgain() throws Exception {
		Phone.press(Phone.RIGHT_SOFT);
		command("Disconnect");
		Phone.waitFor(() -> Main.session == null);
		command("Connect");
		waitRows("Contacts|Bob");
		waitRows("dave.y");
		// the rest of the list and the ignore list follow
		Thread.sleep(1000L);
	}

	private static ChatScreen waitChat(final String contact) throws Exception {
		// Chats are looked up on the second account, so only contacts of that account are found.
		Phone.waitFor(() -> AppController.instance.findChat(new NamedId(YAHOO, contact)) != null);
		return AppController.instance.findChat(new NamedId(YAHOO, contact));
	}

	/** The conference chat on screen, once one shows. */
	private static ChatScreen waitConference() throws Exception {
		// The shown panel lives in a private field of ScreenStack; the wait holds until it is a
		// chat that belongs to a conference.
		Field current = ScreenStack.class.getDeclaredField("current");
		current.setAccessible(true);
		Phone.waitFor(() -> current.get(AppController.instance.screenStack) instanceof ChatScreen && ((ChatScreen) current.get(AppController.instance.screenStack)).getConference() != null);
		return (ChatScreen) current.get(AppController.instance.screenStack);
	}

	private static void waitText(final ChatScreen chat, final String text) throws Exception {
		Phone.waitFor(() -> chatText(chat).indexOf(text) >= 0);
	}

	private static Peer peer(String user) throws Exception {
		Peer peer = new Peer(user, "secret");
		peer.signIn(0, user + ".y", user + "pw");
		return peer;
	}

	private static void waitDialog(String text) throws Exception {
		assertEquals(text, Phone.dialog());
	}

	/** The texts of a chat: events and message blocks (caption: text). */
	private static String chatText(ChatScreen chat) throws Exception {
		Field list = ChatScreen.class.getDeclaredField("messageList");
		Field editor = CopyableTextField.class.getDeclaredField("editor");
		list.setAccessible(true);
		editor.setAccessible(true);
		Vector items = ((FormPanel) list.get(chat)).getItems();
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			Object item = items.elementAt(i);
			if (item instanceof TextEditor) {
				// Event lines drop their bracketed prefixes, and bubble captions drop their
				// parenthesized times, so the texts compare without the clock; a bubble titled
				// "(…) Bob" holding "hi alice" gives "Bob: hi alice".
				text.append(((TextEditor) item).getContent().replaceAll("\\[.*?\\] ", ""));
			} else {
				text.append(((Component) item).title.replaceAll("\\(.*?\\) ", "")).append(": ").append(((TextEditor) editor.get(item)).getContent());
			}
			text.append('|');
		}
		return text.toString();
	}

	@Test
	public void addsABuddyThatAcceptsOrRefuses() throws Exception {
		Peer erin = peer("erin");
		// Erin's first frame with opcode 2 must carry the fields "Friends" and "0".
		assertArrayEquals(new String[] { "Friends", "0" }, Peer.fields(erin.await(2)));
		command("Add buddy");
		Phone.type("erin.y");
		Phone.press(Phone.LEFT_SOFT);
		assertArrayEquals(new String[] { "alice.y", "Please add me to your list", "alice.y" }, Peer.fields(erin.await(10)));
		// A "1" in erin's answer refuses the request, and the phone reports it as a removal.
		erin.send(11, 0, "alice.y\0" + "1\0");
		waitDialog("erin.y has removed you from their buddy list.");
		Phone.press(Phone.RIGHT_SOFT);

		command("Add buddy");
		Phone.type("erin.y");
		// In the add form the keys move to a group choice and pick another group, which puts erin
		// under Work once she accepts with "0".
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.LEFT_SOFT);
		erin.await(10);
		erin.send(11, 0, "alice.y\0" + "0\0");
		waitGroup("Work", "|erin.y|");

		command("Add buddy");
		Phone.type("bob.y");
		Phone.press(Phone.LEFT_SOFT);
		waitDialog("This buddy is already in your list.");
		// One soft key closes the dialog and the second one closes the add form.
		Phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
		erin.close();
	}

	@Test
	public void answersAnAddRequest() throws Exception {
		Peer frank = peer("frank");
		frank.send(10, 0, "alice.y\0Friends\0");
		waitDialog("frank.y wants to add you to their buddy list: Please add me to your list. Accept?");
		Phone.press(Phone.RIGHT_SOFT);
		// Refusing sends a frame with opcode 11 whose fields are "x" and alice's name.
		assertArrayEquals(new String[] { "x", "alice.y" }, Peer.fields(frank.await(11)));

		frank.send(10, 0, "alice.y\0Friends\0");
		Phone.dialog();
		Phone.press(Phone.LEFT_SOFT);
		// Accepting answers with five fields, then the phone offers to add frank back; the add
		// form sends a request with opcode 10 from alice.
		assertArrayEquals(new String[] { "0", "Friends", "alice.y", "0", "alice.y" }, Peer.fields(frank.await(11)));
		waitDialog("Add frank.y to your buddy list too?");
		Phone.press(Phone.LEFT_SOFT);
		waitTop(AddBuddyForm.class);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals("alice.y", Peer.fields(frank.await(10))[0]);
		// frank refuses in turn, which takes him off alice's list on the stand-in again
		frank.send(11, 0, "alice.y\0" + "1\0");
		waitDialog("frank.y has removed you from their buddy list.");
		Phone.press(Phone.RIGHT_SOFT);
		frank.close();
	}

	@Test
	public void movesABuddyToAnotherGroup() throws Exception {
		select(roster, "Carol");
		command("Move buddy");
		Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.LEFT_SOFT);
		waitGroup("Work", "|Carol|");
		assertEquals("|Bob|", group("Friends"));
		signInAgain();
		assertEquals("|Bob|", group("Friends"));
		waitGroup("Work", "|Carol|");
	}

	@Test
	public void createsAGroup() throws Exception {
		command("Create group");
		Phone.press(Phone.DOWN);
		Phone.type("Family");
		Phone.press(Phone.LEFT_SOFT);
		waitRows("Family");
		signInAgain();
		waitRows("Family");
	}

	@Test
	public void sendsAMessageToAGroup() throws Exception {
		Peer bob = peer("bob");
		command("Group message");
		Phone.type("hello friends");
		GroupMessageForm form = (GroupMessageForm) Phone.top();
		// Walks the form down until the focused item is the checkbox labeled Friends, so the test
		// doesn't rely on the order of the form's items.
		for (int i = 0; i < form.getItemCount() && !(form.getFocused() instanceof Checkbox && ((Checkbox) form.getFocused()).getText().equals("Friends")); i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		command("Send");
		assertArrayEquals(new String[] { "alice.y", "hello friends" }, Peer.fields(bob.await(3)));
		bob.close();
	}

	@Test
	public void chatsWithAContactPickedFromTheList() throws Exception {
		Peer carol = peer("carol");
		command("Chat with...");
		waitTop(ContactPicker.class);
		select((BaseWidget) Phone.top(), "Carol");
		Phone.press(Phone.FIRE);
		assertTrue(waitChat("carol.y").isShown());
		Phone.type("hi carol");
		// In a chat, FIRE sends the typed text, as a menu pick does in other tests.
		Phone.press(Phone.FIRE);
		assertArrayEquals(new String[] { "alice.y", "hi carol" }, Peer.fields(carol.await(3)));
		carol.close();
	}

	@Test
	public void keepsTheIgnoreList() throws Exception {
		command("Ignore list");
		Phone.press(Phone.DOWN, Phone.FIRE);
		IgnoreListScreen list = (IgnoreListScreen) ScreenManager.getInstance().getMainScreen();
		assertEquals("|mallory.y|", rows(list));
		// The errors and names go in pairs: a null error means that adding must succeed with no
		// dialog, the second zed.y is a duplicate, and bob.y is refused because he is a buddy.
		String[] errors = { null, "zed.y is already in your ignore list.", "bob.y is in your buddy list as Bob. Remove the buddy first." };
		String[] names = { "zed.y", "zed.y", "bob.y" };
		for (int i = 0; i < names.length; i++) {
			command("Add");
			waitTop(InputPromptScreen.class);
			Phone.type(names[i]);
			command("OK");
			if (errors[i] != null) {
				waitDialog(errors[i]);
				Phone.press(Phone.RIGHT_SOFT);
			}
		}
		assertEquals("|mallory.y|zed.y|", rows(list));
		command("Remove");
		waitDialog("Remove mallory.y from your ignore list?");
		Phone.press(Phone.LEFT_SOFT);
		assertEquals("|zed.y|", rows(list));

		Phone.press(Phone.RIGHT_SOFT);
		signInAgain();
		command("Ignore list");
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals("|zed.y|", rows(list));
	}

	@Test
	public void ignoresAStrangerFromTheChat() throws Exception {
		Peer frank = peer("frank");
		frank.send(3, 0, "alice.y\0hi there\0");
		ChatScreen chat = waitChat("frank.y");
		chat.show();
		command("Ignore buddy");
		waitDialog("Ignore frank.y?");
		Phone.press(Phone.LEFT_SOFT);
		// The message sent next only counts once the ignore list of the account holds frank.y.
		Phone.waitFor(() -> Main.findAccount(YAHOO).ignoreList.contains("frank.y"));
		frank.send(3, 0, "alice.y\0ignored\0");

		AppController.instance.showRoster();
		command("Ignore list");
		Phone.press(Phone.DOWN, Phone.FIRE);
		select((BaseWidget) ScreenManager.getInstance().getMainScreen(), "frank.y");
		command("Remove");
		Phone.dialog();
		Phone.press(Phone.LEFT_SOFT);
		frank.send(3, 0, "alice.y\0heard again\0");
		// Waiting for the later message gives the one sent while ignored time to have arrived
		// before checking that it never showed.
		waitText(chat, "heard again");
		assertFalse(chatText(chat).contains("ignored"));
		frank.close();
	}

	@Test
	public void hostsAConference() throws Exception {
		Peer bob = peer("bob");
		Peer carol = peer("carol");
		command("Conference");
		Phone.press(Phone.DOWN, Phone.FIRE);
		ChatScreen chat = waitConference();
		for (String contact : new String[] { "Bob", "Carol" }) {
			command("Invite to conference");
			waitTop(ContactPicker.class);
			select((BaseWidget) Phone.top(), contact);
			Phone.press(Phone.FIRE);
			waitDialog(contact + " has been invited to the conference.");
			Phone.press(Phone.RIGHT_SOFT);
		}
		String conference = chat.getConference().address;
		// Each invite reaches the Peer as a frame with opcode 81 carrying the conference address,
		// the host and the invitation text.
		assertArrayEquals(new String[] { conference, "alice.y", "Join my conference" }, Peer.fields(bob.await(81)));
		carol.await(81);
		// A "1" in the answer declines and a "0" accepts; only an acceptance makes the phone
		// confirm to the guest with a frame with opcode 83 and the event line.
		carol.send(82, 0, conference + "\0alice.y\0" + "1\0");
		waitDialog("Carol declined the conference invitation: declined");
		Phone.press(Phone.RIGHT_SOFT);
		bob.send(82, 0, conference + "\0alice.y\0" + "0\0");
		assertArrayEquals(new String[] { conference, "alice.y", "0" }, Peer.fields(bob.await(83)));
		waitText(chat, "Bob joined the conference.");
		Phone.type("hi bob");
		Phone.press(Phone.FIRE);
		assertArrayEquals(new String[] { conference, "alice.y", "hi bob" }, Peer.fields(bob.await(84)));
		bob.send(84, 0, conference + "\0hi alice\0");
		waitText(chat, "Bob: hi alice");

		command("Show participants");
		waitTop(CenteredPanel.class);
		assertEquals("|Bob|", rows((BaseWidget) Phone.top()));
		Phone.press(Phone.RIGHT_SOFT);
		// The participants panel must close before it is opened again, or waitTop could find the
		// old panel.
		Phone.waitFor(() -> Phone.top() == null);
		command("Show participants");
		waitTop(CenteredPanel.class);
		Phone.press(Phone.FIRE);
		assertTrue(waitChat("bob.y").isShown());

		// An avatar stored under a key that no contact uses must be dropped by pruneAvatars.
		Main.instance.avatarImages.put("0x", Image.createImage(1, 1));
		AppController.instance.pruneAvatars();
		assertFalse(Main.instance.avatarImages.containsKey("0x"));

		chat.show();
		command("Leave conference");
		// Leaving sends a frame with opcode 83 with "1" and takes the conference chat off the
		// screen stack.
		assertArrayEquals(new String[] { conference, "alice.y", "1" }, Peer.fields(bob.await(83)));
		assertFalse(AppController.instance.screenStack.contains(chat));
		bob.close();
		carol.close();
	}

	@Test
	public void joinsOrDeclinesAConference() throws Exception {
		Peer bob = peer("bob");
		Peer carol = peer("carol");
		bob.send(81, 0, "party\0alice.y\0");
		waitDialog("Bob invites you to a conference: Join my conference. Join?");
		// Joining answers bob with a frame with opcode 83 with "0" and opens the conference chat.
		Phone.press(Phone.LEFT_SOFT);
		assertArrayEquals(new String[] { "party", "alice.y", "0" }, Peer.fields(bob.await(83)));
		ChatScreen chat = waitConference();
		waitText(chat, "Bob joined the conference.");
		bob.send(81, 0, "party\0carol.y\0");
		carol.await(81);
		carol.send(82, 0, "party\0bob.y\0" + "0\0");
		waitText(chat, "Carol joined the conference.");
		Phone.type("hello all");
		Phone.press(Phone.FIRE);
		assertArrayEquals(new String[] { "party", "alice.y", "hello all" }, Peer.fields(bob.await(84)));
		// A message typed in the conference goes to both participants as a frame with opcode 84
		// from alice.
		assertArrayEquals(new String[] { "party", "alice.y", "hello all" }, Peer.fields(carol.await(84)));
		carol.send(84, 0, "party\0from carol\0");
		waitText(chat, "Carol: from carol");
		assertArrayEquals(new String[] { "party", "carol.y", "from carol" }, Peer.fields(bob.await(84)));
		// A frame with opcode 85 carrying only the conference name removes carol and adds a "left"
		// event.
		carol.send(85, 0, "party");
		waitText(chat, "Carol left the conference.");

		bob.send(81, 0, "other\0alice.y\0");
		Phone.dialog();
		Phone.press(Phone.RIGHT_SOFT);
		// Refusing the second invitation answers with a frame with opcode 82 whose last field is
		// "declined".
		assertArrayEquals(new String[] { "other", "alice.y", "declined" }, Peer.fields(bob.await(82)));
		bob.close();
		carol.close();
	}
}
