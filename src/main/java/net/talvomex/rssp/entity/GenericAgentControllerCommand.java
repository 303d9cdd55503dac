package net.talvomex.rssp.entity;

import java.util.List;

import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.server.CommandProcessor;
import net.talvomex.rssp.server.GenericAgentControllerCommandProcessorDbImpl;
import net.talvomex.rssp.server.ServiceFacade;

/**
 * Command that controls agents by item ids, by product ids, or by a list of desktop components,
 * with an optional sensor type and argument.
 */
public abstract class GenericAgentControllerCommand extends AbstractCommand {

    private List itemIds; // ids of the items to control
    private List productIds;
    private List desktopComponents;
    private Sensor typeOfSensor;
    private String userArgument;

    public GenericAgentControllerCommand(int commandId,
                        List itemIdList,
                        List productIdList,
                        List desktopComponentList,
                        Sensor typeOfSensor,
                        String args) throws UnsupportedCommandException {
    // The fields are assigned before the command id is checked, so an invalid id still throws,
    // just after the assignment.
    super(commandId, "CommandJobObjectRenderer.control");

    this.itemIds           = itemIdList;
    this.productIds        = productIdList;
    this.desktopComponents = desktopComponentList;
    this.typeOfSensor      = typeOfSensor;
    this.userArgument      = args;

    if (!CommandConstants.isValidCommand(commandId)) {
        LocalizedMessage msg = new LocalizedMessage("GenericCommand.UnsupportedCommand");
        throw new UnsupportedCommandException(msg, commandId);
    }
    }
    
    /**
     * This short constructor skips the command id check and leaves the other lists null.
     */
    public GenericAgentControllerCommand(int commandId, List itemIdList) {
            super(commandId, "CommandJobObjectRenderer.control");
            this.itemIds           = itemIdList;
    }
    
    public void setSensorList(List desktopComponentList) {
    	this.desktopComponents = desktopComponentList;
    }
    
	public void setTypeOfSensor(Sensor typeOfSensor) {
		this.typeOfSensor = typeOfSensor;
	}
    
    public void setArgument(String args) {
    	this.userArgument = args;
    }
	public List getItemIds() {
		return this.itemIds;
	}    
	
	public List getProductIds() {
		return productIds;
	}
	
	public void setProductIds(List productIds) {
		this.productIds = productIds;
	}
	
	public List getSensorList() {
		return desktopComponents;
	}
	
	public Sensor getTypeOfSensor() {
		return typeOfSensor;
	}
	
	public String getArgument() {
		return userArgument;
	}
    
    @Override
    public boolean equals(Object o) {
    	
		// This type overrides equals but not hashCode, so it cannot be relied on in hashed
		// collections.
		if (!(o instanceof GenericAgentControllerCommand)) {
			return false;
		}
		GenericAgentControllerCommand other = (GenericAgentControllerCommand) o;
		
		if (this == other) return true;
		
		// if "this" has not been assigned desktopComponents (SoftWareInstances)
		// then "that" must not have ONLY its SoftWareInstances assigned...
		
		if ( (this.desktopComponents == null) && (other.desktopComponents != null) ||
			// if "this" has not been assigned Item IDs
			// then "that" must not have itemIds assigned exclusively
			 (this.itemIds		     == null) && (other.itemIds != null) ||
			 // if "this" has not been assigned productIds
			 // the "that" must not have productIds assigned exclusively
			 (this.productIds        == null) && (other.productIds != null)||
			// if "that" is an exclusive assignment to SoftWareInstance
			// relative to "this" assignment of exclusive to Item:
			 (this.desktopComponents != null) && (other.desktopComponents == null) ||
			// same as above but switch "that" to source of ItemIds assignment
			 (this.itemIds 		     != null) && (other.itemIds == null))
		    return false;		
				
		// the two objects may be of the same type
		// and so it is now must test if their
		// state is the same:
		boolean result = true;
		
		// must be able to handle Item collection as the target of a command (Disable, etc.):
		if(this.itemIds != null && other.itemIds != null)
			result = checkForItemIds(other);
		
		// must be able to handle SoftWareInstance collection as the target of a command:
		if(this.desktopComponents != null && other.desktopComponents != null)
			result &= checkForControllerIds(other);
		
		// now test if both commands perform the same action on the same target:
		result  &= this.getActionDetails().getID() == other.getActionDetails().getID();
		// If both sides have null item and component lists, only the action id and command id are
		// compared. Product id contents are never compared, only whether each side is null.
		result  &= this.commandId                  == other.commandId;
		
		return result;
    }
	
	/**
	 * Compares the two lists as sets of members, ignoring order: sizes must match and every
	 * element must appear in the other list. With duplicates, [a,a,b] and [a,b,b] count as equal.
	 */
	private boolean checkForControllerIds(GenericAgentControllerCommand other){
		
		Object softwareInstance;
		int size  = this.desktopComponents.size();
		
		if(other.desktopComponents.size() != size)
			return false;
		
		for(int i = 0; i < size; ++i){
			softwareInstance = this.desktopComponents.get(i);
			if(!other.desktopComponents.contains(softwareInstance))
				return false;
			softwareInstance = other.desktopComponents.get(i);
			if(!this.desktopComponents.contains(softwareInstance))
				return false;
		}
		
		return true;
	}
    
	private boolean checkForItemIds(GenericAgentControllerCommand other) {
		Integer integerObject;
		int size = this.itemIds.size();
		
		if(other.itemIds.size() != size)
			return false;
		
		for(int i = 0; i < size; ++i){
			// The cast assumes item ids are Integers; any other element type throws
			// ClassCastException.
			integerObject = (Integer) this.itemIds.get(i);
			if(!other.itemIds.contains(integerObject))
				return false;
			integerObject = (Integer) other.itemIds.get(i);
			if(!this.itemIds.contains(integerObject))
				return false;
		}
		
		return true;
	}
	
	@Override
	public CommandProcessor getCommandProcessor(ServiceFacade facade) {
		return new GenericAgentControllerCommandProcessorDbImpl(this);
	}
}
