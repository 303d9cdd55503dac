package net.talvomex.rssp.ticketing.plugin.interfaces;

import java.util.List;

import net.talvomex.rssp.ticketing.plugin.utils.PluginException;
import net.talvomex.rssp.ticketing.service.entity.TicketCategory;
import net.talvomex.rssp.ticketing.service.entity.TicketDetail;
import net.talvomex.rssp.ticketing.service.entity.TicketFilterComponents;
import net.talvomex.rssp.ticketing.service.entity.TicketFilterHosts;
import net.talvomex.rssp.ticketing.service.entity.TicketFilterSensorData;
import net.talvomex.rssp.ticketing.service.entity.TicketPriority;
import net.talvomex.rssp.ticketing.service.entity.TicketStatus;

/**
 * TicketingPlugin : All plugins implementing this interface.
 * This provides the abstraction for ticket plugins 
 */

public interface TicketingPlugin
{
	/*
	 * This method will be called by the plugin loader service 
	 * during plugin's download and Deployment
	 */
	public void initialize(IssTicketingUtils utils ) throws PluginException;
	
	/*
	 * This method will be called to create tickets on third party tools
	 * The ticket information will be passed in TicketDetail entity 
	 * and the Asset Details will be passed in TicketFilterHosts entity
	 * returns the third party ticket id
	 */
	public String createTicket(TicketDetail ticketDetail, TicketFilterHosts filterHosts) throws PluginException;
	
	/**
	 * Same contract as the host variant, but the assets are given as components. Returns the third
	 * party ticket id.
	 */
	public String createTicket(TicketDetail ticketDetail, TicketFilterComponents filterCmps) throws PluginException;
	
	/**
	 * Sensor data variant. providerId is passed as a string here, while getProviderID returns an
	 * int.
	 */
	public String createTicket(TicketDetail ticketDetail, TicketFilterSensorData filterSD, String providerId) throws PluginException;
	
	/*
	 * Utility methods to get,add,update and delete the workflow objects 
	 * like Categories, Priorities and Status to extend the plugin
	 */
	public List<TicketCategory> getAllTicketingCategories() throws PluginException;
	
	/**
	 * Returns the category as stored by the plugin, which may differ from the argument.
	 */
	public TicketCategory addNewTicketingCategory(TicketCategory category) throws PluginException;
	
	/**
	 * Returns the updated category, unlike the priority and status updates, which return nothing.
	 */
	public TicketCategory updateTicketingCategory(TicketCategory category) throws PluginException;
	
	public void deleteTicketingCategory(TicketCategory category) throws PluginException;

	public List<TicketPriority> getAllTicketingPriorities() throws PluginException;
	
	public TicketPriority addNewTicketingPriority(TicketPriority priority) throws PluginException;
	
	public void updateTicketingPriority(TicketPriority priority) throws PluginException;
	
	public void deleteTicketingPriority(TicketPriority priority) throws PluginException;

	public List<TicketStatus> getAllTicketingStatus() throws PluginException;
	
	public TicketStatus addNewTicketingStatus(TicketStatus status) throws PluginException;
	
	public void updateTicketingStatus(TicketStatus status) throws PluginException;
	
	public void deleteTicketingStatus(TicketStatus status) throws PluginException;
};
