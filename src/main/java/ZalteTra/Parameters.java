/*
 * Holds the program's settings, mostly as public static fields that any class can read or change.
 * The constructor loads the stored directory, pattern and classifier file for each Key into the
 * static fileData map and registers ground-truth grey levels and colours. The static path, pattern
 * and filter accessors work on fileData, so a Parameters object must be built first. Otherwise
 * fileData.get returns null and they throw NullPointerException. setPath and setPattern also write
 * through to storage so values persist.
 */
package ZalteTra;

import ZalteTra.colorcorrector.ColorCorrector;
import ZalteTra.util.DataAccess;

import genex.lib.parameters.JPreferencesStorage;
import genex.lib.parameters.ParamStorage;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;

/**
 *  The class contains
 *  - descriptions of ground truth types
 *  - segmentation parameters
 *  - descriptions of data selection parameters
 */
public class Parameters {
	
	/**
	 * Integer codes 0 to 2 for each class, kept apart from the grey levels held in gtMap.
	 */
	public enum GT {ISL(0), BG(1), EXO(2);
		private int value;
		GT(int val) {value = val;}
		public int toInt() {return value;}
	}
	
	public Map<Key, DataAccess> map = new HashMap<>();	
	/**
	 * One preferences store shared by all instances and static accessors.
	 */
	static ParamStorage storage = new JPreferencesStorage();	
	public static String imageParameters = "inicamera.txt";
	
	//segmentation parameters
	public static boolean training=false;
	public static boolean resizeOnRead = false;
	/**
	 * Only EXO and ISL get a colour, so looking up BG returns null.
	 */
	public static Map<GT, Color> gtColor = new HashMap<>();
	/**
	 * Bidirectional, so a grey level maps back to its class. The values must stay distinct,
	 * because a BidiMap drops the old key when an existing value is put again.
	 */
	public static BidiMap<GT, Integer> gtMap = new DualHashBidiMap<>();	

	/**
	 * Subsampling factors in x and y.
	 */
	public static int xSSampling = 4;
	public static int ySSampling = 4;	
	public static boolean invertBlue = true; 	
	public static boolean bgPresmoothing = true; 	
	public static boolean lightBackground = true;
	public static boolean showNormalized=false;
	public static boolean showOverlay = true;
	public static boolean classifierOwriteCheck = true;
	public static boolean classifierConfirmed = false;
	public static boolean gtFromImageName = true;	
	
	//segmentation thresholds
	public static double bgRadius = 80.0/xSSampling; //edge reduction in original pixels
	public static double minVal = 0.2; //edges reduction: reduce edges by 20%
	public static double topvals = 0.1; //max values stretching: use only top 10% values for brightness normalization	
	public static int nBins = 100;
	
	public static ColorCorrector.BGPixMethod bgMethod = ColorCorrector.BGPixMethod.MAX;	
	
	/**
	 * Rebuilt on each constructor call, which replaces any DataAccess set earlier.
	 */
	private static Map<Key, DataAccess> fileData = new HashMap<>();
	
	public Parameters() {
		String trainImagePath = storage.getDir(Key.IN_TRAINING);
		String trainImagePattern = storage.getPattern(Key.IN_TRAINING);	
		
		String analysisPath = storage.getDir(Key.IN_ANALYSIS);
		String analysisPattern = storage.getPattern(Key.IN_ANALYSIS);
		
		String outputPath = storage.getDir(Key.OUTPUT);
		String outputPrefix = storage.getPattern(Key.OUTPUT);
		
		String labelFilePath = storage.getDir(Key.GT_DIR);
		String labelFilePattern = storage.getPattern(Key.GT_DIR);
		
		// Falls back to "classifier.model" when no file is stored.
		String classifier = storage.getFile(Key.CLASSIFIER_NAME, "classifier.model");
		String oldClassifier = storage.getFile(Key.OLD_CLASSIFIER_NAME, "classifier.model");
	
		fileData.put(Key.IN_TRAINING, new DataAccess(trainImagePath, trainImagePattern));
		fileData.put(Key.IN_ANALYSIS, new DataAccess(analysisPath, analysisPattern));
		fileData.put(Key.GT_DIR, new DataAccess(labelFilePath, labelFilePattern));
		fileData.put(Key.OUTPUT, new DataAccess(outputPath, outputPrefix));
		fileData.put(Key.CLASSIFIER_NAME, new DataAccess(classifier));
		fileData.put(Key.OLD_CLASSIFIER_NAME, new DataAccess(oldClassifier));		
	
		// These grey levels match the ones stated in the GT warning texts in StrDefs.
		gtMap.put(GT.BG, 0);
		gtMap.put(GT.ISL, 255);
		gtMap.put(GT.EXO, 127);
		gtColor.put(GT.EXO, Color.BLUE);
		gtColor.put(GT.ISL, Color.GREEN);
	}

	public static String getPath(Key key) {
		return fileData.get(key).getPath();
	}
	
	/**
	 * Updates the in-memory entry and the persistent store, so the value outlives the session.
	 */
	public static void setPath(Key key, String value) {
		fileData.get(key).setPath(value);
		storage.setDir(key, value);	
	}
	
	public static DataAccess getData(Key key) {
		return fileData.get(key);
	}
	
	public static String getPattern(Key key) {
		return fileData.get(key).getPattern();
	}
	
	/**
	 * Changes only the in-memory entry and is not persisted.
	 */
	public static void setFilter(Key key, FileNameExtensionFilter filter) {
		fileData.get(key).setFilter(filter);
	}
	
	public static FileFilter getFilter(Key key) {
		return fileData.get(key).getFilter();
	}
	
	public static void setPattern(Key key, String value) {
		fileData.get(key).setPattern(value);
		storage.setPattern(key, value);		
	}	
	
	/**
	 * Fifteen values from 0 to 700 in steps of 50, the same count as LIParamsEval's conversion
	 * factors.
	 */
	public static int[] isletX = new int[] {0,50,100,150,200,250,300,350,400,450,500,550,600,650,700};
	/**
	 * With both at 1, LIParamsEval's scale factor is 1, so measurements stay in pixel units.
	 */
	public static float optMagnif = 1F;
	public static float dXpixNorm =1F;
	public static float thrDiam = 0F;


}
