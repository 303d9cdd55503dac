package net.talvomex.rssp.entity.dash;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.JDOMException;

/**
 * The console preferences of a user: the agent roles the user has explicitly enabled or disabled
 * in the agent views, kept with the XML they are stored as.
 */
public class UserPreferences {

	private List enabledAgents = new ArrayList();
	private List disabledAgents = new ArrayList();
	private String userPreferencesXml;

	/**
	 * @param userPreferencesXml the stored preferences; null or empty for none
	 */
	public UserPreferences(String userPreferencesXml) throws JDOMException, IOException {
		this.userPreferencesXml = userPreferencesXml;
		UserPreferencesUtil.parseUserPreferencesXml(this, userPreferencesXml);
	}

	public List getEnabledAgents() {
		return enabledAgents;
	}

	public void setEnabledAgents(List enabledAgents) {
		this.enabledAgents = enabledAgents;
	}

	public List getDisabledAgents() {
		return disabledAgents;
	}

	public void setDisabledAgents(List disabledAgents) {
		this.disabledAgents = disabledAgents;
	}

	public boolean isEnabled(Integer roleId) {
		return enabledAgents != null && enabledAgents.contains(roleId);
	}

	public boolean isDisabled(Integer roleId) {
		return disabledAgents != null && disabledAgents.contains(roleId);
	}

	public String getUserPreferencesXml() {
		return userPreferencesXml;
	}

	void setUserPreferencesXml(String userPreferencesXml) {
		this.userPreferencesXml = userPreferencesXml;
	}
}
