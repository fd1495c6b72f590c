package ZalteTra.util;

import java.io.File;

import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A folder (or file) path with a file name pattern and an optional file filter.
 */
public class DataAccess {
	private String path;
	private String oldPath;
	private String pattern;
	/**
	 * Null until setFilter is called.
	 */
	private FileNameExtensionFilter filter;

	public DataAccess(String path, String pattern) {
		this.path = path;
		// The old path starts equal to the path, so getOldTitle works before any setPath.
		this.oldPath = path;
		this.pattern = pattern;
	}

	public DataAccess(String file) {
		// A single file carries an empty pattern.
		this(file, "");
	}

	public String getPath() {
		return path;
	}

	/**
	 * The replaced path is kept as the old path.
	 */
	public void setPath(String path) {
		// Only one earlier path is kept; a second call loses the first.
		this.oldPath = this.path;
		this.path = path;
	}

	public String getOldPath() {
		return oldPath;
	}

	/**
	 * Folder name of the old path, the title of the image window read from it.
	 */
	public String getOldTitle() {
		return new File(oldPath).getName();
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public FileNameExtensionFilter getFilter() {
		return filter;
	}

	public void setFilter(FileNameExtensionFilter filter) {
		this.filter = filter;
	}

	/**
	 * The extensions of the filter, or null without a filter.
	 */
	public String[] getExtensions() {
		// Null rather than an empty array when no filter is set.
		return (filter == null) ? null : filter.getExtensions();
	}
}
