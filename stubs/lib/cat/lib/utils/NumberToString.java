/*
 * Stand-in replacement for the cat.lib utility library, which no package registry serves: only the
 * members this app calls, written from its callers.
 */
package cat.lib.utils;

public class NumberToString {

	public static String toString(int number) {
		return String.valueOf(number);
	}

	/** Left-padded with zeros to at least digits digits, e.g. (5, 2) gives "05". */
	public static String toString(int number, int digits) {
		String res = String.valueOf(Math.abs(number));
		while (res.length() < digits) res = "0" + res;
		return number < 0 ? "-" + res : res;
	}
}
