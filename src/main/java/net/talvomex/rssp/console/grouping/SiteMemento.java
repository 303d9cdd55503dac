/*
 * Holds what is kept for one site: the host name, a user name, a fixed RMI port, a changeable
 * HTTPS port and a connecting flag. Identity rests on the site name and RMI port alone. The user
 * name, HTTPS port and flag can change without altering equals or hashCode, so instances stay
 * findable in hash-based collections.
 */
package net.talvomex.rssp.console.grouping;

import java.io.Serializable;

/**
 * This is a lightweight container that gets persisted for a site
 */
public class SiteMemento implements Serializable {
    private final String site;
    private String username;
    private final int rmiPort;
    private int httpsPort;
    private boolean connecting;
    public static final String GERONIMO_PROTOCOL = "https";
    public static final int GERONIMO_PORT = 8443;

    public SiteMemento(String site, String username, int port) {
        this.site = site;
        this.username = username;
        this.rmiPort = port;
        // The HTTPS port always starts at 8443, the same value as GERONIMO_PORT, whatever RMI port
        // is passed; only setHttpsPort changes it.
        this.httpsPort = 8443;
        this.connecting = false;
    }

    public String getSite() {
        return site;
    }

    /**
     * This returns the RMI port given to the constructor, not the HTTPS port.
     */
    public int getPort() {
        return rmiPort;
    }

    public int getHttpsPort() {
        return httpsPort;
    }

    public void setHttpsPort(int httpsPort) {
        this.httpsPort = httpsPort;
    }

    public boolean isConnecting() {
        return this.connecting;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Only the site name is returned, and SiteMementoUtil uses it as the message when a URL cannot
     * be built.
     */
    public String toString() {
        return site;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SiteMemento that = (SiteMemento) o;

        if (rmiPort != that.rmiPort) return false;
        // The site must be non-null, or this call and hashCode throw NullPointerException.
        if (!site.equals(that.site)) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = site.hashCode();
        // This mixes the same two fields equals compares, so equal mementos always hash alike.
        result = 29 * result + rmiPort;
        return result;
    }
}
