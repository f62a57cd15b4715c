/*
 * Checks EuclideanDistance.getDistance one parameter class at a time, pairing a stored
 * one-parameter Algo that has no classes with a given Algo whose class decides how the values are
 * compared.
 */
package edu.ralrano.hyperadvisor.distancemetrics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import edu.ralrano.hyperadvisor.structures.Algo;

class EuclideanDistanceTest {

	// the distance between a stored parameter and a given one of the given class
	private static float distance(String type, String[] stored, String[] given){
		// Only the given Algo carries the class, so the type has to come from the second argument.
		return EuclideanDistance.getDistance(new Algo("d", new String[][]{stored}),
				new Algo("d", new String[][]{given}, new String[]{type}));
	}

	@Test
	void stringLikeTypesCountAMismatchAndSingleNumbersTwiceTheDifference(){
		for(String type : new String[]{"ParamString", "ParamOption", "ParamBoolean", "ParamMatrix"}){
			assertEquals(0f, distance(type, new String[]{"x"}, new String[]{"x"}), type);
			assertEquals(1f, distance(type, new String[]{"x"}, new String[]{"y"}), type);
		}
		// |1.5 - 4| = 2.5, doubled, gives 5.
		for(String type : new String[]{"ParamNumber", "ParamVolume", "ParamInteger"})
			assertEquals(5f, distance(type, new String[]{"1.5"}, new String[]{"4"}), type);
	}

	/**
	 * Numbers: 2 × 1 + 2 × 0 + 2 × 3 = 8; members: 2 for 1 against 2, 1 for x against y, and 2 for
	 * the missing 0.0 against 1, which totals 5.
	 */
	@Test
	void collectionsCompareEntryByEntryCountingMissingOnes(){
		// missing numbers count as 0
		for(String type : new String[]{"ParamNumberCollection", "ParamVolumeCollection"})
			assertEquals(8f, distance(type, new String[]{"1", "2", "3"}, new String[]{"2", "2"}), type);
		// Index 1 differs and index 2 is missing, adding one each for a total of 2.
		assertEquals(2f, distance("ParamMultiOption", new String[]{"a", "b", "c"}, new String[]{"a", "x"}));
		// each member by its own class; a missing member reads as 0.0
		assertEquals(5f, distance("ParamCollection;ParamInteger,ParamString,ParamNumber",
				new String[]{"1", "x"}, new String[]{"2", "y", "1"}));
	}

	@Test
	void pointsAddTheirEuclideanDistanceAndOtherTypesNothing(){
		// From the origin to (1, 2, 2) is sqrt(1 + 4 + 4) = 3.
		for(String type : new String[]{"ParamPointDouble", "ParamPointFloat", "ParamPointInteger"})
			assertEquals(3f, distance(type, new String[]{"0", "0", "0"}, new String[]{"1", "2", "2"}), type);
		// These classes add 0 even though their values differ.
		for(String type : new String[]{"ParamFile", "ParamFileCollection", "ParamHidden", "ParamInformation",
				"ParamMipavDialog", "ParamPerformance"})
			assertEquals(0f, distance(type, new String[]{"1"}, new String[]{"2"}), type);
	}
}
