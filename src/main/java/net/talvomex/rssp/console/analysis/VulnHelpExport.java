package net.talvomex.rssp.console.analysis;

/**
 * This lets an export choose whether vulnerability HTML help is appended to the files it writes.
 */
public interface VulnHelpExport {
    /**
     * @return whether or not to append the vulnerability html help to exported files
     */
    public boolean includeVulnHelp();

    /**
     * @param include true if the vulnerability html-based help should be appended to
     * exported files
     */
    public void setIncludeVulnHelp(boolean include);
}
