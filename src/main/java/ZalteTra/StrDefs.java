/*
 * Keeps the user-visible texts, tooltips and CSV naming in one place as public static fields. They
 * are not final, so any class can reassign them at run time. Texts wrapped in html tags use br for
 * line breaks in Swing components.
 */
package ZalteTra;

/**
 *  Class contains descriptions of some commonly used strings
 *
 */
public class StrDefs {
	public static String INPUT_FOLDER = "Input folder";
	public static String LABEL_FOLDER = "GT folder";
	public static String OUTPUT_FOLDER = "Segmentation output folder";
	public static String CLASSIFIER_WRITE = "Save classifier to";
	public static String CLASSIFIER_READ = "Load classifier from";
	/**
	 * The levels 0, 127 and 255 named here must stay equal to the values put into
	 * Parameters.gtMap.
	 */
	public static String RGB_GT_WARN = "<html>GT file should be a grey-scale file<br>" +
			"with grey levels:<br>"
			+ "0 - background, 127 - exogenous tissue, 255 - islets</html>";
	
	public static String WARNING = "Warning";
	public static String CONFIRMATION = "Confirmation";
	public static String WARN_OWRITE_CLASSIFIER = "Classifier already exists. Do you want to overwrite it?";
	public static String WARN_FOLDER_SEL = "You selected folder. Please, enter new filename or select a file";
	public static String OUTPUT_PATH_TIP = "Select directory for saving the segmentation results";
	public static String INPUT_PATH_TIP = "Select directory with input images";
	/**
	 * Explains both ways to pick the classifier target: a new name in a folder, or an existing
	 * file to overwrite.
	 */
	public static String CLASSIFIER_SEL_TOOLTIP = "<html>Select file to save trained classifier:<br>"
			+ "Select folder and enter new filename<br> or select a file to overwrite</html>";
	public static String LABEL_PATH_TOOLTIP = "<html>Select folder with GT files.<br>"
			+ "GT files are gray-scale images:<br>"
			+ "levels: 0 - background, 127 - exogenous tissue, 255 - islets</html>";

	public static String NOT_RGB = "Input image must be of RGB type";
	public static String PATTERN_TIP_TEXT = "(Optional) File selection pattern";	
	public static String DATA_SEL_OK = "Data selection OK, continue?";
	public static String SEL_IMG_FOLDER = "Select the image folder!";
	/**
	 * Shown when the number of GT files differs from the number of images.
	 */
	public static String INCORRECT_LABEL_COUNT ="GT files count differs from image files count!";
	public static String CONFIRM_DATA_SEL = "<html>Before starting classifier training<br>confirm your data selection</html>";
	public static String USE_DATA = "Use data";
	public static String CANCEL_SEL = "Select other data";
	public static String SEL_EXISTING = "You have to select an existing classifier!";
	/**
	 * A pattern is required here because the same folder holds images and GT files.
	 */
	public static String SAME_DIR_ERROR = "<html>Images and GT files reside in the same dir.<br>"
			+ "Enter the pattern for the GT files</html>";
	public static String TRAINING = "Training";
	public static String ANALYSIS = "Analysis";
	
	/**
	 * Nine column names, in the order LIParamsEval.getCsvRow writes its first nine values. The
	 * histogram counts come after them without names.
	 */
	public static String[] CSV_GENERAL_HEADER= {"Image", "Date", "Time", "Pixel size [\u00b5m]", "Note", "Operator",
			"Islet number", "Volume (Prolate) [IE]",  "Volume (Sphere) [IE]"};
	/**
	 * File name for the rows built by getCsvRow.
	 */
	public static String RICORDI_CSV = "ricordi.csv";
}
