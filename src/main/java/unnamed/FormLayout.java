package unnamed;

/**
 * Arranges the items of a Form2: layout sizes them, placeItems places them.
 */
public abstract class FormLayout {

    protected Form2 form;
    /**
     * Gap between items.
     */
    protected int spacing;

    protected abstract void attach(Form2 form);

    public abstract void layout(int width, int height);

    public abstract void relayout();

    public abstract void placeItems(int x, int y);
}
