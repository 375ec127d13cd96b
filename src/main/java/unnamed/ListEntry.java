/*
 * Draws one list row: a label in the theme's entry color or a set color, with an optional icon
 * before it. Row height follows the small bold font, with a floor of 18 pixels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * List entry with a label and an optional icon.
 */
public class ListEntry extends Cell {
    
    public String label;
    public Image icon;   

    /**
     * -1 means the theme's entry text color is used; any other value is drawn as is.
     */
    protected int color = -1;

    static {
        CalraRel.classLoaded("bl");
    }

    /**
     * Creates an entry.
     * 
     * @param label          the label
     * @param icon           associated icon
     */
    public ListEntry(String label, Image icon) {
        this.label = label;
        this.icon = icon;  
    }

    public void paint(Graphics g, int x, int y, int height) {
        g.setColor(color == -1 ? ThemeLoader.entryTextColor : color);
        g.setFont(ScreenManager.fontSmallBold);
        if(icon != null) {
            // With an icon, icon and label are both vertically centered and the label starts 4
            // pixels after the icon; without one, the label's bottom sits 3 pixels above the row
            // bottom.
            g.drawImage(icon, x + 4, y + height / 2, Graphics.LEFT | Graphics.VCENTER);
            g.drawString(label, x + icon.getWidth() + 8, y + (height - ScreenManager.fontSmallBold.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawString(label, x + 4, y + height - 3, Graphics.LEFT | Graphics.BOTTOM);
        }
    }
    
    public final void setSelected(boolean value) {
        visible = value;
    }

    public String toString() {
        return label;
    }
    
    public int getHeight() {
        // Font height plus 4, but at least 18: a 12 pixel font gives 18 and a 16 pixel font gives
        // 20.
        return ScreenManager.fontSmallBold.getHeight()+4 > 18 ? ScreenManager.fontSmallBold.getHeight()+4 : 18;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bl");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
