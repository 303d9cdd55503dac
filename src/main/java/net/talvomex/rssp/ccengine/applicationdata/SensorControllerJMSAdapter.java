/*
 * Publishes engine events to JMS topics through the JMSSender base class. SPCore updates, scan,
 * failover and action job status, group tree changes and agent manager status go out as object
 * messages; CRS notifications go out as JDOM-built XML text. A shared instance lives in a static
 * field: getInstance creates it lazily against localhost with the configured JNDI port, and
 * initialize replaces it with one bound to any server and port. Every send call sits inside a
 * catch of Exception that logs through CCEngine, so a failed send is not reported to the caller.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.net.InetAddress;
import java.net.UnknownHostException;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.entity.AMAgentStatusChangeMessage;
import net.talvomex.rssp.entity.CommandJobStatus;
import net.talvomex.rssp.entity.CommandJobStatusChanged;
import net.talvomex.rssp.entity.FailoverJobStatus;
import net.talvomex.rssp.entity.FailoverJobStatusUpdate;
import net.talvomex.rssp.entity.RemoteConsoleTreeChange;
import net.talvomex.rssp.entity.ScanJobStatusUpdate;
import net.talvomex.rssp.issdk.ScanStatus;
import net.talvomex.rssp.utils.jms.JMSSender;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/********************************************************************************
CLASS NAME: SensorControllerJMSAdapter
PURPOSE: Provide a simple interface for CCEngine to send messages to JMS bus.
  *********************************************************************************/

public class SensorControllerJMSAdapter extends JMSSender {


    /**
     * Shared instance returned by getInstance; stays null until initialize or the first
     * getInstance call sets it.
     */
    private static SensorControllerJMSAdapter theInstance = null;

	public SensorControllerJMSAdapter() {
	}
	/********************************************************************************
	FUNCTION NAME: initialize
	ARGUMENTS: server, port
	RETURN: void
	PURPOSE: create the shared instance for the given JNDI server and port
	************************************************************************************/
	public static void initialize(String server, int port) {
		// Replaces any existing shared instance; callers already holding the old reference keep
		// using it.
		theInstance = new SensorControllerJMSAdapter(server, port);
	}

    /**
     * Looks up the configuration bundle through the finder on every call and returns the value
     * stored under the given key.
     */
    protected static String getConfigProperty(String configKey) throws ConfigBundleException{
        ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
        ConfigBundle bundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
        return bundle.getConfigProperty(configKey);
    }

	/********************************************************************************
	FUNCTION NAME: getInstance
	ARGUMENTS:
	RETURN: SensorControllerJMSAdapter
	PURPOSE: singleton, default jndi port 1099
     *********************************************************************************/
	public static SensorControllerJMSAdapter getInstance() {
        if (theInstance == null) {
            // Default port when the configured value is missing or unusable. Example: "2099"
            // yields 2099, while "abc" throws NumberFormatException and leaves 1099. A
            // ConfigBundleException also leaves 1099.
            Integer jndiPort = 1099;
            try {
                jndiPort = Integer.valueOf(getConfigProperty("iss.server.jndi.port"));
            } catch (NumberFormatException nfe) {
                //ignore, use default of 1099
            } catch (ConfigBundleException cbe) {
            }

        int iJndiPort = jndiPort.intValue();

		// On this lazy path the server is always localhost; only the port comes from
		// configuration.
		initialize("localhost", iJndiPort);
        }
		return theInstance;
	}

	/********************************************************************************
	FUNCTION NAME: SensorControllerJMSAdapter
	ARGUMENTS: server, port
	RETURN: void
	PURPOSE: connect the sender to the given JNDI server and port
     *********************************************************************************/
	private SensorControllerJMSAdapter(String server, int port) {
		// Passes the server and port to JMSSender; reachable only through initialize.
		super(server, port);
	}
	/********************************************************************************
	FUNCTION NAME: publishSPCoreUpdateMessage
	ARGUMENTS: none
	RETURN: void
	PURPOSE: send update message (that SPCore has been updated)
     *********************************************************************************/
	public void publishSPCoreUpdateMessage() {
		try {
            // Starts with the SPCore IP address as the message text and replaces it with a host
            // name when reverse lookup succeeds.
            String msg = SPCoreComponent.getInstance().getIPAddress();
            try {
                // Any exception from the lookup is swallowed and the IP address is kept;
                // getHostName returns the address text itself when no name is found.
                String hostName =  InetAddress.getByName(msg).getHostName();
                if(hostName != null)
                    msg = hostName;
            }
            catch(Exception _e) {
                // host name lookup failed, keep the IP address
            }
            
            // The message carries the host name or IP and the label "SPCoreUpdate".
            IssMessage issMessage = new SPCoreUpdateJobShutdownServerMessage(msg,"SPCoreUpdate");

			CCEngine.debug("Sending a JMS message for SPCore Update job");
			sendObjectMessage("topic/SPCoreUpdate", issMessage, "SPCoreUpdate");
			CCEngine.debug("Sending a JMS message for SPCore Update job - completed");
		} catch (Exception e) {
			CCEngine.error("Exception while sending SPCore update message.", e);
		}
	}
	/**
	 * Builds a single IssMessage root element whose attributes describe the component's current
	 * and previous status, with no child elements. The result is serialized as XML text.
	 */
	private String createCrsMessage(IssComponent component) {
        Document casDocument = new Document();
        Element root = new Element("IssMessage");
		root.setAttribute("SensorRoleID", String.valueOf(component.getRoleID()));
		root.setAttribute("SensorName", component.getSensorName());
		root.setAttribute("SensorAddress", component.getIPAddress());
		// Reverse-resolves the component's IP address; the attribute is empty when the host is
		// unknown.
		root.setAttribute("SensorHostname", getDNSNameFromIP(component.getIPAddress()));
		root.setAttribute("SensorVersion", component.getFullVersion());
		root.setAttribute("NewStatusID", String.valueOf(component.getStatusWithECStatus()));
		root.setAttribute("OldStatusID", String.valueOf(component.getPreviousState()));
		// Integer division by 1000, so 1234567 becomes "1234".
		root.setAttribute("LastContactTime", String.valueOf(component.getLastContactAt()/1000L));
		root.setAttribute("SensorGUID", component.getGUID());

        casDocument.addContent(root);

        // Get XML as String
        XMLOutputter outputter = new XMLOutputter();
	// Setup output format
	Format format = outputter.getFormat();
	// Omits the XML declaration and uses two-space indent with CRLF line endings, so the text
	// starts directly with the IssMessage element.
	format.setOmitDeclaration(true);
	format.setIndent("  ");
	format.setLineSeparator("\r\n");
	outputter.setFormat(format);
	// Return XML Document as String
        return outputter.outputString(casDocument);
	}
	/**
	 * The message ID selects which attribute pair is written. Any ID other than the two named ones
	 * yields an IssMessage element with no attributes.
	 */
	private String createDBStatusCrsMessage(SPDatabase dbComponent, String messageID) {
        Document casDocument = new Document();
        Element root = new Element("IssMessage");
	if("DatabaseSizeMessageID".equals(messageID)) {
		root.setAttribute("DBStatusAvpParameter", "DatabaseSizeMessageID");
		root.setAttribute("DataFileStatus", dbComponent.getDataFileStatus());
	}
	else if("DatabasePurgeMessageID".equals(messageID)) {
		root.setAttribute("DBStatusAvpParameter", "DatabasePurgeMessageID");
		root.setAttribute("DatabasePurgeMessage", dbComponent.getPurgeMessage());
	}

        casDocument.addContent(root);

        // Get XML as String
        XMLOutputter outputter = new XMLOutputter();
	// Setup output format
	Format format = outputter.getFormat();
	format.setOmitDeclaration(true);
	format.setIndent("  ");
	format.setLineSeparator("\r\n");
	outputter.setFormat(format);
	// Return XML Document as String
        return outputter.outputString(casDocument);
	}
	/**
	 * The XML is built before the String overload's try block, so an exception while building
	 * reaches the caller.
	 */
	public void publishCentralAlertMessage(IssComponent component) {
		publishCentralAlertMessage(createCrsMessage(component));
	}
	public void publishDBStatusCentralAlertMessage(SPDatabase component, String messageID) {
		publishCentralAlertMessage(createDBStatusCrsMessage(component, messageID));
	}
	public void publishCentralAlertMessage(String messageStr) {
		try {
			CCEngine.debug("Sending a JMS message for CRS notification job \n" + messageStr);
			// Sent as a text message to topic/CrsNotification.
			sendTextMessage("topic/CrsNotification", messageStr, "CrsNotification");
			CCEngine.debug("Sending a JMS message for CRS notification job - completed");
		} catch (Exception e) {
			CCEngine.error("Exception while sending central alert message.", e);
		}
	}

	/**
	 * Returns an empty string when the address cannot be resolved.
	 */
	private static String getDNSNameFromIP(String iPaddress) {
		String strDNSName = "";
		try {
			InetAddress address = InetAddress.getByName(iPaddress);
			strDNSName = address.getHostName();
		}
		catch(UnknownHostException uhe) {
		}
		return strDNSName;
	}


	/********************************************************************************
	FUNCTION NAME: publishScanJobStatusMessage
	ARGUMENTS:
	RETURN: void
	PURPOSE: publish the scan job status JMS subject message
	 *********************************************************************************/
	public void publishScanJobStatusMessage(ScanStatus status) {
		try {
			// Scan, failover and action job updates all go to topic/CommandUpdate, so subscribers
			// to that topic receive all three kinds.
			ScanJobStatusUpdate msg = new ScanJobStatusUpdate(status, "JobStatusUpdated");
			CCEngine.debug("Sending a JMS message for scan job status \n" + status.toString());
			sendObjectMessage("topic/CommandUpdate", msg);
			CCEngine.debug("Sending a JMS message for scan job status - completed");
		} catch (Exception e) {
			CCEngine.error("Exception while sending scan job status message.", e);
		}

	}

	/********************************************************************************
	FUNCTION NAME: publishGroupChangeMessage
	ARGUMENTS:
	RETURN: void
	PURPOSE: publish the group change message JMS subject message
	 *********************************************************************************/
	public void publishGroupChangeMessage() {
		try {
	        IssMessage groupChanged = new RemoteConsoleTreeChange("", "treeChanged", null);


			CCEngine.debug("Sending a JMS message for group change ");
			sendObjectMessage("topic/SPGroupTreeChange", groupChanged);
			CCEngine.debug("Sending a JMS message for group change - completed");
		} catch (Exception e) {
			CCEngine.error("Exception while sending scan job status message.", e);
		}

	}

	/********************************************************************************
	FUNCTION NAME: publishFailoverJobStatusMessage
	ARGUMENTS: FailoverJobStatus
	RETURN: void
	PURPOSE: publish the failover job status JMS subject message
	 *********************************************************************************/
	public void publishFailoverJobStatusMessage(FailoverJobStatus status) {
		try {
			FailoverJobStatusUpdate msg = new FailoverJobStatusUpdate(status, "JobStatusUpdated");
			CCEngine.debug("Sending a JMS message for failover job status change");
			sendObjectMessage("topic/CommandUpdate", msg);
			CCEngine.debug("Sending a JMS message for failover job status change - completed");
		} catch (Exception e) {
			CCEngine.error("Exception while sending failover job status message.", e);
		}
	}

	/********************************************************************************
	FUNCTION NAME: publishActionJobStatusChangedMessage
	ARGUMENTS: ActionJob, iState
	RETURN: void
	PURPOSE: publish the new status of an action job
	 *********************************************************************************/
	public void publishActionJobStatusChangedMessage(ActionJob job, int iState) {
		try {
			// The role ID is set only when the job has an assigned component, and the XPU type
			// only when the action type is 8.
			CommandJobStatus status = new CommandJobStatus(job.getActionJobID(), iState);
			IssComponent component = job.getComponentAssigned();
			if (component != null) status.setRoleId(component.getRoleID());
			int actionType = job.getActionType();
			status.setActionType(actionType);
			if (actionType == 8) {
				status.setXpuType(job.getXpuType());
			}

			CommandJobStatusChanged msg = new CommandJobStatusChanged(status);
			// Logs the job ID and the readable form of the new state before sending.
			CCEngine.debug("Sending a JMS message for action job status change\njobid:" + job.getActionJobID() + ", status:" + ActionJobConstants.getJobStatusString(iState));
			sendObjectMessage("topic/CommandUpdate", msg);
			CCEngine.debug("Sending a JMS message for action job status change - completed");
		} catch (Exception e) {
			CCEngine.error("Exception while sending action job status message.", e);
		}
	}

	/********************************************************************************
	FUNCTION NAME: publishAMAgentStatusChangedMessage
	ARGUMENTS: String
	RETURN: void
	PURPOSE: send the changed status message of an agent manager managed agent
	 *********************************************************************************/
	public void publishAMAgentStatusChangedMessage(String amMessageString) {
		try {
			// Wraps the raw agent manager text unchanged into the message object sent to the agent
			// status topic.
			IssMessage msg = new AMAgentStatusChangeMessage(amMessageString);
			CCEngine.debug("Sending a JMS message for AM managed agent status change:\n" + amMessageString);
			sendObjectMessage("topic/AgentManagerAgentSTatusChange", msg);
			CCEngine.debug("Sending a JMS message for AM managed agent status change - completed");
		} catch (Exception e) {
			CCEngine.error("Exception while sending a JMS message for AM managed agent status change.", e);
		}
	}
}
