/*
 * Describes one export script by table name, procedure name, parameter string, a type code and a
 * site code. The predicates turn the codes into questions: a BOTH code matches either case.
 * Neither the setter nor the constructor validates the codes, so a value outside 0 to 2 makes
 * every predicate for that code return false.
 */
package net.talvomex.rssp.failover;

public class FailoverExportScript {
    //export script types
    public static final int EXPORT_SCRIPT_TYPE_BOTH = 0;
    public static final int EXPORT_SCRIPT_TYPE_CONIG_OR_POLICY = 1;
    public static final int EXPORT_SCRIPT_TYPE_EVENT_DATA = 2;
    
    //sites for which this export script will be run
    public static final int EXPORT_SCRIPT_SITE_BOTH = 0;
    public static final int EXPORT_SCRIPT_SITE_PRIMARY = 1;
    public static final int EXPORT_SCRIPT_SITE_SECONDARY = 2;
    
    /**
     * Defaults to BOTH, so a script built with the no-argument constructor counts as both a config
     * script and an event script.
     */
    int type = EXPORT_SCRIPT_TYPE_BOTH;
    String tableName = "";
    String procedureName = "";
    String parameters = "";
    /**
     * Defaults to BOTH, so a script built with the no-argument constructor runs on both sites.
     */
    int site = EXPORT_SCRIPT_SITE_BOTH;
    
    public void setSiteMode(int site) {
        this.site = site;
    }
    
    public int getSiteMode() {
        return site;
    }
    
    /**
     * For example, site 2 (secondary) returns false here and true from isForSecondarySite.
     */
    public boolean isForPrimarySite() {
        if(site == EXPORT_SCRIPT_SITE_BOTH || site == EXPORT_SCRIPT_SITE_PRIMARY) {
            return true;
        }
        else {
            return false;
        }
    }
    
    public boolean isForSecondarySite() {
        if(site == EXPORT_SCRIPT_SITE_BOTH || site == EXPORT_SCRIPT_SITE_SECONDARY) {
            return true;
        }
        else {
            return false;
        }
    }
    
    public FailoverExportScript() {
        
    }
    
    /**
     * Values are stored as given, with no range check on type or site.
     */
    public FailoverExportScript(int type, String tableName, String procedureName, String parameters, int site) {
        this.type = type;
        this.tableName = tableName;
        this.procedureName = procedureName;
        this.parameters = parameters;
        this.site = site;
    }
    
    public String getTableName() {
        return tableName;
    }
    
    public String getProcedureName() {
        return procedureName;
    }
    
    public String getParameters() {
        return parameters;
    }
    
    public int getType() {
        return type;
    }
    
    /**
     * True for type 1 or 0; type 2 (event data only) returns false.
     */
    public boolean isConfigScript() {
        if(type == FailoverExportScript.EXPORT_SCRIPT_TYPE_CONIG_OR_POLICY || type == FailoverExportScript.EXPORT_SCRIPT_TYPE_BOTH) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * True for type 2 or 0; type 1 (config or policy only) returns false.
     */
    public boolean isEventScript() {
        if(type == FailoverExportScript.EXPORT_SCRIPT_TYPE_EVENT_DATA || type == FailoverExportScript.EXPORT_SCRIPT_TYPE_BOTH) {
            return true;
        }
        else {
            return false;
        }
    }
}
