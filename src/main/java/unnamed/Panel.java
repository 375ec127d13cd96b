/*
 * Groups child components in a Vector and passes size, place, visibility, activity and painting
 * down to each, so a whole subtree follows its panel. Changes to the child list are made under
 * treeLock, and the repaint is asked for only after the lock is released. relayout repeats the
 * last setSize and the current position, but only once the panel has been laid out.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * Component that holds child components and passes state changes on to them.
 */
public class Panel extends Component {

    protected Vector children = new Vector();
    /**
     * Size last given to setSize.
     */
    protected int areaWidth, areaHeight;

    static {
        CalraRel.classLoaded("fe");
    }

    public Panel() {
        super(null);
    }

    public Panel(Panel parent) {
        super(parent);
    }

    protected void setSize(int w, int h) {
        areaWidth = w;
        areaHeight = h;
        super.setSize(w, h);
    }

    public void addChild(Component child) {
        synchronized (treeLock) {
            // The contains check keeps a child from being listed twice; adding it again only
            // reapplies the state below.
            if (!children.contains(child)) children.addElement(child);
            child.attached = true;
            // A child added after layout is sized to the panel's whole area and placed at its
            // corner at once.
            if (laidOut) {
                child.setSize(width, height);
                child.position(left, top);
            }
            child.setVisible(visible);
            child.setActive(active);
        }
        repaintAll();
    }

    public void removeChild(Component child) {
        synchronized (treeLock) {
            children.removeElement(child);
            child.attached = false;
            child.setActive(false);
            child.setVisible(false);
        }
        repaintAll();
    }

    /**
     * Paints child c, which lies somewhere inside this panel, for a partial repaint.
     */
    protected void paintChild(Graphics g, Component c) {
        for (int i = 0; i < children.size(); i++) {
            Component child = (Component) children.elementAt(i);
            // The search goes on into nested panels and does not stop at a match, so c is painted
            // wherever it is a direct child of some panel on the way.
            if (child == c) {
                c.paint(g, false);
            } else if (child instanceof Panel) {
                ((Panel) child).paintChild(g, c);
            }
        }
    }

    protected void paint(Graphics g, boolean full) {
        for (int i = 0; i < children.size(); i++) {
            ((Component) children.elementAt(i)).paint(g, full);
        }
    }

    protected void setActive(boolean active) {
        super.setActive(active);
        for (int i = 0; i < children.size(); i++) {
            ((Component) children.elementAt(i)).setActive(active);
        }
    }

    protected void setVisible(boolean visible) {
        super.setVisible(visible);
        for (int i = 0; i < children.size(); i++) {
            ((Component) children.elementAt(i)).setVisible(visible);
        }
    }

    /**
     * Lays the children out again at the current size and place.
     */
    public void relayout() {
        synchronized (treeLock) {
            // Before the first layout there is no size or place to repeat.
            if (!laidOut) return;
            setSize(areaWidth, areaHeight);
            position(left, top);
        }
        repaintAll();
    }

    public void scrollToEnd() {
        if (parent != null) parent.scrollToEnd();
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("fe");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
