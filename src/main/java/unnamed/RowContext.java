package unnamed;

import calrarel.CalraRel;

/**
 * A simple class to provide contextual information about a list entry.
 */
public final class RowContext {

	static {
		CalraRel.classLoaded("fx");
	}

	public String label;

	/**
	 * flags is not set by the constructor, so it starts at 0.
	 */
	public int id, flags;

	public RowContext(int id, String label) {
		this.label = label;
		this.id = id;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("fx");
	}

	public static void staticSuperCleaningRoutine() {
	}

}
