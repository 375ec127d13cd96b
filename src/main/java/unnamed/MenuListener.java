package unnamed;

/**
 * Receives the menu commands of a component.
 */
public interface MenuListener {
    /**
     * Gets the item of the command that was chosen.
     */
    void onCommand(MenuItem command);
}
