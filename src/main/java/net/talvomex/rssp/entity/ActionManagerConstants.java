/*
 * Declares fixed string keys, each equal to its constant name in camel case; as interface fields
 * they are implicitly public static final.
 */
package net.talvomex.rssp.entity;

public interface ActionManagerConstants {
    public String GROUPING_TREE = "GroupingTree";
    public String MAIN = "Main";
    public String ANALYSIS = "Analysis";
    public String COMMAND = "Command";
    public String DASH_REPORTING = "DashReporting";
    public String DASH_GROUP = "DashGroup";
    public String DASH_SITE =  "DashSite";
    public String DASH_TOOLS =  "DashTools";
}
