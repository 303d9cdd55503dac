package net.talvomex.jms;

import java.util.Properties;

/**
 * Sent on topic/GroupPolicyDocChange when the policy documents deployed to a group change. The
 * payload holds GROUP_ID (Integer), NAME_SPACE and SCHEMA_VERIONS of the changed document type.
 */
public class GroupPolicyChangeMessage extends IssMessage
{
    private static final String KEY_GROUP_ID = "GROUP_ID";
    private static final String KEY_NAME_SPACE = "NAME_SPACE";
    private static final String KEY_SCHEMA_VERSION = "SCHEMA_VERIONS";

    public GroupPolicyChangeMessage(Properties payload)
    {
        super(payload, "GroupPolicyDocChange");
    }

    private Properties getProperties()
    {
        return (Properties) getPayload();
    }

    public Integer getGroupId()
    {
        return (Integer) getProperties().get(KEY_GROUP_ID);
    }

    public String getNameSpace()
    {
        return getProperties().getProperty(KEY_NAME_SPACE);
    }

    public String getSchemaVersion()
    {
        return getProperties().getProperty(KEY_SCHEMA_VERSION);
    }
}
