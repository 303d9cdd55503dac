/*
 * Reads the update server's XML reply once, in the constructor, and keeps the extracted values for
 * the getters; nothing changes afterwards. The text is parsed through UpdateIO into a root
 * element, attributes are read by XPath under /iss/console-update, and the XPU elements are
 * gathered into a list.
 */
package net.talvomex.rssp.consoleupdate;

import java.io.IOException;
import java.util.List;

import net.talvomex.rssp.utils.XPathAdaptor;
import net.talvomex.util.XmlUtil;

import org.jaxen.SimpleNamespaceContext;
import org.jdom.Element;
import org.jdom.JDOMException;

public class BootstrapPreParser {
    public static final String XPATH_UPDATE_AVAILABLE   = "/iss/console-update/@update-available";

    public static final String XPATH_BOOTSTRAP_DOWNLOAD = "/iss/console-update/bootstrap/@download";
    public static final String XPATH_BOOTSTRAP_CLASS    = "/iss/console-update/bootstrap/@class";

    public static final String XPATH_XPU_ELEMENT        = "/iss/console-update/Updates/XPU";

    public static final String XPATH_SERVER_GUID        = "/iss/console-update/@server-guid";
    public static final String XPATH_SERVER_KEYLIB      = "/iss/console-update/@keylibCredentials";

    private String  bootstrapLocation;
    private String  bootstrapClass;

    private String  serverGuid;

    private boolean isUpdateAvailable;
    private List    xpuElements;

    private String  keyLibCredentials;

    public BootstrapPreParser(String text) throws IOException, JDOMException {

        Element rootUpdateElement;
        String updateAvailable;

        UpdateIO io = new UpdateIO();

        rootUpdateElement = io.createUpdateXMLFromString(text);

        bootstrapLocation  = XmlUtil.getAttribute(XPATH_BOOTSTRAP_DOWNLOAD, rootUpdateElement);
        bootstrapClass     = XmlUtil.getAttribute(XPATH_BOOTSTRAP_CLASS, rootUpdateElement);
        updateAvailable    = XmlUtil.getAttribute(XPATH_UPDATE_AVAILABLE, rootUpdateElement);

        // The paths use no prefixes, so an empty namespace context is enough.
        xpuElements = XPathAdaptor.selectNodes(rootUpdateElement, XPATH_XPU_ELEMENT, new SimpleNamespaceContext());

        // Boolean(String) is true only for "true" in any letter case; a missing attribute (null)
        // or any other text gives false.
        isUpdateAvailable = (new Boolean(updateAvailable)).booleanValue();
        serverGuid        = XmlUtil.getAttribute(XPATH_SERVER_GUID, rootUpdateElement);
        // If reading this attribute throws, the exception is swallowed and the credentials stay
        // null.
        try {
            keyLibCredentials = XmlUtil.getAttribute(XPATH_SERVER_KEYLIB, rootUpdateElement);
        } catch(Exception e) {
            // Do nothing
        }
    }

    public String getBootstrapLocation() {
        return bootstrapLocation;
    }

    public String getBootstrapClass() {
        return bootstrapClass;
    }

    public boolean isUpdateAvailable() {
        return isUpdateAvailable;
    }

    /**
     * True when at least one Updates/XPU element matched.
     */
    public boolean isXPUAvailable() {
        return xpuElements.size() > 0;
    }

    public List getXPUElements() {
        return xpuElements;
    }

    public String getServerGuid() {
        return serverGuid;
    }

    public String getKeyLibCredentials() {
        return keyLibCredentials;
    }
}
