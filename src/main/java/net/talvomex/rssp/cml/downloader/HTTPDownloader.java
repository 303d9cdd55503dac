/*
 * Manages two HTTP clients aimed at the same host, one over HTTPS on a given port and one over
 * plain HTTP on port 8080. It downloads paths from that host to files and logs their sizes and
 * speeds. The constructor configures both clients and selects HTTPS. chooseHttpClient then probes
 * the HTTPS client and may switch getHttpClient to the plain one for the rest of the object's
 * life. Byte and file counters are kept in fields so that subclasses and logPerformanceStats can
 * report totals across many downloads.
 */
package net.talvomex.rssp.cml.downloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JProgressBar;

import net.talvomex.rssp.console.AppControllerVersion;
import net.talvomex.security.TrustingSSLProtocolSocketFactory;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.log4j.Logger;

/**
 * Handles connection to the CML server
 */
public class HTTPDownloader
{

    protected static Logger trace = Logger.getLogger(HTTPDownloader.class);
    
    protected static final int K= 1024;
    
    /**
     * Running totals across calls on this instance; none of the methods here resets them.
     */
    protected long totalDownload=0;
    protected int actuallyDownloaded=0;
    protected int totalFiles=0;
    
    protected HttpClient httpClient;
    protected HttpClient httpsClient; 
    /**
     * Holds the current request; each download and the connection probe replace it.
     */
    protected HttpMethod method;
    protected Integer sslPort;
    protected boolean useHttps;


    public HTTPDownloader(String siteName, Integer sslPort) 
    {
        // HTTPS stays selected until chooseHttpClient finds it unusable.
        this.useHttps = true;
        this.sslPort = sslPort;
        initHttpClient(siteName);
    }

    /**
     * Downloads the given path and saves it to a file
     * @param saveAs
     * @param filePathToDownload
     * @param progressListener
     * @throws IOException
     * @throws HttpException
     */
    public void download(File saveAs, String filePathToDownload, JProgressBar progressListener)
            throws IOException, HttpException
    {   
        method = new GetMethod(filePathToDownload);
        trace.info("HTTP request to "+method.getURI());
        
        long start = System.currentTimeMillis();

        // The request goes to whichever client getHttpClient currently selects, using a path
        // relative to that client's configured host.
        int statusCode = getHttpClient().executeMethod(method);
        // Any status other than 200 is logged and ends the call without writing saveAs or changing
        // the counters.
        if (statusCode != HttpStatus.SC_OK)
        {
            trace.error(method.getStatusLine()
                    + " url: " + getHttpClient().getHostConfiguration().getHostURL());
            method.releaseConnection();
            return;
        }
        byte[] buffer = method.getResponseBody();
        actuallyDownloaded++;
        method.releaseConnection();
        writeBuffer(saveAs, buffer);
        long end = System.currentTimeMillis();
        
        //  Only the progress string is updated
        progressListener.setString("["+getKSize(saveAs.length())+ "] " + filePathToDownload);
        outputPerformanceStats(filePathToDownload, saveAs.length(), end-start);
        totalDownload += saveAs.length();
    }
    
    private void writeBuffer(File outputFile, byte[] buffer) throws IOException
    {
        FileOutputStream fos = new FileOutputStream(outputFile);     
        fos.write(buffer);
        fos.close();
    }
    
    protected void initHttpClient(String siteName)
    {
        httpClient = new HttpClient();
        httpsClient = new HttpClient();
        URL url;
        try
        {
            // The URL only carries the host and port into the socket factory; a malformed one
            // becomes an IllegalStateException, since the constructor declares no checked
            // exception.
            url = new URL("https", siteName, this.sslPort.intValue(), "");
        } catch (MalformedURLException e)
        {
            throw new IllegalStateException(e);
        }
        Protocol protocol = new Protocol("https", new TrustingSSLProtocolSocketFactory(url), this.sslPort.intValue());
        httpsClient.getHostConfiguration().setHost(siteName, this.sslPort.intValue(), protocol);
        // Each client retries a failed request up to three times, but not once the request has
        // been fully sent.
        httpsClient.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(3, false));
        
        // The plain client uses the fixed port 8080 and ignores sslPort.
        httpClient.getHostConfiguration().setHost(siteName, 8080);
        httpClient.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(3, false));
    }

    
    protected HttpClient getHttpClient()
    {
        if(useHttps)
        {
            return httpsClient;
        }
        else
        {
            return httpClient;
        }
    }
    
    protected String getKSize(long fileSize)
    {
        String sufix="Bytes";
        // Integer division truncates, e.g. 1023 gives "1023Bytes" and 1536 gives "1KB".
        if(fileSize>=K)
        {
            sufix="KB";
            fileSize=fileSize/K;
        }
        return ""+fileSize+sufix;
    }
    
    protected void outputPerformanceStats(String cacheKey, long fileSize, float downloadTime)
    {
        long download=fileSize;
        // Speed in bytes per second from a time in milliseconds, e.g. 2048 bytes in 500 ms give
        // 4096 bytes/s, shown as 4.0KB/s. A zero time gives Infinity, or NaN for an empty file.
        float dataTransferSpeed=fileSize/(downloadTime/1000.0F);
        String transferSufix="bytes/s";
        // The unit is chosen by file size, not by speed.
        if(fileSize>=K)
        {
            transferSufix="KB/s";
            dataTransferSpeed=dataTransferSpeed/K;
        }
        
        trace.info("Download "+cacheKey+" "+getKSize(download)+" " +downloadTime+"ms "+dataTransferSpeed+transferSufix);
    }
    
    protected void chooseHttpClient() throws Exception
    {
        // An empty path probes the host itself; any status code counts as success, and only an
        // exception triggers the fallback.
        method = new GetMethod("");
        try 
        {
            //    Test the HTTPS connection before using it
            int statusCode = getHttpClient().executeMethod(method);
            trace.info("Negotiated HTTPS connection, return code : "+statusCode);
        } 
        catch (Exception e) 
        {
            // When AppControllerVersion.isValidVersion() holds, the error is rethrown; otherwise
            // all later requests use the plain client.
            if (AppControllerVersion.isValidVersion())
            {
                trace.error("Failed to negotiate an HTTPS connection for a released console, will not degrade down to HTTP", e);
                throw e;
            }
            else
            {
                trace.info("Failed to negotiate an HTTPS connection, will attempt HTTP", e);
                useHttps=false;        
            }
        }
    }

    protected void logPerformanceStats(int totalToFetch, long start, long end)
    {
        trace.info(totalToFetch +
                " files processed, with " +
                actuallyDownloaded+
                " downloaded over : " +
                (end - start) +
                "ms");

        if(totalDownload>0)
        {
            // Kilobytes are truncated before the division, e.g. 5000 bytes over 2000 ms are
            // reported as 4KB at 2.0 KB/s.
            trace.info("transfering "+totalDownload/K+"KB at a throughput of "+(((double)(totalDownload/K))/(((double)(end-start)/1000)))+"KB/s");
        }
    }
    
    /**
     * @param file
     * @return byte[] the standard byte[] representation of the file
     * @throws IOException
     */
    protected byte[] getFileAsByteArray(File file) throws IOException
    {
        // The array is sized from the file length cast to int and filled by a single read.
        byte[] b = new byte[(int) file.length()];
        FileInputStream fis = new FileInputStream(file);

        fis.read(b); // read all at once if we can
        fis.close();

        return b;
    }

}
