package inputprocessor;

import ZalteTra.Key;
import ZalteTra.Parameters;

import genex.lib.imagereader.ImageReader;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ImageProcessor;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * Worker filling an image with the stack of the images of a reader, slices labelled by image name.
 */
public class ImgReaderWorker extends SwingWorker<Void, Void> {

    private final boolean resize;
    private final ImageReader reader;
    private final ImagePlus img;
    private final ImagePlus input;
    private final ImagePlus gt;

    /**
     * Reads the given first image and then every further image of the reader.
     */
    public ImgReaderWorker(boolean resize, ImageReader reader, ImagePlus img, ImagePlus input) {
        // Without GT, the reader's order decides the slice order.
        this(resize, reader, img, input, null);
    }

    /**
     * Reads for each GT slice the image named as the slice without the GT pattern, so that the
     * slices of image and GT line up.
     */
    public ImgReaderWorker(boolean resize, ImageReader reader, ImagePlus img, ImagePlus input, ImagePlus gt) {
        this.resize = resize;
        this.reader = reader;
        this.img = img;
        this.input = input;
        this.gt = gt;
    }

    /**
     * Scales an image down by the sub-sampling factors: with interpolation for images, without
     * for GT.
     */
    static ImageProcessor scaleDown(ImageProcessor ip, boolean interpolate) {
        // Interpolation is set on the processor and also passed to resize.
        ip.setInterpolationMethod(interpolate ? ImageProcessor.BILINEAR : ImageProcessor.NONE);
        // Integer division: 400x300 at factors 4 and 4 gives 100x75.
        return ip.resize(ip.getWidth() / Parameters.xSSampling, ip.getHeight() / Parameters.ySSampling, interpolate);
    }

    private ImageStack add(ImageStack stack, ImagePlus image) {
        ImageProcessor ip = resize ? scaleDown(image.getProcessor(), true) : image.getProcessor();
        // The stack takes the size of the first image, and ImageStack rejects later slices of
        // another size.
        if (stack == null) {
            stack = new ImageStack(ip.getWidth(), ip.getHeight());
        }
        stack.addSlice(image.getTitle(), ip);
        return stack;
    }

    @Override
    protected Void doInBackground() throws Exception {
        ImageStack stack = null;
        if (gt == null) {
            // The given first image goes in first, then reader images until the reader returns
            // null.
            for (ImagePlus image = input; image != null; image = reader.getImage()) {
                stack = add(stack, image);
            }
        } else {
            ImageStack labels = gt.getStack();
            String gtPattern = Parameters.getPattern(Key.GT_DIR);
            for (int i = 1; i <= labels.getSize(); i++) {
                // GT slice "t1_gt" with pattern "_gt" asks for image "t1"; replace removes every
                // occurrence of the pattern.
                stack = add(stack, reader.getImage(labels.getSliceLabel(i).replace(gtPattern, "")));
            }
        }
        // Set only after all images are read, so a failed read leaves img as it was.
        img.setStack(stack);
        return null;
    }

    // Waits for the image
    @Override
    protected void done() {
        // Exceptions of doInBackground are only printed here.
        try {
            get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }
}
