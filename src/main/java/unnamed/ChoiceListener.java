package unnamed;

/**
 * Receives the index chosen in a drop-down list.
 */
public interface ChoiceListener {
    /**
     * index is the position of the chosen entry in the drop-down list.
     */
    void onChoiceChanged(int index);
}
