/*
 * Runs islet analysis over each slice of an image stack on a background thread. Each slice is
 * background-corrected, colour-normalized, segmented with a Weka classifier and saved as PNG. Its
 * islet outlines then go into the image's overlay and the shared ImageJ results table, from which
 * one CSV row per slice is written. After all slices the table yields a diameter histogram that
 * done shows as a bar chart. The start button is disabled from construction until the run ends,
 * and the constructor writes the CSV header so the rows follow it.
 */
package inputprocessor;

import ZalteTra.LIParamsEval;
import ZalteTra.Parameters;
import ZalteTra.ParticleFilter;
import ZalteTra.RicordiHistogram;
import ZalteTra.StrDefs;
import ZalteTra.bgcorrector.BGCorrector;
import ZalteTra.bgcorrector.ParaboloidCorrector;
import ZalteTra.colorcorrector.ColorCorrector;
import ZalteTra.util.CSVWriter;
import ZalteTra.util.LBR;
import ZalteTra.util.RGB2Img;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.ImageCanvas;
import ij.gui.Overlay;
import ij.io.FileSaver;
import ij.measure.ResultsTable;
import ij.process.ImageProcessor;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import org.knowm.xchart.CategoryChart;
import org.knowm.xchart.CategoryChartBuilder;
import org.knowm.xchart.XChartPanel;
import org.knowm.xchart.demo.charts.ExampleChart;
import org.knowm.xchart.style.CategoryStyler;

import segmentation.GCSegmenter;

import weka.classifiers.AbstractClassifier;

public class AnalyzerWorker extends SwingWorker<Void, Void> {

    private final ImagePlus img;

    /**
     * Bar chart pairing each Ricordi size label with the count at the same index of hDiam; only
     * valid once doInBackground has filled hDiam.
     */
    private class Histogram implements ExampleChart<CategoryChart> {

        @Override
        public CategoryChart getChart() {
            // Create Chart
            List<String> xData = RicordiHistogram.getRicordiLabels();
            List<Double> yData = new ArrayList<>();
            for (double diam : hDiam) {
                yData.add(diam);
            }

            CategoryChart chart = new CategoryChartBuilder().title("Histogram of Islet diameters")
                    .xAxisTitle("Islet Diameter Range [µm]").yAxisTitle("Frequency").build();

            // Customize Chart
            chart.getStyler().setPlotContentSize(1);

            // Series
            chart.addSeries("diameter", xData, yData);
            chart.getStyler().setXAxisLabelRotation(45);
            chart.getStyler().setLegendVisible(false);


            return chart;
        }
    }
    /**
     * Correctors and filter read the static Parameters values when the worker is created, so later
     * changes affect only the next run.
     */
    private final BGCorrector bgCorrector = new ParaboloidCorrector(Parameters.bgRadius, Parameters.lightBackground, Parameters.bgPresmoothing);
    private final ColorCorrector colCorrector = new ColorCorrector();

    private final ParticleFilter filter = new ParticleFilter(Parameters.dXpixNorm, Parameters.dXpixNorm, Parameters.optMagnif);

    private final int nSlices;
    private AbstractClassifier classifier;
    private final int width, height;
    /**
     * The ImageJ system results table, which RoiGetter also fills and LIParamsEval reads; it is
     * cleared in the constructor so each run starts from an empty table.
     */
    private ResultsTable rt = ResultsTable.getResultsTable();

    private int[] hDiam;

    private JButton startBtn;

    private String outPath;
    private String outSuffix;

    private ImageCanvas canvas;


    /**
     * Throws IllegalArgumentException for a null image before any state is touched; the mouse
     * listener added to the canvas is given this worker and the image.
     */
    public AnalyzerWorker(ImagePlus img, AbstractClassifier classifier,
                          String outPath, String outSuffix, JButton startBtn) {
        super();

        if (img == null) {
            throw new IllegalArgumentException("parameter img equal to null");
        }

        this.img = img;
        this.width = img.getWidth();
        this.height = img.getHeight();
        this.classifier = classifier;
        nSlices = img.getNSlices();

        this.startBtn = startBtn;
        startBtn.setEnabled(false);

        canvas = img.getCanvas();
        canvas.addMouseListener(new AnalyzerWorkerClosure(this, img));

        this.outPath = outPath;
        this.outSuffix = outSuffix;

        rt.reset();

        csvWriteHeader();
    }


    private void saveImage(ImagePlus image) {
        FileSaver saver = new FileSaver(image);
        // E.g. outPath /out, title slice1 and suffix seg give /out/slice1-seg.png.
        Path path = Paths.get(outPath, image.getTitle() + "-" + outSuffix + ".png");
        String filedir = path.toString();

        // PNG file
        saver.saveAsPng(filedir);
    }

    private void csvWriteHeader() {
        List<String> ricordiHeader = RicordiHistogram.getRicordiLabels();
        // General columns first, then one column per Ricordi label.
        List<String> header =  Stream.concat(Arrays.stream(StrDefs.CSV_GENERAL_HEADER), ricordiHeader.stream())
                .collect(Collectors.toList());
        CSVWriter.csvHeader(header);
    }


    /**
     * Cancellation is checked only before each slice, so a slice already started is finished and
     * written to the CSV.
     */
    @Override
    protected Void doInBackground() throws Exception {
        boolean normalize = false;
        ImageStack input = img.getStack();
        // Add a overlay to ImagePlus
        Overlay overlay = new Overlay();
        img.setOverlay(overlay);

        // Initialize parameters
        LIParamsEval liParams = new LIParamsEval(rt, Parameters.dXpixNorm, Parameters.optMagnif);
        ImagePlus normalized;

        for (int idx = 0; idx < nSlices; idx++) {
            if (isCancelled()) {
                break;
            }
            // Normalize image
            LBR lbr = new LBR(input.getProcessor(idx+1), Parameters.invertBlue, normalize);
            lbr = bgCorrector.correct(lbr);
            final ImageStack result = colCorrector.normalize(lbr);
            normalized = new ImagePlus(input.getSliceLabel(idx+1), result);
            ImageProcessor ip = RGB2Img.stack2color(result);

            // Replaces the shown slice with the normalized colour version, so the window shows
            // what was segmented.
            if (Parameters.showNormalized) {
                input.setProcessor(ip, idx+1);
                img.setStack(input);
            }

            // Segmentation of islet
            GCSegmenter segmenter = new GCSegmenter(classifier, width, height);
            ImagePlus segmented = segmenter.getSegmentationOfFloatStack(normalized);
            segmented.getProcessor().invert();
            saveImage(segmented);

            // Get ROIs of islet objects
            RoiGetter roiGetter = new RoiGetter(segmented, overlay, idx+1);
            roiGetter.execute();
            roiGetter.get();

            // One ricordi.csv row for the islets of this image
            liParams.paramsEval(idx);
            liParams.evaluateIEQ();
            CSVWriter.csvRow(liParams.getCsvRow(segmented.getTitle()));
        }
        if (isCancelled()) {
            // stopped by a click on the image: Run comes back once the current image is done
            SwingUtilities.invokeLater(() -> startBtn.setEnabled(true));
            return null;
        }
        // Reads the LIparamsEval tables
        liParams.paramsEval();
        hDiam = liParams.hDiam;

        return null;
    }


    /**
     * Runs on the event thread; get rethrows a failure of doInBackground wrapped in
     * ExecutionException, which is reported with its cause.
     */
    @Override
    protected void done() {
        try {
            get();

            // Show histogram results in a window of its own: closing it leaves ImageJ running
            final CategoryChart chart = new Histogram().getChart();
            JFrame frame = new JFrame("Histogram");
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            frame.add(new XChartPanel<CategoryChart>(chart));
            frame.pack();
            frame.setVisible(true);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
            IJ.error("Analysis failed: " + e.getCause());
        } catch (CancellationException e) {
            // stopped by a click on the image: the analysis gives Run back after its current image
            return;
        }
        // Reached after success or a reported failure, so Run is available again.
        startBtn.setEnabled(true);
    }
}
