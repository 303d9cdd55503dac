/*
 * Holds an upload's state together with the time it was recorded, in a serializable value whose
 * fields are set only at construction.
 */
package net.talvomex.rssp.ccengine.remote;

import java.io.Serializable;
import java.util.Date;

public class UploadStatus implements Serializable {
	public static enum Status {UPLOADING, COMPLETE, FAILED}; 
	public final Date lastUpdated;
	public final Status status;
	public UploadStatus(Date lastUpdated, Status status) {
		super();
		this.lastUpdated = lastUpdated;
		this.status = status;
	}
	
}
