/*
 * Selects the job: training a classifier from images with GT, or analysing images.
 */
package ZalteTra;

public enum RunningMode {TRAINING, ANALYSIS}
