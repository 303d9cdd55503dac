package net.talvomex.rssp.cas;

import java.util.ArrayList;

/**
 * DESCRIPTION OF FILE CONTENTS
 *
 * This class is for the strategy for a CAComponentRule. It represents
 * the published interface.
 *
 * @see CAComponentRule
 * @see CAComponentConcreteStrategy
 * @see CADatabaseConcreteStrategy
 */
public interface CAComponentRuleStrategy
{
    /**
     * Adds the policy element to the concrete strategy.
     *
     * @param    policyElement The policy element to add to the
     *           strategy.
     */
    void addElement(PolicyElement policyElement);

    /**
    * Looks up the policy element matching the given entry.
    * 
    *@param obj an ElementNameValue entry contained in elementList
    * 
    */
	PolicyElement getElement(Object obj, ArrayList elementList);
    /**
     * Gets a string representation for policy elements
     * that are contained in this strategy.
     *
     * @return   String.
     */
    String elementsToString();

    /**
     * Produces the component detail.
     * 
     * @return  String
     */
    String componentDetailsToString(ArrayList<ElementNameValue> list, String tag);
    
    /**
     * Initializes any concrete strategy specific data.
     */
    void initAuxillaryRuleConstraints();

    /**
     * Gets the strategy and rule type specific information that is
     * contained in one of the policy elements.
     *
     * @return String instance.
     */
    String getRuleTypeSpecificCAInfoFields();

    /**
     * Checks to see if the auxillary rule constraints are satisfied
     * for the component concrete stategy.
     *
     * @param    caEvent CAEvent instance to validate.
     * @return   boolean
     */
    boolean checkAuxillaryRuleConstraints(CAEvent caEvent);

    /**
     * This resets the concrete strategy to its
     * initial state.  This reset method should be called
     * when the user requests to reload the policy during
     * runtime.
     */
    void reset();

}
