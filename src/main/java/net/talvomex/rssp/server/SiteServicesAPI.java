/*
 * Sends a byte payload by HTTP POST to a host read from system properties, and turns objects into
 * Java serialization bytes and back. Callers can serialize a request object, pass the bytes to
 * submitRequest, and deserialize the response body.
 */
package net.talvomex.rssp.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;

import net.talvomex.rssp.remote.interfaces.OperationFailedException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;

public class SiteServicesAPI {

    private static final String ISS_URL = "iss.url";
    private static final String ISS_AUTHORIZATION = "iss.authorization";
    private static final String PROTOCOL_HTTPS = "https";

    public byte[] submitRequest(String resource, final byte[] request) throws OperationFailedException {
        org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(SiteServicesAPI.class);

        try {
            // If the iss.url property is unset, the URL constructor throws MalformedURLException,
            // which the catch below wraps.
            URL url = new URL(System.getProperty(ISS_URL));

            logger.info(url.toExternalForm());

            HttpClient httpClient = new HttpClient();
            if (url.getProtocol().equalsIgnoreCase(PROTOCOL_HTTPS)) {
                Protocol https = Protocol.getProtocol(PROTOCOL_HTTPS);
                httpClient.getHostConfiguration().setHost(url.getHost(), url.getPort(), https);
            } else {
                // Only the host is kept here, so any port or path in the configured URL is not
                // applied.
                httpClient.getHostConfiguration().setHost(url.getHost());
            }

            // The resource is the path posted to on the configured host.
            PostMethod postMethodProxyRequest = new PostMethod(resource);
            // A missing authorization property sends an empty Authorization header rather than
            // none.
            String authorization = System.getProperty(ISS_AUTHORIZATION, "");
            postMethodProxyRequest.setRequestHeader("Authorization", authorization);

            postMethodProxyRequest.setRequestEntity(new ByteArrayRequestEntity(request));
            // Execute the request
            int statusCode = httpClient.executeMethod(postMethodProxyRequest);
            // Any status but 200, including other 2xx codes, is treated as failure and surfaces as
            // OperationFailedException.
            if (statusCode != HttpStatus.SC_OK) {
                throw new IOException(url.toExternalForm() + "::" + Integer.toString(statusCode));
            }

            return postMethodProxyRequest.getResponseBody();
        } catch (IOException e) {
            throw new OperationFailedException(e);
        }
    }


    public byte[] serializeObject(Object toSerialize) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(toSerialize);
        // Closing flushes the object stream's buffer, so the byte array holds the full serialized
        // form.
        oos.close();
        return bos.toByteArray();
    }

    public Object deserializeObject(byte[] toDeserialize) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bis = new ByteArrayInputStream(toDeserialize);
        ObjectInputStream ois = new ObjectInputStream(bis);
        // The filter must be set before readObject; classes outside java and net.talvomex packages
        // are rejected.
        ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.**;net.talvomex.**;!*"));


        Object result = ois.readObject();

        ois.close();
        return result;
    }
}
