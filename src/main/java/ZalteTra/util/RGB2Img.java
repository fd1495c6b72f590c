package ZalteTra.util;

import ij.ImageStack;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

public class RGB2Img {

	/**
	 * The first three slices of a stack, each scaled from its minimum and maximum to 0..255, as
	 * the red, green and blue channel of one colour image.
	 */
	public static ImageProcessor stack2color(ImageStack stack) {
		byte[][] channels = new byte[3][];
		for (int c = 0; c < 3; c++) {
			ImageProcessor ip = stack.getProcessor(c + 1);
			// Resets the display range so the conversion scales from this slice's own minimum and
			// maximum.
			ip.resetMinAndMax();
			channels[c] = (byte[]) ip.convertToByteProcessor(true).getPixels();
		}
		// Takes the stack size; the three slices share it.
		ColorProcessor cp = new ColorProcessor(stack.getWidth(), stack.getHeight());
		cp.setRGB(channels[0], channels[1], channels[2]);
		return cp;
	}
}
