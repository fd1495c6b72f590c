/*
 * Stores each key under two preference entries, its name plus ".path" and its name plus
 * ".pattern". Folders and files share the ".path" entry, so getDir is getFile with an empty
 * default, and a missing entry reads as the empty string.
 */
package genex.lib.parameters;

import ZalteTra.Key;

import java.util.prefs.Preferences;

/**
 * Keeps the parameters in the user's java.util.prefs under ParamDefinitions.PREFS_ROOT.
 */
public class JPreferencesStorage implements ParamStorage {
	private final Preferences prefs = Preferences.userRoot().node(ParamDefinitions.PREFS_ROOT);

	@Override
	public String getDir(Key key) {
		return getFile(key, "");
	}

	@Override
	public String getPattern(Key key) {
		return prefs.get(key.name() + ".pattern", "");
	}

	@Override
	public String getFile(Key key, String defaultFile) {
		return prefs.get(key.name() + ".path", defaultFile);
	}

	@Override
	public void setDir(Key key, String dir) {
		prefs.put(key.name() + ".path", dir);
	}

	@Override
	public void setPattern(Key key, String pattern) {
		prefs.put(key.name() + ".pattern", pattern);
	}
}
