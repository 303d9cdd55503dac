/*
 * Event carrying progress updates to a CallbackListener: a step message and an info message, each
 * a BundleMessage rendered to text when read, plus an integer progress value.
 */
package net.talvomex.rssp.remote.interfaces;

import java.util.EventObject;

import net.talvomex.util.BundleMessage;

public class CallbackEvent extends EventObject {

	private BundleMessage stepMessage=null;
	private BundleMessage infoMessage=null;	
	private int progress=0;
	
	public CallbackEvent(Object aSource, BundleMessage aStepMessage, BundleMessage aInfoMessage, int aprogress) {
		super(aSource);
		stepMessage=aStepMessage;
		infoMessage=aInfoMessage;
		progress = aprogress;
	}
	
	/**
	 * Leaves both messages null and progress at zero; set the messages before calling
	 * getStepMessage or getInfoMessage, which dereference them and would throw
	 * NullPointerException.
	 */
	public CallbackEvent(Object aSource) {
		super(aSource);		
	}
	

	public String getStepMessage() {
		return stepMessage.renderMessage();
	}

	public String getInfoMessage() {
		return infoMessage.renderMessage();
	}

	public void setInfoMessage(BundleMessage anInfoMessage) {
		infoMessage=anInfoMessage;
	}
	
	public void setStepMessage(BundleMessage aStepMessage) {
		stepMessage=aStepMessage;
	}
	
	public void setProgress(int aProgress) {
		progress=aProgress;
	}
	
	public int getProgress() {
		return progress;
	}
	
}
