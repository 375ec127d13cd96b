package unnamed;

/**
 * Receives the menu commands of a component.
 */
public interface CommandListener2 {
    void onCommand(MenuItem command);
}
