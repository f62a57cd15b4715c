package edu.ralrano.hyperadvisor.structures;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stores a set of features specific to one algorithm. 
 */
public class AlgoCollection {
	public String algName;
	public ArrayList<Algo> instances;
	public ArrayList<String> classes;
	
	protected AlgoCollection() {
		algName = "";
		instances = new ArrayList<Algo>();
		this.classes = new ArrayList<String>();
		return;
	}
	
	/**
	 * 
	 * @param algName the name of the algorithm
	 * @param ins a set of input arrays for each application
	 * @param classLabels labels for each application
	 * @param measurements used cpu time, used memory, allocated cpu time, and allocated memory of the algorithm
	 * @throws ArrayIndexOutOfBoundsException
	 */
	public AlgoCollection(String algName, String[][][] ins, String[] classLabels, int[][] measurements) throws ArrayIndexOutOfBoundsException{
		instances = new ArrayList<Algo>();
		// Arrays.asList throws NullPointerException for a null array, so classLabels is required
		// here.
		classes = new ArrayList<String>(Arrays.asList(classLabels));
		this.algName = algName;
		for(int i = 0; i<ins.length; i++){
			// Every Algo gets the whole classLabels array, so it needs at least as many entries as
			// each ins[i] has rows. measurements needs at least ins.length rows. A single null row
			// leaves that run's metrics at 0.
			instances.add(new Algo(algName, ins[i], classLabels, measurements[i]));
		}
		
	}
}
