/*
 * Sends files and photos from the messenger and checks what arrives, with the gateway running in
 * this JVM, alice signed in on the phone and bob signed in as a Peer. Files are laid out under the
 * emulator's file system root c before the phone starts. The tests drive the Transfers menu, the
 * file chooser and the camera screens by key presses. They check the message bob gets, the bytes
 * fetched back from its URL, and the gateway's upload folder and log. A cancelled upload must
 * leave nothing stored.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import shm.mobile.shmessenger.Main;

public class TransferTest {
	/**
	 * The gateway keeps uploads here. It is relative to the working directory, as is the gateway's
	 * own folder.
	 */
	private static final File UPLOADS = new File("stubs/gateway/uploads");
	private static File root;
	private static final byte[] NOTES = "two lines\nof notes\n".getBytes();
	/**
	 * 40000 bytes, filled with seeded random data in start, so the content is the same on every
	 * run.
	 */
	private static final byte[] DATA = new byte[40000];
	private static Peer bob;

	@BeforeClass
	public static void start() throws Exception {
		// MicroEmulator's file system is the folder .microemulator/filesystem in the user's home; its folders are the roots.
		File home = Files.createTempDirectory("phone").toFile();
		System.setProperty("user.home", home.getPath());
		// The folder c is the file system's single root, listed as "c/".
		root = new File(home, ".microemulator/filesystem/c");
		new java.util.Random(7).nextBytes(DATA);
		write("docs/notes one.txt", NOTES);
		write("data/data.bin", DATA);
		// big.bin is made 256 MiB (256 << 20 = 268435456 bytes) so its upload is still going when
		// the test cancels it.
		File big = write("big/big.bin", new byte[0]);
		big.deleteOnExit();
		RandomAccessFile file = new RandomAccessFile(big, "rw");
		file.setLength(256L << 20);
		file.close();
		Phone.gateway();
		Phone.start();
		Phone.login("alice", "secret");
		Phone.addAccount(0, "alice.y", "alicepw");
		Phone.menu(0);
		Phone.waitForContact("0bob.y");
		bob = new Peer("bob", "secret");
		bob.signIn(0, "bob.y", "bobpw");
	}

	@Test
	public void sendsFileFromFolderToChatContact() throws Exception {
		// The first Send file lists just the root. RIGHT_SOFT closes the chooser, and it is then
		// reopened to walk into docs/.
		openChat();
		transfers("Send file");
		assertEquals("c/|", entries());
		Phone.press(Phone.RIGHT_SOFT);
		transfers("Send file");
		pick("c/", "docs/");
		assertEquals("..|notes one.txt|", entries());
		// ".." leads back to the root, so docs/ is entered again before the file is picked.
		pick("..", "docs/", "notes one.txt");
		// Bob gets opcode 3 with the sender in field 0 and, in field 1, the URL and size. The
		// space in the name shows as an underscore, and 19 bytes round to 0 KB.
		String[] message = Peer.fields(bob.await(3));
		assertEquals("alice.y", message[0]);
		assertTrue(message[1], message[1].endsWith("/notes_one.txt (0 KB)"));
		assertArrayEquals(NOTES, fetch(message[1].substring(0, message[1].indexOf(' '))));
		// The send puts the activity screen on the screen stack.
		assertTrue(AppController.instance.screenStack.contains(AppController.instance.activityScreen));
	}

	@Test
	public void sendsPhotoToChatContactAfterCancelAndRetake() throws Exception {
		openChat();
		transfers("Send photo");
		// The first preview is left with RIGHT_SOFT, which returns to the chat without sending.
		camera(CameraForm.class);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return ScreenManager.getInstance().getMainScreen() == AppController.instance.screenStack;
			}
		});
		transfers("Send photo");
		// FIRE takes a snapshot and shows it. RIGHT_SOFT goes back to the preview to retake it,
		// and LEFT_SOFT on the second snapshot sends it.
		Phone.press(Phone.FIRE);
		camera(ViewHelper.class);
		Phone.press(Phone.RIGHT_SOFT);
		CameraForm form = (CameraForm) camera(CameraForm.class);
		Phone.press(Phone.FIRE);
		camera(ViewHelper.class);
		byte[] photo = CameraForm.getSnapshotData(form);
		Phone.press(Phone.LEFT_SOFT);
		String[] message = Peer.fields(bob.await(3));
		// The photo gets a numeric name with .jpg, and the URL is the text before the first space.
		assertTrue(message[1], message[1].matches("http://.*/[0-9]+\\.jpg \\(\\d+ KB\\)"));
		assertArrayEquals(photo, fetch(message[1].substring(0, message[1].indexOf(' '))));
	}

	@Test
	public void sharesFileAndPhotoWithNoRecipient() throws Exception {
		// The gateway writes its "shared" notes to System.out in this JVM, so the output is
		// captured until the finally restores it.
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(log, true));
		try {
			// Transfers opened from the roster has no chat contact, so the gateway only notes the
			// file as shared.
			AppController.instance.screenStack.showPanel(AppController.instance.rosterScreen);
			transfers("Send file");
			pick("c/", "data/", "data.bin");
			shared(log, "data.bin");
			AppController.instance.screenStack.showPanel(AppController.instance.rosterScreen);
			transfers("Send photo");
			CameraForm form = (CameraForm) camera(CameraForm.class);
			Phone.press(Phone.FIRE);
			camera(ViewHelper.class);
			byte[] photo = CameraForm.getSnapshotData(form);
			Phone.press(Phone.LEFT_SOFT);
			assertArrayEquals(photo, Files.readAllBytes(new File(UPLOADS, shared(log, ".jpg")).toPath()));
		} finally {
			System.setOut(out);
		}
		assertArrayEquals(DATA, Files.readAllBytes(new File(UPLOADS, "data.bin").toPath()));
	}

	@Test
	public void cancelledUploadStopsAndStoresNothing() throws Exception {
		// An upload from an earlier run would otherwise satisfy the final check.
		new File(UPLOADS, "big.bin").delete();
		openChat();
		transfers("Send file");
		pick("c/", "big/", "big.bin");
		final ActivityScreen activity = AppController.instance.activityScreen;
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				// Cancelling only once progress is above 0 means the upload had really begun.
				return activity.getFocused() != null && ((ProgressBar) activity.getFocused()).getValue() > 0;
			}
		});
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return activity.getItemCount() == 0;
			}
		});
		// The pause gives the gateway time to drop the partial upload before the check.
		Thread.sleep(500L);
		assertFalse(new File(UPLOADS, "big.bin").exists());
	}

	private static File write(String name, byte[] content) throws Exception {
		File file = new File(root, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return file;
	}

	/** Picks the entries with these labels in the file chooser on top, one after another. */
	private static void pick(String... labels) throws Exception {
		// Each label is awaited first, because the chooser lists a folder's entries after opening
		// it.
		for (final String label : labels) {
			Phone.waitFor(new Phone.Check() {
				public boolean done() throws Exception {
					// Both sides are wrapped in "|" so only a whole label matches, and "docs/"
					// would not match inside a longer one.
					return ("|" + entries()).contains("|" + label + "|");
				}
			});
			Phone.press(down(entries(), label));
			Phone.press(Phone.FIRE);
		}
	}

	private static void openChat() throws Exception {
		Main.instance.openChat(0, "bob.y");
		// openChat shows the chat without a screen to wait for, so the pause lets it appear before
		// keys are pressed.
		Thread.sleep(1000L);
	}

	/** Opens Transfers in the menu of the screen shown and picks the entry with that label. */
	private static void transfers(String entry) throws Exception {
		// Each menu is read after it opens, so the DOWN counts match its actual entries.
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(down(Phone.menu(), "Transfers"));
		Phone.press(Phone.FIRE);
		Phone.press(down(Phone.menu(), entry));
		Phone.press(Phone.FIRE);
		Thread.sleep(300L);
	}

	private static int[] down(String menu, String label) {
		// The label's index gives the number of DOWN presses: in "c/|", "c/" is at 0, so no key is
		// pressed. A label not in the menu gives -1, and new int[-1] throws
		// NegativeArraySizeException.
		int[] keys = new int[Arrays.asList(menu.split("\\|")).indexOf(label)];
		Arrays.fill(keys, Phone.DOWN);
		return keys;
	}

	/** The entries of the file chooser on top, once listed. */
	private static String entries() throws Exception {
		Phone.waitFor(new Phone.Check() {
			// The chooser is read only once it has entries, since its listing comes after it
			// shows.
			public boolean done() throws Exception {
				return Phone.top() instanceof FileChooser && ((FileChooser) Phone.top()).getItemCount() > 0;
			}
		});
		StringBuffer labels = new StringBuffer();
		FileChooser chooser = (FileChooser) Phone.top();
		for (int i = 0; i < chooser.getItemCount(); i++) {
			labels.append(((ListEntry) chooser.getItem(i)).label).append('|');
		}
		return labels.toString();
	}

	/** The camera's preview (or with a snapshot taken, its view), once shown. */
	private static Component camera(final Class<?> screen) throws Exception {
		Phone.waitFor(new Phone.Check() {
			// The preview is a CameraForm. After a snapshot, the main screen is a ViewHelper.
			public boolean done() {
				return screen.isInstance(ScreenManager.getInstance().getMainScreen());
			}
		});
		return ScreenManager.getInstance().getMainScreen();
	}

	/** Waits for the gateway's note of a shared file whose name ends so; returns the name. */
	private static String shared(final ByteArrayOutputStream log, String end) throws Exception {
		// Group 1 is the shared name: any run of non-space characters ending in end. Each poll
		// matches against the whole log so far.
		final Matcher note = Pattern.compile("gateway: alice shared (\\S*" + end + ")").matcher("");
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return note.reset(log.toString()).find();
			}
		});
		return note.group(1);
	}

	private static byte[] fetch(String url) throws Exception {
		// Reads byte by byte until read returns -1, that is, to the end of the response.
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			bytes.write(b);
		}
		in.close();
		return bytes.toByteArray();
	}
}
