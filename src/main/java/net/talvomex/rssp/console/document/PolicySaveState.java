/*
 * Mutable holder for the choices made when saving an edited policy: the save comment, whether to
 * deploy and whether to force a heartbeat, plus the edit controller it came from.
 */
package net.talvomex.rssp.console.document;

public class PolicySaveState {

	private String comment;
	/**
	 * Both flags start as false and stay so until their setters are called.
	 */
	private boolean deploy;
	private boolean forceHeartbeat;
	private AbstractEditPolicyContentController originalController;
	
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean shouldDeploy() {
		return deploy;
	}

	public void setDeploy(boolean shouldDeploy) {
		this.deploy = shouldDeploy;
	}

	public boolean shouldForceHeartbeat() {
		return forceHeartbeat;
	}

	public void setForceHeartbeat(boolean shouldForceHeartbeat) {
		this.forceHeartbeat = shouldForceHeartbeat;
	}

	public AbstractEditPolicyContentController getOriginalController() {
		return originalController;
	}
	
	public void setOriginalController(
			AbstractEditPolicyContentController originalController) {
		this.originalController = originalController;
	}
}
