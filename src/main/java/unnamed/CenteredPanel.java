/*
 * Shows a framed popup sized to three quarters of the area it is given and centered in that area,
 * layered over the root panel through the shared screen manager. setSize records the full size
 * before the base class shrinks the panel, and position uses both values to center it, so setSize
 * must run before position. show and hide push and pop the panel, and a tap outside its bounds
 * pops it too.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * Panel shown centered at three quarters of the available size.
 */
public final class CenteredPanel extends BaseWidget {
    
    private int preferredWidth;
    private int preferredHeight;

    static {
        CalraRel.classLoaded("bi");
    }
    
    /**
     * Creates a centered panel on the root panel.
     */
    public CenteredPanel() {
        super(Component.screenManager);
    }
    
    
    protected void setSize(int w, int h) {
        this.preferredWidth = w;
        this.preferredHeight = h;
        super.setSize(w*3/4, h*3/4);
    }   
    
    protected void position(int x, int y) {
        // The x and y passed in are ignored: a 240 by 320 area gives a 180 by 240 panel placed at
        // 30, 40.
        super.position((this.preferredWidth-this.width)/2, (this.preferredHeight-this.height)/2);
    } 
    
    protected void paintBackground(Graphics g) {
        g.setClip(left-1, top-1, this.width +2, this.height +2);
        ScreenManager.drawStretchedFrame(g, ThemeLoader.popupFrame, left-1, top-1, this.width +2, this.height +2);
    }
    

    protected boolean onPointerPressed(int x, int y) {
        if (x >= left && y >= top && x <= right && y <= bottom) {
            return super.onPointerPressed(x, y);
        } else {
            Component.screenManager.popScreen(this);
            return true;
        }
    }
    
    /**
     * Shows this panel.
     */
    public void show() {
        Component.screenManager.pushScreen(this);
    }
    
    /**
     * Hides this panel.
     */
    public void hide() {
        Component.screenManager.popScreen(this);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bi");
    }

    public static void staticSuperCleaningRoutine() {
    }
    
}
