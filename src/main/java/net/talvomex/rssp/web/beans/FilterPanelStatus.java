/*
 * Holds which of four filter fields (source IP, target IP, tag name, object name) are in advanced
 * mode, plus the display names for those filters, kept in a map that is filled once.
 */
package net.talvomex.rssp.web.beans;

import java.io.Serializable;

public class FilterPanelStatus implements Serializable {
	/**
	 * All four flags start false and change only through their setters.
	 */
	private boolean advancedSourceIP;
	private boolean advancedTargetIP;
	private boolean advancedTagName;
	private boolean advancedObjectName;

	private java.util.HashMap advancedNameMap;

	private boolean nameMapInitialized;

	/**
	 * Only the first call stores the names; later calls are ignored even when the arguments
	 * differ. It must run before the four name getters, which read the map and would otherwise
	 * find it null.
	 */
	public void initAdvancedFilterNameMap(String sourceIp, String targetIp,
				String tagName, String objectName) {
		if (!(nameMapInitialized)) {
			advancedNameMap = new java.util.HashMap(4);
			advancedNameMap.put("sourceIp", sourceIp);
			advancedNameMap.put("targetIp", targetIp);
			advancedNameMap.put("tagName", tagName);
			advancedNameMap.put("objectName", objectName);

			nameMapInitialized = true;
		}
	}

	public String getSourceIPFilterName() {
		return (String) advancedNameMap.get("sourceIp");
	}

	public String getTargetIPFilterName() {
		return (String) advancedNameMap.get("targetIp");
	}

	public String getTagNameFilterName() {
		return (String) advancedNameMap.get("tagName");
	}

	public String getObjectNameFilterName() {
		return (String) advancedNameMap.get("objectName");
	}

	public boolean isAdvancedSourceIP() {
		return advancedSourceIP;
	}

	public boolean isAdvancedTargetIP() {
		return advancedTargetIP;
	}

	public boolean isAdvancedTagName() {
		return advancedTagName;
	}

	public boolean isAdvancedObjectName() {
		return advancedObjectName;
	}

	public void setAdvancedSourceIP(boolean b) {
		advancedSourceIP = b;
	}

	public void setAdvancedTargetIP(boolean b) {
		advancedTargetIP = b;
	}

	public void setAdvancedTagName(boolean b) {
		advancedTagName = b;
	}

	public void setAdvancedObjectName(boolean b) {
		advancedObjectName = b;
	}
}
