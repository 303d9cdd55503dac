/*
 * Holds one auto-ticketing rule's values in the form the rule table shows them. The enabled flag
 * and CVSS score are kept as ints, and two getters convert on the way out. The vulnerability
 * criticality, stored as a localized severity label, comes back as a code from "1" to "3". The
 * score, stored in tenths, comes back as a Float. AutoTicketTableEntity fills an instance from a
 * rule's details and reads it back column by column.
 */
package net.talvomex.rssp.console.properties.autoticketing;

import java.io.Serializable;

import net.talvomex.rssp.console.I18n;

public class AutoTicketTableData implements Serializable, Cloneable
{
    private String ruleName;
    /**
     * 1 means enabled; AutoTicketTableEntity treats any other value as disabled and writes back
     * only 1 or 0.
     */
    private int isEnabled;
    private int ruleOrder;
    private String vulnCriticality;
    private String sevOfAsset;
    private String assetFunctionality;
    private String osOfAsset;
    /**
     * Score in tenths of a point; 0 means no score.
     */
    private int cvssScore;
    private String ticketPriority;
    private String ticketOwnership;

    AutoTicketTableData(){}

    public String getRuleName()
    {
        return ruleName;
    }

    public void setRuleName(String ruleName)
    {
        this.ruleName = ruleName;
    }

    public int getEnabled()
    {
        return isEnabled;
    }

    public void setEnabled(int enabled)
    {
        this.isEnabled = enabled;
    }

    public int getRuleOrder()
    {
        return ruleOrder;
    }

    public void setRuleOrder(int ruleOrder)
    {
        this.ruleOrder = ruleOrder;
    }

    /**
     * Matches the stored label case-insensitively against the localized High, Medium and Low
     * labels and returns "1", "2" or "3"; for example a stored "HIGH" with a label of "High" gives
     * "1". A null label, or one matching none of them, gives null, so the table cell receives
     * null.
     */
    public String getVulnCriticality()
    {
        if (vulnCriticality != null)
        {
            if (vulnCriticality.equalsIgnoreCase(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.Vuln_Severity.High")))
            {
                return "1";
            }
            else if (vulnCriticality.equalsIgnoreCase(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.Vuln_Severity.Medium")))
            {
                return "2";
            }
            else if (vulnCriticality.equalsIgnoreCase(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.Vuln_Severity.Low")))
            {
                return "3";
            }
        }
        return null;
    }

    public void setVulnCriticality(String vulnCriticality)
    {
        this.vulnCriticality = vulnCriticality;
    }

    public String getSevOfAsset()
    {
        return sevOfAsset;
    }

    public void setSevOfAsset(String sevOfAsset)
    {
        this.sevOfAsset = sevOfAsset;
    }

    public String getAssetFunctionality()
    {
        return assetFunctionality;
    }

    public void setAssetFunctionality(String assetFunctionality)
    {
        this.assetFunctionality = assetFunctionality;
    }

    public String getOsOfAsset()
    {
        return osOfAsset;
    }

    public void setOsOfAsset(String osOfAsset)
    {
        this.osOfAsset = osOfAsset;
    }

    /**
     * Divides by 10f to get the score, so a stored 75 gives 7.5; 0 returns null, so an unset score
     * is reported as null rather than 0.0.
     */
    public Float getCvssScore()
    {
        if (cvssScore == 0)
            return null;
        return (cvssScore/10f);
    }

    public void setCvssScore(int cvssScore)
    {
        this.cvssScore = cvssScore;
    }

    public String getTicketPriority()
    {
        return ticketPriority;
    }

    public void setTicketPriority(String ticketPriority)
    {
        this.ticketPriority = ticketPriority;
    }

    public String getTicketOwnership()
    {
        return ticketOwnership;
    }

    public void setTicketOwnership(String ticketOwnership)
    {
        this.ticketOwnership = ticketOwnership;
    }


    
}
