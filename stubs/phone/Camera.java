/*
 * Stand-in for a phone camera (JSR-135 capture player), which can't be had here: a player whose VideoControl is
 * itself; its source is 320x240 and its snapshot is a JPEG picture it draws (a colour sweep that moves with the time).
 */
package phone;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.media.Control;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

/**
 * A capture player that is its own VideoControl; its lifecycle calls set the state without
 * JSR-135's state checks, and getSnapshot encodes a clock-shifted 320x240 hue sweep as JPEG.
 */
public final class Camera implements Player, VideoControl {
	private int state = UNREALIZED;
	private int width = 320, height = 240;

	public void realize() {
		state = REALIZED;
	}

	public void prefetch() {
		state = PREFETCHED;
	}

	public void start() {
		state = STARTED;
	}

	public void stop() {
		state = PREFETCHED;
	}

	public void deallocate() {
		state = REALIZED;
	}

	public void close() {
		state = CLOSED;
	}

	public long setMediaTime(long now) {
		return 0;
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return "video/x-raw";
	}

	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener listener) {
	}

	public void removePlayerListener(PlayerListener listener) {
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	public Control getControl(String type) {
		return type.endsWith("VideoControl") ? this : null;
	}

	public Object initDisplayMode(int mode, Object arg) {
		return null;
	}

	public void setDisplayLocation(int x, int y) {
	}

	public int getDisplayWidth() {
		return width;
	}

	public int getDisplayHeight() {
		return height;
	}

	public void setVisible(boolean visible) {
	}

	public void setDisplaySize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setDisplayFullScreen(boolean fullScreenMode) {
	}

	public int getSourceWidth() {
		return 320;
	}

	public int getSourceHeight() {
		return 240;
	}

	/**
	 * imageType is ignored and the result is always JPEG, while JSR-135 uses it to choose the
	 * encoding, PNG for null.
	 */
	public byte[] getSnapshot(String imageType) {
		BufferedImage picture = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = picture.createGraphics();
		for (int x = 0; x < 320; x++) {
			g.setColor(Color.getHSBColor(x / 320f + System.currentTimeMillis() % 10000 / 10000f, 0.6f, 0.9f));
			g.drawLine(x, 0, x, 239);
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		try {
			ImageIO.write(picture, "jpeg", jpeg);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return jpeg.toByteArray();
	}
}
