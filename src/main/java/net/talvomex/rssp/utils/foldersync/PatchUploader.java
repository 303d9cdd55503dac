/*
 * Uploads a local file to a remote service in deflated chunks, after checking the upload
 * permission, and shows progress on a supplied progress bar. The public uploadPatch gets a
 * CommandBroker from the tab context. putFile then sends message 257 to obtain a token.
 * putFileStream sends message 264 naming the file, then one message 265 per chunk. putFile ends
 * with message 260 and an audit call. Every message carries the same fixed key, and all messages
 * after the first also carry the token, so the steps must run in this order.
 */
package net.talvomex.rssp.utils.foldersync;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import javax.swing.JProgressBar;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;

import org.apache.log4j.Logger;

public class PatchUploader {

    private static final Logger logger = Logger.getLogger(PatchUploader.class.getName());
    
    public static final String UPLOAD_PATCH_POLICY_NAMESPACE = "http://www.talvomex.net/cml/SiteProtector/command/patchUploader";
    
    public static final String CHOOSE_PATCH_POLICY_NAMESPACE = "http://www.talvomex.net/cml/SiteProtector/command/patchChooser";

    private TabContext activeTabContext;
    
    private String title;
    
    private File file;
    
    private JProgressBar progressBar;
    
    public static final String ISS_SYNC_ROOT_PATCH = "iss.sync.root.patch";

    public PatchUploader(
    		TabContext activeTabContext,
    		String title,
    		File file,
    		JProgressBar progressBar) {
    	this.activeTabContext = activeTabContext;
    	this.title = title;
    	this.file = file;
    	this.progressBar = progressBar;
    }

    public void uploadPatch() throws Exception {
	    // The permission is checked before any remote object is fetched, so a denied user causes
	    // no remote traffic and gets a PermissionSecurityException instead.
	    if (activeTabContext.isPermissionGranted(PermissionUtil.UPLOAD_PATCH_FILE)) {
		    BlockableWindow blockableWindow =
		    	activeTabContext.getBlockableWindow();
			CommandBroker broker =
				(CommandBroker)activeTabContext.getRemoteObject(CommandBroker.class, blockableWindow);
			uploadPatch(broker, file);
	    } else {
			throw new PermissionSecurityException(PermissionUtil.UPLOAD_PATCH_FILE);
	    }
    }
    
	private void uploadPatch(CommandBroker commandBroker, File file)
	throws Exception {
		// The maximum is set in bytes so that the running byte offset passed to setValue later
		// fills the bar exactly at the end of the file.
		progressBar.setMaximum((int) file.length());
        progressBar.setStringPainted(true);
        progressBar.setString(file.getName());
		progressBar.setPreferredSize(new Dimension(360, 24));
		putFile(commandBroker, file, progressBar);
	}

	private void putFile(CommandBroker commandBroker, File file, JProgressBar progressBar)
	throws ServiceException, IOException {
		Map<Object, Object> requestOpen =
			new HashMap<Object, Object>();
		requestOpen.put("tool.key", ISS_SYNC_ROOT_PATCH);
		requestOpen.put("tool.get_crc", Boolean.FALSE);
		Map<?, ?> responseOpen =
			commandBroker.sendMessage(257, requestOpen);
		logger.debug(responseOpen.entrySet().size());
		
		// The token from this first response is needed by every later message for this upload.
		String token =
			(String)responseOpen.get("tool.token");

		InputStream is =
			new BufferedInputStream(new FileInputStream(file));
		try {
			putFileStream(commandBroker, ISS_SYNC_ROOT_PATCH, token, file.getName(), is, progressBar);
		} finally {
			is.close();
		}

		Map<Object, Object> requestClose =
			new HashMap<Object, Object>();
		requestClose.put("tool.key", ISS_SYNC_ROOT_PATCH);
		requestClose.put("tool.token", token);
		Map<?, ?> responseClose =
			commandBroker.sendMessage(260, requestClose);
		logger.debug(responseClose.entrySet().size());
        // The audit is recorded only after all messages have returned without an exception.
        commandBroker.auditPatchManagement(AuditConstant.AGENT_PATCH_UPLOAD, file.getAbsolutePath());
	}

	private void putFileStream(
			CommandBroker commandBroker,
			String key,
			String token,
			String filename,
			InputStream is,
			JProgressBar progressBar)
	throws IOException, ServiceException {
		Map<Object, Object> request =
			new HashMap<Object, Object>();
		request.put("tool.key", key);
		request.put("tool.token", token);
		// The target path is the file's own name under a fixed root prefix.
		request.put("tool.path", "<ROOT>\\" + filename);

		final Map<?, ?> response =
			commandBroker.sendMessage(264, request);
		response.entrySet().size();
		
		// Chunk messages reuse this map, so the path is dropped and each chunk message carries
		// only the key, token and chunk.
		request.remove("tool.path");
		
		int offset =
			0;
		byte bytes[] =
			new byte[102400];
		int lengthChunk;
		// A short read ends the loop. For example, a 250000-byte file is sent as 102400, 102400
		// and 45200 bytes. A 204800-byte file is sent as two full chunks and then, after read
		// returns -1, one empty chunk.
		do {
			lengthChunk =
				is.read(bytes);
			// end of stream: send an empty final chunk
			if (lengthChunk < 0) {
				lengthChunk = 0;
			}
			offset += lengthChunk;
			
			putFileChunk(commandBroker, request, bytes, 0, lengthChunk);

			progressBar.setValue(offset);

		} while (lengthChunk >= 102400);
	}

	private void putFileChunk(CommandBroker commandBroker, Map<Object, Object> request, byte bytes[], int offset, int length)
	throws IOException, ServiceException {
		int sizeChunk =
			Math.min(length, 102400);
		byte[] bytesDeflate =
			deflate(bytes, offset, sizeChunk);
		// Putting the chunk replaces the previous chunk in the shared map.
		request.put("tool.chunk", bytesDeflate);
		final Map<?, ?> response =
			commandBroker.sendMessage(265, request);
		response.entrySet().size();
	}

	private byte[] deflate(byte[] bytes, int offset, int length)
	throws IOException {
		ByteArrayOutputStream bos =
			new ByteArrayOutputStream();
		DeflaterOutputStream os =
			new DeflaterOutputStream(bos);
		os.write(bytes, offset, length);
		// finish flushes the remaining compressed data, so each chunk is a complete, independent
		// zlib stream.
		os.finish();
		return bos.toByteArray();
	}

}
