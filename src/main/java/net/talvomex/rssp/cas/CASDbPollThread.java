package net.talvomex.rssp.cas;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.servlet.ServletException;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.BinaryDataDAO;
import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.impl.PolicyBrokerImpl;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.DynamicSessionProxy;
import net.talvomex.util.FileUtil;
import net.talvomex.util.StringUtil;
import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Periodically check for any changes to files in database
 * and do the necessary processing to keep the cumulative file in sync.
 *
 */
public class CASDbPollThread extends CASThread
{
	private static CASDbPollThread s_instance = null;

	// temp file names of the database policy for each namespace
	// and of the checksum that was last written for it
        public static final String _DB_EVENT_FILTERS_POLICY_CHECKSUM_FILENAME = "DB_EventFiltersPolicyChecksum.txt";
        public static final String _DB_EVENT_FILTERS_POLICY_FILENAME = "DB_EventFiltersPolicy.xml";
	public static final String _DB_GLOBAL_RESPONSES_CHECKSUM_FILENAME = "GlobalResponsesChecksum.txt";
        public static final String _DB_GLOBAL_RESPONSES_FILENAME = "GlobalResponses.xml";
	public static final String _DB_NETWORK_OBJECTS_POLICY_CHECKSUM_FILENAME = "DB_NetworkObjectsPolicyChecksum.txt";
        public static final String _DB_NETWORK_OBJECTS_POLICY_FILENAME = "DB_NetworkObjectsPolicy.xml";
	protected PolicyBroker policyBroker;

	private long m_eventFilterPolicyChecksum;
	private long m_globalResponseChecksum;
	private long m_networkObjectsPolicyChecksum;

	protected HashMap adsPolicyNameFiles = new HashMap();
	
	public static final String _DB_ADS_PREFIX =  "ADS_";
	public static final String _DB_ADS_FILE_EXTENSION = ".xml";
	public static final String ADSUploadDocInfoXmlTag = "ADSUploadDocInfo";
	//This file uses xml to store the binaryDataId and checksum of every known ADS policy name file
	public static final String _DB_ADS_CHECKSUM_FILE = "ADSPolicyNameFiles_Checksum.txt";

	public static final String AllADSPolicyNameFileName = "AllAdsPolicyNames.xml";
	public static final String AllADSPolicyNameNameSpace = "http://www.talvomex.net/cml/AnomalyDetection/AllAdsPolicyNames";


	public static final String AgentNodeElementName = "ADS_Policy_Names";
	public static final String AgentNodeIdentifierLabel= "ip";
	public static final String PolicyNameNodeIdentifierLabel = "id";
	public static final String PolicyNameNodeNameLabel = "name";

	protected HashMap adsPolicyNameCache = new HashMap();
	protected static final int CHECK_AND_UPDATE_NO_CHANGE = 0;		//nothing changed for this namespace
	protected static final int CHECK_AND_UPDATE_ERROR = 1;			//there was an error when checking for an update
	protected static final int CHECK_AND_UPDATE_DONE = 2;			//there was an update and it was successful

	/** constructor - prohibit direct instantiation */
        protected CASDbPollThread() throws ServletException
	{
		// Polls every 30000 ms, i.e. every 30 seconds.
		super(new String("CAS database polling thread"), 30000L);

		try
		{
			policyBroker = (PolicyBroker) DynamicSessionProxy.newInstance(new PolicyBrokerImpl(null));
		}
		catch (Exception e)
		{
			LocalizedMessage msg = new LocalizedMessage(
				"CAS.CreatePolicyHandlerException");
			trace.error(msg, e);
		}
 
		m_eventFilterPolicyChecksum = 0;
		m_globalResponseChecksum = 0;
		m_networkObjectsPolicyChecksum = 0;
	}

	/**
	* checkDbFilesAndTranslate reads in the checksums for the files
	*  currently loaded in memory into the container on startup
	*  and does nothing to them if they are already loaded
	*  Also will read those files in and translate them into the CA policy
	*  if it doesn't exist yet.
	*
	* @return true if the translation failed
	*/
        public boolean checkDbFilesAndTranslate()
	{
		boolean isThereError = false;
		
		/* read in the checksums of loaded files */
                if(m_globalResponseChecksum == 0)
                {
                    m_globalResponseChecksum = CASPolicyContainer.getInstance().getGlobalResponsesPolicy().readChecksumLoadCADatabasePolicy();
                }
		if(m_networkObjectsPolicyChecksum == 0)
		{
		    m_networkObjectsPolicyChecksum = CASPolicyContainer.getInstance().getNetworkObjectsPolicy().readChecksumLoadCADatabasePolicy();
		}
                if(m_eventFilterPolicyChecksum == 0)
                {
                    m_eventFilterPolicyChecksum = CASPolicyContainer.getInstance().getEventFiltersPolicy().readChecksumLoadCADatabasePolicy();
                }

		// A checksum of 0 means "not yet loaded", so nothing is loaded or translated until all
		// three namespaces have a non-zero checksum; a namespace whose read keeps returning 0
		// blocks translation on every pass.
		if((m_eventFilterPolicyChecksum != 0) && (m_globalResponseChecksum != 0) && (m_networkObjectsPolicyChecksum != 0))
		{
			//datafiles have all finished downloading
			//load in the policy file if it exists, if it doesn't exist, translate it
			if(CASPolicyContainer.getInstance().exists())
			{
                            // The literal "no_file" is compared by reference, so this branch runs
                            // only when getChecksum returns that same interned literal; an equal
                            // string built at run time would not match.
                            if(CASPolicyContainer.getInstance().getChecksum() == "no_file")
                            {
                                 CASPolicyContainer.getInstance().setChecksum();
                                 CASPolicyContainer.getInstance().initEventFilterStrings();
                            }
			}
			else
			{	
				try
				{
					synchronized (CASPolicyContainer.getPolicyFileMutex())
					{
						CASPolicyContainer.getInstance().translate();						
					}
				}
				catch(Exception e)
				{
					isThereError = true;
					LocalizedMessage msg = new LocalizedMessage(
						"CAS.CAPolicyTranslationException");
			 		trace.error(msg, e);
				}
			}
		}
                
		return isThereError;
	}


	/** singleton access */
        public static CASDbPollThread getInstance() throws ServletException
	{
		// Not synchronized: two threads calling this at once on first use can each create an
		// instance.
		if ( s_instance == null )
			s_instance = new CASDbPollThread();

		return s_instance;
	}

	/**
 	 * getPassword is used to return the password used to connect to the database
	 *
 	 */
	protected String getPassword() throws ConfigBundleException
	{
		return getSecureBundle().getConfigProperty("db.password");
	}
	
	/**
	 * getUsername is used to return the username used to connect to the database
	 */
	protected String getUsername() throws ConfigBundleException
	{
	 	return getSecureBundle().getConfigProperty("db.user");
	}
	
	/**
  	 * getSecureBundle is used to retrieve the secure properties file.
	 */
	protected ConfigBundle getSecureBundle() throws ConfigBundleException
	{
		 ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
		 ConfigBundle secureBundle = finder.find(PropertyBundleConstants.getSecurePropertiesFileName());
		 return secureBundle;
	}

	/**
	* callback method {@link CASThread#callbackOnInterval}
	*/
        protected void callbackOnInterval() throws PolicyFileAccessException
	{

		//read in the populated datafiles and translate them
		checkDbFilesAndTranslate();
		//read in the checksum for this namespace from the database
		boolean anyPolicyChange = false;
		int status = CHECK_AND_UPDATE_NO_CHANGE;
		// Each namespace keeps two temp files: the raw policy from the database and its last
		// written checksum.
		String checksumFileName = CASProcessor.getInstance().getTempAbsolutePath() + _DB_GLOBAL_RESPONSES_CHECKSUM_FILENAME;
		String policyFileName = CASProcessor.getInstance().getTempAbsolutePath() + _DB_GLOBAL_RESPONSES_FILENAME;
		status = checkAndUpdate(CASServlet._Global_Responses_Namespace, CASServlet.GlobalResponsesPolicyVersion,
			m_globalResponseChecksum, checksumFileName , policyFileName);
		if(status == CHECK_AND_UPDATE_DONE)
		{
			anyPolicyChange = true;
		}
		
		checksumFileName = CASProcessor.getInstance().getTempAbsolutePath() + _DB_NETWORK_OBJECTS_POLICY_CHECKSUM_FILENAME;
                policyFileName = CASProcessor.getInstance().getTempAbsolutePath() + _DB_NETWORK_OBJECTS_POLICY_FILENAME;
                status = checkAndUpdate(CASServlet._Network_Objects_Namespace, CASServlet.NetworkObjectsPolicyVersion,
                        m_networkObjectsPolicyChecksum, checksumFileName , policyFileName);
                if(status == CHECK_AND_UPDATE_DONE)
                {
                        anyPolicyChange = true;
                }

		checksumFileName = CASProcessor.getInstance().getTempAbsolutePath() + _DB_EVENT_FILTERS_POLICY_CHECKSUM_FILENAME;
                policyFileName = CASProcessor.getInstance().getTempAbsolutePath() + _DB_EVENT_FILTERS_POLICY_FILENAME;
                status = checkAndUpdate(CASServlet._Event_Filters_Namespace, CASServlet.EventFiltersPolicyVersion,
                        m_eventFilterPolicyChecksum, checksumFileName , policyFileName);
                if(status == CHECK_AND_UPDATE_DONE)
                {
                        anyPolicyChange = true;
                }

		// ADS processing runs after the event filters download because updateEventFilterPolicy
		// rewrites that downloaded event filters file.
		status = processADSPolicyNames();
		if(status == CHECK_AND_UPDATE_DONE)
		{
			anyPolicyChange = true;
		}

		/* if any of the updates changed a policy then do the processing to have
		   these changes take effect and swap out the old version of the policy
		 */
		if(anyPolicyChange)
		{
			LocalizedMessage msg = new LocalizedMessage(
				"CAS.Debug.CASDbPollFoundNewPolicy");
	 		trace.debug(msg);

			String newCAPolicyFilename = new String(CASProcessor.getInstance().getTempAbsolutePath() + "new_");
			newCAPolicyFilename += "CAPolicy.xml";

			// The new policy is translated into a separate temp file first so the live policy
			// stays usable until the swap succeeds.
			CASPolicyContainer.loadAndTranslateToTemp(newCAPolicyFilename);

			// get the short-lived exclusive lock on the cache
			// to swap out the temp file with the cache file

			boolean isSwapWithTempSuccessful = true;
			// Only the swap takes the policy-file lock; the translation into the temp file runs
			// unlocked so readers are blocked only briefly.
			synchronized (CASPolicyContainer.getPolicyFileMutex())
			{
				isSwapWithTempSuccessful = CASPolicyContainer.swapWithTemp();
			}
			
			if(isSwapWithTempSuccessful)
			{
				msg = new LocalizedMessage(
					"CAS.Debug.CASDbPollDoneTranslationOfNewPolicy");
		 		trace.debug(msg);

				//notify all the interested things that they can update their caches
				CASPolicyContainer.notifyObserversNewPolicy();

				// trace
				msg = new LocalizedMessage(
					"CAS.Debug.CASDbPollDoneUpdatingCache");
		 		trace.debug(msg);
			}
			else 
			{				
				msg = new LocalizedMessage(
					"CAS.CAPolicyLockedNotUpdated");
		 		trace.error(msg);

				// reset all the checksums so that we do the polling/updating on these files when the next pass is done through here
				resetChecksumsAndDeleteFiles();
			}
		}
	}
	
	/**
	* reset all the checksums for this class to 0
	* and delete the temporary files that do not need to be around
	* used when polling / updating the cache is unsuccessful
	*/
	
	public void resetChecksumsAndDeleteFiles()
	{
		//GlobalResponses namespace
		String checksumFileName = CASProcessor.getInstance().getTempAbsolutePath() + _DB_GLOBAL_RESPONSES_CHECKSUM_FILENAME;
		File fileToBeDeleted = new File(checksumFileName);
		if(fileToBeDeleted.exists())
		{
			// The in-memory checksum is cleared only when its checksum file was actually deleted;
			// if the file is absent or cannot be deleted the old value stays and that namespace is
			// not re-fetched.
			boolean isFileDeleted = fileToBeDeleted.delete();
			if(isFileDeleted)
			{
				m_globalResponseChecksum = 0;
			}
		}
		String policyFileName = CASProcessor.getInstance().getTempAbsolutePath() + _DB_GLOBAL_RESPONSES_FILENAME;
		fileToBeDeleted = new File(policyFileName);
		if (!fileToBeDeleted.exists())
		{
			//if it's not there anyway we don't need to delete it
		}
		else 
		{
			fileToBeDeleted.delete();
		}
		//event filters namespace
		checksumFileName = CASProcessor.getInstance().getTempAbsolutePath() + _DB_EVENT_FILTERS_POLICY_CHECKSUM_FILENAME;
		fileToBeDeleted = new File(checksumFileName);
		if(fileToBeDeleted.exists())
		{
			boolean isFileDeleted = fileToBeDeleted.delete();
			if(isFileDeleted)
			{
				m_eventFilterPolicyChecksum = 0;
			}
		}

		policyFileName = CASProcessor.getInstance().getTempAbsolutePath() + _DB_EVENT_FILTERS_POLICY_FILENAME;
		fileToBeDeleted = new File(policyFileName);
		if (!fileToBeDeleted.exists())
		{
			//if it's not there anyway we don't need to delete it
		}
		else 
		{
			fileToBeDeleted.delete();
		}
		//Network Objects namespace
		checksumFileName = CASProcessor.getInstance().getTempAbsolutePath() + _DB_NETWORK_OBJECTS_POLICY_CHECKSUM_FILENAME;
		fileToBeDeleted = new File(checksumFileName);
		if(fileToBeDeleted.exists())
		{
			boolean isFileDeleted = fileToBeDeleted.delete();
			if(isFileDeleted)
			{
				m_networkObjectsPolicyChecksum = 0;
			}
		}

		policyFileName = CASProcessor.getInstance().getTempAbsolutePath() + _DB_NETWORK_OBJECTS_POLICY_FILENAME;
		fileToBeDeleted = new File(policyFileName);
		if (!fileToBeDeleted.exists())
		{
			//if it's not there anyway we don't need to delete it
		}
		else 
		{
			fileToBeDeleted.delete();
		}
	}
	
	/**
	* set the global class variable checksum
	*/
	protected void setChecksumFromNamespace(String namespace, long newChecksum)
	{
		// Namespaces other than the three handled here are ignored.
		if(namespace.equals(CASServlet._Event_Filters_Namespace))
		{
			m_eventFilterPolicyChecksum = newChecksum;
		}
		else if(namespace.equals(CASServlet._Global_Responses_Namespace))
		{	
			m_globalResponseChecksum = newChecksum;
		}
		else if(namespace.equals(CASServlet._Network_Objects_Namespace))
		{
			m_networkObjectsPolicyChecksum = newChecksum;
		}
	}
	

	/**
	* checkAndUpdate will use the passed in information to retrieve the current policy for the namespace
	* 	it will compare this information with what it knows from it's file as being currently in use.
	*  If they are different it will update the global variables for checksum value, and also update the files
	*            for this namespace that the checksum and the actual file were based on.
	*
	* inputParameters to this method: namespace, version, stored checksum value, filename for it's checksum, filename for it's raw text Db file
	* output from this method: CHECK_AND_UPDATE_NO_CHANGE, CHECK_AND_UPDATE_ERROR or CHECK_AND_UPDATE_DONE
	*/
	protected int checkAndUpdate(String namespace, String version, long checksum, String checksumFileName, String binaryFileName) throws PolicyFileAccessException
	{
		int status = CHECK_AND_UPDATE_NO_CHANGE;
		try
		{
			if(policyBroker == null)
			{
				// Without a broker, created in the constructor, every namespace reports no change
				// and nothing is ever downloaded.
				return status;
			}
			Policy document = policyBroker.getGlobalObject(new DocumentTypeMemento(namespace, version));				
			long documentCheckSum;
			//if it's null then there is no data here for namespace
			if(document != null)
			{
				LocalizedMessage msg = new LocalizedMessage(
					"CAS.Debug.CASDbPollCompareChecksum", namespace, 
						new Long(document.getLatestVersion().getBinaryData().getChecksum().intValue()), new Long(checksum));
				trace.debug(msg);
				//compare the stored checksum with the one in the database
				documentCheckSum = document.getLatestVersion().getBinaryData().getChecksum().longValue();
				// Any difference, including the stored 0 after a reset, forces a fresh download,
				// so zeroing a checksum is how a namespace is made to re-poll.
				if(documentCheckSum != checksum)
				{			
					document.getLatestVersion().loadBinaryData();
					//if the checksum has changed, then dump the contents of Db into the file passed in
					//and update the global checksum
					try
					{
						File binaryFile = new File(binaryFileName);
						//if the file exists always just re-write it w/ a fresh copy of the DB upload
						if(binaryFile.exists())
						{
							binaryFile.delete();
						}
						FileOutputStream binaryFileOutputStream = new FileOutputStream(binaryFile);
						binaryFileOutputStream.write(document.getLatestVersion().getBinaryData().getContent());
						binaryFileOutputStream.close();
						status = CHECK_AND_UPDATE_DONE;
					}
					catch (FileNotFoundException e)
					{
						status = CHECK_AND_UPDATE_ERROR;
					}
					catch (IOException e)
					{
						status = CHECK_AND_UPDATE_ERROR;
					}
					//only rewrite the checksum file if this last attempt was successful				
					if(status == CHECK_AND_UPDATE_DONE)
					{
						try
						{
							// The in-memory checksum is updated before the checksum file is
							// written, so a write failure here still leaves the new value in
							// memory and the namespace will not be re-fetched until a reset.
							FileOutputStream checksumFile = new FileOutputStream(checksumFileName);
							setChecksumFromNamespace(namespace, documentCheckSum);
							String checksumString = (new Long(documentCheckSum)).toString();
							checksumFile.write(checksumString.getBytes());
							checksumFile.close();
						}
						catch (FileNotFoundException e)
						{
							status = CHECK_AND_UPDATE_ERROR;
						}
						catch (IOException e)
						{
							status = CHECK_AND_UPDATE_ERROR;
						}
					}
				} //end if checksum has changed
			} //end if document null
			return status;
		} //end try
		catch (Exception be)
		{
			status = CHECK_AND_UPDATE_ERROR;
			trace.error(be);
			// Any failure other than the file writes aborts the whole poll pass;
			// callbackOnInterval has no catch, so later namespaces and ADS processing are skipped
			// for this interval.
			throw new PolicyFileAccessException(be.getMessage());
		}
	}

	/**
	* used to retrieve the policy jobs for deployment from the DB
	*/
	public void getEventDrivenDeployments(CASPolicyContainer container)
	{
		try
		{
			// A null broker surfaces here as a PolicyFileAccessException.
			container.setPolicyDeploymentJobs(policyBroker.getEventDrivenDeployments());
		}
		catch (Exception e)
		{
			trace.error(e);
			throw new PolicyFileAccessException(e.getMessage());
		}
	}
	/***
	* getStringsForCodes will return an array of strings that can have a 
	* 	given meaning referenced to it later by and integer code
	*
	* 	the first column of each row of the query result is used
	*/
	public String[] getStringsForCodes(String query)
	{
		String[] results = null;		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			try
			{
				// Each call opens its own connection with the credentials from the secure
				// properties file and closes it in the finally block.
				conn = DBSManager.getConnection(getUsername(), getPassword());
				stmt = conn.createStatement();
				stmt.execute(query);			
				rs = stmt.getResultSet();
				//loop through and grab all of the response codes we have defined for this in the database
				ArrayList vulnStatusStringsList = new ArrayList();
				while (rs.next())
				{
					vulnStatusStringsList.add(rs.getString(1));
				}
				results = new String[vulnStatusStringsList.size()];
				for(int i = 0; i < vulnStatusStringsList.size(); i++)
				{
					results[i] = (String)vulnStatusStringsList.get(i);
				}
			}
			finally
			{
				DAOCommon.close(rs, stmt, conn);			
			}
		}
		catch (SQLException sqle)
		{
			LocalizedMessage msg = new LocalizedMessage(
				"CAS.DBAcessExceptionInGettingVulnStatus");
			trace.error(msg, sqle);
		}
		catch (Exception e)
		{
			LocalizedMessage msg = new LocalizedMessage(
				"CAS.DBAcessExceptionInGettingVulnStatus");
			trace.error(msg, e);
		}
		// Returns null, not an empty array, when the query or connection fails; an empty result
		// gives a zero-length array.
		return results;
	}
	
	/***
	* getIntsForCodes will return an array of ints that can have a 
	* 	given meaning referenced to it later by and integer code
	*
	* 	the first column of each row of the query result is used
	*/
	public int[] getIntsForCodes(String query)
	{
		int[] results = null;		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			try
			{
				conn = DBSManager.getConnection(getUsername(), getPassword());
				stmt = conn.createStatement();
				stmt.execute(query);			
				rs = stmt.getResultSet();
				//loop through and grab all of the response codes we have defined for this in the database
				Vector intVector = new Vector();
				while (rs.next())
				{
					intVector.add(new Integer(rs.getInt(1)));
				}
				results = new int[intVector.size()];
				for(int i = 0; i < results.length; i++)
				{
					results[i] = ((Integer)intVector.elementAt(i)).intValue();
				}
			}
			finally
			{
				DAOCommon.close(rs, stmt, conn);			
			}
		}
		catch (SQLException sqle)
		{
			LocalizedMessage msg = new LocalizedMessage(
				"CAS.DBAcessExceptionInGettingVulnStatus");
			trace.error(msg, sqle);
		}
		catch (Exception e)
		{
			LocalizedMessage msg = new LocalizedMessage(
				"CAS.DBAcessExceptionInGettingVulnStatus");
			trace.error(msg, e);
		}
		// Returns null on failure; a NULL column value is read by getInt as 0.
		return results;
	}
	
	 // ++++++++++++++++ anomaly detection +++++++++++++++
	/**
	* setUpAdsPolicyNameFiles will examine the ADSPolicyNameFiles_Checksum.txt to setup the adsPolicyNameFiles which
	* contains all of ADS policy name binaryDataIDs and checksums
	* in order to later compare with newly retrieved policy names (many agents) from the Db
	* checksumList's structure: {ADSUploadDocInfo{binaryDataId}{checksum}}
	*
	* @return status: CHECK_AND_UPDATE_ERROR = 1;			//there was an error when reading the checksum file
	*		  CHECK_AND_UPDATE_DONE = 2;			//the checksum file was read or does not exist
	*/		
	protected int setUpAdsPolicyNameFiles()
	{
		File checksumFile = new File (getADSChecksumFullPath()); 
		if(trace.isDebugEnabled())
			trace.debug("CASDbPollThread: setUpAdsPolicyNameFiles() " + checksumFile.exists());
		//very possible to have an env setup without such a file
		if(!checksumFile.exists())
		{
			if(trace.isDebugEnabled())
				trace.debug("CASDbPollThread: setUpAdsPolicyNameFiles() checksumFile does not exist return");	
			// A missing checksum file is not an error; the index then starts empty and every agent
			// file in the database is treated as new.
			return CHECK_AND_UPDATE_DONE;
		}
		try
		{
    		    InputStream fis = new BufferedInputStream( new FileInputStream(checksumFile));
		    try
		    {	    
			Document doc = XmlUtil.parse(fis);	
			Element root = doc.getRootElement();
			Element element;			
			if (root != null)
			{
			    List infoList = root.getChildren();
			    if (infoList != null)
			    {			
	        	    	for (Iterator it = infoList.iterator(); it.hasNext(); )
	    		    {
				    element = (Element)it.next();
				    if(element.getName().equals(ADSUploadDocInfoXmlTag))
				    {
					// A missing or non-numeric binaryDataId attribute throws here and the whole
					// checksum file is reported as an error.
					Integer binaryDataId = new Integer(element.getAttributeValue("binaryDataId"));
					String checksum = element.getAttributeValue("checksum");	
							//populate the adsPolicyNameFiles
							adsPolicyNameFiles.put(binaryDataId, checksum);
							if(trace.isDebugEnabled())
 								trace.debug("CASDbPollThread: setUpAdsPolicyNameFiles(): adsPolicyNameFiles.size " + adsPolicyNameFiles.size());
					} //end if element
				    } //end for Iterator
			    } //end if inner element != null
			} //end if root != null
		    }
    		    finally
	    	    {
			fis.close();
		    }
		}
		catch(Exception e)
		{		
			trace.error("SetupADSPolicyNameFiles Exception:", e);
			return CHECK_AND_UPDATE_ERROR;
		}
		return CHECK_AND_UPDATE_DONE;
	}
	
	/***
	* persistChecksumFile record all known ADS agent's checksums in the current checksum file 
	*
	* inputParameters to this method: nothing (void)
	* output from this method: nothing (void)
	*/
	protected void persistChecksumFile()
	{
		try
		{
			Set adsFiles = adsPolicyNameFiles.keySet();	
			Element rootElement = new Element("checksumList");					
			Element element;
			//one entry per known binaryDataId
			for (Iterator iterator = adsFiles.iterator();iterator.hasNext();)
			{
				Integer binaryDataId = (Integer)iterator.next();
				element = new Element(ADSUploadDocInfoXmlTag);
				element.setAttribute("binaryDataId", binaryDataId.toString());
	 			element.setAttribute("checksum", (String)adsPolicyNameFiles.get(binaryDataId));		
				rootElement.addContent(element);
			}
			// for pretty printing of generated XML file
			XMLOutputter xml = new XMLOutputter(Format.getPrettyFormat());
			// The checksum file is rewritten in full from the map, one ADSUploadDocInfo entry per
			// id, e.g. binaryDataId="12" checksum="3456".
			OutputStream stream = new BufferedOutputStream(new FileOutputStream(getADSChecksumFullPath()));
			xml.output(rootElement, stream);
			stream.flush();
			stream.close();	
		}
		catch(IOException ioe)
		{
			trace.error(null, ioe); 
		}
	}

	
	/***
	* getADSPolicyNameFiles only called once per round of polling.
	* retrieve all the agent's nodes (name and id) set
	* insure both adsPolicyNameFiles (Map container it the index) 
	* and cumulative AllAdsPolicyNames.xml file exist based on the combined result set.	
	*
	* @return status: CHECK_AND_UPDATE_NO_CHANGE = 0;		//no new or changed file was found
	*		  CHECK_AND_UPDATE_ERROR = 1;			//there was an error when checking for an update
	*		  CHECK_AND_UPDATE_DONE = 2;			//there was an update and it was successful
	*/	
	public int getADSPolicyNameFiles()
	{
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		boolean isThereNewFile = false;
		try {
			try {
				conn = DBSManager.getConnection(getUsername(), getPassword());
				stmt = conn.prepareCall("{call iss_getAgentDocuments_ByNameSpace(?,?)}");
				// Agent documents are fetched by this namespace and version "1.0"; parameters 3
				// and 4 of each row are read as binaryDataId and checksum.
				stmt.setString(1, "http://www.talvomex.net/cml/AnomalyDetection/AdsPolicyNames");
				stmt.setString(2, "1.0");
				stmt.executeQuery();
				rs = stmt.getResultSet();

				while(rs.next()) {
				    Integer binaryDataId =  new Integer(rs.getInt(3)); 
				    Object checksumObj = adsPolicyNameFiles.get(binaryDataId);
				    String checksum = new String(rs.getString(4));
				    //grabing from Map container to compare to see if the doc's binaryDataId is already in the index
				    if (checksumObj != null && checksum.equals(checksumObj)) {

					if(trace.isDebugEnabled())
 						trace.debug("CASDbPollThread: setUpAdsPolicyNameFiles(): checksumObj not null ");					    
					//the checksum is known but the disk file may be missing
					if(!(new File(getADSFullPath(binaryDataId.toString()))).exists()) {
						retrieveContentADSPolicyNameFile(binaryDataId);
					}
					continue;
				    }
				   
				    // New ids and changed checksums both trigger a download; the map is updated
				    // even if the download fails, so a failed write is only retried when the disk
				    // file is found missing on a later pass.
				    retrieveContentADSPolicyNameFile(binaryDataId);
				    //populate indexed Map container
				    adsPolicyNameFiles.put(binaryDataId, checksum);
				    if(trace.isDebugEnabled())
					trace.debug("CASDbPollThread: sin else: adsPolicyNameFiles.size " + adsPolicyNameFiles.size());
				    isThereNewFile = true;
				}
				//to make sure the case of AllAdsPolicyNames.xml does not exist 
				if(!(new File(getAllADSPolicyNameFullPath())).exists())
					combineADSFiles();//create cumulative file AllAdsPolicyNames.xml
				
				
			} finally { DAOCommon.close(rs, stmt, conn); }			
		} catch (SQLException sqle) {
									
				LocalizedMessage msg = new LocalizedMessage(
					"CAS.DBAcessExceptionInGettingVulnStatus");
					trace.error(msg, sqle);				
					//environment dependent, human attention needed
					return CHECK_AND_UPDATE_ERROR;
		} catch (Exception e) {
					//environment dependent, human attention needed
					trace.error("Exception", e);
					return CHECK_AND_UPDATE_ERROR;
		}
		if(isThereNewFile) {
			if(trace.isDebugEnabled())
 					trace.debug(new LocalizedMessage("CAS.Debug.getADSPolicyNameFiles." +
 							"foundThereIsNewlyUploadedAgentFile"));              						
 			return CHECK_AND_UPDATE_DONE;				
 		}
			
		return CHECK_AND_UPDATE_NO_CHANGE;
	}
	
	/***
	* getADSFullPath(...) 
	*
	* inputParameters to this method: the binaryDataId of the ADS file
	* output from these methods: the full path of the related ADS file
	*/	
	public static String getADSFullPath(String binaryDataId)
	{
		// Example: id 12 gives "<temp path>ADS_12.xml".
		return CASProcessor.getInstance().getTempAbsolutePath() + "ADS_" + binaryDataId + ".xml" ;
	}
	
	public static String getADSChecksumFullPath()
	{
		return CASProcessor.getInstance().getTempAbsolutePath() + _DB_ADS_CHECKSUM_FILE ;
	}
	
	public static String getAllADSPolicyNameFullPath()
	{
		return CASProcessor.getInstance().getTempAbsolutePath() + AllADSPolicyNameFileName;
	}
	
	//For the purpose of a newly persisted ADS agent, retrieve rs contents and write them to an disk file at each
	protected void retrieveContentADSPolicyNameFile(Integer binaryDataId)
	{
		// status is set but never returned; failures are only logged.
		int status = CHECK_AND_UPDATE_DONE;
		try
		{
			BinaryDataDAO dao = new BinaryDataDAO(binaryDataId.intValue());			
			BinaryData binaryData = new BinaryData(
					Integer.valueOf(dao.getBinaryDataID()), dao.getBinaryDataType(),
					dao.getFileName(), dao.getContent(), dao.getChecksum(),dao.getLastModifiedTime());		
		
			File binaryFile = new File(getADSFullPath(binaryDataId.toString()));
		
			//re-write the file 
			if(binaryFile.exists())
			{
				binaryFile.delete();
			}
			FileOutputStream binaryFileOutputStream = new FileOutputStream(binaryFile);
			binaryFileOutputStream.write(binaryData.getContent());
			binaryFileOutputStream.close();
		}
		catch (FileNotFoundException filee)
		{
			status = CHECK_AND_UPDATE_ERROR;
			trace.error(null, filee); 
								
		}
		catch (IOException ioe)
		{
			status = CHECK_AND_UPDATE_ERROR;
			trace.error(null, ioe); 				
		}
		catch (DBSException dbe)
		{
			status = CHECK_AND_UPDATE_ERROR;
			trace.error(null, dbe);
		}
	}
	
	/***
	* combineADSFiles create and write the new AllADSPolicyNameFiles contents from the present adsPolicyNameFiles(binaryDataIds)
	*
	*/	
	protected void combineADSFiles()
	{
		Set adsFiles = adsPolicyNameFiles.keySet();
		// With no known agent files the combined file is neither created nor overwritten.
		if(adsFiles.size() <= 0)
			return;// do nothing for the case of no files	
		
		try
		{
		    Element rootElement = new Element("policy");
		    rootElement.setAttribute("name", "adsPolicyNames");
 		    rootElement.setNamespace(Namespace.getNamespace(AllADSPolicyNameNameSpace));
 		    rootElement.setAttribute("overwrite", "true");

		    for (Iterator iterator = adsFiles.iterator();iterator.hasNext();)
		    {
			Integer binaryDataId = (Integer)iterator.next();
			InputStream input = new BufferedInputStream(new FileInputStream(getADSFullPath(binaryDataId.toString())));

			Document doc = XmlUtil.parse(input);
			    
			Element rootForADoc = doc.getRootElement();
			Element element3;				    
			if (rootForADoc != null)
			{
			    List policyNameList = rootForADoc.getChildren();
			    if (policyNameList != null)
			    {			
				for (Iterator it = policyNameList.iterator(); it.hasNext(); )
				{
				    element3 = (Element)it.next();
				    //clone then populate cumulative list
				    rootElement.addContent((Element)element3.clone());
				    if(element3.getName().equals(AgentNodeElementName))
					populateAdsPolicyNameCache(element3);
				} //end for
			    } //end if root element
			} //end if root != null	
			
			// An exception before this point leaves the current input stream open and stops the
			// combined file from being written.
			input.close();
		    } //end for crawling through Set
		    
		    // for pretty printing of generated XML file
		    XMLOutputter xml = new XMLOutputter(Format.getPrettyFormat());
		    OutputStream stream = new BufferedOutputStream(new FileOutputStream(getAllADSPolicyNameFullPath()));
		    xml.output(rootElement, stream);
		    stream.flush();
		    stream.close();
		    trace.info(new LocalizedMessage("CAS.Debug.combineADSFiles" +
 				".diskFileCreatedSuccessful"));
		}
		catch(JDOMException  jdome)
		{
			trace.error(null, jdome); 
						
		}
		catch(IOException ioe)
		{
			trace.error(null, ioe); 
							
		}
	}
	
	protected void populateAdsPolicyNameCache(Element element) 
	{
		// Agents are keyed by their ip attribute; entries without it are not cached.
		String agentIdentifier = element.getAttributeValue(CASDbPollThread.AgentNodeIdentifierLabel);
		if(agentIdentifier == null || agentIdentifier.length() == 0)
			return;	
			
		Object policyNameMap = adsPolicyNameCache.get(agentIdentifier);
		if(policyNameMap == null)
		{				
			policyNameMap = new HashMap();
			adsPolicyNameCache.put(agentIdentifier, policyNameMap);
		}
		else
		{
			((HashMap)policyNameMap).clear();	
		}
		for(Iterator iterator = element.getChildren().iterator(); iterator.hasNext();)
		{
			Element policyName = (Element)iterator.next();

			String id = policyName.getAttributeValue(CASDbPollThread.PolicyNameNodeIdentifierLabel);
			// Policy entries lacking an id or a name are skipped rather than cached with empty
			// values.
			if(id == null || id.length() == 0)
					continue;
			String eventName = policyName.getAttributeValue(CASDbPollThread.PolicyNameNodeNameLabel);
			if(eventName == null || eventName.length() == 0)
					continue;
			((HashMap)policyNameMap).put(id, eventName);
		 } //end iterator 
	}
	
	public String getAdsPolicyNameFromCache(String agentIdentifier, String policyId)
	{
		// Returns "" when nothing is cached at all, but null for an unknown agent; callers here
		// treat both as no name.
		if(adsPolicyNameCache.size() <= 0)
			return "";
			
		Object policyNameMap = adsPolicyNameCache.get(agentIdentifier);
		if(policyNameMap == null)
			return null;
			
		return (String)(((HashMap)policyNameMap).get(policyId));
	}
	
	/***
        * updateDbADSPolicyNames stores the cumulative AllAdsPolicyNames.xml in the database
	*
	*/	
	protected void updateDbADSPolicyNames()
	{
		File file = new File(getAllADSPolicyNameFullPath());
		if(!file.exists())
			return;// do nothing
		
		if(policyBroker == null)
		{
			return;
		}
		try	
		{
			// The combined file is stored under its own namespace with an empty version string.
			DocumentTypeMemento typeMemento = new DocumentTypeMemento(AllADSPolicyNameNameSpace, "");
			Policy globalObject = policyBroker.getGlobalObject(typeMemento);
			// getGlobalObject returning null throws here, and that is only logged.
			globalObject.getLatestVersion().getBinaryData().setContent(FileUtil.readFile(file));
			policyBroker.savePolicyVersionNoPermissions(globalObject.getLatestVersion(), false, null);
			trace.info(new LocalizedMessage("CAS.Debug.updateDbADSPolicyNames" +
 				".dbUpdateSuccessful"));
		}
		catch(Exception be)
		{
			trace.error("Exception:", be);
		}     
	}

	/***
        * updateEventFilterPolicy refreshes the event names of events filled from a select event
        * with the cached ADS policy names, and saves the event filter policy if any name changed
	*
	*/	
	protected int updateEventFilterPolicy()
	{
		int status = CHECK_AND_UPDATE_NO_CHANGE;
		try
		{
			InputStream input = new BufferedInputStream(new FileInputStream(CASProcessor.getInstance().getTempAbsolutePath() + _DB_EVENT_FILTERS_POLICY_FILENAME));
			Document doc = XmlUtil.parse(input);
			Element rootElement = doc.getRootElement();			
			if (rootElement != null)
			{
			    List filterList = rootElement.getChildren();
			    if (filterList != null)
			    {
				for (Iterator itt = filterList.iterator(); itt.hasNext(); )
				{
					Element filter = (Element)itt.next();
					List configurations = filter.getChildren();
					for (Iterator it = configurations.iterator(); it.hasNext(); )
					{					
						Element configuration = (Element)it.next();
						if(configuration.getName().equals("EventConfiguration"))
						{
							List events = configuration.getChildren();
							for (Iterator ite = events.iterator(); ite.hasNext(); )
							{
								Element event = (Element)ite.next();
								// Only events marked filledFromSelectEvent="true" are renamed;
								// their name is looked up by selectEventAgentId and selectEventId.
								if(event.getAttributeValue("filledFromSelectEvent") != null && event.getAttributeValue("filledFromSelectEvent").equals("true"))
								{
									String agentIdentifier = event.getAttributeValue("selectEventAgentId");
									String policyId = event.getAttributeValue("selectEventId");
									String adsPolicyName = getAdsPolicyNameFromCache(agentIdentifier, policyId);
									// An empty or missing cached name never overwrites the event
									// name, and an unchanged name does not count as an update.
									if((!StringUtil.isNullOrEmpty(adsPolicyName)) && (!adsPolicyName.equals(event.getAttributeValue("eventName"))))
									{
										status = CHECK_AND_UPDATE_DONE;
										event.setAttribute("eventName", adsPolicyName);
									}
								}
							}
						}
					}
				}
			    }
			}
			// A parse failure leaves this stream open.
			input.close();
			
			// The local file and the database copy are rewritten only if at least one event name
			// changed.
			if(status == CHECK_AND_UPDATE_DONE)
			{
				// for pretty printing of generated XML file
				XMLOutputter xml = new XMLOutputter(Format.getPrettyFormat());
				String eventFilterPolicyName = CASProcessor.getInstance().getTempAbsolutePath() + _DB_EVENT_FILTERS_POLICY_FILENAME;
				OutputStream stream = new BufferedOutputStream(new FileOutputStream(eventFilterPolicyName));
				xml.output(rootElement, stream);
				stream.flush();
				stream.close();
				
				trace.info(new LocalizedMessage("CAS.Debug.updateEventFilterPolicy" +
 				    ".diskFileCreatedSuccessful"));
 				//update the db
 				if(policyBroker == null)
				{
					return status;
				}
				File file = new File(eventFilterPolicyName);
				Policy document = policyBroker.getGlobalObject(
					new DocumentTypeMemento(CASServlet._Event_Filters_Namespace, CASServlet.EventFiltersPolicyVersion));	
				document.getLatestVersion().getBinaryData().setContent(FileUtil.readFile(file));
				policyBroker.savePolicyVersionNoPermissions(document.getLatestVersion(), false, null);
				trace.info(new LocalizedMessage("CAS.Debug.updateEventFilterPolicy" +
 				    ".dbUpdateSuccessful"));
			}
				
		}
		catch(ServiceException servicee)
		{
			trace.error(null, servicee);
			status = CHECK_AND_UPDATE_ERROR;
		}
		catch(JDOMException  jdome)
		{
			trace.error(null, jdome);
			status = CHECK_AND_UPDATE_ERROR;
		}
		catch(IOException ioe)
		{
			trace.error(null, ioe);  
			status = CHECK_AND_UPDATE_ERROR;	
		}
		return status;
	}	
		
	/***
        * processADSPolicyNames wrap relative routines
	*
	*/	
	protected int processADSPolicyNames()
	{

		int status = CHECK_AND_UPDATE_NO_CHANGE;
		//populate the adsPolicyNameFiles
		//only while it is still empty
		if(adsPolicyNameFiles.size() <= 0)
			if(setUpAdsPolicyNameFiles() == CHECK_AND_UPDATE_ERROR)
			{
				if(trace.isDebugEnabled())
					trace.debug("CASDbPollThread: CHECK_AND_UPDATE_ERROR " + CHECK_AND_UPDATE_ERROR); 
				return CHECK_AND_UPDATE_ERROR;
			}
		status = getADSPolicyNameFiles();
		if(trace.isDebugEnabled())
			trace.debug("CASDbPollThread: processAdsPolicyName(): status " + status);

		// Persisting, combining and pushing to the database happen only when a new or changed
		// agent file was found; a missing combined file alone is handled inside
		// getADSPolicyNameFiles.
		if(status == CHECK_AND_UPDATE_DONE)
		{

			//record all newly retrieved ADS agent's checksums into current checksum file
			persistChecksumFile();
			//creat AllAdsPolicyNames.xml with all ADS agent policy names
			combineADSFiles();
			
			updateDbADSPolicyNames();
			if(trace.isDebugEnabled())
				trace.debug("CASDbPollThread: processAdsPolicyName(): status1 " + status);
			//updating datastructure and policy
			updateEventFilterPolicy();
			if(trace.isDebugEnabled())
				trace.debug("CASDbPollThread: processAdsPolicyName(): status2 " + status);
		}
		return status;
	}
}
