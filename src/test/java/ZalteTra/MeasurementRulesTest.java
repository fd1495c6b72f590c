/*
 * Checks measurement rules on handmade inputs: the Ricordi histogram bins, the islet equivalent of
 * a 150 µm sphere at two magnifications, and the CSV row of an image without particles. Each case
 * resets the shared ImageJ results table before handing it to LIParamsEval, so no rows are left
 * over from an earlier case.
 */
package ZalteTra;

import static org.junit.Assert.assertEquals;

import ij.measure.ResultsTable;

import java.util.stream.DoubleStream;

import org.junit.Test;

public class MeasurementRulesTest {

    @Test
    public void ricordiRangesIncludeTheirLowerEdgeAndTheLastIsOpen() {
        // 49.9 lies below the first edge but still lands in range 0, because the loop stops at
        // range 0. 50 lands in range 1, so 50 is the second edge. Both 700 and 750 fall into the
        // last, open range.
        int[] counts = new RicordiHistogram().getHistogram(new double[] {49.9, 50, 700, 750});
        assertEquals(15, counts.length);
        assertEquals(15, RicordiHistogram.getRicordiLabels().size());
        assertEquals(1, counts[0]);
        assertEquals(1, counts[1]);
        assertEquals(2, counts[14]);
    }

    // A sphere of the given diameter in pixels, measured at the given magnification
    private static LIParamsEval sphere(double pixels, float optMagnif) {
        ResultsTable rt = ResultsTable.getResultsTable();
        rt.reset();
        rt.incrementCounter();
        // A circle's area together with equal major and minor axes of the given number of pixels.
        rt.addValue("Area", Math.PI * pixels * pixels / 4);
        rt.addValue("Major", pixels);
        rt.addValue("Minor", pixels);
        rt.addValue("Angle", 0);
        rt.addValue("Number", 0);
        LIParamsEval eval = new LIParamsEval(rt, 1F, optMagnif);
        eval.paramsEval(0);
        eval.evaluateIEQ();
        return eval;
    }

    @Test
    public void aSphereOf150MicrometresIsOneIsletEquivalentAlsoWhenMagnified() {
        // Doubling both the pixel diameter and the magnification must leave every result
        // unchanged.
        for (LIParamsEval eval : new LIParamsEval[] {sphere(150, 1F), sphere(300, 2F)}) {
            assertEquals(1.0, eval.totIEQEll, 1e-6);
            assertEquals(1.0, DoubleStream.of(eval.ieqPerIsletSph).sum(), 1e-6);
            assertEquals(1, eval.hDiam[3]);
            assertEquals(1, eval.hLAvg[3]);
        }
    }

    @Test
    public void anImageWithoutIsletsGetsARowWithNone() {
        ResultsTable.getResultsTable().reset();
        LIParamsEval eval = new LIParamsEval(ResultsTable.getResultsTable(), 1F, 1F);
        eval.paramsEval(0);
        eval.evaluateIEQ();
        // With no particle rows, column 6 of the CSV row must be 0.
        assertEquals(0, eval.getCsvRow("empty").get(6));
    }
}
