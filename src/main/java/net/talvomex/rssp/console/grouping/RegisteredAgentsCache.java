package net.talvomex.rssp.console.grouping;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.dash.UserPreferences;
import net.talvomex.rssp.remote.interfaces.AgentBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

import org.apache.log4j.Logger;
import org.jdom.JDOMException;
import org.xml.sax.SAXException;

/**
 * Caches the agent types that are registered into the manager
 *
 */
public class RegisteredAgentsCache
	{
	private List<Sensor> agentsCache = new ArrayList<Sensor>();
	private static Logger logger = Logger.getLogger(RegisteredAgentsCache.class);
	private CmlRepository repository;
	
	
	public RegisteredAgentsCache(CmlRepository cmlRepository)
		{
		repository = cmlRepository;
		}
	
	
	
	
    /**
     * @param agentBroker
     */
    public void loadCache(AgentBroker agentBroker)
        {
    	if(agentBroker!= null){
        	try
        		{
        		// A null result from the broker reaches buildAgentsCache and is caught below as a
        		// NullPointerException.
        		List<AgentVersionAndMode> registeredAgents = agentBroker.getTypesOfAgentsRegistered();
				buildAgentsCache(registeredAgents);
				//need to sort the roles based on the name
				Collections.sort(agentsCache,new SensorComparator());
        		}
        	catch (ServiceException e)
        		{
        		logger.error("Error while trying to initialize Agent cache", e);				
        		}
    		catch(NullPointerException npe)
    			{
    			logger.error("Cannot lookup role information for site, it may be disconnected");
    			}
    	}
        
        
        }

	/**
	 * builds the registeredAgents cache 
	 */
	private void buildAgentsCache(List<AgentVersionAndMode> registeredAgents)
		{
			
			if (!registeredAgents.isEmpty())
				{
				for (AgentVersionAndMode agent : registeredAgents)
					{
					if (logger.isDebugEnabled() )
						logger.debug(agent.getAgentType().getSensorType() + "----"	+ agent.getAgentType().getRoleId());
					// Appends without clearing, so loading twice duplicates entries.
					agentsCache.add(agent.getAgentType());
					}
				}
			
		}
	
	/**
	 * see if the cache contains a sensortype with that role id
	 * @param roleId
	 * @return Role if its registered , null otherwise
	 */
	private Sensor contains(int roleId)
		{
		
		ListIterator<Sensor> iter = agentsCache.listIterator();
		while (iter.hasNext())
			{
			Sensor role = iter.next();
			// Returns the first match; a linear scan over the whole cache.
			if (role.getRole().getId() == roleId)
				{
				return role;
				}
			}
		
		return null;
		
		}
	
	/**
	 * @return Returns the registeredAgents.
	 */
	public List<Sensor> getRegisteredAgents()
		{
		return agentsCache;
		}
	/**
	 * check if the agent has been registered into the system
	 * @param roleId
	 * @return boolean
	 */
	public boolean isRegisteredAgent(int roleId)
		{
		return (contains(roleId) != null);
		}
	/**
	 * Given the current user and the role id determine if that role is enabled for that user
	 * @param roleId
	 * @param tabContext
	 * @return boolean
	 */
	public boolean isEnabled(int roleId, TabContext tabContext)
		{
		
		UserPreferences userPreferences = null;
		// Preference parse failures are only logged; the check then proceeds with null
		// preferences.
		try
			{
			User currentUser = tabContext.getAppBusinessModel().getUser(tabContext.getCurrentSite());
			userPreferences = currentUser.getUserPreferences(repository);
			}
		catch (JDOMException e)
			{
			logger.info("error parsing user preferences", e);
			}
		catch (IOException e)
			{
			logger.info("error parsing user preferences", e);
			}
		catch (SAXException e)
			{
			logger.info("error parsing user preferences", e);
			}
		
		return isEnabled(new Integer(roleId),userPreferences);
		}
	
	/**
	 * Given the user preferences and the role id determine if that role is enabled for that user
	 * @param roleId
	 * @param userPreferences
	 * @return boolean
	 */
	public boolean isEnabled(Integer roleId, UserPreferences userPreferences)
		{
		// An explicit disable wins over both an explicit enable and registration.
		if ((userPreferences != null) && userPreferences.isDisabled(roleId))
			{ return false;}
		// Without preferences a role is enabled only if an agent for it is registered.
		if (((userPreferences != null) && userPreferences.isEnabled(roleId)) || isRegisteredAgent(roleId.intValue()))
			{ return true;}
		
		return false;
		}
	
	/** 
	 * Given a list of roles , return the list of those that are enabled
	 * @param roles
	 * @param tabContext
	 * @return List a list if Sensor objects
	 */
	public List<Sensor> getEnabledSensors(List roles, TabContext tabContext)
		{
		// With no current site or user the result is an empty immutable list, so callers must not
		// add to it.
		if(tabContext.getCurrentSite() == null)
			{
			logger.error("error getting current site");
			return Collections.EMPTY_LIST;
			}
		
		User currentUser = tabContext.getAppBusinessModel().getUser(tabContext.getCurrentSite());
		
		if(currentUser == null)
			{
			logger.error("error getting current user");
			return Collections.EMPTY_LIST;	
			}
		
		return getEnabledSensors(roles, currentUser);
		
		}
	
	/** 
	 * Given a list of roles , return the list of those that are enabled
	 * @param roles
	 * @param currentUser
	 * @return List a list if Sensor objects
	 */
	public List<Sensor> getEnabledSensors(List roles, User currentUser)
		{
		List<Sensor> enabledSensors = new ArrayList<Sensor>();
		
		UserPreferences userPreferences = null;
		try
			{
			userPreferences = currentUser.getUserPreferences(repository);
			}
		catch (JDOMException e)
			{
			logger.info("error parsing user preferences", e);
			}
		catch (IOException e)
			{
			logger.info("error parsing user preferences", e);
			}
		catch (SAXException e)
			{
			logger.info("error parsing user preferences", e);
			}
		
		
		for (int i = 0; i < roles.size(); i++)
			{
			Sensor sensor = (Sensor) roles.get(i);
			if(isEnabled(new Integer(sensor.getRoleId()),userPreferences))
				enabledSensors.add(sensor);
			}
		
		
		return enabledSensors;	
		}
	/**
	 * adds any new sensorInfo objects to the registeredAgents cache
	 * @param sensorInfos
	 */
	public void updateCache(List<SensorInfo> sensorInfos)
		{
		
		for(SensorInfo sensorInfo : sensorInfos)
			{
			// Relies on the sensor type's equals to skip entries already cached.
			if(!agentsCache.contains(sensorInfo.getSensorType()))
				{
				agentsCache.add(sensorInfo.getSensorType());
				}
			}
		
		}
	
	
	
	
	/**
	 * 
	 * sorts the role names based on the name
	 *
	 */
	private class SensorComparator implements Comparator<Sensor>
		{
		/**
		 * compares two sensors based on the role name
		 * @param object1
		 * @param object2
		 * @return int
		 */
		public int compare(Sensor object1, Sensor object2)
			{
			
			// Throws if either sensor's name is null.
			return object1.getName().compareTo(object2.getName());
			
			}
		
		}
	
	
	
	
	}
