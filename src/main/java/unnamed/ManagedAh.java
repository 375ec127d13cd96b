package unnamed;

/** The class list names this class for the key "ah", which no class of the programs registers. */
public final class ManagedAh
{
	/**
	 * Both hooks are empty; the class has no state to register or clear.
	 */
	public static void staticClinitSuperClone()
	{
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
