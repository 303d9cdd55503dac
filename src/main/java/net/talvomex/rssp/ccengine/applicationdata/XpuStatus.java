/*
 * Holds the progress of an XPU upgrade: a status code, a percentage, a message, step counters,
 * file names, a job id and a terminated flag. The same class also serves as an entry in its own
 * vecStatus list. updateStatus writes its percentage and message into the last entry of that list
 * rather than adding a new one, so addStatus must run first for an update to be recorded.
 * clearStatus resets the message, list, steps, download steps and job id so the object can be
 * reused, but leaves the status code, percentage, file names and waiting flag as they are.
 * addStatus, getStatusList and updateStatus synchronize on vecStatus.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.io.Serializable;
import java.util.Vector;

/*
 * Used to store the status of an XPU upgrade, so callers can keep asking
 * for the status until the update wraps up.
 */
public class XpuStatus implements Serializable {

	private boolean m_bIsWaiting = false;
	public boolean isWaiting(){ return m_bIsWaiting;}
	public void setWaiting(boolean trueOrFalse){ m_bIsWaiting = trueOrFalse;}
	
	 
    private int m_iPercentage = 0;
	
    //
    // Various status, should make into an enum class
    //
    
    public static final int STATUS_UNKNOWN 			= 0;  // initial
    public static final int STATUS_PROCESSING 		= 1;
    public static final int STATUS_WAITING_FOR_FILE = 2;
    public static final int STATUS_UPLOADING_FILE = 3;
    public static final int STATUS_UPLOAD_COMPLETED = 4;
    public static final int STATUS_INSTALLING_XPU = 5;
    
    /**
     * The final stage of a successful upgrade.
     */
    public static final int STATUS_COMPLETED = 6;
    
    public static final int STATUS_RECONNECTING = 7;
    /**
     * Set by updateStatus when it receives a percentage of -1.
     */
    public static final int STATUS_FAILED    = -1; 
    
    
    public static final int ZERO_PERCENT = 0;
    public static final int ONE_HUNDRED_PERCENT = 100;
    
     
    //don't get the terminologie confused:
    // status code is an enum used to keep a state variable in a finite list
    //overall status is a receipe for the UI
    private String m_strOverallStatus = "";
    private Vector vecStatus = new Vector();
    private boolean terminated = false;
    private int currentStep = 0;
    private int totalSteps  = 0;
    private int status = STATUS_UNKNOWN;
    private String requestedFile = "";
    private int jobId = -1;  //reset back to -1 by clearStatus
    
    public XpuStatus(int percentage, String message, String fileName){
    	setPercentageCompleted(percentage);
    	setOverallStatus(message);
    	setFileName(fileName);
    }
    
    public XpuStatus(int percentage, String message){
    	setPercentageCompleted(percentage);
    	setOverallStatus(message);
    }
    
    public XpuStatus(){
    }
    
    
    public String toString(){
        return "status code = " + status + ", step " + currentStep + " of " + totalSteps + "," + m_iPercentage + "% complete, " + "requestedFile = " + requestedFile + ", terminated = " + terminated;        
    }
    
    
    /*
     * Getters/setters
     */
    public void setRequestedFile(String filename){this.requestedFile = filename;}    
    public String getRequestedFile(){ return requestedFile;}
    
    public int getStatusCode(){ return status;}
    public void setStatusCode(int status){ this.status = status;}
    
    public int getPercentageCompleted(){ return m_iPercentage;}
    public void setPercentageCompleted(int percentage){ m_iPercentage = percentage;}
    
    
    public String getOverallStatus(){ return m_strOverallStatus;}
    public void setOverallStatus(String status){ m_strOverallStatus = status;}
    public String getStatusString(){ return m_strOverallStatus;}
    
    
    /**
     * Returns the object to its start-of-job state for the fields listed here; status,
     * m_iPercentage, requestedFile, m_strFileName and m_bIsWaiting keep their current values.
     */
    public void clearStatus(){
    	m_strOverallStatus = "";
    	vecStatus.clear();
    	setTerminated(false);
    	
    	totalSteps  = 0;
    	currentStep = 0;
    	m_iDownloadSteps = 0; 
    	setJobId(-1);
    }
        
    /**
     * Hands back the list object itself, not a copy, so later addStatus calls show up in it; the
     * lock is held only while the reference is returned.
     */
    public Vector getStatusList(){
    	synchronized(vecStatus){
    		return vecStatus;
    	}
    }
    
    public void addStatus(XpuStatus status){
      synchronized(vecStatus){
        vecStatus.add(status);
      }
    }
    
    public void setSteps(int currentStep, int totalSteps){
    	this.currentStep = currentStep;
    	this.totalSteps  = totalSteps;
    }
    public int getCurrentStep(){return currentStep;}
    public int getTotalSteps(){return totalSteps;}
    
    
    /**
     * Reports the percentage of the most recently added entry, not this object's own
     * m_iPercentage, and 0 while the list is empty.
     */
    public int getCurrentPercentage(){

    	if (vecStatus.size() == 0){
   		return ZERO_PERCENT;
   		}
   	
      return ((XpuStatus)vecStatus.elementAt(vecStatus.size() -1)).getPercentageCompleted();
    }
    
    public void setJobId(int jobId){
    	this.jobId = jobId;
    }
    public int getJobId(){
    	return jobId;
    }
    
    
    
    /**
     * Writes into the last entry; for example, with two entries, updateStatus(40, "Copying") sets
     * the second entry to 40% and "Copying". A percentage of -1 marks this object as failed and
     * terminated and stores 0% on the entry. With an empty list only the failure marking can take
     * effect.
     */
    public void updateStatus(int percentage, String statusString){
    	
      synchronized(vecStatus){
    	
    	int p = percentage;
    	XpuStatus lastXpuStatus = null;
    	
    	if (!vecStatus.isEmpty()){
    	    lastXpuStatus = ((XpuStatus)vecStatus.elementAt(vecStatus.size() - 1) ); 
    	}
    	
    	 // -1 marks the update as failed
    	 if (percentage == -1) {
    		 status = STATUS_FAILED;
    		 setTerminated(true);
    	   	 // A failed step is shown as 0% rather than -1.
    	   	 p = 0;
    	   }
    	 
    	// No entry yet: the percentage and message are not stored anywhere.
    	if (lastXpuStatus != null){
    	    lastXpuStatus.setPercentageCompleted(p);	
    	    lastXpuStatus.setOverallStatus(statusString);
    	}
    	
    	
      }
 
    }
  
     
    public boolean isTerminated() {
        return terminated;
    }

    public void setTerminated(boolean terminated) {
        this.terminated = terminated;
    }
    
    private String m_strFileName = "";
    public void setFileName(String name){ m_strFileName = name;}
    public String getFileName(){ return m_strFileName;}
    
    private int    m_iDownloadSteps = 0;  //number of times a file is created and downloaded to the hard drive
    public int getDownloadSteps(){ return m_iDownloadSteps;}
    public void setDownloadSteps(int iSteps){ m_iDownloadSteps = iSteps;}
}
