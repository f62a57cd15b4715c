/*
 * Checks that Log.writeToLog appends one time-stamped line per call, in call order. The
 * one-argument form writes to hypervisor_log2.txt in the home folder, and the two-argument form
 * writes to the named file there.
 */
package edu.ralrano.hyperadvisor.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class LogTest {

	// the last two lines of a log file are the two messages, each behind its GMT time stamp
	private static void assertEndsWith(Path log, String first, String second) throws Exception {
		List<String> lines = Files.readAllLines(log);
		// A one- or two-digit day, month abbreviation, year, zero-padded time and GMT, then a tab
		// before the message.
		String stamp = "\\d{1,2} \\w{3} \\d{4} \\d{2}:\\d{2}:\\d{2} GMT\t";
		// Only the last two lines are checked, because the files keep lines from earlier runs.
		assertTrue(lines.get(lines.size() - 2).matches(stamp + first), lines.toString());
		assertTrue(lines.get(lines.size() - 1).matches(stamp + second), lines.toString());
	}

	@Test
	void bothFormsAppendAStampedLineToTheirFileInTheHomeFolder() throws Exception {
		Path home = Path.of(System.getProperty("user.home"));
		Files.createDirectories(home);
		Log.writeToLog("first");
		Log.writeToLog("second");
		Log.writeToLog("first", "log-test.txt");
		Log.writeToLog("second", "log-test.txt");
		assertEndsWith(home.resolve("hypervisor_log2.txt"), "first", "second");
		assertEndsWith(home.resolve("log-test.txt"), "first", "second");
	}
}
