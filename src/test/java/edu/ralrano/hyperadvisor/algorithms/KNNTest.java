/*
 * Checks KNN.getEstimate on collections built in memory, where each run has one integer parameter
 * plus its used time and memory, and every query asks about the value 3.
 */
package edu.ralrano.hyperadvisor.algorithms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import edu.ralrano.hyperadvisor.structures.Algo;
import edu.ralrano.hyperadvisor.structures.AlgoCollection;

class KNNTest {

	private static final String[] CLASSES = {"ParamInteger"};
	private static final Algo ASKED = new Algo("knn-test", new String[][]{{"3"}}, CLASSES);

	// one run per value, with the used time and memory at the same index
	private static AlgoCollection runs(String[] values, int[] times, int[] mems){
		String[][][] ins = new String[values.length][1][1];
		int[][] measurements = new int[values.length][];
		for(int i = 0; i < values.length; i++){
			ins[i][0][0] = values[i];
			measurements[i] = new int[]{times[i], mems[i], 0, 0};
		}
		return new AlgoCollection("knn-test", ins, CLASSES, measurements);
	}

	@Test
	void noEstimateWithoutEnoughRuns(){
		assertNull(KNN.getEstimate(ASKED, runs(new String[0], new int[0], new int[0]), 1, 2f));
		// Two runs cannot supply three neighbours, so no estimate is returned.
		assertNull(KNN.getEstimate(ASKED, runs(new String[]{"3", "4"}, new int[]{100, 200}, new int[]{10, 20}), 3, 2f));
	}

	@Test
	void factorAboveOneScalesTheLargestNeighbourValues(){
		AlgoCollection c = runs(new String[]{"3", "4", "9"}, new int[]{100, 200, 900}, new int[]{10, 30, 90});
		// With k = 2 the runs 3 and 4 are nearest; their largest time 200 and memory 30, times
		// 1.5, give 300 and 45.
		assertArrayEquals(new int[]{300, 45}, KNN.getEstimate(ASKED, c, 2, 1.5f));
	}

	@Test
	void factorBelowOneGivesAThresholdValueInsideTheNeighboursRange(){
		// all three at distance 4, so each weighs 1/4: one curve with the standard deviations sqrt(5000/3) and sqrt(50/3)
		AlgoCollection c = runs(new String[]{"5", "5", "5"}, new int[]{100, 150, 200}, new int[]{10, 15, 20});
		// Each value 5 lies 2 × |5 - 3| = 4 away, and both results fall between the smallest and
		// largest neighbour values.
		assertArrayEquals(new int[]{114, 11}, KNN.getEstimate(ASKED, c, 3, 0.3f));
		// Raising the factor from 0.3 to 0.5 moves the threshold up, from 114 to 138 in time.
		assertArrayEquals(new int[]{138, 14}, KNN.getEstimate(ASKED, c, 3, 0.5f));
	}
}
