/*
 * A generic command for refreshing licenses that passes 15 and the configuration renderer key to
 * its base constructor. It supplies a license-refresh operator, processor and action name, and
 * reports itself as neither editable nor rerunnable.
 */
package net.talvomex.rssp.entity;

import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.RefreshLicenseCommandOperator;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.server.CommandProcessor;
import net.talvomex.rssp.server.RefreshLicenseCommandProcessorDbImpl;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.server.ServiceFacade;

public class RefreshLicenseCommand extends GenericCommand {

    protected String userName = null;
    
    public RefreshLicenseCommand(CommandSchedule schedule) {
        super(15,
                "CommandJobObjectRenderer.configuration", schedule);
    }

    /**
     * Unlike the one-argument constructor, this one also stores the arguments and sets the sensor
     * role linked to the license class name with an empty second value.
     */
    public RefreshLicenseCommand(CommandSchedule schedule, String arguments){
    	super(15, "CommandJobObjectRenderer.configuration", schedule);
    	this.setArguments(arguments);
    	this.setSensorRole(ServerSideRoleManager.getInstance().sensorWithLink(IssLicense.class.getName(), ""));
    	this.userName = null;
    	
    }
	/* (non-Javadoc)
	 * @see net.talvomex.rssp.entity.BaseCommand#getCommandOperator()
	 */
	public BaseCommandOperator getCommandOperator() {
		// Each call returns a new operator labeled refreshLicense, carrying this command's action
		// name.
		return new RefreshLicenseCommandOperator("refreshLicense", this.getActionName());
	}
	/* (non-Javadoc)
	 * @see net.talvomex.rssp.entity.BaseCommand#getCommandProcessor(net.talvomex.rssp.server.ServiceFacade)
	 */
	public CommandProcessor getCommandProcessor(ServiceFacade serviceFacade) {
		// The service facade is not used; the processor is built from this command alone.
		return new RefreshLicenseCommandProcessorDbImpl(this);
	}
	/* (non-Javadoc)
	 * @see net.talvomex.rssp.entity.BaseCommand#getActionName()
	 */
	public String getActionName() {
		return I18nCommon.REFRESH_LICENSE.getKey();
	}
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Both this flag and isRerunnable are fixed at false for every instance.
     */
    public boolean isEditable(){
        return false;
    }

    public boolean isRerunnable() {
        return false;
    }
}
