package ZalteTra;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts islet diameters in the Ricordi ranges that start at Parameters.isletX; the last range
 * is open above.
 */
public class RicordiHistogram {

	public int[] getHistogram(double[] diameters) {
		int[] isletX = Parameters.isletX;
		int[] counts = new int[isletX.length];
		for (double diameter : diameters) {
			// Searches down from the open last range, so each diameter lands in the highest range
			// whose lower edge it reaches. Anything below the second edge counts in range 0.
			int range = isletX.length - 1;
			while (range > 0 && diameter < isletX[range]) {
				range--;
			}
			counts[range]++;
		}
		return counts;
	}

	public static List<String> getRicordiLabels() {
		int[] isletX = Parameters.isletX;
		List<String> labels = new ArrayList<>();
		// One label per closed range plus one for the open last range, so there are as many labels
		// as getHistogram counts.
		for (int i = 0; i < isletX.length - 1; i++) {
			labels.add(isletX[i] + "-" + isletX[i + 1]);
		}
		labels.add(">=" + isletX[isletX.length - 1]);
		return labels;
	}
}
