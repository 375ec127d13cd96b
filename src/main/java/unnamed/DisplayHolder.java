/*
 * Full-screen canvas that hosts the screen manager. Until the manager is visible, laid out and
 * allowed to repaint, it paints a loading screen; after that it hands painting to the manager. It
 * forwards size changes, show and hide notices and pointer events to the manager. Key events go to
 * global handlers, and the __key methods pass them on to the manager. showNotify sizes the manager
 * on its first showing and then makes it visible and active. hideNotify stops key repeats before
 * deactivating it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.FakeDisplay;
import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

final class DisplayHolder extends Canvas implements PublicKeys {
	private final String loadingText;
	FakeDisplay display;
	private Image logo;
	private ScreenManager screenManager;

	static {
		CalraRel.classLoaded("cl");
	}

	public DisplayHolder(ScreenManager screenManager, FakeDisplay display) {
		this.screenManager = screenManager;
		this.loadingText = Strings.get("shGUIMsgLoading");

		try {
			// If the icon cannot be loaded, logo stays null and the loading screen shows only the
			// text.
			this.logo = Image.createImage(CalraRel.getResourceAsStream(this.getClass(), "/icon.png", "cl"));
		} catch (Exception err) {
			err.printStackTrace();
		}

		this.display = display;
		super.setFullScreenMode(true);
	}

	public final void paint(Graphics graphics) {
		try {
			// Resets the clip to the whole canvas before each paint.
			graphics.setClip(0, 0, super.getWidth(), super.getHeight());
			if (this.screenManager.visible && this.screenManager.laidOut && ScreenManager.canRepaint) {
				if (this.logo != null) {
					// The logo is released the first time the real UI paints, so any later loading
					// screen shows text only.
					this.logo = null;
				}

				this.screenManager.paint(graphics, true);
			} else {
				// loading screen: logo with the loading text below it
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, super.getWidth(), super.getHeight());
				if (this.logo != null) {
					graphics.drawImage(this.logo, super.getWidth() / 2, super.getHeight() / 2 - 10, Graphics.TOP | Graphics.HCENTER);
				}

				graphics.setColor(4228798);
				graphics.setFont(ScreenManager.fontMediumBold);
				// The text centre is shifted right by half the width of "...". For example, a
				// 240-wide screen with "..." 12 wide gives x 126. The text goes one logo height
				// below the middle of the screen.
				graphics.drawString(this.loadingText, (super.getWidth() + ScreenManager.fontMediumBold.stringWidth("...")) / 2, super.getHeight() / 2 + (this.logo == null ? 0 : this.logo.getHeight()), Graphics.TOP | Graphics.HCENTER);
			}
		} catch (Exception err) {
			err.printStackTrace();
		}

	}

	protected final void sizeChanged(int width, int height) {
		this.screenManager.setSize(width, height);
		this.screenManager.repaintAll();
	}

	protected final void showNotify() {
		// The manager is sized here only if it has not been laid out yet; later size changes come
		// through sizeChanged.
		if (!this.screenManager.laidOut) {
			int width = super.getWidth();
			int height = super.getHeight();
			this.screenManager.setSize(width, height);
		}

		this.screenManager.setVisible(true);
		this.screenManager.setActive(true);
		this.screenManager.repaintTarget = this.screenManager;
		this.screenManager.repaintAll();
	}

	protected final void hideNotify() {
		// The key timer is cancelled first so no repeats fire while the canvas is hidden.
		this.screenManager.keyTimer.cancel();
		this.screenManager.setActive(false);
		this.screenManager.setVisible(false);
	}

	public void keyReleased(int keyCode) {
		CalraRel.globalKeyReleased(this, keyCode);
	}

	public void keyPressed(int keyCode) {
		CalraRel.globalKeyPressed(this, keyCode);
	}

	public void keyRepeated(int keyCode) {
		CalraRel.globalKeyRepeated(this, keyCode);
	}

	protected final void pointerPressed(int x, int y) {
		// The flag is set on the first pointer press and stays set.
		if (!ScreenManager.debugStub) {
			ScreenManager.debugStub = true;
		}

		try {
			// Exceptions are printed here so they never reach the platform's event thread.
			this.screenManager.onPointerPressed(x, y);
		} catch (Exception err) {
			err.printStackTrace();
		}

	}

	protected final void pointerReleased(int x, int y) {
		try {
			this.screenManager.onPointerReleased(x, y);
		} catch (Exception err) {
			err.printStackTrace();
		}

	}

	protected final void pointerDragged(int x, int y) {
		try {
			this.screenManager.onPointerDragged(x, y);
		} catch (Exception err) {
			err.printStackTrace();
		}

	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("cl");
	}

	public void __keyPressed(int keyCode) {
		try {
			this.screenManager.onKeyPressed(keyCode);
		} catch (Exception err) {
			err.printStackTrace();
		}

	}

	public void __keyRepeated(int keyCode) {
		this.screenManager.keyTimer.repeat(keyCode);
	}

	public void __keyReleased(int keyCode) {
		try {
			this.screenManager.onKeyReleased(keyCode);
		} catch (Exception err) {
			err.printStackTrace();
		}

	}

	public static void staticSuperCleaningRoutine() {
	}
}
