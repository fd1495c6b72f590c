package ZalteTra;

/**
 * Pixel size in x and y and the optical magnification of the particles to measure.
 */
public class ParticleFilter {
	private final float dx;
	private final float dy;
	private final float magnification;

	/**
	 * Stores the values as given, with no check of range or sign.
	 */
	public ParticleFilter(float dx, float dy, float magnification) {
		this.dx = dx;
		this.dy = dy;
		this.magnification = magnification;
	}
}
