package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.Properties;

/**
 * This message contains details regarding the status of a task. The payload object is basically a
 * Properties, containing the JMS message identifiers, task-id, instance-id, and specific notification
 * content.
 */
public class TaskStatus implements CommandJobJMSUpdate, Serializable {

    private String uniqueID;

    private Properties notification;

    /**
     * The identifier must match TaskCommand.buildIdentifier; a missing task-id or instance-id
     * appears as "null" in it.
     */
    public TaskStatus(Properties notification) {
        String taskID = notification.getProperty("task-id");
        String instanceID = notification.getProperty("instance-id");
        uniqueID = taskID + "/" + instanceID;
        this.notification = notification;
    }

    public Object getIdentifier() {
        return uniqueID;
    }

    public Properties getNotification() {
        return notification;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("id=");
        buffer.append(uniqueID);
        buffer.append(" notification=");
        buffer.append(notification.toString());
        return buffer.toString();
    }
}
