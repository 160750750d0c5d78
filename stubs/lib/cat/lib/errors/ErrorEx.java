/*
 * Stand-in replacement for the cat.lib utility library, which no package registry serves: only the
 * members this app calls, written from its callers.
 */
package cat.lib.errors;

/**
 * Carries the first error of a chain of calls instead of an exception: null while all went well.
 */
public class ErrorEx {

	private String error = null;
	private String[] details = new String[0];

	public String getError() {
		return error;
	}

	public void setError(String error, String... details) {
		this.error = error;
		this.details = details;
	}

	@Override
	public String toString() {
		return error + " " + String.join(" ", details);
	}
}
