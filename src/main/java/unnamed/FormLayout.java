package unnamed;

/**
 * Arranges the items of a FormPanel: layout sizes them, placeItems places them.
 */
public abstract class FormLayout {

    protected FormPanel form;
    /**
     * Gap between items.
     */
    protected int spacing;

    /**
     * Called once, from the FormPanel constructor.
     */
    protected abstract void attach(FormPanel form);

    public abstract void layout(int width, int height);

    public abstract void relayout();

    /**
     * x and y are the content's top left, already moved by the margins, the border and scrollY.
     */
    public abstract void placeItems(int x, int y);
}
