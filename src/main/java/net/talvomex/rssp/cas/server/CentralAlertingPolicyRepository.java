/*
 * Singleton that holds the four alerting policy objects and the temp directory that caches their
 * files. checkForPolicyModifications polls the policy broker for the network-objects,
 * global-responses and event-rules policies and compares each stored checksum with the database
 * one. A change reloads that policy and rewrites its policy and checksum files; afterwards the
 * combined alerting policy is rebuilt from the event-filters file in the temp directory. A failure
 * resets the three source policies, deleting their cached files and zeroing their checksums. The
 * class also applies ADS event updates to the event-rules document and supplies the XSL
 * transformation used by the policy classes.
 */
package net.talvomex.rssp.cas.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.util.FileUtil;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.JDOMException;

public class CentralAlertingPolicyRepository
{
	protected Logger logger = Logger.getLogger("net.talvomex.rssp.cas");

	/**
	 * Created lazily by getInstance.
	 */
	private static CentralAlertingPolicyRepository repository;	
	private EventRulesPolicy eventRulesPolicy;
	private GlobalResponsesPolicy globalResponsesPolicy;
	private NetworkObjectsPolicy networkObjectsPolicy;
	private CentralAlertingPolicy centralAlertingPolicy;
	private File tempDir;
	/**
	 * The path uses backslash separators, and getTempDirectoryPath adds a trailing backslash, so
	 * callers append file names directly.
	 */
	public static final String PATH_TO_APP_SERVER_TEMP_DIR = 
		"\\temp\\CentralResponsesServer\\";
	public static final String INSTALL_BASE_CONFIG_PROP_KEY = 
		"iss.install.base";
	/**
	 * CentralAlertingPolicy.writeToFS holds this lock while it writes the combined policy and its
	 * checksum file.
	 */
	private static Object policyFileLock = new Object();
	private CmlRepository cmlRepository = new CmlRepository(ServerSideRoleManager.getCmlRepositoryRoot());

	private static TransformerFactory factory = TransformerFactory.newInstance();
  /**
   * @return Returns the policyFileLock.
   */
  public static Object getPolicyFileLock()
  {
  	return policyFileLock;
  }
  
  
  private CentralAlertingPolicyRepository()
	{
  	initPolicyVersions();
  }

  private void initPolicyVersions()
  {
  	// The two lists are parallel: a namespace's schema version sits at the same index as the
  	// namespace.
  	List nameSpaceList = ServerSideRoleManager.getInstance().getSensor("CentralAlertingModule").getValues("/SensorType/BinaryData/SettingsDocuments/Device/Document.namespace");
  	List schemaVersionList = ServerSideRoleManager.getInstance().getSensor("CentralAlertingModule").getValues("/SensorType/BinaryData/SettingsDocuments/Device/Document.schemaVersion");
  	
		// A namespace missing from the sensor settings falls back to "1.0". If the namespace is at
		// index 2, the third schemaVersion entry is used.
		int index  = nameSpaceList.indexOf(EventRulesPolicy.NAMESPACE);
		String version = "1.0";
		if (index != -1) version = (String) schemaVersionList.get(index);
		eventRulesPolicy = new EventRulesPolicy(version);

		index  = nameSpaceList.indexOf(GlobalResponsesPolicy.NAMESPACE);
		version = "1.0";
		if (index != -1) version = (String) schemaVersionList.get(index);
		globalResponsesPolicy = new GlobalResponsesPolicy(version);		

		index  = nameSpaceList.indexOf(NetworkObjectsPolicy.NAMESPACE);
		version = "1.0";
		if (index != -1) version = (String) schemaVersionList.get(index);
		networkObjectsPolicy = new NetworkObjectsPolicy(version);

		centralAlertingPolicy = new CentralAlertingPolicy("1.0");
  }
  

  
	public static CentralAlertingPolicyRepository getInstance()
	{
		if(repository == null)
			repository = new CentralAlertingPolicyRepository();
		return repository;
	}



  public void checkForPolicyModifications()
	{
		// The |= operator, unlike ||, still checks and refreshes every policy after an earlier one
		// has changed. For example, false, true, false gives true, and the combined policy is
		// rebuilt once.
		boolean modified = updatePolicy(networkObjectsPolicy);
		modified|=updatePolicy(globalResponsesPolicy);	
		modified|=updatePolicy(eventRulesPolicy);
		if (modified) updateCentralAlertingPolicy();
		
		// This runs whatever the checksum result. The latest event-rules version is loaded, passed
		// through updateAdsEvents with the ADS file and saved back. A missing global object is
		// skipped, and failures are only logged.
		if (ADSPolicyUtil.getInstance().updatePolicy())
		{
		  try
      {
        PolicyBroker policyBroker = LocalServiceFacade.getServiceFacade().getPolicyBroker();
        DocumentTypeMemento typeMemento =
          new DocumentTypeMemento(eventRulesPolicy.getNamespace(),eventRulesPolicy.getVersion());
			  Policy globalObject = policyBroker.getGlobalObject(typeMemento);	
			  if (globalObject != null)
			  {
			  globalObject.getLatestVersion().loadBinaryData();
			  Document doc = 
          eventRulesPolicy.updateAdsEvents(
            globalObject.getLatestVersion().getBinaryData().getContent()
            , ADSPolicyUtil.getInstance().getAllAdsFile());
        globalObject.getLatestVersion().getBinaryData().setContent(XmlUtil.toBytes(XmlUtil.output(doc)));
			  policyBroker.savePolicyVersionNoPermissions(globalObject.getLatestVersion(),false, null);
			  }
      }
      catch (ServiceException e)
      {
        logger.error("Unable to save ads events update: " + e);
      }
      catch (TransformerException e)
      {
        logger.error("Unable to save ads events update: " + e);
      }
      catch (JDOMException e)
      {
        logger.error("Unable to save ads events update: " + e);
      }
      catch (IOException e)
      {
        logger.error("Unable to save ads events update: " + e);
      }
		}
	}
  
  
  public void updateCentralAlertingPolicy()
  {
  	
  	try
  	{
  		// The combined policy is always built from the event-filters file cached in the temp
  		// directory. Any read or transform error resets the source policies.
  		File source = new File(getInstance().getTempDirectoryPath() +
  				"DB_EventFiltersPolicy.xml");
      byte[] sourceBytes = FileUtil.readFile(source);
      centralAlertingPolicy.loadPolicy(sourceBytes);
  	}
  	catch (IOException e)
  	{
  	  handleUpdateError(e);
  	}
  	catch (TransformerException e)
  	{
  	  handleUpdateError(e);  		
  	}
  	catch (JDOMException e)
  	{
  	  handleUpdateError(e);  			
  	}
  	
  }

	private void handleUpdateError(Exception e)
  {
	  // Resetting zeroes the checksums, so on the next check every source policy with a nonzero
	  // database checksum counts as modified.
	  logger.error("Unable to transform CAPolicy.xml", e);
	  resetPolicy(eventRulesPolicy);
	  resetPolicy(globalResponsesPolicy);
	  resetPolicy(networkObjectsPolicy);
  }



	
	public boolean updatePolicy(CentralAlertingBasePolicy policy)
  {
  	boolean modified = false;
		try
    {
    	PolicyBroker policyBroker = LocalServiceFacade.getServiceFacade().getPolicyBroker();
    	// A null global object leaves the policy untouched, and the method returns false.
    	Policy document = policyBroker.getGlobalObject(new DocumentTypeMemento(policy.getNamespace(),policy.getVersion()));	
      if (document != null)
  		{
          // The logged database checksum goes through intValue, while the comparison below uses
          // longValue.
          LocalizedMessage msg = new LocalizedMessage("CAS.Debug.CASDbPollCompareChecksum",
               policy.getNamespace(), 
               new Long(document.getLatestVersion().getBinaryData().getChecksum().intValue()),
               new Long(policy.getChecksum()));
          logger.debug(msg);
          long documentCheckSum = document.getLatestVersion().getBinaryData().getChecksum().longValue();
	        if(documentCheckSum != policy.getChecksum()) 
	        {
	        	// The checksum is set before loadPolicy. If loading throws, handleUpdateError sets
	        	// it back to zero, so a later poll tries again.
	        	document.getLatestVersion().loadBinaryData();
            policy.setChecksum(documentCheckSum);
	        	policy.loadPolicy(document.getLatestVersion().getBinaryData().getContent());
	            writePolicyToFS(document, policy);
	            modified = true;
	        }
  		}
  	}
  	catch (TransformerException e)
  	{
			logger.error("Unable to update policy: " + 
				policy.getPolicyFileName(), e);
					  
  	  handleUpdateError(e);
  	}
  	catch (JDOMException e)
  	{
 		 logger.error("Unable to update policy: " + 
					policy.getPolicyFileName(), e);
  	  handleUpdateError(e);  			
  	}
    catch (IOException e) 
    {
      logger.error("Unable to update policy: " + 
			  policy.getPolicyFileName(), e);
      handleUpdateError(e);
    } catch (ServiceException e)
    {
			 logger.error("Unable to update policy: " + 
					policy.getPolicyFileName(), e);
				 handleUpdateError(e);      
    }
		return modified;
  }


	/**
	 * Deletes the cached policy and checksum files and clears the checksum.
	 */
	public void resetPolicy(CentralAlertingBasePolicy policy)
  {
	  // Missing files are skipped.
	  File checksumFile = new File(getTempDirectoryPath() + policy.getChecksumFileName());
	  if (checksumFile.exists())
	  {
	    checksumFile.delete();
	  }
	  // Zero marks the policy as not loaded, which forces a mismatch against any nonzero database
	  // checksum.
	  policy.setChecksum(0);
	  File policyFile = new File(getTempDirectoryPath() + policy.getPolicyFileName());
	  if (policyFile.exists())
	  {
	    policyFile.delete();
	  }	  
  }


	protected void writePolicyToFS(Policy document, CentralAlertingBasePolicy policy)
	  throws IOException
  {
		String tempDirPath = getInstance().getTempDirectoryPath();
		File policyFile = new File(tempDirPath + policy.getPolicyFileName());
		// Old files are deleted first. The checksum file then holds the decimal checksum text, for
		// example "12345".
		if (policyFile.exists()) policyFile.delete();
		FileUtil.writeFile(policyFile, document.getLatestVersion().getBinaryData().getContent());		
		String checksumString = new Long(policy.getChecksum()).toString();
		File checksumFile = new File(tempDirPath + policy.getChecksumFileName());
		if (checksumFile.exists()) checksumFile.delete();
		FileUtil.writeFile(checksumFile, checksumString.getBytes());
  }
	
	
	private File getPath()
	{
		// The path is resolved once and cached. If the config property can't be read, the error is
		// logged and tempDir stays null, so the next call tries again.
		if (tempDir == null)
		{
			try
      {
        tempDir = new File(getConfigBundle().getConfigProperty(
        		INSTALL_BASE_CONFIG_PROP_KEY) + PATH_TO_APP_SERVER_TEMP_DIR);
      }
      catch (ConfigBundleException e)
      {
        logger.error(new LocalizedMessage(
      	    "CAS.ReadConfigPropertiesFailure"));
      }			
		}
		return tempDir;
	}

	public String getTempDirectoryPath()
	{		
		// mkdirs creates the directory and any missing parents. For an install base of D:\app the
		// result is D:\app\temp\CentralResponsesServer\ with a trailing backslash.
		getPath().mkdirs();

		return getPath().getAbsolutePath() + "\\";
	}

	/**
	 * Returns a handle to the current configuration bundle being used by the
	 * server.  
	 * <p>
	 * @see net.talvomex.rssp.config.ConfigBundle
	 */
	public ConfigBundle getConfigBundle() throws ConfigBundleException 
	{
		// The bundle is looked up on every call; it is not cached here.
		ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
		ConfigBundle configBundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
		return configBundle;
	}


  public EventRulesPolicy getEventRulesPolicy()
  {
  	return eventRulesPolicy;
  }


  public GlobalResponsesPolicy getGlobalResponsesPolicy()
  {
  	return globalResponsesPolicy;
  }


  public NetworkObjectsPolicy getNetworkObjectsPolicy()
  {
  	return networkObjectsPolicy;
  }


  public CentralAlertingPolicy getCentralAlertingPolicy()
  {
  	return centralAlertingPolicy;
  }


  /**
   * @return CML repository path location.
   */
  public File getCmlRepositoryPath()
  {
  	// The field initializer already sets the handle; it is rebuilt here only if it is null.
  	if (cmlRepository == null) {
  	  cmlRepository = new CmlRepository(ServerSideRoleManager.getCmlRepositoryRoot());
  	}
  	return cmlRepository.getRepositoryPath();
  }


  /**
   * This transforms the input XML does nothing else
   * no validation etc. Simple transform
   */
	public Document transform(byte[] inXml,File xslFile, Map<String,String> parameters) 
	    throws TransformerException, IOException, JDOMException 
	{
		// A new Transformer is made per call, because a JAXP Transformer instance is not meant to
		// be shared between threads.
		Transformer transformer = getTransformer(xslFile);

		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		StreamSource streamSource = new StreamSource(new ByteArrayInputStream(inXml));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		StreamResult result = new StreamResult(baos);
		// Null parameters means the stylesheet gets none; each entry is passed through
		// setParameter.
		if(parameters != null) {
			Set<String> keys = parameters.keySet();
			for(String key : keys) {
				transformer.setParameter(key, parameters.get(key));
			}
		}
		
		transformer.transform(streamSource, result);
		
			
		if (logger.isDebugEnabled()) logger.debug("transformed Policy  = " + baos.toString());
		
		// The output bytes are parsed back into a JDOM Document, so malformed output shows up as a
		// JDOMException.
		return XmlUtil.parse(new ByteArrayInputStream(baos.toByteArray()));
	}
	
  public static Transformer getTransformer(File xsl) throws TransformerConfigurationException
  {
    // The stylesheet is compiled on each call; a missing or invalid XSL file throws
    // TransformerConfigurationException.
    Transformer trans = factory.newTransformer(new StreamSource(xsl));
    return trans;
  }

  
  /**
   * Builds a repository directly instead of through getInstance, runs testUpdatePolicy and prints
   * any exception.
   */
  public static void main(String[] args)
  {
  	CentralAlertingPolicyRepository repository = new CentralAlertingPolicyRepository();
  	try 
  	{
  	  repository.testUpdatePolicy(repository.getEventRulesPolicy());
    } 
  	catch (Exception e) 
    {
      e.printStackTrace();
    }
  }

  /**
   * Loads globalResponsesPolicy from a GlobalResponses.xml file at a fixed path.
   */
  public void testUpdatePolicy(CentralAlertingBasePolicy policy) throws TransformerException, JDOMException, IOException
  {

    File source = new File("C:\\RSSP\\Dev\\Cerberus\\console\\build\\deploy\\server\\temp\\CentralResponsesServer\\DB_EventFiltersPolicy.xml");
    File responseFile = new File("C:\\RSSP\\Dev\\Cerberus\\console\\build\\deploy\\server\\temp\\CentralResponsesServer\\GlobalResponses.xml");
    byte[] sourceBytes = FileUtil.readFile(responseFile);
    globalResponsesPolicy.loadPolicy(sourceBytes);
  	
  }
  /**
   * Runs a fixed-path event-filters file through the combined policy's transformDocument and
   * prints the resulting XML.
   */
  public void testCAPolicy() throws TransformerException, JDOMException, IOException
  {
    File source = new File("C:\\RSSP\\Dev\\Cerberus\\console\\build\\deploy\\server\\temp\\CentralResponsesServer\\DB_EventFiltersPolicy.xml");
    File xslFile = new File("C:\\RSSP\\Dev\\CPE\\SchemaDev\\cml\\schemas\\cml\\SiteProtector\\CentralAlerting\\createCAPolicy.xsl");
    File responseFile = new File("C:\\RSSP\\Dev\\Cerberus\\console\\build\\deploy\\server\\temp\\CentralResponsesServer\\GlobalResponses.xml");
    File objectsFile = new File("C:\\RSSP\\Dev\\Cerberus\\console\\build\\deploy\\server\\temp\\CentralResponsesServer\\DB_NetworkObjectsPolicy.xml");
    

    byte[] sourceBytes = FileUtil.readFile(source);
    Document doc = centralAlertingPolicy.transformDocument(sourceBytes);
    String xml = XmlUtil.output(doc);
    System.out.println("xml = " + xml);
  }
  
  
  
}
