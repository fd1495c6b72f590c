/*
 * Turns a label image into outlines. Each non-background label level is thresholded and passed to
 * ImageJ's particle analyzer, whose ROIs, collected in a private RoiManager, are coloured per
 * label, tagged with their slice and added to the overlay. The matching results-table rows get the
 * image title and slice number. It works on one given slice or on every slice of the stack.
 */
package inputprocessor;

import ZalteTra.Parameters;

import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.Overlay;
import ij.gui.Roi;
import ij.measure.Measurements;
import ij.measure.ResultsTable;
import ij.plugin.filter.ParticleAnalyzer;
import ij.plugin.frame.RoiManager;
import ij.process.ImageProcessor;

import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * SwingWorker that extracts the rois of a gt and adds them to an overlay.
 * The ROIs pass through a Roi Manager, and each ROI keeps its slice position.
 * Each set of ROIs is in a different color.
 * Particles below the minimum area are discarded.
 */


public class RoiGetter extends SwingWorker<Void, Void> {

    private Overlay overlay;
    private ImagePlus gt;
    private int sliceIdx = 0;

    private RoiManager manager;
    private ParticleAnalyzer analyzer;

    /**
     * Constructor processing every slice of the image.
     *
     * @param segmented
     * @param overlay
     */
    public RoiGetter(ImagePlus segmented, Overlay overlay) {

        // Slice index 0 selects the all-slices path.
        this(segmented, overlay, 0);
    }


    public RoiGetter(ImagePlus gt, Overlay overlay, int sliceIdx) {

        this.sliceIdx = sliceIdx;

        this.gt = gt;
        this.overlay = overlay;
        manager = new RoiManager(false);
        manager.reset();
        // Registers this manager with the particle analyzer so ADD_TO_MANAGER fills it.
        ParticleAnalyzer.setRoiManager(manager);

        // Particle detection initialization
        double areaThr = Math.PI * Math.pow(0.5 * Parameters.thrDiam / Parameters.dXpixNorm, 2);
        // areaThr is the pixel area of a circle of diameter thrDiam/dXpixNorm, e.g. 50 and 2 give
        // 25 px and about 491 px², so smaller particles are dropped; holes are included in each
        // particle and nothing is displayed.
        int options = ParticleAnalyzer.ADD_TO_MANAGER + ParticleAnalyzer.INCLUDE_HOLES + ParticleAnalyzer.SHOW_NONE;
        int measurements = Measurements.AREA + Measurements.ELLIPSE;
        ResultsTable rt = ResultsTable.getResultsTable();
        analyzer = new ParticleAnalyzer(options, measurements, rt, areaThr, Double.MAX_VALUE);
    }


    private void getRois(ImagePlus img, ImageProcessor ip, Set<Parameters.GT> gtKeys, int sliceNo) {
        Roi[] rois;
        ResultsTable rt = ResultsTable.getResultsTable();
        // Rows added here start after the existing rows, and row rtIdx+i is taken as the row of
        // the i-th ROI.
        int rtIdx = rt.getCounter();

        for (Parameters.GT gtLabel : gtKeys) {
            if (gtLabel == Parameters.GT.BG) {
                continue;
            }
            // Thresholding at the level of the label
            int level = Parameters.gtMap.get(gtLabel);
            // A single-level threshold selects exactly the pixels of this label.
            ip.setThreshold(level, level, ImageProcessor.NO_LUT_UPDATE);

            // Analyze and extract particle interior borders -> RoiManager
            if (analyzer.analyze(img, ip)) {
                rois = manager.getRoisAsArray();
                for (int i=0; i<rois.length; i++) {
                    Roi roi = rois[i];
                    roi.setStrokeColor(Parameters.gtColor.get(gtLabel));
                    roi.setPosition(sliceNo);
                    roi.enableSubPixelResolution();
                    overlay.add(roi);
                }
                for (int i=0; i<rois.length; i++) {
                    rt.setLabel(img.getTitle(), i +rtIdx);
                    // Number holds the 0-based slice, e.g. 2 for slice 3.
                    rt.setValue("Number", i +rtIdx, sliceNo-1);
                }
                rtIdx += rois.length;

                // Emptied so the next label's ROIs are not copied again.
                manager.reset();
            }
        }
    }


    @Override
    protected Void doInBackground() throws Exception {
        ImageStack stack = gt.getStack();
        Set<Parameters.GT> gtKeys = Parameters.gtMap.keySet();
        ImageProcessor ip;

        // A positive index treats the image as that one slice, as AnalyzerWorker does with each
        // segmented image; otherwise every slice is processed, with cancellation checked between
        // slices.
        if (sliceIdx > 0) {
            ip = gt.getProcessor();
            getRois(gt, ip, gtKeys, sliceIdx);
        } else {
            for (int idx = 0; idx < stack.getSize(); idx++) {
                if (isCancelled()) {
                    break;
                }
                ip = stack.getProcessor(idx + 1);
                getRois(gt, ip, gtKeys, idx+1);
            }
        }
        return null;
    }



    /**
     * Cancellation is expected and stays silent; other failures are only printed.
     */
    @Override
    protected void done() {
        try {
            get();
        } catch (InterruptedException | ExecutionException | CancellationException e) {
            if (!(e instanceof CancellationException)) {
                e.printStackTrace();
            }
        }
    }
}
