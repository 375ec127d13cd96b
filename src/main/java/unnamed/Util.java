package unnamed;

/**
 * Helpers that only the file manager needs: texts with a value, dates, comma lists, and the phone
 * family that says where its well-known folders are.
 */
public final class Util
{
	/** The phone family: 0 and 3 name their folders in the fileconn.dir properties. */
	public static int platform;
	public static int platformVariant;

	/** The text with its "%s" replaced by the value, or followed by it when it has none. */
	public static String format(String text, String value)
	{
		int at = text.indexOf("%s");
		// Only the first "%s" is replaced.
		return at < 0 ? text + value : text.substring(0, at) + value + text.substring(at + 2);
	}

	/** Where item is in the comma-separated list, counted from the item at from; letters in either case; -1 when absent. */
	public static int indexOfItem(String list, String item, int from)
	{
		int index = 0;
		// start may reach the length, so a trailing comma gives an empty last item. ("png, gif",
		// "GIF", 0) gives 1.
		for (int start = 0; start <= list.length(); index++)
		{
			int end = list.indexOf(',', start);
			if (end < 0)
			{
				end = list.length();
			}
			if (index >= from && list.substring(start, end).trim().equalsIgnoreCase(item))
			{
				return index;
			}
			start = end + 1;
		}
		return -1;
	}

	/** A time as year-month-day hours:minutes (UTC); style 0 the day only. */
	public static String formatDate(int style, long time)
	{
		long minutes = time / 60000;
		int days = (int) (minutes / 1440);
		// the civil date of a day count since 1970-01-01
		int era = (days + 719468) / 146097;
		int dayOfEra = days + 719468 - era * 146097;
		int yearOfEra = (dayOfEra - dayOfEra / 1460 + dayOfEra / 36524 - dayOfEra / 146096) / 365;
		int dayOfYear = dayOfEra - (365 * yearOfEra + yearOfEra / 4 - yearOfEra / 100);
		int shifted = (5 * dayOfYear + 2) / 153;
		int day = dayOfYear - (153 * shifted + 2) / 5 + 1;
		int month = shifted < 10 ? shifted + 3 : shifted - 9;
		// January and February belong to the year after the March-based one.
		int year = yearOfEra + era * 400 + (month <= 2 ? 1 : 0);
		StringBuffer text = new StringBuffer().append(year).append('-').append(two(month)).append('-').append(two(day));
		if (style != 0)
		{
			text.append(' ').append(two((int) (minutes / 60 % 24))).append(':').append(two((int) (minutes % 60)));
		}
		return text.toString();
	}

	private static String two(int number)
	{
		return number < 10 ? "0" + number : String.valueOf(number);
	}

	/** After a large copy: gives its buffers back. */
	public static void cleanUp()
	{
		System.gc();
	}
}
