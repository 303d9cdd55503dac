/*
 * Describes the network objects policy only by its namespace and its policy and checksum file
 * names. processDocument does nothing, and transformDocument yields no document. EventRulesPolicy
 * uses POLICY_FILENAME to find this policy's file in the temp directory.
 */
package net.talvomex.rssp.cas.server;

import java.io.IOException;

import javax.xml.transform.TransformerException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class NetworkObjectsPolicy extends CentralAlertingBasePolicy {
    public static final String CHECKSUM_FILENAME = "DB_NetworkObjectsPolicyChecksum.txt";

    public static final String POLICY_FILENAME = "DB_NetworkObjectsPolicy.xml";

    public static String NAMESPACE = new String(
            "http://www.talvomex.net/cml/NetworkObjects");
 
    public NetworkObjectsPolicy(String version) {
        super(NAMESPACE, version);

        setPolicyFileName(POLICY_FILENAME);
        setChecksumFileName(CHECKSUM_FILENAME);
    }
    
    /* (non-Javadoc)
     * @see net.talvomex.rssp.cas.server.CentralAlertingBasePolicy#processDocument(org.jdom.Element)
     */
    @Override
    public void processDocument(Element element) throws JDOMException {
    }
    
    /* (non-Javadoc)
     * @see net.talvomex.rssp.cas.server.CentralAlertingBasePolicy#transformDocument(byte[])
     */
    @Override
    public Document transformDocument(byte[] policyXml) 
    throws JDOMException, IOException, TransformerException {
        // Callers get null rather than a Document from this policy, so any caller of
        // transformDocument here must handle a null result.
        return null;
    }
}
