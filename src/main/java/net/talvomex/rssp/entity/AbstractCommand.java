package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.commandjob.CommandJobObject;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.server.CommandProcessor;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.server.commands.CommandExecution;

/**
 * This abstract base class provides all the methods of a BaseCommand that are constant
 * across most types of commands.
 */
public abstract class AbstractCommand implements Serializable, BaseCommand
{
    public static final int ID_NOT_SET = -1;

    protected int commandId = 0;
    protected int actionDetailsId;
    protected CommandSchedule schedule;
    protected ActionDetails actionDetails = null;
    protected CommandTarget commandTarget;
    protected boolean isRerun = false;      // rerun command has no ActionDetailsId set

    // cached display object for this command; transient so it is not serialized
    protected transient CommandJobObject commandObject = null;

    protected String category;

	public AbstractCommand( int commandId, String commandCategory, CommandSchedule schedule )
	{
        this.commandId = commandId;
        category = commandCategory;
        this.schedule = schedule;
        // Only this constructor marks the action details id as unset; the two-argument one leaves
        // it at 0.
        actionDetailsId = ID_NOT_SET;
	}

    public AbstractCommand(int commandId, final String aCategory) {
        this.commandId = commandId;
        this.category = aCategory;
    }


    public int getCommandId()
    {
        return commandId;
    }

    public void setCommandId( int newCommandId )
    {
        commandId = newCommandId;
    }

    public Integer getId() {
        return getCommandId();
    }

    public void setId(Integer id) {
        setCommandId(id);
    }

    /**
     * Base commands report no target list; the single target is held in commandTarget.
     */
    public List<BaseCommandTarget> getCommandTargets() {
        return null;
    }

    public void setCategory( String newCategory )
    {
        category = newCategory;
    }

    public CommandSchedule getSchedule()
    {
        return schedule;
    }

    public void setSchedule(CommandSchedule schedule) {
        this.schedule = schedule;
    }

    public int getActionDetailsId()
    {
        return actionDetailsId;
    }

    public void setActionDetailsId( int actionDetailsId )
    {
        this.actionDetailsId = actionDetailsId;
    }

    public List< ? extends CommandExecution > getExecution()
    {
        return Collections.emptyList();
    }

    public CommandTarget getCommandTarget() {
        return commandTarget;
    }

    public void setCommandTarget(CommandTarget commandTarget) {
        this.commandTarget = commandTarget;
    }

    public ActionDetails getActionDetails()
    {
        return actionDetails;
    }

    public void setActionDetails( ActionDetails actionDetails )
    {
        this.actionDetails = actionDetails;
    }

    public String getCategory()
    {
        return category;
    }

    public int getStatus()
    {
        // getStatus, setStatus and getStartTime all need actionDetails set; it starts as null.
        return actionDetails.getActionState();
    }

    public void setStatus( int status )
    {
        actionDetails.setActionState(status);
    }

    /**
     * Returns the same value as getCommandId.
     */
    public int getCommand()
    {
        return commandId;
    }

    public Date getStartTime()
    {
        return actionDetails.getRunTime();
    }

	public void setIsRerun( boolean rerun ) 
	{
		// A rerun must not reuse the earlier ActionDetails row, so its id goes back to ID_NOT_SET;
		// turning rerun off leaves the id as it is.
		if (rerun)
			actionDetailsId = ID_NOT_SET; 
		isRerun = rerun;
	}

	public boolean isRerun() 
	{
		return isRerun;
	}

    public boolean isEditable() 
    {
        return true;
    }

    public boolean isRerunnable() 
    {
        return true;
    }

    public AclPermission getPermission()
    {
        return null;
    }

	public abstract CommandProcessor getCommandProcessor( ServiceFacade facade );

	public abstract String getActionName();

	public void jmsUpdate( CommandJobJMSUpdate update ) 
	{
        // nothing to do here
	}


	public Object getUniqueIdentifier() {
        // Needs actionDetails set, otherwise NullPointerException; equals and hashCode both go
        // through here.
        return actionDetails.getActionJobID();
	}

	/**
	 * Builds and returns the command's CommandJobObject.
	 * The returned object is cached in the instance and reused on later calls.
	 *
	 * @param context reference to tab properties needed to build the object
	 * @return display representation of command defined by itself
	 */
	public CommandJobObject getCommandObject(TabContext context)
	{
		// Built on first call and then kept, so later calls ignore their context and later changes
		// to the target; the field is transient, so a deserialized command rebuilds it.
		if ( commandObject == null )
			commandObject = manufactureGroupOrAgent(context);
		return commandObject;
	}

	/**
	 * Turns a Group into a user object
	 * @param group to convert
	 * @return converted group
	 */
	private CommandJobObject makeGroupObject( Group group )
	{
		String text = group.getName();
		Icon icon =
			ImageManager.getInstance().getSmallIcon(ImageManager.ICON_FILE);
		return new CommandJobObject(text, icon);
	}

	/**
	 * Turns a SiteRangeItem into a user object
	 * @param siteRangeId id of site range to convert
	 * @param context user session properties
	 * @return converted user object
	 */
	private CommandJobObject makeSiteRangeObject( int siteRangeId, TabContext context )
	{
		Icon icon =
			ImageManager.getInstance().getSmallIcon(ImageManager.SITE_RANGE);
		SiteRangeItem siteRange = context.getSiteRange(siteRangeId);

		// A missing site range still yields a display object rather than null.
		String text = "N/A"; // default when the site range is not found
		if (null != siteRange)
		{
            text = siteRange.toString();
		}

		return new CommandJobObject(text, icon);
	}

	/**
	 * Makes a user object for a single agent
	 * @param sensorInfo information for sensor to convert
	 * @return converted user object
	 */
	private CommandJobObject makeAgentObject(SensorInfo sensorInfo)
	{
		Icon icon = null;
		String text = null;
		// A null sensor gives an object with null text and null icon instead of failing.
		if (null != sensorInfo)
		{
            icon = sensorInfo.getRole().getIcon();
            text = sensorInfo.getSensorName();
		}

		return new CommandJobObject(text, icon);
	}

	/**
	 * Manufactures and returns a user object for a group, site range or agent target
	 * @param context user session properties
	 * @return user object created from group, site range or agent
	 */
	private CommandJobObject manufactureGroupOrAgent(TabContext context)
	{
        CommandTarget commandTarget = getCommandTarget();
        // Group wins over site range, and site range over a single agent; commandTarget must be
        // non-null or this throws.
        if (commandTarget.isUsingGroup())
        {
            return makeGroupObject(commandTarget.getTargetGroup());
        }
        else
        {
            if (commandTarget.isUsingSiteRange())
                return makeSiteRangeObject(commandTarget.getSiteRangeId(), context);
            else
                return makeAgentObject(commandTarget.getTargetComponent());
        }
	}

    /**
     * Commands are equal when both have non-null, equal unique identifiers.
     * @param obj other instance to compare against
     * @return true if they're equal
     */
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;

        if (obj != null && obj instanceof AbstractCommand)
        {
            // Identity is the action job id from actionDetails, not commandId, so two command
            // objects for the same job compare equal.
            Object thisID = getUniqueIdentifier();
            Object thatID = ((AbstractCommand)obj).getUniqueIdentifier();
            // A null identifier on either side makes the commands unequal, even when both ids are
            // null; only the same instance matches then, through the check above.
            if (thisID != null && thatID != null)
                return thisID.equals(thatID);
        }
        return false;
    }

    public int hashCode() 
    {
        // Throws NullPointerException when the unique identifier is null, although equals treats a
        // null identifier as simply unequal; actionDetails must be set before this command goes
        // into a hash-based collection.
        return getUniqueIdentifier().hashCode();
    }

    public User getScheduledBy() {
        return null; // not implemented
    }

    public void setScheduledBy(User user) {
        // not implemented
    }
}
