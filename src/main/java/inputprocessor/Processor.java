/*
 * Drives training and analysis for the images of one input folder. The constructor resolves the
 * folder, its filename pattern and the patterns of GT or output files to skip, and opens an image
 * reader; getImg then loads the stack or reuses an open window. Training goes getImg, getGT,
 * roisToOverlay, datasetForTraining and wekaTrainer, which share img, gt and normalizer; analysis
 * goes getImg, then analyzer. The classifier is written and read as a serialized Java object,
 * gzipped when the file name ends in .gz.
 */
package inputprocessor;

import ZalteTra.Key;
import ZalteTra.Parameters;
import ZalteTra.RunningMode;
import ZalteTra.StrDefs;
import ZalteTra.util.DataAccess;

import genex.lib.imagereader.FileImgReader;
import genex.lib.imagereader.ImageReader;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.Overlay;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JButton;
import javax.swing.SwingWorker;

import segmentation.InstanceMaker;

import weka.classifiers.AbstractClassifier;
import weka.classifiers.trees.RandomForest;
import weka.core.Instances;

/**
 * Processes user input: requests loading of the image and the truth data, sends rois to truth data,
 * creates training data, starts training.
 */

public class Processor {

    /**
     * Worker for classifier model reading.
     * Loads the trained model from the given file.
     * For easy access, this file can also be a gzipped file.
     */
    private class ClassifierLoader extends SwingWorker<AbstractClassifier, Void>{

        private String filename;
        private AbstractClassifier classifier;

        public ClassifierLoader(String filename) {
            this.filename = filename;
        }

        /**
         * Deserializes the classifier, reading through GZIPInputStream for a .gz name and from the
         * raw file otherwise; closing the outer stream in finally also closes the file stream
         * below it.
         */
        @Override
        protected AbstractClassifier doInBackground() throws Exception {
            File file = new File(filename);

            InputStream is = new FileInputStream(file);
            try {
                if (file.getName().endsWith(".gz")) {
                    is = new GZIPInputStream(is);
                }
                ObjectInputStream objectInputStream = new ObjectInputStream(is);
                // An object of another type fails the cast, which get reports as
                // ExecutionException, leaving classifier null.
                return (AbstractClassifier) objectInputStream.readObject();
            } finally {
                is.close();
            }
        }


        @Override
        protected void done() {
            try {
                classifier = get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }

        /**
         * The get call in done waits for the background read, so the classifier is returned
         * synchronously, or null when reading failed.
         */
        protected  AbstractClassifier getClassifier() {
            execute();
            done();

            return classifier;
        }
    }
    private class WekaTraining extends SwingWorker<Void, Void> {

        private String filename;
        private Instances set;
        private AbstractClassifier classifier;
        private JButton startBtn;

        /**
         * Marks the button as training; done restores Run and enables it whether training
         * succeeded or not.
         */
        public WekaTraining(Instances set, AbstractClassifier method, String filename, JButton startBtn) {
            this.set = set;
            this.filename = filename;
            this.classifier = method;
            this.startBtn = startBtn;

            startBtn.setText("Training");
        }

        private void saveClassifier(String filename) throws Exception {
            IJ.log("Saving model to file...");

            // Same format ClassifierLoader reads: a .gz name wraps the file in GZIPOutputStream,
            // and closing that wrapper in finally finishes the gzip data.
            File sFile = new File(filename);
            OutputStream os = new FileOutputStream(sFile);
            try {
                if (sFile.getName().endsWith(".gz")) {
                    os = new GZIPOutputStream(os);
                }
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(os);
                objectOutputStream.writeObject(classifier);
                objectOutputStream.flush();
            } finally {
                os.close();
            }
        }

        @Override
        protected Void doInBackground() throws Exception {
            // Trains on the whole dataset, then saves; a failure in either reaches done as
            // ExecutionException.
            classifier.buildClassifier(set);
            saveClassifier(filename);
            return null;
        }

        @Override
        public void done() {
            try {
                get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
                IJ.error("Training failed: " + e.getCause());
            }
            startBtn.setText("Run");
            startBtn.setEnabled(true);
        }
    }
    // Initialization
    private Parameters params;
    // Path and filenames stored
    private String oldPath, path, pattern, dir, oldDir;
    private List<String> patternEx = new ArrayList<>(); // pattern exclusion (used to exclude GT folder as input)
    private ImagePlus imgOld, img = null, gt;
    private RunningMode mode;
    private int nImages;
    private GTReader gtReader;
    private RoiGetter roiGetter;
    private ImageNormalizerWorker normalizer;
    private ImageReader imgReader;


    /**
     * Empty patterns are skipped so they never become exclusions.
     */
    private void addPattern(List<String> pattList, Key key) {
        String pattern = Parameters.getPattern(key);
        if (!"".equals(pattern)) {
            pattList.add(pattern);
        }
    }



    public Processor(Parameters params, RunningMode mode) {
        this.params = params;
        this.mode = mode;

        // Obtain path from Parameters class
        Key key = (mode == RunningMode.ANALYSIS) ? Key.IN_ANALYSIS : Key.IN_TRAINING;
        // Analysis and training read their input folder and pattern from separate keys.
        DataAccess data = Parameters.getData(key);
        oldPath = data.getOldPath();
        path = data.getPath();
        pattern = data.getPattern();

        // Folders to be excluded by pattern (i.e. mask)
        if (mode == RunningMode.TRAINING) {
            // When GT masks or outputs sit in the input folder itself, their patterns are excluded
            // so those files are not read as input images; with separate folders nothing is
            // excluded.
            String gtPath = Parameters.getPath(Key.GT_DIR);
            if (gtPath.equals(path)) {
                addPattern(patternEx, Key.GT_DIR);
                addPattern(patternEx, Key.OUTPUT);
            }
        } else {
            String outPath = Parameters.getPath(Key.OUTPUT);
            if (outPath.equals(path)) {
                addPattern(patternEx, Key.GT_DIR);
                addPattern(patternEx, Key.OUTPUT);
            }
        }

        // Folder name
        dir = new File(path).getName();
        // Folder names, e.g. run1 for /data/run1, serve as window titles when looking for an
        // already open stack.
        oldDir = new File(oldPath).getName();
        // Create an ImageReader (with same properties as for training)
        imgReader = new FileImgReader(new DataAccess(path, pattern), null, patternEx, true);
        // Number of images the reader found, compared with the slice count of an open window.
        nImages = imgReader.getNImages();
    }



    /**
     * Stops the normalizer, ROI and GT workers with interruption, skipping any not started yet;
     * the analysis and training workers are not touched.
     */
    public void cancel() {
        if (normalizer != null) {
            normalizer.cancel(true);
        }

        if (roiGetter != null) {
            roiGetter.cancel(true);
        }

        if (gtReader != null) {
            gtReader.cancel(true);
        }
    }


    /**
     * Counts as the same stack when the folder names match and the window has one slice per input
     * image, e.g. run1 with 12 slices for 12 files.
     */
    private boolean isEqual(ImagePlus imgOld, ImageReader imgReader, String oldDir, String dir) {
        boolean equals = false;
        int nImagesOld = imgOld.getNSlices();
        if (dir.equals(oldDir) && nImagesOld == nImages) {
            equals = true;
        }
        return equals;
    }


    /**
     * Prefers the current window if it is titled with the folder name, else looks for a window
     * titled with the old folder name. Returns true when no window matches; imgOld may still be
     * set, and getImg then refills that window.
     */
    private boolean getNewImage() {
        boolean getNew = true;
        imgOld = WindowManager.getCurrentImage();
        if (imgOld != null && imgOld.getTitle().equals(dir)) {
            // Aligns the names so only the slice count decides.
            oldDir = dir;
            getNew = !isEqual(imgOld, imgReader, oldDir, dir);
        } else {
            imgOld = WindowManager.getImage(oldDir);
            if (imgOld != null) {
                getNew = !isEqual(imgOld, imgReader, oldDir, dir);
            }
        }

        return getNew;
    }



    /**
     * If the reader returns no image, img keeps its earlier value. In training the normalizer is
     * started for whatever img ends as, a reused window included, because getNormalized and
     * datasetForTraining read its result.
     */
    public ImagePlus getImg(ImagePlus gt) {
        // Check if the image is already in memory
        if (getNewImage()) {
            ImagePlus input = imgReader.getImage();

            if (input != null) {
                // Refills the existing window rather than opening a second one.
                if (imgOld != null) {
                    img = imgOld;
                } else {
                    img = new ImagePlus();
                }

                // Set image dir as title
                img.setTitle(dir);

                ImgReaderWorker imgReaderWorker;
                // The gt argument is passed only in training when GT comes from the image names.
                if (mode == RunningMode.TRAINING && Parameters.gtFromImageName) {
                    imgReaderWorker = new ImgReaderWorker(Parameters.resizeOnRead, imgReader, img, input, gt);

                } else {
                    imgReaderWorker = new ImgReaderWorker(Parameters.resizeOnRead, imgReader, img, input);
                }
                imgReaderWorker.execute();  // direct use of worker (alternative)
                imgReaderWorker.done();

               img.show();

            }
        } else {
            img = imgOld;
        }
        if (mode == RunningMode.TRAINING && img != null) {
            // Normalize image for visualization or processing, also when the image in memory is used
            normalizer = new ImageNormalizerWorker(img);
            normalizer.execute();
        }
        return img;
    }


    /**
     * Needs img from getImg, since AnalyzerWorker rejects a null image; output folder and suffix
     * name the saved segmentations.
     */
    public void analyzer(JButton startBtn) {

        String outPath = Parameters.getPath(Key.OUTPUT);
        String outSuffix = Parameters.getPattern(Key.OUTPUT);

        // Load classifier: the previous one when the current one is not on disk, as the dialog shows
        String classifierPath = Parameters.getPath(Key.CLASSIFIER_NAME);
        if (!new File(classifierPath).exists()) {
            classifierPath = Parameters.getPath(Key.OLD_CLASSIFIER_NAME);
        }
        AbstractClassifier classifier = new ClassifierLoader(classifierPath).getClassifier();
        // A missing or unreadable classifier stops here with an error, before the button is
        // disabled.
        if (classifier == null) {
            IJ.error(StrDefs.SEL_EXISTING);
            return;
        }

        AnalyzerWorker worker = new AnalyzerWorker(img, classifier, outPath, outSuffix, startBtn);
        worker.execute();
    }


    /**
     * Valid only after getImg ran in training mode, which creates the normalizer.
     */
    public List<ImagePlus> getNormalized() {
        return normalizer.getResult();
    }


    /**
     * Stores gt for datasetForTraining and keeps the reader so cancel can stop it.
     */
    public ImagePlus getGT() {
        gtReader = new GTReader(params, true);
        gtReader.execute();
        gt = gtReader.getGT();
        gtReader.done();   // direct use of worker (alternative)
        return gt;
    }


    /**
     * Replaces any overlay with an empty one and starts RoiGetter over every slice of gt; it runs
     * asynchronously and is not awaited here.
     */
    public void roisToOverlay(ImagePlus gt, ImagePlus img) {
        
        Overlay overlay = new Overlay();
        img.setOverlay(overlay);
        roiGetter = new RoiGetter(gt, overlay);
        roiGetter.execute();
    }


    /**
     * Pairs the normalized slices with the GT stored by getGT.
     */
    public Instances datasetForTraining() {
        List<ImagePlus> image = normalizer.getResult();

        InstanceMaker instanceMaker = new InstanceMaker(image, gt);
        instanceMaker.execute();
        return instanceMaker.getInstances();
    }


    public void wekaTrainer(Instances set, JButton startBtn) {

        // A fresh RandomForest with default options on each call; WekaTraining saves it to the
        // classifier path that analyzer later loads.
        AbstractClassifier classifier = new RandomForest();

        WekaTraining trainer = new WekaTraining(set, classifier, Parameters.getPath(Key.CLASSIFIER_NAME), startBtn);
        trainer.execute();
    }

}
