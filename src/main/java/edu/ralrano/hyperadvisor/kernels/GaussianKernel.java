package edu.ralrano.hyperadvisor.kernels;

/**
 * This Kernel will be used to estimate the distribution of a normal 
 * curve given a set of observations. The curve is sampled at all values within
 * a given uniformly sampled range.
 */
public class GaussianKernel
{
   public GaussianKernel()
   {
      
   }
   /**
    * Samples a normal curve over an integer range
    * @param u - The mean
    * @param sd - The standard deviation
    * @param ts - Starting value of the domain
    * @param te - Ending value of the domain
    * @return the curve value at every integer in [ts, te)
    */
   public static double[] getKernel(float u, float sd, int ts, int te)
   {
      // Length is te - ts, so te is excluded. Equal bounds give an empty array, and te below ts
      // throws NegativeArraySizeException.
      double[] dkernel = new double[te-ts];
      
      // These are normal density values at each integer, not probabilities. They sum to about 1
      // only when the range covers the curve.
      for(int i = ts; i < te; i++)
         dkernel[i - ts] = (1 / (sd * Math.sqrt(2 * Math.PI))) * 
                           (Math.pow(Math.E, -(Math.pow((i - u), 2) / (2*sd*sd))));
         
      return dkernel;
   }
}
