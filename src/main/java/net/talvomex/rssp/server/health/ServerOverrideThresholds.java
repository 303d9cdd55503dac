/*
 * Applies one-time threshold overrides from XML files in the configuration directory for the
 * recommended-install and appliance set-ups. For each matching file, each named "component"
 * element picks a sensor, and each "triggerContext" child either toggles that check's ignore flag
 * or supplies a full replacement threshold, which is then sent to the agent broker. A parsed file
 * is deleted afterwards, so its overrides are applied once.
 */
package net.talvomex.rssp.server.health;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.health.HealthCheckThreshold;
import net.talvomex.rssp.remote.interfaces.AgentBroker;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.server.ServerUtils;
import net.talvomex.rssp.server.health.io.XMLHealthCheckThresholdPersistenceReader;
import net.talvomex.rssp.utils.XPathAdaptor;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Class to reset appliance and recommended installation thresholds
 * from override files in the configuration directory.
 */
public class ServerOverrideThresholds {

    private static Logger logger = Logger.getLogger(ServerOverrideThresholds.class);

    /**
     * Both sets run if both conditions hold, recommended first, so appliance values win for any
     * trigger they share.
     */
    public static void overrideThresholds() {
        if (ServerUtils.isRecommendedInstall()) {
            overrideThresholdSet("recommended");
        }
        if (ServerUtils.isAppliance()) {
            overrideThresholdSet("appliance");
        }
    }

    private static File readFile(String setName) {
        String filePath;
        try {
            String configBaseDir = ServerUtils.getConfigurationProperty("iss.config.dir");
            // For example, set "appliance" resolves to <config
            // dir>/applianceOverrideThresholds.xml.
            filePath = configBaseDir + File.separator + setName + "OverrideThresholds.xml";
        } catch (ConfigBundleException e) {
            logger.error("Could not load config bundle: " + e);
            return null;
        }
        File file = new File(filePath);
        // A missing file or an unreadable config bundle gives null, and the caller then does
        // nothing.
        return file.exists() ? file : null;
    }

    private static void handleTrigger(Element triggerElement, Sensor sensor, AgentBroker aBroker) {
        try {
            String key = triggerElement.getAttributeValue("key");
            List<Element> thresholdElements = triggerElement.getChildren();
            HealthCheckThreshold defaultThreshold = sensor.getHealthCheckInfo().getCheckEntity(key).getThreshold();
            // With no child elements, only the "ignore" attribute matters, and it changes the
            // sensor's own threshold object in place; an empty or absent attribute leaves it
            // unchanged.
            if (thresholdElements == null || thresholdElements.size() == 0) {
                // ignore=[true|false]
                String isIgnore = triggerElement.getAttributeValue("ignore");
                if (isIgnore != null && isIgnore.length() > 0) {
                    defaultThreshold.setIgnore(Boolean.valueOf(isIgnore));
                }
            } else {
                HealthCheckThreshold threshold = XMLHealthCheckThresholdPersistenceReader.readThreshold(triggerElement, false);
                // The replacement threshold keeps the existing default settings, so only current
                // values come from the file.
                threshold.setDefaultSettings(defaultThreshold.getDefaultSettings());
                defaultThreshold = threshold;
            }
            aBroker.setRoleThresholdSettings(sensor.getId(), key, defaultThreshold);
        } catch (Exception e) {
            // Any failure, including an unknown key raising MissingCheckEntityException, affects
            // only this trigger; later triggers still run.
            logger.error("Could not override settings for role: " + sensor.getName(), e);
        }
    }

    private static void handleComponent(Element agentElement, AgentBroker aBroker) {
        String agentName = agentElement.getAttributeValue("name");
        // Components without a "name" are skipped.
        if (agentName == null) {
            return;
        }
        Sensor sensor = ServerSideRoleManager.getInstance().getSensor(agentName);
        List<Element> triggerElements = agentElement.getChildren("triggerContext");
        if (triggerElements != null) {
            for (Element triggerElement : triggerElements) {
                handleTrigger(triggerElement, sensor, aBroker);
            }
        }
    }

    private static void overrideThresholdSet(String setName) {
        File file = readFile(setName);
        if (file == null) {
            return;
        }
        AgentBroker aBroker = LocalServiceFacade.getServiceFacade().getAgentBroker();
        Document doc = null;
        try {
            // A parse failure returns before the delete, so a bad file stays in place and is
            // retried on the next call.
            doc = XmlUtil.parse(new FileInputStream(file));
        } catch (Exception e1) {
            logger.error("Error parsing override doc", e1);
            return;
        }
        // The XPath "//component" matches component elements at any depth.
        List<Element> agentElements = XPathAdaptor.selectNodes(doc.getRootElement(), "//component", null);
        if (agentElements != null && agentElements.size() > 0) {
            for (Element agentElement : agentElements) {
                handleComponent(agentElement, aBroker);
            }
        }
        // Deleted even when some triggers failed, since those failures were only logged.
        file.delete();
    }
}
