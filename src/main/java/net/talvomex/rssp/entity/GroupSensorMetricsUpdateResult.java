package net.talvomex.rssp.entity;

import java.util.Map;

/**
 * This class will contain the result of the getting of group sensor health
 * metrics for an update request. It contains the actual data if the loading
 * of metrics went smoothly or an Exception if something went wrong.
 */
public class GroupSensorMetricsUpdateResult implements UpdateResult
{
    /**
     * Exactly one of the data and the exception is set by each constructor, unless setException is
     * called later.
     */
    UpdateRequest request;
    Map sensorCountData;
    Exception exception = null;

    /**
     * Create a result for an UpdateRequest that didn't succeed, holding the
     * exception that occurred.
     */
    public GroupSensorMetricsUpdateResult(UpdateRequest request, Exception loadingException)
    {
        exception = loadingException;
        this.request = request;
    }

    /**
     * Create a result for a successful UpdateRequest holding the loaded data.
     */
    public GroupSensorMetricsUpdateResult(UpdateRequest request, Map data)
    {
        sensorCountData = data;
        this.request = request;
    }

    public Map getData()
    {
        return this.sensorCountData;
    }

    public UpdateRequest getRequest()
    {
        return request;
    }

    public void setException(Exception e)
    {
        exception = e;
    }

    public Exception getException()
    {
        return exception;
    }

    /**
     * A failure built with a null exception still counts as good, and then getData returns null.
     */
    public boolean isResultGood()
    {
        return exception == null;
    }
}
