package edu.ralrano.hyperadvisor.structures;

import java.util.ArrayList;

/**
 * Algorithm object which stores information specific to an algorithm.
 * Not specific to any individual input file.
 */
public class Algo {
	/**
	 * Basic name of the algorithm
	 */
	public String algName;
	/**
	 * These metrics stay 0 unless a constructor receives a non-null measurements array.
	 */
	public int usedMem;
	public int allocMem;
	public int usedTime;
	public int allocTime;
	/**
	 * A list of inputs. Each element in the list represents one instance of running the algorithm on an input or set of inputs
	 * <b> The general guideline is to always add a list, even if there is only one element in the list. To add this algorithm again, simply add another list of arrays with an appropriate label</b>
	 */
	public ArrayList<ArrayList<String>> inputs;
	
	/**
	 * Contains the names of the classes for each application based on labels.
	 */
	public ArrayList<String> classes;

	
	protected Algo() {
		algName = "";
		this.inputs = new ArrayList<ArrayList<String>>();
		this.classes = new ArrayList<String>();
		usedMem = 0;
		usedTime = 0;
		allocMem = 0;
		allocTime = 0;
		return;
	}
	
	
	/**
	 * 
	 * @param algName the name of the algorithm
	 * @param ins and array of arrays. <b> It is recommended, even if there is only one input for the algorithm, to create a new list</b>
	 * @param classes label or class of the algorithm
	 * @param measurements the used cpu time, used memory, allocated cpu time, and allocated memory of the algorithm
	 * @throws ArrayIndexOutOfBoundsException
	 */
	public Algo(String algName, String[][] ins, String[] classes, int[] measurements) throws ArrayIndexOutOfBoundsException{
		this.inputs = new ArrayList<ArrayList<String>>();
		this.classes = new ArrayList<String>();
		this.algName = algName;
		// Each row of ins becomes one list in inputs, so inputs.get(i) and classes.get(i) describe
		// the same run.
		for(int i = 0; i<ins.length; i++){
			ArrayList<String> curIns = new ArrayList<String>();
			for(int j=0; j<ins[i].length; j++){
				try{
					// Null entries are dropped, e.g. row {"a", null, "b"} is stored as [a, b]. A
					// row of only nulls still adds an empty list, which keeps the indexes aligned.
					// A null row throws NullPointerException at ins[i].length.
					if(ins[i][j]!=null){
						curIns.add(ins[i][j]);
					}
				}
				catch(Exception e){}
			}
			inputs.add(curIns);
			if(classes!=null){
				// Labels are read by row index, so classes needs at least ins.length entries or
				// this throws ArrayIndexOutOfBoundsException. With null classes the list stays
				// empty.
				this.classes.add(classes[i]);
			}
		}
		if(measurements!=null){
			// The order is fixed: 0 used time, 1 used memory, 2 allocated time, 3 allocated
			// memory. Fewer than four elements throws.
			usedTime = measurements[0];
			usedMem = measurements[1];
			allocTime = measurements[2];
			allocMem = measurements[3];
		}
	}

	
	/**
	 * Please see {@link edu.ralrano.hyperadvisor.structures.Algo#Algo(String, String[][], String[], int[])} although this method does not keep records of the execution metrics
	 * @param algName
	 * @param ins
	 * @param classes
	 * @throws ArrayIndexOutOfBoundsException
	 */
	public Algo(String algName, String[][] ins, String[] classes) throws ArrayIndexOutOfBoundsException{
		this.inputs = new ArrayList<ArrayList<String>>();
		this.classes = new ArrayList<String>();
		this.algName = algName;
		// Same row handling as the four-argument constructor, but all metrics stay 0.
		for(int i = 0; i<ins.length; i++){
			ArrayList<String> curIns = new ArrayList<String>();
			for(int j=0; j<ins[i].length; j++){
				try{
					if(ins[i][j]!=null){
						curIns.add(ins[i][j]);
					}
				}
				catch(Exception e){}
			}
			inputs.add(curIns);
			if(classes!=null){
				this.classes.add(classes[i]);
			}
		}
	}
	
	/**
	 * Please see {@link edu.ralrano.hyperadvisor.structures.Algo#Algo(String, String[][], String[], int[])}
	 * @param algName
	 * @param ins
	 * @param measurements
	 * @throws ArrayIndexOutOfBoundsException
	 */
	public Algo(String algName, String[][] ins, int[] measurements) throws ArrayIndexOutOfBoundsException{
		this.inputs = new ArrayList<ArrayList<String>>();
		this.classes = new ArrayList<String>();
		this.algName = algName;
		// No labels are given here, so classes stays empty while inputs fills.
		for(int i = 0; i<ins.length; i++){
			ArrayList<String> curIns = new ArrayList<String>();
			for(int j=0; j<ins[i].length; j++){
				try{
					if(ins[i][j]!=null){
						curIns.add(ins[i][j]);
					}
				}
				catch(Exception e){}
			}
			inputs.add(curIns);
		}
		if(measurements!=null){
			usedTime = measurements[0];
			usedMem = measurements[1];
			allocTime = measurements[2];
			allocMem = measurements[3];
		}
	}
	
	/**
	 * 
	 * @param algName
	 * @param ins
	 * @throws ArrayIndexOutOfBoundsException
	 */
	public Algo(String algName, String[][] ins) throws ArrayIndexOutOfBoundsException{
		this.inputs = new ArrayList<ArrayList<String>>();
		this.classes = new ArrayList<String>();
		this.algName = algName;
		for(int i = 0; i<ins.length; i++){
			ArrayList<String> curIns = new ArrayList<String>();
			for(int j=0; j<ins[i].length; j++){
				try{
					if(ins[i][j]!=null){
						curIns.add(ins[i][j]);
					}
				}
				catch(Exception e){}
			}
			inputs.add(curIns);
		}
	}
}
