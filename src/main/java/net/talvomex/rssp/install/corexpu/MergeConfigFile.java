/*
 * Applies a merge bundle to a source properties file and writes the result to a destination file.
 * Each merge key carrying the delete marker removes that key from the source; any other merge
 * value replaces the source value unless checkDefaultValue reports that the current value is no
 * longer the default. Defaults come first from an optional DefaultValues.properties beside the
 * merge file, then from a built-in list, both held in static state that main fills before
 * checkDefaultValue is called.
 */
package net.talvomex.rssp.install.corexpu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.PropertiesBundle;
import net.talvomex.rssp.utils.Pair;

/**
 * This is a utility tool to apply the updates of a merge properties file to a properties bundle.
 * The updates are created during build process.
 *
 */
public class MergeConfigFile {

    /**
     * Same text as the marker GeneratePropertiesMergeFile writes for keys that disappeared; it is
     * compared ignoring case.
     */
    public static final String CORE_XPU_DELETE_IT = "_CORE_XPU_DELETE_IT_";

    public static List<Pair<String, String>> UPDATE_ONLY_WHEN_DEFAULT_VALUE;

    public static ConfigBundle defaultValueBundle;

    /**
     * Set by main only when DefaultValues.properties is found; while false, checkDefaultValue
     * skips defaultValueBundle.
     */
    private static boolean defaultValuesExists = false;

    public MergeConfigFile() {
    }

    static {
        UPDATE_ONLY_WHEN_DEFAULT_VALUE = new ArrayList<Pair<String, String>>();
        defaultValueBundle = new PropertiesBundle();

        // The first item is the key, and the second is the default value. These properties
        // are only updated while they still have the default value.
        UPDATE_ONLY_WHEN_DEFAULT_VALUE.add( new Pair<String, String>( "iss.licensing.entitlementDownloadInterval", "24"));

    }


    public static void main(String[] args) {
        if( args == null || args.length < 3){
            System.out.println( "MergeConfigFile needs 3 arguments, source filename, merge filename and destination filename");
            System.exit( 1);
        }


        try{
            // check whether a DefaultValues.properties file exists in the same directory
            File mergeFile = new File( args[1]);
            // The defaults file is looked up in the merge file's directory, not the source file's.
            String defaultValueFilename = mergeFile.getParent() + File.separator + "DefaultValues.properties";
            File defaultValueFile = new File(defaultValueFilename);
            if(defaultValueFile.exists()){
                // prepare the default values properties
                defaultValuesExists = true;
                defaultValueBundle.load( new FileInputStream( defaultValueFilename));
            }

            ConfigBundle sourceBundle = new PropertiesBundle();
            sourceBundle.load( new FileInputStream( args[0]));

            ConfigBundle mergeBundle = new PropertiesBundle();
            mergeBundle.load( new FileInputStream( args[1]));

            // Keys are handled in the bundle's iteration order; each one changes only the
            // in-memory source until store.
            Iterator mergeIt = mergeBundle.keys().iterator();
            if( mergeIt != null){
                while( mergeIt.hasNext()){
                    String mergeKey= (String) mergeIt.next();
                    String mergeValue = mergeBundle.getConfigProperty( mergeKey);

                    if( CORE_XPU_DELETE_IT.equalsIgnoreCase( mergeValue)){
                        sourceBundle.removeConfigProprety( mergeKey);
                    }else{
                        String sourceValue = sourceBundle.getConfigProperty(mergeKey);
                        // Determine whether we need to update the value
                        if(checkDefaultValue(mergeKey, sourceValue)){
                            sourceBundle.setConfigProperty( mergeKey, mergeValue);
                        }
                    }
                }
            }

            sourceBundle.store( new FileOutputStream( args[2]));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns whether a key may be updated: the first defaults-file key matching it ignoring case
     * decides, only when none matches does the built-in list decide, and keys in neither return
     * true. Example: with the built-in pair and no defaults file, a source value "24" is replaced,
     * while "48" is kept.
     */
    public static boolean checkDefaultValue(String key, String value){
        if(defaultValuesExists){
            Iterator it = defaultValueBundle.keys().iterator();
            while( it.hasNext()){
                String aKey = (String) it.next();
                String aValue = defaultValueBundle.getConfigProperty(aKey);
                if(aKey.equalsIgnoreCase(key)){
                    return aValue.equals(value);
                }
            }
        }

        for(Pair<String, String> pair : UPDATE_ONLY_WHEN_DEFAULT_VALUE){
            String aKey = pair.getFirst();
            String aValue = pair.getSecond();
            if(aKey.equalsIgnoreCase(key)){
                return aValue.equals(value);
            }
        }
        return true;
    }

}
