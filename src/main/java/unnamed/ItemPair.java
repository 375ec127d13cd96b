package unnamed;

import calrarel.CalraRel;

/**
 * Holds a pair of block inputs.
 */
public class ItemPair extends NoOpHandler
{
	private BlockInput first;
	private BlockInput second;
	
	static
	{
		CalraRel.classLoaded("dj");
	}
	
	public ItemPair(boolean selectable, BlockInput left, BlockInput right)
	{
		// The selectable argument is ignored; the base is always built with false.
		super(false);
		first = left;
		second = right;
	}
	
	/**
	 * Gets the first block input.
	 */
	public final BlockInput getFirst()
	{
		return first;
	}
	
	/**
	 * Gets the second block input.
	 */
	public final BlockInput getSecond()
	{
		return second;
	}
	
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("dj");
	}
	
	public static void staticSuperCleaningRoutine()
	{
	}
}
