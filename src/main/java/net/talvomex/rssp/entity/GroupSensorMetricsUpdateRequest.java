package net.talvomex.rssp.entity;

/**
 * Marker for a request to refresh group sensor metrics.
 *
 * Requests are compared by their request id, so they can be used as map keys.
 */

public class GroupSensorMetricsUpdateRequest implements UpdateRequest {

    int requestId;

    public GroupSensorMetricsUpdateRequest(int requestIdStamp) {
        requestId = requestIdStamp;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof GroupSensorMetricsUpdateRequest)) return false;
        GroupSensorMetricsUpdateRequest request = (GroupSensorMetricsUpdateRequest)obj;
        return request.requestId == requestId;
    }

    @Override
    public int hashCode() {
        // The hash is the id, which fits equals, so requests with equal ids land on the same map
        // key.
        return requestId;
    }
}
