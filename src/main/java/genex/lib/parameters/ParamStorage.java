package genex.lib.parameters;

import ZalteTra.Key;

/**
 * Persistent storage of the selected folders, files and patterns.
 */
public interface ParamStorage {
	String getDir(Key key);

	String getPattern(Key key);

	/**
	 * The stored path of a file, the same value that setDir stores.
	 */
	String getFile(Key key, String defaultFile);

	/**
	 * Writes the same entry that getFile reads.
	 */
	void setDir(Key key, String dir);

	void setPattern(Key key, String pattern);
}
