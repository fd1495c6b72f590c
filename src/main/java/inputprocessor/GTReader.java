package inputprocessor;

import ZalteTra.Key;
import ZalteTra.Parameters;

import genex.lib.imagereader.FileImgReader;

import ij.ImagePlus;
import ij.ImageStack;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * Worker reading all GT files of the GT folder that match the GT pattern as one stack, slices
 * labelled by file base name.
 */
public class GTReader extends SwingWorker<ImagePlus, Void> {

    private final boolean resize;
    private ImagePlus gt;

    /**
     * @param resize scales the GT down by the sub-sampling factors, without interpolation so that
     *               only the GT grey levels occur
     */
    public GTReader(Parameters params, boolean resize) {
        this.resize = resize;
    }

    @Override
    protected ImagePlus doInBackground() throws Exception {
        // All GT files matching the GT pattern become slices of one stack.
        ImagePlus labels = new FileImgReader(Parameters.getData(Key.GT_DIR), false).getImage();
        if (resize) {
            ImageStack stack = labels.getStack();
            // Integer division drops the remainder: 401 pixels at factor 4 give 100.
            ImageStack scaled = new ImageStack(stack.getWidth() / Parameters.xSSampling, stack.getHeight() / Parameters.ySSampling);
            for (int i = 1; i <= stack.getSize(); i++) {
                // Without interpolation only existing grey levels remain, so gtMap still finds
                // each class.
                scaled.addSlice(stack.getSliceLabel(i), ImgReaderWorker.scaleDown(stack.getProcessor(i), false));
            }
            labels.setStack(scaled);
        }
        return labels;
    }

    @Override
    protected void done() {
        try {
            // get() blocks until doInBackground ends; on failure gt stays null.
            gt = get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    // Waits for the GT
    public ImagePlus getGT() {
        // Calls done() itself, so the result is read even if the event thread has not yet run it;
        // the call blocks.
        done();
        return gt;
    }
}
