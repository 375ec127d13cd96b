package unnamed;

/** The class list names this class for the key "d", which no class of the programs registers. */
public final class ManagedD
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
