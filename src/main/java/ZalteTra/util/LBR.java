package ZalteTra.util;

import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

/**
 * The channels of an RGB image as float images: luminance (L), blue-difference (B) and
 * red-difference (R) chroma, YCbCr after ITU-R BT.601.
 */
public class LBR {
	public FloatProcessor l;
	public FloatProcessor b;
	public FloatProcessor r;

	/**
	 * @param invertBlue inverts the blue-difference channel, so that the red-orange stained islets
	 *                   are bright in both chroma channels
	 * @param normalize  scales the values from 0..255 to 0..1
	 */
	public LBR(ImageProcessor rgb, boolean invertBlue, boolean normalize) {
		// Each int packs red, green and blue in bits 16-23, 8-15 and 0-7.
		int[] pixels = (int[]) rgb.convertToRGB().getPixels();
		float[] lum = new float[pixels.length];
		float[] blue = new float[pixels.length];
		float[] red = new float[pixels.length];
		float scale = normalize ? 1F / 255F : 1F;
		for (int i = 0; i < pixels.length; i++) {
			int rv = (pixels[i] >> 16) & 0xff;
			int gv = (pixels[i] >> 8) & 0xff;
			int bv = pixels[i] & 0xff;
			// Cb lies in 0..255, with 128 for grey. White (255,255,255) gives lum 255, cb 128 and
			// cr 128.
			float cb = 128F - 0.168736F * rv - 0.331264F * gv + 0.5F * bv;
			lum[i] = scale * (0.299F * rv + 0.587F * gv + 0.114F * bv);
			// Mirroring before the scaling keeps the result in 0..1 when normalizing.
			blue[i] = scale * (invertBlue ? 255F - cb : cb);
			red[i] = scale * (128F + 0.5F * rv - 0.418688F * gv - 0.081312F * bv);
		}
		l = new FloatProcessor(rgb.getWidth(), rgb.getHeight(), lum);
		b = new FloatProcessor(rgb.getWidth(), rgb.getHeight(), blue);
		r = new FloatProcessor(rgb.getWidth(), rgb.getHeight(), red);
	}
}
