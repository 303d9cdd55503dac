/*
 * Holds a sensor's info, the group a setting is inherited from, and a flag saying whether the
 * sensor overrides it locally.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;

public class SensorDocumentUsage implements Serializable 
{
	private Group      group;
	private SensorInfo sensor;
	/**
	 * The false default never survives construction, because the only constructor sets this flag
	 * from isLocal.
	 */
	private boolean    isLocallyOverriding = false;
	
	public SensorDocumentUsage(Group inheritedFromGroup, SensorInfo sensor, boolean isLocal)
	{
		group                = inheritedFromGroup;
		this.sensor          = sensor;
		this.isLocallyOverriding = isLocal;
	}
	
	public Group getGroup()
	{
		return group;
	}
	public void setGroup(Group inheritedFromGroup) 
	{
		group = inheritedFromGroup;
	}
	public SensorInfo getSensorInfo() 
	{
		return sensor;
	}
	public boolean isLocallyOverriding() 
	{
		return isLocallyOverriding;
	}
	public void setLocallyOverriding(boolean locallyOverriding) 
	{
		isLocallyOverriding = locallyOverriding;
	}
}
