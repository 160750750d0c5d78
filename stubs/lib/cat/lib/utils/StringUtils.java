/*
 * Stand-in replacement for the cat.lib utility library, which no package registry serves: only the
 * members this app calls, written from its callers.
 */
package cat.lib.utils;

import java.util.Locale;

public class StringUtils {

	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}

	public static boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}

	/** The text, or "" for null. */
	public static String notNull(String text) {
		return text == null ? "" : text;
	}

	public static String toLowerCase(String text) {
		return text == null ? null : text.toLowerCase(Locale.ROOT);
	}

	/** At most the first length characters. */
	public static String copy(String text, int length) {
		return copy(text, 0, length);
	}

	/** At most length characters from start; "" past the end. */
	public static String copy(String text, int start, int length) {
		if (text == null) return null;
		int from = Math.min(Math.max(0, start), text.length());
		return text.substring(from, Math.min(text.length(), from + Math.max(0, length)));
	}

	public static String substString(String text, String search, String replacement, byte times, int start) {
		return substString(text, search, replacement, times, start, false);
	}

	/**
	 * Replaces search by replacement from index start on: the first occurrence only when times is
	 * 0, every one otherwise; ignoreCase matches search in any case.
	 */
	public static String substString(String text, String search, String replacement, byte times, int start,
			boolean ignoreCase) {
		if (isEmpty(text) || isEmpty(search)) return text;
		String where = ignoreCase ? text.toLowerCase(Locale.ROOT) : text;
		String what = ignoreCase ? search.toLowerCase(Locale.ROOT) : search;
		StringBuilder res = new StringBuilder(text.substring(0, Math.min(Math.max(0, start), text.length())));
		int from = res.length();
		int found = where.indexOf(what, from);
		while (found >= 0) {
			res.append(text, from, found).append(notNull(replacement));
			from = found + search.length();
			found = times == 0 ? -1 : where.indexOf(what, from);
		}
		return res.append(text.substring(from)).toString();
	}
}
