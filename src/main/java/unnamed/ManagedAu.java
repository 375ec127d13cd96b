package unnamed;

/** The class list names this class for the key "au", which no class of the programs registers. */
public final class ManagedAu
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
