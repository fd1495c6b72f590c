/*
 * Makes six empty files and counts what FileImgReader selects. Without a pattern it takes five
 * files, leaving out only the text file. The _gt pattern keeps the two names that contain it, and
 * include and exclude lists narrow the choice further.
 */
package genex.lib.imagereader;

import static org.junit.Assert.assertEquals;

import ZalteTra.util.DataAccess;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class FileImgReaderTest {

    @Test
    public void includeAndExcludePatternsSelectTheImageFiles() throws Exception {
        File dir = new File("target/reader");
        // Files that an earlier run left in place are kept as they are, so the test can run again.
        Files.createDirectories(dir.toPath());
        for (String name : new String[] {"img1.png", "img1_gt.png", "img2.tif", "img2_gt.tif", "img2-seg.png", "notes.txt"}) {
            new File(dir, name).createNewFile();
        }
        DataAccess all = new DataAccess(dir.getPath(), "");

        assertEquals(5, new FileImgReader(all, true).getNImages());
        assertEquals(2, new FileImgReader(new DataAccess(dir.getPath(), "_gt"), true).getNImages());
        // Excluding _gt and -seg leaves only the two plain images.
        File[] images = new FileImgReader(all, null, Arrays.asList("_gt", "-seg"), true).getDirList();
        assertEquals("[img1.png, img2.tif]", Arrays.toString(Arrays.stream(images).map(File::getName).toArray()));
        // Also requiring img2 leaves only img2.tif.
        assertEquals(1, new FileImgReader(all, Collections.singletonList("img2"), Arrays.asList("_gt", "-seg"), true).getNImages());
    }
}
