/*
 * Client-side proxy that turns each task operation into a remote call. It packs the operation
 * name, its parameter types and its arguments, with the caller's identity always first, serializes
 * that array, submits it to one fixed service path and deserializes any reply. The list-returning
 * lookups log failures and return an empty list, while updates and result fetching wrap them in
 * OperationFailedException. The audit helpers build a labelled map and pick an audit constant from
 * the action name and status.
 */
package net.talvomex.rssp.server;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

import net.talvomex.rssp.ccengine.applicationdata.Group;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.TaskCommand;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;

public class TaskServicesAPI {


    /**
     * Service path that every call in this class passes to submitRequest.
     */
    private static final String RESOURCE_SERVICE = "/iss/task_services/bean";

    public static Collection getTasks(Date dateEarliest, Integer groupId,
            Boolean recurse, String workUri) throws OperationFailedException {

        // Types line up one-for-one with the params below; the leading String is for the user id
        // from getUserId.
        Class[] classes = {String.class, Date.class, Integer.class, Boolean.class, String.class};
        Object[] params = {getUserId(), dateEarliest, groupId, recurse, workUri};
        // The request is a three-element array of method name, parameter types and argument
        // values, which serializeObject turns into bytes.
        Object[] call = {"getTasks", classes, params};

        SiteServicesAPI siteServicesAPI = new SiteServicesAPI();
        try {
            byte[] requestBytes;
            requestBytes = siteServicesAPI.serializeObject(call);
            byte[] responseBytes = siteServicesAPI.submitRequest(RESOURCE_SERVICE, requestBytes);
            Object response = siteServicesAPI.deserializeObject(responseBytes);
            return (Collection) response;
        } catch (Exception e) {
            org.apache.log4j.Logger.getLogger(TaskServicesAPI.class).error(e);
            return Collections.EMPTY_LIST;
        }
    }

    public static Collection getSubtasks(String taskId, String instanceId, Integer activeFlag, Integer finishedFlag) throws OperationFailedException {
        // instanceId is declared here as a String, while setTask declares it as a Date.
        Class[] classes = {String.class, String.class, String.class, Integer.class, Integer.class};
        Object[] params = {getUserId(), taskId, instanceId, activeFlag, finishedFlag};
        Object[] call = {"getSubtasks", classes, params};

        SiteServicesAPI siteServicesAPI = new SiteServicesAPI();
        try {
            byte[] requestBytes;
            requestBytes = siteServicesAPI.serializeObject(call);
            byte[] responseBytes = siteServicesAPI.submitRequest(RESOURCE_SERVICE, requestBytes);
            Object response = siteServicesAPI.deserializeObject(responseBytes);
            return (Collection) response;
        } catch (Exception e) {
            org.apache.log4j.Logger.getLogger(TaskServicesAPI.class).error(e);
            return Collections.EMPTY_LIST;
        }
    }

    public static void setTask(String taskId, Date instanceId, String agentNamespace, Integer groupId, Integer status, String description, Integer parentId, String workUri, String argsXML, Date dateStarted, Date dateCompleted, Integer priority, Integer totalUnits, Integer completedUnits, Integer timeout) throws OperationFailedException {
        // Sixteen types for sixteen values: the user id followed by the fifteen method arguments
        // in their declared order.
        Class[] classes = {String.class, String.class, Date.class, String.class, Integer.class, Integer.class, String.class, Integer.class, String.class, String.class, Date.class, Date.class, Integer.class, Integer.class, Integer.class, Integer.class};
        Object[] params = {getUserId(), taskId, instanceId, agentNamespace, groupId, status, description, parentId, workUri, argsXML, dateStarted, dateCompleted, priority, totalUnits, completedUnits, timeout};
        Object[] call = {"setTask", classes, params};

        SiteServicesAPI siteServicesAPI = new SiteServicesAPI();
        try {
            byte[] requestBytes;
            requestBytes = siteServicesAPI.serializeObject(call);
            // The reply is not read; only an exception from serializing or submitting marks
            // failure.
            siteServicesAPI.submitRequest(RESOURCE_SERVICE, requestBytes);
        } catch (Exception e) {
            throw new OperationFailedException(e);
        }
    }

    public static void rerunTask(String taskId, String instanceId) throws OperationFailedException {
        Class[] classes = {String.class, String.class, String.class};
        Object[] params = {getUserId(), taskId, instanceId};
        Object[] call = {"rerunTask", classes, params};

        SiteServicesAPI siteServicesAPI = new SiteServicesAPI();
        try {
            byte[] requestBytes;
            requestBytes = siteServicesAPI.serializeObject(call);
            siteServicesAPI.submitRequest(RESOURCE_SERVICE, requestBytes);
        } catch (Exception e) {
            throw new OperationFailedException(e);
        }

    }

    public static void setStatusTask(TaskCommand taskCommand, Integer status) throws OperationFailedException {
        Class[] classes = {String.class, String.class, String.class, Integer.class};
        // A null taskCommand throws here, before the try block, so that error is not wrapped in
        // OperationFailedException.
        Object[] params = {getUserId(), taskCommand.getTaskId(), taskCommand.getInstanceId(), status};
        Object[] call = {"setStatusTask", classes, params};

        SiteServicesAPI siteServicesAPI = new SiteServicesAPI();
        try {
            byte[] requestBytes;
            requestBytes = siteServicesAPI.serializeObject(call);
            siteServicesAPI.submitRequest(RESOURCE_SERVICE, requestBytes);
        } catch (Exception e) {
            throw new OperationFailedException(e);
        }

    }

    public static byte[] getTaskResults(String taskId, String instanceId, Integer ordinal) throws OperationFailedException {
        Class[] classes = {String.class, String.class, String.class, Integer.class};
        Object[] params = {getUserId(), taskId, instanceId, ordinal};
        Object[] call = {"getTaskResults", classes, params};

        SiteServicesAPI siteServicesAPI = new SiteServicesAPI();
        try {
            byte[] requestBytes;
            requestBytes = siteServicesAPI.serializeObject(call);
            byte[] responseBytes = siteServicesAPI.submitRequest(RESOURCE_SERVICE, requestBytes);
            Object response = siteServicesAPI.deserializeObject(responseBytes);
            // The reply is cast to byte[]; a failed cast is wrapped like any other error.
            return (byte[]) response;
        } catch (Exception e) {
            throw new OperationFailedException(e);
        }
    }

    public static Collection getTaskSubscribers(String workUri) throws OperationFailedException {
        Class[] classes = {String.class, String.class};
        Object[] params = {getUserId(), workUri};
        Object[] call = {"getTaskSubscribers", classes, params};

        SiteServicesAPI siteServicesAPI = new SiteServicesAPI();
        try {
            byte[] requestBytes;
            requestBytes = siteServicesAPI.serializeObject(call);
            byte[] responseBytes = siteServicesAPI.submitRequest(RESOURCE_SERVICE, requestBytes);
            Object response = siteServicesAPI.deserializeObject(responseBytes);
            return (Collection) response;
        } catch (Exception e) {
            org.apache.log4j.Logger.getLogger(TaskServicesAPI.class).error(e);
            // An empty list here leaves the audit map built by addAuditEntry without a sensor
            // name.
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * A null command records nothing. getSensorType() must not be null, because a
     * NullPointerException raised here falls outside the private method's catch.
     */
    public static void addAuditEntry(TaskCommand refTaskCommand, Integer status) {
        if (refTaskCommand != null) {
            addAuditEntry(refTaskCommand.getGroupId(), refTaskCommand.getActionName(),
                    refTaskCommand.getLabel(), refTaskCommand.getSensorType().getName() , status, refTaskCommand.getWorkUri());
        }
    }

    /**
     * Fills the map with keys taken from the server message bundle, then chooses an audit
     * constant. Every Exception, including a missing bundle key or a null actionName, is
     * swallowed, so none reaches the caller.
     */
    private static void addAuditEntry(Integer groupId, String actionName, String label,
                                      String sensorType, Integer status, String workUri) {
        try {
            ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
            HashMap audmap = new HashMap();
            String groupPath = Group.getGroupPathX(groupId);
            audmap.put(bundle.getString("auditEntityGroupPath"), groupPath);
            audmap.put(bundle.getString("Audit.Description"), label);
            audmap.put(bundle.getString("auditEntitySensorType"), sensorType);
            // Each subscriber is an Integer component id looked up through the command broker.
            // Every pass writes the same key, so with two subscribers only the second one's name
            // remains.
            Collection subscribers = getTaskSubscribers(workUri);
            Iterator itr = subscribers.iterator();
            while (itr.hasNext()) {
                Integer componentId = (Integer) itr.next();
                SensorInfo sensorInfo = LocalServiceFacade.getServiceFacade().getCommandBroker().getSensorInfo(componentId);
                audmap.put(bundle.getString("Audit.SensorName"), sensorInfo.getFullSoftwareName());
            }
            // Action names are compared without regard to case, and the first matching branch
            // wins.
            if (actionName.equalsIgnoreCase("iss.menu.action.applyXpu")) {
                AuditManager.addAuditEntry(net.talvomex.rssp.audit.AuditConstant.AGENT_XPU_ADD, audmap);
            } else if (actionName.equalsIgnoreCase("iss.menu.action.removeLastXpu")) {
                AuditManager.addAuditEntry(net.talvomex.rssp.audit.AuditConstant.AGENT_XPU_REMOVE, audmap);
            } else if (actionName.equalsIgnoreCase("iss.menu.action.scan")&& status != null) {
                if( status.equals(1193345124)) {
                    AuditManager.addAuditEntry(net.talvomex.rssp.audit.AuditConstant.AGENT_CANCEL, audmap);
                }
            } else if (actionName.equalsIgnoreCase("iss.menu.action.scan")) {
                // A scan with no status records a plain scan entry.
                if (status == null) {
                    AuditManager.addAuditEntry(net.talvomex.rssp.audit.AuditConstant.AGENT_SCAN, audmap);
                } else if (status.equals(1193345099)) {
                    AuditManager.addAuditEntry(net.talvomex.rssp.audit.AuditConstant.AGENT_PAUSE, audmap);
                } else if (status.equals(1193345118)) {
                    AuditManager.addAuditEntry(net.talvomex.rssp.audit.AuditConstant.AGENT_RESUME, audmap);
                }
            } else if (actionName.equalsIgnoreCase("iss.menu.action.analysis.quarantine")) {
                AuditManager.addAuditEntry(net.talvomex.rssp.audit.AuditConstant.ANALYSIS_BLOCK_RIGHT_CLICK, audmap);
            } else {
                // Unknown actions record no audit entry; the action name is only logged as an
                // error.
                org.apache.log4j.Logger.getLogger(TaskServicesAPI.class).error(actionName);
            }
        } catch (Exception ccsx) {
            //ignore
        }

    }

    /**
     * Builds the identity sent first in every request as the SID, then "::", then the groups
     * string, so SID S1 with groups G gives S1::G. It returns null when no user is current, and
     * that null is still sent as the first argument.
     */
    private static String getUserId() {
        User currentUser = User.getCurrentUser();
        return currentUser == null ? null : currentUser.getSID() + "::" + currentUser.getGroupsString();
    }

}
