package unnamed;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import cn.uc.application.app.WebClient;

/** Runs the browser in MicroEmulator's headless device, in this JVM, and presses its keys. */
final class Browser {
	private Browser() {
	}

	/** rms "file" keeps the record stores in files under user.home. */
	static void start(String rms) throws Exception {
		Headless.main(new String[] { "--appclassloader", "system", "--rms", rms, "cn.uc.application.app.WebClient", "--propertiesjad", "webclient.jad" });
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return WebClient.mainScreen != null && current() == WebClient.mainScreen && Utils.active;
			}
		});
	}

	static Displayable current() {
		return WebClient.instance == null ? null : Display.getDisplay(WebClient.instance).getCurrent();
	}

	static void press(int... keys) throws Exception {
		for (int key : keys) {
			MIDletBridge.getMIDletAccess(WebClient.instance).getDisplayAccess().keyPressed(key);
			MIDletBridge.getMIDletAccess(WebClient.instance).getDisplayAccess().keyReleased(key);
			Thread.sleep(100L);
		}
	}

	/** Presses the soft button of the current screen's command with this label. */
	static void command(String label) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess(WebClient.instance).getDisplayAccess();
		Vector commands = display.getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command command = ((CommandUI) commands.elementAt(i)).getCommand();
			if (command.getLabel().equals(label)) {
				display.commandAction(command, display.getCurrent());
			}
		}
		Thread.sleep(100L);
	}

	/** The entries of the main screen's menu, each label and key. */
	static String menu() throws Exception {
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
