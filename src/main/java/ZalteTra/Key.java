package ZalteTra;

/**
 * Names of the folders, patterns and files that the user selects and that are stored between runs.
 */
public enum Key {IN_TRAINING, IN_ANALYSIS, OUTPUT, GT_DIR, CLASSIFIER_NAME, OLD_CLASSIFIER_NAME}
