/*
 * Runs the training job once before all tests and then several analyses, each through Processor on
 * images drawn under target/jobs. train() draws two images with their GT in one folder, sets every
 * folder, pattern and the classifier path through Parameters, and trains. It keeps the GT, the
 * training set, a copy of the results table and a second set that is made while the image is still
 * open. Each analysis test draws two fresh images, runs the analyzer and reads back the Ricordi
 * CSV. All tests share the static Parameters, so a test that changes the classifier path restores
 * it in finally.
 */
package inputprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ZalteTra.Key;
import ZalteTra.Parameters;
import ZalteTra.RunningMode;
import ZalteTra.StrDefs;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.measure.ResultsTable;
import ij.process.ByteProcessor;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import weka.classifiers.AbstractClassifier;
import weka.core.Instance;
import weka.core.Instances;

/**
 * The training and the analysis job through Processor, as DialogTraining drives it, on drawn
 * images: light background, red-orange islets, a pale exogenous blob. One micrometre a pixel.
 */
public class IsletJobsTest {

    private static final File ROOT = new File("target/jobs");
    private static File classifierFile;
    /**
     * These fields are filled once by train() and only read by the tests.
     */
    private static ImagePlus gt;
    private static Instances set;
    private static Instances setOfImageInMemory;
    private static ResultsTable gtRows;

    // Draws an image and, when gtDir is given, its GT: islets 255, exogenous 127, a strip of 60
    private static void draw(File dir, File gtDir, String name, int[][] islets) {
        // The training test expects the GT read back at 100 pixels wide, a quarter of this width.
        ColorProcessor rgb = new ColorProcessor(400, 300);
        rgb.setColor(new Color(238, 234, 226));
        rgb.fill();
        ByteProcessor labels = new ByteProcessor(400, 300);
        // The pale exogenous blob in the lower right, drawn in the image and labelled 127 in the
        // GT.
        rgb.setColor(new Color(200, 168, 150));
        rgb.fillOval(300, 240, 80, 40);
        labels.setValue(127);
        labels.fillOval(300, 240, 80, 40);
        // The strip exists only in the GT; the image has plain background there.
        labels.setValue(60);
        labels.fill(new ij.gui.Roi(0, 0, 400, 8));
        // Islets are drawn last, so where they overlap the blob or the strip their colour and
        // label win.
        for (int[] islet : islets) {
            rgb.setColor(new Color(208, 90, 40));
            rgb.fillOval(islet[0], islet[1], islet[2], islet[2]);
            labels.setValue(255);
            labels.fillOval(islet[0], islet[1], islet[2], islet[2]);
        }
        // A fixed seed gives the same noise, and so the same training set and results, on every
        // run.
        ImageProcessor.setRandomSeed(1);
        rgb.noise(4);
        rgb.blurGaussian(1);
        IJ.save(new ImagePlus(name, rgb), new File(dir, name + ".png").getPath());
        if (gtDir != null) {
            // The GT name is the image name plus the _gt pattern set in train(). Removing the
            // pattern from a GT slice label therefore gives the image name again.
            IJ.save(new ImagePlus(name, labels), new File(gtDir, name + "_gt.png").getPath());
        }
    }

    private static File folder(String name) throws Exception {
        File dir = new File(ROOT, name);
        Files.createDirectories(dir.toPath());
        return dir;
    }

    private static void waitFor(JButton startBtn) throws InterruptedException {
        // Polls every 100 ms, at most 600 times, until the button is enabled and reads Run again.
        // A timeout ends the wait without failing, so the callers assert afterwards.
        for (int i = 0; i < 600 && !(startBtn.isEnabled() && "Run".equals(startBtn.getText())); i++) {
            Thread.sleep(100);
        }
    }

    /** Trains a classifier as the dialog's Training mode does: images and GT in one folder. */
    @BeforeClass
    public static void train() throws Exception {
        File trainDir = folder("train");
        draw(trainDir, trainDir, "t1", new int[][] {{40, 40, 60}, {200, 60, 100}, {60, 150, 120}});
        draw(trainDir, trainDir, "t2", new int[][] {{250, 120, 120}, {60, 60, 80}, {150, 200, 60}});
        classifierFile = new File(ROOT, "islets.model.gz");
        // Deleted first, so the tests read back a classifier written by this run.
        classifierFile.delete();

        new Parameters();
        Parameters.setPath(Key.IN_TRAINING, trainDir.getPath());
        Parameters.setPattern(Key.IN_TRAINING, "");
        Parameters.setPattern(Key.IN_ANALYSIS, "");
        Parameters.setPath(Key.GT_DIR, trainDir.getPath());
        Parameters.setPattern(Key.GT_DIR, "_gt");
        Parameters.setPath(Key.OUTPUT, folder("out").getPath());
        Parameters.setPattern(Key.OUTPUT, "seg");
        Parameters.setPath(Key.CLASSIFIER_NAME, classifierFile.getPath());
        // Set only for training and cleared at the end of train(), before the analysis tests run.
        Parameters.resizeOnRead = true;

        JButton startBtn = new JButton("Run");
        ResultsTable.getResultsTable().reset();
        // getImg is given the GT so that the image slices follow the GT slices; datasetForTraining
        // then works on what the processor holds.
        Processor processor = new Processor(new Parameters(), RunningMode.TRAINING);
        gt = processor.getGT();
        ImagePlus img = processor.getImg(gt);
        processor.roisToOverlay(gt, img);
        set = processor.datasetForTraining();
        processor.wekaTrainer(set, startBtn);
        // wekaTrainer returns before training ends; the pause keeps waitFor from seeing the button
        // still in its starting state.
        Thread.sleep(200);
        waitFor(startBtn);
        // Cloned so that later runs using the shared table cannot change the rows the particle
        // test checks.
        gtRows = (ResultsTable) ResultsTable.getResultsTable().clone();
        // a second Run while the image is still open uses it again
        Processor again = new Processor(new Parameters(), RunningMode.TRAINING);
        again.getImg(again.getGT());
        // The training test checks that this set is as large as the first one.
        setOfImageInMemory = again.datasetForTraining();
        // Marked unchanged so that close() asks nothing about saving.
        img.changes = false;
        img.close();
        Parameters.resizeOnRead = false;
    }

    @AfterClass
    public static void closeWindows() {
        // Disposes every frame still open after the tests.
        for (Frame frame : Frame.getFrames()) {
            frame.dispose();
        }
    }

    @Test
    public void trainingLearnsTheGroundTruthClassesAndWritesTheClassifier() throws Exception {
        // Counts the GT pixels of each class by the same grey-level rule InstanceMaker uses, so
        // the set must hold exactly these counts.
        int[] expected = new int[Parameters.GT.values().length];
        ImageStack labels = gt.getStack();
        for (int slice = 1; slice <= labels.getSize(); slice++) {
            ImageProcessor ip = labels.getProcessor(slice);
            for (int i = 0; i < ip.getPixelCount(); i++) {
                Parameters.GT label = Parameters.gtMap.getKey(ip.get(i));
                if (label != null) {
                    expected[label.toInt()]++;
                }
            }
        }
        assertEquals(100, gt.getWidth());
        assertEquals(expected.length, set.numClasses());
        for (int c = 0; c < expected.length; c++) {
            assertEquals(expected[c], set.attributeStats(set.classIndex()).nominalCounts[c]);
        }

        AbstractClassifier classifier;
        // The classifier file is a gzip-compressed Java serialization of the classifier.
        try (ObjectInputStream in = new ObjectInputStream(
                new java.util.zip.GZIPInputStream(new FileInputStream(classifierFile)))) {
            classifier = (AbstractClassifier) in.readObject();
        }
        int islets = 0;
        for (Instance instance : set) {
            if (instance.classValue() == Parameters.GT.ISL.toInt()) {
                islets++;
                // Every islet instance of the training set must be classified back as an islet.
                assertEquals(Parameters.GT.ISL.toInt(), (int) classifier.classifyInstance(instance));
            }
        }
        assertTrue(islets > 0);
        assertEquals(set.numInstances(), setOfImageInMemory.numInstances());
    }

    @Test
    public void eachGroundTruthParticleGetsItsImageAndSliceInTheResults() {
        // every slice holds islets and an exogenous blob
        for (int row = 0; row < gtRows.size(); row++) {
            // Every particle row carries the title of the GT stack, and the Number column of the
            // last row is 1.
            assertEquals(gt.getTitle(), gtRows.getLabel(row));
        }
        assertEquals(1, (int) gtRows.getValue("Number", gtRows.size() - 1));
    }

    /**
     * Draws two images into a new folder, runs the analysis on them and returns the lines of the
     * Ricordi CSV, or an empty list when none was written. With stop set, it clicks the image once
     * its first overlay appears.
     */
    private static List<String> analyse(String name, boolean stop) throws Exception {
        File inDir = folder(name);
        draw(inDir, null, "a", new int[][] {{30, 30, 40}, {150, 40, 80}, {40, 140, 120}});
        draw(inDir, null, "b", new int[][] {{30, 50, 60}, {200, 60, 160}});
        File outDir = folder(name + "-out");
        File csv = new File(outDir, StrDefs.RICORDI_CSV);
        // Deleted so that only a CSV written by this run is read.
        csv.delete();
        Parameters.setPath(Key.IN_ANALYSIS, inDir.getPath());
        Parameters.setPath(Key.OUTPUT, outDir.getPath());

        JButton startBtn = new JButton("Run");
        Processor processor = new Processor(new Parameters(), RunningMode.ANALYSIS);
        ImagePlus img = processor.getImg(null);
        processor.analyzer(startBtn);
        if (stop) {
            // a click while the first image is analysed
            for (int i = 0; i < 600 && img.getOverlay() == null; i++) {
                Thread.sleep(10);
            }
            // The listener is called on the event thread, as a real click would be;
            // AnalyzerWorkerClosure never reads the null event.
            SwingUtilities.invokeAndWait(() -> {
                for (MouseListener listener : img.getCanvas().getMouseListeners()) {
                    if (listener instanceof AnalyzerWorkerClosure) {
                        listener.mouseClicked(null);
                    }
                }
            });
        }
        waitFor(startBtn);
        assertTrue(startBtn.isEnabled());
        return csv.exists() ? Files.readAllLines(csv.toPath()) : Collections.<String>emptyList();
    }

    @Test
    public void analysisWritesMasksAndOneRicordiRowPerImage() throws Exception {
        List<String> csv = analyse("analysis", false);

        // Each mask is named after its image plus the output pattern seg.
        assertTrue(new File(ROOT, "analysis-out/a-seg.png").exists());
        assertTrue(new File(ROOT, "analysis-out/b-seg.png").exists());
        // A header line and one row for each image.
        assertEquals(3, csv.size());
        assertTrue(csv.get(0).startsWith("Image,Date,Time,"));
        // islet number, then the Ricordi counts from 0-50 on
        String[] a = csv.get(1).split(",");
        assertEquals("a", a[0]);
        assertEquals("3", a[6]);
        // At one micrometre a pixel, image a has islets of 40, 80 and 120, one in each of the
        // ranges 0-50, 50-100 and 100-150. Image b has islets of 60 and 160, which fall in 50-100
        // and 150-200.
        assertEquals("1,1,1,0", String.join(",", java.util.Arrays.copyOfRange(a, 9, 13)));
        String[] b = csv.get(2).split(",");
        assertEquals("2", b[6]);
        assertEquals("0,1,0,1", String.join(",", java.util.Arrays.copyOfRange(b, 9, 13)));
    }

    @Test
    public void analysisLoadsThePreviousClassifierWhenTheCurrentOneIsMissing() throws Exception {
        // The previous path points at the trained classifier while the current one names a file
        // that does not exist; the analysis must still write a header and two rows.
        Parameters.setPath(Key.OLD_CLASSIFIER_NAME, classifierFile.getPath());
        Parameters.setPath(Key.CLASSIFIER_NAME, new File(ROOT, "missing.model").getPath());
        try {
            assertEquals(3, analyse("previous", false).size());
        } finally {
            // Restored so that later tests use the trained classifier.
            Parameters.setPath(Key.CLASSIFIER_NAME, classifierFile.getPath());
        }
    }

    @Test
    public void anUnreadableClassifierStartsNoAnalysis() throws Exception {
        File unreadable = new File(ROOT, "unreadable.model");
        // The file does not hold a serialized classifier, so no CSV may be written.
        Files.write(unreadable.toPath(), "no model".getBytes());
        Parameters.setPath(Key.CLASSIFIER_NAME, unreadable.getPath());
        try {
            assertEquals(0, analyse("unreadable", false).size());
        } finally {
            Parameters.setPath(Key.CLASSIFIER_NAME, classifierFile.getPath());
        }
    }

    @Test
    public void aClickOnTheImageStopsTheAnalysisAndFreesRun() throws Exception {
        // The click stops the run after the first image, so the CSV holds only the header and one
        // row.
        assertEquals(2, analyse("stopped", true).size());
    }
}
