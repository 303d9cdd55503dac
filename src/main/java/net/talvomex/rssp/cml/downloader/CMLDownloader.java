/*
 * Brings a local schema directory in line with a server-side list by downloading only the files
 * whose checksum changed. download walks a map from file keys to comma-separated values whose last
 * part is a CRC32. It maps each key to a path under schemaRoot and fetches the file over the
 * client picked by chooseHttpClient. A properties file in schemaRoot records, per absolute path,
 * the CRC of the last download that passed its check. That file is loaded in the constructor,
 * consulted to skip unchanged files and written back once the whole map has been processed.
 */
package net.talvomex.rssp.cml.downloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.InvalidPropertiesFormatException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.zip.CRC32;

import javax.swing.JProgressBar;

import net.talvomex.rssp.consoleupdate.UpdateUtils;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

public class CMLDownloader extends HTTPDownloader
{
    
    /**
     * Appended to schemaRoot's path text; java.io.File folds the doubled separator, so the cache
     * lives directly in schemaRoot.
     */
    private static final String CACHE_FILE = "//cache.xml";
    private static final String DOWNLOAD_PATH = "/Schemas/";

    protected File schemaRoot;
    protected CRC32 crc = new CRC32();
    /**
     * Maps a local file's absolute path to the decimal CRC32 of the bytes last written there.
     */
    protected Properties localCache;
    protected File localCacheFile;
    
    public CMLDownloader(File schemaRoot, String siteName, Integer sslPort)
            throws IOException
    {
        super(siteName, sslPort);
        this.schemaRoot = schemaRoot;       
        localCacheFile = new File(schemaRoot + CACHE_FILE);
        loadLocalCache();
    }
    
    private void loadLocalCache() throws IOException
    {
        localCache = new Properties();
        if (localCacheFile.exists())
        {
            FileInputStream fis = new FileInputStream(localCacheFile);
            
            try {
                localCache.loadFromXML(fis);
            } catch (InvalidPropertiesFormatException e) {
                // A malformed cache is logged and not rethrown; any entries missing from it make
                // isDownloadNeeded request those files again.
                trace.error("Failed to load properties from '"
                        + localCacheFile.getAbsolutePath()
                        + "'.  Reloading the entire CML repository.");
            }
            fis.close();
        }
    }

    private void saveLocalCache() throws IOException
    {
        FileOutputStream fos = new FileOutputStream(localCacheFile);
        localCache.storeToXML(fos, null);
        fos.close();
    }
    
    private String getDownloadPath(String cacheKey)
    {
        // Server path for a key, e.g. "cml/a.xsd" becomes "/Schemas/cml/a.xsd", resolved against
        // the host set on the client.
        return DOWNLOAD_PATH+cacheKey;
    }
    
//  Download a single file over the http channel and write it to disk
    private void downloadHttp(File fileToDownload, String cacheKey, String originalCrc, JProgressBar progressListener) throws IOException
    {       
        method = new GetMethod(getDownloadPath(cacheKey));
        trace.info("HTTP request to "+method.getURI());
        
        long start = System.currentTimeMillis();

        int statusCode = getHttpClient().executeMethod(method);
        // On a non-200 status nothing is written and the cache is not updated, so the file is
        // tried again on the next run.
        if (statusCode != HttpStatus.SC_OK)
        {
            trace.error(method.getStatusLine()
                    + " error on request for "+ cacheKey + " url: "
                    + getHttpClient().getHostConfiguration().getHostURL() + getDownloadPath(cacheKey));
            method.releaseConnection();
            return;
        }
        byte[] buffer = method.getResponseBody();
        actuallyDownloaded++;
        method.releaseConnection();
        // The connection is released before the write, since the body is already held in memory.
        writeBuffer(fileToDownload, buffer, originalCrc);
        long end = System.currentTimeMillis();
        
        //  Only the progress string is updated
        progressListener.setString("["+getKSize(fileToDownload.length())+ "] " + fileToDownload.getName());
        outputPerformanceStats(cacheKey, fileToDownload.length(), end-start);
        totalDownload += fileToDownload.length();
    }
    
    private void writeBuffer(File outputFile, byte[] buffer, String originalCrc)
            throws IOException
    {
        FileOutputStream fos = new FileOutputStream(outputFile);     
        fos.write(buffer);
        fos.close();
        
        // The shared CRC32 is reset so that only this buffer is checksummed.
        crc.reset();
        crc.update(buffer);
        long localCrc = crc.getValue();
        // The remote CRC is compared as decimal text, e.g. a checksum of 305419896 must arrive as
        // "305419896".
        boolean pass = originalCrc.equals(""+localCrc);
        if(pass)
        {
            // Only a matching download is recorded. Otherwise the cache keeps its earlier value,
            // which already differed from the remote CRC, so the file is fetched again next time.
            // The file written above stays on disk either way.
            localCache.put(outputFile.getAbsolutePath(), ""+localCrc);
        }
        else
        {
            trace.error("Original CRC="+originalCrc+" local CRC="+localCrc+"MATCH="+pass);
        }
        
    }
    
    public void download(Map schemaSyncMap, JProgressBar progressListener)
            throws Exception
    {
        // Picks HTTPS, or falls back to HTTP, before any file is requested.
        chooseHttpClient();
        
        long start = System.currentTimeMillis();
        
        int totalToFetch = schemaSyncMap.size();

        String cacheKey;
        String propertyValue;
        String crc;
        // download the new files
        Iterator keyIterator = schemaSyncMap.keySet().iterator();
        while (keyIterator.hasNext())
        {
            cacheKey = (String) keyIterator.next();
            propertyValue = (String) schemaSyncMap.get(cacheKey);

            // Entries with an empty value are counted toward progress but not fetched.
            if (propertyValue.equals(""))
            {
                totalFiles++;
                continue;
            }

            // create directories and files
            cacheKey = cacheKey.replaceAll("<ROOT>[\\\\/]", "");
            cacheKey = cacheKey.replaceAll("\\\\", "/");
            // The CRC is the text after the last comma, e.g. "a,b,12345" gives "12345"; with no
            // comma, the whole value is used.
            crc = propertyValue.substring(propertyValue.lastIndexOf(',') + 1);
            File downloadFile = new File(schemaRoot.getAbsolutePath()
                    + System.getProperty("file.separator") + cacheKey);

            if (isDownloadNeeded(cacheKey, crc, downloadFile, progressListener))
            {
                // download that piece of XML
                downloadFile.getParentFile().mkdirs();
                downloadHttp(downloadFile, cacheKey, crc, progressListener);
            }
            
            UpdateUtils.updateProgressListener(UpdateUtils.calculateProgress(1,
                    totalToFetch, totalFiles), progressListener);
            
            totalFiles++;
        }

        long end = System.currentTimeMillis();
        logPerformanceStats(totalToFetch, start, end);

        // The cache is saved only after the loop, so an exception from any file leaves cache.xml
        // as it was.
        saveLocalCache();
    }
    
    private boolean isDownloadNeeded(String cacheKey, String remoteCrc,
            File localFile, JProgressBar progressListener) throws IOException
    {
        // A missing file is fetched without consulting the cache.
        if (!localFile.exists())
        {
            return true;
        }

        progressListener.setString("CRC32 " + localFile.getName());
        String cachedCrc = localCache.getProperty(localFile.getAbsolutePath());
        // The file's bytes are not re-read; only the CRC recorded when it was last written is
        // compared. A path absent from the cache gives null, which never equals the remote CRC.
        return !remoteCrc.equals(cachedCrc);
    }

}
