package ZalteTra.bgcorrector;

import ZalteTra.util.LBR;

/**
 * Removes the uneven background of an image.
 */
public interface BGCorrector {
	/**
	 * ParaboloidCorrector changes the luminance in place and returns the same object.
	 */
	LBR correct(LBR lbr);
}
