/*
 * Routes remote console requests onto local data stores, DAOs, the command engine, a licensing
 * service proxy and JMS topics. These requests cover agents, components, command jobs, policy and
 * response repository items, binary data, licenses, logs and server utilities. The constructor
 * builds every store once, and most public methods then delegate to one of them. Many methods
 * first check a permission through PermissionUtil, and several agent changes are announced on the
 * "topic/CommandUpdate" topic after they are persisted. Binary data requests are dispatched by
 * type, either to text listings assembled here from the database or to stored rows. Each licensing
 * service call builds a fresh proxy from configuration and secure properties.
 */
package net.talvomex.rssp.remote.impl;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.jms.JMSException;
import javax.naming.NamingException;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.cml.LicenseRequest;
import net.talvomex.rssp.cml.LicenseResponse;
import net.talvomex.rssp.cml.licensingservice.LicenseComplianceMessages;
import net.talvomex.rssp.cml.licensingservice.LicenseSet;
import net.talvomex.rssp.cml.licensingservice.LicensingServiceProxy;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.constants.BinaryDataConstants;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.db.AgentDao;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.BinaryDAO;
import net.talvomex.rssp.db.BinaryDataDAO;
import net.talvomex.rssp.db.BlackIceVersionDAO;
import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBAccessManager;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.DBSIAgentHealthLogs;
import net.talvomex.rssp.db.GroupDao;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.VersionDAO;
import net.talvomex.rssp.entity.ADGroupCommand;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.AgentAdded;
import net.talvomex.rssp.entity.AgentDeleted;
import net.talvomex.rssp.entity.AutoGroupHostsCommand;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.CommandJob;
import net.talvomex.rssp.entity.DesktopLicense;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.FO_DistributeKeysCommand;
import net.talvomex.rssp.entity.FO_ExportCommand;
import net.talvomex.rssp.entity.FO_ImportCommand;
import net.talvomex.rssp.entity.FO_ManageSensorsCommand;
import net.talvomex.rssp.entity.FO_ReleaseSensorsCommand;
import net.talvomex.rssp.entity.ForceAgentUpdateCommand;
import net.talvomex.rssp.entity.GenericCommand;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.IssComponent;
import net.talvomex.rssp.entity.IssLicense;
import net.talvomex.rssp.entity.Messages;
import net.talvomex.rssp.entity.Policy;
import net.talvomex.rssp.entity.PolicyDeployedMessage;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.Response;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.SPCoreEnum;
import net.talvomex.rssp.entity.ScanCommand;
import net.talvomex.rssp.entity.SecureSyncSiteChange;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.TaskCommand;
import net.talvomex.rssp.entity.UnlicensedStrategy;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.BinaryDataStoreException;
import net.talvomex.rssp.entity.exceptions.CommandJobException;
import net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException;
import net.talvomex.rssp.entity.exceptions.LicenseDataStoreException;
import net.talvomex.rssp.entity.exceptions.PropertyFileDataStoreException;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.report.ReportSchedule;
import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.issdk.IssdkException;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.AuthenticationException;
import net.talvomex.rssp.security.IdentificationToken;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.security.server.UserSecurityManager;
import net.talvomex.rssp.server.AppServerWindowsEventLogs;
import net.talvomex.rssp.server.CommandEngine;
import net.talvomex.rssp.server.CommandEngineDbImpl;
import net.talvomex.rssp.server.LicenseDataStore;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.server.PolicyDataStore;
import net.talvomex.rssp.server.PropertyFileDataStore;
import net.talvomex.rssp.server.ResponseDataStore;
import net.talvomex.rssp.server.SPServerLogLevelManager;
import net.talvomex.rssp.server.SensorDataStore;
import net.talvomex.rssp.server.SensorServicesAPI;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.server.SiteServicesAPI;
import net.talvomex.rssp.server.foldersync.FolderSyncManager;
import net.talvomex.rssp.utils.IssChecksum;
import net.talvomex.rssp.utils.PropertyException;
import net.talvomex.rssp.utils.jms.JMSSender;
import net.talvomex.rssp.web.security.WebAuthTokenRepository;

import org.apache.log4j.Logger;

/**
 * Serves the CommandBroker interface, using the inherited getConfigProperty and getSecureProperty
 * for installation paths and licensing service credentials. The stores held in the fields below
 * are created once per broker and shared by every method, so every method reads and writes through
 * the same store instances.
 */
public class CommandBrokerImpl extends AbstractBroker implements CommandBroker {

    /**
     * Platform line separator that ends each row of the text listings built for binary data
     * (version index, license keys, desktop controllers), so row endings differ between Windows
     * and other hosts.
     */
    protected static String lineSeparator = System.getProperty("line.separator");
    /**
     * Assigned in the constructor from the runtime class name, so a subclass logs under its own
     * category; it is null until the constructor runs.
     */
    private Logger logCategory = null;
    /**
     * Kept only for getAllPendingJobs and cancelAllPendingJobs, which reach the policy and report
     * brokers through it; other methods look the facade up through
     * LocalServiceFacade.getServiceFacade() instead.
     */
    private ServiceFacade facade;
    protected SensorDataStore sensorDataStore;
    protected CommandEngine commandEngine;
    protected PolicyDataStore policyDataStore;
    protected ResponseDataStore responseDataStore;
    protected PropertyFileDataStore propertyFileDataStore;
    protected LicenseDataStore licenseDataStore;
    protected FolderSyncManager folderSyncManager;
    /**
     * Shared helper for the DBSI health log methods: agent properties log download, component
     * health log download and deletion of the generated files.
     */
    protected DBSIAgentHealthLogs downloadDBSIHealthLogs;
    /**
     * Used only by downloadAppServerWindowsEventLog to write the application server's event log
     * into the sync temp directory.
     */
    protected AppServerWindowsEventLogs downloadWindowsEventLogs;

    /**
     * Resource path handed with every request to SiteServicesAPI in submitSiteServicesRequest.
     */
    private static final String RESOURCE_SITE_SERVICES = "/iss/site_services";
    /**
     * Separator passed to BinaryDAO so that the host groups come back as one comma-joined byte
     * array.
     */
    private static final String TOKENIZER_COMMA = ",";
    /**
     * Field separator for the pipe-delimited listings; besides license keys it also separates the
     * desktop controller rows.
     */
    private static final String TOKENIZER_LICENSE_KEYS = "|";
    /**
     * Text that serverUtilTriggerLogic compares against the String parameter of a server utility
     * message before it writes a debug line.
     */
    private static final String MESSAGE_LOG_DEBUG = "log.debug";

    /**
     * Builds every data store with the same "C_DATABASE" selector and gives the command engine the
     * facade. A ServiceException from any factory call leaves the broker unconstructed, so callers
     * never see a partly built instance.
     */
    public CommandBrokerImpl(ServiceFacade facade) throws ServiceException {
        this.facade = facade;
        logCategory = Logger.getLogger(getClass().getName());

        //create data stores
        sensorDataStore = SensorDataStore.createInstance("C_DATABASE");
        commandEngine = new CommandEngineDbImpl(facade);
        policyDataStore = PolicyDataStore.createInstance("C_DATABASE");
        responseDataStore = ResponseDataStore.createInstance("C_DATABASE");
        propertyFileDataStore = PropertyFileDataStore.createInstance("C_DATABASE");
        licenseDataStore = LicenseDataStore.createInstance("C_DATABASE");
        folderSyncManager = new FolderSyncManager();
        downloadDBSIHealthLogs = new DBSIAgentHealthLogs();
        downloadWindowsEventLogs = new AppServerWindowsEventLogs();

        // The creation notice is rendered only when INFO is enabled, to avoid building the
        // localized message otherwise.
        if (logCategory.isInfoEnabled()) {
            LocalizedMessage msg = new LocalizedMessage("CommandBrokerImpl.ObjectsCreated");
            logCategory.info(msg.renderMessage());
        } // end if
    }
    
    /**
     * Shared error logger: writes the exception's toString at error level and the full stack trace
     * only when DEBUG is on. It never rethrows, so callers decide whether to throw.
     */
    private void log(Exception ex){
        logCategory.error(ex.toString());
        if (logCategory.isDebugEnabled()) {
            logCategory.debug(new LocalizedMessage("Common.StackTrace"), ex);
        }
    }

    /**
     * Discovers the software on each host through queryHostForSensors, attaches the host to each
     * result and persists a clone of every sensor, pointing it at the chosen event collector where
     * that applies. The returned map is keyed by host NIC id and holds the lists as discovered,
     * with the host set. For example, two hosts with three and one items of software give two
     * entries of three and one SensorInfo. If two hosts share a NIC id, the later host's list
     * replaces the earlier one.
     */
    public Map autoRegisterSoftware(List hostList, SensorInfo selectedEventCollector) throws ServiceException {

        // The selected collector's role must be a Sensor; any other role type fails this cast with
        // ClassCastException before anything is queried or saved.
        Sensor selectedEventSinkType = (Sensor) selectedEventCollector.getRole();

        logCategory.debug("autoRegisterSoftware():BEGIN");
        logCategory.debug(MessageFormat.format(
            "- EventCollector, ID={0}, HostID={1}", 
            new Object[]{selectedEventCollector.getComponentId(), new Integer(selectedEventCollector.getHostId().intValue())}));

        //remember the software that we found
        Map newSoftwareMap = new HashMap();
        // The catch only logs and rethrows. Sensors already saved for earlier hosts stay saved
        // when a later host fails.
        try {
            // query the various hosts for the software on them
            for (Iterator it = hostList.iterator(); it.hasNext(); ) {
                //iterate through the list of hosts and try to find the agents
                //on them
                Host currentHost = (Host) it.next();

                logCategory.debug(MessageFormat.format(
                    "- - SoftwareHost, IP={0}, HostID={1}", 
                    new Object[]{currentHost.getIpAddress(), currentHost.getNicId()}));

                // Throws OperationFailedException when the ISSDK query fails, which ends the whole
                // loop for all remaining hosts.
                List<SensorInfo> hostSoftwareList = queryHostForSensors(currentHost.getIpAddress());

                //having found the list of software, interrogate each
                for (int i = 0; i < hostSoftwareList.size(); i++) {

                    SensorInfo currentSoftware = hostSoftwareList.get(i);

                    logCategory.debug(MessageFormat.format(
                        "- - - SoftwareInstance, ID={0}, RoleID={1}, GUID={2}",
                        new Object[]{
                            currentSoftware.getComponentId(),
                            new Integer(currentSoftware.getRole().getId()),
                            currentSoftware.getGuid()}));

                    //the software does not have the host set from querying ISSDK
                    currentSoftware.setHost(currentHost);

                    //if the currentSoftware is not a sensor then we don't need to
                    //do anything more with it.
                    if (currentSoftware.getRole().isSensor()) {
                        //make a clone
                        SensorInfo sensorInfo = currentSoftware.clone();
                        // The clone's role is cast to Sensor; the isSensor test above is what
                        // makes this cast hold.
                        Sensor sensor = (Sensor) sensorInfo.getRole();

                        logCategory.debug("- - - - SensorInfoID=" + sensorInfo.getComponentId());
                        //Check if this sensor reports to the selected event collector type
                        if (sensor.reportsTo(selectedEventSinkType)) {
                            // Only a sensor that reports to the selected collector type and cannot
                            // configure its own resource list gets the collector id. Any other
                            // sensor is saved with whatever collector id its clone already
                            // carried.
                            if (!sensor.canConfigureResourceList()) {
                                //set its EventCollector ID
                                logCategory.debug("- - - - - EventCollectorID=" + selectedEventCollector.getComponentId());
                                // The id is set on the clone, which is persisted through
                                // setSensorInfo (and so checked for WRITE_AGENT on its host). The
                                // SensorInfo kept in the returned map is not changed by this.
                                sensorInfo.setEventCollectorComponentId(selectedEventCollector.getComponentId());
                            }
                        } // end if

                        //having made whatever changes necessary, persist the object
                        setSensorInfo(sensorInfo);
                    } // end if

                }

                //we have updated the list of sensors in this list, so put it in a
                //Map, with the Host's ID as the key
                newSoftwareMap.put(currentHost.getNicId(), hostSoftwareList);
            } // end for

            // Hosts that yield no software still get an entry, mapped to an empty list.
            return newSoftwareMap;

        } catch (ServiceException e) {
            log(e);
            throw e;
        } // end try-catch

    }

    	/**
    	 * Asks ISSDK for the sensors on one IP address and turns each into a SensorInfo holding
    	 * the role, the sensor name and the GUID. Sensors whose type maps to no known role are
    	 * dropped, so the list can be shorter than what ISSDK returned, or empty. The host is not
    	 * set here; autoRegisterSoftware sets it afterwards. An IssdkException becomes an
    	 * OperationFailedException whose localized message carries the ISSDK error text.
    	 */
    	public List<SensorInfo> queryHostForSensors(String hostIpAddress) throws ServiceException {
// Query for software to ISSDK for a given host's IP address
        ArrayList<SensorInfo> sensorList = new ArrayList<SensorInfo>();
    	try {
            Vector vecSensors = net.talvomex.rssp.issdk.Sensor.getSensorsOnHost(hostIpAddress);

            // Create sensor object for each and populate them with the appropriate data
            for (Iterator iterator = vecSensors.iterator(); iterator.hasNext(); ) {
                net.talvomex.rssp.issdk.Sensor sensor = (net.talvomex.rssp.issdk.Sensor) iterator.next();
                // Resolves the ISSDK sensor type to a server-side role. A null result means the
                // type is not known to the role manager.
                Role role = ServerSideRoleManager.getInstance().getSensor(sensor.getSensorType());

                //if sensor type is invalid, skip
                if (role == null) {
                    continue;
                }

                // A new SensorInfo is built with -1 as its last constructor argument rather than a
                // stored id.
                SensorInfo si = new SensorInfo(role, sensor.getSensorName(),- 1);
                si.setSensorGuid(sensor.getGUID());
                sensorList.add(si);
            }
    	}	catch (IssdkException issdke) {
            LocalizedMessage msg =
            	new LocalizedMessage("CommandBrokerImpl.IssdkCommFailed", issdke.getMessage());
            OperationFailedException e = new OperationFailedException(msg);
			throw e;
        }
        return sensorList;
    } // queryHostForSensors

    /**
     * The getters below hand their arguments straight to the sensor data store, with no permission
     * check in this class.
     */
    public SensorInfo getSensorInfo(Integer sensorId) throws ServiceException {
        return sensorDataStore.getSensorInfo(sensorId);
    }

    /**
     * Resolves the identity object through the static SensorServicesAPI by GUID rather than
     * through the sensor store.
     */
    public Object getSensorIdentityObject(String sensorGuid) throws ServiceException {
        return SensorServicesAPI.getAgentIdentityObject(sensorGuid);
    }

    public List getSensorInfoList(Integer hostId) throws ServiceException {
        return sensorDataStore.getSensorInfoList(hostId);
    }

    public List getSensorInfoListByRole(Integer roleId) throws ServiceException {
        return sensorDataStore.getSensorInfoListByRole(roleId);
    }

    public Map getSensorCountByRole() throws ServiceException {
        return sensorDataStore.getSensorCountByRole();
    }

    public boolean foundAgentVersion(Integer roleId, String minVersionReq) throws ServiceException {
        return sensorDataStore.foundAgentVersion(roleId, minVersionReq);
    }

    public List getSensorsForEventCollector(Integer ecComponentID) throws ServiceException {
        return sensorDataStore.getSensorsForEventCollector(ecComponentID);
    }

    /**
     * Saves an agent only if the caller has WRITE_AGENT on the agent's host; otherwise it throws
     * PermissionSecurityException and nothing is written. It returns the object the store hands
     * back, which callers such as reassignEventCollector collect in place of the object they
     * passed in.
     */
    public SensorInfo setSensorInfo(SensorInfo sensorInfo) throws ServiceException {
        if (PermissionUtil.checkPermission(PermissionUtil.WRITE_AGENT, sensorInfo.getHost())) {
            return sensorDataStore.setSensorInfo(sensorInfo);
        } else {
            throw new PermissionSecurityException(new LocalizedMessage(
                "PermissionDenied.agentsmodify.message"), 
                PermissionUtil.WRITE_AGENT);
        } // end if
    }

        /**
         * Returns the DAO objects themselves rather than value copies; downloadComponentHealthLog
         * reads their component ids.
         */
        public Vector<IssComponentDAO> getAllComponents()
        	throws OperationFailedException{
            return IssComponentDAO.getAllComponentDAO();
        }

        /**
         * Loads the component row by id through the DAO constructor and copies every field into a
         * plain IssComponent value object, so callers never hold the DAO. A null id fails on
         * intValue, and a database failure surfaces as DBSException.
         */
        public IssComponent getComponent (Integer componentId) throws DBSException {
            IssComponentDAO component = new IssComponentDAO(componentId.intValue());
            IssComponent dumbDataObject =
                new IssComponent(component.getComponentID(), component.getGUID(), component.getCoreGUID(),
                                 component.getAvailableXPU(), component.getDaemonPort(), component.getEventCollectorID(),
                                 component.getEventPort(), component.getEventSourcePort(), component.getHostID(),
                                 component.getIPAddress(), component.getLastInstalledXPU(),
                                 component.getXpuContentDate(), component.getLastModifiedAt(),
                                 component.getLastModifiedBy(), component.getLastPushedPolicyID(),
                                 component.getLastResponseID(), component.getLicenseState(), component.getLoggingLevel(),
                                 component.getMasterConsole(), component.getPolicyFileName(),
                                 component.getResponseFileName(), component.getSensorName(), component.getSensorType(),
                                 component.getStateDescription(), component.getStatus(), component.getVersion(),
                                 component.getRoleID(), component.getRoleClassName(), component.getECStatus(),
                                 component.getECStateDescription(), component.getOptionFlag(),
                                 component.getEventCollectorName());

            return dumbDataObject;
        }

        /**
         * Stores the new option flag. When the flag is not a managed one, it also forces the
         * status to not-managed in the same update. Database errors are printed to standard error
         * and not rethrown, so the caller cannot tell whether the update happened.
         */
        public void updateComponentOptionFlag(Integer componentToUpdateId, Integer optionFlag) {
            try {
                IssComponentDAO component = new IssComponentDAO(componentToUpdateId.intValue());
                component.setOptionFlag(optionFlag);
                // Only the unmanaged case touches the status; switching a component back to
                // managed leaves its status as it was.
                if (!OptionFlag.isManaged(optionFlag))
                    component.setStatus(ComponentConstants.STATUS_NOT_MANAGED);
                component.update();
            } catch (DBSException dbse) {
				dbse.printStackTrace();
            }
        }

        /**
         * Same load, set and update pattern as the option flag update. A failure is only printed,
         * never reported to the caller.
         */
        public void updateComponentLoggingLevel(Integer componentId, Integer newLoggingLevel) {
            try {
                IssComponentDAO component = new IssComponentDAO(componentId.intValue());
                component.setLoggingLevel(newLoggingLevel);
                component.update();
            } catch (DBSException dbse) {
				dbse.printStackTrace();
            }
        }
        
        /**
         * Moves agents to a policy group. The caller needs the setPolicyGroup action on every
         * agent's host, and the first denial stops checking and throws. An empty list also throws
         * PermissionSecurityException, because allowed starts false and is only set inside the
         * loop. Once allowed, the agents are updated in one JPA transaction and the resulting
         * deployments are broadcast.
         */
        public void updatePolicyGroup(List sensorInfoList, Group group) throws ServiceException {

            boolean allowed = false;
            Iterator i = sensorInfoList.iterator();
            while (i.hasNext()) {
                Agent agent = (Agent) i.next();
                Host host = agent.getHost();
                // We have to add all the groups for the host
                // for the permission check to work
                List listOfGroups = 
                    LocalServiceFacade.getServiceFacade()
                    .getGroupBroker().getGroupsForHost(host);
                Iterator iter = listOfGroups.iterator();
                
                while (iter.hasNext()) {
                    host.addGroupId((Integer) iter.next());
                }
                // The action permission is taken from the agent's own role, so agents of different
                // types can need different permissions for the same action.
                allowed = PermissionUtil.checkPermission(agent.getRole().getPermission
                                               ("/st:SensorType/st:Actions/st:Subject/st:Sensor" +
                                                     "/st:Action[@Name=''{0}'']",
                                                     "iss.menu.action.agent.setPolicyGroup"), host);
                if (!allowed) {
                    break;
                }
            }
            if (allowed) {
                // Starts the transaction before any DAO is created on the entity manager. The
                // group is reloaded by id so that the DAO works with a managed entity; from here
                // on the group parameter refers to that reloaded instance.
                JpaSessionManager.manageTransaction();
                AgentDao agentDao = new AgentDao(JpaSessionManager.getEntityManager());
                group = new GroupDao(JpaSessionManager.getEntityManager()).find(group.getId().intValue());
                    List<PolicyDeployment> deployments = agentDao.updatePolicyGroup(sensorInfoList, group);
                JpaSessionManager.commitTransaction();
                    try {
                        // Sent only after the commit, so listeners hear only about persisted
                        // deployments. A naming or JMS failure is thrown as ServiceException even
                        // though the database change is already committed.
                        LocalServiceFacade.getServiceFacade().getJMSSender().sendObjectMessage("topic/CommandUpdate", new PolicyDeployedMessage(deployments));
                    } catch (NamingException e) {
                        throw new ServiceException(e);
                    } catch (JMSException e) {
                        throw new ServiceException(e);
                    }
            } else {
                throw new PermissionSecurityException(new LocalizedMessage(
                       "PermissionDenied.setpolicygroup.message"));
            }
        }

        /**
         * Deletes agents in two passes. The first pass checks WRITE_AGENT for all of them, so a
         * single denial deletes nothing. The second pass deletes each agent and, for unlicensed
         * agents, removes it from the licensing service. A single deletion event for the whole
         * list is broadcast at the end.
         */
        public void deleteSensorInfos(List<SensorInfo> sensorInfos) throws ServiceException {

        // check the permission for every agent before deleting any of them
        for (SensorInfo sensorInfo : sensorInfos ){
            if (!PermissionUtil.checkPermission(PermissionUtil.WRITE_AGENT,
                                                    sensorInfo.getHost())) {
                throw new PermissionSecurityException(new LocalizedMessage(
                    "PermissionDenied.message", PermissionUtil.WRITE_AGENT),
                                                          PermissionUtil.WRITE_AGENT);
            }
        }

            for (SensorInfo sensorInfo : sensorInfos ){
                // The component is read before its agent is deleted, so that its GUID or component
                // id is still available for the licensing request below.
                IssComponent component =
                    getComponent(new Integer(sensorInfo.getComponentId().intValue()));
                sensorDataStore.deleteSensorInfo(sensorInfo);
                Sensor sensor = ((Sensor) sensorInfo.getRole());
                // Only agents whose sensor type uses UnlicensedStrategy are removed from the
                // licensing service. A licensing failure throws and stops the loop, leaving the
                // earlier agents deleted and no broadcast sent.
                if (sensor.getLicenseStrategy() instanceof UnlicensedStrategy) {
                    deleteSensorInfoFromLicensingService(component);
                }
            }
            // The broadcast happens once, after every deletion; broadcast errors are only logged.
            JMSSender sender = LocalServiceFacade.getServiceFacade().getJMSSender();
            broadcastSensorDeleted(sender, sensorInfos);

        } // end deleteSensorInfos

        /**Broadcasts that the given agents have been deleted.
         */
        private void broadcastSensorDeleted(JMSSender sender, List<SensorInfo> sensorInfos){
                AgentDeleted agentDeleted = new AgentDeleted(sensorInfos);
                try {
                    sender.sendObjectMessage("topic/CommandUpdate", 
                        agentDeleted, "agentDeleted");
                } catch (NamingException e) {
                    logCategory.error(e);
                } catch (JMSException e) {
                    logCategory.error(e);
                }
        }

        /**
         * Counterpart for newly added agents, tagged "agentAdded". It takes the JMS sender from
         * the local service facade itself, and send failures are only logged.
         */
        public void broadcastSensorsAdded(List<SensorInfo> sensorInfos) {
            AgentAdded agentAdded = new AgentAdded(sensorInfos);
            JMSSender sender = LocalServiceFacade.getServiceFacade().getJMSSender();
            try {
                sender.sendObjectMessage("topic/CommandUpdate", agentAdded, "agentAdded");
            } catch (NamingException e) {
                logCategory.error(e);
            } catch (JMSException e) {
                logCategory.error(e);
            }
        }

    /**
     * Sends a LicenseRequest with "0" as its first argument and the component's GUID or id as its
     * second. A response that reports failure is only logged. Configuration, URL and I/O failures
     * are logged and rethrown as ServiceException.
     */
    private void deleteSensorInfoFromLicensingService(IssComponent component)
       throws ServiceException {

        try {
            LicensingServiceProxy proxy = getLicensingProxy();
            LicenseRequest request =
                new LicenseRequest("0", component.getGuidOrComponentID());
            logCategory.debug(request.asString());
            LicenseResponse response = proxy.sendRequest(request);
            logCategory.debug(response.asString());
            if (!response.isSuccess()) {
                logCategory.error("Received a failed license request when trying to delete agent " + component.getGUID());
                logCategory.error(response.asString());
            }
        } catch (MalformedURLException e) {
            log(e);
            throw new ServiceException(e);
        } catch (IOException e) {
            log(e);
            throw new ServiceException(e);
        } catch (ConfigBundleException e) {
            log(e);
            throw new ServiceException(e);
        }
   }

    /**
     * Reads the service URL from configuration and the user and password from secure properties,
     * then builds a new proxy on every call. A malformed configured URL surfaces as
     * MalformedURLException from the URL constructor.
     */
    private LicensingServiceProxy getLicensingProxy()
          throws ConfigBundleException, MalformedURLException, OperationFailedException,
                 PermissionSecurityException {

        String url = getConfigProperty("iss.license-service.url");
	    String user = getSecureProperty("iss.licensing-service.user");
	    char password[] = getSecureProperty("iss.licensing-service.password").toCharArray();

	    LicensingServiceProxy proxy = new LicensingServiceProxy(
            new URL(url), user, password);

	    return proxy;
    }

    /**
     * The permission check runs before the engine sees the command, so a denied command is never
     * queued.
     */
    public void issueCommand(net.talvomex.rssp.entity.AbstractCommand command) throws ServiceException {
        checkCommandPermission(command);
        commandEngine.issueCommand(command);
    } // end issueCommand

    /**
     * The methods down to setStatusTask pass their arguments unchanged to the command engine. The
     * asset variant calls the engine's asset tab query.
     */
    public AbstractCommand getCommand(CommandJob commandJob) throws ServiceException {
        return commandEngine.getCommand(commandJob);
    }
	/* (non-Javadoc)
	 * @see net.talvomex.rssp.remote.interfaces.CommandBroker#getAssetCommandJobs(Date, List, List, List)
	 */
	public List getAssetCommandJobs(Date begin, 
			List groups, List siteRanges, List hosts) throws ServiceException {
		return commandEngine.getAssetTabCommandJobs(begin,
				groups, siteRanges, hosts);
	}
	/* (non-Javadoc)
	 * @see net.talvomex.rssp.remote.interfaces.CommandBroker#getAgentCommandJobs(Date, List)
	 */
	public List getAgentCommandJobs(Date begin, List agents) throws ServiceException {
		return commandEngine.getAgentCommandJobs(begin, agents);
	}

	public List getGroupCommandJobs(Date begin, List groups)
			throws ServiceException {

		return commandEngine.getGroupCommandJobs(begin, groups);
	}

	public List getSiteCommandJobs(Date begin) throws ServiceException {

		return commandEngine.getSiteCommandJobs(begin);
	}

	public List getReportCommandJobs(Date begin, List reportTemplates, List groups) throws ServiceException {

		return commandEngine.getReportCommandJobs(begin, reportTemplates, groups);
	}

	/**
	 * @see net.talvomex.rssp.remote.interfaces.CommandBroker#getRepositoryItemCommands(net.talvomex.rssp.entity.RepositoryItem)
	 */
	public List getRepositoryItemCommands(
		RepositoryItem repositoryItem) throws ServiceException{

			return commandEngine.getRepositoryItemCommands(repositoryItem);
	}

	public AbstractCommand getCommandJobForActionJobID(Object actionJobID) throws ServiceException {
		return commandEngine.getCommandJobForActionJobID(actionJobID);
	}

        public List getSubtasks(String taskId, String instanceId, Integer activeFlag, Integer finishedFlag) throws ServiceException {
        	return commandEngine.getSubtasks(taskId, instanceId, activeFlag, finishedFlag);
        }

        public void rerunTask(String taskId, String instanceId) throws ServiceException {
            commandEngine.rerunTask(taskId, instanceId);
        }
        
        public void setStatusTask(TaskCommand taskCommand, Integer status) throws ServiceException {

        	commandEngine.setStatusTask(taskCommand, status);
        }

    /**
     * Site Services API
     */
    public byte[] submitSiteServicesRequest(byte[] request) throws ServiceException {

        // Creates a new SiteServicesAPI for each request and forwards the raw request bytes under
        // the site services resource path, returning the raw response bytes.
        SiteServicesAPI siteServicesAPI = new SiteServicesAPI();
        return siteServicesAPI.submitRequest(
            RESOURCE_SITE_SERVICES, request);
    } // end submitSiteServicesRequest

    /**
     * Deletion is left to the command engine; a CommandJobException reaches the caller unchanged.
     */
    public void deleteCommandJobs(List commandJobs) throws CommandJobException {
        commandEngine.deleteCommandJobs(commandJobs);
    }

    /**
     * Requires Policy Write on the item's ACL. It returns the stored contents of a policy or
     * response and null for any other kind of item.
     */
    public ByteArray getRepositoryItemContents(RepositoryItem item)
        throws OperationFailedException,ServiceException{
        PermissionUtil.checkPermission(item.getAclId(), 
        	new AclPermission("Policy","Write"));
        // isInstance on a new Policy is true only when the item's runtime class is Policy itself
        // or a supertype of Policy. So an item whose class is a subclass of Policy does not take
        // this branch and falls to the Response test.
        if (item.getClass().isInstance(new Policy())) {
            return policyDataStore.getPolicyContents((Policy) item);
        } else {
	        if (item.getClass().isInstance(new Response())) {
	            return responseDataStore.getResponseContents((Response) item); 
	        } else {
	        			return null;
	        }
        }
    }

    /**
     * Updates only the metadata of a policy or response, using the same class test as the contents
     * lookup. Other items yield null, and an invalid item is reported as OperationFailedException.
     */
    public RepositoryItem updateRepositoryItem(RepositoryItem item) throws ServiceException {
        PermissionUtil.checkPermission(item.getAclId(), 
        	new AclPermission("Policy","Write"));
        try{
	        if (item.getClass().isInstance(new Policy())) {
	            return policyDataStore.updatePolicy((Policy) item);
	        } else {
		        if (item.getClass().isInstance(new Response())) {
		            return responseDataStore.updateResponse((Response) item);
		        } else {
		        	return null;
		        }
	        }
        } catch (InvalidRepositoryItemException e){
            throw new OperationFailedException(e);
        }
    }

    /**
     * Same dispatch as the metadata-only update, but also replaces the stored contents with
     * itemContents.
     */
    public RepositoryItem updateRepositoryItem(RepositoryItem item, 
                                               ByteArray itemContents) throws ServiceException {
        PermissionUtil.checkPermission(item.getAclId(), 
        	new AclPermission("Policy","Write"));
        try{
	        if (item.getClass().isInstance(new Policy())) {
	            return policyDataStore.updatePolicy((Policy) item, itemContents);
	        } else {
		        if (item.getClass().isInstance(new Response())) {
		            return responseDataStore.updateResponse((Response) item, itemContents);
		        } else {
		        	return null;
		        }
	        }
        } catch (InvalidRepositoryItemException e){
            throw new OperationFailedException(e);
        }
    }

    /**
     * Unlike the update methods, the Policy branch here uses instanceof, so a Policy subclass is
     * created as a policy. Response still uses the exact-class style test. Any other item yields
     * null.
     */
    public RepositoryItem createRepositoryItem(RepositoryItem item, 
                                               ByteArray itemContents) throws ServiceException {
        try{
            PermissionUtil.checkPermission(item.getAclId(), 
            	new AclPermission("Policy","Write"));
	        if (item instanceof Policy) {
	            return policyDataStore.createPolicy((Policy) item, itemContents);
	        } else {
		        if (item.getClass().isInstance(new Response())) {
		            return responseDataStore.createResponse((Response) item, itemContents);
		        } else {
		        	return null;
		        }
	        }
        } catch (InvalidRepositoryItemException e){
            throw new OperationFailedException(e);
        }
    }

    /**
     * Deletes a policy or response after the Policy Write check. Any other kind of item is
     * silently ignored.
     */
    public void deleteRepositoryItem(RepositoryItem repositoryItem) throws ServiceException {
        PermissionUtil.checkPermission(repositoryItem.getAclId(), 
        	new AclPermission("Policy","Write"));
        if (repositoryItem instanceof Policy){
            policyDataStore.deletePolicy((Policy) repositoryItem);
        } else if (repositoryItem instanceof Response) {
           	responseDataStore.deleteResponse((Response) repositoryItem);
        }
    }

    /**
     * Writes the audit entry first, then inserts the row. The checksum is computed after the
     * content is set because it is derived from that content. The database id assigned by add is
     * written back into binaryData and also returned. The audit entry is written even if the
     * insert then fails.
     */
    public int createBinaryData(BinaryData binaryData) throws ServiceException {
        // add audit entry
        HashMap auditMap = new HashMap();
        // Map keys and values come from the server message bundle, so audit records carry
        // localized labels rather than fixed keys.
        ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
        auditMap.put(bundle.getString("Audit.ActionType"), bundle.getString("auditActionCreate"));
        addAuditEntry(binaryData, auditMap);
        
        // create the db information
        BinaryDataDAO dao = new BinaryDataDAO();
        dao.setBinaryDataType(binaryData.getBinaryDataType());
        dao.setDeleteRefCount(binaryData.getRefCount());
        dao.setFileName(binaryData.getFileName());
        dao.setContent(binaryData.getContent());

        dao.computeChecksum();

        // allow caller to deal with exceptions
        dao.add();
        int iID = dao.getBinaryDataID();
        binaryData.setBinaryDataId(iID);

        return iID;
    }

    /**
     * Audits the deletion, including the file name, and then deletes by id alone. It returns the
     * id that was deleted, and a binaryData without an id fails on intValue.
     */
    public int deleteBinaryData(BinaryData binaryData) throws ServiceException {
        // add audit entry
        HashMap auditMap = new HashMap();
        ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
        auditMap.put(bundle.getString("Audit.ActionType"), bundle.getString("auditActionDelete"));
        auditMap.put(bundle.getString("Audit.PolicyFile"), binaryData.getFileName());
        addAuditEntry(binaryData, auditMap);
    
        // allow caller to deal with exceptions
        
        // delete the binary data
        BinaryDataDAO dao = new BinaryDataDAO();
        dao.setBinaryDataID(binaryData.getBinaryDataId());
		dao.delete();
		    
        return binaryData.getBinaryDataId().intValue();
    }

    /**
     * Finds the stored item matching a policy or response; any other kind of item returns null.
     */
    public RepositoryItem getMatchingItem(RepositoryItem repositoryItem) throws ServiceException {
        if (repositoryItem instanceof Policy){
            return this.policyDataStore.getMatchingPolicy((Policy) repositoryItem);
        } else {
            if (repositoryItem instanceof Response) {
                return this.responseDataStore.getMatchingResponse((Response) repositoryItem);
            } else {
                return null;
            }
        }
    }

	/**
	 * @see net.talvomex.rssp.remote.interfaces.CommandBroker#getPoliciesForRole(net.talvomex.rssp.entity.Role)
	 */
	public ArrayList getPoliciesForRole(Role role) throws ServiceException{
		// This and the following repository lookups turn InvalidRepositoryItemException into
		// OperationFailedException, so callers only handle service exceptions.
		try{
			return this.policyDataStore.getPoliciesForRole(role);
        } catch (InvalidRepositoryItemException e){
            throw new OperationFailedException(e);
        }
	}

	/**
	 * @see net.talvomex.rssp.remote.interfaces.CommandBroker#getAllPolicies()
	 */
	public ArrayList getAllPolicies() throws ServiceException {

		try{
           		return this.policyDataStore.getAllPolicies();
        } catch (InvalidRepositoryItemException e){
            throw new OperationFailedException(e);
        }
	}

	public Policy getPolicyFromID(Integer id) throws ServiceException{
		try {
			return this.policyDataStore.getPolicyFromId(id);
		} catch (InvalidRepositoryItemException e) {
            throw new OperationFailedException(e);
		}
	}

	public ArrayList getResponsesForRole(Role role) throws ServiceException {
        
		try{
			return this.responseDataStore.getResponsesForRole(role);
        } catch (InvalidRepositoryItemException e){
            throw new OperationFailedException(e);
        }
	}

	public ArrayList getAllResponses() throws ServiceException {
        
		try{
			return this.responseDataStore.getAllResponses();
        } catch (InvalidRepositoryItemException e){
            throw new OperationFailedException(e);
        }
	}

	/**
	 * @see net.talvomex.rssp.remote.interfaces.CommandBroker#getResponseFromID(java.lang.Integer)
	 */
	public Response getResponseFromID(Integer id) throws OperationFailedException, AuthenticationException {
		try {
			return this.responseDataStore.getResponseFromId(id);
		} catch (InvalidRepositoryItemException e) {
            throw new OperationFailedException(e);
		}
	}

    /**
     * The DAO constructor loads the row by id. Every field, including the stored checksum and last
     * modified time, is copied into a detached BinaryData.
     */
    public BinaryData getBinaryData(Integer binaryDataId) throws ServiceException {
        BinaryDataDAO dao = new BinaryDataDAO(binaryDataId.intValue());
        BinaryData binaryData = new BinaryData(new Integer(dao.getBinaryDataID()), dao.getBinaryDataType(), dao.getFileName(), dao.getContent(), dao.getChecksum(), dao.getLastModifiedTime());
        return binaryData;
    }

    /**
     * Dispatches on the binary data type. A few types are built on the fly here: license keys,
     * desktop controllers, version listings and host groups. Every other type comes from stored
     * rows or the policy broker's global objects. The modified time and summary flag only reach
     * the default branch. A BinaryDataStoreException becomes OperationFailedException, while other
     * ServiceExceptions pass through unchanged.
     */
    public List getBinaryDataByType(
        Integer binaryDataType, 
        Date latestModifiedTime, 
    	Boolean isSummary
        ) throws ServiceException {
			try {
				logCategory.debug("CommandBrokerImpl.getBinaryDataByType(): Type = " + binaryDataType + " LatestModifiedTime = " + latestModifiedTime);
				switch(binaryDataType.intValue()) {
					// The literal 18 selects the pipe-delimited desktop agent license key listing.
					case 18:
						return getDesktopAgentLicenseKeys();
					case BinaryDataConstants.DESKTOP_CONTROLLER_ENUM:
						{
							// Get the Desktop Controller sensor type object 
							Role role = ServerSideRoleManager.getInstance()
							.sensorWithLink(
									BinaryDataConstants.class.getName() + ".DESKTOP_CONTROLLER_ENUM", String.valueOf(BinaryDataConstants.DESKTOP_CONTROLLER_ENUM));

							
							return getDesktopControllerEnum((Sensor)role);
						}
					case BinaryDataConstants.DESKTOP_AGENT_VERSION:
						// Both version types share one helper; the type value itself picks which
						// sensor types' versions are listed.
						return getVersions(binaryDataType.intValue());
					case BinaryDataConstants.SERVER_PROTECTION_VERSION:
						return getVersions(binaryDataType.intValue());
					case BinaryDataConstants.FUSION_CPE_HOST_GROUPS:
						return getFusionHostGroups();
					default:
						return getCommonBinaryDataByType(
							binaryDataType,
							latestModifiedTime,
							isSummary
							);
				}
			}catch (BinaryDataStoreException e){
				throw new OperationFailedException(e);
        }
    }
	
	/**
	 * Collects the role ids of every sensor type whose version binary data type equals the
	 * request, then loads all their version rows. Each version adds one line to an index, and each
	 * version with content also yields a "readme.<version>.txt" entry typed 0. The index comes
	 * last, carrying the requested type and no file name. For example, versions 7.0 with content
	 * and 7.1 without give two entries: readme.7.0.txt, then an index holding "7.0" and "7.1" on
	 * separate lines.
	 */
	private List getVersions(int binaryDataType) throws ServiceException{

		List listBinaryData = new ArrayList();
		List sensorTypeIds = new ArrayList();
		String strVersions = "";

		// Get sensor type ID's based on the binary data version type
		for (Iterator iterator = 
			ServerSideRoleManager.getInstance().getSensorsByName().values().iterator(); iterator
				.hasNext();
			) {
			Sensor sensorType = (Sensor)iterator.next();

			if(sensorType.binaryDataTypeVersion() == binaryDataType){
				sensorTypeIds.add(new Integer(sensorType.getRoleId()));	
			}
		}	

		// With no matching sensor type the list is empty, with no index entry at all.
		if(sensorTypeIds.isEmpty()){
			// There is no associated agent
			return listBinaryData;
		}

		// Retrieve list of version objects
		Vector vectorVersions = new Vector();
	
		try {
			for (Iterator it=sensorTypeIds.iterator(); it.hasNext();){
				Integer roleId = (Integer)it.next();
				// Rows for several sensor types are appended in the iteration order of the role
				// manager's by-name map.
				vectorVersions.addAll(BlackIceVersionDAO.getAllBlackIceVersions(roleId.intValue()));
			}
		} catch (SQLException dbse){
			LocalizedMessage msg = new LocalizedMessage("CommandBrokerImpl.GetAllBlackIceVersionsDbException");
			BinaryDataStoreException newException = new BinaryDataStoreException(msg, dbse);
			throw new ServiceException(newException);		
		}
	
		for (int i=0; i<vectorVersions.size(); i++){
			BlackIceVersionDAO versionDAO = (BlackIceVersionDAO)vectorVersions.get(i);
			String strVersion = versionDAO.getVersion() + lineSeparator;
				strVersions = strVersions + strVersion;
				if (versionDAO.getContent() !=  null) {
					String strFileName = "readme." + versionDAO.getVersion() + ".txt";
					byte[] fileContents = versionDAO.getContent();
						listBinaryData.add(new BinaryData(
							BinaryData.UNSET_ID, 
							0, 
							strFileName, 
							fileContents, 
							IssChecksum.getChecksum(fileContents)));
				}
		}

		// Converted with the platform default charset, and the checksum covers exactly these
		// bytes.
		byte[] fileContentsIndex = strVersions.getBytes();
			listBinaryData.add(new BinaryData(
				BinaryData.UNSET_ID, 
				binaryDataType, 
				null, 
				fileContentsIndex, 
				IssChecksum.getChecksum(fileContentsIndex)));

		// Return the list
		return listBinaryData;
	}
	
	/**
	 * Wraps the comma-joined host group bytes from the DAO in a single BinaryData typed 27 with no
	 * file name, so the list always has exactly one element.
	 */
	private List getFusionHostGroups() throws ServiceException {

	    byte[] content = BinaryDAO.getFusionCPEHostGroups(TOKENIZER_COMMA);
	    
		List listBinaryData = new ArrayList();    
	    listBinaryData.add(
	    		new BinaryData(
					BinaryData.UNSET_ID, 
					27, 
					null, 
					content, 
					IssChecksum.getChecksum(
					content)));

	    return listBinaryData;
	}


	/**
	 * Builds one line per desktop license. Each line holds twelve fields joined by "|": id, name,
	 * features, device count, maintenance expiration, expiration, state, state description,
	 * license string, replacement id, description and agent count. Null fields appear as "null"
	 * through string concatenation. All lines go into one BinaryData typed 18; with no licenses
	 * its content is empty.
	 */
	private List getDesktopAgentLicenseKeys() 
		throws BinaryDataStoreException, OperationFailedException, ServiceException 
	{
	    String strLicenseKeys = "";
	    List listLicenseKeys = new ArrayList();

		// Get desktop agent license keys
            try{
                // A license store failure is rethrown as BinaryDataStoreException with its own
                // localized message, keeping the original as the cause.
                listLicenseKeys = licenseDataStore.getAllDesktopLicenses();
            } catch (LicenseDataStoreException e){
	    			throw new BinaryDataStoreException(
	    			    new LocalizedMessage("CommandBrokerImpl.LicenseKeysError"), 
	    			    e);
            }
	    for (Iterator iterator = listLicenseKeys.iterator(); iterator.hasNext(); ) {
	        DesktopLicense license = (DesktopLicense) iterator.next();
	        
	        String strLicenseKey = 
	            license.getId() +
	            TOKENIZER_LICENSE_KEYS + 
	            license.getName() + TOKENIZER_LICENSE_KEYS +
	            license.getFeatures() +
	            TOKENIZER_LICENSE_KEYS + license.getDeviceCount() +
	            TOKENIZER_LICENSE_KEYS + license.getMaintExpiration() +
	            TOKENIZER_LICENSE_KEYS + license.getExpiration() +
	            TOKENIZER_LICENSE_KEYS + license.getState() + 
	            TOKENIZER_LICENSE_KEYS + license.getStateDesc() +
	            TOKENIZER_LICENSE_KEYS +
			license.getLicenseString() + TOKENIZER_LICENSE_KEYS + license.getReplacementId() +
				TOKENIZER_LICENSE_KEYS +  license.getDescription() +
				TOKENIZER_LICENSE_KEYS +  license.getAgentCount() +
			lineSeparator; 

	        strLicenseKeys += strLicenseKey;
	    }
	    
	    // Create
	    byte[] fileContents = strLicenseKeys.getBytes();
		return Arrays.asList(new Object[]{new BinaryData(
			BinaryData.UNSET_ID, 
			18, 
			null, 
			fileContents, 
			IssChecksum.getChecksum(fileContents))});
	}
		

	/**
	 * Lists the controllers found under the given sensor type's role id. The listing starts with a
	 * fixed "none|null|" line, followed by one "name|guid|" line per controller whose third field
	 * is left empty. For example, one controller DC1 with GUID G gives "none|null|" then "DC1|G|",
	 * each ending with the line separator. The content is returned as one BinaryData typed 20.
	 */
	private List getDesktopControllerEnum(Sensor sensor) throws BinaryDataStoreException 
	{
	    String strDesktopControllers = "none" + TOKENIZER_LICENSE_KEYS + "null" + TOKENIZER_LICENSE_KEYS + lineSeparator;
	    List listDesktopControllers = new ArrayList();
	    

	    try {
			// Get the information
			listDesktopControllers = 
					getSensorInfoListByRole(new Integer(sensor.getRoleId()));
		} catch (ServiceException e) {
			// A failed agent lookup is reported as BinaryDataStoreException so that it fits the
			// binary data error path of getBinaryDataByType.
			throw new BinaryDataStoreException(
				new LocalizedMessage("CommandBrokerImpl.DesktopControllerEnumError"), 
				e); 
		}
	    
	    for (Iterator iterator = listDesktopControllers.iterator(); iterator.hasNext(); ) {
	        SensorInfo controller = (SensorInfo) iterator.next();
	        
	        String strController = 
	            controller.getSensorName() + TOKENIZER_LICENSE_KEYS + 
				controller.getSensorGuid() + TOKENIZER_LICENSE_KEYS + 
					""  + // This value is no longer provided
					lineSeparator; 

	        strDesktopControllers += strController;
	    }
	    
	    // Create
	    byte[] fileContents = strDesktopControllers.getBytes();
		return Arrays.asList(new Object[]{new BinaryData(
			BinaryData.UNSET_ID, 
			20, 
			null, 
			fileContents, 
			IssChecksum.getChecksum(fileContents))});
	}


	/**
	 * A type that has a document type memento is served from the policy broker's global object.
	 * Otherwise every stored row of that type modified relative to latestModifiedTime is read, in
	 * summary form when isSummary is true. A null isSummary fails on booleanValue. Localized
	 * database errors are logged and rethrown as BinaryDataStoreException naming the type.
	 */
	private List getCommonBinaryDataByType(
		Integer binaryDataType, Date latestModifiedTime, Boolean isSummary
		) throws ServiceException, BinaryDataStoreException, PermissionSecurityException {
            DocumentTypeMemento docTypeMemento = BinaryDataConstants.getDocumentTypeMemento(binaryDataType);
            if (docTypeMemento != null) {
                return getGlobalObject(docTypeMemento, binaryDataType);
            }
        	ArrayList binaryDataList = new ArrayList();
    		try{
    			// The DAO takes the summary choice as 1 or 0 rather than a boolean.
    			int summaryFlag = isSummary.booleanValue() == true ? 1 : 0;
    			Vector binaryDataVect = BinaryDataDAO.getAllBinaryDataDAOByType(binaryDataType.intValue(), latestModifiedTime, summaryFlag);
    				BinaryDataDAO dao = null;
    				for (int i=0; i<binaryDataVect.size(); i++){
    					dao = (BinaryDataDAO)binaryDataVect.get(i);
    					binaryDataList.add(new BinaryData(
    						new Integer(dao.getBinaryDataID()),
    						dao.getBinaryDataType(),
    						dao.getFileName(), dao.getContent(),
    						dao.getChecksum(), dao.getLastModifiedTime()));
    				}				
		        return binaryDataList;
    		} catch (LocalizedException be){
                Object[] args = { binaryDataType };
                LocalizedMessage msg = new LocalizedMessage("CommandBrokerImpl.GetBinaryDataFailed", 
                                                            args);
    			BinaryDataStoreException bdse = new BinaryDataStoreException(msg, be);
    			log(bdse);
    			throw bdse;
    		}
	}

    /**
     * Takes the binary data of the latest version of the global object and copies only its file
     * name and content under the requested type. The id and checksum are not carried over. The
     * result is an immutable one-element list.
     */
    private List getGlobalObject(DocumentTypeMemento docTypeMemento, int binaryDataType)
		throws ServiceException {
        PolicyBroker policyBroker = LocalServiceFacade.getServiceFacade().getPolicyBroker();
    	BinaryData binaryData = policyBroker.getGlobalObject(docTypeMemento).getLatestVersion().getBinaryData();

        BinaryData myBinaryData =
        	new BinaryData(binaryDataType, binaryData.getFileName(), binaryData.getContent());
        
        return Collections.singletonList(myBinaryData);
    }
	
    /**
     * Audits the update, loads the row by id, overwrites type, file name and content, recomputes
     * the checksum from the new content and saves. The delete ref count set at creation is left as
     * stored. Localized failures are logged and rethrown as ServiceException wrapping a
     * BinaryDataStoreException that names the id.
     */
    public void updateBinaryData(BinaryData binaryData) throws ServiceException {

    	try {
	        // add audit entry
	        HashMap auditMap = new HashMap();
	        ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
	        auditMap.put(bundle.getString("Audit.ActionType"), bundle.getString("auditActionUpdate"));
	        auditMap.put(bundle.getString("Audit.PolicyFile"), binaryData.getFileName());
	        addAuditEntry(binaryData, auditMap);
	    	
	        // get the db entity
	        BinaryDataDAO dao = new BinaryDataDAO(binaryData.getBinaryDataId().intValue());
	        dao.setBinaryDataType(binaryData.getBinaryDataType());
	        dao.setFileName(binaryData.getFileName());
	        dao.setContent(binaryData.getContent());
	        dao.computeChecksum();
	        
	        dao.update();
        } catch (LocalizedException be){
            Object[] args = { new Integer(binaryData.getBinaryDataId().intValue()) };
            LocalizedMessage msg = new LocalizedMessage("CommandBrokerImpl.UpdateBinaryDataFailed", 
                                                        args);
        	BinaryDataStoreException bdse = new BinaryDataStoreException(msg, be);
        	logCategory.error(bdse.toString());
            if (logCategory.isDebugEnabled()) {
                logCategory.debug(new LocalizedMessage("Common.StackTrace"), bdse);
            }
        	throw new ServiceException(bdse);
        }
    }

    public IssLicense createLicense(
        String name, ByteArray licenseContents, Integer licenseType, String description)
    	throws ServiceException {
                
         // The license methods down to getLicenseContents require MANAGE_LICENSE before touching
         // the license store or the licensing service.
         PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);
         return licenseDataStore.addLicense(
             name, licenseContents, licenseType, description);
    }

    public List getAllLicenses() throws LicenseDataStoreException, OperationFailedException, PermissionSecurityException {
        PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);
        return licenseDataStore.getAllLicenses();
    }
    
    /**
     * Fetches all license information from the licensing service and keeps the licenses for the
     * given identity. Every transport or configuration failure is logged and rethrown with the
     * localized service-unavailable message.
     */
    public List getAllLicensesByIdentity(String lmIdentity)
    	throws ServiceException {
    	
     	PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);
        try {
            LicensingServiceProxy proxy = getLicensingProxy();
            LicenseSet licenses = proxy.getLicenseInfo();
            return licenses.getLicenes(lmIdentity);
        } catch (ConfigBundleException e) {
            log(e);
            throw getLicenseException(e);
        } catch (MalformedURLException e) {
            log(e);
            throw getLicenseException(e);
        } catch (IOException e) {
            log(e);
            throw getLicenseException(e);
        }
    }

    /**
     * Returns the statistics part of the licensing service's license summary, with the same error
     * mapping as the identity lookup.
     */
    public List getLicenseStats()
    	throws LicenseDataStoreException, ServiceException {
    													   
    	PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);
        try {
            LicensingServiceProxy proxy = getLicensingProxy();
            return proxy.getLicenseSummary().getLicenseStats();
        } catch (ConfigBundleException e) {
            log(e);
            throw getLicenseException(e);
        } catch (MalformedURLException e) {
            log(e);
            throw getLicenseException(e);
        } catch (IOException e) {
            log(e);
            throw getLicenseException(e);
        }
    } // end getLicenseStats

    public void  deleteLicense(IssLicense[] licenses, String username) throws LicenseDataStoreException, OperationFailedException, PermissionSecurityException {
        PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);
        licenseDataStore.deleteLicense(licenses, username);
    }
    
	/**
	 * Requires the editProperties action of the agent's own role on its host. A denial throws the
	 * unchecked java.lang.SecurityException rather than PermissionSecurityException.
	 */
	public  BinaryData getProperties(SensorInfo si)
			throws PropertyFileDataStoreException, ServiceException {

		boolean allowed = PermissionUtil.checkPermission(si.getRole().getPermission
                ("/st:SensorType/st:Actions/st:Subject/st:Sensor" +
                      "/st:Action[@Name=''{0}'']",
                      "iss.menu.action.agent.editProperties"), si.getHost());
    
		if(allowed) {
			return propertyFileDataStore.getProperties(si);
		}
		else {
			throw new SecurityException("Permission Denied for Editing Properties");
		} // end if

	}//getProperties()

        /**
         * Checks that the command may be issued.
         * @param command
         */
        private void checkCommandPermission(AbstractCommand command) throws ServiceException {

           // Group and auto-group commands are checked against their own permission, and the five
           // failover commands against MANAGE_FAILOVER. A GenericCommand looks up its
           // sensor-subject action permission and falls back to the group-subject one when that is
           // null.
           if (command instanceof ADGroupCommand) {
                PermissionUtil.checkPermission(command.getPermission());
           } else if (command instanceof AutoGroupHostsCommand) {
                PermissionUtil.checkPermission(command.getPermission());
           } else if (command instanceof FO_DistributeKeysCommand ||
                    command instanceof FO_ExportCommand ||
                    command instanceof FO_ImportCommand ||
                    command instanceof FO_ManageSensorsCommand ||
                    command instanceof FO_ReleaseSensorsCommand) {
                   PermissionUtil.checkPermission(PermissionUtil.MANAGE_FAILOVER);
           } else if (command instanceof GenericCommand) {
               GenericCommand commandGeneric = (GenericCommand) command;
               AclPermission permission = null;
               
               permission = commandGeneric.getPermission("/st:SensorType/st:Actions/st:Subject/st:Sensor/st:Action[@Name=''{0}'']");
               if (permission == null) {
            	   permission = commandGeneric.getPermission("/st:SensorType/st:Actions/st:Subject/st:Group/st:Action[@Name=''{0}'']");
               }
               // A scan command is checked against its target group only when it targets a group;
               // a scan aimed elsewhere gets no check in this method.
               if(commandGeneric instanceof ScanCommand) {
            	   if(((ScanCommand)commandGeneric).isTargetedAtGroup()) {
            		   PermissionUtil.checkPermission(permission, 
            				 ((ScanCommand)commandGeneric).getTargetGroup());
            	   }
               }
               else if(! commandGeneric.isUsingGroup()) {
                   List sensorInfoList = commandGeneric.getSensorList();
                   boolean permissionAllowed = true;
                   for (int i=0; i < sensorInfoList.size(); i++) {
                       // A forced agent update is checked against each agent's policy group, and
                       // agents without a policy group pass. Other commands are checked against
                       // each agent's host. The first denial stops the loop and throws with the
                       // permission that failed, while an empty agent list passes.
                       if ( command instanceof ForceAgentUpdateCommand) {
                           Integer groupId = 
                               ((SensorInfo)sensorInfoList.get(i)).getPolicyGroupId();
                           if (groupId == null) {
                               permissionAllowed = true;
                               continue;
                           }
                           permissionAllowed = PermissionUtil.checkPermission(
                               permission, ((SensorInfo)
                               sensorInfoList.get(i)).getPolicyGroupId());
                       } else {
                           permissionAllowed = PermissionUtil.checkPermission(
                               permission, ((SensorInfo)
                               sensorInfoList.get(i)).getHost());
                       }
                       if (!permissionAllowed) {
                           break;
                       }
                   }
                   if(! permissionAllowed)
                       throw new PermissionSecurityException(new LocalizedMessage(
                               "PermissionDenied.message", 
                               permission), permission);
               } else {
                   // Commands aimed at a group are checked once against that group instead of per
                   // agent.
                   PermissionUtil.checkPermission(permission, 
                         commandGeneric.getSensorGroup());
               }
           }
       }
       
    /**
     * Return a text version of the log file for a Sensor
     * Controller. If the log is >2MB take just the most recent 2MB
     * @param sensorName
     * @param sensorIp
     */
    public StringBuffer getSensorLogFile(String sensorName, String sensorIp)
        throws OperationFailedException, ServiceException {

        // Sensor type is resolved by name, and the host by asking ISSDK which sensor at the IP has
        // that role name. The host's group ids are added so that the group-based downloadLogs
        // check can work.
        Sensor sensor = ServerSideRoleManager.getInstance().getSensor(sensorName);
        Host host = getHost(sensorIp, sensorName);

        List listOfGroups = 
            LocalServiceFacade.getServiceFacade()
            .getGroupBroker().getGroupsForHost(host);
        Iterator iter = listOfGroups.iterator();
        
        while (iter.hasNext()) {
            host.addGroupId((Integer) iter.next());
        }
        boolean allowed = true;
        if (host != null) {
            allowed = PermissionUtil.checkPermission(sensor.getPermission
                ("/st:SensorType/st:Actions/st:Subject/st:Sensor" +
                      "/st:Action[@Name=''{0}'']",
                      "iss.menu.action.agent.downloadLogs"), host);
        }
        if (allowed) {
            StringBuffer sb = new StringBuffer();
            String logFileName = "";
            try {
                String strInstallBaseDir = getConfigProperty("iss.install.base");
                logFileName = strInstallBaseDir + File.separator + "Temp" + File.separator + "Sensor Controller" + File.separator + sensorName + "@" + sensorIp + File.separator + sensorName + "@" + sensorIp + ".txt";
                long size = 0;
                File logDir = new File(strInstallBaseDir + File.separator + "Temp" + File.separator + "Sensor Controller");
                File logFile = new File(logFileName);
                // Canonical paths resolve ".." and links, so a name or IP that would leave the
                // Sensor Controller directory is rejected. The rejection is raised as
                // FileNotFoundException, which gives the caller the normal not-found text.
                if (!logFile.getCanonicalPath().startsWith(logDir.getCanonicalPath() + File.separator)) {
                    throw new FileNotFoundException(logFileName);
                }
                long fileSize = logFile.length();
                final int failureSize = 2000000;
                // Example: a 2,500,000 byte file gives startPos 500,000. Chunks of 32,768 are
                // appended only once the count read so far exceeds that. After 15 chunks the count
                // is 491,520, so the 16th chunk is skipped; from the 17th chunk on, text from
                // offset 524,288 is returned. Files up to 2,000,000 bytes give a start position of
                // zero or less, so everything is returned.
                long startPos = fileSize - failureSize;
                
                if (logCategory.isInfoEnabled()) {
                    logCategory.debug("Attempting to send sensor controller log file: " + logFileName);
                }
                // If the filesize is bigger than failure size then send only the latest part to the requestor.
                if (startPos > 0) {
                    // The truncation notice is placed before any log text.
                    sb.append(I18n.getInstance().getI18n("CommandBrokerImpl.LogFileTruncated") + "\n\n");
                    if (logCategory.isInfoEnabled()) {
                        logCategory.debug(sb);
                    }
                }
                
                // The reader uses the platform default charset and counts characters against
                // startPos, which is derived from the byte length, so the two match only for
                // single-byte text.
                Reader is = new InputStreamReader(new FileInputStream(logFile));
                try {
                    char[] b = new char[32768]; //32K
                    int n = 0;
                    while ((n = is.read(b)) > 0) {
                        if (size > startPos) {
                            sb.append(b, 0, n);
                        }
                        size += n;
                    }
                } finally {
                    // The reader is closed even when reading fails; the IOException still reaches
                    // the catch below.
                    is.close();
                }
    
                // An empty file still returns a message rather than an empty buffer.
                if (size == 0) {
                    sb.append(I18n.getInstance().getI18n("CommandBrokerImpl.LogFileEmpty"));
                }
                return sb;
    
            } catch (FileNotFoundException e) {
                // A missing or rejected file is returned as explanatory text naming the expected
                // path, not thrown.
                sb.append(I18n.getInstance().getI18n("CommandBrokerImpl.NoSensorControllerLogsFound") + "\n");
                sb.append(I18n.getInstance().getI18n("CommandBrokerImpl.LoggingLevelTooLow"));
                Object[] filenames = { logFileName };
                sb.append("\n\n" + I18n.getInstance().getI18n("CommandBrokerImpl.FileNotFound", filenames));
                if (logCategory.isInfoEnabled()) {
                    logCategory.debug("Log file was not found");
                }
                return sb;
            } catch (ConfigBundleException cfe) {
                if (logCategory.isInfoEnabled()) {
                    logCategory.debug("getSensorLogFile: ConfigBundleException: " + cfe);
                }
                // A missing install base property returns null rather than throwing, so callers
                // must handle a null buffer.
                return null;
            } catch (IOException e) {
                throw new OperationFailedException(e);
    		}
        }else{
            throw new SecurityException("Permission Denied to view logs");
        }

    } // getSensorLogFile

    /**
     * @param sensorIp
     * @param sensorName
     * @return the host of the named sensor at the given IP, or null
     */	
    private Host getHost(String sensorIp, String sensorName) throws ServiceException {
        // Find the Host of the sensor whose role name matches sensorName
        List<SensorInfo> sensors = queryHostForSensors(sensorIp);
        // If several sensors at the IP share the role name, the last one found decides the host;
        // with none, null is returned.
        Host host = null;
        for (SensorInfo sensorInfo : sensors) {
            if (sensorInfo.getRole().getName().equals(sensorName)) {
                host = sensorInfo.getHost();
            }
        }
        return host;
    } // getHost

	 public List getAllLicensesByProdNameId(Integer statsNameId) throws LicenseDataStoreException, OperationFailedException, PermissionSecurityException {

		PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);
		return licenseDataStore.getAllLicensesByProdNameId(statsNameId);
	}

	public Vector getAllDesktopLicenses() throws LicenseDataStoreException, OperationFailedException, PermissionSecurityException {

		PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);
		return licenseDataStore.getAllDesktopLicenses();

	}

    /**
     * Lists every license known to the licensing service. Failures here become plain
     * ServiceExceptions without the localized unavailable message used by the identity and
     * statistics lookups.
     */
    public List getLicenseContactInfo() throws ServiceException{
    	
		PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);
        try {
            LicensingServiceProxy proxy = getLicensingProxy();
            LicenseSet set = proxy.getLicenseInfo();
            return set.getLicenes();
        } catch (MalformedURLException e) {
            log(e);
            throw new ServiceException(e);
        } catch (ConfigBundleException e) {
            log(e);
            throw new ServiceException(e);
        } catch (IOException e) {
            log(e);
            throw new ServiceException(e);
        }
    } // end getLicenseContactInfo

	public void updateDesktopLicenseProperty(Integer licId,
		Integer newRepalcementId, String newDescription) throws LicenseDataStoreException, OperationFailedException, PermissionSecurityException {

		PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);
		licenseDataStore.updateDesktopLicenseProperty(licId, newRepalcementId, newDescription);

	}

    /**
     * Asks the licensing service for out-of-compliance data, then appends the local store's
     * warning messages. handleLicenseException always throws, so compliance is non-null once
     * execution reaches the local messages.
     */
    public LicenseComplianceMessages getLicenseWarningMessages()
        throws ServiceException {

        LicenseComplianceMessages compliance = null;

        try {
            LicensingServiceProxy proxy = getLicensingProxy();
            compliance = proxy.getOutOfCompliance().process();
        } catch (MalformedURLException e) {
            handleLicenseException(e);
        } catch (ConfigBundleException e) {
            handleLicenseException(e);
        } catch (IOException e) {
            handleLicenseException(e);
        }

        List msgs = licenseDataStore.getLicenseWarningMessages();
        compliance.addAdditionalMessages(msgs);
        return compliance;
    } // end getLicenseWarningMessages

    /**
     * Despite its return type it never returns: it logs the exception and always throws a
     * ServiceException with the localized unavailable message and the exception's message text.
     */
    private LicenseComplianceMessages handleLicenseException(Exception e)
    throws ServiceException {

        log(e);
		LocalizedMessage msg = new LocalizedMessage("LicensingService.unavailableErrorMessage", e.getMessage());
		throw new ServiceException(msg, e);

    } // end handleLicenseException

    /**
     * Builds but does not throw the exception, so callers write throw getLicenseException(e). The
     * message argument is the exception object itself, not its message text.
     */
    private ServiceException getLicenseException(Exception reason) {
        LocalizedMessage message = new LocalizedMessage("LicensingService.unavailableErrorMessage", reason);
        return new ServiceException(message, reason);
    }

	public ByteArray getLicenseContents( Integer licenseID ) throws LicenseDataStoreException, OperationFailedException, PermissionSecurityException {
		PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);
		return licenseDataStore.getLicenseContents(licenseID);
	}

	/**
	 * Returns the contents of the license repository file in the form of ByteArray
	 */
	public ByteArray getAllLicensesContents()
		throws OperationFailedException, PermissionSecurityException {
		
        // Reads the whole license repository file named by configuration. A missing property is
        // raised as PropertyException. Every Throwable, including I/O and configuration errors, is
        // logged and turned into OperationFailedException.
        PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);
        try {
            String filename = getConfigProperty(
                "iss.licenseRepository.LicRepFile");
            if (filename == null) {
            	throw new PropertyException(
            	    new LocalizedMessage("The License filename configuration property is missing"));
            } // end if
            return readFromFile(filename);
        } catch (Throwable e) {
        	logCategory.error(e);
            LocalizedMessage msg = new LocalizedMessage("CommandBrokerImpl.GetCombinedLicenseKeysError");
                throw new OperationFailedException(msg, e);
        }
    } // end getAllLicensesContents

    /**
     * Sizes the read from the file length cast to int and closes the stream in the finally block
     * whether or not the read succeeds.
     */
    private ByteArray readFromFile(String filename) throws IOException {

        InputStream s = null;
        try {
            File file = new File(filename);
            s = new DataInputStream(new FileInputStream(file));
            return readFromInputStream(s, (int) file.length());
        } finally {
            if (s != null) {
                s.close();
            } // end if
        } // end try-finally
    } // end readFromFile

    /**
     * Allocates a buffer of exactly bytesToRead bytes, fills it with a single read call and
     * returns it wrapped as a ByteArray.
     */
    private ByteArray readFromInputStream(InputStream stream, int bytesToRead)
        throws IOException {

        ByteArray x = new ByteArray(new byte[bytesToRead]);
        stream.read(x.getContents());
        return x;
    } // end readFromInputStream

	/**
	 * @see net.talvomex.rssp.remote.interfaces.CommandBroker#sendMessage(Integer, Map)
     */
    public Map sendMessage(Integer message, Map parameters)
    	throws ServiceException {

		// A null message returns null without dispatch.
		if (message == null) {
			return null;
		} // end if

		// the high byte of the message selects its group
		switch (message.intValue() & Messages.MANAGER_MASK) {

			case Messages.SYNC_MANAGER_BASE : {
				// Folder sync messages are forwarded with their parameters to the folder sync
				// manager, which produces the reply map.
				return folderSyncManager.sendMessage(message, parameters);
			} // end block

			case Messages.SERVER_UTIL_BASE : {
				return serverUtilTriggerLogic(message, parameters);
			} // end block

			default : {
				// Messages of any other group get a null reply.
				return null;
			} // end block
		} // end switch
    } // end sendMessage

	/**
	 * Only SERVER_UTIL_SEND_STRING does anything. If the parameter stored under the key
	 * "java.lang.String" equals "log.debug", a debug line is written. The parameter map is
	 * returned unchanged for every message, and a null map fails only for that one message.
	 */
	private Map serverUtilTriggerLogic(Integer message, Map parameters) {

		switch (message.intValue()) {

			case Messages.SERVER_UTIL_SEND_STRING : {

				if (MESSAGE_LOG_DEBUG.equals(
					parameters.get(String.class.getName()))) {

					logCategory.debug(MESSAGE_LOG_DEBUG);
				} // end if
				break;
			} // end block
		} // end switch

		return parameters;    
    }//serverUtilTriggerLogic()

	/**
	 * Looks up the user's web authentication token id in the shared token repository.
	 */
	public String getWebAuthTokenIdForUser(User user) throws ServiceException {
		return WebAuthTokenRepository.getInstance().getWebAuthTokenForUser(user);
	}

/**
 * Server date/time.
 */
    public Date getServerTime() throws ServiceException {
        // Returns the server clock's current time, so clients can compare it with their own.
        return new Date();
    } // end getServerTime

    /**
     * Builds a proxy the same way as getLicensingProxy, but declares only configuration and URL
     * exceptions.
     */
    private LicensingServiceProxy createLicenseServiceProxy() throws ConfigBundleException, MalformedURLException
    {
            String url = getConfigProperty("iss.license-service.url");
            String user = getSecureProperty("iss.licensing-service.user");
            char password[] = getSecureProperty("iss.licensing-service.password").toCharArray();
            return new LicensingServiceProxy(
                new URL(url), user, password);
    }

    public String getCommaDelimitedServerIPs() throws ServiceException {

        StringBuffer ipAddressesStringBuffer = new StringBuffer();
        Enumeration netInterfaces, inetAddresses;
        
        try {
            netInterfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException se) {
            return "";
        }
        while (netInterfaces.hasMoreElements()) {
            NetworkInterface ni = (NetworkInterface) netInterfaces.nextElement();
            inetAddresses = ni.getInetAddresses();
            if (!inetAddresses.hasMoreElements()) {
                continue;
            }
            // Calls getInetAddresses again for a fresh enumeration, so this reads the interface's
            // first address even though the check above already looked at the earlier enumeration.
            InetAddress ip = ni.getInetAddresses().nextElement();
            if (!ip.isLoopbackAddress()) {
                ipAddressesStringBuffer.append(ip.getHostAddress() + ",");
            }
            if (!ip.isSiteLocalAddress()
                    && !ip.isLoopbackAddress()
                    && ip.getHostAddress().indexOf(":") == -1) {
                ipAddressesStringBuffer.insert(0, ip.getHostAddress() + ",");
                break;
            }
        }

        // Strip off the trailing comma
        if (ipAddressesStringBuffer.length() > 0)
            ipAddressesStringBuffer.deleteCharAt(ipAddressesStringBuffer.length() - 1);

        String ipAddressesString = ipAddressesStringBuffer.toString();
        logCategory.debug("External IP's for app server authentication = "
                              + ipAddressesString);
        return ipAddressesString;
    }

		public Integer getScansInProgress(Group group, Boolean recurse) throws ServiceException {
			return commandEngine.getScansInProgress(group, recurse);
		}

		public Integer getScansInProgress(SiteRangeItem siteRange) throws ServiceException {
			return commandEngine.getScansInProgress(siteRange);
		}

	/**
	 * Points each agent at the new collector, or clears the collector when newCollector is null,
	 * and saves it through setSensorInfo. Results keep the input order. A permission denial
	 * partway leaves the earlier agents already saved and throws.
	 */
	public List reassignEventCollector(ArrayList toBeAssignedSensorList,
											SensorInfo newCollector) throws ServiceException {

		ArrayList retList = new ArrayList();

		for (int i=0; i < toBeAssignedSensorList.size(); ++i) {
			SensorInfo sensorInfo = (SensorInfo)toBeAssignedSensorList.get(i);
			Integer ecId = (newCollector == null) ? null : newCollector.getComponentId();
			sensorInfo.setEventCollectorComponentId(ecId);

			// Persist object.
			SensorInfo newSensorInfo = this.setSensorInfo(sensorInfo);

			// Update the list with the new sensorinfo object
			retList.add(newSensorInfo);
		}

		return retList;
	} // reassignEventCollector


	/**
	 * Any failure from the log level manager, checked or not, is wrapped in ServiceException.
	 */
	public void setServerTraceLevel(Integer appLevel, Integer scLevel, SPCoreEnum type) throws ServiceException {

		try {
		
			SPServerLogLevelManager manager = SPServerLogLevelManager.getLogLevelManager();
			manager.setNewLevel(type, appLevel, scLevel);
		
		} catch (Exception e) {
		
			throw new ServiceException(e);
		} // end try-catch
	} // end setServerTraceLevel

    /**
     * Only these five binary data types are audited, each under its own audit constant; any other
     * type is skipped silently, so create, update and delete can run without an audit record.
     */
    private void addAuditEntry(BinaryData binaryData, HashMap auditMap) {
        switch (binaryData.getBinaryDataType()) {
            case BinaryDataConstants.GLOBAL_RESPONSE_FILE:
                {
                AuditManager.addAuditEntry(AuditConstant.REPOSITORY_MANAGE_GLOBAL_RESPONSE, auditMap);
                    break;
                }
            case BinaryDataConstants.PROPERTY_FILE:
                {
                AuditManager.addAuditEntry(AuditConstant.AGENT_PROPERTY_UPDATE, auditMap);
                    break;
                }
            case BinaryDataConstants.DESKTOP_APP_LIST:
                {
                AuditManager.addAuditEntry(AuditConstant.REPOSITORY_MANAGE_GLOBAL_APP_LIST, auditMap);
                    break;
                }
            case BinaryDataConstants.DESKTOP_ACTION_FILE:
                {
                AuditManager.addAuditEntry(AuditConstant.REPOSITORY_MANAGE_AM_GLOBAL_ACTIONS, auditMap);
                    break;
                }
            case BinaryDataConstants.SCANNER_CML_SESSION_PROP_FILE:
                {
                AuditManager.addAuditEntry(AuditConstant.REPOSITORY_MANAGE_SESSION_PROP, auditMap);
                    break;
                }
            default:
                break;
        }
    } // end addAuditEntry

	/**
	  * @see net.talvomex.rssp.remote.interfaces.CommandBroker#addAudit(AuditConstant,
	  *      Integer)
	  */
	public void addAudit(AuditConstant constant, Integer componentId) throws ServiceException {
	    HashMap map = new HashMap();
	    ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
	    try {	    
	        IssComponent component = getComponent(componentId);
	        map.put(bundle.getString("Audit.SensorName"), component.getSensorName());
	        map.put(bundle.getString("auditEntitySensorType"), 
	            component.getRole().getName());
	        AuditManager.addAuditEntry(constant, map);
		    } catch (IllegalAccessException e) {
		throw new ServiceException(e);
		} catch (InstantiationException e) {
	        throw new ServiceException(e);
	    } catch (ClassNotFoundException e) {
		    throw new ServiceException(e);
		}	
	}

	/**
	 * Records the patch management action with the file name under the localized location key.
	 */
	public void auditPatchManagement(AuditConstant constant, String fileName) throws ServiceException {
	    HashMap map = new HashMap();
	    map.put(ResourceManager.getInstance().getServerMessage().getString("Audit.Location"), fileName);
	    AuditManager.addAuditEntry(constant, map);
	}

	/**
	 * @see net.talvomex.rssp.remote.interfaces.CommandBroker#isSecondarySite()
	 */
	public Boolean isSecondarySite() throws ServiceException {
		// Reads the secondary site flag from the version table.
		return new Boolean(VersionDAO.isSecondarySite());
	} // end isSecondarySite()

	/**
	 * @see net.talvomex.rssp.remote.interfaces.CommandBroker#setAsSecondarySite(Boolean, String)
	 */
	public void setAsSecondarySite(Boolean bool, String siteName) throws ServiceException {

		// Stores the flag first, then audits it as "Secondary" or "Primary", then broadcasts the
		// change with the caller's token on the group tree topic. A JMS failure is thrown after
		// the flag and audit are already saved.
		VersionDAO.setAsSecondarySite(bool);

		// Audit'ing
		Map map = new HashMap();
		map.put("SecureSync Site", bool.booleanValue()?"Secondary":"Primary");
        AuditManager.addAuditEntry(AuditConstant.MANAGE_FAILOVER, map);

		// Broadcast...
		JMSSender jmsSender = LocalServiceFacade.getServiceFacade().getJMSSender();
		try {
			IdentificationToken token = UserSecurityManager.getTokenId();
			jmsSender.sendObjectMessage("topic/SPGroupTreeChange", new SecureSyncSiteChange(bool, token, siteName));
		} catch (NamingException e) {
			throw new ServiceException(e);
		} catch (JMSException e) {
			throw new ServiceException(e);
		}
	} // end setAsSecondarySite()
	
	public ArrayList downloadDatabaseLog(String procName, String fileFormat) throws ServiceException {
		// Passes the procedure name and file format to the database access manager, which returns
		// its rows.
		return DBAccessManager.executeDatabaseCommand(procName, fileFormat);
	}

	public ArrayList getDefaultServerTraceLevel() throws ServiceException{
		ArrayList logLevel = new ArrayList();
		try {
		  // Returns the default levels reported by the log level manager; any failure becomes
		  // ServiceException.
		  SPServerLogLevelManager manager = SPServerLogLevelManager.getLogLevelManager();
		  logLevel = manager.getDefaultLogLevel();
            return logLevel;
		}
		catch (Exception e) {

		  throw new ServiceException(e);
		} 
	}

	public void cancelQuery(Integer tabId, String queryId) throws DBSException 
	{
		// Cancels the running query identified by tab and query id through the shared DAO helper.
		DAOCommon.cancelQuery(tabId, queryId);
	}
	
	/**
	 * See Method signature in CommandEngine.java
	 */
	public List deleteUserSpecificCommandJobs(Integer command, Integer userPrincipalId) throws CommandJobException
	{
		// Called with command value 2 by getAllPendingJobs and with 1 by cancelAllPendingJobs; the
		// value's effect is decided by the command engine.
		return commandEngine.deleteUserSpecificCommandJobs(command, userPrincipalId);
	}
	
	public Integer alreadyExistAgent(Integer roleId) throws ServiceException
	{
		// Asks the component DAO whether an agent of this role already exists.
		return IssComponentDAO.agentTypeAlreadyExists(roleId);
	}
	
	public void downloadAppServerWindowsEventLog() throws ServiceException 
	{
		// If the temp directory property is missing, the failure is only logged at debug level and
		// the method returns normally without downloading anything.
		try {	
			String strInstallTempDir = getConfigProperty("iss.sync.root.temp");
			downloadWindowsEventLogs.getAppServerWindowsEventLog(strInstallTempDir);
		} catch (ConfigBundleException cfe) {
			if (logCategory.isInfoEnabled()) {
				logCategory.debug("getAgentPropertiesLog(): ConfigBundleException: " + cfe);
			}
		}
	}
	
	public void downloadAgentPropertiesLog() throws ServiceException 
	{
		// Same pattern for the agent properties log: the file goes to the sync temp directory, and
		// a configuration failure is swallowed.
		try {	
			String strInstallTempDir = getConfigProperty("iss.sync.root.temp");
			downloadDBSIHealthLogs.downloadAgentPropertiesLog(strInstallTempDir);
		} catch (ConfigBundleException cfe) {
			if (logCategory.isInfoEnabled()) {
				logCategory.debug("getAgentPropertiesLog(): ConfigBundleException: " + cfe);
			}
		}
	}
	
	public void deleteDBSIFilesOnServer() {

		// Removes the generated health log files from the sync temp directory, swallowing
		// configuration failures.
		try {
			String strInstallTempDir = getConfigProperty("iss.sync.root.temp");
			downloadDBSIHealthLogs.deleteAllHealthLogFiles(strInstallTempDir);
		} catch (ConfigBundleException cfe) {
			if (logCategory.isInfoEnabled()) {
				logCategory.debug("getAgentPropertiesLog(): ConfigBundleException: " + cfe);
			}
		}
	}
	
	/**
	 * Builds a comma-separated list of every component id and asks for their health logs in the
	 * sync temp directory. Each id is prefixed with a comma and the leading one is then cut off,
	 * so ids 3 and 7 give ",3,7" and then "3,7". With no components, an empty string is passed on.
	 */
	public void downloadComponentHealthLog() throws ServiceException 
	{
		String componentIds = "";
		String strInstallTempDir;
		
		try {
			Vector components = getAllComponents();
			for (Iterator compIterator = components.iterator(); compIterator.hasNext();) {
				IssComponentDAO component = (IssComponentDAO) compIterator.next();
				int componentId = component.getComponentID();
				componentIds += "," + componentId;
			}
			if(!componentIds.equalsIgnoreCase(""))
			{
				componentIds = componentIds.trim();
				componentIds = componentIds.substring(1, componentIds.length());
			}			
			strInstallTempDir = getConfigProperty("iss.sync.root.temp");
		} catch (Exception e) {
			// Failures while listing components or reading the temp directory are wrapped in
			// ServiceException before any download starts.
			throw new ServiceException(e);
		}	
		
		downloadDBSIHealthLogs.downloadComponentHealthLogs(strInstallTempDir, componentIds);
	}

        /**
         * Returns a three-element list of lists in a fixed order: the command job rows for the
         * user, then the user's deployment jobs, then the user's report schedules. Callers rely on
         * those positions.
         */
        public List getAllPendingJobs(User sourceUser) throws ServiceException {
                
                List processingRows = null;
                List allDeploymentJobsToBeCancelled = null;
                List allReportJobs = null;
                List allCommandJobs = new ArrayList();
                
                processingRows = deleteUserSpecificCommandJobs(new Integer(2), sourceUser.getId());
                allDeploymentJobsToBeCancelled = facade.getPolicyBroker().getAllDeploymentJobsForUser(sourceUser);                
                allReportJobs = facade.getReportBroker().getSchedulesForUser(sourceUser);
                
                allCommandJobs.add(processingRows);
                allCommandJobs.add(allDeploymentJobsToBeCancelled);
                allCommandJobs.add(allReportJobs);
                return allCommandJobs;
        }
        
    /**
     * Cancels the user's command jobs, then the given deployment jobs and report schedules. Empty
     * lists skip their broker calls, but null lists fail on size.
     */
    public void cancelAllPendingJobs(User sourceUser, List<DeploymentJob> allDeploymentJobsToBeCancelled, List<ReportSchedule> allReportJobs) throws ServiceException {
    	
		deleteUserSpecificCommandJobs(new Integer(1), sourceUser.getId());
	    	
	    if (allDeploymentJobsToBeCancelled.size() != 0)
	    {
	    	facade.getPolicyBroker().cancelDeploymentJobs(allDeploymentJobsToBeCancelled);
	    }
	    if (allReportJobs.size() != 0)
	    {
	    	facade.getReportBroker().cancelSchedules(allReportJobs);
	    }
    }

} // end CommandBrokerImpl
