/*
 * Pairs an update request with either the loaded AnalysisViewResult or the exception that stopped
 * loading. isResultGood decides success only from whether an exception is present.
 */
package net.talvomex.rssp.entity;

public class AnalysisUpdateResult implements UpdateResult {

	UpdateRequest analysisRequest;
	AnalysisViewResult analysisData;
    Exception exception = null;

    /**
     * This delegates with null data and then records the exception, so getData returns null for a
     * failed result.
     */
    public AnalysisUpdateResult(UpdateRequest request, Exception loadingException) {
        this(request, (AnalysisViewResult)null);
        this.exception = loadingException;
    }

	public AnalysisUpdateResult(UpdateRequest request, AnalysisViewResult data) {
		this.analysisData = data;		
		this.analysisRequest = request;
	}

	public AnalysisViewResult getData() {
		return analysisData;
	}

	public UpdateRequest getRequest() {
		return analysisRequest;
	}

    public void setException(Exception e) {
        exception = e;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * Returns true even when the data is null, as long as no exception was set; a later
     * setException call turns a good result into a failed one.
     */
    public boolean isResultGood(){
        return exception == null;
    }

}
