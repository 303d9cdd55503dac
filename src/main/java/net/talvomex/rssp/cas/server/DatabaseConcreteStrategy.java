package net.talvomex.rssp.cas.server;

import net.talvomex.rssp.cas.CsConstants;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * Strategy of a rule on database status messages. A database size message
 * (DBStatusAvpParameter DatabaseSizeMessageID) only passes when its size (DataFileStatus, in
 * percent) reaches the rule's DatabaseSizeThreshold, read from the rule's enabled DatabaseAlert
 * element; other database messages always pass.
 */
public class DatabaseConcreteStrategy implements ComponentRuleStrategy
{
	private transient Logger logger = Logger.getLogger("net.talvomex.rssp.cas");

	private int databaseSizeThreshold = -1;
	private boolean databaseSizeThresholdInitialized = false;

	public void initAuxiliaryRuleConstraints(Element ruleElement)
	{
		try {
			Element alert = (Element) XPath.selectSingleNode(ruleElement, ".//DatabaseAlert");
			// The threshold counts only while the alert is enabled; otherwise it stays uninitialized.
			if (alert != null && "true".equals(alert.getAttributeValue("enabled"))) {
				String threshold = alert.getAttributeValue("DatabaseSizeThreshold");
				if (threshold != null && threshold.trim().length() > 0) {
					databaseSizeThreshold = Integer.parseInt(threshold.trim());
					databaseSizeThresholdInitialized = true;
				}
			}
		} catch (JDOMException e) {
			logger.debug("Cannot read the database alert of the rule: " + e.getMessage());
		} catch (NumberFormatException e) {
			logger.debug("Invalid value for Database Size Threshold: " + e.getMessage());
		}
	}

	public boolean checkAuxiliaryRuleConstraints(CAEvent caEvent)
	{
		if (!CsConstants.DATABASE_AVP_PARAMETER_TAG_VALUE.equals(caEvent.getAttribute(CsConstants.DATABASE_AVP_PARAMETER_TAG))) {
			return true;
		}
		if (!databaseSizeThresholdInitialized) {
			return false;
		}
		String dbFileStatus = caEvent.getAttribute(CsConstants.DATABASE_FILE_STATUS_TAG);
		if (dbFileStatus == null || dbFileStatus.trim().length() == 0) {
			return false;
		}
		try {
			int currentDBSize = Integer.parseInt(dbFileStatus.trim());
			logger.debug("Value for Database Size: " + currentDBSize + " threshold = " + databaseSizeThreshold);
			return currentDBSize > -1 && currentDBSize >= databaseSizeThreshold;
		} catch (NumberFormatException e) {
			logger.debug("Invalid value for Database Size: " + dbFileStatus + "\n" + e.getMessage());
			return false;
		}
	}
}
