/*
 * Carries the settings for one analysis update (view, row limit and recursion flag) under a
 * request id, and only the id decides whether two requests are the same.
 */
package net.talvomex.rssp.entity;

public class AnalysisUpdateRequest implements UpdateRequest {

    Integer maxRowCount;
    String requestId;
    PersistenceView view;
    boolean recursive;

    public AnalysisUpdateRequest(String requestIdStamp, PersistenceView view, Integer maxCount, boolean recursive){
        this.requestId = requestIdStamp;
        this.view = view;
        this.recursive = recursive;
        this.maxRowCount = maxCount;
    }

    /**
     * Requests with matching ids are equal whatever their view, limit or flag, and hashCode uses
     * the same id, so a hash set keeps one request per id. requestId must be non-null for both
     * equals and hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof AnalysisUpdateRequest))
            return false;

        AnalysisUpdateRequest request = (AnalysisUpdateRequest)obj;
        if(request.requestId.equals(this.requestId))
            return true;

        return false;
    }

    @Override
    public int hashCode() {
        return requestId.hashCode();
    }

    public PersistenceView getPersistenceView() {
        return view;
    }

    public Integer getMaxCount(){
        return this.maxRowCount;
    }

    /**
     * The primitive flag is returned as one of the shared Boolean constants.
     */
    public Boolean getRecursive(){
        return this.recursive ? Boolean.TRUE : Boolean.FALSE;
    }
}
