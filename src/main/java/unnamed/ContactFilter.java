package unnamed;

/**
 * An interface to filter items. If false is returned the item is left out.
 */
public interface ContactFilter {

	/**
	 * Examines whether the item should be included.
	 * 
	 * @param item
	 * @return boolean value indicating if the item should be used.
	 */
	public boolean accept(Checkbox item);
}
