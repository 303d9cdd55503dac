package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.List;

import net.talvomex.rssp.console.commandjob.ProgressableCommand;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.RemoteScan7CommandOperator;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.issdk.ScanStatus;
import net.talvomex.rssp.server.CommandProcessor;
import net.talvomex.rssp.server.ScanCommandProcessorDbImpl;
import net.talvomex.rssp.server.ServiceFacade;

/**
 * Represents a scan command issued to an RSS-managed sensor. This class can be used to
 * execute a scan immediately or defer execution until a
 * {@link net.talvomex.scheduler.ScheduleItem schedule item} occurs.
 *  
 */
public class ScanCommand extends GenericCommand implements Serializable, ProgressableCommand {
	/**
	 * Constant value indicating that an ID has not been set.
	 */
	public static final int UNSET_ID = -1;

	/**
	 * The argument string passed to the scanner.
	 */
	private String arguments = "";

	/**
	 * When non-null, the command targets this group, and equals compares the group instead of the
	 * argument string.
	 */
	private Group targetGroup;

	/**
	 * The specific policy to include in this message.
	 */
	private Policy policy;
	
	/**
	 * Stays null until a ScanStatus update arrives through jmsUpdate.
	 */
	private Integer progressValue = null;

	/**
	 * Standard constructor.
	 * @param scannerList A list of {@link SensorInfo} instances identifying the
	 * sensor to target.
	 * @param scannerArgsParam The parameter string to be used as the payload
	 * in the call (as defined by the RSS API)
	 * @throws UnsupportedCommandException
	 */
	public ScanCommand(List scannerList, String scannerArgsParam, Policy policy, CommandSchedule schedule) throws
	UnsupportedCommandException {
		// Both constructors reject a list with more than one sensor, and throw
		// IllegalArgumentException when the single sensor's role id is neither 17 nor 6.
		super(CommandConstants.REMOTE_SCAN, "CommandJobObjectRenderer.scanning", scannerList, schedule);
		validateScannerList(scannerList);
		// The policy's role must also pass checkRole; a null policy skips that check, but equals,
		// getPolicyName and getPolicyId then fail on it.
		setPolicy(policy);
		arguments = scannerArgsParam;
	}

	public ScanCommand(List scannerList, Sensor sensorType, Group targetGroup,
			String argsParam, Policy policy, CommandSchedule schedule) throws UnsupportedCommandException {
		super(CommandConstants.REMOTE_SCAN, "CommandJobObjectRenderer.scanning", scannerList, schedule);
		validateScannerList(scannerList);
		setSensorRole(sensorType);
		arguments = argsParam;
		setPolicy(policy);
		this.targetGroup = targetGroup;
	}

	public String getActionName() {
		return "iss.menu.action.scan";
	}

	/**
	 * An empty list is accepted with no role check; the instanceof and ClassCastException paths
	 * assume every element is a SensorInfo whose role is a Sensor.
	 */
	private void validateScannerList(List scannerList) throws UnsupportedCommandException {
		if (scannerList.size() > 1) {
			LocalizedMessage msg = new LocalizedMessage("RemoteScanCommand.MultiSensor");
			// The command id comes from the superclass, so this runs only after super(...) has set
			// it.
			throw new UnsupportedCommandException(msg, getCommandId());
		} else if (scannerList.size() > 0) {
			Sensor sensorRole = 
				(Sensor) ((SensorInfo) scannerList.get(0)).getRole();
			checkRole(sensorRole);
		}
	}

	/**
	 * Only role ids 17 and 6 are accepted; any other id throws.
	 */
	private void checkRole(Sensor sensorRole) {
		if ((sensorRole.getRoleId() != ComponentConstants.Roles.ROLE_INTERNET_SCANNER_CML)
			&& (sensorRole.getRoleId() != ComponentConstants.Roles.ROLE_INTERNET_SCANNER)) {
			throw new IllegalArgumentException(sensorRole.getNamespace() + " not supported.");
		}
	}

	/**
	 * Returns true if this instance and the param are equal and false otherwise.
	 * @param o The object with which to compare
	 * @return true if this object is the same as the o argument; false otherwise.
	 */
	public boolean equals(Object o) {

		if (!(o instanceof ScanCommand)) return false;
		ScanCommand rhs = (ScanCommand) o;
		if (this == rhs) return true;
		if (!super.equals(rhs)) return false;
		// Group-targeted commands ignore arguments, so two group scans with different argument
		// strings still compare equal.
		if (isTargetedAtGroup())
		{
			if (!targetGroup.equals(rhs.targetGroup)) return false;
		} else {
			if (!arguments.equals(rhs.arguments)) return false;
		}
		// Throws NullPointerException when this command has no policy.
		return policy.equals(rhs.policy);
	}

	public boolean isTargetedAtGroup() {
		return targetGroup != null;
	}

	/**
	 * Throws NullPointerException unless isTargetedAtGroup() is true.
	 */
	public Integer getTargetGroupId() {
		return targetGroup.getId();
	}

	public Group getTargetGroup() {
		return targetGroup;
	}

	/**
	 * Returns Arguments.
	 * @return String
	 */
	public String getArguments() {
		return arguments;
	}


    /**
     * Sets Arguments.
     * @param szArguments the proposed arguments.
     */
    public void setArguments(String szArguments) {
        arguments = szArguments;
    }
    
    public void setPolicy(Policy policy)
    {
    	this.policy = policy;
    	// The field is assigned before the role check, so a rejected policy is still stored when
    	// the exception is thrown.
    	if (policy != null)
        {
    		checkRole((Sensor) policy.getRole());
        }
    }

    public Policy getPolicy()
    {
        return policy;
    }
    
    /**
     * Returns the policy name or null if no policy name.
     * 
     * @return String
     */
    public String getPolicyName()
    {
        return policy.getName();
    }

    /**
     * Returns the policy ID.
     * 
     * @return Integer, null if not set.
     */
    public Integer getPolicyId()
    {
        return policy.getPolicyId();
    }
    
	public void setSensorList(List sensorList) {
		super.setSensorList(sensorList);
	};

	/**
	 * 
	 * {@inheritDoc}
	 */
	public CommandProcessor getCommandProcessor(ServiceFacade facade) {
		return new ScanCommandProcessorDbImpl(this);
	}
	
	public BaseCommandOperator getCommandOperator() {
		return new RemoteScan7CommandOperator();
	}

	public void setProgress(Integer i) {
		this.progressValue = i;
	}

	public Integer getProgress() {
		return progressValue;
	}

	/**
	 * Updates of any other type are ignored, leaving progress and result text unchanged.
	 */
	public void jmsUpdate(CommandJobJMSUpdate update) {
		if (update instanceof ScanStatus) {
			ScanStatus scanStatus = (ScanStatus) update;
			setProgress(scanStatus.getProgress());
			getActionDetails().setResultText(scanStatus.toActionJobResultString());
		}
	}
}
