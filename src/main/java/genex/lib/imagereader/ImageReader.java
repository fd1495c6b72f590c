package genex.lib.imagereader;

import ZalteTra.util.DataAccess;

import ij.ImagePlus;

/**
 * Reads the images of a set one after another, or by name.
 */
public interface ImageReader {
    /**
     * Next image of the set, null once all have been read; ImgReaderWorker stops on that null.
     */
    ImagePlus getImage();

    ImagePlus getImage(String name);

    void setImageName(String name, DataAccess data);

    String getSetName();

    boolean isRGB();

    void reset();

    int getNImages();

    void setIndex(int idx);
}
