/*
 * Holds one desktop license's id, name, description, dates, counts, state, replacement id and
 * feature set, with some fields kept in the inherited IssLicense part. parse turns a
 * comma-separated list of feature names into a Features object, and Features.toString renders the
 * set flags back as such a list. Features keeps its flags in one array whose positions match its
 * INDEX_ constants, its DESCRIPTIONS names and the parameter order of its eleven-argument
 * constructor.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * This class represents a Desktop license. 
 */
public class DesktopLicense extends IssLicense
{
    /**
     * Set to ID_NOT_SET by the shorter constructors.
     */
    private int replacementId;
    private String description = "";
    private int agentCount;

    private Features features;

    public final static int ID_NOT_SET = -1;
    
    public static final int LICENSE_STATE_BLANK = -99;

    /**
     * Assigns this class's own fields as well as the id, name, expiration text, maintenance text,
     * device count and state inherited from IssLicense.
     */
    public DesktopLicense(int id, int replacementId, String nameStr, String desrStr, String expStr, String maintExpStr,
            int deviceCount, int agentCount, Features desktopLicFeature, int state)
    {
        this.replacementId = replacementId;
        this.description = desrStr;
        this.agentCount = agentCount;
        this.features = desktopLicFeature;
        this.id = id;
        this.licenseNameString = nameStr;
        this.expirationDate = expStr;
        this.maintenanceDate = maintExpStr;
        this.deviceCount = deviceCount;
        this.state = state;
    }
    
    /**
     * Defaults: no replacement, empty expiration and maintenance text, zero device and agent
     * counts, all-false Features, and state LICENSE_STATE_BLANK.
     */
    public DesktopLicense(int id, String licenseString, String description)
    {
        this(id, ID_NOT_SET, licenseString, description, "","",0,0,new Features(), DesktopLicense.LICENSE_STATE_BLANK);
    }
    
    /**
     * Uses the same defaults as the three-argument form, but with the given state.
     */
    public DesktopLicense(int id, String licenseString, String description, int state)
    {
        this(id, ID_NOT_SET, licenseString, description, "","",0,0,new Features(), state);
    }    

    public String getLicenseString()
    {
        return licenseNameString;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String descr)
    {
        this.description = descr;
    }

    public String getAgentCountStr()
    {
        // The agent count as decimal text, e.g. 5 gives "5".
        return new Integer(agentCount).toString();
    }

    public Features getFeatures()
    {
        return features;
    }

    public int getAgentCount()
    {
        return this.agentCount;
    }

    public int getReplacementId()
    {
        return replacementId;
    }

    public void setReplacementId(int id )
    {
        this.replacementId = id;
    }
    
    /**
     * Equality rests only on getId, so two licenses with the same id but different names or
     * features are equal.
     */
    public boolean equals(Object other)
    {   
        if (other == null || !(other instanceof DesktopLicense)) return false;
        return this.getId() == ((DesktopLicense)other).getId();          
    }
    
    public String toString()
    {
        return licenseNameString;
    }
    
    /**
     * Matching ignores case and the spaces around each token; unknown tokens are skipped and
     * repeated ones do no harm. Example: "agent, Eval,Foo" sets only the agent and eval flags, and
     * Features.toString then gives "Agent,Eval". An empty source yields all-false Features.
     */
    static public Features parse(String source)
    {
        boolean reporting = false;
        boolean agent = false;
        boolean sentry = false;
        boolean forServer = false;
        boolean solaris = false;
        boolean sentryGigabit = false;
        boolean sentryFullDuplex = false;
        boolean sentryMultiSegment = false;
        boolean sentryGuard = false;
        boolean multiCPUs = false;
        boolean eval = false;

        StringTokenizer tk = new StringTokenizer(source, ",");
        while (tk.hasMoreTokens())
        {
            String tokenDb = tk.nextToken();
            String token = tokenDb.trim();
            if (token.equalsIgnoreCase(AGENT))  agent = true;
            else if (token.equalsIgnoreCase(EVAL))   eval = true;
            else if (token.equalsIgnoreCase(FULL_DUPLEX)) sentryFullDuplex = true;
            else if (token.equalsIgnoreCase(GIGABIT)) sentryGigabit = true;
            else if (token.equalsIgnoreCase(GUARD)) sentryGuard = true;
            else if (token.equalsIgnoreCase(MULTI_CPU))   multiCPUs = true;
            else if (token.equalsIgnoreCase(MULTI_SEGMENT)) sentryMultiSegment = true;
            else if (token.equalsIgnoreCase(REPORTING)) reporting = true;
            else if (token.equalsIgnoreCase(SENTRY)) sentry = true;
            else if (token.equalsIgnoreCase(SERVER)) forServer = true;
            else if (token.equalsIgnoreCase(UNIX)) solaris = true;
        }        
        // The arguments follow the Features constructor's parameter order, not the order of the
        // token checks above.
        return new Features(reporting,agent,sentry,forServer,solaris,sentryGigabit,
                sentryFullDuplex,sentryMultiSegment,sentryGuard,multiCPUs,eval);
    }
    
    /**
     * These names are both the tokens that parse accepts and the labels that Features.toString
     * writes.
     */
    public static final String AGENT = "Agent";
    public static final String SENTRY = "Sentry";
    public static final String SERVER = "Server";
    public static final String UNIX = "Unix";
    public static final String GIGABIT = "Gigabit";
    public static final String FULL_DUPLEX = "FullDuplex";
    public static final String MULTI_SEGMENT = "MultiSegment";
    public static final String GUARD = "Guard";
    public static final String MULTI_CPU = "MultiCPU";
    public static final String EVAL = "Eval";
    public static final String REPORTING = "Reporting";
    
    /**
     * This class contains booleans about the DeskTop features
     */
    public static class Features implements Serializable
    {
        
        /**
         * toString returns this value unchanged when it is non-null.
         */
        private String featureStr; //Pre-rendered string
        
        /**
         * Eleven flags, indexed by the INDEX_ constants below. The array is public, so callers can
         * change flags after construction.
         */
        public boolean[] fields = {false,false,false,false,false,
                false,false,false,false,false,false};
        
        /**
         * Entry i labels fields[i], so this order must stay aligned with the INDEX_ constants and
         * the constructor parameters.
         */
        private static final String[] DESCRIPTIONS = {
            REPORTING,AGENT,SENTRY,SERVER,UNIX,GIGABIT,FULL_DUPLEX,MULTI_SEGMENT,GUARD,MULTI_CPU,EVAL
        };
        
        public static final int INDEX_REPORTING = 0;
        public static final int INDEX_AGENT = 1;
        public static final int INDEX_SENTRY = 2;
        public static final int INDEX_AGENT_SERVER = 3;
        public static final int INDEX_SERVER_SOLARIS = 4;
        public static final int INDEX_SENTRY_GIGABIT = 5;
        public static final int INDEX_SENTRY_FULL_DUPLEX = 6;
        public static final int INDEX_SENTRY_MULTI_SEGMENT = 7;
        public static final int INDEX_SENTRY_GUARD = 8;
        public static final int INDEX_MULTIPLE_CPUS = 9;
        public static final int INDEX_EVALUATION = 10;
        
        /**
         * Constructs a Features object with all boolean fields false.
         */
        public Features()
        {
            
        }
        
        /**
         * 
         * Constructs a Features object and sets all boolean fields accordingly.
         * 
         */
        public Features(boolean reporting, boolean agent, boolean sentry, boolean forServer, boolean solaris,
                        boolean sentryGigabit, boolean sentryFullDuplex, boolean sentryMultiSegment,
                        boolean sentryGuard, boolean multiCPUs, boolean eval)
        {
            this.fields = new boolean[]{reporting,agent,sentry,forServer,solaris,
                    sentryGigabit,sentryFullDuplex,sentryMultiSegment,sentryGuard,
                    multiCPUs,eval};
        }
        
        public String toString()
        {
            if(featureStr != null) return featureStr;
            
            StringBuffer buf = new StringBuffer("");
            // Appends the labels of set flags in index order, each followed by a comma. The last
            // comma is removed below, and with no flags set the result is "".
            for(int i = 0; i < this.fields.length; i++)
            {
                boolean value = this.fields[i];
                if( true == value )
                {
                    buf.append(DESCRIPTIONS[i]);
                    buf.append(",");
                }
            }
            if(buf.length() > 0)
            {
                buf.deleteCharAt(buf.length()-1);
            }
            return buf.toString();
        }
        
    }
    

}
