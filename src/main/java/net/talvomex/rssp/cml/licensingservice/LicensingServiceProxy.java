/*
 * Talks to a licensing service over HTTP. Reads return parsed LicenseSet, LicenseComplianceStats
 * and LicenseSummaryStats objects, and CML requests are posted as UTF-8 text. Each endpoint URL is
 * the base path with a fixed suffix appended, so the base path needs a trailing slash. The proxy
 * is also an Authenticator holding the user and password; it is installed as the JVM-wide default
 * only while a CML request is sent and is removed again afterwards.
 */
package net.talvomex.rssp.cml.licensingservice;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;

import net.talvomex.rssp.cml.BasicRequest;
import net.talvomex.rssp.cml.GetAllLicensesRequest;
import net.talvomex.rssp.cml.GetAllLicensesResponse;
import net.talvomex.rssp.cml.LicenseResponse;
import net.talvomex.security.SecureUtil;

public class LicensingServiceProxy extends Authenticator {
    URL url;
    String user;
    char[] password;

    public LicensingServiceProxy(URL url, String user, char[] password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // Answers every authentication prompt with the same stored user and password.
        PasswordAuthentication auth = new PasswordAuthentication(user, password);
        return auth;
    }

    /**
     *  Use the java net api to return an LicenseSet
     */
    public LicenseSet getLicenseInfo() throws IOException {
        // Example: base path /licensingservice/ gives /licensingservice/licenses; without the
        // trailing slash it would become /licensingservicelicenses.
        URL licenseInfoUrl = new URL(url, url.getPath() + "licenses");        
    	InputStream stream = openConnection(licenseInfoUrl);
        return new LicenseSet(stream);
    }

    /**
     * Sends a CML request to the License Service.
     */
    public LicenseResponse sendRequest(BasicRequest request) throws IOException {
    	URLConnection connection = null;
    	try {
    		connection = sendCmlRequest(request);
             return new LicenseResponse(connection.getInputStream());
    	} finally {
    		// Clears the default authenticator whether or not the request or the response parsing
    		// failed, so no later connection in the JVM gets these credentials from it.
    		Authenticator.setDefault(null);
    	}
    }

	/**
	 * Installs this proxy as the default authenticator and posts the request;
	 * callers reset the authenticator when done.
	 */
	private URLConnection sendCmlRequest(BasicRequest request) throws IOException {
		Authenticator.setDefault(this);
    	URL requestUrl = new URL(url, url.getPath() + "request");
    	URLConnection connection = SecureUtil.turnOffTrust(requestUrl);
    	connection.setDoOutput(true);
    	connection.setDoInput(true);
    	Writer writer = new OutputStreamWriter(new BufferedOutputStream(connection.getOutputStream()), "UTF-8"); 
    	writer.write(request.asString());
    	writer.flush();
        // Closing the writer ends the request body; the caller reads the response afterwards
        // through getInputStream.
        writer.close();
		return connection;
	}

	public LicenseComplianceStats getOutOfCompliance() throws IOException{
        URL outOfComplianceUrl = new URL(url, url.getPath() + "out-of-compliance");
    	InputStream stream = openConnection(outOfComplianceUrl);
        return new LicenseComplianceStats(stream);
    }

	public LicenseSummaryStats getLicenseSummary() throws IOException {
		URL summaryUrl = new URL(url, url.getPath() + "license-summary");
        InputStream stream = openConnection(summaryUrl);
        return new LicenseSummaryStats(stream);
    }

    /**
     * Unlike sendCmlRequest, this does not install the authenticator, so these reads use whatever
     * default the JVM has at the time.
     */
    private InputStream openConnection(URL summaryUrl) throws IOException {
        URLConnection conn = SecureUtil.turnOffTrust(summaryUrl);
        return conn.getInputStream();
    }

	public GetAllLicensesResponse getAllLicenses(GetAllLicensesRequest request) throws IOException {
		URLConnection connection = null;
    	try {
    		connection = sendCmlRequest(request);
             return new GetAllLicensesResponse(connection.getInputStream());
    	} finally {
    		Authenticator.setDefault(null);
    	}
 }
}
