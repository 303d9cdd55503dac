package net.talvomex.rssp.licensing;

/**
 * A termination flag, shared by whoever stops a process and the process that checks it.
 */
public class SimpleTerminate implements ITerminate
{
    private volatile boolean terminated;

    public SimpleTerminate(boolean terminated)
    {
        this.terminated = terminated;
    }

    public boolean isTerminated()
    {
        return terminated;
    }

    public void setTerminated(boolean isTerminated)
    {
        this.terminated = isTerminated;
    }
}
