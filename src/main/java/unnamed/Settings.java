package unnamed;

/** The browser's user settings that are kept with its record store. */
public final class Settings
{
	/**
	 * Shared across the app; it stays null until something assigns it.
	 */
	public static String homePage;
}
