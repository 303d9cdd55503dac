/*
 * Trusts a server's RSA key the first time it is seen and requires the same key on every later
 * connection, keeping one DER certificate file per host and port under the console repository
 * directory. checkServerTrusted stores the leaf certificate when no file exists yet, and otherwise
 * compares the stored modulus and exponent with the key presented. removeTrustedPublicKey deletes
 * the file so the next handshake learns the key again. isVerificationException lets callers tell
 * an RMI connection failure caused by a rejected certificate from other failures.
 */
package net.talvomex.rssp.security.trust;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.ConnectIOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.X509TrustManager;

import net.talvomex.rssp.console.AppContext;
import net.talvomex.rssp.console.SiteProtectorRepository;
import net.talvomex.util.FileUtil;

import org.apache.log4j.Logger;

public class FirstTimeTrustManager implements X509TrustManager {
	
	private static final Logger log = Logger.getLogger(FirstTimeTrustManager.class);
	
	public static final String keyDirectory = 
		"Config" + File.separatorChar + "Server Keys" + File.separatorChar;
	static {
		(new File(keyDirectory)).mkdir();
	}

	String filename;
	
	public FirstTimeTrustManager(AppContext context, String host, Integer port) {
		String dir = SiteProtectorRepository.getConsoleRepositoryBaseDir(context, host);
		(new File(dir)).mkdir();
		// Example: host srv1 and port 3995 give <dir>/srv1.3995.crt, so each port of a host keeps
		// its own stored key.
		String name = dir + "/" + host + "." + port + ".crt";
		filename = name;
	}

	public void checkClientTrusted(X509Certificate[] x509Certificates,
			String authType) throws CertificateException {
		throw new RuntimeException("Should not be used for client certificates");
	}

	public void checkServerTrusted(X509Certificate[] certChain, String alg)
			throws CertificateException {
		X509Certificate cert = certChain[0];
		
        // Only RSA keys are supported because verification compares modulus and public exponent;
        // other key types fail before any file is touched.
        if(! (cert.getPublicKey() instanceof RSAPublicKey))
        {
        	log.warn("First-time-trust manager requires RSA keys to function");
        	throw new CertificateException("Requires RSA public key");
        }

		File file = new File(filename);
		if (file.exists()) {
			verifyPublicKey((RSAPublicKey)cert.getPublicKey(), file);
		} else {
			// On first contact the certificate is saved and the handshake succeeds, even if the
			// write fails, because writePublicKey only logs errors.
			writePublicKey(cert, file);
		}
	}

	private void writePublicKey(X509Certificate cert, File file) {
		log.debug("First time viewing certificate for server, storing to file " + filename);
		try {
			file.createNewFile();
            FileUtil.writeFile(file, cert.getEncoded());
		} catch (Exception e) {
			log.warn("Failed writing file " + filename, e); 
		}
	}
	
	private void verifyPublicKey(RSAPublicKey pubkey, File file)
	throws CertificateException
	{
		log.debug("Verifying server certiticate against previously stored file " + filename);
		Certificate storedCert = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// A file that exists but doesn't parse throws CertificateException out of this method;
			// a file that vanished leaves storedCert null and fails the check below.
			storedCert = CertificateFactory.getInstance("X509").generateCertificate(fis);			
		} catch(FileNotFoundException e) {
			log.error("Failed reading file " + filename, e);
		} finally {
			if(fis != null) 
			{
				try { fis.close(); } catch(IOException e) { }
			}
		}
		// Only the key is compared, not the whole certificate, so a renewed certificate with the
		// same key pair still passes.
		if(storedCert != null
		&& (storedCert.getPublicKey() instanceof RSAPublicKey)
		&& (((RSAPublicKey)storedCert.getPublicKey()).getModulus().equals(pubkey.getModulus())
		&& ((RSAPublicKey)storedCert.getPublicKey()).getPublicExponent().equals(pubkey.getPublicExponent())))
		{
			log.debug("Server has been verified using first-time-trust");
			return;
		}
		else
		{
			log.debug("Server public key has changed or some other error was encountered, failing verification");
			throw new CertificateException("Public key has changed since the first-time-trust");
		}
	}

	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
	
	public void removeTrustedPublicKey()
	{
		log.debug("Deleting stored public key " + filename);
		File file = new File(filename);
		if (file.exists()) {
			boolean success = file.delete();
			if(! success)
			{
				log.error("Failed deleting file " + filename);
			}
			else
			{
				log.debug("Deleted file " + filename);
			}
		} else {
			log.debug("File does not exist, will consider deleted: " + filename);
		}
	}
	
	/**
	 * True only for the cause chain ConnectIOException, then SSLHandshakeException, then
	 * CertificateException; any other wrapping, or a shorter chain, returns false.
	 */
	public static boolean isVerificationException(Throwable t)
	{
		if( (t != null)
		&& (t instanceof ConnectIOException)
		&& (t.getCause() != null)
		&& (t.getCause() instanceof SSLHandshakeException)
		&& (t.getCause().getCause() != null)
		&& (t.getCause().getCause() instanceof CertificateException))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
