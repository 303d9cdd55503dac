/*
 * Holds the settings of one rule as a plain mutable bean: each private field has a public getter
 * that returns it and a setter that stores the given value unchanged. Nothing here validates,
 * defaults or relates fields to each other, so int fields start at 0 and String fields at null
 * until set.
 */
package net.talvomex.rssp.entity.autoticket;

import java.io.Serializable;

/**
 * Implements Serializable so a whole rule can travel by Java serialization; every field is an int
 * or a String, both of which serialize without extra handling.
 */
public class RuleDetails implements Serializable {

	private int groupID;
    private String ruleName;
	private String assetSeverity;
	private String vulnCriticality;
	private String assetFunctionality;
	private String osDesc;
	/**
	 * Kept apart from cvssScoreCo below; setting one never updates the other, so callers must keep
	 * the two consistent themselves.
	 */
	private int cvssScore;
	private String cvssScoreCo;
	private String ticketPriorityDesc;
	/**
	 * Any int is accepted here and in enabled and groupByAsset; no range is enforced, so the
	 * meaning of each value is left to the callers.
	 */
	private int useAssetOwner;
	private int enabled;
	/**
	 * Stored exactly as given; nothing in this class sorts rules or rejects two rules with the
	 * same order.
	 */
	private int ruleOrder;
	private String ticketOwner;
    private int groupByAsset;

    public int getGroupByAsset() {return groupByAsset;}
    public void setGroupByAsset(int groupByAsset) {this.groupByAsset = groupByAsset;}

    public String getTicketOwner() {return ticketOwner;}
    public void setTicketOwner(String ticketOwner) {this.ticketOwner = ticketOwner;}

    public int getGroupID() {return groupID;}
    public void setGroupID(int groupID) {this.groupID = groupID;}

    public String getRuleName() {return ruleName;}
    public void setRuleName(String ruleName) {this.ruleName = ruleName;}

    public String getAssetFunctionality() {return assetFunctionality;}
    public void setAssetFunctionality(String assetFunctionality) {this.assetFunctionality = assetFunctionality;}

    public int getCvssScore() {return cvssScore;}

    public String getAssetSeverity() {
		return assetSeverity;
	}
	public void setAssetSeverity(String assetSeverity) {
		this.assetSeverity = assetSeverity;
	}
	public String getTicketPriorityDesc() {
		return ticketPriorityDesc;
	}
	public void setTicketPriorityDesc(String ticketPriorityDesc) {
		this.ticketPriorityDesc = ticketPriorityDesc;
	}
	public String getOsDesc() {
		return osDesc;
	}
	public void setOsDesc(String osDesc) {
		this.osDesc = osDesc;
	}
	public String getVulnCriticality() {
		return vulnCriticality;
	}
	public void setVulnCriticality(String vulnCriticality) {
		this.vulnCriticality = vulnCriticality;
	}

	public void setCvssScore(int cvssScore) {
		this.cvssScore = cvssScore;
	}
	
	public String getCvssScoreCo() {
		return cvssScoreCo;
	}
	
	public void setCvssScoreCo(String cvssScoreCo) {
		this.cvssScoreCo = cvssScoreCo;
	}

	public int getUseAssetOwner() {
		return useAssetOwner;
	}
	
	public void setUseAssetOwner(int useAssetOwner) {
		this.useAssetOwner = useAssetOwner;
	}

	public int getEnabled() {
		return enabled;
	}
	
	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}

	public int getRuleOrder() {
		return ruleOrder;
	}
	
	public void setRuleOrder(int ruleOrder) {
		this.ruleOrder = ruleOrder;
	}
	

}
