/*
 * Turns each slice of a stack into a stack of L, B and R channels on a background thread. The
 * colours are split by LBR without 0..1 scaling, the luminance background is removed, and
 * ColorCorrector then stretches each channel. The list keeps the slice order and uses the slice
 * labels as titles, so InstanceMaker can pair list entry i with GT slice i+1.
 */
package inputprocessor;

import ZalteTra.Parameters;
import ZalteTra.bgcorrector.BGCorrector;
import ZalteTra.bgcorrector.ParaboloidCorrector;
import ZalteTra.colorcorrector.ColorCorrector;
import ZalteTra.util.LBR;

import ij.ImagePlus;
import ij.ImageStack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * Worker normalizing each slice of an image as AnalyzerWorker does: one image of normalized
 * channels per slice.
 */
public class ImageNormalizerWorker extends SwingWorker<List<ImagePlus>, Void> {

    private final ImagePlus img;

    public ImageNormalizerWorker(ImagePlus img) {
        this.img = img;
    }

    @Override
    protected List<ImagePlus> doInBackground() throws Exception {
        // Parameters are read when the background work starts, not when the worker is made.
        BGCorrector bgCorrector = new ParaboloidCorrector(Parameters.bgRadius, Parameters.lightBackground, Parameters.bgPresmoothing);
        ColorCorrector colCorrector = new ColorCorrector();
        ImageStack input = img.getStack();
        List<ImagePlus> result = new ArrayList<>();
        for (int idx = 1; idx <= input.getSize(); idx++) {
            LBR lbr = new LBR(input.getProcessor(idx), Parameters.invertBlue, false);
            lbr = bgCorrector.correct(lbr);
            result.add(new ImagePlus(input.getSliceLabel(idx), colCorrector.normalize(lbr)));
        }
        return result;
    }

    // Waits for the normalized images
    public List<ImagePlus> getResult() {
        // get() blocks until doInBackground ends; after an interruption or a failure the trace is
        // printed and null is returned, so callers must check for null.
        try {
            return get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            return null;
        }
    }
}
