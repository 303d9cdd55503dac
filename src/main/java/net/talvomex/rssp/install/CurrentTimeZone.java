/*
 * Writes the JVM's default time zone id, followed by CRLF, to the file named by the first
 * argument, or to TimeZone.txt in the working directory.
 */
package net.talvomex.rssp.install;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TimeZone;

public class CurrentTimeZone {

	public static void main( String[] args ) {
		if( args.length >= 1 ) {
			new CurrentTimeZone( args[0] );
		} else {
			new CurrentTimeZone( "" );
		}
	}

	public CurrentTimeZone( String strFileName ) {
		String strTimeZone = TimeZone.getDefault().getID();
		// A null or empty name selects the default file.
		if( (strFileName == null) || strFileName.equals( "" ) ) {
			String strCurrentDir = System.getProperty( "user.dir" );
			strFileName = strCurrentDir + File.separator + "TimeZone.txt";
		}

		File file = new File( strFileName );
		try {
			DataOutputStream dos = new DataOutputStream( new FileOutputStream( file ) );
			// writeBytes writes only the low byte of each char.
			dos.writeBytes( strTimeZone + "\r\n" );
			dos.close();
		} catch( IOException ioe ) {
			// Errors are printed and the file may be left unwritten, and no exception escapes.
			System.out.println( ioe.getMessage() );
		}
	}
}
