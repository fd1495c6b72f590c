package segmentation;

import ZalteTra.Parameters;

import ij.ImagePlus;
import ij.process.ByteProcessor;

import weka.classifiers.AbstractClassifier;
import weka.core.DenseInstance;
import weka.core.Instance;
import weka.core.Instances;

/**
 * Segments normalized images pixel by pixel with a classifier trained on InstanceMaker's set.
 */
public class GCSegmenter {

    private final AbstractClassifier classifier;
    private final int width, height;

    public GCSegmenter(AbstractClassifier classifier, int width, int height) {
        this.classifier = classifier;
        this.width = width;
        this.height = height;
    }

    /**
     * @return a mask, titled as the normalized image, with the islets at the inverse of their GT
     *         grey level and every other pixel at the inverse of the background level
     */
    public ImagePlus getSegmentationOfFloatStack(ImagePlus normalized) throws Exception {
        float[][] channels = InstanceMaker.channels(normalized);
        // Same header as in training, so the attribute order matches the classifier.
        Instances header = InstanceMaker.header(channels.length);
        // Inverted grey levels: a GT level of 255 gives 0 in the mask.
        int islet = 255 - Parameters.gtMap.get(Parameters.GT.ISL);
        int other = 255 - Parameters.gtMap.get(Parameters.GT.BG);
        ByteProcessor mask = new ByteProcessor(width, height);
        // Covers width * height pixels; each channel must hold at least that many.
        for (int pixel = 0; pixel < width * height; pixel++) {
            // The class is missing, for the classifier to predict.
            Instance instance = new DenseInstance(1, InstanceMaker.values(channels, pixel));
            instance.setDataset(header);
            // Every class other than ISL gets the background level.
            boolean isIslet = classifier.classifyInstance(instance) == Parameters.GT.ISL.toInt();
            mask.set(pixel, isIslet ? islet : other);
        }
        return new ImagePlus(normalized.getTitle(), mask);
    }
}
