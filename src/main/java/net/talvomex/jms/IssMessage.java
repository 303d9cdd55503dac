package net.talvomex.jms;

import java.io.Serializable;

/**
 * Call level message passed for jms client and server communications. Contains the type of
 * message and the payload for the message.
 */
public abstract class IssMessage implements Serializable
{
    /**
     * Fixed so serialized messages from other builds of this class stay readable; change it only
     * when the serialized form changes on purpose.
     */
    static final long serialVersionUID = -2905979333233695909L;

    public static final String PROPERTY_ISS_MESSAGE = "IssMessage";
    public static final String PROPERTY_MESSAGE_TYPE = "IssMessageType";

    public static final String PROPERTY_TIMESTAMP = "Timestamp";

    public static final String PROPERTY_ROLE_ID = "SensorRoleID";
    public static final String PROPERTY_SENSOR_NAME = "SensorName";
    public static final String PROPERTY_SENSOR_IP = "SensorAddress";
    public static final String PROPERTY_SENSOR_STATUS = "NewStatusID";
    public static final String PROPERTY_SENSOR_VERSION = "SensorVersion";
    public static final String PROPERTY_LAST_CONTACT = "LastContactTime";
    public static final String PROPERTY_PREVIOUS_STATUS = "OldStatusID";
    public static final String PROPERTY_ACTION_TYPE = "ActionType";

    /**
     * The "RoleNamespace" property
     */
    public static final String PROPERTY_ROLE_NAMESPACE = "RoleNamespace";

    public static final String PROPERTY_HOST_NAME = "SensorHostname";
    public static final String PROPERTY_SENSOR_GUID = "SensorGUID";
    public static final String PROPERTY_COMPONENT_ID = "ComponentID";
    public static final String PROPERTY_SID = "SID";

    public static final String PROPERTY_DATA_FILE_STATUS = "DataFileStatus";
    public static final String PROPERTY_DB_STATUS_AVP_PARAMETER = "DBStatusAvpParameter";
    public static final String PROPERTY_DB_SIZE_MESSAGE_ID = "DatabaseSizeMessageID";
    public static final String PROPERTY_DB_PURGE_MESSAGE_ID = "DatabasePurgeMessageID";
    public static final String PROPERTY_DB_PURGE_MESSAGE = "DatabasePurgeMessage";

    public static final String TYPE_SPCORE_UPDATE = "SPCoreUpdate";
    public static final String TYPE_CRS_NOTIFICATION = "CrsNotification";
    public static final String TYPE_CONSOLE_REQUEST = "ConsoleRequest";

    public static final String TYPE_TICKETING_PLUGIN_CHANGE = "TicketingPluginChange";
    public static final String TYPE_TICKETING_CONFIG_PARAM_CHANGE = "TicketingConfigParamChange";

    public static final String TYPE_AGENT_DELETED = "agentDeleted";
    public static final String TYPE_AGENT_ADDED = "agentAdded";

    public static final String TYPE_REPORT_INSTANCE_DELETED = "ReportInstanceDeleted";

    public static final String TYPE_ACTION_JOB_ISSUED = "JobIssued";
    public static final String TYPE_ACTION_JOB_STATUS = "JobStatusUpdated";

    public static final String TYPE_TREE_CHANGED = "treeChanged";
    public static final String TYPE_SITE_ADDED = "siteAdded";
    public static final String TYPE_SITE_DELETED = "siteDeleted";

    public static final String TYPE_GROUP_ADDED = "newGroup";
    public static final String TYPE_GROUP_MODIFIED = "changeGroup";
    public static final String TYPE_GROUP_DELETED = "deleteGroup";
    public static final String TYPE_GROUP_MOVED = "moveGroup";

    public final static String TOPIC_SPCORE_UPDATE = "topic/SPCoreUpdate";
    public final static String TOPIC_CRS_NOTIFICATION = "topic/CrsNotification";
    public final static String TOPIC_CONSOLE_REQUEST = "topic/ConsoleRequest";
    public final static String TOPIC_CONSOLE_TREE_CHANGE = "topic/SPGroupTreeChange";
    public final static String TOPIC_COMMAND_UPDATE = "topic/CommandUpdate";
    public final static String TOPIC_GROUP_POLICY_CHANGE = "topic/GroupPolicyDocChange";

    public final static String TOPIC_AM_AGENT_STATUS_CHANGE = "topic/AgentManagerAgentStatusChange";
    public final static String TYPE_AM_AGENT_STATUS = "amAgentStatus";

    /**
     * The TYPE and TOPIC constants for ACL changes hold the same string, so a check on either name
     * matches both.
     */
    public final static String TYPE_ACL_CHANGE = "topic/AclChange";
    public final static String TOPIC_ACL_CHANGE = "topic/AclChange";

    public static final String TYPE_SECURESYNC_SITE_CHANGE = "SecureSyncSiteChange";
    public static final String TOPIC_SECURESYNC_SITE_CHANGE = "topic/SecureSyncSiteChange";

    public final static String TOPIC_SITE_NOTIFICATION = "topic/siteNotification";

    public final static String TOPIC_GENERIC_NOTIFICATION = "topic/GenericNotification";

    /**
     * Contains the actual data of the message. The data is generic and its
     * structure it determined by the message type.
     */
    Object payload;

    /**
     * Contains the type of the message. The payload significance is decided by
     * the type of the message.
     */
    String type;

    /**
     * Create the iss message with the payload object and with the given type
     *
     * @param payload the payload to set
     * @param type string message type
     */
    public IssMessage(Object payload, String type)
    {
        // Neither argument is checked, so a message can be built with a null payload or a null
        // type.
        this.payload = payload;
        this.type = type;
    }

    /**
     * Get the payload of the message
     *
     * @return Object
     */
    public Object getPayload()
    {
        return payload;
    }

    /**
     * Set the payload of the message.
     *
     * @param new_payload
     */
    public void setPayload(Object new_payload)
    {
        payload = new_payload;
    }

    /**
     * Get the type of the message
     *
     * @return String type
     */
    public String getType()
    {
        return type;
    }

    /**
     * Set the new message type.
     *
     * @param new_type
     */
    public void setType(String new_type)
    {
        type = new_type;
    }

    /**
     * Two messages are equal when their payloads are equal (or both null) and their types are
     * equal. A null type on this message throws NullPointerException, even though hashCode accepts
     * a null type.
     */
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof IssMessage))
        {
            return false;
        }

        final IssMessage issMessage = (IssMessage) o;

        // Null-safe comparison: two null payloads count as equal.
        if ((payload != null) ? (!payload.equals(issMessage.payload)) : issMessage.payload != null)
        {
            return false;
        }
        if (!type.equals(issMessage.type))
        {
            return false;
        }

        return true;
    }

    public int hashCode()
    {
        int result = (payload != null) ? payload.hashCode() : 0;
        // Uses the usual 31 multiplier. A null payload and null type give 0.
        result = 31 * result + ((type != null) ? type.hashCode() : 0);
        return result;
    }
}
