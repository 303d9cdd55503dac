/*
 * Scans the direct children of the directory given as first argument in a single pass, renaming
 * and cleaning the registration folder as it goes; the results of renameTo and delete are not
 * checked.
 */
package net.talvomex.rssp.install.corexpu;

import java.io.File;

public class FixFilenamesBeforeDeploy {

    /**
     * Fixes file names in the deployment manager war directory before it is deployed.
     * 1. Renames "response files" as response_files.
     * 2. Deletes SP_*.info files with white spaces in the filename from the registration directory.
     */
    public static void main(String[] args) {

        if( args == null || args.length == 0){
            System.out.println( "Missing deploymentmanager.war path");
            System.exit( 1);
        }

        String path = args[0];
        File dmWarPath = new File(path);
        // A missing path is not an error: main returns with status 0 and nothing changes.
        if( !dmWarPath.exists()){
            return;
        }

        File[] files = dmWarPath.listFiles();
        if( files != null){
            for( int i = 0; i < files.length; i ++){
                File aFile = files[i];
                // The name match ignores case, so "Response Files" is renamed too; the new name
                // sits in the same directory.
                if( aFile.getName().equalsIgnoreCase( "response files")){
                    aFile.renameTo( new File( path + File.separator + "response_files"));
                }

                if( aFile.getName().equalsIgnoreCase( "registration") && aFile.isDirectory()){
                   File[] registrationFiles = aFile.listFiles();
                   if( registrationFiles != null){
                        for( int j = 0; j < registrationFiles.length; j ++){
                            File file = registrationFiles[j];
                            String name = file.getName();
                            // Example: "SP_my host.info" or "SP_a\tb.info" is deleted, while
                            // "SP_host.info" and "sp_a b.info" are kept, as the prefix and suffix
                            // checks are case-sensitive.
                            if( name.startsWith( "SP_") && name.endsWith( ".info") && (name.contains( " ") || name.contains( "\t"))){
                                file.delete();
                            }
                        }
                   }
                }
            }
        }
    }
}
