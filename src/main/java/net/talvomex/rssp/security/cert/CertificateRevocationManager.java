/*
 * Keeps the list of revoked certificates as a single serialized ArrayList of RevokedCertificate
 * objects in a file named certs.revoked inside the configured directory. The list is held in a
 * static field. The first call to isRevoked, revoke or unrevoke loads it, and later calls use the
 * copy in memory. revoke and unrevoke change the in-memory list and then rewrite the whole file. A
 * missing file is created empty on first load, and clear replaces both the memory copy and the
 * file with an empty list.
 */
package net.talvomex.rssp.security.cert;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.security.SecureObject;

public class CertificateRevocationManager extends SecureObject {

    private final static String CRM_FILENAME = "certs.revoked";
    /**
     * Null until the first read; every write serializes whatever this field holds.
     */
    private static ArrayList crmList = null;
    private static CertificateRevocationManager theInstance = null;
    
    private File crmFile = null;

    /**
     * If config.properties cannot be found, the file is placed in the current working directory;
     * the constructor only locates the file and does not read it.
     */
    private CertificateRevocationManager() throws ConfigBundleException {
        ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
        String configDir = null;
        try {
            ConfigBundle propertiesBundle = finder.find("config.properties");
            configDir = propertiesBundle.getConfigProperty("iss.config.dir");
        } catch (ConfigBundleException exc) {
            configDir = ".";
        }

        String pathToFile = configDir + File.separator + CRM_FILENAME;
        crmFile = new File(pathToFile);
    }

    public synchronized static CertificateRevocationManager getInstance() throws ConfigBundleException {
        if (theInstance == null) {
            theInstance = new CertificateRevocationManager();
        }
        return theInstance;
    }

    public File getFile() {
        return crmFile;
    }

    /**
     * A missing file is created holding an empty list; otherwise the stored list replaces the
     * static field.
     */
    private void readList() throws IOException, ClassNotFoundException {
        if (!crmFile.exists()) {
            crmList = new ArrayList();
            writeList();
        } else {
            ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(crmFile)));
            crmList = (ArrayList) in.readObject();
            in.close();
        }
    }

    /**
     * Overwrites the whole file with the current list each time.
     */
    private synchronized void writeList() throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(crmFile)));
        out.writeObject(crmList);
        out.close();
    }

    /**
     * Matching relies on RevokedCertificate.equals, which compares only the wrapped certificates,
     * so the revocation date of this lookup object has no effect.
     */
    public boolean isRevoked(X509Certificate cert) throws CertificateException {
        RevokedCertificate revokedCert = new RevokedCertificate(cert);

        try {
            if (crmList == null) {
                readList();
            }
            for (int i = 0; i < crmList.size(); i++) {
                RevokedCertificate thisCert = (RevokedCertificate) crmList.get(i);
                if (thisCert.equals(revokedCert)) {
                    return true;
                }
            }

            return false;

        } catch (ClassNotFoundException exc) {
            throw new CertificateException(exc.getMessage());
        } catch (IOException exc) {
            throw new CertificateException(exc.getMessage());
        }
    }

    public void revoke(X509Certificate cert) throws CertificateException {
        RevokedCertificate revokedCert = new RevokedCertificate(cert);

        try {
            if (crmList == null) {
                readList();
            }
            // Returns early when the certificate is already listed, so each certificate appears at
            // most once.
            if (isRevoked(cert)) {
                return;
            }
            crmList.add(revokedCert);
            writeList();

        } catch (ClassNotFoundException exc) {
            throw new CertificateException(exc.getMessage());
        } catch (IOException exc) {
            throw new CertificateException(exc.getMessage());
        }

    }

    public void unrevoke(X509Certificate cert) throws CertificateException {
        RevokedCertificate revokedCert = new RevokedCertificate(cert);

        try {
            if (crmList == null) {
                readList();
            }
            // Nothing is written when the certificate is not listed.
            if (!isRevoked(cert)) {
                return;
            }
            // ArrayList.remove matches entries with equals, so the stored entry for this
            // certificate is removed even though its date differs from revokedCert's.
            crmList.remove(revokedCert);
            writeList();

        } catch (ClassNotFoundException exc) {
            throw new CertificateException(exc.getMessage());
        } catch (IOException exc) {
            throw new CertificateException(exc.getMessage());
        }

    }

    /**
     * Unlike the other operations, this throws IOException directly instead of wrapping it in
     * CertificateException.
     */
    public void clear() throws IOException {
        crmList = new ArrayList();
        writeList();
    }

}

/** end of CertificateRevocationManager.java **/
