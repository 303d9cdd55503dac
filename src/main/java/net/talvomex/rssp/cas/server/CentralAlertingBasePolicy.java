package net.talvomex.rssp.cas.server;

import java.io.IOException;
import java.util.Observable;

import javax.xml.transform.TransformerException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Base class for all Policy services
 */
public abstract class CentralAlertingBasePolicy extends Observable {
  
  /**
   * Namespace for Xml file containing policy 
   */
  String namespace;
  /**
   * Version for Xml file containing policy
   */
  String version;
  
  /**
   * Checksum of the policy file
   */
  long checksum = 0;
  
  /**
   * File name of the policy
   */
  String policyFileName;
  
  /**
   * Checksum file name for the policy
   */
  String checksumFileName;
  
     
  /**
   * Instantiates a new policy service.
   * 
   * @param namespace the namespace
   * @param version the version
   */
  public CentralAlertingBasePolicy(String namespace, String version) {
    // Checksum starts at 0 and the file names start as null until their setters are called.
    this.namespace = namespace;
    this.version = version;
  }
      
  /**
   * Gets the namespace.
   * 
   * @return the namespace
   */
  public String getNamespace() 
  {
    return namespace;
  }

  /**
   * Gets the version.
   * 
   * @return the version
   */
  public String getVersion() 
  {
    return version;
  }

  /**
   * Gets the checksum for the policy file
   * 
   * @return the checksum
   */
  public long getChecksum()
  {
    return checksum;
  }

  /**
   * Sets the checksum for the policy file
   * 
   * @param checksum the checksum to set
   */
  public void setChecksum(long checksum)
  {
    this.checksum = checksum;
  }
  
  /**
   * Gets the policy file name
   * 
   * @return the policyFileName
   */
  public String getPolicyFileName()
  {
    return policyFileName;
  }

  /**
   * Sets the policy file name
   * 
   * @param policyFileName the policyFileName to set
   */
  public void setPolicyFileName(String policyFileName)
  {
    this.policyFileName = policyFileName;
  }

  /**
   * Gets the checksum file name
   * 
   * @return the checksumFileName
   */
  public String getChecksumFileName()
  {
    return checksumFileName;
  }

  /**
   * Sets the checksum file name
   * 
   * @param checksumFileName the checksumFileName to set
   */
  public void setChecksumFileName(String checksumFileName)
  {
    this.checksumFileName = checksumFileName;
  }

  /**
   * To process the input XML string to extract the information
   * depending on the implementation of the class and the 
   * processDocument method defined for that class.
   * 
   * @param policyXml the policy xml
   * @throws JDOMException the jDOM exception
   * @throws TransformerException the transformer exception
   * @throws IOException Signals that an I/O exception has occurred.
   */
  public void loadPolicy(byte [] policyXml) throws JDOMException, 
                                                 TransformerException, IOException
  {
    // A subclass may return null from transformDocument to skip processing entirely.
    Document document = transformDocument(policyXml);
    if(document != null)  
    {
      processDocument(document.getRootElement());
    }
  }

  /**
   * Process document.
   * 
   * @param rootElement the root element
   * @throws JDOMException the jDOM exception
   */
  public abstract void processDocument(Element rootElement) throws JDOMException;

  /**
   * To process the policyXml document for transformation
   * depending on the implementation of the class and the 
   * processDocument method defined for that class.
   * 
   * @param policyXml byte array for Xml file containing policy
   * @return Document XML document after transformation
   * 
   * @throws JDOMException the jDOM exception
   * @throws IOException Signals that an I/O exception has occurred.
   * @throws TransformerException the transformer exception
   */
  public abstract Document transformDocument(byte[] policyXml) throws JDOMException , IOException, TransformerException;
}
