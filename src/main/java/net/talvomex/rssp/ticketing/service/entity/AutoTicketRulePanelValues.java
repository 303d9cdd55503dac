/*
 * Gathers the selections of an automatic ticket rule panel into six separate string lists, one per
 * criterion. Each add method appends to its own list, and each getter hands back that same list.
 */
package net.talvomex.rssp.ticketing.service.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AutoTicketRulePanelValues implements Serializable{

	 private List<String> criticalityOfEvent = new  ArrayList<String>();
	 private List<String> severityOfEvent = new ArrayList<String>();
	 private List<String> functionalityOfAsset = new ArrayList<String>();
	 private List<String> osOfAsset = new ArrayList<String>();
	 private List<String> priorityOfTicket = new ArrayList<String>();
	 private List<String> siteProtectorUserGroup = new ArrayList<String>();
	 
	/**
	 * Appends in call order with no checks, so duplicates and nulls are kept.
	 */
	public void addSiteProtectorUserGroup(String spUserGroup)
	{
	  siteProtectorUserGroup.add(spUserGroup)	;
	}
	public void addCriticalityOfEvent(String criOfEvent)
	{
	  this.criticalityOfEvent.add(criOfEvent);
	}
	public void addSeverityOfEvent(String sevOfEvent)
	{
	  this.severityOfEvent.add(sevOfEvent);
	}
	public void addFunctionalityOfAsset(String funOfAsset)
	{
	   this.functionalityOfAsset.add(funOfAsset);
	}
	public void addOsOfAsset(String osOftheAsset)
	{
		this.osOfAsset.add(osOftheAsset);
	}
	public void addPriorityOfTicket(String priOfTicket)
	{
		this.priorityOfTicket.add(priOfTicket);
	}
	/**
	 * Returns the live list, not a copy. A caller that adds to or clears it changes this object
	 * directly, and the same holds for every getter below.
	 */
	public List<String> getSiteProtectorUserGroup() {
		return siteProtectorUserGroup;
	}
	public List<String> getCriticalityOfEvent() {
		return criticalityOfEvent;
	}
	public List<String> getSeverityOfEvent() {
		return severityOfEvent;
	}
	public List<String> getFunctionalityOfAsset() {
		return functionalityOfAsset;
	}
	public List<String> getOsOfAsset() {
		return osOfAsset;
	}
	public List<String> getPriorityOfTicket() {
		return priorityOfTicket;
	}
	
}
