/*
 * Command-line tool that stores a file's bytes as a BinaryData record, either inserting a new
 * record or overwriting an existing one chosen by its numeric ID. main checks the arguments and
 * hands off to insertFile or updateFile. Each of those first checks that the path is an existing
 * non-directory, then sets up configuration and database access, then builds a BinaryDataDAO from
 * the file. Problems are printed on standard output, not thrown.
 */
package net.talvomex.rssp.utils;

import java.io.File;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinderImpl;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.db.BinaryDataDAO;
import net.talvomex.rssp.db.DBProperties;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.JpaSessionManager;

/**
 * Utility class to import/update BinaryData JPA object into an RSSP installation
 */
public class BinaryDataUtil {
	
	/**
	 * Must run before any BinaryDataDAO is used. It installs the config finder, sets up the
	 * database manager from default properties, then bootstraps JPA, in that order. Failures are
	 * only printed, so the caller goes on to the DAO calls regardless.
	 */
	private static void setupDatabaseManager() {
		try {
			ConfigFinderFactory.setConfigFinder( new ConfigBundleFinderImpl() );
			DBSManager.setup( DBProperties.createDefault());
			JpaSessionManager.bootstrap();
		} catch (DBSException dbse) {
			System.out.println("DBSException in setupDatabaseManager()."+ dbse.getMessage());
		} catch (ConfigBundleException bnfe) {
			System.out.println("ConfigBundleException in setupDatabaseManager()."+ bnfe.getMessage());			
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out
					.println("Synopsis: java BinaryDataUtil -update binaryDataID fullPathFileName");
			System.out
					.println("          java BinaryDataUtil -insert fullPathFileName");
			return;
		}
		
		// An unrecognised option only prints this message; neither branch below matches it, so
		// main ends without doing anything else.
		if (!args[0].toLowerCase().equalsIgnoreCase("-update") 
		  &&!args[0].toLowerCase().equalsIgnoreCase("-insert")) {
			System.out.println("Valid options are -update or -insert");
		}
		
		if (args[0].toLowerCase().equalsIgnoreCase("-insert")) {
			// -insert needs at least the file name; any extra arguments are ignored.
			if (args.length <= 1) {
				System.out.println("Error: File name is missing");
				System.out
						.println("Synopsis:  java BinaryDataUtil -insert fullPathFileName");
				return;
			}
			
			insertFile(args[1]);
		}
		
		if (args[0].toLowerCase().equalsIgnoreCase("-update")) {
			// -update needs exactly an ID and a file name, e.g. "-update 42 /tmp/a.bin" has three
			// arguments.
			if (args.length != 3) {
				System.out.println("Error: Bad command line arguments");
				System.out
						.println("Synopsis:  java BinaryDataUtil -update binaryDataID fullPathFileName");
				return;
			}
			int iId =0;
			try {
				// A non-numeric ID such as "abc" is caught below, and updateFile is then never
				// called.
				iId = Integer.parseInt(args[1]);
				updateFile(iId, args[2]);
			} catch (NumberFormatException nfe) {
				System.out.println("Error:Bad binaryDataID - "+args[1]);
			}
		}
	}

	public static void updateFile(int binaryDataID, String fullFileName) {
		File file = new File(fullFileName);
		String strFileName = "";
		
		if (!file.exists()) {
			System.out.println("Error: Cannot find the file "+fullFileName);
		} else if (file.isDirectory()) {
			System.out.println("Error: You gave me a directory name,not a file name "
							+fullFileName);
		} else {
			try {
				strFileName = file.getName();
				setupDatabaseManager();
				// Reads the file, sets the short name, recomputes the checksum, then writes over
				// the record with this ID.
				BinaryDataDAO bdd = new BinaryDataDAO(binaryDataID);
				bdd.readFromFile(fullFileName);
				bdd.setFileName(strFileName);
				bdd.computeChecksum();
				bdd.update();
				System.out.println("Update successfully.");
			} catch (DBSException dbse) {
				System.out.println("Exception:" + dbse.getMessage());
				dbse.printStackTrace();
			} catch (Exception e) {
				System.out.println("Exception:" + e.getMessage());
				e.printStackTrace();
			}					
		}
	}
	
	public static void insertFile(String fullFileName) {
		File file = new File(fullFileName);
		String strFileName = "";
		
		if (!file.exists()) {
			System.out.println("Error: Cannot find the file "+fullFileName);
		} else if (file.isDirectory()) {
			System.out.println("Error: You gave me a directory name,not a file name "
							+fullFileName);
		} else {
			try {
				// Only the last path component is stored as the name, e.g. /data/x.bin becomes
				// x.bin.
				strFileName = file.getName();
				setupDatabaseManager();
				BinaryDataDAO bdd = new BinaryDataDAO();
				bdd.readFromFile(fullFileName);
				bdd.setFileName(strFileName);
				// The printed ID is read only after add() has run.
				bdd.add();
				System.out.println("BinaryData record is added with BinaryDataID:"+bdd.getBinaryDataID());
			} catch (DBSException dbse) {
				System.out.println("Exception:" + dbse.getMessage());
				dbse.printStackTrace();
			} catch (Exception e) {
				System.out.println("Exception:" + e.getMessage());
				e.printStackTrace();
			}					
		}
	}
}
