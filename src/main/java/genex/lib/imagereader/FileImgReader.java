package genex.lib.imagereader;

import ZalteTra.util.DataAccess;

import genex.lib.parameters.ParamDefinitions;

import ij.ImagePlus;
import ij.ImageStack;
import ij.io.Opener;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.comparator.NameFileComparator;
import org.apache.commons.lang3.StringUtils;

/**
 * Image reader for reading from a specified directory
 *
 */

public class FileImgReader implements ImageReader {
    private int imgIdx;
    final Preferences prefs = Preferences.userRoot().node(ParamDefinitions.PREFS_ROOT);
    /**
     * Only a default, since both constructors overwrite it with their getByImage argument.
     */
    private boolean getByImage = prefs.getBoolean(ParamDefinitions.PROCESS_BY_IMAGE, true);
    private String extensions[];
    private String dir;
    private List<String> pattIn;
    private List<String> pattEx;
    private boolean isRGB;
    private File[] files;
    private ImagePlus image;

    /**
     * Constructor
     *
     * @param data     : Access object for input folder
     * @param getByImage : true to read one image at a time, false to read all remaining files as one stack
     */
    public FileImgReader(DataAccess data, boolean getByImage) {
        
        this.imgIdx = 0;
        this.isRGB = false;
        this.files = null;
        this.image = null;
        this.pattIn = new ArrayList<>();
        this.pattEx = new ArrayList<>();
        this.dir = data.getPath();
        
        String pattern = data.getPattern();
        // Compares references, not contents, so a non-interned empty pattern still gets added; an
        // empty string is contained in every name, so it then matches all files.
        if (pattern != "") this.pattIn.add(pattern);
        this.extensions = data.getExtensions();
        this.getByImage = getByImage;
    }

    /**
     * Constructor
     *
     * @param data     : Access object for input folder
     * @param pattIn   : Patterns to include
     * @param pattEx   : Patterns to exclude
     * @param getByImage : true to read one image at a time, false to read all remaining files as one stack
     */
    public FileImgReader(DataAccess data, List<String> pattIn, List<String> pattEx, boolean getByImage) {
        this(data, getByImage);
        
        // Replaces the list built by the other constructor with the caller's list, so a null here
        // makes the filter throw on pattEx.isEmpty().
        this.pattEx = pattEx;
        if (pattIn != null) this.pattIn.addAll(pattIn);
    }

    /**
     * Helper function for testing if any element of 'pattern' is contained in 'input'.
     *
     * @param input   : the string to test
     * @param pattern : list of patterns
     * @return true if any element is contained inside 'input' or the list is empty
     */
    private static boolean containsStr(String input, List<String> pattern) {
        // An empty pattern list counts as a match, so no include patterns means every file passes.
        boolean result = false;
        if (!pattern.isEmpty()) {
            for (String str : pattern) {
                if (input.contains(str)) {
                    result = true;
                    break;
                }
            }
        } else {
            result = true;
        }
        return result;
    }

    /* 
     *  Filter	for the  method getDirlist 
     */
    DirectoryStream.Filter<Path> filter = new DirectoryStream.Filter<Path>() {
        @Override
        public boolean accept(Path entry) throws IOException {
            String[] suffixes;
            if (extensions != null) {
                suffixes = extensions;
            } else {
                // Suffixes are matched against the lowercased file name, so given extensions must
                // be lowercase to match; the defaults apply only when the access object returns
                // null.
                suffixes = new String[]{"jpg", "tif", "tiff", "png"};
            }
            String filename = entry.getFileName().toString().toLowerCase();
            // A file passes when it holds any include pattern and no exclude pattern, and then
            // only if its name ends with one of the suffixes.
            if (containsStr(filename, pattIn) && (pattEx.isEmpty() || !containsStr(filename, pattEx))) {

                for (String suffix : suffixes) {
                    if (filename.endsWith(suffix)) return true;
                }
            }
            return false;
        }
    };
    
    /**
     * @return A list of all the files inside the current set in {@code File}
     */
    public File[] getDirList() {
        // Directory order is unspecified, so the list is sorted by name ignoring case to give a
        // stable image order. On an I/O error the files collected so far are returned, possibly
        // none.
        Path p = Paths.get(dir);
        List<File> files = new ArrayList<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(p, filter)) {
            for (Path f : ds) {
                files.add(f.toFile());//add file to list
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        File[] result = files.toArray(new File[files.size()]);
        Arrays.sort(result, NameFileComparator.NAME_INSENSITIVE_COMPARATOR);
        return result;

    }

    /**
     * Extracts and returns the name of a set directory
     *
     * @param dir : Full path of the current set
     * @return inner-most folder of a path
     */
    private String getDirName(String dir) {
        File path = new File(dir);
        File result;
        // A file path is reduced to its parent folder, so the name is that of the folder holding
        // it.
        if (path.isFile()) { 			// file : set to parent folder
            result = path.getParentFile();
        } else {
            result = path;
        }
        return result.getName();
    }

    /**
     * Finds and returns the index of an an image inside a list of files
     *
     * @param fname : String representing current file
     * @return index of the File inside the list.
     */
    private int getImgIdx(String fname) {
        // Without a name the current index is kept; with a name the result is -1 when no file
        // matches, which makes getStack return null.
        int fileIdx = imgIdx;
        if (fname != null) {
            fileIdx = -1;

            if (files == null) {
                getFiles();
            }
            if (files != null) {
                String fnameNoExt = FilenameUtils.removeExtension(fname);
                for (int idx = 0; idx < files.length; idx++) {
                    // Names match exactly once the extension is removed, so "a.tif" finds "a.png";
                    // the first match in sorted order wins.
                    if (fnameNoExt.equals(FilenameUtils.removeExtension(files[idx].getName()))) {
                        fileIdx = idx;
                        break;
                    }
                }
            }
        }
        return fileIdx;
    }
    /**
     * Finds and returns the index of an an image inside a list of files
     * @param fname : String representing current file
     * @return index of the File inside the list.
     */
    private int getImgIdxSubstr(String fname) {
        int fileIdx = imgIdx;
        if (fname != null) {
            fileIdx = -1;

            if (files == null) {
                getFiles();
            }
            if (files != null) {
                String fnameNoExt = FilenameUtils.removeExtension(fname);
                for (int idx = 0; idx < files.length; idx++) {
                    // A file matches when its base name contains the given base name, so "img1"
                    // also finds "img10" if that sorts first.
                    if (FilenameUtils.removeExtension(files[idx].getName()).contains(fnameNoExt)) {
                        fileIdx = idx;
                        break;
                    }
                }
            }
        }
        return fileIdx;
    }
    
    private void getFiles() {
        if (files == null) {
            files = getDirList();
        } else if (imgIdx == files.length) {    // all images have been read in this set, but files might have changed
            File[] filesNew = getDirList();
            if (files.length < filesNew.length) files = filesNew;

        }
    }
    /**
     * Returns an ImageJ stack for the given list of files, starting at global index.
     *
     * @return ImageJ stack.
     */
    private ImagePlus getStack() {
        getFiles();
        String dirName = getDirName(dir);
        Opener opener = new Opener();
        // Returns null when the index is past the end or was set to -1 by a failed name lookup.
        if (imgIdx < files.length && imgIdx > -1) {
            String path = files[imgIdx].getPath();
            ImagePlus img = opener.openImage(path);
            // The stack takes its size from the first image, so later images are expected to have
            // the same width and height.
            ImageStack stack = new ImageStack(img.getWidth(), img.getHeight());
            stack.addSlice(img.getProcessor());
            if (!getByImage) {
                for (int idx = imgIdx + 1; idx < files.length; idx++) {
                    img = opener.openImage(files[idx].getPath());
                    stack.addSlice(img.getProcessor());
                }
                image = new ImagePlus(dirName, stack);
                ImageStack is = image.getStack();

                // Stack mode consumes all remaining files: the index ends at files.length and the
                // slices are labelled by base name. Example: with 5 files and index 2, slices 1 to
                // 3 get the names of files 2 to 4.
                int nFiles = files.length - imgIdx;
                for (int idx = 0; idx < nFiles; idx++) {
                    String fn = FilenameUtils.getBaseName(files[imgIdx].toString());
                    is.setSliceLabel(fn, idx + 1);
                    imgIdx++;
                }
            } else {
                // Single-image mode reads one file, names it by base name and moves the index
                // forward by one.
                String fn = FilenameUtils.getBaseName(files[imgIdx].toString());
                stack.setSliceLabel(fn, 1);
                image = new ImagePlus(fn, stack);
                imgIdx++;
            }
        } else {
            image = null;
        }
        return image;
    }


    @Override
    public ImagePlus getImage() {
        return getImage("");
    }

    /**
     * @param name   : current image name
     * @return the currently selected image
     */
    @Override
    public ImagePlus getImage(String name) {
        // A blank name leaves the index as is, so repeated calls step through the files in order.
        if (!StringUtils.isBlank(name)) imgIdx = getImgIdx(name);
        return getStack();
    }
    public ImagePlus getImageSubstr(String name) {
        if (!StringUtils.isBlank(name)) imgIdx = getImgIdxSubstr(name);
        return getStack();
    }

    @Override
    public void setImageName(String name, DataAccess data) {
        if (!name.isEmpty()) imgIdx = getImgIdx(name);
    }

    @Override
    public String getSetName() {
        File path = new File(dir);
        return path.getName();
    }

    @Override
    public boolean isRGB() {
        return this.isRGB;
    }

    @Override
    public void reset() {
        imgIdx = 0;
    }

    @Override
    public int getNImages() {
        // Lists the directory each call and leaves the cached list and current index untouched.
        File[] files = getDirList();
        return files.length;
    }

    @Override
    public void setIndex(int idx) {
        imgIdx = idx;
    }
}
