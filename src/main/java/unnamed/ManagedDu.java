package unnamed;

/** The class list names this class for the key "du", which no class of the programs registers. */
public final class ManagedDu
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
