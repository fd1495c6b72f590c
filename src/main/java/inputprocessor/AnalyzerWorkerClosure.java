package inputprocessor;

import ij.ImagePlus;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener of the analysed image: a click stops the analysis after the current image.
 */
public class AnalyzerWorkerClosure extends MouseAdapter {

    private final AnalyzerWorker worker;
    private final ImagePlus img;

    public AnalyzerWorkerClosure(AnalyzerWorker worker, ImagePlus img) {
        this.worker = worker;
        this.img = img;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // false lets the current image finish instead of interrupting the worker thread.
        worker.cancel(false);
        // Removed after one click, so later clicks do nothing.
        img.getCanvas().removeMouseListener(this);
    }
}
