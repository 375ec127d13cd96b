/*
 * Holds a short code and a text as one node of a singly linked list; next stays null until a
 * caller links another node.
 */
package unnamed;

import calrarel.CalraRel;

public final class ListNode
{
	public short code;
	public String text;
	public ListNode next = null;

	static
	{
		CalraRel.classLoaded("v");
	}

	public ListNode(short code, String text)
	{
		this.code = code;
		this.text = text;
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("v");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
