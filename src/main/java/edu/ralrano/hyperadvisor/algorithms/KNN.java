package edu.ralrano.hyperadvisor.algorithms;

import edu.ralrano.hyperadvisor.distancemetrics.EuclideanDistance;
import edu.ralrano.hyperadvisor.kernels.GaussianKernel;
import edu.ralrano.hyperadvisor.structures.Algo;
import edu.ralrano.hyperadvisor.structures.AlgoCollection;
import edu.ralrano.hyperadvisor.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implementation of the K Nearest Neighbor classification algorithm, with additional weight parameters
 * handled automatically.
 * 
 * There is an additional method to estimate what the likelihood that an algorithm will be within a given
 * distance of the estimate as a function of the number of neighbors used, and the spread of the k neighbors.
 * 
 * The estimate uses a Gaussian kernel to build a density over the neighbors' time and memory values.
 * 
 */
public class KNN
{
   
   public KNN()
   {
   }
   
   /**
    * Calculates the Parzen Density estimate for a set of data
    * [number of observations * kernel function]
    * 
    * @param times array of times returned by neighbors
    * @param mems array of memory used by neighbors
    * @param weights array of neighbor weights (inverse distances)
    * @param machineFactor probability threshold if below 1, otherwise a multiplier for the maximum values
    * @return the time and memory estimates, or null if either is not positive
    */
   private static int[] getKernelDensityEstimate(Float[] times, Float[] mems, Float[] weights, float machineFactor)
   {
      
      // A fixed-size list backed by a copy of the weights. set() works but add or remove would
      // throw, and marking entries with -1 below leaves the caller's weights array untouched.
      List<Float> keepTrack = Arrays.asList(Arrays.copyOf(weights, weights.length));
      
      // Sorted copies are used only for the ranges. The unsorted times and mems are still read by
      // the same index as weights, so sorting them in place would pair values with the wrong
      // weights.
      Float[] timesCopy = Arrays.copyOf(times, times.length);
      Float[] memCopy = Arrays.copyOf(mems, mems.length);
      
      // sort the arrays in order smallest -> largest
      Arrays.sort(timesCopy);
      Arrays.sort(memCopy);
      
      // get the minimum and maximum values in seconds and megabytes
      int ts = Math.round(timesCopy[0]);
      // Bounds are rounded to whole units, so each density slot covers one integer value.
      int te = Math.round(timesCopy[timesCopy.length - 1]);
      int ms = Math.round(memCopy[0]);
      int me = Math.round(memCopy[memCopy.length - 1]);
      
      
      // create an array to store the probability for each value in the range (ts -> te) and (ms -> me) 
      Double[] times_density = new Double[te - ts];
      Double[] mem_density = new Double[me - ms];
      
      // for each possible time frame in the range [ts, te), create a [0,1] probability density value
      // also create a [0,1] probability value for each value in the range[ms, me)
      for(int i = 0; i < times_density.length; i++)
      {
         // Elements of a boxed Double array start as null; without this the += below would throw
         // NullPointerException on unboxing.
         times_density[i] = 0.0;
      }
      for(int i = 0; i < mem_density.length; i++)
      {
         mem_density[i] = 0.0;
      }
      
      // sum the weights of all neighbors
      float total_weight = 0;
      for(int i = 0; i < weights.length; i++)
      {
         total_weight += weights[i];
      }

      
      // for each algorithm calculate the Gaussian Kernel
      for(int i = 0; i < weights.length; i++)
      {
         // Neighbors at the same distance have equal weights and are pooled into one group.
         // indexOf uses Float.equals, so only exactly equal weights match, and a later i whose
         // weight was already pooled finds nothing and adds no curve.
         Float weight = weights[i];
         
         // records every t value sharing the weight value i
         // the keepTrack list contains the weights. This will allow us to stratify the 
         // weights, by using it in the list.indexOf() function
         ArrayList<Integer> group_times = new ArrayList<Integer>();
         ArrayList<Integer> group_mems = new ArrayList<Integer>();
         float mean_time = 0;
         float mean_mem = 0;
         double time_squares = 0;
         double mem_squares = 0;
         
         
         // record the times associated with weight value i
         // this keeps track of the time values as well as the
         // sums that are still required by the Gaussian Kernel
         while(keepTrack.indexOf(weight) != -1)
         {
            int index = keepTrack.indexOf(weight);
            group_times.add(Math.round(times[index]));
            mean_time += Math.round(times[index]);
            group_mems.add(Math.round(mems[index]));
            mean_mem += Math.round(mems[index]);
            
            // -1 marks the entry as consumed. Weights built by getNearestNeighborsAndDistances are
            // 1 or 1/distance with a non-negative distance, so -1 never matches a real weight.
            keepTrack.set(index, -1.0f);
         }
         
         // we need to calculate the Gaussian Kernel at for every value t in the range (ts, te)
         if(group_times.size() > 0 && group_mems.size() > 0)
         {
            mean_time = mean_time / group_times.size();
            mean_mem = mean_mem / group_mems.size();
            
            // calculate the standard deviation
            
            // calculate the [xn-mean] part of the standard deviation formula
            for(int j = 0; j < group_times.size(); j++)
            {
               time_squares += Math.pow((group_times.get(j) - mean_time), 2);
               mem_squares += Math.pow((group_mems.get(j) - mean_mem), 2);
            }
            // complete the standard deviation formula
            double time_std_dev = Math.sqrt(time_squares / group_times.size());
            double mem_std_dev = Math.sqrt(mem_squares / group_mems.size());
            
            // go over all values in the range [ts, te]
            // create a normal curve for the set of data points
            double[] times_curve = GaussianKernel.getKernel(mean_time, (float)time_std_dev, ts, te);
            double[] mem_curve = GaussianKernel.getKernel(mean_mem, (float)mem_std_dev, ms, me);
            
            // add the curve for value i to the total curve
            for(int j = 0; j < times_curve.length; j++)
            {
               // weight each curve by the number of observations sharing this weight,
               // relative to the sum of all neighbor weights
               times_density[j] += times_curve[j] * ((group_times.size() * weight) / total_weight);
            }
            // Example: weights 0.5, 0.5, 0.25 give a total of 1.25. The pooled 0.5 group gets 2 *
            // 0.5 / 1.25 = 0.8 and the 0.25 group gets 0.2; the factors over all groups sum to 1.
            for(int j = 0; j < mem_curve.length; j++)
            {
               mem_density[j] += mem_curve[j] * ((group_mems.size() * weight) / total_weight);
            }
         }
         
      }
      
      // now that each algorithm has placed their gaussian curve on the set containing all neighbors
      // find the values at which the remaining probability reaches the given threshold
      int[] estimates = new int[2];
         // go from greatest value down to the first value whose remaining probability is at most the threshold
      if(machineFactor < 1)
      {
         // Remaining mass starts at 1 and slots are removed from the top down. The first index
         // where it falls to machineFactor or below becomes the estimate: with 0.05, it stops once
         // that slot and the slots above it hold 0.95. If the sampled mass never gets there, the
         // estimate stays 0.
         double time_prob = 1;
         double mem_prob = 1;
         for(int i = times_density.length - 1; i >= 0; i--)
         {
            time_prob -= times_density[i];
            if(time_prob <= machineFactor)
            {
               estimates[0] = (i + ts);
               break;
            }
         }
         for(int i = mem_density.length - 1; i >= 0; i--)
         {
            mem_prob -= mem_density[i];
            if(mem_prob <= machineFactor)
            {
               estimates[1] = (i + ms);
               break;
            }
         }
      }
      // otherwise scale the maximum observed values by the given factor
      else
      {
         // Multiplier mode scales the largest rounded value and truncates it, e.g. te = 120 with
         // factor 1.5 gives 180.
         estimates[0] = (int) (te * machineFactor);
         estimates[1] = (int) (me * machineFactor);
      }
      
      // A component at 0 or below, including a threshold never reached, makes the whole result
      // null.
      if(estimates[0] > 0 && estimates[1] > 0)
         return estimates;
      else
         return null;
   }
   
   /**
    * Finds a given number of algorithm neighbors ad returns their time and memory values as well
    * as their distance from the searching algorithm
    * @param learning_alg the algorithm to find neighbors for
    * @param collection the known algorithm instances
    * @param N the number of neighbors to search for
    * @return A 2 dimensional array of Float values. The first dimension defines 3 rows 
    * [time, memory, weight]. The second dimension indexes the neighbors. Null if fewer than N instances exist.
    */
   private static Float[][] getNearestNeighborsAndDistances(Algo learning_alg, AlgoCollection collection, int N)
   {
      
      Algo[] algorithms = collection.instances.toArray(new Algo[0]);
      
      // get time/mem values and place them in a 2d int array x[0], x[1]
      int[][] al_values = new int[algorithms.length][4];
      for(int i = 0; i < algorithms.length; i++)
      {
         al_values[i][0] = algorithms[i].usedTime;
         al_values[i][1] = algorithms[i].usedMem;
         al_values[i][2] = algorithms[i].allocTime;
         al_values[i][3] = algorithms[i].allocMem;
      }
      
      // get distances from i to j
      float[] distances = new float[algorithms.length];
      for(int i = 0; i < algorithms.length; i++)
      {
         // The stored instance is passed first. Its inputs set how many features are compared,
         // while learning_alg supplies the second values and the class types.
         distances[i] = EuclideanDistance.getDistance(algorithms[i], learning_alg);
      }
      
      // write out the distances to the log
      Log.writeToLog("Algorithm", "distance.txt");
      for(int i = 0; i < algorithms.length; i++)
         Log.writeToLog(distances[i] + "", "distance.txt");
      
      // insert into a large arraylist
      // this way we can modify the list, and still have access to the original copy
      ArrayList<Float> alldistances = new ArrayList<Float>(distances.length);
      for(int i = 0; i < distances.length; i ++)
         alldistances.add(distances[i]);
      
      // sort values in order smallest -> biggest
      Arrays.sort(distances);
      
      // listsize = the total size of the distances list
      // 'size' is the size of the comparison's we will make.
      int listsize = alldistances.size();
      int size = N;
      Float[][] kneighbors = new Float[3][size];
      
         // if there are more values in the distances array than N
         if(listsize >= size)
         {
             // iterate only until we hit the number of requested candidates quantity
             for(int i = 0; i < size; i++)
             {
                 // find the index of the algorithm with the i-th smallest distance
                 int index = alldistances.lastIndexOf(distances[i]);
                 
                 
                 float weight;

                 // An exact match would give 1/0, so it gets weight 1 instead.
                 if(alldistances.get(index) == 0)
                     weight = 1;
                 else
                     weight = 1 / alldistances.get(index);
                 // mark the entry as used so that equal distances
                 // resolve to a different algorithm next time
                 alldistances.set(index, -1f);

                 // record the neighbor's used time, used memory and weight
                 kneighbors[0][i] = (float) al_values[index][0];
                 kneighbors[1][i] = (float) al_values[index][1];
                 kneighbors[2][i] = weight;
             }
             return kneighbors;
         }
         return null;
   }

   /**
    * Estimates the time and memory an algorithm will need from its nearest neighbors.
    * @return the time and memory estimates, or null if none can be made
    */
   public static int[] getEstimate(Algo algorithm, AlgoCollection collection, int neighbors, float machineFactor)
   {
      // check if any instances have been created
      if(collection == null || collection.instances == null || collection.instances.size() == 0)
         return null;
      
      // Null here means there are fewer instances than the requested neighbor count.
      Float[][] tuples = getNearestNeighborsAndDistances(algorithm, collection, neighbors);
      if(tuples != null)
      {
         return getKernelDensityEstimate(tuples[0], tuples[1], tuples[2], machineFactor);
      }
      else
         return null;
   }
}
