/*
 * Pairs a Host, fixed at construction, with a text describing its protection by a component. That
 * text starts empty rather than null.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;

public class WebHost implements Serializable {
	private Host host = null;
	private String protectionWithComponent = "";

	
	public WebHost(Host host) {
		this.host = host;

	}

	/**
	 * @return the host
	 */
	public Host getHost() {
		return host;
	}

	/**
	 * @return the protectionWithComponent
	 */
	public String getProtectionWithComponent() {
		return protectionWithComponent;
	}

	/**
	 * @param protectionWithComponent the protectionWithComponent to set
	 */
	public void setProtectionWithComponent(String protectionWithComponent) {
		this.protectionWithComponent = protectionWithComponent;
	}
	
}
