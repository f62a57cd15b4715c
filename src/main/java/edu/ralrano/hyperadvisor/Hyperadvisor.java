/*
 * Records how much run time and memory named algorithms use, stores this in MySQL, and estimates
 * both for new inputs with a nearest-neighbour search over past runs. Both public entry points
 * first call setupDatabase, which re-reads connection settings from a preferences file in the
 * user's home directory and makes sure the database and a hash-to-name lookup table exist.
 * aggregateNewData then stores one row per run in a table named after the MD5 hash of the
 * algorithm name. getEstimates reads every row of that table back, rebuilds the inputs and
 * measurements into arrays and hands them to KNN. Most failures are logged and turned into false
 * or the fallback array.
 */
package edu.ralrano.hyperadvisor;

import edu.ralrano.hyperadvisor.algorithms.KNN;
import edu.ralrano.hyperadvisor.structures.Algo;
import edu.ralrano.hyperadvisor.structures.AlgoCollection;
import edu.ralrano.hyperadvisor.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

public class Hyperadvisor {

	/**
	 * Minimum number of stored rows for an algorithm before KNN is consulted; with fewer rows the
	 * fallback array is returned.
	 */
	private int REQUIRED_SAMPLES = 10;
	
	/**
	 * Defaults used when the preferences file is missing or lacks a key; setupDatabase overwrites
	 * them, and every later connection reads them.
	 */
	private String DATABASE_ADDR = "jdbc:mysql://127.0.0.1:3306/hypervisor";
	private String DATABASE_USERNAME = "hypervisor_user";
	private String DATABASE_PASSWORD = "CHANGE_ME";
	private String DATABASE_NAME = "hypervisor";
	/**
	 * Fallback result returned by estimationRoutine and getEstimates whenever no estimate is
	 * produced, including on every error path.
	 */
	private int[] dummy = {60000, 42};
	
	/**
	 * Gives the upper-case hex MD5 digest of the UTF-8 bytes, zero-padded to 32 characters because
	 * the BigInteger value drops leading zeros. The result names the per-algorithm table, so equal
	 * names always share a table. Returns null if the digest or encoding is unavailable, and
	 * callers treat that as failure.
	 */
	private String getHash(String string){
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			byte[] data = m.digest(string.getBytes("UTF-8"));
			return String.format("%1$032X", new BigInteger(1, data));
		} catch (NoSuchAlgorithmException e) {
			Log.writeToLog("Error in getting MD5 hash algorithm.");
			Log.writeToLog(e.getMessage());
			return null;
		} catch (UnsupportedEncodingException e) {
			Log.writeToLog("Error in getting UTF-8 byte encoding for hash.");
			Log.writeToLog(e.getMessage());
			return null;
		}
	}
	
	/**
	 * Returns true only if the database and lookup table were created or already exist, and both
	 * the statement and the connection closed without error.
	 */
	private boolean setupDatabase(){
		String line = "";
		try{
			// A missing or unreadable file is ignored, and the current field values stay in
			// effect.
			FileReader fr = new FileReader(System.getProperty("user.home")+"/hypervisor_preferences.txt");
			BufferedReader br = new BufferedReader(fr);
			while((line = br.readLine()) != null){
				// Splits on '=' with any surrounding spaces, so "DATABASE_NAME = stats" gives the
				// pair ("DATABASE_NAME", "stats"). Lines with no '=', more than one '=', or an
				// empty value are skipped, and keys match in any letter case.
				String[] pair = line.split("[ ]*=[ ]*");
				if(pair.length != 2)
					continue;
				if(pair[0].equalsIgnoreCase("DATABASE_ADDR"))
					DATABASE_ADDR = pair[1];
				if(pair[0].equalsIgnoreCase("DATABASE_USERNAME"))
					this.DATABASE_USERNAME = pair[1];
				if(pair[0].equalsIgnoreCase("DATABASE_PASSWORD"))
					this.DATABASE_PASSWORD = pair[1];
				if(pair[0].equalsIgnoreCase("DATABASE_NAME"))
					this.DATABASE_NAME = pair[1];
			}
		} catch(FileNotFoundException e){
		} catch (IOException e) {
		}
		Connection c = null;
		Statement s = null;
		try {
			// Loads the MySQL driver by name so DriverManager can find it.
			Class.forName("com.mysql.jdbc.Driver").newInstance();
			c = DriverManager.getConnection(DATABASE_ADDR,DATABASE_USERNAME,DATABASE_PASSWORD);
			s = c.createStatement();
			s.execute("CREATE DATABASE IF NOT EXISTS "+DATABASE_NAME);
			s.execute("USE "+DATABASE_NAME);
			// The unique pair constraint lets updateRoutine insert the same hash and name
			// repeatedly without creating duplicate rows.
			s.execute("CREATE TABLE IF NOT EXISTS module_name_lookup(hash VARCHAR(255) NOT NULL, name VARCHAR(255) NOT NULL, UNIQUE (hash, name));");
		} catch (Exception e) {
			Log.writeToLog("Either database or lookup table was not configured successfully.");
			Log.writeToLog(e.getMessage());
			return false;
		}finally{
            if (s != null) {
                try {
                	s.close();
                } catch (SQLException sqlError) {
                	return false;
                }
            }
            if (c != null) {
                try {
                	c.close();
                } catch (SQLException sqlError) {
                	return false;
                }
            }
		}
		return true;
	}
	
	/**
	 * Stores one run of an algorithm: records its hash in the lookup table, creates its
	 * measurement table if absent, then inserts the inputs, machine ID, grid flag and four
	 * measurements as one row. Returns false on any failure, including a null name hash or a null
	 * usingGrid.
	 */
	private boolean updateRoutine(Algo a, String machineID, String usingGrid){
		Connection c = null;
		Statement s = null;
		String sql = "";
		String name = getHash(a.algName);
		if(name == null)
			return false;
	    try {
	      Class.forName("com.mysql.jdbc.Driver").newInstance();
	      c = DriverManager.getConnection(DATABASE_ADDR,DATABASE_USERNAME,DATABASE_PASSWORD);
	      s = c.createStatement();
	      // INSERT IGNORE skips a pair already present under the unique (hash, name) constraint,
	      // so repeat runs of the same algorithm leave one lookup entry.
	      try(PreparedStatement lookup = c.prepareStatement("INSERT IGNORE INTO module_name_lookup (hash,name) VALUES(?,?);")){
	    	  lookup.setString(1, name);
	    	  lookup.setString(2, a.algName);
	    	  lookup.executeUpdate();
	      }
	      // The definition gives one VARCHAR(30) column per input, numbered from zero, followed by
	      // the fixed columns; for two inputs it starts "(input0 VARCHAR(30), input1 VARCHAR(30),
	      // machineID ...". estimationRoutine builds the same definition and reads columns by this
	      // order.
	      sql = name+" (";
	      for(int i = 0; i < a.inputs.size(); i++){
	    	  sql = sql + "input"+i+" VARCHAR(30), ";
	      }
	      sql = sql + "machineID varchar(60),";
	      sql = sql + "usingGrid varchar(10),";
	      sql = sql + "usedTime INT, ";
	      sql = sql + "usedMem INT, ";
	      sql = sql + "allocTime INT, ";
	      sql = sql + "allocMem INT";
	      sql = sql + ");";
	      s.executeUpdate("CREATE TABLE IF NOT EXISTS "+sql);
	      sql = "(";
	      // Inputs and machineID are bound as parameters, while the grid flag and the four
	      // measurements are written into the statement text.
	      String value = "VALUES(";
	      for(int i = 0; i < a.inputs.size(); i++){
	    	  sql = sql + "input"+i+", ";
	    	  value = value + "?, ";
	      }
	      sql = sql + "machineID,";
	      sql = sql + "usingGrid,";
	      sql = sql + "usedTime, ";
	      sql = sql + "usedMem, ";
	      sql = sql + "allocTime, ";
	      sql = sql + "allocMem";
	      value = value + "?,";
	      // Any value other than "true", in any letter case, is stored as "false".
	      if(usingGrid.equalsIgnoreCase("true")){
	    	  value = value + "\"true\","; 
	      }
	      else{
	    	  value = value + "\"false\","; 
	      }
	      value = value + a.usedTime+ ", ";
	      value = value + a.usedMem + ", ";
	      value = value + a.allocTime + ", ";
	      value = value + a.allocMem;
	      sql = sql + ")";
	      value = value + ");";
	      // With two inputs the statement reads "INSERT INTO <hash> (input0, input1,
	      // machineID,usingGrid,usedTime, usedMem, allocTime, allocMem) VALUES(?, ?, ?,"true",..."
	      // and ends with the four numbers.
	      sql = "INSERT INTO " + name + " "+ sql + " " + value;
	      try(PreparedStatement insert = c.prepareStatement(sql)){
	    	  int param = 1;
	    	  // each input is stored without the surrounding brackets of its list form
	    	  for(int i = 0; i < a.inputs.size(); i++)
	    		  insert.setString(param++, a.inputs.get(i).toString().subSequence(1, a.inputs.get(i).toString().length()-1).toString());
	    	  // After the loop, param points to the last placeholder, which belongs to machineID;
	    	  // for two inputs that is parameter 3.
	    	  insert.setString(param, String.valueOf(machineID));
	    	  insert.executeUpdate();
	      }
	    } catch (Exception e) {
	      Log.writeToLog("Error in either table creation or in data insertion.");
	      Log.writeToLog(e.getMessage());
	      return false;
	    } finally {
            // A failure while closing overrides an earlier true result and makes the method return
            // false.
            if (s != null) {
                try {
                	s.close();
                } catch (SQLException sqlError) {
                	return false;
                }
            }
            if (c != null) {
                try {
                	c.close();
                } catch (SQLException sqlError) {
                	return false;
                }
            }
	    }
	    return true;
	}
	
	/**
	 * Loads every stored run of the algorithm and rebuilds its inputs as a padded
	 * three-dimensional string array and its measurements as rows of four ints. It asks KNN for an
	 * estimate once enough rows exist, passing machineFactor through unchanged.
	 */
	private int[] estimationRoutine(Algo a, float machineFactor, String machineID, String usingGrid){
		Connection c = null;
		Statement s = null;
		String sql = "";
		String name = getHash(a.algName);
		if(name == null)
			return dummy;
	    try {
	      Class.forName("com.mysql.jdbc.Driver").newInstance();
	      c = DriverManager.getConnection(DATABASE_ADDR,DATABASE_USERNAME,DATABASE_PASSWORD);
	      s = c.createStatement();
	      sql = name+" (";
	      for(int i = 0; i < a.inputs.size(); i++){
	    	  sql = sql + "input"+i+" VARCHAR(30), ";
	      }
	      sql = sql + "machineID VARCHAR(60),";
	      sql = sql + "usingGrid varchar(10),";
	      sql = sql + "usedTime INT, ";
	      sql = sql + "usedMem INT, ";
	      sql = sql + "allocTime INT, ";
	      sql = sql + "allocMem INT";
	      sql = sql + ");";
	      // Creating the table first means an algorithm with no history yields an empty result
	      // rather than an SQL error, and so the fallback array.
	      s.executeUpdate("CREATE TABLE IF NOT EXISTS "+sql);
	      sql = "SELECT * FROM "+ name +";";
	      ResultSet rset = s.executeQuery(sql);
	      ArrayList<ArrayList<ArrayList<String>>> samples = new ArrayList<ArrayList<ArrayList<String>>>();
	      ArrayList<ArrayList<Integer>> values = new ArrayList<ArrayList<Integer>>();
	      // the input columns come before machineID
	      int num_inputs = rset.findColumn("machineID") - 1;
	      int count = 0;
	      int maxLen = 0;
	      int maxValues = 0;
	      while(rset.next()){
	    	  samples.add(new ArrayList<ArrayList<String>>());
	    	  values.add(new ArrayList<Integer>());
	    	  for(int i = 0; i < num_inputs; i++){
	    		  samples.get(count).add(new ArrayList<String>());
	    		  String r = rset.getString("input"+i);
	    		  // Each stored input is split back into its values on ", ", reversing the bracket
	    		  // stripping done in updateRoutine. A NULL input column throws here, and the
	    		  // method returns the fallback.
	    		  samples.get(count).get(i).addAll(Arrays.asList(r.split(", ")));
	    		  // Every row holds num_inputs lists, so maxLen ends equal to num_inputs, while
	    		  // maxValues ends as the longest value list of any input; together they size
	    		  // storedInputs.
	    		  if(samples.get(count).size() > maxLen)
	    			  maxLen = samples.get(count).size();
	    		  if(samples.get(count).get(i).size() > maxValues)
	    			  maxValues = samples.get(count).get(i).size();
	    	  }
	    	  // With n inputs, the input columns sit at 1..n, machineID at n+1 and usingGrid at
	    	  // n+2. Reading columns n+3 to n+6 therefore collects usedTime, usedMem, allocTime
	    	  // and allocMem in that order; for n = 2 these are columns 5 to 8.
	    	  for(int i = num_inputs + 2; i < num_inputs+6; i++){
	    		  values.get(count).add(rset.getInt(i+1));
	    	  }
	    	  count++;
	      }
	      int[][] measurements = new int[values.size()][4];
	      for(int i = 0; i < values.size(); i++){
	    	  for(int j = 0; j < 4; j++){
	    		  measurements[i][j] = values.get(i).get(j);
	    	  }
	      }
	      // Value lists shorter than maxValues are padded with null, so every row has the same
	      // shape.
	      String[][][] storedInputs = new String[samples.size()][maxLen][maxValues];
	      for(int i = 0; i < samples.size(); i++){
	    	  for(int j = 0; j < maxLen; j++){
	    		  for(int k = 0; k < maxValues; k++){
	    			  if(samples.get(i).get(j).size() > k)
	    				  storedInputs[i][j][k] = samples.get(i).get(j).get(k);
	    			  else
	    				  storedInputs[i][j][k] = null;
	    		  }
	    	  }
	      }
	      AlgoCollection algC = new AlgoCollection(a.algName,  storedInputs, a.classes.toArray(new String[0]), measurements); 
	      if(samples.size() >= this.REQUIRED_SAMPLES){
	    	  	Log.writeToLog("Got Here");
	            // k is the square root of the row count rounded down, so 10 rows give k = 3 and 30
	            // rows give k = 5; a null estimate falls back to dummy.
	            int[] estimate = KNN.getEstimate(a, algC, (int)Math.sqrt(samples.size()), machineFactor);
	            if(estimate != null)
	            	return estimate;
	        }
	        return dummy;
	    } catch (Exception e) {
	    	try{
	    		// The stack trace replaces any earlier contents of this file, since the stream is
	    		// opened without append; a failure while writing it is ignored.
	    		FileOutputStream fos = new FileOutputStream(new File(System.getProperty("user.home")+"/hypervisor_errorLog.txt"));
	    		PrintStream ps = new PrintStream(fos);
	    		e.printStackTrace(ps);
	    		ps.flush();
	    		ps.close();
	    	}catch(IOException ex){
	    		
	    	}
	    	Log.writeToLog("e.writeMessage Was supposed to be here");
	    	return dummy;
	    } finally {
            if (s != null) {
                try {
                	s.close();
                } catch (SQLException sqlError) {
                	return dummy;
                }
            }
            if (c != null) {
                try {
                	c.close();
                } catch (SQLException sqlError) {
                	return dummy;
                }
            }
	    }
	}

	/**
	 * Re-reads settings and prepares the database, then stores one run; false means the setup, the
	 * Algo construction or the insert failed.
	 */
	public boolean aggregateNewData(String algorithm, String[][] input, int[] values, String machineID, String usingGrid){
		if(setupDatabase()){
			try{
				Algo a = new Algo(algorithm, input, values);
				System.gc();
				return updateRoutine(a, machineID, usingGrid);
			} catch(Exception e){
				Log.writeToLog("Error in initialization of Algo object. Returning false to caller.");
				Log.writeToLog(e.getMessage());
				System.gc();
				return false;
			}
		}
		System.gc();
		return false;
	}
	
	/**
	 * Logs the classes, then each input row followed by a "New Line" marker, before estimating.
	 * Unlike in aggregateNewData, an exception from the Algo constructor here is not caught and
	 * reaches the caller; a failed setup returns the fallback array.
	 */
	public int[] getEstimates(String algorithm, String[][] input, String[] classes, String machineID, String usingGrid, float machineFactor){
		Log.writeToLog("Estimation Called");
		Log.writeToLog("InputClasses:");
		for(String s : classes)
			Log.writeToLog("\t" + s);
		Log.writeToLog("Inputs:");
		for(String[] s : input){
			for(String s_i : s)
				Log.writeToLog("\t" + s_i);
			Log.writeToLog("New Line");
		}
		if(setupDatabase()){
			Algo a = new Algo(algorithm, input, classes);
			System.gc();
			return estimationRoutine(a, machineFactor, machineID, usingGrid);
		}
		System.gc();
		return dummy;
	}
}
