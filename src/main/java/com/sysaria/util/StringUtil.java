/*
 * Returns the text between the first occurrence of start and the next occurrence of end after it,
 * or an empty string if either mark is missing. For s a={9};b with start ={ and end }, start is
 * found at 1, the search for end begins at 3 and finds it at 4, giving 9.
 */
package com.sysaria.util;

public class StringUtil
{
	public static String getBetween(String s, String start, String end)
	{
		int from = s.indexOf(start);
		if (from < 0)
			return "";
		from += start.length();
		// End is searched only after the start mark, so an end mark that appears earlier is
		// ignored.
		int to = s.indexOf(end, from);
		if (to < 0)
			return "";
		return s.substring(from, to);
	}
}
