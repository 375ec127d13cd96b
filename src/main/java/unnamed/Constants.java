package unnamed;

/** Values that the page code shares. */
public final class Constants
{
	/** A command text that needs no look-up: the browser's own address space. */
	public static final String RESOLVED_PREFIX = "ext:";
}
