/*
 * Builds the combined alerting policy. transformDocument runs the incoming policy XML through an
 * XSL stylesheet, passing a timestamp checksum and the URIs of the network-objects and
 * global-responses temp files as parameters. It then writes the result and the checksum to the
 * repository temp directory and stores the checksum. processDocument only flags the object as
 * changed and notifies its observers. Both files are written while holding the repository's shared
 * policy file lock.
 */
package net.talvomex.rssp.cas.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.TransformerException;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.util.FileUtil;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class CentralAlertingPolicy extends CentralAlertingBasePolicy
{
	public static final String CHECKSUM_FILENAME = "CAPolicyChecksum.txt";
	public static final String POLICY_FILENAME = "CAPolicy.xml";
	
	public static final String SAX_EXTERNAL_SCHEMA_LOCATION = "http://www.talvomex.net/cml/SiteProtector/CentralAlerting/CaPolicy ./schemas/cml/SiteProtector/CentralAlerting/CaPolicy.xsd";
	public static final String NAMESPACE = "http://www.talvomex.net/cml/SiteProtector/CentralAlerting/CaPolicy";
	public static final String CAPOLICY_XSL = "cml/SiteProtector/CentralAlerting/createCAPolicy.xsl";

	private static Logger logger = Logger.getLogger("net.talvomex.rssp.cas");

	
  /**
   * The caller supplies the version; the repository creates this object with "1.0".
   */
  public CentralAlertingPolicy(String version)
  {
    super(NAMESPACE, version);
    setPolicyFileName(POLICY_FILENAME);
    setChecksumFileName(CHECKSUM_FILENAME);	
  }


  /**
   * notifies the observers that the caPolicy has changed
   */
  @Override
  public void processDocument(Element rootElement) throws JDOMException
  {
  	// The root element is not read here; observers are flagged and notified so they can react to
  	// the new policy.
  	setChanged();
  	notifyObservers();
  }
  

  
  
	@Override
	public Document transformDocument(byte[] policyXml) throws JDOMException, IOException, TransformerException 
	{
    File target = new File(CentralAlertingPolicyRepository.getInstance().getTempDirectoryPath() + POLICY_FILENAME);
    File xslFile = new File(CentralAlertingPolicyRepository.getInstance().getCmlRepositoryPath(),
    		CAPOLICY_XSL);
    
    File responseFile = new File(CentralAlertingPolicyRepository.getInstance().getTempDirectoryPath() +
			 "GlobalResponses.xml");
    
		File networkObjectsFile = new File(CentralAlertingPolicyRepository.getInstance().getTempDirectoryPath() +
		    "DB_NetworkObjectsPolicy.xml");
    
		// The checksum is the current time in milliseconds. A transform at millisecond 1000 gets
		// checksum 1000, which is passed as checkSum, written as the text "1000" and stored on
		// this object.
		Long checksum = new Long (new Date().getTime());
		Map<String,String> parameters = new HashMap<String,String>();
		parameters.put("checkSum", checksum.toString());
		// Both files are resolved in the repository temp directory and passed as file URIs, not
		// plain paths.
		parameters.put("NetworkObjectsAddressListFile", networkObjectsFile.toURI().toString());
		parameters.put("GlobalResponsesListFile", responseFile.toURI().toString());
		
		Document transformedDoc = 
		  CentralAlertingPolicyRepository.getInstance().transform(policyXml,xslFile,parameters);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(XmlUtil.toBytes(XmlUtil.output(transformedDoc)));

		// The files are written before setChecksum, so if writing throws IOException the stored
		// checksum keeps its previous value.
		writeToFS(target, baos, checksum);
				
		setChecksum(checksum);
		return transformedDoc;
	}




	protected void writeToFS( File target, ByteArrayOutputStream baos,
      Long checksum ) throws IOException
  {
	  File checksumFile = new File(CentralAlertingPolicyRepository.getInstance().getTempDirectoryPath() + CHECKSUM_FILENAME);
	  
	  synchronized(CentralAlertingPolicyRepository.getPolicyFileLock())
	  {
	  	FileUtil.writeFile(target, baos.toByteArray());	  	
	  	FileUtil.writeFile(checksumFile, checksum.toString().getBytes());
	  	logger.debug(new LocalizedMessage("CAS.Debug.CASDbPollDoneUpdatingCache"));
	  }
    
  }

}
