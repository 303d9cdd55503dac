/*
 * Talks to the console update service over URL connections. One call requests the update message
 * for a port, server and console version and returns the reply text; the other streams a resource
 * into a local file. Both open the connection through initURLConnection, which stores it in the
 * shared connection field, and set that field back to null when done, so one instance serves one
 * request at a time. File output goes through outputFile, which copies in fixed chunks and reports
 * an estimated percentage through UpdateUtils.
 */
package net.talvomex.rssp.consoleupdate;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JProgressBar;

import net.talvomex.security.SecureUtil;

import org.apache.log4j.Logger;

/*
  This class provides means to get an update message from the servlet.
  The url is in the form http://localhost:8080/consoleupdateservice/update?version=1.0.1-Beta-1

*/

public class UpdateCommunicationLayer {

    /**
     * Chunk size for downloads; the progress estimate assumes every read fills a chunk of this
     * size.
     */
    private static final int DEFAULT_BUFFER = 8 * 1024;

    private final String HTTPS           = "https://";
    private final String HTTP            = "http://";
    private final String PORT_PREFIX     = ":";

    private final String UPDATE_URL_POSTFIX = "/consoleupdateservice/update?version=";

    private URLConnection connection = null;

    private Logger trace = Logger.getLogger(UpdateCommunicationLayer.class);

    private void initURLConnection(int port, String serverName, String versionNumber) throws java.io.IOException {
        URL url = new URL(buildConnectionURL(port, serverName, versionNumber));
        initURLConnection(url);
    }

    /**
     * Input and output are both enabled because getUpdateMessage opens and closes the output
     * stream before reading the reply.
     */
    private void initURLConnection(URL url) throws java.io.IOException {
        trace.debug("Trusting SSL cert and making URL connection = " + url.toString());
        connection = SecureUtil.turnOffTrust(url);
        connection.setDoInput(true);
        connection.setDoOutput(true);
    }

    private String buildConnectionURL(int port, String serverName, String versionNumber) {
        StringBuffer connectionURL = new StringBuffer();

        if (port == 8080) {
            connectionURL.append(HTTP);
        } else {
            connectionURL.append(HTTPS);
        }

        connectionURL.append(serverName);
        connectionURL.append(PORT_PREFIX + port);
        connectionURL.append(UPDATE_URL_POSTFIX);
        connectionURL.append(versionNumber);
        return connectionURL.toString();
    }

    /**
     * Calls the update server for applicable updates to this console.
     * @param port
     * @param serverName
     * @param versionNumber
     * @return returns in string form a XML message of possible updates and the bootstrap program used to perform those updates.
     * @throws java.net.ConnectException
     * @throws java.io.IOException
     */
    public String getUpdateMessage(int port, String serverName, String versionNumber) throws java.net.ConnectException, java.io.IOException {
        trace.debug("getting updateMessage from " + serverName + ":" + port + " version=" + versionNumber);
        StringBuffer buffer = new StringBuffer();
        String line         = null;

        initURLConnection(port, serverName, versionNumber);

        // Opening and at once closing the output stream sends an empty request body before the
        // reply is read.
        DataOutputStream output = new DataOutputStream(connection.getOutputStream());
        output.close();

        BufferedReader input = new BufferedReader(new InputStreamReader(connection.getInputStream()));

        // readLine drops line terminators, so each line is re-appended with the platform
        // separator; a non-empty reply therefore always ends with one.
        while((line = input.readLine()) != null) {
            buffer.append(line + System.getProperty("line.separator"));
        }

        input.close();
        connection = null;

        return buffer.toString();
    }

    /**
     * HttpsDownload download the resource at the URL location to a local file.
     * @param location URL for resource.
     * @throws java.io.IOException
     */
    public void httpsDownload(URL location, File saveToFile) throws java.io.IOException {
        httpsDownload(location, saveToFile, null);
    }

    /**
     * HttpsDownload download the resource at the URL location to a local file.
     * @param location URL for resource.
     * @throws java.io.IOException
     */
    public void httpsDownload(URL location, File saveToFile, final JProgressBar progressListener) throws java.io.IOException {

        initURLConnection(location);

        if (saveToFile.exists()) {
            trace.debug("deleted old save file: " + saveToFile.getAbsolutePath());
            saveToFile.delete();
        }

        // download the resource in buffer-sized pieces

        if (progressListener != null) {
            // getContentLength returns -1 when the server gives no length, and calculateProgress
            // then yields 0, so the bar is left untouched.
            outputFile(connection.getInputStream(), saveToFile, DEFAULT_BUFFER, connection.getContentLength(), progressListener);
        } else {
            outputFile(connection.getInputStream(), saveToFile, DEFAULT_BUFFER);
        }

        trace.debug("downloaded " + location.toString() + " to " + saveToFile.getAbsolutePath());
        connection = null;
    }

    public static void outputFile(InputStream inputStream, File outputFile, int bufferSize) throws java.io.IOException {
        outputFile(inputStream, outputFile, bufferSize, 0, null);
    }

    public static void outputFile(InputStream inputStream, File outputFile, int bufferSize, int downloadSize, final JProgressBar progressListener) throws java.io.IOException {

        int readCycle = 1;
        BufferedInputStream bis = new BufferedInputStream(inputStream);
        FileOutputStream fos    = new FileOutputStream(outputFile);

        byte [] buffer = new byte[bufferSize];
        // The first chunk is read before the loop so end of stream can be tested at its top;
        // progress for cycle 1 is reported right after.
        int bytesRead = bis.read(buffer);

        UpdateUtils.updateProgressListener(UpdateUtils.calculateProgress(bufferSize, downloadSize, readCycle), progressListener);

        while(bytesRead > 0) {
            fos.write(buffer, 0, bytesRead);
            bytesRead = bis.read(buffer);

            // The post-increment passes 1 again on the first loop pass, so progress lags one read.
            // Example: bufferSize 8192, downloadSize 20000, full reads: 41, 41, 82, then 123 after
            // the final read at end of stream, so the value can pass 100.
            UpdateUtils.updateProgressListener(UpdateUtils.calculateProgress(bufferSize, downloadSize, readCycle++), progressListener);
        }

        bis.close();
        fos.close();
    }
}
