package unnamed;

/** The class list names this class for the key "w", which no class of the programs registers. */
public final class ManagedW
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
