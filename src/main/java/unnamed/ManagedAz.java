package unnamed;

/** The class list names this class for the key "az", which no class of the programs registers. */
public final class ManagedAz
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
