/*
 * Stand-in replacement for the cat.lib utility library, which no package registry serves: only the
 * members this app calls, written from its callers.
 */
package cat.lib.utils;

import cat.lib.errors.ErrorEx;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

	/** Reads the stream to its end in the given charset; null with error set on failure. */
	public static String inputStreamToString(InputStream in, String charset, ErrorEx error) {
		try {
			return new String(in.readAllBytes(), charset);
		} catch (IOException e) {
			error.setError("IO_ERROR", "DESCRIPTION: stream not read", "EXCEPTION: " + e.getMessage());
			return null;
		}
	}
}
