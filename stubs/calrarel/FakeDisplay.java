/*
 * Stand-in for the runtime layer's display: hands each call on to the MIDP Display of the MIDlet.
 */
package calrarel;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class FakeDisplay {
	private final Display display;

	private FakeDisplay(Display display) {
		this.display = display;
	}

	public static FakeDisplay getDisplay(FakeMIDlet midlet) {
		return new FakeDisplay(Display.getDisplay(midlet));
	}

	public Displayable getCurrent() {
		return this.display.getCurrent();
	}

	public void setCurrent(Displayable next) {
		this.display.setCurrent(next);
	}

	public boolean vibrate(int duration) {
		return this.display.vibrate(duration);
	}

	public boolean flashBacklight(int duration) {
		return this.display.flashBacklight(duration);
	}
}
