package unnamed;

/** Start-up state and the browser's on/off settings, a bit each (the keys are bit numbers). */
public final class Utils
{
	public static int flags;
	public static boolean active;
	public static boolean firstLaunch;

	public static void prepare()
	{
		flags = 0;
	}

	public static void initialize()
	{
		Settings.homePage = PhoneCanvas.startPage;
	}

	public static void setActive(boolean on)
	{
		active = on;
	}

	public static void setFirstLaunch(boolean first)
	{
		firstLaunch = first;
	}

	public static boolean isEnabled(int key)
	{
		// Keys run 0 to 31; the shift takes key mod 32, so 32 would read bit 0.
		return (flags & 1 << key) != 0;
	}
}
