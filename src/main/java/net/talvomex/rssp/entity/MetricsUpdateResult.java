/*
 * Pairs an update request with either its loaded data map or the exception from loading;
 * isResultGood is true only while no exception is stored.
 */
package net.talvomex.rssp.entity;

import java.util.Map;

/**
 * Represents a metrics update result: either the loaded
 * data, or the exception that stopped the load.
 */
public class MetricsUpdateResult
    implements UpdateResult
{
    public MetricsUpdateResult(UpdateRequest request, Exception loadingException)
    {
    	// The cast picks the Map constructor, since a bare null would match both; data is
    	// therefore null whenever an exception is given.
    	this(request, (Map)null);
    	exception = loadingException;
    }
	public MetricsUpdateResult(UpdateRequest request, Map data)
	{
		metricsData = data;
		metricsRequest = request;
	}

	public Map getData()
	{
		return metricsData;
	}

	public UpdateRequest getRequest()
	{
		return metricsRequest;
	}

    public void setException(Exception e)
    { 
        exception = e;
    }
    
    public Exception getException()
    {
        return exception;
    }
    
    public boolean isResultGood()
    {
        return exception == null;
    }
    
	Map metricsData;
    UpdateRequest metricsRequest;
    Exception exception = null;
}
