/*
 * Checks a remote version broker for a newer client build, then downloads, unpacks, checks and
 * runs the update. A caller drives it through the evaluate methods in order.
 * evaluateIsUpdateAvailable fills the version info and the download list.
 * evaluateIsUpdateRequested asks the user. evaluateIsUpdateDownloaded pulls each package over RMI
 * into a cleared temporary directory and extracts its signed jar entries, and
 * evaluateIsUpdateLaunched runs the update command there. Instance fields carry state from step to
 * step, and four flags decide whether dialogs and progress updates are shown.
 */
package net.talvomex.rssp.security.client;

import java.awt.Frame;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.JOptionPane;

import net.talvomex.command.CommandStatus;
import net.talvomex.command.DefaultProgressDialog;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.SwingUtils;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.SPVersion;
import net.talvomex.rssp.entity.SPVersionInfoV2;
import net.talvomex.rssp.entity.SPVersionUpdateV2;
import net.talvomex.rssp.entity.exceptions.VersioningException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.remote.interfaces.VersionBroker;
import net.talvomex.rssp.security.trust.SignatureValidationManager;
import net.talvomex.rssp.security.trust.SignatureValidationManagerFactory;
import net.talvomex.rssp.utils.WindowsCommand;

import org.apache.log4j.Logger;

/**
 * Holds the state of one update run; flags such as m_bIsAvailable are only ever set to true after
 * construction, so an instance serves a single pass through the evaluate sequence.
 */
public class ClientUpdater
{
    /**
     * All UI flags start false, so no prompts, alerts or progress appear until the setters enable
     * them; the map of approved certificates starts empty for each instance.
     */
    public ClientUpdater(VersionBroker broker,
                        Frame parentFrame, 
                        DefaultProgressDialog dlgProgress,
                        SPVersion localVersion,
                        int iUpdateType)
    {
        m_broker       = broker;
        m_frame        = parentFrame;
        m_progressDlg  = dlgProgress;
        m_version      = localVersion;
        m_iUpdateType  = iUpdateType;
        m_bAllowUIPromptRequested = false;
        m_bAllowUIPromptTrusted   = false;
        m_bAllowUIAlertFailed     = false;
        m_bAllowUIProgressUpdate  = false;
        m_mapTrustedPubKey = new HashMap();

        m_bIsAvailable  = false;
        m_bIsRequested  = false;
        m_bIsDownloaded = false;
        m_bIsLaunched   = false;

        m_trace = Logger.getLogger(this.getClass().getName());
    }

    
    /**
     * Resolves the broker through an RMI registry lookup before delegating; getVersionBroker is
     * static because it has to run before this instance exists.
     */
    public ClientUpdater(String hostName,
                         int hostPort,
			 Frame parentFrame, 
			 DefaultProgressDialog dlgProgress,
			 SPVersion localVersion,
			 int iUpdateType) throws RemoteException, 
                                                 MalformedURLException,
                                                 NotBoundException,
                                                 UnknownHostException
    {
	this(getVersionBroker(hostName, hostPort),
			parentFrame, 
			dlgProgress,
			localVersion,
			iUpdateType);
    }
    
    
    /**
     * Returns null until evaluateIsUpdateAvailable has run.
     */
    public SPVersionInfoV2 getVersionInfo()
    {
        return m_VersionInfo;
    }
    
    
    /**
     * When false, promptVersionUpdateRequested shows no dialog and reports the update as
     * requested.
     */
    public void setAllowUIPromptRequested(boolean isAllowed)
    {
        m_bAllowUIPromptRequested = isAllowed;
    }
    
    
    /**
     * When false, any certificate the validation managers do not accept is refused without asking,
     * which makes extraction throw.
     */
    public void setAllowUIPromptTrusted(boolean isAllowed)
    {
        m_bAllowUIPromptTrusted = isAllowed;
    }
    
    
    /**
     * When false, failures are only rethrown, with no error dialog.
     */
    public void setAllowUIAlertFailed(boolean isAllowed)
    {
        m_bAllowUIAlertFailed = isAllowed;
    }
    
    
    /**
     * Progress calls also need a non-null progress dialog to have any effect.
     */
    public void setAllowUIProgressUpdate(boolean isAllowed)
    {
        m_bAllowUIProgressUpdate = isAllowed;
    }
    
    
    public static VersionBroker getVersionBroker(String hostName,
                                                 int port) throws NotBoundException,
                                                                  MalformedURLException,
                                                                  RemoteException,
                                                                  UnknownHostException
    {

        InetAddress inetAddress = InetAddress.getByName(hostName);
       
        VersionBroker broker =
            (VersionBroker) Naming.lookup("rmi://" + 
                                          inetAddress.getHostAddress() + ":" + 
                                          port + 
                                          "/VersionBroker");
        return broker;
    }

    
    /**
     * The client-info and server-version calls are best effort: their errors are only logged. Only
     * checkVersionInfoV2 decides availability, and if it fails the alert is shown (when allowed)
     * and the exception is rethrown.
     */
    public boolean evaluateIsUpdateAvailable() throws Exception
    {
        try
        {
			// Assigned before any remote call so that alertVersionUpdateFailed can read the
			// versions even when a later call fails.
			m_VersionInfo = new SPVersionInfoV2(m_version, 3, m_iUpdateType);
			
			try   // setClientInfo()
			{
				java.util.Map info = new java.util.HashMap();
				java.net.InetAddress local = java.net.InetAddress.getLocalHost();
				
				info.put(java.net.InetAddress.class.getName(), local);
				
				m_broker.setClientInfo(info);
			}
			catch (Exception e)
			{
				m_trace.error(e);
			}
			
			try   // getServerVersion()
			{
				// If this call throws, m_VersionInfo keeps the locally built request, which is
				// then sent to checkVersionInfoV2.
				m_VersionInfo = m_broker.getServerVersion(m_VersionInfo);
				Object[] args = { m_VersionInfo.getClientVersion(), m_VersionInfo.getServerVersion() };
				m_trace.debug(java.text.MessageFormat.format("checkVersion(), clientVersion={0}, serverVersion={1}", args));
			}
			catch (Exception e)
			{
				m_trace.error(e);
			}
			
			m_VersionInfo = m_broker.checkVersionInfoV2(m_VersionInfo);
			Object[] args = { m_VersionInfo.getClientVersion(), m_VersionInfo.getServerVersion() };
			m_trace.debug(java.text.MessageFormat.format("checkVersion(), clientVersion={0}, serverVersion={1}", args));
			m_trace.debug("checkVersion(), SPVersionInfo.status=" + m_VersionInfo.getStatus() +   ", ordinal=" + m_VersionInfo.getOrdinal());
			
			// An update counts as available only when the status is STATUS_UPDATE_AVAILABLE and
			// the download list is non-null; an empty non-null list still counts as available and
			// then downloads nothing.
			if (m_VersionInfo.getStatus() == SPVersionInfoV2.STATUS_UPDATE_AVAILABLE)
			{
			    m_listDownloads = m_VersionInfo.getDownloads();
			    if (m_listDownloads != null)
			    {
				m_bIsAvailable  = true;
			    }
			}
			m_trace.debug("checkVersion(), isUpdateAvailable=" + m_bIsAvailable);
        } catch (Exception e){
            String title = I18n.getInstance().
                           getI18n("ClientRemoteManager.UpdateCheckFailed.Title");
            String messagePattern = I18n.getInstance().
                                    getI18n("SPSetup.Dialog.Message.UpdateFailed");
            alertVersionUpdateFailed(title, messagePattern, e);
            // Rethrown after the alert so the caller still sees the failure.
            throw e;
        }
        return m_bIsAvailable;
    }
    
		
    /**
     * Reads m_VersionInfo, so evaluateIsUpdateAvailable must have run first.
     */
    public boolean areVersionsCompatible()
    {
		boolean compatible = true;
	
		SPVersion server = m_VersionInfo.getServerVersion();
		SPVersion client = m_VersionInfo.getClientVersion();
		// A positive compare result marks the pair incompatible, unless the server is a developer
		// build (build number 0).
		if ((client.compare(server) > 0) &&
		 	!isServerDeveloperBuild())
		{
			compatible = false;
			promptVersionIncompatible();
		}	

		return compatible;   
    }
    
    
    public boolean evaluateIsUpdateRequested()
    {
		// With prompts disabled this is always true.
		m_bIsRequested = promptVersionUpdateRequested();
		m_trace.debug("checkVersion(), isUpdateRequested=" + m_bIsRequested);
	
		return m_bIsRequested;
    }
    
    
    /**
     * Uses m_listDownloads and m_VersionInfo from evaluateIsUpdateAvailable; the validation
     * managers are loaded first because the trust check in extractEntry reads them.
     */
    public boolean evaluateIsUpdateDownloaded() throws Exception
    {
		try
		{
			m_ValidationManagers = getValidationManagers();

			// Download and extract each update into a cleared download directory.
			m_strDownloadDir = loadDownloadDir(null);
			// Clearing first keeps files from an earlier run out of the extracted tree and out of
			// the directory the update is launched in.
			boolean bCleared = net.talvomex.util.FileUtil.clearDirectory(m_strDownloadDir);
			m_trace.debug("retrieveDownloads(), clearDirectory()=" + bCleared);
			for (int i=0; i < m_listDownloads.size(); i++)
			{
		    	SPVersionUpdateV2 update = (SPVersionUpdateV2) m_listDownloads.get(i);
		    	// Each update is stamped with the ordinal the server returned before it is
		    	// requested.
		    	update.setOrdinal(m_VersionInfo.getOrdinal());
	        
		    	handleProgressMessage("SPSetup.DownloadConsoleUpdate");
	
		    	String strUpdatePath = downloadUpdate(m_broker, update, m_strDownloadDir);
	
		    	handleProgressResult("SPSetup.DownloadConsoleUpdate", true);
	
		    	handleProgressMessage("SPSetup.ValidateConsoleUpdate");
		    	extractUpdate(strUpdatePath, m_strDownloadDir);
		    	handleProgressResult("SPSetup.ValidateConsoleUpdate", true);
		    	// With several updates, the command line of the last one overwrites the others,
		    	// and only that one is launched.
		    	m_strCommandLine = update.getUpdateCmdLine();
			}
			m_trace.debug("retrieveDownloads(), command line=" + m_strCommandLine);
			m_bIsDownloaded = true;
			m_trace.debug("checkVersion(), isUpdateDownloaded=" + m_bIsDownloaded);
		}
		catch (Exception e)
		{
			// On failure the partly filled directory is cleared so that a later run starts empty.
			boolean bCleared = net.talvomex.util.FileUtil.clearDirectory(m_strDownloadDir);
			m_trace.debug("evaluateIsUpdateDownloaded(), clearDirectory()=" + bCleared);
			String title = I18n.getInstance().
						   getI18n("ClientRemoteManager.UpdateFailed.Title");
			String messagePattern = I18n.getInstance().
									getI18n("SPSetup.Dialog.Message.UpdateFailed");
			alertVersionUpdateFailed(title, messagePattern, e);
			throw e;
		}
		
		return m_bIsDownloaded;
    }
    
    
    /**
     * Uses m_strDownloadDir and m_strCommandLine, which only evaluateIsUpdateDownloaded sets.
     */
    public boolean evaluateIsUpdateLaunched() throws Exception
    {
		try
		{
			String strJavaBin = System.getProperty("java.home") + File.separator + "bin";
			Object[] argsFmt = { m_strDownloadDir, strJavaBin };
			// In the server's pattern, {0} becomes the download directory and {1} the bin
			// directory of the running JRE.
			String strCommandLine = MessageFormat.format(m_strCommandLine, argsFmt);
			m_trace.debug("launchUpdate(), command line=" + strCommandLine);
	
			Process p = null;
			try
			{
		    	// On other platforms nothing is executed and m_bIsLaunched stays false, so the
		    	// method returns false without an error.
		    	if (WindowsCommand.isWindowsPlatform())
		    	{
					// Runs with the download directory as working directory; a null environment
					// makes the child inherit this process's environment.
					p = Runtime.getRuntime().exec(strCommandLine, null, new File(m_strDownloadDir));
					m_bIsLaunched = isUpdateLaunched(p);
		    	}
			}
			catch (java.io.IOException ioe)
			{
		    	Object[] args = { strCommandLine };
		    	LocalizedMessage message = new LocalizedMessage("ClientUpdater.ErrLaunchUpdate", args);
		    	// The wrapped exception is caught by the outer handler, which alerts and rethrows
		    	// it.
		    	throw new VersioningException(message, ioe);
			}
			m_trace.debug("launchUpdate(), isUpdateLaunched=" + m_bIsLaunched);
		}
		catch (Exception e)
		{
		
			String title = I18n.getInstance().
						   getI18n("ClientRemoteManager.UpdateFailed.Title");
			String messagePattern = I18n.getInstance().
									getI18n("SPSetup.Dialog.Message.UpdateFailed");
						   
			alertVersionUpdateFailed(title, messagePattern, e);
			throw e;
		}
		
		return m_bIsLaunched;
    }
    

    protected SignatureValidationManager[] getValidationManagers() throws VersioningException
    {
		// A single manager from the factory; isEntryTrusted walks this array in order.
		SignatureValidationManager[] validationManagers = new SignatureValidationManager[1];
	
		SignatureValidationManagerFactory factory = null;
	
		try
		{
		    factory = SignatureValidationManagerFactory.getInstance();
		    factory.init(null);
		    validationManagers[0] = factory.getSignatureValidationManager();
		}
		catch (Exception e)
		{
		    Object[] args = { "jssecerts or cacerts" };
		    LocalizedMessage message = new LocalizedMessage("ClientUpdater.ErrTrustManager", args);
		    // Any failure while creating or initializing the factory is reported with a message
		    // that names the certificate stores.
		    throw new VersioningException(message, e);
		}
	
		m_trace.debug("getTrustManagers(), count=" + validationManagers.length);
	
		return validationManagers;
    }
    
    
    protected String loadDownloadDir(String strSubDir) throws Exception
    {
		// The path is appended directly to java.io.tmpdir: with "/tmp/" the result is
		// "/tmp/RSSP/UPDATE", plus "/sub" when a non-empty subdirectory "sub" is given.
		String strDownloadDir = System.getProperty("java.io.tmpdir");
		if (strDownloadDir != null)
		{
		    strDownloadDir += "RSSP" + File.separator + "UPDATE";
			if (strSubDir != null && strSubDir.length() >= 1)
			{
		    	strDownloadDir += (File.separator + strSubDir);
			}
		}
		File fileDownloadDir = new File(strDownloadDir);
		// Creates missing parents; the result is ignored, so an existing directory is fine.
		fileDownloadDir.mkdirs();
		
		m_trace.debug("loadDownloadDir(), dir=" + strDownloadDir);
	
		return strDownloadDir;
    }


	/**
	 * Writes two key=value lines and replaces any existing file; only FileNotFoundException is
	 * wrapped as a VersioningException.
	 */
	private void writeWebupdateFile(String downloadDir, String sslPort, String serverHostname)
			throws VersioningException
	{
		String webInfoFilename = "webupdate.properties";
		String webupdatePath = downloadDir + File.separator + webInfoFilename;
		File webupdateFile = new File(webupdatePath);
		
		try
		{
			PrintWriter out = new PrintWriter(new FileOutputStream(webupdateFile));
			out.println("serverhostname=" + serverHostname);
			out.println("sslport=" + sslPort);
			out.flush();
			out.close();
		}
		catch (java.io.FileNotFoundException fnfE)
		{
			Object[] args = { webupdatePath };
			LocalizedMessage message = new LocalizedMessage("ClientUpdater.ErrCreatingWebupdateFile", args);
			throw new VersioningException(message, fnfE);
		}

	}


	/**
	 * Takes the server host from the console configuration key iss.console.login.server and the
	 * SSL port from the broker. A ConfigBundleException becomes a VersioningException, while any
	 * other exception is only logged and the download goes ahead.
	 */
	private void setupWebupdateFile(String downloadDir, VersionBroker versionBroker)	throws VersioningException
	{
		try
		{
			ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
			ConfigBundle configBundle = finder.find(PropertyBundleConstants.getConsolePropertiesFileName());
	
			String applicationServerName = configBundle.getConfigProperty("iss.console.login.server");
	
			writeWebupdateFile(downloadDir, versionBroker.getSSLPort(), applicationServerName);
		}
		catch (ConfigBundleException cbE)
		{
			Object[] args = { PropertyBundleConstants.getConsolePropertiesFileName() };
			LocalizedMessage message = new LocalizedMessage("ClientUpdater.ErrApplicationServerName", args);
			throw new VersioningException(message, cbE);
		}
		catch (Exception e)
		{
			m_trace.error(e);
		}
	
	}

    /**
     * Called once per update, so webupdate.properties is rewritten in the download directory for
     * each package.
     */
    private String downloadUpdate(VersionBroker broker,
	                              SPVersionUpdateV2 update,
	                              String strDownloadDir) throws ServiceException
    {
		// Splits on the local separator: "/srv/pkg/update.jar" gives lastIndexOf 8, plus 1 is 9,
		// leaving "update.jar"; with no separator, -1 + 1 = 0 keeps the whole name.
		int iFNameBegin  = update.getUpdateFile().lastIndexOf(File.separator) + File.separator.length();
		String strUpdateFName = update.getUpdateFile().substring(iFNameBegin);
		
		String strUpdatePath = strDownloadDir + File.separator + strUpdateFName;
		setupWebupdateFile(strDownloadDir, m_broker);   
		LocalizedMessage message = null;
	
		try
		{
		    long lLengthUpdate = update.getUpdateSizeBytes();
		    
		    String strFmtFeedback = I18n.getInstance().getI18n("SPSetup.DownloadConsoleUpdate.FName.Bytes");
		
		    File file = new File(strUpdatePath);
		    FileOutputStream fos = new FileOutputStream(file);
		    BufferedOutputStream bos = new BufferedOutputStream(fos);
		
		    // Download update
		    ByteArray aByte = broker.getUpdatePackageV2(update);
		    // The broker is called again with the same update object after each chunk; a chunk of
		    // zero length ends the loop.
		    ByteArrayInputStream bis = new ByteArrayInputStream(aByte.getContents());
		    long lLengthBytes = aByte.getContents().length;
		    
		    long lOffset = 0;
		    while (lLengthBytes > 0)
		    {
				int byteFile;
				// Copies the chunk byte by byte; the buffered stream keeps this from writing to
				// the file one byte at a time.
				while ((byteFile = bis.read()) != -1)
				{
			    	bos.write(byteFile);
				}
				lOffset += lLengthBytes;
				bos.flush();
				
				// Give the user some feedback about the download progress.
		
				int percentComplete = 0;
				if (lLengthUpdate > 0)
				{
			    	// Example: 512000 bytes so far of 1024000 expected gives 51200000 / 1024000 =
			    	// 50 percent, shown as 500 of 1000 KB; if the expected size is 0 or less the
			    	// percentage stays 0.
			    	percentComplete = new Long(lOffset * 100 / lLengthUpdate).intValue();
				}
				Object[] argsF = { strUpdateFName, new Long(lOffset / 1024), new Long(lLengthUpdate / 1024), new Integer(percentComplete) };
				String strFeedback = MessageFormat.format(strFmtFeedback, argsF);
				handleProgressMessageUpdate("SPSetup.DownloadConsoleUpdate", percentComplete, strFeedback);
		
				// Get the next package to download, if any.
				aByte = broker.getUpdatePackageV2(update);
				bis = new ByteArrayInputStream(aByte.getContents());
				lLengthBytes = aByte.getContents().length;
		    }
		
		    bos.flush();
		    bos.close();
		    fos.close();
		}
		catch (java.io.IOException ioe)
		{
		    Object[] args = { strUpdatePath, update.getUpdateTag() };
		    message = new LocalizedMessage("ClientUpdater.ErrDownload", args);
		    throw new VersioningException(message, ioe);
		}
		
		m_trace.debug("downloadUpdate(), downloaded to=" + strUpdatePath);

		return strUpdatePath;
    }

	/**
	 * Totals over the whole jar, used by extractEntry for the overall percentage; extractUpdate
	 * resets and advances them around each entry.
	 */
	protected long m_lBytesUpdate = 0;
	protected long m_lBytesUpdateDone = 0;

	/**
	 * The jar is opened with verification on, so signatures are checked as entries are read, and a
	 * tampered entry raises SecurityException, reported as ErrJarSecurity. It makes two passes
	 * over the entries: one sums their sizes, the second extracts them.
	 */
	protected void extractUpdate(String strUpdatePath,
							     String strExtractDir) throws VersioningException
	{
		String strExtractPath = null;
		try
		{
		    JarFile jarUpdate = new JarFile(strUpdatePath, true);
		    Manifest mf = jarUpdate.getManifest();
		    // Without a manifest no entry can carry signing attributes, so the whole jar is
		    // refused.
		    if (mf == null)
		    {
		    	Object[] args = { strUpdatePath };
		    	LocalizedMessage message = new LocalizedMessage("ClientUpdater.ErrJarManifest", args);
		    	throw new VersioningException(message);
		    }
		
			// Sum the sizes of all entries of the jar file
			m_lBytesUpdate = 0;
			Enumeration enumUpdateBytes = jarUpdate.entries();
			while (enumUpdateBytes.hasMoreElements())
			{
			    JarEntry entry = (JarEntry) enumUpdateBytes.nextElement();
				m_lBytesUpdate += entry.getSize();
			}

			// Loop through each file of the jar file
			m_lBytesUpdateDone = 0;
			File fileCanonicalExtractDir = new File(strExtractDir).getCanonicalFile();
			Enumeration enumUpdate = jarUpdate.entries();
			while (enumUpdate.hasMoreElements())
			{
				strExtractPath = null;
			
				JarEntry entry = (JarEntry) enumUpdate.nextElement();
				
				// Directories are skipped; extractEntry creates parent directories as needed.
				if (entry.isDirectory())
				{
					continue;
				}
			
				// Proceed to extract entries that pass security check.
				
				if (entry.getAttributes() == null)
				{
					// Entries without manifest attributes are refused, except those under
					// META-INF, matched case-insensitively with the English locale so the test
					// does not depend on the default locale.
					if (entry.getName().toLowerCase(Locale.ENGLISH).startsWith("meta-inf"))
					{
					    continue;
					}
			
					Object[] argsM = { strUpdatePath, entry.getName() };
					LocalizedMessage message = new LocalizedMessage("ClientUpdater.ErrJarSecurity", argsM);
					throw new VersioningException(message);
				}
				
			    strExtractPath = strExtractDir;
			    strExtractPath += File.separator;
		    	strExtractPath += entry.getName();

				// Canonical paths resolve ".." and links, so an entry such as "../x" resolves
				// outside the extract directory and is refused before any file is written.
				if (!isInsideDirectory(fileCanonicalExtractDir, new File(strExtractPath).getCanonicalFile()))
				{
					Object[] argsP = { strUpdatePath, entry.getName() };
					LocalizedMessage message = new LocalizedMessage("ClientUpdater.ErrJarSecurity", argsP);
					throw new VersioningException(message);
				}
		
				extractEntry(jarUpdate, entry, strExtractPath);
				// Advanced after each entry so that the next entry's overall percentage includes
				// it.
				m_lBytesUpdateDone += entry.getSize();
		    }
		}
		catch (SecurityException se)
		{
		    Object[] args = { strUpdatePath, strExtractPath };
		    LocalizedMessage message = new LocalizedMessage("ClientUpdater.ErrJarSecurity", args);
		    throw new VersioningException(message, se);
		}
		catch (java.io.IOException ioe)
		{
		    Object[] args = { strUpdatePath, strExtractPath };
		    LocalizedMessage message = new LocalizedMessage("ClientUpdater.ErrJar", args);
		    throw new VersioningException(message, ioe);
		}
    }
    
    
	/**
	 * Copies one entry to disk, reporting progress every USER_FEEDBACK_BYTES_EXTRACT bytes, then
	 * checks its certificates; the check must come after the copy because a JarEntry exposes its
	 * certificates only once its stream has been read to the end.
	 */
	protected void extractEntry(JarFile jarUpdate,
								JarEntry entry,
								String strExtractPath) throws 	IOException,
																VersioningException
	{
		String strFmtFeedback = I18n.getInstance().getI18n("SPSetup.ValidateConsoleUpdate.FName.Bytes");
		String strFeedback;
	
		long lBytesEntry = entry.getSize();
		long lBytesEntryDone = 0;
	
		Object[] argsF1 = { entry.getName(), new Long(lBytesEntryDone / 1024), new Long(lBytesEntry / 1024), new Integer(0) };
		strFeedback = MessageFormat.format(strFmtFeedback, argsF1);
		
		int percentCompleteUpdate = 0;
		if (m_lBytesUpdate > 0)
		{
			// Example: with 300000 of 1200000 bytes already done, the opening message shows 25
			// percent overall.
			percentCompleteUpdate = new Long(m_lBytesUpdateDone * 100 / m_lBytesUpdate).intValue();
		}
		handleProgressMessageUpdate("SPSetup.ValidateConsoleUpdate", percentCompleteUpdate, strFeedback);
		
		m_trace.debug("extractUpdate(), extract path=" + strExtractPath);
		File fileExtractPath = new File(strExtractPath);
		File fileExtractDir = fileExtractPath.getParentFile();
		// Creates nested directories for entries whose directory entries were skipped or come
		// later.
		if (!fileExtractDir.exists())
		{
		    fileExtractDir.mkdirs();
		}
		
		InputStream is = jarUpdate.getInputStream(entry);
		FileOutputStream fos = new FileOutputStream(fileExtractPath);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		int byteFile;
		while ((byteFile = is.read()) != -1)
		{
		    bos.write(byteFile);
		    
		    ++lBytesEntryDone;
		    // Example: a 600000-byte entry reports at 256000 and 512000 bytes, giving 25600000 /
		    // 600000 = 42 and 51200000 / 600000 = 85 percent.
		    if ((lBytesEntryDone % USER_FEEDBACK_BYTES_EXTRACT) == 0)
		    {
			    bos.flush();
		    
				// Give the user some feedback about the progress of extracting the entry.
				int percentCompleteEntry = 0;
				if (lBytesEntry > 0)
				{
				    percentCompleteEntry = new Long(lBytesEntryDone * 100 / lBytesEntry).intValue();
				}

				Object[] argsF2 = { entry.getName(), new Long(lBytesEntryDone / 1024), new Long(lBytesEntry / 1024), new Integer(percentCompleteEntry) };
				strFeedback = MessageFormat.format(strFmtFeedback, argsF2);

				if (m_lBytesUpdate > 0)
				{
					percentCompleteUpdate = new Long((m_lBytesUpdateDone + lBytesEntryDone) * 100 / m_lBytesUpdate).intValue();
				}
				handleProgressMessageUpdate("SPSetup.ValidateConsoleUpdate", percentCompleteUpdate, strFeedback);
		    }
		}
		bos.flush();
		bos.close();
		fos.close();
		
		// The boolean is only logged; extraction stops through the exception isEntryTrusted throws
		// when a certificate is declined.
		boolean bIsTrusted = isEntryTrusted(entry, strExtractPath);
	
		m_trace.debug("extractEntry(), isEntryTrusted()=" + bIsTrusted);
    }
    
    
    /**
     * Walks only the ancestors of file, so a file equal to dir gives false; both must be canonical
     * for the equality test to match.
     */
    private static boolean isInsideDirectory(File dir, File file)
    {
		for (File parent = file.getParentFile(); parent != null; parent = parent.getParentFile())
		{
		    if (parent.equals(dir))
		    {
				return true;
		    }
		}
		return false;
    }


    /**
     * Developer server builds skip every check. Otherwise the managers are tried in order until
     * one trusts the chain or reports a never-trust reason. If neither happens, each certificate
     * not yet approved in this run goes to the user, and a refusal throws. A never-trust reason
     * returns false without any prompt.
     */
    private boolean isEntryTrusted(JarEntry entry, String strExtractPath) throws VersioningException
    {
		if (isServerDeveloperBuild())
		{
		    return true;
		}
	
		// Available here only because extractEntry has already read the entry fully.
		Certificate[] certs = entry.getCertificates();
		X509Certificate[] xcerts = new X509Certificate[certs.length];
		for (int x=0; x < certs.length; x++)
		{
		    xcerts[x] = (X509Certificate) certs[x];
		}
		m_trace.debug("isEntryTrusted(), xcerts.length=" + xcerts.length);

		boolean bTrusted = false;
		boolean bNeverTrust = false;
		for (int m=0; m < m_ValidationManagers.length; m++)
		{
		    bTrusted = m_ValidationManagers[m].checkX509Certificates(xcerts);
		    m_trace.debug("isEntryTrusted(), isClientTrusted, mgr=" + m + ",  bTrusted=" + bTrusted);
			switch (m_ValidationManagers[m].getLastReason())
			{
				case SignatureValidationManager.UNTRUSTED_PUBSIGN_MISMATCH:
				case SignatureValidationManager.UNTRUSTED_SUBJECT_ISSUER_MISMATCH:
				case SignatureValidationManager.UNTRUSTED_CRITICAL_EXTENSIONS:
		
				    // These reasons mean the certificates are never trusted:
				    // skip the remaining validation managers and the
				    // user approval of certificates.
				    bNeverTrust = true;
		
				    break;
		
				default:
					break;
			}
	
		    if (bTrusted || bNeverTrust)
		    {
				break;
		    }
		}
	
		if (!bTrusted && !bNeverTrust)
		{
		    boolean bApproved = true;
		    for (int z=0; z < xcerts.length; z++)
		    {
				// Certificate equality compares the encoded form, so the same certificate on
				// another entry is not asked about again.
				if (!m_mapTrustedPubKey.containsKey(xcerts[z]))
				{
					bApproved = promptTrustCertificate(xcerts[z]);
					if (!bApproved)
					{
					    Object[] args = { strExtractPath };
					    LocalizedMessage message = new LocalizedMessage("ClientUpdater.ErrCertificate", args);
					    throw new VersioningException(message);
					}
					m_mapTrustedPubKey.put(xcerts[z], new Integer(1));
					m_trace.debug("isEntryTrusted(), user trusted certificate=" + xcerts[z].getSerialNumber());
				}
		    }
	
		    bTrusted = true;
		}
	
		return bTrusted;
    }


    /**
     * A server build number of 0 marks a developer build; before version info exists this is
     * false.
     */
    private boolean isServerDeveloperBuild()
    {
		if (m_VersionInfo != null)
		{
			SPVersion server = m_VersionInfo.getServerVersion();
			return (server.getBuildNumber() == 0);
		}
	
		return false;
    }
    
    
    /**
     * The message receives the server version as {0} and the client version as {1}; only a YES
     * answer counts as requested.
     */
    private boolean promptVersionUpdateRequested()
    {
		if (!m_bAllowUIPromptRequested)
		{
		    return true;
		}
		
		boolean bIsRequested = false;
	
		String pattern = I18n.getInstance()
						 .getI18n("ClientRemoteManager.QueryDoUpdate.Message");
	
		Object[] arguments = { m_VersionInfo.getServerVersion(), 
							   m_VersionInfo.getClientVersion() };
		String message = MessageFormat.format(pattern, arguments);
		int result = SwingUtils.displayMessageAndWait
								(	m_progressDlg,
									I18n.getInstance().getI18n("ClientRemoteManager.QueryDoUpdate.Title"),
									message,
									JOptionPane.YES_NO_OPTION
								);
			
		if (result == JOptionPane.YES_OPTION)
		{
		    bIsRequested = true;
		}
	
		return bIsRequested;
    }
    
    
    private void promptVersionIncompatible()
    {
		I18n.getInstance().getI18n("ClientRemoteManager.IncompatibleVersion.Message");
	
		Object[] arguments = { m_VersionInfo.getServerVersion(), 
					   m_VersionInfo.getClientVersion() };
    }
    
    
    /**
     * Commas in the subject and issuer names become newlines, so each name component sits on its
     * own line in the dialog; with prompts disabled the certificate is refused without a dialog.
     */
    private boolean promptTrustCertificate(X509Certificate cert)
    {
        if (!m_bAllowUIPromptTrusted)
        {
            return false;
        }

        boolean bIsTrusted = false;

        String strCertDetail = "Certificate Information:\n";

        String strSubject = cert.getSubjectDN().getName();
        strSubject = strSubject.replace(',','\n');
        String strIssuer = cert.getIssuerDN().getName();
        strIssuer = strIssuer.replace(',','\n');
        strCertDetail += "\nContent Publisher:\n ";
        strCertDetail += strSubject;
        strCertDetail += "\nPublisher authenticity verified by:\n ";
        strCertDetail += strIssuer;
        strCertDetail += "\nValid from: " + cert.getNotBefore() + "\n";
        strCertDetail += "Valid to: " + cert.getNotAfter() + "\n";
        strCertDetail += "Serial number: " + cert.getSerialNumber() + "\n";

        int result = SwingUtils.displayMessageAndWait
        (
            m_progressDlg,
            I18n.getInstance().getI18n("ClientRemoteManager.TrustCertificate.Title"),
            I18n.getInstance().getI18n("ClientRemoteManager.TrustCertificate.Message") + "\n\n" + strCertDetail,
            JOptionPane.YES_NO_OPTION
        );

        if (result == JOptionPane.YES_OPTION)
        {
						bIsTrusted = true;
        }

        return bIsTrusted;
    }
    
 
    /**
     * Reads m_VersionInfo for the {0} server and {1} client arguments, then appends the
     * exception's message on a new line.
     */
    protected void alertVersionUpdateFailed(String title, String messagePattern, Exception e)
    {
        if (!m_bAllowUIAlertFailed)
        {
            return;
        }

        Object[] arguments = { m_VersionInfo.getServerVersion(), 
                               m_VersionInfo.getClientVersion() };

        String message = MessageFormat.format(messagePattern, arguments);

        JOptionPaneMultiLine.showMessageDialog
        (
            m_progressDlg,
            message + "\n" + e.getMessage(),
            title,
            JOptionPane.ERROR_MESSAGE
        );
    }
    
    
    protected void handleProgressMessage(String strKey)
    {
        if (m_progressDlg != null && m_bAllowUIProgressUpdate)
        {
        	m_progressDlg.startingStep(strKey);
        }
    }
    
    
    protected void handleProgressMessageUpdate(String strKey, int percentComplete, String strMessage)
    {
		if (m_progressDlg != null && m_bAllowUIProgressUpdate)
		{
		    // The percentage becomes a fraction, so 50 is passed as 0.5.
		    m_progressDlg.updateProgress(	strKey, 
											CommandStatus.EXECUTING, 
											new Float((new Integer(percentComplete)).floatValue() / 100),
											strMessage
										);
		}
    }
    
    
    protected void handleProgressResult(String strKey, boolean bResult)
    {
		if (m_progressDlg != null && m_bAllowUIProgressUpdate)
		{
			m_progressDlg.stepFinished(strKey, bResult);
			// The step's detail text is cleared once the step finishes.
			m_progressDlg.updateProgressText(null);
		}
    }
    
    
    /**
     * The update counts as launched while its process is still running.
     */
    private boolean isUpdateLaunched(Process p)
    {
		boolean bIsLaunched = false;

		try
		{
		    // exitValue throws IllegalThreadStateException while the process still runs; a process
		    // that has already exited, even successfully, counts as not launched.
		    int iExitValue = p.exitValue();
		    m_trace.debug("isUpdateLaunched(), Process.exitValue()=" + iExitValue);
		}
		catch (IllegalThreadStateException e)
		{
		    bIsLaunched = true;
		}

		return bIsLaunched;
    }
    
    
    /**
     * Bytes copied between extraction progress messages.
     */
    private static final long USER_FEEDBACK_BYTES_EXTRACT = 256000L;

	Frame	m_frame; 
	DefaultProgressDialog	m_progressDlg;
	SPVersion	m_version;
	int	m_iUpdateType;
	VersionBroker	m_broker;  
	/**
	 * Set by evaluateIsUpdateAvailable and read by nearly every later step and dialog.
	 */
	SPVersionInfoV2	m_VersionInfo;
	/**
	 * Download entries from the server's answer, each cast to SPVersionUpdateV2 when downloaded.
	 */
	List	m_listDownloads;
	protected String	m_strDownloadDir;
	/**
	 * Message pattern from the last downloaded update, expanded in evaluateIsUpdateLaunched.
	 */
	String	m_strCommandLine;
		
	/**
	 * Filled in evaluateIsUpdateDownloaded before any entry is checked.
	 */
	protected SignatureValidationManager[] m_ValidationManagers;
	
    HashMap m_mapTrustedPubKey;		// certificates the user has approved
    boolean m_bAllowUIPromptRequested;
    boolean m_bAllowUIPromptTrusted;
    boolean m_bAllowUIAlertFailed;
    boolean m_bAllowUIProgressUpdate;

    /**
     * Results of the evaluate steps, each set true only by its own method.
     */
    boolean m_bIsAvailable;
    boolean m_bIsRequested;
    protected boolean m_bIsDownloaded;
    boolean m_bIsLaunched;

    protected Logger m_trace;
}
