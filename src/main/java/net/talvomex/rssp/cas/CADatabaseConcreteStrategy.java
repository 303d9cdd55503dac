package net.talvomex.rssp.cas;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * DESCRIPTION OF FILE CONTENTS
 *
 * This class is the concrete stategy for a
 * CAComponentRule.
 *
 * Supplied below are the function header for the programming interface.
 *     void addElement(PolicyElement policyElement)
 *     PolicyElement getElement(Object obj, ArrayList elementList)
 *     String elementsToString()
 *     String componentDetailsToString(ArrayList<ElementNameValue> list, String tag)
 *     boolean checkAuxillaryRuleConstraints(CAEvent caEvent)
 *     void initAuxillaryRuleConstraints()
 *     String getRuleTypeSpecificCAInfoFields()
 *
 * @see CAComponentRule
 * @see CAComponentRuleStrategy
 * @see CAComponentConcreteStrategy
 */
public class CADatabaseConcreteStrategy implements CAComponentRuleStrategy
{
	/**
	 * Stays null until the first DatabaseAlert or PurgeAlert is added.
	 */
	private ArrayList<ElementNameValue> databaseStatusAvpParameterList;
    
    // Db's do not have to have a DatabaseSize threshold defined in the policy;
    // set to true once initDatabaseSizeThreshold has read a valid threshold.
    private boolean isDatabaseSizeThresholdInitialized = false;

    // after initDatabaseThreshold is called to initialize this, then this value
    // will be relevant.
    private int databaseSizeThreshold = -1;

    // variable contained in each <ComponentRule /> tag
    // analogous to the variable componentRule defined in CAComponentConcreteStrategy.
    private CAComponentRule componentRule;
    protected transient Logger trace;

    /**
     * Output tag for the database message type.
     */
    public static final String OUTPUT_DB_MESSAGE_TYPE_TAG = "DbMessageID";

    /**
     * Constructs a CADatabaseConcreteStrategy.
     *
     * @param    componentRule
     */
    public CADatabaseConcreteStrategy( CAComponentRule componentRule)
    {
        this.componentRule = componentRule;
        trace = Logger.getLogger("net.talvomex.rssp.cas");

    }

    public ArrayList<ElementNameValue> getDatabaseStatusAvpParameterList()
    {
	    return databaseStatusAvpParameterList;
	}
    
    
    
    /**
     * This resets the strategy to its
     * initial state.  This reset method should be called
     * when the user requests to reload the policy during
     * runtime.
     */
    public void reset()
    {
        // Throws NullPointerException if no element was ever added, since the list is still null
        // then.
        databaseStatusAvpParameterList.clear();
        isDatabaseSizeThresholdInitialized = false;
        // -1 marks the threshold as unset; it only takes effect through the initialized flag.
        databaseSizeThreshold = -1;
    }

    public void addElement(PolicyElement policyElement)
    {
        if( policyElement.getOriginalName().equals("DatabaseAlert") )
        {
            if( databaseStatusAvpParameterList == null )
            {
            	databaseStatusAvpParameterList = new ArrayList<ElementNameValue>();
            }
            ElementNameValue elementNameValueObj= new ElementNameValue(policyElement.getOriginalName(),
                    policyElement.getName() );
            databaseStatusAvpParameterList.add(elementNameValueObj);
        }

        // Both alert kinds go into the same list, in the order they were added.
        if( policyElement.getOriginalName().equals("PurgeAlert") )
        {
            if( databaseStatusAvpParameterList == null )
            {
            	databaseStatusAvpParameterList = new ArrayList<ElementNameValue>();
            }
            ElementNameValue elementNameValueObj= new ElementNameValue(policyElement.getOriginalName(),
                    policyElement.getName() );
            databaseStatusAvpParameterList.add(elementNameValueObj);
        }
    }

   public PolicyElement getElement(Object obj, ArrayList elementList)
   {
    if ( obj instanceof ElementNameValue)
    {
        ElementNameValue elementNameValueObj= (ElementNameValue) obj;
     
        if (elementList != null && elementList.contains(elementNameValueObj))   
        {
            PolicyElement policyElem = componentRule.getPolicyElement();
            if ( policyElem != null )
            {
                // Assumes ComponentConfiguration and DatabaseStatusConfiguration both exist.
                return ( 
                    policyElem.getChild( "ComponentConfiguration" ).getChild(
                        "DatabaseStatusConfiguration" ).getChild(
                        elementNameValueObj.getValue(),
                        elementNameValueObj.getName() ));
            }    
        }        
    }
    
            return null;
    
   }
   
    /**
     * Gets a string representation for policy elements
     * that are contained in this strategy.
     *
     * @return   String.
     */
    public String elementsToString()
    {
    	String componentStatusAndTypeStr="";
    	componentStatusAndTypeStr =  componentStatusAndTypeStr 
    	+ componentDetailsToString(getDatabaseStatusAvpParameterList(), "DBStatusAvpParameter") ;
    	
        return componentStatusAndTypeStr;
    	  
    }

    
    public String componentDetailsToString(ArrayList<ElementNameValue> list, String tag) 
    {		    	
    	if( list != null && !list.isEmpty() ) 
    	{
		    StringBuffer sb = new StringBuffer("");
		    sb.append("<AVP value= \"");
		    
		    PolicyElement element = null;
		    
		    for(int i=0;i<list.size(); i++) 
		    {
		        element = getElement(list.get(i), list);
		        sb.append(element.getName());
		        if (i != list.size() - 1) 
		        {
		            sb.append(",");
		        }
		    }
		    
		    sb.append("\" parameter = \"" + tag + "\"/>");
		    return sb.toString();
    	}
    	
    	return "";
    	
    }
    
    
    
    /**
     * Verifies that the other auxillary database component rule
     * DatabaseSize constraints are satisfied.
     *
     * @param    caEvent CAEvent instance to validate.
     * @return   boolean
     */
    public boolean checkAuxillaryRuleConstraints(
        CAEvent caEvent)
    {
        // The auxiliary constraint applies only to DatabaseSizeMessageID events; all other events
        // pass.
        String dbMessageType = caEvent.getPropertyValueFromConvertingInfoKeyToAVPKey(
            "DBStatusAvpParameter");

        // Check the DatabaseSize constraints only if message is of type "DatabaseSizeMessageID"
        if( ( null != dbMessageType && dbMessageType.equals("DatabaseSizeMessageID") ))       
        {            
            boolean passedChecks = false;
            // Without an initialized threshold there is nothing to compare the size against, so
            // the event fails.
            if( !isDatabaseSizeThresholdInitialized() )
            {
                return false;
            }

            // validate event against the database size threshold
            int currentDBSize = -1;
            String dbFileStatus = caEvent.getPropertyValueFromConvertingInfoKeyToAVPKey("DataFileStatus");
            // A missing or blank DataFileStatus leaves passedChecks false, so the event fails.
            if( null != dbFileStatus && !dbFileStatus.trim().equals("") )
            {
                try
                {
                    currentDBSize = Integer.parseInt(dbFileStatus);
                    if( currentDBSize > -1 )
                    {
                        // Passes when the size is at or above the threshold; for example size 80
                        // with threshold 75 passes, and size 70 fails.
                        if( currentDBSize >= databaseSizeThreshold )
                        {
                            passedChecks = true;
                            trace.debug("Value for Database Size: " + currentDBSize + "threshold = " + databaseSizeThreshold);
                        }
                        else
                        {
                            passedChecks = false;
                            trace.debug("Value for Database Size: " + currentDBSize + "threshold = " + databaseSizeThreshold);
                        }
                    }
                    else
                    {
                        passedChecks = false;
                        trace.debug("Value for Database Size: " + currentDBSize + " threshold = " + databaseSizeThreshold);
                    }
                }
                catch(NumberFormatException e)
                {
                    // Non-numeric sizes fail the check and are logged only at debug level.
                    trace.debug("Invalid value for Database Size: " + dbFileStatus + "\n" + e.getMessage() );
                    passedChecks = false;
                }
            }

            return passedChecks;
        }

        // if not a DatbaseSizeMessageID then
        // don't need to check for anything --
        // pass right through with success.
        return true;
    }

    /**
     * Initializes any database component rule specific data.
     */
    public void initAuxillaryRuleConstraints()
    {
        // Only read the threshold when the DatabaseAlert
        // element is enabled.
        PolicyElement policyElem = componentRule.getPolicyElement();
        if( null != policyElem )
        {
			 // A missing DatabaseAlert child leaves type null, so the threshold is not read.
			 PolicyElement child = policyElem.getChild("ComponentConfiguration").getChild("DatabaseStatusConfiguration").getAChildFromOriginalName("DatabaseAlert");
			 String type = (null != child) ? child.getOriginalName() : null;
			 // The enabled attribute is compared exactly to "true"; a missing attribute counts
			 // as not enabled.
			 if( null != type && type.equals("DatabaseAlert") && "true".equals(child.getAttributeValue("enabled")) )
            {
                // The threshold is read only when DatabaseAlert is enabled; otherwise it stays -1
                // and uninitialized.
                initDatabaseSizeThreshold();
            }
        }
    }

    /**
     * Gets the component strategy and rule type specific information that is
     * contained in one of the policy elements.
     * 
     * @return String instance.
     */
    public String getRuleTypeSpecificCAInfoFields()
    {

        if (null != componentRule.getPolicyElement())
        {
            StringBuffer sb = new StringBuffer("");
            sb.append("<");
            sb.append("DBStatusAvpParameter");
            sb.append("/>\n");

            // As in initAuxillaryRuleConstraints, a missing DatabaseAlert child or enabled
            // attribute counts as not enabled.
            PolicyElement child = componentRule.getPolicyElement().getChild(
                    "ComponentConfiguration").getChild("DatabaseStatusConfiguration")
                    .getAChildFromOriginalName("DatabaseAlert");

            String type = (null != child) ? child.getOriginalName() : null;

            // The DataFileStatus field is requested only when the alert is enabled, matching when
            // the size check has data to read.
            if (null != type && type.equals("DatabaseAlert")
                    && "true".equals(child.getAttributeValue("enabled")))
            {
                sb.append("<");
                sb.append("DataFileStatus");
                sb.append("/>\n");
            }

            return sb.toString();
        }

        return null;
    }

    
    private void initDatabaseSizeThreshold()
    {
        String percentStringValue = null;
        PolicyElement parent = componentRule.getPolicyElement().getChild("ComponentConfiguration").getChild("DatabaseStatusConfiguration");

        PolicyElement child = parent.getAChildFromOriginalName("DatabaseAlert");
        if( child != null )
        {
            percentStringValue = child.getAttributeValue("DatabaseSizeThreshold");
        }

        if( null != percentStringValue && !percentStringValue.trim().equals("") )
        {
            try
            {
                this.databaseSizeThreshold = Integer.parseInt(percentStringValue);
                // The flag is set only after a successful parse, so a bad value leaves the
                // threshold at -1 and the flag false.
                this.isDatabaseSizeThresholdInitialized = true;
            }
            catch(NumberFormatException e)
            {
                trace.debug("Invalid value for Database Size Threshold: " + percentStringValue + "\n" + e.getMessage() );
            }
        }
    }

    /**
     * Gets whether or not the DatabaseSizeThreshold definition was initialized.
     *
     * @return   boolean
     */
    public boolean isDatabaseSizeThresholdInitialized()
    {
        return this.isDatabaseSizeThresholdInitialized;
    }


}
