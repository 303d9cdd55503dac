/*
 * Downloads a remote component's log file over HTTPS into a local file, using the URL, GUID and
 * path from a ComponentConnectionProperties. Certificates keyed by component GUID are read once
 * from a serialized map in the install configuration directory into a static cache that all
 * instances share. retrieve() looks up the stored certificate for the current GUID. If there is
 * one, it opens the connection through SecureUtil.turnOffTrust, connects, and goes on only if the
 * server's certificate equals the stored one. Otherwise it opens the URL normally. The response
 * body is then copied to the destination file.
 */
package net.talvomex.rssp.utils.techsupport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.install.InstallUtil;
import net.talvomex.rssp.server.ServerUtils;
import net.talvomex.security.SecureUtil;

import org.apache.log4j.Logger;

public class RemoteLogFileHttpsRetriever {
	Logger trace = Logger.getLogger(getClass());
	
	/**
	 * Size of the copy buffer in bytes; each read moves at most this many bytes to the output
	 * file.
	 */
	private int byteBufferSize = 2048;
	private ComponentConnectionProperties prop;
	
	// shared cache of the certificates loaded from the store file
	private static Map<String, Certificate> cachedRemoteCerts = 
						Collections.synchronizedMap(new HashMap<String, Certificate>());
	
	public RemoteLogFileHttpsRetriever(ComponentConnectionProperties properties) {
		this.prop = properties;
	}
	
	/**
	 * Returns the shared static map itself, so changes made through it affect every instance.
	 */
	public Map<String, Certificate> getCachedRemoteCerts() {
		return cachedRemoteCerts;
	}
	
	/**
	 * Changes which GUID, URL and destination the next retrieve() uses; the cache needs no reload
	 * because it is keyed by GUID.
	 */
	public synchronized void setProp(ComponentConnectionProperties prop) {
		this.prop = prop;
	}

	public Certificate getStoredServerCertificate() {
		// The class-wide lock makes concurrent first callers load the store file only once.
		synchronized (RemoteLogFileHttpsRetriever.class) {
			// The load runs whenever the cache is empty, so an empty or unreadable store file is
			// read again on every call until it yields entries.
			if (cachedRemoteCerts.isEmpty()) {
				try {
					initializeRemoteCertsCache(cachedRemoteCerts);
				} catch (Exception e) {
					trace.error("could not create certs cache from file", e);
					// A load failure gives null, so retrieve() opens an ordinary connection with
					// no certificate check.
					return null;
				}
			}
		}
		
		// Null when no certificate is stored under this component's GUID.
		return cachedRemoteCerts.get(this.prop.getComponentGUID());
	}

	/**
	 * Reads a serialized Map of GUID to Certificate from the store file and copies its entries
	 * into the given map.
	 */
	private void initializeRemoteCertsCache(Map<String, Certificate> map)
						throws IOException, ConfigBundleException, ClassNotFoundException  {
		ObjectInputStream oin = null;
		try {
			File remoteSSLCertFile = getRemoteCompSSLCertStoreFile();
			// A missing store file is created empty; if that fails it is only logged, and the
			// readability check below then returns early.
			if (!remoteSSLCertFile.exists()) {
				if (!remoteSSLCertFile.createNewFile()) {
					trace.error("could not create the file for cert storage");		
				}
			}
			
			// An unreadable or zero-length file leaves the map unchanged and is not treated as an
			// error.
			if ((!remoteSSLCertFile.canRead()) || (remoteSSLCertFile.length() < 1)) {
				trace.info("file can not be read at this time, might be empty...");
				return;
			}
			
			oin = new ObjectInputStream(new FileInputStream(remoteSSLCertFile));
			Object object = oin.readObject();
			if (!(object instanceof Map)) {
				trace.error("unexpented object type");
				// The file is deleted before failing, so the next load finds no file, creates an
				// empty one and returns with no entries.
				remoteSSLCertFile.delete();
				throw new ClassNotFoundException("Wrong class type stored:expected HashMap, got " + object.getClass().getName());
			} 
			Map<String, Certificate> fromPersistenStore = (Map<String, Certificate>) object;
			if(fromPersistenStore.size() > 0) {
				Set keys = fromPersistenStore.keySet();
				Iterator iterator = keys.iterator();
				while (iterator.hasNext()) {
					// These casts check each key and value, so a key that is not a String or a
					// value that is not a Certificate throws ClassCastException, possibly after
					// earlier entries were already copied.
					String s = (String) iterator.next();
					Certificate value = fromPersistenStore.get(s);
					map.put(s, value);
				}
			}
		} finally {
			if (oin != null) {
				try {
					oin.close();
				} catch (IOException e) {
					trace.error("Could not close keystore file", e);
				}
			}
		}
	}

	/**
	 * Writes the remote log file to the destination path and logs the elapsed time; any failure
	 * propagates after the connection is disconnected.
	 */
	public void retrieve() throws Exception {
		trace.debug("entering perform");
		long start = System.currentTimeMillis();

		HttpsURLConnection conn = null;
		
		trace.info("using remote url to retrieve log file: " + this.prop.getUrlString());
		// setFollowRedirects is a static switch, so it affects every HttpURLConnection in the JVM,
		// not just this one.
		HttpURLConnection.setFollowRedirects(true);
		try {
			URL url = new URL(prop.getUrlString());
			Certificate storedCert = getStoredServerCertificate();
			if (storedCert != null) {
				// Both casts throw ClassCastException when the URL is not https.
				conn = (HttpsURLConnection)SecureUtil.turnOffTrust(url);
			} else {
				conn = (HttpsURLConnection)url.openConnection();
			}
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Language", "en-US");

			conn.setDoInput(true);
			
			conn.setDefaultUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			
			if (storedCert != null) {
				// Opening the stream completes the handshake that getServerCertificates needs, and
				// a mismatch then throws before any bytes reach the file.
				conn.getInputStream();
				verifyServerCertificate(conn, storedCert);
			}
			
			getServerResponseBodyAsBinary(conn);

		} finally {
			if (conn != null)
				conn.disconnect();
		}
		long end = System.currentTimeMillis();
		trace.debug("perform() took " + (end - start) + " milliseconds");
	}

	public File getRemoteCompSSLCertStoreFile() throws ConfigBundleException {
		// Builds the path iss.install.base/config/remoteCerts from the configuration property; a
		// null property gives a path starting with "null".
		String installBaseDir = ServerUtils.getConfigurationProperty("iss.install.base");
		trace.debug("installBaseDir = " + installBaseDir);
		String configDir = installBaseDir + File.separator + "config";
		return new File(configDir + File.separator + "remoteCerts");
	}

	/**
	 * Stored certificates are looked up under the component GUID, so this is that lookup key.
	 */
	public String getCertEntryKey() {
		return this.prop.getComponentGUID();
	}

	private void verifyServerCertificate(HttpsURLConnection conn, Certificate expected) throws IOException {
		// Only the first certificate presented, the server's own, is compared. A missing chain or
		// any difference throws SSLPeerUnverifiedException.
		Certificate[] presented = conn.getServerCertificates();
		if (presented == null || presented.length == 0 || !expected.equals(presented[0])) {
			throw new SSLPeerUnverifiedException("Server certificate does not match the stored certificate for component "
					+ this.prop.getComponentGUID());
		}
	}

	private void getServerResponseBodyAsBinary(HttpURLConnection conn)
			throws IOException {
		BufferedInputStream binput = null;
		BufferedOutputStream boutput = null;
		try {
			// Creates the file when needed; FileOutputStream without append then overwrites any
			// earlier content from the start.
			File outFile = new File(this.prop.getDestinationFilePathName());
			
			if (! outFile.exists())
				outFile.createNewFile();
			
			// The result of createNewFile is ignored. canWrite returns false both for a file that
			// could not be created and for a read-only one, so either case ends up here.
			if (!outFile.canWrite())
				throw new IOException("Can not write to file: " + this.prop.getDestinationFilePathName());

			boutput = new BufferedOutputStream(new FileOutputStream(outFile));
			InputStream input = conn.getInputStream();
			binput = new BufferedInputStream(input);
			byte[] buf = new byte[this.byteBufferSize];
			int oneRead;
			long startTime = System.currentTimeMillis();
			int totleTime;
			int totalBytes = 0;
			// Copies until read returns -1, writing only the bytes filled in each pass, so a short
			// final read is not padded.
			while ((oneRead = binput.read(buf)) != -1) {
				boutput.write(buf, 0, oneRead);
				totalBytes += oneRead;
			}
			boutput.flush();
			totleTime = (int) (System.currentTimeMillis() - startTime);
			trace.debug("retrieving log files (" + totalBytes + " bytes) took " + totleTime + " milliseconds");
		} finally {
			if (boutput != null)
				boutput.close();
			if (binput != null)
				binput.close();
		}
	}
	
	/**
	 * Manual run that fetches one component's log on a pool thread and waits for it; only c4 is
	 * submitted.
	 */
	public static void main(String[] args) throws Exception {
		System.setProperty("iss.install.debug", "debug");
		InstallUtil.setupLogging(ServerUtils.getConfigurationProperty("iss.install.base") + "/config/mytrace.txt");
		
		ExecutorService executorService = null;
		try {
			Callable<Object> c1 = new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					ComponentConnectionProperties prop = new ComponentConnectionProperties("8f8e0b5d-52c2-4480-a508-83a9875835b7",
								"https://203.0.113.10:3995/iss/logs",
								"C:\\tmp\\HugeAgentManagerLog.zip");
					RemoteLogFileHttpsRetriever retriever = new RemoteLogFileHttpsRetriever(prop);
					retriever.retrieve();

					System.out.println("//// ----  done C---- //////");
					return null;
				}
			};
			
			Callable<Object> c2 = new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					ComponentConnectionProperties prop = new ComponentConnectionProperties("cb81eb6c-a453-4d10-9247-d1f469c45c3f",
							"https://testhost.example:3994/iss/logs",
							"C:\\tmp\\UStest.zip");
					RemoteLogFileHttpsRetriever retriever = new RemoteLogFileHttpsRetriever(prop);
					retriever.retrieve();

					System.out.println("//// ----  done C1---- //////");
					return null;
				}
			};
			
			Callable<Object> c3 = new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					ComponentConnectionProperties prop = new ComponentConnectionProperties("02f7b710-4cff-4aae-95da-501fbb07506b",
							"https://testhost.example:3995/iss/logs",
							"C:\\tmp\\AMtes.zip");
					RemoteLogFileHttpsRetriever retriever = new RemoteLogFileHttpsRetriever(prop);
					retriever.retrieve();

					System.out.println("//// ----  done C2---- //////");
					return null;
				}
			};
			
			Callable<Object> c4 = new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					ComponentConnectionProperties prop = new ComponentConnectionProperties("a9c4f824-a7d8-4fa4-9cdb-d3768b8fa725",
							"https://testhost.example:8996/iss/logs",
							"C:\\tmp\\ECtes.zip");
					RemoteLogFileHttpsRetriever retriever = new RemoteLogFileHttpsRetriever(prop);
					retriever.retrieve();

					System.out.println("//// ----  done C3---- //////");
					return null;
				}
			};
			
			executorService = Executors.newFixedThreadPool(5);
			Future<Object> f1 = executorService.submit(c4);
			// get() blocks until the download ends and rethrows its failure wrapped in
			// ExecutionException.
			f1.get();
			System.out.println("completed");
		} finally {
			// shutdown lets the pool threads finish so the JVM can exit once the task is done.
			executorService.shutdown();
		}
	}
}
