/*
 * Command that sends raw property-file bytes to exactly one sensor. The constructor makes the
 * given SensorInfo the single entry of the sensor list and wraps the bytes in a ByteArray.
 * getSensorRole reads the role from that same SensorInfo. The command is neither editable nor
 * rerunnable.
 */
package net.talvomex.rssp.entity;

import java.util.Collections;

import net.talvomex.rssp.console.commandjob.ApplyPropertyCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.server.ApplyPropertyCommandProcessorDbImpl;
import net.talvomex.rssp.server.CommandProcessor;
import net.talvomex.rssp.server.ServiceFacade;

public class ApplyPropertyCommand extends GenericCommand
{
	private ByteArray byteArray;
	private SensorInfo sensorInfo;

	public ApplyPropertyCommand(byte[] data, SensorInfo sensorInfo)
	{
		super(CommandConstants.APPLY_PROPERTY_FILE, "CommandJobObjectRenderer.configuration", null);

		this.sensorInfo = sensorInfo;
		// The super call passed null for the sensor list, so the list is set here to a one-element
		// list holding this sensor.
		setSensorList(Collections.singletonList(this.sensorInfo));

		byteArray = new ByteArray(data);
	}

	public String getActionName()
	{
		return "iss.menu.action.agent.editProperties";
	}

	public SensorInfo getSensorInfo()
	{
		return sensorInfo;
	}

	public ByteArray getData()
	{
		return byteArray;
	}

	public void setData(byte[] data)
	{
		this.byteArray = new ByteArray(data);
	}

	/**
	 * When this command's bytes are null, any other ApplyPropertyCommand with null bytes counts as
	 * equal whatever its sensor; otherwise both the bytes and the sensor must match.
	 */
	public boolean equals(Object o)
	{
		if (!(o instanceof ApplyPropertyCommand)) return false;

		final ApplyPropertyCommand that = (ApplyPropertyCommand) o;
		if (this == that) return true;

		if (byteArray.getContents() == null)
		{
			return that.byteArray.getContents() == null;
		}
		else
		{
			return (byteArray.equals(that.byteArray) && sensorInfo.equals(that.sensorInfo));
		}
	}

	/**
	 * Casts the role to Sensor, so a role of another type throws ClassCastException.
	 */
	public Sensor getSensorRole()
	{
		return (Sensor)sensorInfo.getRole();
	}

	public CommandProcessor getCommandProcessor(ServiceFacade facade)
	{
		return new ApplyPropertyCommandProcessorDbImpl(this);
	}

	public boolean isEditable()
	{
		return false;
	}

	public boolean isRerunnable()
	{
		return false;
	}

	public BaseCommandOperator getCommandOperator()
	{
		return new ApplyPropertyCommandOperator();
	}
}
