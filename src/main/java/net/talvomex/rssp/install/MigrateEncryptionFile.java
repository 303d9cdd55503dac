/*
 * Converts a secret key between a Java-serialized SecretKey object file and the encoded form that
 * EncryptionFile reads and writes. main chooses the direction: -reverse followed by the encoded
 * and object paths turns an encoded key into a serialized object. Any other first argument is
 * taken as the object path, followed by the encoded path.
 */
package net.talvomex.rssp.install;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;

import net.talvomex.rssp.config.EncryptionFile;

public class MigrateEncryptionFile {

	public static void encodedKeyFromObject( String objectFile,
			String encodedFile ) throws IOException, ClassNotFoundException,
			NoSuchAlgorithmException, InvalidKeyException,
			InvalidKeySpecException {
		// The object file holds the serialized SecretKey that objectKeyFromEncoded writes.
		SecretKey key = (SecretKey) new ObjectInputStream( new FileInputStream(
				objectFile ) ).readObject();

		EncryptionFile
				.writeEncodedKey( key, new FileOutputStream( encodedFile ) );
	}

	public static void objectKeyFromEncoded( String encodedFile,
			String objectFile ) throws GeneralSecurityException, IOException {
		SecretKey key = EncryptionFile.readEncodedKey( new FileInputStream(
				encodedFile ) );

		ObjectOutputStream oos = new ObjectOutputStream(
				new FileOutputStream( objectFile ) );
		// Writes the key with Java serialization, the form that encodedKeyFromObject casts back to
		// SecretKey.
		oos.writeObject( key );
		oos.flush();
		oos.close();
	}

	public static void main( String[] args ) throws Exception {
		if( args[ 0 ].equals( "-reverse" ) ) {
			objectKeyFromEncoded( args[ 1 ], args[ 2 ] );
		} else {
			encodedKeyFromObject( args[ 0 ], args[ 1 ] );
		}
	}
}
