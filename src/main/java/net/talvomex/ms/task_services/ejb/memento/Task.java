package net.talvomex.ms.task_services.ejb.memento;

import java.util.Date;
import java.util.Properties;

/**
 * Memento of a task-services task. All values are string properties, under the names the task
 * notifications use (task-id, instance-id, label, status, total-units, ...); numbers are decimal
 * strings and dates milliseconds since epoch. The task also carries its input documents, each
 * under its document type key.
 */
public class Task extends Properties {

    /**
     * Sets the property; a null value removes it.
     */
    public void set(String key, String value) {
        if (value == null)
            remove(key);
        else
            setProperty(key, value);
    }

    private Integer getInteger(String key) {
        String value = getProperty(key);
        return (value == null || value.trim().length() == 0) ? null : Integer.valueOf(value.trim());
    }

    private void setInteger(String key, Integer value) {
        set(key, value == null ? null : value.toString());
    }

    private Date getDate(String key) {
        String value = getProperty(key);
        return (value == null || value.trim().length() == 0) ? null : new Date(Long.parseLong(value.trim()));
    }

    private void setDate(String key, Date value) {
        set(key, value == null ? null : Long.toString(value.getTime()));
    }

    public String getTaskId() {
        return getProperty("task-id");
    }

    public void setTaskId(String taskId) {
        set("task-id", taskId);
    }

    public String getInstanceId() {
        return getProperty("instance-id");
    }

    public String getLabel() {
        return getProperty("label");
    }

    public void setLabel(String label) {
        set("label", label);
    }

    public String getAgentNamespace() {
        return getProperty("agent-namespace");
    }

    public void setAgentNamespace(String agentNamespace) {
        set("agent-namespace", agentNamespace);
    }

    public String getWorkUri() {
        return getProperty("work-uri");
    }

    public void setWorkUri(String workUri) {
        set("work-uri", workUri);
    }

    public Integer getGroupId() {
        return getInteger("group-id");
    }

    public void setGroupId(Integer groupId) {
        setInteger("group-id", groupId);
    }

    public Integer getStatus() {
        return getInteger("status");
    }

    public void setStatus(int status) {
        setInteger("status", Integer.valueOf(status));
    }

    public Integer getPriority() {
        return getInteger("priority");
    }

    public void setPriority(int priority) {
        setInteger("priority", Integer.valueOf(priority));
    }

    public String getSourceId() {
        return getProperty("source-id");
    }

    public String getSourceName() {
        return getProperty("source-name");
    }

    /** The number of subtasks. */
    public Integer getSubtasks() {
        return getInteger("subtasks");
    }

    /** The number of active subtasks. */
    public Integer getActive() {
        return getInteger("active");
    }

    /** The number of finished subtasks. */
    public Integer getFinished() {
        return getInteger("finished");
    }

    public Integer getTotalUnits() {
        return getInteger("total-units");
    }

    public Integer getCompletedUnits() {
        return getInteger("completed-units");
    }

    public Integer getMillisToComplete() {
        return getInteger("millis-to-complete");
    }

    public Date getStartDate() {
        return getDate("start-date");
    }

    public Date getEndDate() {
        return getDate("end-date");
    }

    public Date getCreatedAt() {
        return getDate("created-at");
    }

    public Date getUpdatedAt() {
        return getDate("updated-at");
    }

    public void setUpdatedAt(Date updatedAt) {
        setDate("updated-at", updatedAt);
    }
}
