package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import shm.mobile.shmessenger.Main;

/** Runs the messenger in MicroEmulator's headless device, in this JVM, and presses its keys. */
final class Phone {
	/**
	 * Negative key codes are the soft, fire and arrow keys. Positive codes are characters, as
	 * type() uses them.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2;

	private Phone() {
	}

	static void start() throws Exception {
		start("memory", "shmessenger.jad");
	}

	/** rms "file" keeps the record stores in files under user.home, so a later start finds them. */
	static void start(String rms, String jad) throws Exception {
		// The messenger runs in this JVM on the system class loader, so tests reach its static
		// fields such as Main.instance directly.
		Headless.main(new String[] { "--appclassloader", "system", "--impl", "phone.FileSystem", "--rms", rms,
				"shm.mobile.shmessenger.Main", "--propertiesjad", jad });
		// Returns only once Main and AppController exist and a screen is current.
		waitFor(new Check() {
			public boolean done() {
				return Main.instance != null && AppController.instance != null && Display.getDisplay(Main.instance).getCurrent() != null;
			}
		});
	}

	interface Check {
		boolean done() throws Exception;
	}

	static void waitFor(Check check) throws Exception {
		// Polls every 50 ms for up to 20 s. An exception from the check ends the wait at once.
		long end = System.currentTimeMillis() + 20000L;
		while (!check.done()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50L);
		}
	}

	static void press(int... keys) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess(Main.instance).getDisplayAccess();
		for (int key : keys) {
			display.keyPressed(key);
			display.keyReleased(key);
			// The pause lets the app handle each key before the next one.
			Thread.sleep(100L);
		}
	}

	/** Multi-tap: each string is one character, the same key pressed that many times; a pause commits it. */
	static void tap(int key, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			press(key);
		}
		Thread.sleep(1000L);
	}

	/** Types with the keys of a full keyboard (key code = character). */
	static void type(String text) throws Exception {
		for (int i = 0; i < text.length(); i++) {
			// Each char is widened to an int key code.
			press(text.charAt(i));
		}
	}

	/** The gateway user and password on the account list. */
	static void login(String user, String password) throws Exception {
		type(user);
		press(DOWN);
		type(password);
	}

	/** Options, Add account, the service's entry (in the submenu's order), the account's name and password, Set. */
	static void addAccount(int entry, String name, String password) throws Exception {
		menu(1);
		for (int i = 0; i < entry; i++) {
			press(DOWN);
		}
		press(FIRE);
		type(name);
		press(DOWN);
		type(password);
		// The first options entry sets the new account.
		menu(0);
	}

	/** Waits until Main holds this contact, that is until its account has signed in, and the contact list shows. */
	static void waitForContact(final String key) throws Exception {
		waitFor(new Check() {
			public boolean done() throws Exception {
				// Also waits until the screen stack is the main screen, so the contact list is
				// showing.
				return contact(key) != null && ScreenManager.getInstance().getMainScreen() == AppController.instance.screenStack;
			}
		});
	}

	/** Waits until this account has signed in and its sign-in pass has ended, its message gone. */
	static void waitForSignIn(final BuddyInfo account) throws Exception {
		waitFor(new Check() {
			public boolean done() throws Exception {
				return account.online && !messageShowing();
			}
		});
	}

	/** Whether the screen's message box (such as "Signing in..." or "Fetching themes...") shows. */
	static boolean messageShowing() throws Exception {
		Field toast = ScreenManager.class.getDeclaredField("messageBox");
		toast.setAccessible(true);
		// messageBox is static, hence get(null).
		return Toast.isShowing((Toast) toast.get(null));
	}

	static void menu(int entry) throws Exception {
		press(LEFT_SOFT);
		for (int i = 0; i < entry; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** The text of the dialog on top, once one shows. */
	static String dialog() throws Exception {
		waitFor(new Check() {
			public boolean done() throws Exception {
				return top() instanceof InfoDialog;
			}
		});
		Field field = InfoDialog.class.getDeclaredField("messageView");
		field.setAccessible(true);
		return ((TextEditor) field.get(top())).getContent();
	}

	/** Starts the gateway stand-in in this JVM (plain port 6652, HTTP and CONNECT port 18080). */
	static void gateway() throws Exception {
		Thread server = new Thread() {
			public void run() {
				try {
					gateway.Gateway.main(new String[] { "stubs/gateway", "6652", "18080" });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// As a daemon, the thread does not keep the JVM alive after the tests. The fixed 1.5 s
		// sleep is the only wait for the gateway to listen.
		server.setDaemon(true);
		server.start();
		Thread.sleep(1500L);
	}

	static NamedId contact(String key) throws Exception {
		Field field = Main.class.getDeclaredField("contacts");
		field.setAccessible(true);
		// Contacts are keyed by strings such as "0bob.y"; an absent key gives null.
		return (NamedId) ((java.util.Hashtable) field.get(Main.instance)).get(key);
	}

	static Component top() throws Exception {
		Field field = ScreenManager.class.getDeclaredField("topScreen");
		field.setAccessible(true);
		return (Component) field.get(ScreenManager.getInstance());
	}

	/** The screen painted anew into an image: its pixels (RGB), row by row, as wide as the canvas. */
	static int[] screen() throws Exception {
		Canvas canvas = ScreenManager.getCanvas();
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		Field target = ScreenManager.class.getDeclaredField("repaintTarget");
		target.setAccessible(true);
		// Paints under treeLock with repaintTarget cleared first, so the component tree cannot
		// change mid-paint.
		synchronized (Component.treeLock) {
			target.set(ScreenManager.getInstance(), null);
			ScreenManager.getInstance().paint(image.getGraphics(), true);
		}
		int[] pixels = new int[canvas.getWidth() * canvas.getHeight()];
		image.getRGB(pixels, 0, canvas.getWidth(), 0, 0, canvas.getWidth(), canvas.getHeight());
		return pixels;
	}

	/** The labels of the entries of the open popup menu. */
	static String menu() throws Exception {
		StringBuffer labels = new StringBuffer();
		BaseWidget menu = (BaseWidget) top();
		for (int i = 0; i < menu.getItemCount(); i++) {
			// Every entry must be a MenuItem, or the cast fails. Each label is followed by a bar,
			// as in "Connect|Exit|".
			labels.append(((MenuItem) menu.getItem(i)).label).append('|');
		}
		return labels.toString();
	}
}
