/*
 * Supplies document contents by name to a document loader. One fixed name yields an XML list of
 * agent managers and their property text, built from the command and group brokers. Any other name
 * is resolved through the policy broker to a global policy, and its latest version's binary
 * content is streamed. load tries the agent-manager path first, falls back to the policy lookup,
 * and wraps ServiceException in IOException. Saving throws UnsupportedOperationException, and the
 * external-policy hooks do nothing.
 */
package net.talvomex.rssp.console.document;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.talvomex.cpe.SupportDocumentDataStore;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.constants.BinaryDataConstants;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.util.XmlUtil;

import org.jdom.Element;

public abstract class AbstractSupportDocumentDataStore implements SupportDocumentDataStore {

    /**
     * Link name used to look up the sensor whose role id selects which sensor infos are listed.
     */
    private static final String DOWNLOAD_PROPERTIES =
        "net.talvomex.rssp.console.ConsoleDocumentLoadingStrategy.DOWNLOAD_PROPERTIES";
    private static final String AGENT_MANAGERS_LIST = "DcProperties.list";
    // When AGENT_MANAGERS_LIST is requested, return a list of all agent managers destination names
    // with properties BinaryData converted to a String

    protected PolicyBroker policyBroker;

    protected TabContext context;

    /**
     * Only this constructor sets the broker; after the single-argument one, getPolicyBroker
     * returns null unless a subclass overrides it.
     */
    public AbstractSupportDocumentDataStore(PolicyBroker policyBroker, TabContext context)
    {
        this(context);
        this.policyBroker = policyBroker;
        this.context = context;
    }

    public AbstractSupportDocumentDataStore(TabContext context)
    {
        this.context = context;
    }

    public InputStream load(String documentName, Object[] params) throws IOException {


        try {
            byte[] contents = loadAgentManagerProperties(documentName);
            if ( contents != null ) {
                return new ByteArrayInputStream( contents );
            }
            else {

                // The loader's params are wrapped in a DocumentTypeMemento to identify the global
                // policy.
                Policy policy = getPolicyBroker().getGlobalObject(new DocumentTypeMemento(params));

                // If the policy object currently exists on the server, pass down its latest version's
                // binary data's content.
                if (policy != null && policy.getId() != null && policy.getLatestVersion() != null) {
                    BinaryData binaryData = policy.getLatestVersion().getBinaryData();
                    // A version with missing binary data or content yields an empty stream rather
                    // than null.
                    byte[] content = binaryData != null && binaryData.getContent() != null ? binaryData.getContent() : new byte[]{};
                    return new ByteArrayInputStream(content);
                }
            }
        }
        catch (ServiceException e) {
            throw new IOException(e.getMessage(), e);
        }

        // A null return means there is no stored document: the policy is missing, has no id, or
        // has no version.
        return null;
    }

    protected PolicyBroker getPolicyBroker() throws RemoteSiteException {
        return policyBroker;
    }

    /**
     * Returns null for every other name so that load falls through to the policy lookup. For the
     * matching name it builds a properties root with one agentManager child per sensor info that
     * has properties.
     */
    private byte[] loadAgentManagerProperties(String documentName) throws ServiceException, UnsupportedEncodingException {

        if ( !documentName.equals(AGENT_MANAGERS_LIST) ) {
            return null;
        }

        Element rootElement = new Element("properties");
        Sensor sensor = context.sensorWithLink(DOWNLOAD_PROPERTIES, "");
        CommandBroker commandBroker = (CommandBroker) context.getRemoteObject(CommandBroker.class);
        List sensorInfos = commandBroker.getSensorInfoListByRole(new Integer(sensor.getRoleId()));

        GroupBroker groupBroker = (GroupBroker)context.getRemoteObject(GroupBroker.class);
        Iterator iterator = sensorInfos.iterator();
        while (iterator.hasNext()) {
            SensorInfo sensorInfo = (SensorInfo) iterator.next();
            // Hosts are fetched one id at a time; the first match is attached to the sensor info,
            // and if there is none the host is left unchanged.
            List listHostId = Arrays.asList(new Object[]{new Integer(sensorInfo.getHostId().intValue())});
            List listHost = groupBroker.getHosts(listHostId);
             if ( listHost.size() > 0 ) {
                Host host = (Host)listHost.get(0);
                sensorInfo.setHost(host);
            }
            int binaryDataId = sensorInfo.getPropertyId();
            // A property id of zero or less means no properties, so that agent manager is left out
            // of the XML.
            if ( binaryDataId > 0 ) {
                Element element = new Element("agentManager");
                Integer propertyId = new Integer(binaryDataId);
                BinaryData binaryData = commandBroker.getBinaryData(propertyId);
                binaryData.setBinaryDataType(BinaryDataConstants.DESKTOP_CONTROLLER_PROP);
                element.setAttribute("name", sensorInfo.getISSDKSoftwareName());
                // Property bytes are decoded as UTF-8 into the attribute value.
                element.setAttribute("properties", new String(binaryData.getContent(),"UTF-8"));
                rootElement.addContent(element);
            }
        }
        // The XML text is encoded with the platform default charset.
        return XmlUtil.output(rootElement).getBytes();
    }


    public void save(String documentName, Object[] params, byte[] contents) throws IOException {
        throw new UnsupportedOperationException("Saving is not supported by this data store.");
    }

    public void saveExternalPolicies() {
    }

    public void disposeExternalPolicies() {
    }

    public boolean shouldPropagateExternalDocumentDirtiness() {
        return true;
    }
}
