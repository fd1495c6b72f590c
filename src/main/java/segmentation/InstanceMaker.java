package segmentation;

import ZalteTra.Parameters;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ImageProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.Instances;
import weka.core.Utils;

/**
 * Worker that makes the training set: one instance per GT pixel whose grey level is a class of
 * Parameters.gtMap, with the values of the normalized channels at that pixel.
 */
public class InstanceMaker extends SwingWorker<Instances, Void> {

    private final List<ImagePlus> normalized;
    private final ImagePlus gt;

    public InstanceMaker(List<ImagePlus> normalized, ImagePlus gt) {
        this.normalized = normalized;
        this.gt = gt;
    }

    /**
     * The header of training and segmentation: a numeric attribute per channel and the class,
     * whose values are the GT labels at their class index.
     */
    static Instances header(int nChannels) {
        ArrayList<Attribute> attributes = new ArrayList<>();
        for (int c = 0; c < nChannels; c++) {
            attributes.add(new Attribute("channel" + c));
        }
        // Classes are placed by toInt(), so a class index equals the value stored in the
        // instances; toInt() must lie in 0..n-1.
        List<String> classes = new ArrayList<>(Collections.nCopies(Parameters.GT.values().length, ""));
        for (Parameters.GT label : Parameters.GT.values()) {
            classes.set(label.toInt(), label.name());
        }
        attributes.add(new Attribute("class", classes));
        Instances set = new Instances("islets", attributes, 0);
        // The class is the last attribute, after the channels.
        set.setClassIndex(nChannels);
        return set;
    }

    static float[][] channels(ImagePlus normalized) {
        ImageStack stack = normalized.getStack();
        float[][] channels = new float[stack.getSize()][];
        for (int c = 0; c < channels.length; c++) {
            // Slices in stack order, L, B, R as ColorCorrector adds them.
            channels[c] = (float[]) stack.getPixels(c + 1);
        }
        return channels;
    }

    // Channel values of one pixel, the class missing
    static double[] values(float[][] channels, int pixel) {
        double[] values = new double[channels.length + 1];
        for (int c = 0; c < channels.length; c++) {
            values[c] = channels[c][pixel];
        }
        // Missing for segmentation; training overwrites it with the label.
        values[channels.length] = Utils.missingValue();
        return values;
    }

    @Override
    protected Instances doInBackground() throws Exception {
        // The channel count comes from the first image, so the list must not be empty.
        Instances set = header(channels(normalized.get(0)).length);
        for (int i = 0; i < normalized.size(); i++) {
            float[][] channels = channels(normalized.get(i));
            // Normalized image i belongs to GT slice i + 1, so both must be in the same order.
            ImageProcessor labels = gt.getStack().getProcessor(i + 1);
            for (int pixel = 0; pixel < labels.getPixelCount(); pixel++) {
                // Pixels whose grey level has no class give no instance.
                Parameters.GT label = Parameters.gtMap.getKey(labels.get(pixel));
                if (label != null) {
                    double[] values = values(channels, pixel);
                    values[channels.length] = label.toInt();
                    // Every instance has weight 1.
                    set.add(new DenseInstance(1, values));
                }
            }
        }
        return set;
    }

    public Instances getInstances() {
        try {
            return get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            // Null on failure; callers must check.
            return null;
        }
    }
}
