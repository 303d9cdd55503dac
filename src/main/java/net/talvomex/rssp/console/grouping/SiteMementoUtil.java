/*
 * Builds an https URL for a site, an HttpClient bound to it, and a reachability probe. toURL
 * converts the site name to ASCII and pairs it with the memento's HTTPS port. toHttpClient reuses
 * that URL's host and port to set up a Protocol backed by TrustingSSLProtocolSocketFactory, then
 * points the client's host configuration at it. testSiteMemento chains toHttpClient with
 * testHttpClient.
 */
package net.talvomex.rssp.console.grouping;

import java.net.IDN;
import java.net.MalformedURLException;
import java.net.URL;

import net.talvomex.security.TrustingSSLProtocolSocketFactory;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

public class SiteMementoUtil {
	
    public static URL toURL(SiteMemento siteMemento, String file) {
        // Internationalized names become their ASCII form, so "bücher.example" becomes
        // "xn--bcher-kva.example". IDN.toASCII throws IllegalArgumentException for names it cannot
        // convert.
        String host = IDN.toASCII(siteMemento.getSite());
        try {
            return new URL(SiteMemento.GERONIMO_PROTOCOL, host, siteMemento.getHttpsPort(), file);
        } catch (MalformedURLException e) {
            // The checked exception is rethrown as an unchecked one carrying the site name, so
            // callers need not declare it.
            throw new IllegalArgumentException(siteMemento.toString());
        }
    }

    public static HttpClient toHttpClient(SiteMemento siteMemento) {
        // An empty file gives a URL with only scheme, host and the HTTPS port, which supply the
        // values used below.
        URL url = toURL(siteMemento, "");
        ProtocolSocketFactory socketFactory = new TrustingSSLProtocolSocketFactory(url.getHost());
        // The Protocol carries the "https" scheme and the memento's HTTPS port, so the client
        // connects through the given socket factory, not the default one.
        Protocol protocol = new Protocol(url.getProtocol(), socketFactory, url.getPort());
        HttpClient httpClient = new HttpClient();
        HostConfiguration hostConfiguration = httpClient.getHostConfiguration();
        hostConfiguration.setHost(url.getHost(), url.getPort(), protocol);
        return httpClient;
    }

    public static boolean testSiteMemento(SiteMemento siteMemento) {
        return testHttpClient(toHttpClient(siteMemento));
    }

    //true when a GET to the configured host completes without an exception
    public static boolean testHttpClient(HttpClient httpClient) {
        // The empty path is resolved against the host set in the client's host configuration.
        GetMethod method = new GetMethod("");
        try {
            httpClient.executeMethod(method);
            // Any response that arrives counts as success, whatever its HTTP status code.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
