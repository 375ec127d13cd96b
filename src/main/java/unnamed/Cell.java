/*
 * Base for a paintable row. Subclasses supply paint, which takes a graphics context, x, y and w,
 * and getHeight; position and visible hold per-row state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public abstract class Cell
{
    public int position;
    protected boolean visible = true;

    static
    {
        CalraRel.classLoaded("by");
    }
    
    public abstract void paint(Graphics g, int x, int y, int w);
    public abstract int getHeight();

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("by");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
