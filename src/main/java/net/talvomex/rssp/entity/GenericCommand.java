package net.talvomex.rssp.entity;

import java.util.List;

import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.security.acl.AclPermission;

/**
 * 
 * This class is used to contain information for a command that does not
 * need any special handling when being processed.
 * 
 */

public abstract class GenericCommand extends AbstractCommand
{
    /**
     * The sensor group id is set when this command targets a sensor group;
     * otherwise the command targets the sensor list.
     */
    private List    sensors;
    private Integer sensorGroupId;

    private Sensor sensorRole;
    private String arguments = "";

    public GenericCommand(int commandId, String category, Group group, Sensor aSensorRole, CommandSchedule schedule) 
        throws UnsupportedCommandException
    {
        // Constructors hand the schedule to the superclass and then reject ids that
        // CommandConstants does not accept.
        super(commandId, category, schedule);

        if (!CommandConstants.isValidCommand(commandId))
        {
            LocalizedMessage msg = new LocalizedMessage("GenericCommand.UnsupportedCommand");
            throw new UnsupportedCommandException(msg, commandId);
        }

        sensorRole = aSensorRole;
        // Throws NullPointerException when group is null. The group id alone makes isUsingGroup
        // true, even if the group id is null.
        sensorGroupId = group.getId();
    }

    public GenericCommand(int commandId, String category, List sensorList, CommandSchedule schedule)
        throws UnsupportedCommandException
    {
        super(commandId, category, schedule);

        if (!CommandConstants.isValidCommand(commandId))
        {
            LocalizedMessage msg = new LocalizedMessage("GenericCommand.UnsupportedCommand");
            throw new UnsupportedCommandException(msg, commandId);
        }

        setSensorList(sensorList);
    }

    // Does not validate the command id.
    public GenericCommand(int commandId, String category, CommandSchedule schedule)
    {
        super(commandId, category, schedule);
    }

    @Override
    public boolean equals(Object o)
    {
        return super.equals(o);
    }

    public List getSensorList() {
        return sensors;
    }

    /**
     * Sets the sensor list and takes the sensor role from its first entry.
     */
    public void setSensorList(List sensorList) {
        sensors = sensorList;

        // Throws NullPointerException if sensorList is null. The first entry must be a SensorInfo
        // whose role is a Sensor; any later entries are not checked.
        if (!sensors.isEmpty()) {
            setSensorRole((Sensor) ((SensorInfo) sensors.get(0)).getRole());
        }
    }

    public Integer getSensorGroup() {
        return sensorGroupId;
    }

    /**
     * True when a sensor group id is set.
     */
    public boolean isUsingGroup()
    {
        return ((sensorGroupId != null));
    }


    public Sensor getSensorRole() {
		return sensorRole;
	}

	public void setSensorRole(Sensor sensorRole) {
		this.sensorRole = sensorRole;
	}

	public String getArguments() {
        return arguments;
    }
    public void setArguments(String args) {
        arguments = args;
    }


    /**
     * Returns null when there is no sensor role, so callers have to decide what a missing
     * permission means.
     */
    public AclPermission getPermission(String path)
    {
    	if ( getSensorRole() != null )
        {
            return getSensorRole().getPermission(path, getActionName());
        }
        return null;
    }
}
