package unnamed;

/**
 * Receives the index of a chosen list row.
 */
public interface Listener {
    /**
     * ListScreen passes this index to getItem to find the chosen entry.
     */
    void onSelect(int index);
}
