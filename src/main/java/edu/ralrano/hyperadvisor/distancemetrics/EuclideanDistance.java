package edu.ralrano.hyperadvisor.distancemetrics;

import edu.ralrano.hyperadvisor.structures.Algo;
import edu.ralrano.hyperadvisor.util.Log;

import java.util.ArrayList;
import java.util.regex.PatternSyntaxException;

/**
 * This file finds the distance between two algorithm points. In order to account for the differences
 * in descriptions across various algorithms, we have established a distance calculation for the
 * various input data types.
 *
 * There are notes in the code that describe the weight value increase each distance calculation is given
 * 
 */
public class EuclideanDistance
{

    public EuclideanDistance()
    {
    }
    
    /**
     * A very basic euclidean distance calculation whose goal is to be able to handle the 
     * various input types by type casting the input array of Strings to be the correct type
     * for the calculation, whether it be bitmap, matrix, etc.
     * 
     * @param a1 The algorithm whose inputs are compared
     * @param a2 The algorithm whose inputs and class types are compared against
     * @return The distance between the two algorithms
     */
    public static float getDistance(Algo a1, Algo a2)
    {
    	// The total is a plain sum of per-feature distances, not the square root of summed
    	// squares.
    	float distance = 0;
    	
    	// get the feature description values, one ArrayList at a time
    	ArrayList<ArrayList<String>> defaults = a1.inputs;
    	ArrayList<ArrayList<String>> instance = a2.inputs;
    	ArrayList<String> types = a2.classes;
    	
    	
    	// for each input[], calculate the distance between instance[] and defaults[]
    	for(int i = 0; i < defaults.size(); i++)
    	{
    	   // pass the defaults and instance value, along with the class type to the helper function.
    	   // it will determine which class to use in order to find the distance
    	   distance += getDistanceHelper(defaults.get(i).toArray(new String[0]),
    	                                 instance.get(i).toArray(new String[0]),
    	                                 types.get(i));
    	}
        
        return distance;
    }
    
    /**
     * This function will determine which distance measure will need to be used to calcululate
     * the distance between the two given values. 
     * If a case is encountered that does not have a means of calculating the distance
     * then nothing is added to the total distance.
     * @param feature1 the values of the first parameter
     * @param feature2 the values of the second parameter
     * @param inputType the parameter class name
     * @return the distance between the two values
     */
    private static float getDistanceHelper(String[] feature1, String[] feature2, String inputType)
    {
    	float distance = 0;
    	// String distance calculation
    	// a string can either be 1, or 0, match or not match, respectively
        if(inputType.equalsIgnoreCase("ParamString") || 
           inputType.equalsIgnoreCase("ParamOption") ||
           inputType.equalsIgnoreCase("ParamBoolean"))
        {
            // Only the first element is compared, case-sensitively. A mismatch adds 1, half of
            // what a numeric difference of 1 adds.
            if(!feature1[0].equals(feature2[0]))
                distance+=1;
        }
        // if a ParamCollection is encountered, this case will be hit
        // this a recursive case, in that it will need to call getDistancHelper()
        // for every value within its class[] array
        else if(inputType.contains("ParamCollection"))
        {
        	try
        	{
        		// this will extract the classes that we need to decode
        		int index = inputType.indexOf(";");
	        	// The element classes follow the first semicolon, separated by commas. For
	        	// example, "ParamCollection;ParamNumber,ParamString" gives ParamNumber for element
	        	// 0 and ParamString for element 1.
	        	inputType = inputType.substring(index + 1);
	        	
	            // for every class
	            String[] classes = inputType.split(",");
	            
	            // a buffer that will contain a single class, and a single parameter
	        	String[] c = new String[1];
	            // These one-element buffers are reused for every element; the scalar branches read
	            // only index 0.
	            String[] p = new String[1];
	            // An index error in any element ends this loop early, and the distance already
	            // summed for earlier elements is kept.
	            for(int i = 0; i < classes.length; i++)
	            {
	            	// An element missing from either side compares as "0.0": zero for numeric
	            	// classes and literal text for string classes.
	            	c[0] = "0.0";
	            	p[0] = "0.0";
	            	// if there is parameter text, place it in the buffer
	            	if(i < feature1.length)
	            		c[0] = feature1[i];
	            	
	            	// if there is parameter text, place it in the buffer
	            	if(i < feature2.length)
	            		p[0] = feature2[i];
	            	
	            	// calculate the distance for the element i in the collection
	            	distance += getDistanceHelper(c, p, classes[i]);
	            }
        	}
        	catch(IndexOutOfBoundsException e)
        	{
        		// catch this for the case that the class description for
        		// this ParamCollection does not contain what it should
        		Log.writeToLog("Malformed class description for params of a ParamCollection variable.");
        		Log.writeToLog(e.getMessage());
        	}
        	catch(PatternSyntaxException e)
        	{
        		Log.writeToLog(e.getMessage());
        	}
        }
        // a numerical value will be compared and the absolution difference will be added to the
        // total distance.
        // this case should catch all number representations of values [double, float, integer, volumes]
        else if(inputType.equalsIgnoreCase("ParamNumber") ||
                inputType.equalsIgnoreCase("ParamVolume") ||
                inputType.equalsIgnoreCase("ParamInteger"))
        {
        	// NumberFormatException from non-numeric text is not caught here; it propagates to the
        	// caller.
        	double defaultValue = Double.parseDouble(feature1[0]);
        	double candidateValue = Double.parseDouble(feature2[0]);
        	
        	// Numeric differences count double, so 3 against 5 adds 4. The float += narrows the
        	// double result.
        	distance += Math.abs((candidateValue - defaultValue) * 2);
        }
        // if a collection of [volume] values are passed its extremely similar to the Number case
        // only this case has multiple numerical values
        else if(inputType.equalsIgnoreCase("ParamVolumeCollection"))
        {
        	// iterate up to the longer of the two lists;
        	// missing entries are treated as 0
        	int size = Math.max(feature1.length, feature2.length);
        	
        	// Example: [1, 2] against [1] adds |0 - 2| * 2 = 4.
        	for(int i = 0;i < size;i++)
        	{
        		double d = 0;
    			double c = 0;
    			
        		// if there is parameter text, place it in the buffer
            	if(i < feature1.length)
            		d = Double.parseDouble(feature1[i]);
            	
            	// if there is parameter text, place it in the buffer
            	if(i < feature2.length)
            		c = Double.parseDouble(feature2[i]);
            	
            	distance += Math.abs((c - d) * 2);
        	}
        		
        }
        // file and informational types do not contribute to the distance
        else if(inputType.equalsIgnoreCase("ParamFile") ||
        		inputType.equalsIgnoreCase("ParamFileCollection") ||
        		inputType.equalsIgnoreCase("ParamHidden") ||
        		inputType.equalsIgnoreCase("ParamInformation"))
        {
        	
        }
        else if(inputType.equalsIgnoreCase("ParamMatrix"))
        {
        	// Matrices are compared only by the text of their first element.
        	if(!feature1[0].equals(feature2[0]))
        		distance += 1;
        }
        // dialogs do not contribute to the distance
        else if(inputType.equalsIgnoreCase("ParamMipavDialog"))
        {
        	;
        }
        // a MultOption defines parameter that has multiple string options as possible values
        else if(inputType.equalsIgnoreCase("ParamMultiOption"))
        {
        	// Each differing pair and each extra entry on the longer side adds 1, so [a, b]
        	// against [a] adds 1.
        	int size = Math.max(feature1.length, feature2.length);
        	
        	for(int i = 0;i < size;i++)
        	{
        		// check if both arrays has a string to compare with
        		if(i < feature1.length && i < feature2.length)
        		{
        			if(!feature1[i].equals(feature2[i]))
        				distance++;
        		}
        		// if the arrays have different sizes, count this as 1 difference
        		else
        			distance++;
        	}
        }
        // a list of number values
        else if(inputType.equalsIgnoreCase("ParamNumberCollection"))
        {
        	// iterate up to the longer of the two lists;
        	// missing entries are treated as 0
        	int size = Math.max(feature1.length, feature2.length);
        	
        	// Same rule as ParamVolumeCollection: missing entries are 0 and each difference counts
        	// double.
        	for(int i = 0;i < size;i++)
        	{
        		double d = 0;
    			double c = 0;
    			
        		// if there is parameter text, place it in the buffer
            	if(i < feature1.length)
            		d = Double.parseDouble(feature1[i]);
            	
            	// if there is parameter text, place it in the buffer
            	if(i < feature2.length)
            		c = Double.parseDouble(feature2[i]);
            	
            	distance += Math.abs((c - d) * 2);
        	}
        }
        // ParamPerformance values do not contribute to the distance
        else if(inputType.equalsIgnoreCase("ParamPerformance"))
        {
        	
        }
        // an X, Y, Z coordinate value. This is a basic euclidian calculation. The distance is generated from the list of values.
        // we need no weight to be associated with a point
        else if(inputType.equalsIgnoreCase("ParamPointDouble") ||
        		inputType.equalsIgnoreCase("ParamPointFloat") ||
        		inputType.equalsIgnoreCase("ParamPointInteger"))
        {
        	// Each side needs at least three coordinates. The point distance is not doubled,
        	// unlike the other numeric classes.
        	distance += (Math.sqrt(Math.pow((Double.parseDouble(feature2[0]) - Double.parseDouble(feature1[0])), 2)
        			+ Math.pow((Double.parseDouble(feature2[1]) - Double.parseDouble(feature1[1])), 2)
        			+ Math.pow((Double.parseDouble(feature2[2]) - Double.parseDouble(feature1[2])), 2)));
        }
    	
        return distance;
    }
}
