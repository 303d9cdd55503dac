/*
 * Reads a list file of relative names, one per line, and deletes each named file or directory tree
 * under a base directory, then prints how many files and directories were counted as deleted.
 * doTheWork walks the list and deleteRecursively empties trees; both add to the static counters.
 */
package net.talvomex.rssp.install.corexpu;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import net.talvomex.rssp.utils.StringUtil;

/**
 *  This utility will delete the listed files, or directory trees, below the given directory.
 */
public class CleanupUnusedFiles {

    /**
     * Static counters shared by doTheWork and deleteRecursively for the whole run; nothing resets
     * them.
     */
    static int fileDeletedCount = 0;
    static int dirDeleteCount = 0;

    public static void main(String[] args) {
        if( args == null || args.length < 2){
            System.out.println( "CleanupUnusedFiles directory filenamelistfile");
            System.exit( 1);
        }

        // Failures are printed, and main still returns normally.
        try{
            doTheWork( args[0], args[1]);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private static void doTheWork( String directory, String filenamelistfile)throws Exception{
        File listFile = new File( filenamelistfile);
        BufferedReader reader = new BufferedReader( new InputStreamReader( new FileInputStream( listFile)));
        String aFilename;
        File aFile;
        while ((aFilename = reader.readLine()) != null) {
            if (StringUtil.isNullOrEmpty(aFilename)) {
				continue;
            }

            // Names are trimmed and appended to the directory with the platform separator; entries
            // that do not exist are skipped silently.
            aFile = new File( directory + File.separator + aFilename.trim());
            if( !aFile.exists()){ continue;}

            if( aFile.isFile()){
                if( aFile.delete()){
                	fileDeletedCount++;
                }
            }else if (aFile.isDirectory()) {
                deleteRecursively(aFile);
            }
        }

        reader.close();

        System.out.println("Number of files deleted: " + fileDeletedCount);
        System.out.println("Number of directories deleted: " + dirDeleteCount);
    }


    public static void deleteRecursively(File file) {
		if (file.exists()) {
		    if (file.isFile()) {
		    	file.delete();
		    	fileDeletedCount++;
		    } else {
				// Children are removed before the directory itself, since a directory can only be
				// deleted once it is empty.
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
				    if (files[i].isFile()) {
				    	files[i].delete();
				    	fileDeletedCount++;
				    } else {
				    	deleteRecursively(files[i]);
				    }
				}
				file.delete();
		    }
		}
        dirDeleteCount++;
    }
}
