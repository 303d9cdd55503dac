package net.talvomex.rssp.entity;

/**
 * Wraps up a request to update the metrics
 * 
 */
public class MetricsUpdateRequest
    implements UpdateRequest
{
    public MetricsUpdateRequest(int requestIdStamp, GroupMetricsInput metricsInput, String filters)
    {
        requestId = requestIdStamp;
        metricsInputObject = metricsInput;
        this.filters = filters;
    }

    /**
     * Only requestId decides equality and hashing. Two requests with different inputs but the same
     * stamp are treated as the same request.
     */
    public boolean equals(Object obj)
    {
        // requests are equal when their request ids match
        if (this == obj)
            return true;

        // wrong instance -- not equal
        if (!(obj instanceof MetricsUpdateRequest))
            return false;

        MetricsUpdateRequest request = (MetricsUpdateRequest) obj;
        return request.requestId == requestId;
    }

    public int hashCode()
    {
        return requestId;
    }

    public GroupMetricsInput getGroupMetricsInput()
    {
        return metricsInputObject;
    }

    public String getFilters()
    {
        return filters;
    }

    GroupMetricsInput metricsInputObject;

    String filters;

    int requestId;
}
