/*
 * Exercises Hyperadvisor end to end against a live database: before each test the preferences file
 * in the home folder is rewritten to point at it, and each test first drops its algorithm's table
 * so only the runs it records count. Tests record runs through aggregateNewData, then read the
 * stored rows back over plain JDBC or ask getEstimates about the parameters {4}, {slow}, {a, b}.
 * Table names are recomputed here from the algorithm name, so the checks rely on the recorder
 * naming tables the same way.
 */
package edu.ralrano.hyperadvisor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs against the MariaDB that scripts/mariadb starts, reached through the settings file
 * in the home folder that the test run sets.
 */
class HyperadvisorTest {

	private static final String ADDR = "jdbc:mysql://127.0.0.1:3306/hypervisor";
	private static final String USER = "hypervisor_user";
	private static final String PASSWORD = "CHANGE_ME";
	/**
	 * One class per parameter group, in the same order as the parameter arrays that record and
	 * estimate pass.
	 */
	private static final String[] CLASSES = {"ParamInteger", "ParamOption", "ParamMultiOption"};

	private final Hyperadvisor advisor = new Hyperadvisor();

	@BeforeEach
	void pointAtTheDatabase() throws Exception {
		// Rewritten before every test because the failure test points the file at a closed port
		// and could leave it there.
		writePreferences(ADDR);
	}

	private static void writePreferences(String addr) throws Exception {
		Path home = Path.of(System.getProperty("user.home"));
		Files.createDirectories(home);
		// Four key = value lines giving the address, user, password and database name.
		Files.writeString(home.resolve("hypervisor_preferences.txt"), "DATABASE_ADDR = " + addr + "\nDATABASE_USERNAME = "
				+ USER + "\nDATABASE_PASSWORD = " + PASSWORD + "\nDATABASE_NAME = hypervisor\n");
	}

	// an algorithm's table is named by the MD5 of its name
	private static String table(String algorithm) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5").digest(algorithm.getBytes(StandardCharsets.UTF_8));
		// Upper-case hex padded to 32 digits, so a digest with leading zero bytes still matches
		// the table the recorder created.
		return String.format("%032X", new BigInteger(1, md5));
	}

	// drops the runs that an earlier test run stored
	private static void forget(String algorithm) throws Exception {
		try(Connection c = DriverManager.getConnection(ADDR, USER, PASSWORD); Statement s = c.createStatement()){
			s.execute("DROP TABLE IF EXISTS " + table(algorithm));
		}
	}

	private void record(String algorithm, String second, int time, int mem){
		// Used time and memory vary per call, while allocated time 5000 and memory 4096 stay
		// fixed; every recording must succeed.
		assertTrue(advisor.aggregateNewData(algorithm, new String[][]{{"4"}, {"slow"}, {"a", second}},
				new int[]{time, mem, 5000, 4096}, "test-machine", "false"));
	}

	private int[] estimate(String algorithm, float machineFactor){
		return advisor.getEstimates(algorithm, new String[][]{{"4"}, {"slow"}, {"a", "b"}}, CLASSES, "test-machine", "false", machineFactor);
	}

	@Test
	void recordingStoresTheRunAndTheAlgorithmName() throws Exception {
		forget("test-record");
		record("test-record", "b", 120, 64);
		try(Connection c = DriverManager.getConnection(ADDR, USER, PASSWORD); Statement s = c.createStatement()){
			ResultSet run = s.executeQuery("SELECT * FROM " + table("test-record"));
			assertTrue(run.next());
			// Columns in order: the three parameters with the multi-option joined by ", ", then
			// machine, flag, used time, used memory, allocated time and allocated memory.
			assertEquals("4|slow|a, b|test-machine|false|120|64|5000|4096", String.join("|", run.getString(1), run.getString(2),
					run.getString(3), run.getString(4), run.getString(5), run.getString(6), run.getString(7), run.getString(8), run.getString(9)));
			assertFalse(run.next());
			// The lookup table maps the hash back to the readable algorithm name.
			ResultSet lookup = s.executeQuery("SELECT name FROM module_name_lookup WHERE hash = '" + table("test-record") + "'");
			assertTrue(lookup.next());
			assertEquals("test-record", lookup.getString(1));
		}
	}

	@Test
	void recordingFailsWithoutAServerOrWithTooFewMeasurements() throws Exception {
		// Nothing listens on port 1, so the connection fails and the call must return false
		// instead of throwing.
		writePreferences("jdbc:mysql://127.0.0.1:1/hypervisor");
		assertFalse(advisor.aggregateNewData("test-refused", new String[][]{{"4"}}, new int[]{1, 2, 3, 4}, "test-machine", "false"));
		writePreferences(ADDR);
		// With the real address restored, two measurements instead of four still give false.
		assertFalse(advisor.aggregateNewData("test-refused", new String[][]{{"4"}}, new int[]{1, 2}, "test-machine", "false"));
	}

	@Test
	void fewerThanTenRunsOrNearestRunsWithNoSpreadGiveTheFallback() throws Exception {
		forget("test-fallback");
		for(int run = 0; run < 9; run++)
			record("test-fallback", "b", 100, 50);
		// Nine runs give the fixed fallback pair, even with a factor above 1.
		assertArrayEquals(new int[]{60000, 42}, estimate("test-fallback", 2f));
		// ten equal runs leave no range for the density below a factor of 1
		record("test-fallback", "b", 100, 50);
		assertArrayEquals(new int[]{60000, 42}, estimate("test-fallback", 0.5f));
	}

	@Test
	void tenRunsGiveTheLargestValuesOfTheNearestRunsTimesTheFactor() throws Exception {
		forget("test-nearest");
		// three exact repeats of the asked parameters, then seven runs whose multi-option differs in its second element
		record("test-nearest", "b", 100, 50);
		record("test-nearest", "b", 120, 70);
		record("test-nearest", "b", 110, 60);
		for(int run = 0; run < 7; run++)
			record("test-nearest", "c", 1000 + run, 500 + run);
		// k = sqrt(10) = 3: the three repeats, at distance 0
		assertArrayEquals(new int[]{240, 140}, estimate("test-nearest", 2f));
	}
}
