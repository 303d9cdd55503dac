package net.talvomex.util;

/**
 * A boolean condition shared between threads, such as the keep-alive flag of a worker thread.
 */
public class ConditionSemaphore
{
    private boolean condition;

    public ConditionSemaphore(boolean condition)
    {
        this.condition = condition;
    }

    public synchronized boolean get()
    {
        return condition;
    }

    public synchronized void set(boolean condition)
    {
        this.condition = condition;
    }
}
