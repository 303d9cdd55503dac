/*
 * Records, for one role id, a version string, the last installed XPU, and counts of up-to-date and
 * out-of-date items. Setting the role id, including through the five-argument constructor, also
 * fetches the matching sensor from the server-side role manager and stores it as role.
 * getVersionAndInstalledXpu later reads that role.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;

import net.talvomex.rssp.server.ServerSideRoleManager;

/**
 * Class to handle the XPU state and occurance information.
 */
public class XPUState implements Serializable{
	String version;
	String lastInstalledXPU;
	int roleID;
	Role role;
    int upToDateCount;
    int outOfDateCount;
    
    public XPUState(
    	String version,
		String lastInstalledXPU,
        int roleID,
        int upToDateCount,
		int outOfDateCount) {
			this.version = version;
			this.lastInstalledXPU = lastInstalledXPU;
			setRoleID(roleID);
			this.upToDateCount = upToDateCount;
			this.outOfDateCount = outOfDateCount;
    }
    
    public String getInstalledXpu(){
        return lastInstalledXPU;
    }

    public void setInstalledXpu(String installedXpu){
        lastInstalledXPU = installedXpu;
    }
    /** Empty constructor. */
    public XPUState() {
    }
    
    public String getVersion() {
        return version;
    }  
    
    public String getVersionAndInstalledXpu() {
        String retString = version;
        // role must be a non-null Sensor here. The XPU suffix is added only when the sensor does
        // not fold it into its version; for example, "7.0" with XPU "2.1" gives "7.0 (XPU 2.1)".
        if ( !((Sensor) role).isXpuIncludedInVersion() ) {
            String xpu = getInstalledXpu();
            if ( xpu != null && !xpu.equals("")){
                retString += " (XPU "+ xpu + ")";
            }    
        }
        return retString;
    }
    
    public void setVersion(String version) {
        this.version = version;
    }

    public int getRoleID() {
        return roleID;
    }

    /**
     * @param roleID The roleID to set.
     */
    public void setRoleID(int roleID) {
        this.roleID = roleID;
		// Keeps role in step with roleID. A later setRole can replace role without changing
		// roleID.
		role = ServerSideRoleManager.getInstance().getSensor(roleID);
		
    }

    public int getUpToDateCount() {
        return upToDateCount;
    }

    public void setUpToDateCount(int upToDateCount) {
        this.upToDateCount = upToDateCount;
    }

    public int getOutOfDateCount() {
        return outOfDateCount;
    }

    public void setOutOfDateCount(int outOfDateCount) {
        this.outOfDateCount = outOfDateCount;
    }

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

}
