/*
 * Command-line check that a JDBC driver class loads and that a database URL accepts connections.
 * It makes three separate connection attempts and closes each connection it opens. Progress, any
 * exception with its stack frames, and a final verdict go both to the console and to a log file
 * named by the first argument.
 */
package net.talvomex.rssp.install;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;

public class TestDBConnection {

	/**
	 * Arguments are the log file, URL and driver class, then an optional user and password; with
	 * fewer than three it prints usage and exits with status 1.
	 */
	public static void main(String[] args) {

		if (args.length < 3) {
			System.out.println("Usage: TestDBConnection <LogFile Name> <DB URL> <DB Driver> [DB User] [DB Password]");
			System.exit(1);
		}
		
		FileWriter logFile = null;
		Class clazz;
		String userName = null;
		String passwd = null;
		try {
			String logFileName = args[0];
			String dbUrl = args[1];
			String dbDriver = args[2];
			if (args.length > 3) {
				userName = args[3];
			}
			if (args.length > 4) {
				passwd = args[4];
			}

			File file = new File(logFileName);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					System.out.println("Coudl not create the log file, exiting...");
					System.exit(1);
				}
			}
			try {
				// A FileWriter opened this way replaces any earlier contents of the log file
				// rather than appending.
				logFile = new FileWriter(file);
			} catch (IOException e) {
				System.out.println("Coudl not open the log file, exiting...");
				System.exit(1);
			}
			
			log(logFile, "DB Testing starting, using db.url: "+dbUrl, null);

			// Exactly three arguments means no user or password was given, so the native ntlmauth
			// library is loaded; a load failure is only logged and the connection attempts still
			// run.
			if (args.length == 3) { // assuming JTDS drivers are used.
				try {
					System.loadLibrary("ntlmauth");
				} catch (Exception | UnsatisfiedLinkError e) {
					System.out.println("Could not load NT authentication library, quiting...");
					log(logFile, "Could not load nt authentication lob for jTDS driver, quiting...", e);
				}
			}
			
			clazz = null;
			
			try {
				// Loading the driver class runs its static setup, which for JDBC drivers registers
				// them with DriverManager; each failure here logs and returns, and the finally
				// block still closes the log file.
				clazz = Class.forName(dbDriver);
			} catch (ClassNotFoundException e) {
				log(logFile, "class not found.", e);
				return;
			}
			
			try {
				clazz.newInstance();
			} catch (InstantiationException e) {
				log(logFile, "could not create driver object due to InstantiationExtion.", e);
				return;
			} catch (IllegalAccessException e) {
				log(logFile, "could not create driver object due to IllegalAccessExceotion.", e);
				return;
			}
			int count = 0;
			final int tries = 3;
			// Attempts are independent: a SQLException is logged and the loop moves on, and any
			// opened connection is closed before the next try.
			for (int i=0; i<tries; i++) {
				Connection conn = null;
				try {
					log(logFile, ">>>>try to connect: "+(i+1), null);
					conn = DriverManager.getConnection(dbUrl, userName, passwd);
					assert conn != null;
					++count;
					log(logFile, ">>>>connected OK: "+(i+1), null);
				} catch (SQLException e) {
					log(logFile, "caught SQL Exception while trying to connect ("+dbUrl+")", e);
				} finally {
					if (conn != null) {
						try {
							conn.close();
						} catch (SQLException e) {
						    e.printStackTrace();
						}
					}
				}
			}
			String result = null;
			// Maps the success count to a verdict: 3 of 3 is SUCCESS, 1 or 2 is a partial failure,
			// 0 is Failed.
			if (count == tries) {
				result="SUCCESS.";
			}
			if (count > 0 && count < tries) {
				result="Some connection failed.";
			}
			if (count == 0) {
				result = "Failed.";
			}
			log(logFile, "DB Testing finished, result: "+result, null);
		} finally {
			if (logFile != null) {
				try {
					logFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Wraps the shared FileWriter in a new BufferedWriter on each call and flushes it before
	 * returning, so each entry reaches the file. For an exception, its message and every stack
	 * frame are written before the timestamped line.
	 */
	private static void log(FileWriter writer, String s, Throwable e) {
		System.out.println(s);
		if (e != null) {
			System.out.println("exception: ");
		    e.printStackTrace();
		}
		
		try {
			BufferedWriter bw = new BufferedWriter(writer);
			if (e != null) {
				bw.append(e.getMessage());
				bw.newLine();
				
				StackTraceElement[] sts = e.getStackTrace();
				for (int i=0; i<sts.length; i++) {
					StackTraceElement st = sts[i];
					bw.append(st.toString());
					bw.newLine();
				}
			}
			
			bw.append(new Date().toString()+": "+s);
			bw.newLine();
			bw.flush();
		} catch (IOException ioe) {
			System.out.println("could not log to file: "+ioe.getMessage());
		}
	}
}
