/*
 * Sets a folder, a pattern and a classifier path through the static Parameters, then makes a new
 * Parameters and expects the same three values back. The values must therefore outlive the
 * instance that set them.
 */
package ZalteTra;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParametersStorageTest {

    @Test
    public void chosenFoldersPatternsAndClassifierAreReadAgainByANewParameters() {
        new Parameters();
        Parameters.setPath(Key.IN_ANALYSIS, "/data/islets");
        Parameters.setPattern(Key.IN_ANALYSIS, "dtz");
        Parameters.setPath(Key.CLASSIFIER_NAME, "/data/islets.model");

        new Parameters();
        assertEquals("/data/islets", Parameters.getPath(Key.IN_ANALYSIS));
        assertEquals("dtz", Parameters.getPattern(Key.IN_ANALYSIS));
        assertEquals("/data/islets.model", Parameters.getPath(Key.CLASSIFIER_NAME));
    }
}
