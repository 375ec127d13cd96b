package unnamed;

/**
 * Interface implemented by objects that want to receive items.
 */
public interface Callback {
    /**
     * Called when an item is available.
     * @param item The item.
     */
    public void accept(NamedId item);
}
