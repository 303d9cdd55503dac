/*
 * Declares the callbacks a ticketing plugin can make into the host: reading, adding, updating and
 * deleting native statuses, categories and priorities; reading users, the current user,
 * criticalities and OS groups; and lookups for a provider id, the config directory, encrypted
 * entries and a ticket's components or hosts. It holds only signatures, and every method declares
 * PluginException, so a plugin must be ready for any call to fail.
 */
package net.talvomex.rssp.ticketing.plugin.interfaces;

import java.util.List;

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
 * IssTicketingUtils : This interface contains the methods which is needed for the plugin to work on
 * Implemented in RSSP and utilized in plugins
 */
public interface IssTicketingUtils
{
	public List<TicketStatus> getNativeTicketingStatuses() throws PluginException;
	
	/**
	 * Add returns a TicketStatus while update and delete return nothing, so only the add call
	 * gives the caller an object back.
	 */
	public TicketStatus addNativeTicketingStatus(TicketStatus status) throws PluginException;
	
	public void updateNativeTicketingStatus(TicketStatus status) throws PluginException;
	
	public void deleteNativeTicketingStatus(TicketStatus status) throws PluginException;
	
	public List<TicketCategory> getNativeTicketingCategories() throws PluginException;
	
	public TicketCategory addNativeTicketingCategory(TicketCategory category) throws PluginException;
	
	/**
	 * Unlike the status and priority updates, the category update returns a TicketCategory.
	 */
	public TicketCategory updateNativeTicketingCategory(TicketCategory category) throws PluginException;
	
	public void deleteNativeTicketingCategory(TicketCategory category) throws PluginException;

	public List<TicketPriority> getNativeTicketingPriorities() throws PluginException;
	
	public TicketPriority addNativeTicketingPriority(TicketPriority category) throws PluginException;
	
	public void updateNativeTicketingPriority(TicketPriority category) throws PluginException;
	
	public void deleteNativeTicketingPriority(TicketPriority category) throws PluginException;

	public List<TicketUser> getNativeUsers() throws PluginException;
	
	public TicketUser getNativeCurrentUser() throws PluginException;
	
	public List<AssetCriticality> getNativeCriticalities() throws PluginException ;
	
	public List<OSGroup> getNativeOSGroups() throws PluginException;
	
	/**
	 * The provider id comes back as an int and is looked up from the plugin name together with an
	 * IP and a MAC address string.
	 */
	public int getProviderID(String pluginName, String ipAddr, String macAddr) throws PluginException;
	
	public String getConfigDirectory() throws PluginException;
	
	/**
	 * The entry is addressed by a section and a key, both passed as strings.
	 */
	public String getEncryptedEntry(String section, String key) throws PluginException;
	
	/**
	 * The component ids arrive as one String next to the ticket id, not as a collection.
	 */
	public List<TicketComponent> getTicketComponentsByIdList(String rsspTicketId, String compIds) throws PluginException;
	
	public List<TicketHost> getTicketHostsByIdList(String rsspTicketId, String hostIds) throws PluginException;
}
