/*
 * Translates raw key codes into keypad characters on phones whose keys carry letters.
 * detectPhoneModel picks a table entry for the model and keeps it in the shared static phoneIndex.
 * mapKeyCode looks up the key's name in row 0 of that entry and returns the character at the same
 * offset in row 1. Key events go to the CalraRel global handlers, and the __ methods reach the
 * superclass.
 */
package unnamed;

import cn.uc.application.app.WebClient;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public final class KeyMapper extends AppState implements PublicKeys
{
	/**
	 * -1 turns mapping off; detectPhoneModel only ever sets 0 or 3, and leaves it unchanged for
	 * other models.
	 */
	static int phoneIndex;
	/**
	 * Row 0 holds key names and row 1 the character at the same offset for each phone index, so
	 * row 1 must be at least as long as row 0.
	 */
	private static String[][] keyTable;

	static
	{
		CalraRel.classLoaded("u");
		phoneIndex = -1;
		keyTable = new String[][]{{"rtyfghvbnmuj", "qwertyuiopjh", "ertyuidfghjkcvbnm ", "ertyuidfghjkcxvbnm \ufffd\ufffc", "ertdfgxcv+zb"}, {"1234567890*#", "1234567890*#", "112233445566778890", "1122334455667788990*#", "1234567890*#"}};
	}

	public KeyMapper(WebClient client)
	{
		super(client);
	}

	/**
	 * Matches lowercase substrings and prefixes, so the model must already be lowercase.
	 */
	public static void detectPhoneModel(String model)
	{
		if (model.indexOf("e61") >= 0 || model.indexOf("e62") >= 0 || model.indexOf("e63") >= 0 || model.indexOf("e71") >= 0 || model.indexOf("e72") >= 0 || model.startsWith("nokia9300/") || model.startsWith("nokia9300i/") || model.startsWith("nokia9500/") || model.startsWith("nokiac3-00/"))
		{
			phoneIndex = 0;
		}
		else if (model.startsWith("sonyericssonp1") || model.startsWith("sonyericssonm600") || model.startsWith("sonyericssonm608c"))
		{
			phoneIndex = 3;
		}

	}

	/**
	 * Returns keyCode unchanged when mapping is off, when the name isn't in the table, or on any
	 * exception, including a null name from getKeyName. For example, at index 0 the key named "m"
	 * is at offset 9 of "rtyfghvbnmuj", so it maps to '0'.
	 */
	public final int mapKeyCode(int keyCode)
	{
		if (phoneIndex < 0)
			return keyCode;
		int result = keyCode;

		try
		{
			String keyName = null;

			try
			{
				keyName = this.getKeyName(keyCode).toLowerCase();
			}
			catch (IllegalArgumentException e)
			{
			}

			if (keyName != null)
			{
				if (keyName.equals("space"))
				{
					keyName = " ";
				}

				int index;
				String digit;
				if ((index = keyTable[0][phoneIndex].indexOf(keyName)) >= 0)
				{
					if ((digit = keyTable[1][phoneIndex].substring(index, index + 1)).equals("0"))
					{
						return '0';
					}

					if (digit.equals("1"))
					{
						return '1';
					}

					if (digit.equals("2"))
					{
						return '2';
					}

					if (digit.equals("3"))
					{
						return '3';
					}

					if (digit.equals("4"))
					{
						return '4';
					}

					if (digit.equals("5"))
					{
						return '5';
					}

					if (digit.equals("6"))
					{
						return '6';
					}

					if (digit.equals("7"))
					{
						return '7';
					}

					if (digit.equals("8"))
					{
						return '8';
					}

					if (digit.equals("9"))
					{
						return '9';
					}

					if (digit.equals("*"))
					{
						return '*';
					}

					if (digit.equals("#"))
					{
						return '#';
					}

					return result;
				}
			}

			// Reached only when the name wasn't found; index 3 also maps raw codes 2 and 5 to '*'
			// and '#'.
			if (phoneIndex == 3)
			{
				if (keyCode == 2)
				{
					return '*';
				}

				if (keyCode == 5)
				{
					return '#';
				}
			}
		}
		catch (Exception e)
		{
		}

		return result;
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("u");
		phoneIndex = -1;
		keyTable = new String[][]{{"rtyfghvbnmuj", "qwertyuiopjh", "ertyuidfghjkcvbnm ", "ertyuidfghjkcxvbnm \ufffd\ufffc", "ertdfgxcv+zb"}, {"1234567890*#", "1234567890*#", "112233445566778890", "1122334455667788990*#", "1234567890*#"}};
	}

	public void keyPressed(int keyCode)
	{
		CalraRel.globalKeyPressed(this, keyCode);
	}

	public void __keyPressed(int k)
	{
		super.__keyPressed(k);
	}

	public void keyRepeated(int keyCode)
	{
		CalraRel.globalKeyRepeated(this, keyCode);
	}

	public void __keyRepeated(int k)
	{
		super.__keyRepeated(k);
	}

	public void keyReleased(int keyCode)
	{
		CalraRel.globalKeyReleased(this, keyCode);
	}

	public void __keyReleased(int k)
	{
		super.__keyReleased(k);
	}

	/**
	 * With keyTable null, mapKeyCode fails inside its try and returns codes unchanged until
	 * staticClinitSuperClone rebuilds the table.
	 */
	public static void staticSuperCleaningRoutine()
	{
		phoneIndex = 0;
		keyTable = null;
	}
}
