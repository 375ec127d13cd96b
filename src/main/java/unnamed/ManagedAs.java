package unnamed;

/** The class list names this class for the key "as", which no class of the programs registers. */
public final class ManagedAs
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
