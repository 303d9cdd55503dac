/*
 * Lets a user with upload permission pick a zip patch file and stream it to the server through a
 * CommandBroker while a modal progress dialog is shown. After the permission check and file
 * chooser, the upload path gets the broker from the active tab and maps any failure to an error or
 * access-denied message. The upload opens with the server to get a token and sends the file path.
 * It then sends deflated 100 KB chunks carrying that token, closes with the token and finally
 * records an audit entry. The chosen directory is kept in a field and in app config.
 */
package net.talvomex.rssp.console.command.xpu;

import foxtrot.Task;
import foxtrot.Worker;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import net.talvomex.gui.FileExtensionFilter;
import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.console.AppMainFrame;
import net.talvomex.rssp.console.BlockableWindowAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.console.grouping.SiteActionEnabler;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;

public class UploadPatchAction extends BlockableWindowAppAction{
	private static final Logger logger = Logger.getLogger(UploadPatchAction.class.getName());
	/**
	 * Starting directory for the chooser; it is loaded from app config in the constructor and
	 * updated after each approved selection.
	 */
	String lastSelectedDirectoryPath = "";

	/**
	 * Sent as tool.key in every open, path, chunk and close request.
	 */
	public static final String ISS_SYNC_ROOT_PATCH = "iss.sync.root.patch";
	public UploadPatchAction(WindowContext windowContext) {
		super(windowContext);
		this.addActionEnabler(new SiteActionEnabler(this.context, true));
		this.lastSelectedDirectoryPath = this.context.getAppContext().getConfig("/iss/console/uploadPatch/@directory");
	}
	
	protected void actionPerformed(TabContext activeTabContext,
			ActionEvent e) {
		if(activeTabContext.isPermissionGranted(PermissionUtil.UPLOAD_PATCH_FILE)){
			JFileChooser fileChooser;
			// Falls back to the process working directory when no directory was saved.
			if(!StringUtil.isNullOrEmpty(this.lastSelectedDirectoryPath)){
				fileChooser = new JFileChooser(this.lastSelectedDirectoryPath);
			}
			else{
				fileChooser = new JFileChooser(System.getProperty("user.dir"));
			}
			String title = I18n.getInstance().getI18n("net.talvomex.rssp.console.command.xpu.UploadPatchAction.FileChooserTitle");
			fileChooser.setDialogTitle(title);
			fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
			fileChooser.setMultiSelectionEnabled(false);
			// With the accept-all filter turned off, only files the zip extension filter accepts
			// are listed.
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.setFileFilter(new FileExtensionFilter(I18n.getInstance().getI18n("net.talvomex.rssp.console.command.xpu.UploadPatchAction.PatchFileDesc"), "zip"));
			Component parent = this.context.getMainWindow();
			if(fileChooser.showDialog(parent, "ok") == JFileChooser.APPROVE_OPTION){
				this.lastSelectedDirectoryPath = fileChooser.getSelectedFile().getParent();
				uploadPatch(activeTabContext, title, fileChooser.getSelectedFile());
				// This runs even when the upload failed, because the inner uploadPatch catches all
				// exceptions itself.
				this.context.getAppContext().setConfig("/iss/console/uploadPatch/@directory", this.lastSelectedDirectoryPath);
			}
		}else{
			activeTabContext.showAccessDenied(PermissionUtil.UPLOAD_PATCH_FILE);
		}
	}
	
	private void uploadPatch(TabContext activeTabContext, String title, File file) {
		try{
			Component mainWindow = activeTabContext.getMainWindow();
			AppMainFrame mainFrame = (AppMainFrame)mainWindow;
			// The main window must be an AppMainFrame, since it parents the progress dialog and is
			// passed when fetching the broker.
			CommandBroker broker = (CommandBroker) activeTabContext.getRemoteObject(CommandBroker.class, mainFrame);
			uploadPatch(broker, mainFrame, title, file);
		}catch(Exception ee){
			handleException(activeTabContext, ee);
		}
	}
	
	/**
	 * Picks the message from the exception type: an IOException means an invalid patch file, and a
	 * permission failure, thrown directly or nested in a ServiceException, shows access denied.
	 * Anything else gets a generic error, and every case is logged.
	 */
	private void handleException(TabContext activeTabContext, Exception e) {
		if(e instanceof IOException){
			activeTabContext.showError(I18n.getInstance().getI18n("net.talvomex.rssp.console.command.xpu.UploadPatchAction.InvalidPatchFile"), I18n.getInstance().getI18n("net.talvomex.rssp.console.command.xpu.UploadPatchAction.InvalidPatchFile.title"));
		}else if(e instanceof PermissionSecurityException || (e instanceof ServiceException && ((ServiceException)e).getNestedException() instanceof PermissionSecurityException)){
			activeTabContext.showAccessDenied(PermissionUtil.UPLOAD_PATCH_FILE);
		}else{
			activeTabContext.showError(I18n.getInstance().getI18n("net.talvomex.rssp.console.command.xpu.UploadPatchAction.UnknownError"), I18n.getInstance().getI18n("net.talvomex.rssp.console.command.xpu.UploadPatchAction.UnknownError.title"));
		}
		logger.error(e.getMessage());
	}
	private void uploadPatch(final CommandBroker commandBroker,
			final AppMainFrame mainFrame, final String title, final File file) throws Exception{
		final JDialog dialog = new JDialog(mainFrame, title, true);
		// The maximum is the file size in bytes, so setValue with the running byte offset fills
		// the bar.
		final JProgressBar progressBar = new JProgressBar(JProgressBar.HORIZONTAL, (int)file.length());
		progressBar.setStringPainted(true);
		progressBar.setString(file.getName());
		progressBar.setPreferredSize(new Dimension(360, 24));
		dialog.add(progressBar);
		// The dialog is shown later on the event thread, where setVisible blocks because it is
		// modal. Dispose runs only once a finally block below hides it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dialog.pack();
				Component parent = dialog.getParent();
				if (null != parent) {
					dialog.setLocationRelativeTo(parent);
				}
				// the user cannot close the dialog while the upload runs
				dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
				dialog.setVisible(true);
				dialog.dispose();
			}
		});
		if (SwingUtilities.isEventDispatchThread()) {
			// On the event thread, foxtrot's Worker.post runs the upload on a worker thread while
			// still pumping events, so the dialog stays painted and this call returns only after
			// the upload ends.
			Worker.post(new Task() {
				public Object run() throws Exception {
					try {
						putFile(commandBroker, file, progressBar);
					} finally {
						// Hides the dialog on success or failure, which releases the blocked
						// setVisible so the dialog gets disposed.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								dialog.setVisible(false);
							}
						});
					}
					return null;
				}
			});
		} else {
			// Off the event thread, the upload runs directly on the calling thread.
			try {
				putFile(commandBroker, file, progressBar);
			} finally {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						dialog.setVisible(false);
					}
				});
			}
		}
	}

	// open, upload and close the patch file on the server, then audit the upload
	private void putFile(CommandBroker commandBroker, File file, JProgressBar progressBar) throws ServiceException, IOException
	{
		Map<Object, Object> requestOpen = new HashMap<Object, Object>();
		requestOpen.put("tool.key", ISS_SYNC_ROOT_PATCH);
		requestOpen.put("tool.get_crc", Boolean.FALSE);
		Map<?, ?> responseOpen = commandBroker.sendMessage(257, requestOpen);
		logger.debug(responseOpen.entrySet().size());
		// The token from the open reply is sent with the path, chunk and close requests that
		// follow.
		String token = (String)responseOpen.get("tool.token");
		InputStream is = new BufferedInputStream(new FileInputStream(file));
		try {
			// tool.putfile
			putFileStream(commandBroker, ISS_SYNC_ROOT_PATCH, token, file.getName(), is, progressBar);
		} finally {
			// The stream is closed before the close request is sent, even if a chunk fails.
			is.close();
		}
	    
		// tool.close
		Map<Object, Object> requestClose = new HashMap<Object, Object>();
		requestClose.put("tool.key", ISS_SYNC_ROOT_PATCH);
		requestClose.put("tool.token", token);
		Map<?, ?> responseClose = commandBroker.sendMessage(260, requestClose);
		logger.debug(responseClose.entrySet().size());

		// The audit is reached only when every request succeeds, since any exception skips it.
		commandBroker.auditPatchManagement(AuditConstant.AGENT_PATCH_UPLOAD, file.getAbsolutePath());
	}

	private void putFileStream(CommandBroker commandBroker, String key, String token, String filename, InputStream is,  JProgressBar progressBar) throws IOException, ServiceException
	{
		Map<Object, Object> request = new HashMap<Object, Object>();
		request.put("tool.key", key);
		request.put("tool.token", token);
		// The path is the file name under the <ROOT> prefix with a backslash separator.
		request.put("tool.path", "<ROOT>\\" + filename);
		Map<?, ?> response = commandBroker.sendMessage(264, request);
		response.entrySet().size();
		
		// Chunk requests reuse this map with only key and token left, and tool.chunk is added per
		// chunk.
		request.remove("tool.path");
		int offset = 0;
		byte[] bytes = new byte[1024 * 100];
		int lengthChunk;
		// The loop ends after the first chunk shorter than the 102400-byte buffer. For 256000
		// bytes it sends 102400, 102400 and 51200, then stops. For 204800 bytes it sends two full
		// chunks, then read returns -1, so an empty chunk is sent last.
		do
		{
			lengthChunk = is.read(bytes);
			// end of stream: send an empty final chunk
			if (lengthChunk < 0) {
				lengthChunk = 0;
			}
			offset += lengthChunk;
			
			putFileChunk(commandBroker, request, bytes, 0, lengthChunk);
			progressBar.setValue(offset);
			
		} while (lengthChunk >= 1024 * 100);
	}

	/**
	 * Each chunk is deflated on its own and sent under tool.chunk, replacing the previous chunk in
	 * the shared request map.
	 */
	private void putFileChunk(CommandBroker commandBroker, Map<Object, Object> request, byte[] bytes, int offset, int length) throws IOException, ServiceException
	{
		// Caps the length at the buffer size.
		int sizeChunk = Math.min(length, 1024 * 100);
		byte[] bytesDeflate = deflate(bytes, offset, sizeChunk);
		request.put("tool.chunk", bytesDeflate);
		Map<?, ?> response = commandBroker.sendMessage(265, request);
		response.entrySet().size();
	}

	public byte[] deflate(byte[] bytes, int offset, int length) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DeflaterOutputStream os = new DeflaterOutputStream(bos);
		os.write(bytes, offset, length);
		// finish writes the remaining compressed data and the trailer, so the array holds a
		// complete stream for this chunk alone.
		os.finish();
		return bos.toByteArray();
	}
}
