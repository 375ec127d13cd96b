/*
 * Centred popup message drawn over the screen manager's area, showing a frame, the text and the
 * theme sprite. The first show adds it to screenManager as a child and starts a RefreshThread for
 * it if none is held. A later show while it is visible only changes the text and redoes size,
 * position and repaint. hide removes it, and clearHideThread drops the thread reference so the
 * next show starts a new one. Layout, show and hide all lock treeLock.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class Toast extends Component
{
    private String text;
    private boolean showing;
    private RefreshThread hideThread;
    
    private int textX, textY, centerX, topY;

    static
    {
        CalraRel.classLoaded("cc");
    }
    
    public Toast()
    {
        super(screenManager);
    }

    protected final void setSize(int scheduledWidth, int scheduledHeight)
    {
        synchronized (treeLock)
        {
            int th = ScreenManager.fontSmallBold.stringWidth(text);
            
            // Width is the text width, at least 16, plus 16 of margin; for example, a 40-pixel
            // text gives 56.
            width = Math.max(16, th) + 16;
            // Height stacks the sprite, one text line and 16 pixels of padding.
            height = ThemeLoader.themeSprite.getHeight()
                + 16 + ScreenManager.fontSmallBold.getHeight();
            
            laidOut = true;
        }
    }
    
    protected final void position(int x, int y)
    {
        synchronized (treeLock)
        {
            int rootX = screenManager.left, rootY = screenManager.top;
            
            // The incoming coordinates are replaced, so the toast always centres itself on the
            // screen manager's area.
            x = rootX + (screenManager.width - width) / 2;
            y = rootY + (screenManager.height - height) / 2;
            
            // The sprite is centred horizontally and sits 6 pixels above the bottom edge; the text
            // is centred 6 pixels below the top.
            textX = x + (width - 
                ThemeLoader.themeSprite.getHeight()) / 2;
            textY = y + height - 6 - 
                ThemeLoader.themeSprite.getHeight();
            centerX = x + (width / 2);
            topY = y + 6;
            
            super.position(x, y);
        }
    }
    
    protected final void paint(Graphics g, boolean force)
    {
        // Nothing is drawn before setSize has run or after hide.
        if (!laidOut || !showing)
            return;
            
        g.setClip(screenManager.left, screenManager.top, screenManager.getWidth(), screenManager.getHeight());
        ScreenManager.drawStretchedFrame(g, ThemeLoader.popupFrame, left, top, width, height);
            
        // paint text
        g.setColor(ThemeLoader.toastTextColor);
        g.setFont(ScreenManager.fontSmallBold);
        g.drawString(text, centerX, topY, Graphics.TOP | Graphics.HCENTER);
        
        ThemeLoader.themeSprite.setPosition(textX, textY);
        ThemeLoader.themeSprite.paint(g);
    }
    
    public final void show(String msg)
    {
        synchronized (treeLock)
        {
            text = msg;
            if (!showing)
            {
                showing = true;
                if (hideThread == null)
                {
                    hideThread = new RefreshThread(this);
                    hideThread.start();
                }
                screenManager.addChild(this);
            }
            else
            {
                // The text has changed, so size and position are recomputed from it before the
                // repaint.
                setSize(width, height);
                position(left, top);
                screenManager.repaint();
            }
        }
    }
    
    public final void hide()
    {
        synchronized (treeLock)
        {
            showing = false;
            screenManager.removeChild(this);
        }
    }

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("cc");
	}

	static boolean isShowing(Toast toast) {
	    return toast.showing;
	}

	public static void staticSuperCleaningRoutine() {
	}

	static void clearHideThread(Toast toast, RefreshThread thread) {
	    toast.hideThread = null;
    }

}
