package net.talvomex.rssp.install.corexpu;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.PropertiesBundle;

/**
 * This is a utility tool to generate a "merge" properties file in the build
 * process. In the corexpu tool, the merge properties file will be applied to
 * the properties in order to update the Properties files.
 *
 * The "diff" between the old and new installation bundle generates a diff file
 * that contains only the changes between old and new bundle, so no custom value will
 * be over written.
 *
 * Keys in the ignore list are left out of the merge file.
 */
public class GeneratePropertiesMergeFile {

    /**
     * This marker must equal MergeConfigFile.CORE_XPU_DELETE_IT, which reads it to remove a key.
     */
    public static final String CORE_XPU_DELETE_IT = "_CORE_XPU_DELETE_IT_";

    // If the key is in the ignore list, then it is always ignored.
    public static final String[] IGNORE_LIST = {
        "ssl.hostname"
    } ;

    public static void main(String[] args) {
        if( args == null || args.length < 3){
            System.out.println( "GeneratePropertiesMergeFile needs 3 arguments, OldVersion filename, NewVersion filename, and merge filename");
            System.exit( 1);
        }


        // Any failure is printed and the process still exits with status 0.
        try{
            ConfigBundle sourceBundle = new PropertiesBundle();
            sourceBundle.load( new FileInputStream( args[0]));

            ConfigBundle destinationBundle = new PropertiesBundle();
            destinationBundle.load( new FileInputStream( args[1]));

            ConfigBundle mergeBundle = new PropertiesBundle();

            // If there is any difference between the destination bundle and source bundle
            // put the difference into the merge bundle.
            Iterator destIt = destinationBundle.keys().iterator();
            while( destIt.hasNext()){
                String destKey= (String) destIt.next();
                String destValue = destinationBundle.getConfigProperty( destKey);

                // ignore the ones in the ignore list.
                if( inTheIgnoreList( destKey)){
                    continue;
                }

                // see if the source has the key, and then see if its value is same in both source and destination.
                boolean found = false;
                // Keys are compared without case by a linear scan, so this pass is O(n*m) in the
                // key counts.
                Iterator sourceIt = sourceBundle.keys().iterator();
                while( sourceIt.hasNext()){
                    String sourceKey = (String) sourceIt.next();
                    String sourceValue = sourceBundle.getConfigProperty( sourceKey);
                    if( !sourceKey.equalsIgnoreCase( destKey)){
                        continue;
                    }

                    found = true;
                    if( !sourceValue.equals( destValue)){
                        // value is difference
                        mergeBundle.setConfigProperty( sourceKey, destValue);
                    }

                    break;
                }

                if( !found){
                    // A key absent from the old version is added with its new value.
                    mergeBundle.setConfigProperty( destKey, destValue);
                }
            }

            // If the source bundle has keys that are not in the destination bundle,
            // put the key in the merge bundle, the the value would be CORE_XPU_DELETE_IT
            Iterator sourceIt = sourceBundle.keys().iterator();
            while( sourceIt.hasNext()){
                String sourceKey= (String) sourceIt.next();
                boolean found = false;

                Iterator destCheckIt = destinationBundle.keys().iterator();
                while( destCheckIt.hasNext()){
                    String destKey = (String) destCheckIt.next();
                    if( sourceKey.equalsIgnoreCase( destKey)){
                        found = true;
                        break;
                    }
                }

                if( !found){
                    // Old version "a=1", new version with no "a": the merge file gets
                    // "a=_CORE_XPU_DELETE_IT_".
                    mergeBundle.setConfigProperty( sourceKey, CORE_XPU_DELETE_IT);
                }
            }


            mergeBundle.store( new FileOutputStream( args[2]));
        }catch(Exception e){
            e.printStackTrace();
        }


    }


    /**
     * Matching ignores case.
     */
    public static boolean inTheIgnoreList( String key){
        for(int i = 0; i < IGNORE_LIST.length; i ++){
            if( IGNORE_LIST[i].equalsIgnoreCase( key)){
                return true;
            }
        }

        return false;
    }
}
