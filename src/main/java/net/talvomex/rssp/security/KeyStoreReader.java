package net.talvomex.rssp.security;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;

/** the class responsible for reading the Java KeyStore file and retrieving its content
 * 
 */
public class KeyStoreReader extends SecureObject {
    private  String keyStoreFilename = null;
    private  String keyStorePassword = null;
    private  KeyStore store = null;
    
    /** This constructor uses System properties javax.net.ssl.keyStore and javax.net.ssl.keyStorePassword
     * Those properties are used by the SSL (HTTPS) handshake procedure
     * If those variables are not set the constructor throws exception depending on the value of requirePass flag
     * 
     * @param requirePass tells constructor to force password retrieval or not
     * 
     * @throws KeyStoreException
     */
    public KeyStoreReader(boolean requirePass) throws KeyStoreException {
        this(null, null, requirePass);
    }
    public KeyStoreReader(String fileName, boolean requirePass) throws KeyStoreException {
        this(fileName, null, requirePass);
    }
    public KeyStoreReader(String fileName, String storePassword, boolean requiredPass) throws KeyStoreException {
               
        // An explicit file name takes precedence over the javax.net.ssl.keyStore property. An
        // empty name counts as absent.
        if(fileName != null && fileName.length() != 0)
            keyStoreFilename = fileName;
        else {
            // get system properties
            keyStoreFilename = System.getProperty("javax.net.ssl.keyStore");
            if(keyStoreFilename == null || keyStoreFilename.length() == 0) {
                throw new KeyStoreException("keystore not specified");
            }
        }
        
        // When no password is required, the store is loaded with a null password, which skips the
        // integrity check.
        if(requiredPass) {
            if(storePassword != null && storePassword.length() != 0) {
                keyStorePassword = storePassword;
            } else {
                keyStorePassword = System.getProperty("javax.net.ssl.keyStorePassword");
                if(keyStorePassword == null || keyStorePassword.length() == 0) {
                    throw new KeyStoreException("keystore password not specified");
                }
            }
        }
        store = loadKey(keyStoreFilename, keyStorePassword);
    }
    
    private KeyStore loadKey(String fileName, String password) throws KeyStoreException {
        KeyStore ks = null;
        try {
            // Only the JKS format is read.
            ks = KeyStore.getInstance("JKS");
            
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(fileName));
            if(password != null && password.length() != 0)
                ks.load(in, password.toCharArray());
            else
                ks.load(in, null);

            //file is no longer needed
            in.close();
        } catch(Exception exc) {
            // The exception type is lost here and only its message is kept.
            throw new KeyStoreException(exc.getMessage());
        }            
 
        return ks;
    }

    public KeyStore getKeyStore() {
        return store;
    }
    
    public static KeyStore readKey(String fileName, String storePassword, boolean passwordRequired) throws KeyStoreException {
        KeyStoreReader reader = new KeyStoreReader (fileName, storePassword, passwordRequired);
        return reader.getKeyStore();
    }
}
