/*
 * Holds a summary of XPU state split by the siteProtector and agent prefixes and by category:
 * features, maintenance and content. Each of the six pairs has an int count and a list of Integer
 * values. Each member is set and read independently through plain accessors.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.List;

public class XpuStateSummary implements Serializable {

	/**
	 * Counts start at zero, so a summary never filled in reads as all zeros.
	 */
	private int siteProtectorFeatures = 0;
	private int siteProtectorMaintenace = 0;
	private int siteProtectorContent = 0;
	private int agentFeatures = 0;
	private int agentMaintenance = 0;
	private int agentContent = 0;
	
	/**
	 * The lists stay null until their setters run, so reading one earlier gives null.
	 */
	private List<Integer> siteProtectorFeaturesList;
	private List<Integer> siteProtectorMaintenaceList;
	private List<Integer> siteProtectorContentList;
	private List<Integer> agentFeaturesList;
	private List<Integer> agentMaintenanceList;
	private List<Integer> agentContentList;

	public List<Integer> getSiteProtectorFeaturesList() {
		return siteProtectorFeaturesList;
	}

	public void setSiteProtectorFeaturesList(List<Integer> siteProtectorFeaturesList) {
		// The setters keep the caller's list itself rather than a copy, so later changes to that
		// list show through the getter.
		this.siteProtectorFeaturesList = siteProtectorFeaturesList;
	}

	public List<Integer> getSiteProtectorMaintenaceList() {
		return siteProtectorMaintenaceList;
	}

	public void setSiteProtectorMaintenaceList(
			List<Integer> siteProtectorMaintenaceList) {
		this.siteProtectorMaintenaceList = siteProtectorMaintenaceList;
	}

	public List<Integer> getSiteProtectorContentList() {
		return siteProtectorContentList;
	}

	public void setSiteProtectorContentList(List<Integer> siteProtectorContentList) {
		this.siteProtectorContentList = siteProtectorContentList;
	}

	public List<Integer> getAgentFeaturesList() {
		return agentFeaturesList;
	}

	public void setAgentFeaturesList(List<Integer> agentFeaturesList) {
		this.agentFeaturesList = agentFeaturesList;
	}

	public List<Integer> getAgentMaintenanceList() {
		return agentMaintenanceList;
	}

	public void setAgentMaintenanceList(List<Integer> agentMaintenanceList) {
		this.agentMaintenanceList = agentMaintenanceList;
	}

	public List<Integer> getAgentContentList() {
		return agentContentList;
	}

	public void setAgentContentList(List<Integer> agentContentList) {
		this.agentContentList = agentContentList;
	}

	/**
	 * Nothing ties this count to the size of siteProtectorFeaturesList, because each is set
	 * separately.
	 */
	public int getSiteProtectorFeatures() {
		return siteProtectorFeatures;
	}

	public void setSiteProtectorFeatures(int siteProtectorFeatures) {
		this.siteProtectorFeatures = siteProtectorFeatures;
	}

	public int getSiteProtectorMaintenace() {
		return siteProtectorMaintenace;
	}

	public void setSiteProtectorMaintenace(int siteProtectorMaintenace) {
		this.siteProtectorMaintenace = siteProtectorMaintenace;
	}

	public int getSiteProtectorContent() {
		return siteProtectorContent;
	}

	public void setSiteProtectorContent(int siteProtectorContent) {
		this.siteProtectorContent = siteProtectorContent;
	}

	public int getAgentFeatures() {
		return agentFeatures;
	}

	public void setAgentFeatures(int agentFeatures) {
		this.agentFeatures = agentFeatures;
	}

	public int getAgentMaintenance() {
		return agentMaintenance;
	}

	public void setAgentMaintenance(int agentMaintenance) {
		this.agentMaintenance = agentMaintenance;
	}

	public int getAgentContent() {
		return agentContent;
	}

	public void setAgentContent(int agentContent) {
		this.agentContent = agentContent;
	}
}
