package edu.ralrano.hyperadvisor.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;

/**
 * Creates a log based on the user's home directory
 * The log is named hypervisor_log2.txt
 */
public class Log {
	/**
	 * The path is fixed once at class load, so a later change to user.home does not move the log.
	 */
	private static String logLoc = System.getProperty("user.home")+"/hypervisor_log2.txt";
	private static File log = new File(logLoc);
	
	protected Log(){
	}
	
	/**
	 * Writes a message/ information to the log. The date is stamped automatically 
	 * @param op
	 */
	public static void writeToLog(String op){
		// Each entry is one line: GMT timestamp, tab, message, newline.
		op = (new Timestamp(System.currentTimeMillis())).toGMTString()+"\t"+op+"\n";
		try{
			// Append mode keeps earlier entries. Each call opens and closes the file.
			FileWriter fw = new FileWriter(log, true);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.append(op);
			bw.flush();
			bw.close();
		}
		catch(IOException e){
			
		}
	}
	
	/**
	 * Writes a message/ information to a specific log. This method allows the user to create a log at the user's home directory by providing a name<br>
	 *  The date is stamped automatically 
	 * @param op
	 */
	public static void writeToLog(String op, String name){
		op = (new Timestamp(System.currentTimeMillis())).toGMTString()+"\t"+op+"\n";
		try{
			// name is joined to the home directory exactly as given.
			String logLoc = System.getProperty("user.home")+"/"+name;
			File log = new File(logLoc);
			FileWriter fw = new FileWriter(log, true);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.append(op);
			bw.flush();
			bw.close();
		}
		catch(IOException e){
			
		}
	}
	
}
