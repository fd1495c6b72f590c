package ZalteTra;

import static org.junit.Assert.assertEquals;

import ij.measure.ResultsTable;

import java.util.stream.DoubleStream;

import org.junit.Test;

public class MeasurementRulesTest {

    @Test
    public void ricordiRangesIncludeTheirLowerEdgeAndTheLastIsOpen() {
        int[] counts = new RicordiHistogram().getHistogram(new double[] {49.9, 50, 700, 750});
        assertEquals(15, counts.length);
        assertEquals(15, RicordiHistogram.getRicordiLabels().size());
        assertEquals(1, counts[0]);
        assertEquals(1, counts[1]);
        assertEquals(2, counts[14]);
    }

    @Test
    public void aSphereOf150MicrometresIsOneIsletEquivalent() {
        ResultsTable rt = ResultsTable.getResultsTable();
        rt.reset();
        rt.incrementCounter();
        rt.addValue("Area", Math.PI * 75 * 75);
        rt.addValue("Major", 150);
        rt.addValue("Minor", 150);
        rt.addValue("Angle", 0);
        rt.addValue("Number", 0);
        LIParamsEval eval = new LIParamsEval(rt, 1F, 1F);
        eval.paramsEval(0);
        eval.evaluateIEQ();
        assertEquals(1.0, eval.totIEQEll, 1e-6);
        assertEquals(1.0, DoubleStream.of(eval.ieqPerRangeSph).sum(), 1e-6);
        assertEquals(1, eval.hDiam[3]);
    }
}
