/*
 * Stand-in replacement for the cat.lib utility library, which no package registry serves: only the
 * members this app calls, written from its callers.
 */
package cat.lib.files;

public class FileUtils {

	/** Joins a folder (or URL) and a name with exactly one "/" between them. */
	public static String concatFolder(String folder, String name) {
		if (folder.endsWith("/")) folder = folder.substring(0, folder.length() - 1);
		if (name.startsWith("/")) name = name.substring(1);
		return folder + "/" + name;
	}
}
