package net.talvomex.jms;

/**
 * Sent when a task-services task is added; the payload is the task's notification properties.
 */
public class TaskCommandAdd extends IssMessage
{
    public TaskCommandAdd(Object payload)
    {
        super(payload, "TaskCommandAdd");
    }
}
