package unnamed;

/**
 * Marks a screen shown over the one below it.
 */
public interface Overlay {
}
