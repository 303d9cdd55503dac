package net.talvomex.rssp.cas;

import java.util.ArrayList;

/**
 * DESCRIPTION OF FILE CONTENTS
 *
 * This class honors the rule factory method.  Two main
 * concrete strategies have been defined which are
 * CAComponentConcreteStrategy and CADatabaseConcreteStrategy.
 *
 * @see CAComponentConcreteStrategy
 * @see CADatabaseConcreteStrategy
 * @see CAComponentRuleStrategy
 */
public class CAComponentRule extends CARule
{
	/**
	 * Definition for the component rule type.
	 */
	public static final String COMPONENT_RULE_TYPE_TAG = "component";

    // Refadds for reference to specific strategy for
    // either a CAComponentConcreteStrategy or a
    // CADatabaseConcreteStrategy.
    CAComponentRuleStrategy ruleStrategy;


	/**
	 * Constructs a CAComponentRule.
	 *
	 * @param		policyElement
	 * @param		policyContainer
	 */
	public CAComponentRule(PolicyElement policyElement, CASPolicyContainer policyContainer)
	{
		// The strategy stays null until addElement is called, so every delegating method below
		// must handle a null strategy.
		super(policyElement, policyContainer);
        // leave the ruleStrategy as null on construction.
        // the ruleStrategy is set to a concrete strategy in
        // the addElement() function when the first element
        // of ComponentStatus, ComponentType, DatabaseAlert,
        // or PurgeAlert is added.
	}


    /**
     * Resets the component rule such that the component
     * concrete strategy is uninitialized so that it
     * will take all new elements on subsequent addElement()
     * calls.
     */
    public void reset()
    {
        super.reset();
        if( null != ruleStrategy )
        {
            ruleStrategy.reset();
            // Dropping the strategy lets the next addElement pick a new strategy type after a
            // policy reload.
            ruleStrategy = null;
        }
    }

	/**
	 * Adds the policy element to the rule strategy.
	 *
	 * @param		policyElement
	 */
	public void addElement(PolicyElement policyElement)
	{
        // Whichever element type comes first fixes the strategy; later elements of the other
        // family go to that same strategy, which ignores names it does not handle.
        if( policyElement.getOriginalName().equals("ComponentStatus") )
        {
            if( ruleStrategy == null )
            {
                ruleStrategy = new CAComponentConcreteStrategy(this);

            }
            ruleStrategy.addElement( policyElement );
        }
        else if( policyElement.getOriginalName().equals("ComponentType") )
        {
            if( ruleStrategy == null )
            {
                ruleStrategy = new CAComponentConcreteStrategy(this);
            }
            ruleStrategy.addElement( policyElement );
        }
        else if( policyElement.getOriginalName().equals("DatabaseAlert") )
        {
            if( ruleStrategy == null )
            {
                ruleStrategy = new CADatabaseConcreteStrategy(this);
            }
            ruleStrategy.addElement( policyElement );
        }
        else if( policyElement.getOriginalName().equals("PurgeAlert") )
        {
            if( ruleStrategy == null )
            {
                ruleStrategy = new CADatabaseConcreteStrategy(this);
            }
            ruleStrategy.addElement( policyElement );
        }
	}

    /**
     * Delegates the element lookup to the rule strategy.
     *
     * @param obj an ElementNameValue entry contained in elementList
     *
     */
    public PolicyElement getElement(Object obj, ArrayList elementList)
    {
        if( null != ruleStrategy )
        {
            return ruleStrategy.getElement(obj, elementList);
        }
        else
        {
            trace.info( "ruleStrategy has not been initialized" );
        }
        return null;

    }


    /**
	 * Parses the policy element component address to get the IP
	 * string.  This string is returned.
	 *
	 * @return		String representation for the component address.
	 */
	public String getComponentAddressString()
	{
		// Assumes ComponentAddressConfiguration exists; only the inner ComponentAddress may be
		// missing, which gives null.
		PolicyElement pe = getPolicyElement().getChild("ComponentAddressConfiguration")
                                             .getChild("ComponentAddress");

		if ( pe != null )
		{
			PolicyElement referenceName = pe.getAChild();

			// convert the name from the reference name to an IP address string
			return getNetworkObjectIPStringFromName(referenceName);
		}
		return null;
	}

	/**
	 * This forms a string that includes a tag IP, the component
     * address as the parameter and associated value.
	 * The value indicates the IP address of the expected
     * source computer.
	 *
	 * @return   String instance.
	 */
	public String ipsToString()
	{
		StringBuffer sb = new StringBuffer();
		String componentAddress = getComponentAddressString();
		// "AnyAddress" means no address restriction, so no ComponentAddress tag is written for it.
		if ( null != componentAddress &&
			 !componentAddress.equals("AnyAddress") )
		{
			sb.append( "<" );
			sb.append( "ComponentAddress" );
            sb.append( "\n    value='" );
			sb.append( componentAddress );
			sb.append( "' />\n" );
		}
		return sb.toString();
	}

	/**
	 * Gets a formatted string representation for a detection
	 * filter component rule.  This string is empty because a
     * user doesn't specify a port for a filter component rule.
	 *
	 * @return		String
	 */
	public String portsToString()
	{
        return "";
	}

	/**
	 * Gets the rule type string for a component rule.
	 *
	 * @return   String representing the rule type.
	 */
	public String getRuleType()
	{
		return COMPONENT_RULE_TYPE_TAG;
	}

	/**
	 * Renames the rule to something more standardized
     * for output purposes.
	 *
	 * @param    ruleElement the policy element that
	 *           needs to be renamed.
	 */
	public void renameRule(PolicyElement ruleElement)
	{
		ruleElement.setOriginalName( "FilterDefinition" );
	}

    /**
     * Gets a string representation for policy elements
     * that are contained in this strategy.
     *
     * @return   String.
     */
    public String elementsToString()
    {
        if( null != ruleStrategy )
        {
            return ruleStrategy.elementsToString();
        }
        else
        {
            // With no strategy set, the rule contributes no element text.
            return "";
        }
    }

    /**
     * Checks to see if the auxillary rule constraints are
     * satisfied.
     *
     * @return   boolean
     */
    public boolean areAuxillaryRuleConstraintsSatisfied(CAEvent caEvent)
    {
        // A rule that never received a strategy element accepts every event.
        if( null != ruleStrategy )
        {
            return ruleStrategy.checkAuxillaryRuleConstraints(caEvent);
        }

        // without a strategy there is nothing to check.
        return true;
    }

    /**
     * Initializes any auxillary rule constraints.
     */
    public void initAuxillaryRuleConstraints()
    {
        if( null != ruleStrategy )
        {
            ruleStrategy.initAuxillaryRuleConstraints();
        }
    }

    /**
     * Gets the strategy and rule type specific information that is
     * contained in one of the policy elements.
     *
     * @return String instance, or null when no strategy is set.
     */
    public String getRuleTypeSpecificCAInfoFields()
    {
        String ruleSpecificCAInfoFields = null;
        if( null != ruleStrategy )
        {
            ruleSpecificCAInfoFields = ruleStrategy.getRuleTypeSpecificCAInfoFields();
        }
        return ruleSpecificCAInfoFields;
    }


}
