/*
 * Holds the sensors that the command broker reports for the ADS role; loadCache fills it on demand
 * and onMessage prunes it as agent-deletion messages arrive. Callers read it through getADSList,
 * which hands back an empty list in place of a null cache.
 */
package net.talvomex.rssp.console.ads;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.entity.AgentDeleted;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

import org.apache.log4j.Logger;

/**
 * Cache for storing ADS role information for each site.
 */
public class ADSAgentCache 
{
	private List<SensorInfo> adsCache = new ArrayList<SensorInfo>();

	private static Logger trace = Logger.getLogger(ADSAgentCache.class);


	public ADSAgentCache(){
	}

	public void loadCache(CommandBroker commandBroker)
	{
		if(commandBroker != null)
		{
			try
			{
				// Replaces the whole list in one step. On a ServiceException or
				// NullPointerException the previous contents stay in place and only a log entry is
				// written.
				adsCache = commandBroker.getSensorInfoListByRole(getADSRoleId());
			}
			catch(ServiceException e)
			{
				trace.error("Error while trying to initalize ADS cache", e);
			}
			catch(NullPointerException npe)
			{
				trace.error("Cannont lookup role information for site, it may be disconnected");	
			}
		}	
	}

	/**
	 * Get the list of ADS sensors associated with the site
	 */
	public List<SensorInfo> getADSList(){
		// Callers can iterate the result without their own null check.
		if (adsCache == null) {
			return new ArrayList<SensorInfo>();
		}
		return adsCache;
	}

	public static Integer getADSRoleId() { 
		return 32;
	}

	/**
	 * Monitor incoming JMS messages
	 */	
	public void onMessage(IssMessage message){
		if(message instanceof AgentDeleted)
		{
			AgentDeleted deleted = (AgentDeleted)message;
			List<SensorInfo> sensorInfos = deleted.getSensorInfo();
			Iterator<SensorInfo> iter = sensorInfos.iterator();
			while (iter.hasNext()){
				SensorInfo sensorInfo = iter.next();
				// Each sensor named in the deletion message is removed only if present, matched
				// through SensorInfo.equals; sensors absent from the cache are ignored.
				if (adsCache != null && adsCache.contains(sensorInfo)){
					adsCache.remove(sensorInfo);
				}
			}
		}
	}
}
