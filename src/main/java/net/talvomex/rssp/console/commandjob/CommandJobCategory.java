/*
 * Defines the string keys that name command job categories, all sharing the
 * "CommandJobObjectRenderer." prefix, and exposes an ordered array of them through
 * getStatusLabelKeys.
 */
package net.talvomex.rssp.console.commandjob;

public class CommandJobCategory  {
    /**
     * Each category is identified only by this string, so any code that matches a category or
     * looks up its label depends on the exact text.
     */
    public static final String XPU = "CommandJobObjectRenderer.xpu";
    public static final String CONFIGURATION = "CommandJobObjectRenderer.configuration";
    public static final String DEPLOYMENT = "CommandJobObjectRenderer.deployment";
    public static final String POLICY_OR_RESPONSE = "CommandJobObjectRenderer.policyResponse";
    public static final String SCANNING = "CommandJobObjectRenderer.scanning";
    public static final String IMPORT_OR_EXPORT = "CommandJobObjectRenderer.importExport";
    public static final String MAINTENANCE = "CommandJobObjectRenderer.maintenance";
    public static final String REPORTS = "CommandJobObjectRenderer.reports";
    public static final String FUSION = "CommandJobObjectRenderer.fusion";
    public static final String FAILOVER = "CommandJobObjectRenderer.failover";
    public static final String CONTROL = "CommandJobObjectRenderer.control";
    public static final String TASK_SERVICES =  "CommandJobObjectRenderer.taskServices";

    /**
     * Callers receive the keys in this order, which starts with CONTROL rather than following the
     * order of the constants above. The trailing comma is legal in a Java array initializer.
     */
    private static String statusLabelKeys[] = { 
                                            CONTROL,
                                            XPU,
                                            CONFIGURATION,
                                            DEPLOYMENT,
                                            POLICY_OR_RESPONSE,
                                            SCANNING,
                                            IMPORT_OR_EXPORT,
                                            MAINTENANCE,
                                            REPORTS,
                                            FUSION,
                                            FAILOVER, 
                                           };
    
    /**
     * Returns the shared static array itself, so a caller that writes into it changes the order or
     * contents seen by every later caller.
     */
    public static String[] getStatusLabelKeys() {
        return statusLabelKeys;
    }
}
