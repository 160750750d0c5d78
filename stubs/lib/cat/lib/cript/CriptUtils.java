/*
 * Stand-in replacement for the cat.lib utility library, which no package registry serves: only the
 * members this app calls, written from its callers.
 */
package cat.lib.cript;

import cat.lib.errors.ErrorEx;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CriptUtils {

	/** The "book" both sides share: each byte of a text is XOR'ed with the book's byte at its place. */
	private static final byte[] BOOK = "Quatre per quatre fan setze, i setze per dos trenta-dos"
			.getBytes(StandardCharsets.UTF_8);

	/** Reversible encoding of a text as hex digits; bookDecript gives it back. */
	public static String bookCript(String text, ErrorEx error) {
		StringBuilder res = new StringBuilder();
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++) {
			res.append(String.format("%02x", (bytes[i] ^ BOOK[i % BOOK.length]) & 0xff));
		}
		return res.toString();
	}

	/** The text bookCript encoded; null with error set when code is not such an encoding. */
	public static String bookDecript(String code, ErrorEx error) {
		try {
			byte[] bytes = new byte[code.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) (Integer.parseInt(code.substring(i * 2, i * 2 + 2), 16) ^ BOOK[i % BOOK.length]);
			}
			return new String(bytes, StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			error.setError("CRIPT_ERROR", "DESCRIPTION: not a book code", "EXCEPTION: " + e.getMessage());
			return null;
		}
	}

	/** The md5 of the text's UTF-8 bytes, as 32 hex digits. */
	public static String md5Cript(String text) {
		try {
			StringBuilder res = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				res.append(String.format("%02x", b & 0xff));
			}
			return res.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
