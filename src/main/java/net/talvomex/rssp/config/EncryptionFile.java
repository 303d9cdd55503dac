package net.talvomex.rssp.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

import net.talvomex.rssp.utils.Base64;

/**
 * Reads and writes the secret key file (config.key) that the encrypted property files are
 * encrypted with. The file holds two lines: the key's algorithm and its encoded bytes in Base64.
 */
public class EncryptionFile
{
    private static final String DESEDE = "DESede";

    /**
     * Reads a key written by writeEncodedKey. The stream is left open.
     */
    public static SecretKey readEncodedKey(InputStream is)
        throws IOException, NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException
    {
        if (is == null)
        {
            throw new IOException("No key stream");
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.US_ASCII));
        String algorithm = reader.readLine();
        String encoded = reader.readLine();
        if (algorithm == null || encoded == null)
        {
            throw new InvalidKeyException("Incomplete key file");
        }
        algorithm = algorithm.trim();
        byte[] bytes;
        try
        {
            bytes = Base64.base64ToByteArray(encoded.trim());
        }
        catch (IllegalArgumentException e)
        {
            throw new InvalidKeyException(e);
        }
        if (DESEDE.equalsIgnoreCase(algorithm))
        {
            SecretKeyFactory factory = SecretKeyFactory.getInstance(DESEDE);
            return factory.generateSecret(new DESedeKeySpec(bytes));
        }
        return new SecretKeySpec(bytes, algorithm);
    }

    /**
     * Writes the key so that readEncodedKey reads it back. The stream is flushed, not closed.
     */
    public static void writeEncodedKey(Key key, OutputStream os) throws IOException
    {
        Writer writer = new OutputStreamWriter(os, StandardCharsets.US_ASCII);
        writer.write(key.getAlgorithm());
        writer.write('\n');
        writer.write(Base64.byteArrayToBase64(key.getEncoded()));
        writer.write('\n');
        writer.flush();
    }
}
