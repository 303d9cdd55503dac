/*
 * Asks a remote licensing servlet whether a product, model and module combination may be used or
 * updated. The constructor parses the URI and binds one HttpClient to its host, with a retry
 * handler. Both public checks delegate to isEntitled. It sends a GET with the five values as query
 * parameters, turns any non-200 status into an exception and converts the response body to a
 * Boolean.
 */
package net.talvomex.rssp.licensing;

import java.text.MessageFormat;


import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.GetMethod;

import org.apache.log4j.Logger;

/**
 * Client proxy that asks a remote licensing servlet about entitlements over HTTP(S).
 */
public class EntitlementManagerBrokerProxy {
    private static Logger log = Logger.getLogger(EntitlementManagerBrokerProxy.class);

    protected URI siteURI;
    protected HttpClient httpClient;

    public EntitlementManagerBrokerProxy(String uri) throws Exception {
        // The true flag marks the string as already escaped, so it is parsed as given rather than
        // encoded a second time.
        siteURI = new URI(uri, true);
        log.debug(MessageFormat.format("EntitlementManagerBrokerProxy constructed with: [scheme: {0}, host: {1}, port: {2}]",
                                        siteURI.getScheme(), siteURI.getHost(), String.valueOf(siteURI.getPort())));
        httpClient = new HttpClient();
        httpClient.getHostConfiguration().setHost(siteURI);
        // Retries a failed request up to three times, but not one whose request was already sent
        // in full.
        httpClient.getParams().setParameter("http.method.retry-handler",
                new DefaultHttpMethodRetryHandler(3, false));
    }

    public Boolean isEntitledToUse(String productType, String modelType, String moduleType, int licensingModel) throws Exception
    {
        return isEntitled("use", productType, modelType, moduleType, licensingModel);
    }

    public Boolean isEntitledToUpdate(String productType, String modelType, String moduleType, int licensingModel) throws Exception
    {
        return isEntitled("update", productType, modelType, moduleType, licensingModel);
    }

    protected Boolean isEntitled(String methodName, String productType, String modelType,
                                                   String moduleType, int licensingModel) throws Exception
    {
        // The path is relative; scheme, host and port come from the host configuration set in the
        // constructor.
        HttpMethod method = new GetMethod("/OneTrustLicensing/IsEntitled");
        NameValuePair[] params = {
                new NameValuePair("method", methodName),
                new NameValuePair("productType", productType),
                new NameValuePair("modelType", modelType),
                new NameValuePair("moduleType", moduleType),
                new NameValuePair("licensingModel", Integer.toString(licensingModel))
        };
        method.setQueryString(params);
        log.debug("IsEntitled request URI: "+method.getURI());
        try {
            int statusCode = httpClient.executeMethod(method);
            if (statusCode != HttpStatus.SC_OK) {
                log.error(method.getStatusLine() + " error on request for url: " + httpClient.getHostConfiguration().getHostURL());
                throw new Exception(method.getStatusLine() + " error on request for url: " + httpClient.getHostConfiguration().getHostURL());
            }
            // Boolean.valueOf gives true only for a body equal to "true", ignoring case; an empty
            // body, other text or trailing whitespace yields false rather than an error.
            return Boolean.valueOf(method.getResponseBodyAsString());
        } finally {
            // Runs in finally so the connection is released even when the status check throws.
            method.releaseConnection();
        }
    }


}
