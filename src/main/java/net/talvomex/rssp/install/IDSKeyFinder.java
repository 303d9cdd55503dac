package net.talvomex.rssp.install;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * Finds the public key this host's sensor controller gives the IDS sensors (the
 * "sp_con_&lt;host&gt;_..." key under Keys/RSA, else Keys/CerticomNRA) and copies it to the
 * given file.
 * <p>
 * Arguments: the Keys directory ("" for the Keys directory under the working directory), then
 * the file to write the key to.
 */
public class IDSKeyFinder
{
	private static final String KEY_FILE_PREFIX = "sp_con_";
	private static final String KEY_FILE_SUFFIX = "PubKey";

	private Logger trace;

	public IDSKeyFinder( Logger trace )
	{
		this.trace = trace;
	}

	public static void main( String[] args )
	{
		BasicConfigurator.configure();
		if( args.length < 2 ) {
			System.out.println( "Usage: idskeyfinder <keys directory or \"\"> <key file>" );
			System.exit( 1 );
		}
		new IDSKeyFinder( Logger.getLogger( IDSKeyFinder.class ) ).run( args );
	}

	public void run( String[] args )
	{
		String keysDir = ( args[ 0 ] == null || args[ 0 ].trim().length() == 0 )
			? System.getProperty( "user.dir" ) + File.separator + "Keys" : args[ 0 ];
		try {
			String hostName = InetAddress.getLocalHost().getHostName().toLowerCase();
			File key = findKey( new File( keysDir, "RSA" ), hostName );
			if( key == null ) {
				key = findKey( new File( keysDir, "CerticomNRA" ), hostName );
			}
			if( key == null ) {
				trace.error( "No public key of the sensor controller of " + hostName + " under " + keysDir );
				return;
			}
			Files.copy( key.toPath(), new File( args[ 1 ] ).toPath(), StandardCopyOption.REPLACE_EXISTING );
			trace.info( "Copied " + key + " to " + args[ 1 ] );
		} catch( IOException ioe ) {
			trace.error( "Cannot retrieve the IDS public key", ioe );
		}
	}

	/**
	 * @return the key of the host in the directory; else the only sensor controller key there;
	 *         else null
	 */
	private File findKey( File dir, String hostName )
	{
		File[] files = dir.listFiles();
		if( files == null ) {
			return null;
		}
		File found = null;
		int count = 0;
		for( int i = 0; i < files.length; i++ ) {
			String name = files[ i ].getName();
			if( !files[ i ].isFile() || !name.startsWith( KEY_FILE_PREFIX ) || !name.endsWith( KEY_FILE_SUFFIX ) ) {
				continue;
			}
			if( name.toLowerCase().startsWith( KEY_FILE_PREFIX + hostName + "_" ) ) {
				return files[ i ];
			}
			found = files[ i ];
			count++;
		}
		return ( count == 1 ) ? found : null;
	}
}
