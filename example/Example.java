import edu.ralrano.hyperadvisor.Hyperadvisor;

import java.util.Arrays;

/**
 * Does what a caller of Hyperadvisor does: records twelve runs of one algorithm,
 * then asks how much time and memory new runs will need.
 */
public class Example {

	/**
	 * Sets the thread count from the first parameter, which scales used time and memory so each
	 * set has its own level. For example, run 5 uses {"8"} and records 850 and 425.
	 */
	public static void main(String[] args){
		Hyperadvisor advisor = new Hyperadvisor();
		String[] classes = {"ParamInteger", "ParamOption", "ParamMultiOption"};
		String[][][] parameterSets = {
				{{"2"}, {"fast"}, {"a", "b"}},
				{{"4"}, {"slow"}, {"a", "c"}},
				{{"8"}, {"slow"}, {"b", "c"}}};
		// each parameter set is run four times, each run with its own used time and memory
		for(int run = 0; run < 12; run++){
			String[][] input = parameterSets[run % 3];
			int threads = Integer.parseInt(input[0][0]);
			// used time, used memory, allocated time, allocated memory
			int[] values = {100 * threads + 10 * run, 50 * threads + 5 * run, 2000, 1024};
			System.out.println("run " + run + " recorded: "
					+ advisor.aggregateNewData("example-sort", input, values, "example-machine", "false"));
		}
		// Twelve runs pass the ten an estimate needs. A factor above 1 scales the largest values
		// of the nearest runs.
		System.out.println("estimate, machine factor 1.5: "
				+ Arrays.toString(advisor.getEstimates("example-sort", parameterSets[1], classes, "example-machine", "false", 1.5f)));
		// A factor below 1 gives a value inside the range of the nearest runs instead.
		System.out.println("estimate, machine factor 0.5: "
				+ Arrays.toString(advisor.getEstimates("example-sort", parameterSets[1], classes, "example-machine", "false", 0.5f)));
		System.out.println("estimate for an algorithm with no runs: "
				+ Arrays.toString(advisor.getEstimates("example-unknown", parameterSets[1], classes, "example-machine", "false", 1.5f)));
	}
}
