package unnamed;

/** The class list names this class for the key "dr", which no class of the programs registers. */
public final class ManagedDr
{
	/**
	 * Empty: no key of this class is reported to CalraRel.
	 */
	public static void staticClinitSuperClone()
	{
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
