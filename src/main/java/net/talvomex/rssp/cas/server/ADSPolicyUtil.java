package net.talvomex.rssp.cas.server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.talvomex.rssp.db.JpaBinaryDataDao;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;

/**
 * This class is used to aggregate ADS policy files and export them to a
 * cumulative policy file.
 */
public class ADSPolicyUtil
{
  protected static Logger logger = Logger.getLogger("net.talvomex.rssp.cas");
  
  /**
   * This map holds the binary data id of the policy as the key and the checksum of the policy as the value.
   */
  protected HashMap<Integer, String> policyNames = new HashMap<Integer, String>();
  
  /**
   * This file name prefix will identify that this is an ADS file.
   */
  public static final String ADS_PREFIX = "ADS_";
  
  /**
   * The file name extension of ADS files.
   */
  public static final String ADS_FILE_EXTENSION = ".xml";
  
  public static final String ADSUploadDocInfoXmlTag = "ADSUploadDocInfo";
  
  /** File name used to save ADS policy file checksums. */
  public static final String ADS_CHECKSUM_FILE = "ADSPolicyNameFiles_Checksum.txt";
  
  public static final String AllADSPolicyNameFileName =  "AllAdsPolicyNames.xml";
  
  public static final String AllADSPolicyNameNameSpace = "http://www.talvomex.net/cml/AnomalyDetection/AllAdsPolicyNames";
  
  /**
   * XML node element name whose children are Policy files names.
   */
  public static final String AgentNodeElementName = "ADS_Policy_Names";
  
  /**
   * XML node identifier label
   */
  public static final String AgentNodeIdentifierLabel = "ip";
  
  
  public static final String PolicyNameNodeIdentifierLabel = "id";
  
  public static final String PolicyNameNodeNameLabel = "name";
  
  /**
   * Static instance of this AdsPolicyUtil.
   */
  public static ADSPolicyUtil util;
  
  /**
   * Static method to get an instance of ADSPolicyUtil. Creates one if this
   * is the 1st time through.
   * 
   * @return instance of ADSPolicyUtil.
   */
  public static ADSPolicyUtil getInstance()
  {
    if(util == null)
    {
      util = new ADSPolicyUtil();
    }
    return util;
  }
  /**
   * Private constructor
   *
   */
  private ADSPolicyUtil()
  {
    
  }

  /**
   * Returns true only when at least one stored ADS policy was new, had a changed checksum or was removed. The
   * combined file is rebuilt before the checksum file is written, so the checksums on disk never
   * run ahead of the combined file.
   */
  public boolean updatePolicy()
  {
    //See if the policy has changed...
    if(pollForUpdates())
    {
      //Then dump the latest to disk...
      updateAllAdsPolicyFile();
      // Called only after a successful poll, so the checksum file always reflects the cache that
      // produced the combined file.
      updateChecksums();
      return true;
    }
    else
    {
      return false;
    }
  }
  
  /**
   * Update the checksum file in the temp directory...
   */
  private void updateChecksums()
  {
    try {
       // One ADSUploadDocInfo element is written per cached binary data id, in HashMap order, so
       // the order in the file is not stable between runs.
       Set<Integer> adsFiles = policyNames.keySet();
       
       Element rootElement = new Element("checksumList");
       for (Integer binaryDataId : adsFiles)
       {
         Element element = new Element(ADSUploadDocInfoXmlTag);
         element.setAttribute("binaryDataId", binaryDataId.toString());
         element.setAttribute("checksum", policyNames.get(binaryDataId));
         rootElement.addContent(element);
       }
       
       // Write it to disk
       File checksumFile = new File(CentralAlertingPolicyRepository.getInstance().getTempDirectoryPath() +
                                                ADS_CHECKSUM_FILE);

       net.talvomex.util.FileUtil.writeFile(checksumFile, net.talvomex.util.XmlUtil.outputBytes(rootElement));

     } catch (IOException ioe) {
       logger.error("Unable to save checksum file: ", ioe);
     }
  }
  
  /**
   * Poll for updates to ADS policies
   * 
   * @return true if there was an updated policy
   */
  private boolean pollForUpdates()
  {
    //Initialize...
    boolean newUpdates = false;
    //Get any new updates
    JpaBinaryDataDao binaryDataDao = new JpaBinaryDataDao(JpaSessionManager.getEntityManager());
    // Matches on the namespace string as the file name and on binary data type 1; any other stored
    // row is ignored.
    List<BinaryData> adsPolicies = binaryDataDao.find(binaryDataDao.createQuickQuery().
      alias("b ").
      where("b.fileName = ? AND b.binaryDataType = ?", 
            "http://www.talvomex.net/cml/AnomalyDetection/AdsPolicyNames",
            Integer.valueOf(1)));
    
   Set<Integer> currentIds = new HashSet<Integer>();
   for(BinaryData policy : adsPolicies)
    {
      Integer binaryDataId = policy.getBinaryDataId();
      currentIds.add(binaryDataId);
      // A null or empty cached checksum means this id was never seen, so the policy counts as new.
      String cachedChecksum = policyNames.get(binaryDataId);
      String checksum = policy.getChecksum().toString();
      if(StringUtil.isNullOrEmpty(cachedChecksum) || !checksum.equals(cachedChecksum))
      {
        //We have a new a new item in the file so deal with it
        if (logger.isDebugEnabled()) 
        {
          logger.debug(
            new LocalizedMessage("CAS.Debug.getADSPolicyNameFiles.foundThereIsNewlyUploadedAgentFile"));
        }
        // The cache is updated before the file is written, so a failed write below still counts as
        // seen and is not retried on a later poll unless the file is missing.
        policyNames.put(binaryDataId, checksum);
        newUpdates = true;
      }
      // The file is named ADS_<id>.xml in the temp directory, e.g. id 42 gives ADS_42.xml.
      File adsPolicyFile = getAdsFile(binaryDataId);
      // newUpdates stays true once any policy changes, so every policy after the first changed one
      // in this loop is also rewritten. A missing file is rewritten even when unchanged.
      if(newUpdates || !adsPolicyFile.exists())
      {
        //Dump the ads policy file to the file system...
        try
        {
          net.talvomex.util.FileUtil.writeFile(adsPolicyFile, policy.getContent());
        }
        catch(IOException e)
        {
          // A failed write is only logged; the loop goes on with the remaining policies.
          logger.info("Unable to save policy file: " + adsPolicyFile.getAbsolutePath());
        }
      }
    }
   // Drop cached ids whose rows are no longer stored.
   if(policyNames.keySet().retainAll(currentIds))
   {
     newUpdates = true;
   }
   
   return newUpdates;
  }
  
  private File getAdsFile(Integer binaryDataId)
  {
    return new File(CentralAlertingPolicyRepository.getInstance().getTempDirectoryPath() +
                 ADS_PREFIX+binaryDataId+ ADS_FILE_EXTENSION);
  }
  
  public File getAllAdsFile()
  {
    return new File(CentralAlertingPolicyRepository.getInstance().getTempDirectoryPath() +
                 AllADSPolicyNameFileName);
  }
  
  /**
   * Combine all the ADS policy files by extracting the root's child elements and adding them to a common file.
   */
  protected void updateAllAdsPolicyFile()
  {
    Set<Integer> adsFiles = policyNames.keySet();
    
    // With nothing cached, neither the database global object nor the combined file is touched, so
    // both keep their previous contents.
    if(adsFiles.size() == 0)
    {
      if(logger.isDebugEnabled())
      {
        logger.debug("No ads files found");
      }
      return;
    }
    try 
    {  
      // Construct the new element tree and put the root node (<policy name="adsPolicyNames" 
      // overwrite="true" namespace="CML/....">) at the root of the new element tree
      Element rootElement = new Element("policy");
      rootElement.setAttribute("name", "adsPolicyNames");
      rootElement.setNamespace(Namespace.getNamespace(AllADSPolicyNameNameSpace));
      rootElement.setAttribute("overwrite", "true");
      for (Integer binaryDataId : adsFiles)
      {
        // Reads the per-id file written during polling. If that write failed, the read throws
        // IOException and the whole merge is abandoned.
        byte[] file = net.talvomex.util.FileUtil.readFile(getAdsFile(binaryDataId));
        
        // Build the ads Files (parts) DOM that we'll combine and add to the total DOM.
        Document doc = net.talvomex.util.XmlUtil.parse(new ByteArrayInputStream(file));
        Element root = doc.getRootElement();
        if(root != null)
        {
          List<Element> policy  = root.getChildren();
          if(policy != null)
          {
            for(Iterator<Element> itr = policy.iterator(); itr.hasNext();)
            {
              Element childElement = itr.next();
              // Children are cloned because a JDOM element can have only one parent; adding the
              // original would detach it from its source document.
              rootElement.addContent((Element) childElement.clone()); 
            }
          }
        }
      }
      
      // Save this document in the DB as a global
      PolicyBroker policyBroker = LocalServiceFacade.getServiceFacade().getPolicyBroker();
      DocumentTypeMemento typeMemento = new DocumentTypeMemento(AllADSPolicyNameNameSpace, "");
      // The merged policy replaces the content of the latest version of the global object for this
      // namespace, then is saved without a permission check.
      Policy globalObject = policyBroker.getGlobalObject(typeMemento);
      globalObject.getLatestVersion().getBinaryData().setContent(net.talvomex.util.XmlUtil.outputBytes(rootElement));
      policyBroker.savePolicyVersionNoPermissions(globalObject.getLatestVersion(), false, null);
      logger.info(new LocalizedMessage("CAS.Debug.updateDbADSPolicyNames.dbUpdateSuccessful"));
      
      // Write the file to disk so it can be read
      File allAdsPolicyFile = new File(CentralAlertingPolicyRepository.getInstance().getTempDirectoryPath() +
                                                AllADSPolicyNameFileName);

      // The disk copy is written only after the database save succeeds; a ServiceException leaves
      // the old file in place.
      net.talvomex.util.FileUtil.writeFile(allAdsPolicyFile, net.talvomex.util.XmlUtil.outputBytes(rootElement));
      logger.info(new LocalizedMessage("CAS.Debug.combineADSFiles.diskFileCreatedSuccessful")); 
    }
    catch (JDOMException e) 
    {
      logger.error("Unable to write AllAdsPolicy: ", e);
    }
    catch (IOException e) 
    {
      logger.error("Unable to write AllAdsPolicy: ", e);
    }
    catch (ServiceException e) 
    {
      logger.error("Unable to write AllAdsPolicy: ", e);
    }
  }
}
