/*
 * Uploads one local file to a remote folder as a SwingWorker background task, talking to the
 * server only through numbered messages sent via the CommandBroker. The upload opens a session
 * that returns a token, announces the target path, streams the file as separately deflated chunks,
 * and then always closes the session with the same token. Listeners receive the token through an
 * "uploadToken" property change and follow progress through SwingWorker's progress property, while
 * isFailed reports whether the streaming step threw.
 */
package net.talvomex.rssp.utils.foldersync;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import javax.swing.SwingWorker;

import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

import org.apache.log4j.Logger;

/**
 * Send a local file (anywhere within the local file system) to a user-chosen destination at the remote file system.
 * <p/>
 * The file is sent in compressed chunks of at most FileSyncTool.BYTES_CHUNK bytes each.
 */
public class FileUploaderWorker extends SwingWorker<Void, Void>
{
	private static final Logger logger = Logger.getLogger(FileUploaderWorker.class.getName());

	private final CommandBroker commandBroker;
	private final File file;
    /**
     * Captured once at construction, so progress is measured against the size the file had then.
     */
    private final long length;
    private final String destinationFolderPropertyName;
    private final String subFolder;
    private final String destinationFilename;

    /**
     * Pause in milliseconds between successive chunk messages.
     */
    private final int sleepInterval = 100;

    private String uploadToken = null;
    
    /**
     * Set only when streaming throws; a failure of the opening message leaves it false.
     */
    private boolean failed = false;
    
	/**
	 * Create worker to upload the specified file to the partner server.
	 *
	 * @param commandBroker The broker for server command dialog 
	 * @param file The file to be uploaded
	 * @param destinationFolderPropertyName The name of the property for the file path on the remote partner server
	 * @param subFolder The path that defines the remote destination
	 * @param destinationFilename The name to be applied to the remote file
	 */
    public FileUploaderWorker(final CommandBroker commandBroker, final File file, final String destinationFolderPropertyName, String subFolder, String destinationFilename)
    {
		logger.info(
				  "Configuring file upload: "
				+ "\nFile: " + file.getAbsolutePath()
				+ "\nDestination config property name: " + destinationFolderPropertyName
				+ "\nDestination sub-folder: " + subFolder
				+ "\nDestination filename: " + destinationFilename);

		this.commandBroker = commandBroker;
		
        this.file = file;
        this.length = file.length();

        this.destinationFolderPropertyName = destinationFolderPropertyName;
        this.subFolder = subFolder;
        this.destinationFilename = destinationFilename;
    }
    
    @Override
    protected Void doInBackground() throws Exception
    {
		logger.info(
				  "Starting file upload: " + file.getAbsolutePath()
				+ " to destination folder identified by config property: " + destinationFolderPropertyName);
    	
        final Map<Object, Object> requestOpen = new HashMap<Object, Object>();
        requestOpen.put(FolderSyncTool.KEY, destinationFolderPropertyName);
        // An empty sub-folder is left out of the request rather than sent as an empty value.
        if (!subFolder.isEmpty())
		{
        	requestOpen.put(FolderSyncTool.SUBFOLDER, subFolder);
		}
        requestOpen.put(FolderSyncTool.GET_CRC, Boolean.FALSE);
        
        final Map<?, ?> responseOpen = commandBroker.sendMessage(257, requestOpen);
        final String token = (String) responseOpen.get(FolderSyncTool.TOKEN);
        
        // Publishing the token fires a property change, so listeners learn it before any data is
        // sent.
        setUploadToken(token);

        final InputStream is = new BufferedInputStream(new FileInputStream(this.file));
        
        try
        {
        	putFileStream(commandBroker, this.destinationFolderPropertyName, token, this.subFolder, this.destinationFilename, is);
        }
        catch (Exception e)
        {
        	// The flag is recorded before rethrowing so callers can still query it after the
        	// worker ends with an exception.
        	this.failed = true;
	        logger.error("Error uploading file: " + this.file.getAbsolutePath(), e);
	        throw e;
        }
        finally
        {
        	// The close message is sent even when streaming failed, so the server session opened
        	// under this token is always released.
        	is.close();
        	
	        final Map<Object, Object> requestClose = new HashMap<Object, Object>();
	        requestClose.put(FolderSyncTool.KEY, this.destinationFolderPropertyName);
	        requestClose.put(FolderSyncTool.TOKEN, token);
	        commandBroker.sendMessage(260, requestClose);
        }
        
		logger.info("Completed file upload: " + this.file.getAbsolutePath());
		
        return null;
    }

    private void putFileStream(final CommandBroker commandBroker, final String key, final String token, final String subFolder, final String filename, final InputStream is) 
    throws IOException, ServiceException, InterruptedException
    {
        final Map<Object, Object> request = new HashMap<Object, Object>();
        
        request.put(FolderSyncTool.KEY, key);
        request.put(FolderSyncTool.TOKEN, token);
        if (subFolder.isEmpty())
        {
        	// The remote path is joined with backslashes under ROOT_DIR, whatever the local
        	// platform's separator is.
        	request.put(FolderSyncTool.PATH, FolderSyncTool.ROOT_DIR + "\\" + filename);
        }
        else
        {
        	request.put(FolderSyncTool.PATH, FolderSyncTool.ROOT_DIR + "\\" + subFolder + "\\" + filename);
        }

        commandBroker.sendMessage(264, request);
        // The path is needed only for the announcing message; the chunk messages reuse this map
        // with just key, token and chunk.
        request.remove(FolderSyncTool.PATH);

        long offset = 0L;
        final byte[] bytes = new byte [FileSyncTool.BYTES_CHUNK];
        
        while (true)
        {
            // read() returns -1 at end of stream; send an empty final chunk then
            final int lengthChunk = Math.max(is.read(bytes), 0);
            offset += lengthChunk;
            
            putFileChunk(commandBroker, request, bytes, 0, lengthChunk);
            
            // The arithmetic is done in long before narrowing, and an empty file reports 100 at
            // once. For example, 50 bytes sent of 200 gives 100*50/200 = 25.
            final int percentageComplete = length == 0 ? 100 : (int) (100 * offset / length);
            
            if (getProgress() != percentageComplete)
            {
            	setProgress(percentageComplete);
            }
            
            // A short read ends the loop, so a file whose size is an exact multiple of BYTES_CHUNK
            // finishes with one extra empty chunk.
            if (lengthChunk < FileSyncTool.BYTES_CHUNK)
			{
            	break;
			}

            Thread.sleep(sleepInterval);
        }
    }

    private void putFileChunk(CommandBroker commandBroker, Map<Object, Object> request, byte[] bytes, int offset, int length) 
    throws IOException, ServiceException
    {
        // Clamping keeps the deflated slice within the reusable buffer's size.
        final int sizeChunk = Math.min(length, FileSyncTool.BYTES_CHUNK);
        
        final byte[] bytesDeflate = deflate(bytes, offset, sizeChunk);
        
        // The same map is sent for every chunk; each call overwrites the previous CHUNK entry.
        request.put(FolderSyncTool.CHUNK, bytesDeflate);
        commandBroker.sendMessage(265, request);
    }

    private byte[] deflate(final byte[] bytes, final int offset, final int length) 
    throws IOException
    {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final DeflaterOutputStream os = new DeflaterOutputStream(bos);
        os.write(bytes, offset, length);
        // finish() completes the compressed stream without closing it, so each chunk becomes its
        // own standalone zlib stream that the receiver can inflate on its own.
        os.finish();
        
        return bos.toByteArray();
    }
    
    public String getUploadToken()
    {
    	return uploadToken;
    }

    public void setUploadToken(String uploadToken)
    {
        String oldUploadToken = this.uploadToken;
    	
        this.uploadToken = uploadToken;
        
        // No event is delivered when the new token equals the old one.
        firePropertyChange("uploadToken", oldUploadToken, uploadToken);
    }
    
    public boolean isFailed()
    {
    	return this.failed;
    }
}
