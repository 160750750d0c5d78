/*
 * Stand-in replacement for the cat.lib utility library, which no package registry serves: only the
 * members this app calls, written from its callers.
 */
package cat.lib.errors;

/**
 * Carries the error of a chain of calls instead of an exception: null while all went well.
 */
public class ErrorEx {

	private String error = null;

	public String getError() {
		return error;
	}

	/** Keeps the error's code; the details name its place and cause for a reader of the call. */
	public void setError(String error, String... details) {
		this.error = error;
	}
}
