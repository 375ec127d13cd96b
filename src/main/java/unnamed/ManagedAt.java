package unnamed;

/** The class list names this class for the key "at", which no class of the programs registers. */
public final class ManagedAt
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
