package ZalteTra.colorcorrector;

import ZalteTra.Parameters;
import ZalteTra.util.LBR;

import ij.ImageStack;
import ij.process.FloatProcessor;

import java.util.Arrays;

/**
 * Stretches each channel so that its background level maps to 0 and its strongest values to 1.
 */
public class ColorCorrector {

	/**
	 * How the background level is found: MAX, the centre of the fullest histogram bin.
	 */
	public enum BGPixMethod {MAX}

	/**
	 * Each channel is stretched on its own, so the three slices have different scales.
	 */
	public ImageStack normalize(LBR lbr) {
		ImageStack stack = new ImageStack(lbr.l.getWidth(), lbr.l.getHeight());
		stack.addSlice("L", stretch(lbr.l));
		stack.addSlice("B", stretch(lbr.b));
		stack.addSlice("R", stretch(lbr.r));
		return stack;
	}

	/**
	 * Maps the background level to 0 and the mean of the Parameters.topvals share of values
	 * farthest from it to 1.
	 */
	private FloatProcessor stretch(FloatProcessor channel) {
		float[] pixels = (float[]) channel.getPixels();
		double bg = backgroundLevel(pixels);
		double[] distance = new double[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			distance[i] = Math.abs(pixels[i] - bg);
		}
		Arrays.sort(distance);
		// Cut-off at the (1 - topvals) quantile of the sorted distances. For example, topvals 0.1
		// with 1000 pixels gives index 899.
		double limit = distance[(int) ((pixels.length - 1) * (1 - Parameters.topvals))];
		double sum = 0;
		int count = 0;
		for (float value : pixels) {
			// Values tied at the limit count too, so count can exceed the topvals share.
			if (Math.abs(value - bg) >= limit) {
				// Signed sum: values on both sides of the background enter, and those below it
				// reduce top.
				sum += value - bg;
				count++;
			}
		}
		double top = sum / count;
		float[] result = new float[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			result[i] = (float) ((pixels[i] - bg) / top);
		}
		return new FloatProcessor(channel.getWidth(), channel.getHeight(), result);
	}

	/**
	 * Centre of the fullest of Parameters.nBins bins between the minimum and the maximum.
	 */
	private double backgroundLevel(float[] pixels) {
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (float value : pixels) {
			min = Math.min(min, value);
			max = Math.max(max, value);
		}
		double binWidth = (max - min) / Parameters.nBins;
		int[] histogram = new int[Parameters.nBins];
		for (float value : pixels) {
			// The maximum falls exactly at nBins and is clamped into the last bin.
			histogram[Math.min((int) ((value - min) / binWidth), Parameters.nBins - 1)]++;
		}
		int fullest = 0;
		for (int bin = 1; bin < Parameters.nBins; bin++) {
			if (histogram[bin] > histogram[fullest]) {
				fullest = bin;
			}
		}
		// Bin centre, e.g. min 0, max 100, 10 bins and fullest bin 3 give 35.
		return min + (fullest + 0.5) * binWidth;
	}
}
