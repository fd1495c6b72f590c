package genex.lib.parameters;

/**
 * Names of the stored preferences.
 */
public class ParamDefinitions {
	/**
	 * Renaming this moves the preferences node, and the stored folders are no longer found.
	 */
	public static final String PREFS_ROOT = "ZalteTra";
	public static final String PROCESS_BY_IMAGE = "processByImage";
}
