package unnamed;

/**
 * Receives scroll amounts; the amount is added to the content offset.
 */
public interface ScrollListener {
    /**
     * Offsets are 0 or below, so positive amounts move toward the top.
     */
    void onScroll(int amount);
}
