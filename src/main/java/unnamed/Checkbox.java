/*
 * Draws a labelled check box inside a Panel and toggles it on a pointer release or a confirm key.
 * An optional ContactFilter is asked first and can veto the toggle. Every change of state or text
 * refreshes the parent only while the box is attached. The height comes from the small bold font
 * and the checked icon, and the optional extra icon sits between the check mark and the label.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * Jelölõnégyzet vezérlõ.
 */
public final class Checkbox extends Component {

    private String text = "";   // felirat
    private boolean checked = false; // negyzet allapota
    private ContactFilter checkListener;
    private Image icon;

    static {
        CalraRel.classLoaded("ej");
    }

    /**
     * Létrehozza e panelbeli kiválasztó négyzetet.
     */
    public Checkbox(Panel parent, String label) {
        super(parent);
        // A null label throws a NullPointerException here.
        this.text = label.toString();
    }

    protected final void setSize(int w, int h) {
        synchronized (treeLock) {

            this.width = w;
            // The height is the font height plus 4 when the small bold font is taller than 16
            // pixels, and 20 otherwise. It is then raised to the checked icon's height plus 2.
            // Example: a 14-pixel font gives 20, and a 22-pixel icon raises that to 24.
            this.height =
                   ScreenManager.fontSmallBold.getHeight() > 16 ?
                   ScreenManager.fontSmallBold.getHeight() + 4 : 20;

            if (this.height < ThemeLoader.checkedIcon.getHeight() + 2) {
                this.height = ThemeLoader.checkedIcon.getHeight() + 2;
            }

            super.laidOut = true;
        }
    }

    protected final void paint(Graphics g, boolean focused) {
        if (!super.laidOut) return;

        // The label starts after a 5-pixel inset, the check icon and a 3-pixel gap. The checked
        // icon's width is used for both states.
        int x = left + 5 + ThemeLoader.checkedIcon.getWidth() + 3;

        if (icon != null) {
            x += icon.getWidth() + 3;
        }

        g.clipRect(left + paddingX, top, width - 2 * paddingX, height);
        if (super.focused) ScreenManager.paintFrame(g, left, top, width, height);

        // szöveg
        g.setColor(ThemeLoader.checkboxTextColor);
        g.setFont(ScreenManager.fontSmallBold);
        g.drawString(text, x, top + height - 3, Graphics.BOTTOM | Graphics.LEFT);

        // jelölõ ikon
        if (checked) {
            g.drawImage(ThemeLoader.checkedIcon, left + 5, top + height / 2,
                    Graphics.LEFT | Graphics.VCENTER);
        } else {
            g.drawImage(ThemeLoader.uncheckedIcon, left + 5, top + height / 2,
                    Graphics.LEFT | Graphics.VCENTER);
        }

        if (icon != null) {
            g.drawImage(icon, left + 5 + ThemeLoader.checkedIcon.getWidth() + 3, top + height / 2,
                    Graphics.LEFT | Graphics.VCENTER);
        }
    }

    protected final boolean onPointerReleased(int x, int y) {
        // A vetoed tap returns false, so the event stays unhandled, while a vetoed key press below
        // still returns true.
        if (checkListener != null && !checkListener.accept(this)) return false;
        setChecked(!checked);
        return true;
    }

    /**
     * Megerõsítõ billentyûre változtatja a kiválasztást
     */
    protected final boolean onKeyPressed(int ch) {

        if (inputHandler != null && inputHandler.handleKey(ch)) return true;

        // Only these codes toggle the box: 53 is the MIDP digit 5, and 13 and 10 are carriage
        // return and line feed. Other keys return false so they can reach other handlers.
        if (ch != -5 && ch != -42 && ch != 13 &&
            ch != 10 && ch != 53) {
            return false;
        }

        if (checkListener == null || checkListener.accept(this)) {
            setChecked(!checked);
        }

        return true;
    }

    protected final boolean onKeyReleased(int ch) {
        return false;
    }

    /**
     * Sets handler for clicking checkbox.
     * @param f Callback object.
     */
    public final void setCheckListener(ContactFilter f) {
        checkListener = f;
    }

    /**
     * Sets icon to show near this checkbox.
     * @param i Icon.
     */
    public final void setIcon(Image i) {
        icon = i;
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void setChecked(final boolean value) {
        // The parent is refreshed only while the box is attached; before that, only the value is
        // recorded.
        checked = value;
        if (attached) parent.refresh();
    }

    public final String getText() {
        return text;
    }

    /**
     * Szöveg módosítása.
     * @param newText Új szöveg.
     */
    public final void setText(final String newText) {
        text = newText.toString();
        if (attached) {
            parent.refresh();
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ej");
    }

    public static void staticSuperCleaningRoutine() {}

}
