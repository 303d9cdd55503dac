package net.talvomex.rssp.cas;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * DESCRIPTION OF FILE CONTENTS
 *
 * This class is for the concrete strategy for a
 * CAComponentRule.
 *
 * Supplied below are the function header for the programming interface.
 *     void addElement(PolicyElement policyElement)
 *     PolicyElement getElement(Object obj, ArrayList elementList)
 *     String elementsToString()
 *     String componentDetailsToString(ArrayList<ElementNameValue> list, String tag)
 *     boolean checkAuxillaryRuleConstraints(CAEvent caeEvent)
 *     void initAuxillaryRuleConstraints()
 *     String getRuleTypeSpecificCAInfoFields()
 *
 * @see CAComponentRule.
 *
 * @see CAComponentRuleStrategy.
 * @see CADatabaseConcreteStrategy.
 */
public class CAComponentConcreteStrategy implements CAComponentRuleStrategy
{
    /**
     * Both lists stay null until the first matching element arrives, so the getters can return
     * null and callers must check for it.
     */
    private ArrayList<ElementNameValue> componentStatusList;
    private ArrayList<ElementNameValue> componentTypeList;
   
    public static final String OUTPUT_COMPONENT_STATUS_TAG = "NewStatusID";
    public static final String OUTPUT_COMPONENT_TYPE_TAG = "SensorRoleID";


    private CAComponentRule componentRule;

    protected transient Logger trace;

    /**
     * Constructs a CAComponentConcreteStrategy.
     *
     * @param    componentRule CAComponentRule instance.
     */
    public CAComponentConcreteStrategy( CAComponentRule componentRule)
    {
        this.componentRule = componentRule;
        trace = Logger.getLogger("net.talvomex.rssp.cas");
    }

    public ArrayList<ElementNameValue> getComponentStatusList() 
    {
         	return componentStatusList;
    }
    

    public ArrayList<ElementNameValue> getComponentTypeList() 
    {
     	return componentTypeList;
    }
    
    
    

    /**
     * This resets the component concrete strategy to its
     * initial state.  This reset method should be called
     * when the user requests to reload the policy during
     * runtime.
     */
    public void reset()
    {
    	// Only clears the lists and keeps the objects, so later additions go into the same lists.
    	if( componentStatusList != null )
    	{
    		componentStatusList.clear();
    	}
    	if( componentTypeList != null )
    	{
    		componentTypeList.clear();
    	}
    }

    /**
     * Adds the policy element to this strategy that has the
     * components relevant to this strategy.
     *
     * @param    policyElement The policy element to add to this strategy.
     */
    public void addElement(PolicyElement policyElement)
    {
        // Elements with any other original name are silently ignored.
        if( policyElement.getOriginalName().equals("ComponentStatus") ) 
        {
            if( componentStatusList == null ) 
            {
            	componentStatusList = new ArrayList<ElementNameValue>(); 
            }
            // The stored entry pairs the original name with the element name; getElement later
            // uses these two values as the lookup keys.
            ElementNameValue elementNameValueObj= new ElementNameValue(policyElement.getOriginalName(),   	 
                    policyElement.getName() );
            componentStatusList.add(elementNameValueObj);
        }
        else if( policyElement.getOriginalName().equals("ComponentType") ) 
        {
            if( componentTypeList == null ) 
            {
            	componentTypeList = new ArrayList<ElementNameValue>(); 
            }    
            
            ElementNameValue elementNameValueObj= new ElementNameValue(policyElement.getOriginalName(),   	 
                    policyElement.getName() );
            componentTypeList.add(elementNameValueObj);
        }
        
    }
    /**
    * Looks up the policy element under the rule's component configurations
    * that matches the given name/value entry.
    * 
    *@param obj an ElementNameValue entry contained in elementList
    * 
    */
   public PolicyElement getElement(Object obj, ArrayList elementList)
   {
       
    if ( obj instanceof ElementNameValue)
    
    {
        ElementNameValue elementNameValueObj= (ElementNameValue)obj;
     
        // contains uses ElementNameValue.equals, so the entry must equal one already in the list.
        if (elementList != null && elementList.contains(elementNameValueObj))        
        {
            PolicyElement policyElem = componentRule.getPolicyElement();
            
            if ( null != policyElem )
            {
                // Status entries sit in ComponentStatusConfiguration and type entries in another
                // configuration, so each configuration of ComponentConfiguration is searched; a
                // missing ComponentConfiguration makes getChild return null and the loop throw.
                for ( Object configuration : policyElem.getChild( "ComponentConfiguration" ).getChildren() )
                {
                    PolicyElement element = ((PolicyElement) configuration).getChild(
                        elementNameValueObj.getValue(),
                        elementNameValueObj.getName() );
                    if ( null != element )
                    {
                        return element;
                    }
                }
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
    	
    	// Status entries always come before type entries; an empty or null list adds nothing.
    	componentStatusAndTypeStr =  componentStatusAndTypeStr 
    	+ componentDetailsToString(getComponentStatusList(),OUTPUT_COMPONENT_STATUS_TAG) 
    	+ componentDetailsToString(getComponentTypeList(),OUTPUT_COMPONENT_TYPE_TAG);

        return componentStatusAndTypeStr;
    }

    /**
     * To get the each component and store them in a string.
     * @param  list
     * @param  tag
     * @return String
     */
    public String componentDetailsToString(ArrayList<ElementNameValue> list, String tag) 
    {		    	
    	if( list != null && !list.isEmpty() ) 
    	{
		    StringBuffer sb = new StringBuffer("");
		    sb.append("<AVP value= \"");		    
		    PolicyElement element = null;		    
		    
		    for(int i=0;i<list.size(); i++) 
		    {
		        // An entry no configuration holds gives null, and the next line then throws
		        // NullPointerException.
		        element = getElement(list.get(i), list);
		        sb.append(element.getName());
		        // Comma-separated with no trailing comma; for example names a and b give value=
		        // "a,b".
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
     * Checks to see if the auxillary rule constraints are satisfied
     * for the component concrete stategy.
     *
     * @param    caEvent CAEvent instance to validate.
     * @return   boolean
     */
    public boolean checkAuxillaryRuleConstraints(
        CAEvent caEvent)
    {
        // component rules have no auxillary constraints.
        return true;
    }

    /**
     * Initializes any component rule specific data.
     */
    public void initAuxillaryRuleConstraints()
    {
    }


    /**
     * Gets the component strategy and rule type specific information that is
     * contained in one of the policy elements.
     *
     * @return String instance.
     */
    public String getRuleTypeSpecificCAInfoFields()
    {
        // does nothing for ComponentConcreteStrategy
        return null;
    }



}
