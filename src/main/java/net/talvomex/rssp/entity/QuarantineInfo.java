/*
 * Holds details of an agent involved in a quarantine: its address, version, name, role id,
 * component and source ids, and a list of source IPs. Equality depends only on the component and
 * source ids. toString renders the agent fields and the IPs joined by commas.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuarantineInfo implements Serializable {
    /**
     * Starts empty, so addSourceIP works without a prior setter call; setSourceIPs replaces this
     * list with the caller's own list object.
     */
    List<String> listSourceIPs = new ArrayList<String>();
    private String strAgentIP;
    private String strAgentVersion;
    private String strAgentName;
    private int iAgentRoleID;
    private int iComponentID;
    private int iSourceID;
    
    public int getComponentID() {
        return iComponentID;
    }
    public void setComponentID(int iComponentID) {
        this.iComponentID = iComponentID;
    }
    public int getSourceID() {
        return iSourceID;
    }
    public void setSourceID(int iSourceID) {
        this.iSourceID = iSourceID;
    }
    public int getAgentRoleID() {
        return iAgentRoleID;
    }
    public void setAgentRoleID(int iAgentRoleID) {
        this.iAgentRoleID = iAgentRoleID;
    }
    public String getAgentName() {
        return strAgentName;
    }
    public void setAgentName(String strAgentName) {
        this.strAgentName = strAgentName;
    }
    public String getAgentVersion() {
        return strAgentVersion;
    }
    public void setAgentVersion(String strAgentVersion) {
        this.strAgentVersion = strAgentVersion;
    }
    public String getAgentIP() {
        return strAgentIP;
    }
    public void setAgentIP(String strAgentIP) {
        this.strAgentIP = strAgentIP;
    }
    public List<String> getSourceIPs() {
        return listSourceIPs;
    }
    public void setSourceIPs(List<String> listIPs) {
        // Passing null here makes later add calls and getCommaDelimitedIPs throw
        // NullPointerException.
        this.listSourceIPs = listIPs;
    }
    public void addSourceIP(String ip) {
        this.listSourceIPs.add(ip);
    }
    public void addSourceIPs(List<String> listIPs) {
        this.listSourceIPs.addAll(listIPs);
    }
    
    /**
     * Two instances are equal when their component and source ids match, whatever their names,
     * addresses or IP lists.
     */
    public boolean equals(Object object) {
        if (object != null && object instanceof QuarantineInfo) {
            QuarantineInfo that = (QuarantineInfo)object;
            return getComponentID() == that.getComponentID() && getSourceID() == that.getSourceID();
        } else {
            return false;
        }
    }
    
    public String toString() {
        return "AgentName:" + getAgentName() + ", RoleID:" + getAgentRoleID() +", AgentIP:" + getAgentIP() + ", Version:" + getAgentVersion() + ", SourceIPs:" + getCommaDelimitedIPs();
    }
    
    /**
     * Joins the IPs in list order with a comma between items and no trailing comma; for example,
     * a, b, c gives a,b,c, and an empty list gives an empty string.
     */
    public String getCommaDelimitedIPs() {
        StringBuilder sb = new StringBuilder();
        int size = this.listSourceIPs.size();
        for (int i = 0; i < size; i++ ) {
            sb.append(this.listSourceIPs.get(i));
            if (i < size - 1) sb.append(",");
        }
        return sb.toString();
    }
}
