package unnamed;

import calrarel.CalraRel;

/** A page shown on the main screen. */
public final class Page
{
	/** The load that is filling this page, if any. */
	public Updatable pendingTask;
	private int mode;

	static
	{
		CalraRel.classLoaded("n");
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("n");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
