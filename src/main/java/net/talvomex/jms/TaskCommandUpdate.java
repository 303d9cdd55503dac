package net.talvomex.jms;

/**
 * Sent when the status of a task-services task or of one of its subtasks changes; the payload is
 * the notification properties (task-id, instance-id, status, units, ordinal...).
 */
public class TaskCommandUpdate extends IssMessage
{
    public TaskCommandUpdate(Object payload)
    {
        super(payload, "TaskCommandUpdate");
    }
}
