package net.talvomex.rssp.entity.policy.webapp;

import java.io.Serializable;

/**
 * The choices made when the pending changes of a policy web application are saved: the comment
 * for the new versions, whether to deploy them and whether to force a heartbeat. The console
 * sends it to the server as XStream XML.
 */
public class PolicySaveState implements Serializable {

	private static final long serialVersionUID = 1L;

	private String comment;
	private boolean deploy;
	private boolean forceHeartbeat;

	public static PolicySaveState fromXML(String xml) {
		return (PolicySaveState) PolicyContext.createXStream().fromXML(xml);
	}

	public String toXML() {
		return PolicyContext.createXStream().toXML(this);
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean shouldDeploy() {
		return deploy;
	}

	public void setDeploy(boolean deploy) {
		this.deploy = deploy;
	}

	public boolean shouldForceHeartbeat() {
		return forceHeartbeat;
	}

	public void setForceHeartbeat(boolean forceHeartbeat) {
		this.forceHeartbeat = forceHeartbeat;
	}
}
