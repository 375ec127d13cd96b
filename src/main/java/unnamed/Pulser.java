package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * Base of the browser's drawn screens: paint hands a wrapped Graphics to drawScreen, key presses
 * go to handleFireKey, and requestRepaint asks for a frame from any thread.
 */
public abstract class Pulser extends Canvas
{
	static
	{
		CalraRel.classLoaded("ak");
	}

	public Pulser()
	{
	}

	protected void paint(Graphics graphics)
	{
		// Each frame gets a new wrapper around the platform Graphics.
		drawScreen(new GraphicsWrapper(graphics));
	}

	public abstract void drawScreen(GraphicsWrapper graphics);

	public void handleFireKey(int keyCode)
	{
	}

	/** Called by a TimedAction of kind 2. */
	public void tick()
	{
		requestRepaint();
	}

	/**
	 * serviceRepaints waits until the queued paint has run, so the frame is drawn before this
	 * returns.
	 */
	public final void requestRepaint()
	{
		repaint();
		serviceRepaints();
	}

	/**
	 * Only presses reach handleFireKey; repeats and releases do nothing here.
	 */
	public void __keyPressed(int keyCode)
	{
		handleFireKey(keyCode);
	}

	public void __keyRepeated(int keyCode)
	{
	}

	public void __keyReleased(int keyCode)
	{
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("ak");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
