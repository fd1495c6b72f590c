/*
 * Checks ColorCorrector on a drawn image: in each of L, B and R, the stained pixels must end near
 * 1 and the background near 0.
 */
package ZalteTra;

import static org.junit.Assert.assertEquals;

import ZalteTra.colorcorrector.ColorCorrector;
import ZalteTra.util.LBR;

import ij.ImageStack;
import ij.process.ColorProcessor;

import java.awt.Color;

import org.junit.Test;

public class NormalizationTest {

    @Test
    public void backgroundMapsToZeroAndTheStrongestTenthToOne() {
        // a fifth of the pixels stained, the rest background
        ColorProcessor rgb = new ColorProcessor(50, 20);
        rgb.setColor(new Color(238, 234, 226));
        rgb.fill();
        rgb.setColor(new Color(208, 90, 40));
        // The stained stripe is 200 of the 1000 pixels, a fifth of the image. The rest is
        // background and forms the fullest histogram bin.
        rgb.fillRect(0, 0, 10, 20);

        ImageStack channels = new ColorCorrector().normalize(new LBR(rgb, Parameters.invertBlue, false));
        for (int c = 1; c <= 3; c++) {
            assertEquals(1.0, channels.getProcessor(c).getf(0, 0), 0.02);
            assertEquals(0.0, channels.getProcessor(c).getf(40, 10), 0.02);
        }
    }
}
