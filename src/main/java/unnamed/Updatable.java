package unnamed;

import calrarel.CalraRel;

/** A load in progress, which the loading screen can cancel. */
public class Updatable
{
	protected boolean ready;
	protected boolean active;
	protected boolean cancelled;

	static
	{
		CalraRel.classLoaded("aq");
	}

	public boolean isReady()
	{
		return ready;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void cancel(boolean quiet)
	{
		cancelled = true;
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("aq");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
