/*
 * Stand-in for the JSR-135 VideoControl interface (not served by any registry), with the members the code calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setDisplayLocation(int x, int y);

	int getDisplayWidth();

	int getDisplayHeight();

	void setVisible(boolean visible);

	void setDisplaySize(int width, int height) throws MediaException;

	void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

	int getSourceWidth();

	int getSourceHeight();

	/**
	 * Unlike JSR-135, declares no MediaException.
	 */
	byte[] getSnapshot(String imageType);
}
