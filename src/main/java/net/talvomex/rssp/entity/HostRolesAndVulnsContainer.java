package net.talvomex.rssp.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a container for the data about the roles and vulnerabilities of a host in a time frame.
 */
public class HostRolesAndVulnsContainer {

    private StringBuffer highestVulnSeverity = new StringBuffer();
    private List roles = new ArrayList();
    /**
     * Stays null until setRiskScore is called.
     */
    private Double riskScore;

    /**
     * Default constructor.
     */
    public HostRolesAndVulnsContainer() {
    }

    /**
     * Adds a role to the role list.
     *
     * @param newRole
     */
    public void addRole( Sensor newRole ) {
        roles.add( newRole );
    }

    /**
     * Sets the highest vulnerability severity of the list.
     *
     * @param newSeverity The highest severity.
     */
    public void setHighestVulnSeverity( String newSeverity ) {
        // The buffer is cleared and refilled rather than replaced, so each set fully overwrites
        // the previous severity.
        this.highestVulnSeverity.delete( 0, highestVulnSeverity.length() );
        this.highestVulnSeverity.append( newSeverity );
    }

    /**
     * Returns the list of roles.
     *
     * @return
     */
    public List getRoles() {
        // The live list is returned, so callers that add to or remove from it change this
        // container.
        return this.roles;
    }

    /**
     * Returns the highest recorded vulnerability severity.
     *
     * @return
     */
    public String getHighestVulnSeverity() {
        return highestVulnSeverity.toString();
    }

    public void setRiskScore( Double newScore ) {
        riskScore = newScore;
    }

    public Double getRiskScore() {
        return riskScore;
    }
}
