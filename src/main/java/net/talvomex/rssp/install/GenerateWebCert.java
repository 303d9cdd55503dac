package net.talvomex.rssp.install;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.Key;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Base64;

/**
 * Writes the web server's SSL certificate and private key in the PEM files the web server reads.
 */
public class GenerateWebCert
{
	private GenerateWebCert()
	{
	}

	public static void generateWebServerCert( Certificate cert, String fileName )
		throws IOException, CertificateEncodingException
	{
		writePem( "CERTIFICATE", cert.getEncoded(), fileName );
	}

	/**
	 * The key is written in PKCS#8 form.
	 */
	public static void generateWebServerKey( Key key, String fileName ) throws IOException
	{
		writePem( "PRIVATE KEY", key.getEncoded(), fileName );
	}

	private static void writePem( String type, byte[] der, String fileName ) throws IOException
	{
		Writer writer = new OutputStreamWriter( new FileOutputStream( fileName ), "US-ASCII" );
		try {
			writer.write( "-----BEGIN " + type + "-----\n" );
			writer.write( Base64.getMimeEncoder( 64, new byte[] { '\n' } ).encodeToString( der ) );
			writer.write( "\n-----END " + type + "-----\n" );
		} finally {
			writer.close();
		}
	}
}
