package net.talvomex.rssp.ticketing.plugin.impl;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.config.SecurePropertyConfigBundleFinder;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.TicketingHandler;
import net.talvomex.rssp.ticketing.plugin.interfaces.IssTicketingUtils;
import net.talvomex.rssp.ticketing.plugin.utils.PluginException;
import net.talvomex.rssp.ticketing.service.entity.AssetCriticality;
import net.talvomex.rssp.ticketing.service.entity.OSGroup;
import net.talvomex.rssp.ticketing.service.entity.TicketCategory;
import net.talvomex.rssp.ticketing.service.entity.TicketComponent;
import net.talvomex.rssp.ticketing.service.entity.TicketHost;
import net.talvomex.rssp.ticketing.service.entity.TicketPriority;
import net.talvomex.rssp.ticketing.service.entity.TicketStatus;
import net.talvomex.rssp.ticketing.service.entity.TicketUser;

/**
 * Implementation class for the IssTicketingUtils interface.
 *
 */
public class IssTicketingUtilsImpl 
	implements IssTicketingUtils
{

		// Ticket handler class to implement interfaces
		TicketingHandler theHandler = null;
		
		
/**
 * Constructor for IssTicketingUtilsImpl		
 * @param ticketingHandler
 */
		public IssTicketingUtilsImpl(TicketingHandler ticketingHandler)
		{
			   // The handler is not checked for null; a null handler makes every call fail with a
			   // PluginException wrapping NullPointerException.
			   theHandler = ticketingHandler;
			   
		}
		  
		
/**
 * Return a list of native ticket status.     
 * @return List of ticket status.
 */			
		public List<TicketStatus> getNativeStatuses() throws PluginException
		{
				try
		        {
					 // Any handler failure, checked or unchecked, is wrapped so callers deal only
					 // with PluginException.
					 return theHandler.getAllTicketingStatus();
			    }
				catch (Exception e)
		        {
					 throw new PluginException(e);
				}
		}
		
		
/**
 * Get a list of native ticketing priorities.		
 * @return List of ticketing priorities.
 */        
		public List<TicketPriority> getNativePriorities() throws PluginException
		{
				try
		        {
					 return theHandler.getAllTicketingPriorities();
			    }
				catch (Exception e)
		        {
					 throw new PluginException(e);
				}
		}
	
		 
/**
 * Get a list of native ticketing users.		
 * @return List of ticket users.
 */        
		public List<TicketUser> getNativeUsers() throws PluginException
		{
			   try
	           {
			       return theHandler.getAllUserAndEmail();
			   }
			   catch (Exception e)
	           {
				   throw new PluginException(e);
			   }
		}
		
		
/**
 * Get the current ticketing user.		
 */		
		public TicketUser getNativeCurrentUser() throws PluginException
		{
			   // Always an empty user; nothing is looked up.
			   return new TicketUser();
		}
		
		
/**
 * Return a list of native ticket status.     
 * @return List of ticket status.
 */        
		public List<TicketStatus> getNativeTicketingStatuses() throws PluginException
		{
			   try
	           {
		           // Returns the same list as getNativeStatuses.
		           return theHandler.getAllTicketingStatus();
			   }
			   catch (Exception e)
		       {
				   throw new PluginException(e);
			   }
	    }
	
	
/** 
 * Add a new ticket status.
 * @param  The ticket status to add.
 * @return The ticket status instance.
 */		
		public TicketStatus addNativeTicketingStatus(TicketStatus status) throws PluginException
		{ 
			   try
		       {
			       return theHandler.addNewTicketingStatus(status);
			   }
			   catch (Exception e)
		       {
				   throw new PluginException(e);
			   }
		}
		
		
/**
 * Update a ticket status.
 * @param The ticket status to update.
 */		
		public void updateNativeTicketingStatus(TicketStatus status) throws PluginException
		{
			   try 
		       {
				   theHandler.updateTicketingStatus(status);
			   }
			   catch (Exception e)
			   {
				   throw new PluginException(e);
			   }
		}


/**
 * Delete the ticket status.
 * @param Ticket status to delete.
 */		
		public void deleteNativeTicketingStatus(TicketStatus status) throws PluginException
		{
			   try
		       {
				   theHandler.deleteTicketingStatus(status);
			   }
			   catch (Exception e)
			   {
				   throw new PluginException(e);
			   }
		 }
		
		
/**
 * Get the list of ticket categories.
 * @return List of ticket categories.
 */		 
		public List<TicketCategory> getNativeTicketingCategories() throws PluginException
		{
			   try
			   {
				   return theHandler.getAllTicketingCategories();
			   }
			   catch (Exception e)
			   {
				   throw new PluginException(e);
			   }
	    }
		
		
/**
 * Add a new ticketing category.
 * @param The ticketing category to add.
 * @return The ticketing category instance.
 */		
		public TicketCategory addNativeTicketingCategory(TicketCategory category) throws PluginException
		{
			   try
			   {
				   return theHandler.addNewTicketingCategory(category);
			   }
			   catch (Exception e)
			   {
				   throw new PluginException(e);
			   }
	    }
		
		
/**
 * Update a ticket category.
 * @param A ticket category to update.
 */		
		public TicketCategory updateNativeTicketingCategory(TicketCategory category) throws PluginException
		{
			   try
			   {
				   return theHandler.updateTicketingCategory(category);
			   }
			   catch (Exception e)
			   {
				   throw new PluginException(e);
			   }
		 }
		
		
/**
 * Delete a ticketing category.
 * @param A ticketing category to delete.
 */	
		public void deleteNativeTicketingCategory(TicketCategory category) throws PluginException
		{
				try
		        {
					 theHandler.deleteTicketingCategory(category);
				}
				catch (Exception e)
				{
					 throw new PluginException(e);
				}
		}
		
		
/*
 * Get a list of ticketing priorities.
 * @return List of ticket priorities.
 */		
		public List<TicketPriority> getNativeTicketingPriorities() throws PluginException
		{
				try
		        {
					 // Returns the same list as getNativePriorities.
					 return theHandler.getAllTicketingPriorities();
				}
				catch (Exception e)
				{
					 throw new PluginException(e);
				 }
	    }
		
		
/**
 * Add a ticket priority.
 * @param Ticket priority to add. 
 */
		public TicketPriority addNativeTicketingPriority(TicketPriority priority) throws PluginException
		{
				try
		        {
					 return theHandler.addNewTicketingPriority(priority);
				}
				catch (Exception e)
				{
					 throw new PluginException(e);
				}
		}
		
		
/**
 * Update a ticketing priority.
 * @param The ticketing priority to update.
 */		
		public void updateNativeTicketingPriority(TicketPriority priority) throws PluginException
		{
				try
		        {
					 theHandler.updateTicketingPriority(priority);
				}
				catch (Exception e)
				{
					 throw new PluginException(e);
				}
		}
		
		
/*
 * Delete a ticketing priority.
 * @param A ticketing priority instance.
 */		
		public void deleteNativeTicketingPriority(TicketPriority priority)  throws PluginException
		{
				try
		        {
					 theHandler.deleteTicketingPriority(priority);
				}
				catch (Exception e)
				{
					 throw new PluginException(e);
				}
		}


/**
 * Return a list of criticalities for tickets.
 * @return List of ticket criticalities.
 */		
		public List<AssetCriticality> getNativeCriticalities()  throws PluginException
		{
			   try
		       {
				    return theHandler.getAllCriticalities();
			  }
			  catch (Exception e)
			  {
				   throw new PluginException(e);
			  }
		}
		
		
/**
 * Return list of OS groups.
 * @return List of OS groups for tickets.
 */		
		public List<OSGroup> getNativeOSGroups()  throws PluginException
		{
			   try
		       {
				 return theHandler.getAllOSGroups();
			   }
			   catch (Exception e)
			   {
				 throw new PluginException(e);
			   }
		}
		
		
/**
 * Get a provider id.
 * @param Provider name.
 * @param Provider description.
 * @param Classname of the provider.
 * @return Id of the provider
 */		
		public int getProviderID(String providerName, String description, String classname) throws PluginException
		{
			   try
		       {
				   // addTicketingProvider both registers the provider and yields its id, so this
				   // getter calls the handler's add method.
				   return theHandler.addTicketingProvider(providerName, description, classname);
			   }
			  catch (Exception e)
			  {
				  throw new PluginException(e);
			  }
		}
		
		
/**
 * Get the configuration directory.
 * @return Directory for configuration files.
 */		
		public String getConfigDirectory() throws PluginException
		{
			  	try
		        {
					 ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
				 
					 // The directory is read from the main config properties file under the key
					 // iss.config.dir.
					 ConfigBundle configBundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
			  		 // Yields whatever the bundle holds for a missing key; nothing here checks for
			  		 // it.
			  		 return configBundle.getConfigProperty("iss.config.dir");			
			    }
				catch (Exception e)
				{
					 throw new PluginException(e);
				}

		}
		
		
/**
 * Return an entry for the given key and given file.
 * @param Key in the configuration settings.
 * @param Filename of the settings.
 * @return Value for the setting.
 */		
		public String getEncryptedEntry(String key, String filename) throws PluginException
		{
			   try
		       {
				   // The key file always sits in the configuration directory; if the directory
				   // lookup fails, the PluginException it throws is wrapped again by the catch
				   // below.
				   String path = getConfigDirectory() + "/config.key";
		  
				   // The input stream is never closed in this method.
				   SecurePropertyConfigBundleFinder finder = new SecurePropertyConfigBundleFinder(new FileInputStream(new File(path)));  
        		   ConfigBundle secureBundle =  finder.find(filename); 
			   
				   return secureBundle.getConfigProperty(key);			 
			  }
			  catch (Exception e)
			  {
				  throw new PluginException(e);
			  }
				
		}
		
		
/**
 * Get a list of ticket components based on the given list.	
 * @param List of ticket ids.
 * @param Delimiter used.
 * @return List of ticket components.
 */		
		public List<TicketComponent> getTicketComponentsByIdList(String idList, String delimiter) throws PluginException 
		{
			    try
		        {
					  // Splitting idList by delimiter is left to the handler.
					  return theHandler.getTicketComponentsByIdList(idList, delimiter);
				} 
				catch (Exception e) 
				{
					  throw new PluginException(e);
				}
 	    }
		

/**
 * Get a list of ticket hosts based on the given list.	
 * @param List of ticket ids.
 * @param Delimiter used.
 * @return List of ticket hosts.
 */		
		public List<TicketHost> getTicketHostsByIdList(String idList, String delimiter) throws PluginException 
		{
			    try
		        {
					  return theHandler.getTicketHostsByIdList(idList, delimiter);
				} 
				catch (Exception e) 
				{
					  throw new PluginException(e);
				}
		}
}
