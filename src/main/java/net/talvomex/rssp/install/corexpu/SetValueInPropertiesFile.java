/*
 * Sets one key to a value in an existing properties file, rewriting that file in place.
 */
package net.talvomex.rssp.install.corexpu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.PropertiesBundle;

public class SetValueInPropertiesFile {

    public static void main(String[] args) {
        if( args == null || args.length < 3){
            System.out.println( "SetValueInPropertiesFile needs 3 arguments, properties filename, key, and value");
            System.exit( 1);
        }

        try{
        	String filename = args[0];
        	// A missing file exits with status 2, distinct from status 1 for too few arguments.
        	if( !(new File( filename)).exists()){
        		System.out.println( "Properties file does not exist.");
        		System.exit( 2);
        	}

        	String key = args[1];
        	String value = args[2];

        	ConfigBundle bundle = new PropertiesBundle();
        	bundle.load( new FileInputStream( filename));
        	bundle.setConfigProperty( key, value);
        	// Opening this stream truncates the file, which is why it comes only after load.
        	bundle.store( new FileOutputStream( filename));
        }catch(Exception e){
            e.printStackTrace();
        }

    }
}
