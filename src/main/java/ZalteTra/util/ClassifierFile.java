package ZalteTra.util;

import ZalteTra.Parameters;
import ZalteTra.StrDefs;

import java.io.File;

import javax.swing.JOptionPane;

/**
 * Static checks; confirming an overwrite also sets Parameters.classifierConfirmed.
 */
public class ClassifierFile {

	/**
	 * Checks a selected classifier file: one to write (Parameters.classifierOwriteCheck) may be
	 * new or, once confirmed, overwritten; one to read must exist.
	 *
	 * @return the path to use, or "" when another file must be selected
	 */
	public static String checkFile(File file) {
		// A folder is refused whether the file is to be written or read.
		if (file.isDirectory()) {
			JOptionPane.showMessageDialog(null, StrDefs.WARN_FOLDER_SEL, StrDefs.WARNING, JOptionPane.WARNING_MESSAGE);
			return "";
		}
		if (Parameters.classifierOwriteCheck) {
			if (file.exists()) {
				int answer = JOptionPane.showConfirmDialog(null, StrDefs.WARN_OWRITE_CLASSIFIER,
						StrDefs.CONFIRMATION, JOptionPane.YES_NO_OPTION);
				if (answer != JOptionPane.YES_OPTION) {
					return "";
				}
				// Set only after a confirmed overwrite; a new file leaves the flag as it was.
				Parameters.classifierConfirmed = true;
			}
		} else if (!file.exists()) {
			JOptionPane.showMessageDialog(null, StrDefs.SEL_EXISTING, StrDefs.WARNING, JOptionPane.WARNING_MESSAGE);
			return "";
		}
		return file.getPath();
	}
}
