package net.talvomex.rssp.entity;

/**
 * This class encapsulates the result of a failed update request.
 */
public class FailedUpdateResult implements UpdateResult {
	
	/**
	 * Both fields stay null until set.
	 */
	private Exception e = null;
	private UpdateRequest request = null;
	
	public void setRequest(UpdateRequest request) {
		this.request = request;
	}
	
	public UpdateRequest getRequest() {
		return request;
	}

	public void setException(Exception e) {
		this.e = e;
	}
	
	public Exception getException() {
		return e;
	}
	
}
