/*
 * Declares the remote ticketing contract. It manages ticket categories, priorities and statuses,
 * ticketing users, providers, options and plugin settings. Tickets are created, read, updated and
 * listed through filter objects that pick hosts, components or sensor data. It also holds email
 * settings and auto-ticket rules, which are addressed by Group together with a rule name. Almost
 * every call reports failure as ServiceException.
 */
package net.talvomex.rssp.remote.interfaces;

import java.io.FileNotFoundException;
import java.rmi.Remote;
import java.util.List;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.autoticket.RuleDetails;
import net.talvomex.rssp.ticketing.service.entity.AssetCriticality;
import net.talvomex.rssp.ticketing.service.entity.AutoTicketRulePanelValues;
import net.talvomex.rssp.ticketing.service.entity.MultiTicketUpdateFilter;
import net.talvomex.rssp.ticketing.service.entity.OSGroup;
import net.talvomex.rssp.ticketing.service.entity.PluginConfig;
import net.talvomex.rssp.ticketing.service.entity.TicketBrief;
import net.talvomex.rssp.ticketing.service.entity.TicketBriefFilter;
import net.talvomex.rssp.ticketing.service.entity.TicketCategory;
import net.talvomex.rssp.ticketing.service.entity.TicketComponent;
import net.talvomex.rssp.ticketing.service.entity.TicketDetail;
import net.talvomex.rssp.ticketing.service.entity.TicketFilterComponents;
import net.talvomex.rssp.ticketing.service.entity.TicketFilterHosts;
import net.talvomex.rssp.ticketing.service.entity.TicketFilterSensorData;
import net.talvomex.rssp.ticketing.service.entity.TicketHost;
import net.talvomex.rssp.ticketing.service.entity.TicketId;
import net.talvomex.rssp.ticketing.service.entity.TicketPriority;
import net.talvomex.rssp.ticketing.service.entity.TicketResponseLog;
import net.talvomex.rssp.ticketing.service.entity.TicketRevisionBrief;
import net.talvomex.rssp.ticketing.service.entity.TicketRevisionFilter;
import net.talvomex.rssp.ticketing.service.entity.TicketSensorData;
import net.talvomex.rssp.ticketing.service.entity.TicketStatus;
import net.talvomex.rssp.ticketing.service.entity.TicketUser;
import net.talvomex.rssp.ticketing.service.entity.TicketingConfigParams;
import net.talvomex.rssp.ticketing.service.entity.TicketingOption;
import net.talvomex.rssp.ticketing.service.entity.TicketingProvider;

/**
 * Many methods carry abstract, which adds nothing because interface methods are abstract anyway.
 */
public interface TicketingBroker extends Remote
{

	/**
	 * Categories, priorities and statuses each have a list, add, update and delete call. Each add
	 * returns the entity. Only the category update returns one; the priority and status updates
	 * return nothing.
	 */
	public List<TicketCategory> getAllTicketingCategories()
			throws ServiceException;

	public TicketCategory addNewTicketingCategory(TicketCategory tc)
			throws ServiceException;

	public TicketCategory updateTicketingCategory(TicketCategory tc)
			throws ServiceException;

	public void deleteTicketingCategory(TicketCategory ticketCategory)
			throws ServiceException;

	public List<TicketPriority> getAllTicketingPriorities()
			throws ServiceException;

	/**
	 * Priorities are the only one of the three that can be fetched singly, by name.
	 */
	public TicketPriority getTicketPriority(String priorityName)
			throws ServiceException;

	public TicketPriority addNewTicketingPriority(TicketPriority tp)
			throws ServiceException;

	public void updateTicketingPriority(TicketPriority tc)
			throws ServiceException;

	public void deleteTicketingPriority(TicketPriority tc)
			throws ServiceException;

	public List<TicketStatus> getAllTicketingStatus() throws ServiceException;
	
	public TicketStatus addNewTicketingStatus(TicketStatus ts)
			throws ServiceException;

	public void updateTicketingStatus(TicketStatus ts)
			throws ServiceException;

	public void deleteTicketingStatus(TicketStatus ts) throws ServiceException;

	public List<TicketUser> getAllUserAndEmail() throws ServiceException;

	/**
	 * Same return type as getAllUserAndEmail, restricted to active users.
	 */
	public List<TicketUser> getAllActiveTicketUserAndEmail()
			throws ServiceException;

	/**
	 * Writes the whole list back in one call.
	 */
	public void updateUserAndEmail(List<TicketUser> tuList)
			throws ServiceException;

	/**
	 * Takes the user list with a domain name and a char-array token, and returns a TicketUser
	 * list.
	 */
	public List<TicketUser> getUserInfoFromAD(List<TicketUser> tuList,
			String adDomain, char[] adToken) throws ServiceException;

	/**
	 * All configuration parameters are read and written as one TicketingConfigParams object.
	 */
	public TicketingConfigParams getConfigParamAll() throws ServiceException;

	public void updateConfigParams(TicketingConfigParams configParams)
			throws ServiceException;

	/**
	 * There are three createTicket overloads. The second argument picks what the ticket is built
	 * from: hosts, sensor data or components. Each overload returns a String.
	 */
	public abstract String createTicket(TicketDetail ticket,
			TicketFilterHosts ticketFilterHosts) throws ServiceException;

	public abstract String createTicket(TicketDetail ticket,
			TicketFilterSensorData ticketFilterSensorData)
			throws ServiceException;
	
	public abstract String createTicket(TicketDetail ticket, TicketFilterComponents tfc)
			throws ServiceException;

	/**
	 * Reading a ticket takes a TicketId plus a sensorData String.
	 */
	public abstract TicketDetail getTicket(TicketId ticketId, String sensorData)
			throws ServiceException;

	public abstract String updateTicket(TicketDetail ticket)
			throws ServiceException;

	/**
	 * TicketBrief lists come from five calls. The calls by component, host and sensor data pair
	 * that target filter with a TicketBriefFilter, while the group and host-list calls take only
	 * the TicketBriefFilter.
	 */
	public abstract List<TicketBrief> getTicketsByGroup(TicketBriefFilter tbf)
			throws ServiceException;

	public abstract List<TicketBrief> getTicketsByHostList(
			TicketBriefFilter ticketBriefFilter) throws ServiceException;

	public abstract List<TicketBrief> getTicketsFromComponent(TicketFilterComponents tfc,
			TicketBriefFilter ticketBriefFilter) throws ServiceException;

	public abstract List<TicketBrief> getTicketsFromHost(
			TicketFilterHosts ticketFilterHosts,
			TicketBriefFilter ticketBriefFilter) throws ServiceException;

	public abstract List<TicketBrief> getTicketsFromSensorData(
			TicketFilterSensorData ticketFilterSensorData,
			TicketBriefFilter ticketBriefFilter) throws ServiceException;

	public abstract List<TicketRevisionBrief> getAllRevisions(
			TicketRevisionFilter ticketRevisionFilter) throws ServiceException;

	/**
	 * Besides ServiceException, it declares reflection, file and ConfigBundle exceptions, so
	 * callers must handle or propagate all six.
	 */
	public abstract void setPluginConfig(PluginConfig pluginConfig) throws ServiceException, IllegalAccessException, FileNotFoundException, ConfigBundleException, ClassNotFoundException, InstantiationException;

	public abstract PluginConfig getPluginConfig() throws ServiceException;

	/**
	 * These three lookups take comma-free-form id lists as Strings, always together with a
	 * groupList String.
	 */
	public abstract List<TicketHost> getTicketHostsByIdList(String hostList,
			String groupList) throws ServiceException;

	public abstract List<TicketComponent> getTicketComponentsByIdList(String applicationList,
			String groupList) throws ServiceException;

	public abstract List<TicketSensorData> getTicketSensorDataByRowIdList(
			String sensorDataList, String groupList) throws ServiceException;

	public abstract List<AssetCriticality> getAllCriticality()
			throws ServiceException;

	public abstract List<OSGroup> getAllOSGroups() throws ServiceException;

	/**
	 * Providers can be listed, read or set as the current one, added and updated. The set and add
	 * calls return a TicketingProvider; update returns nothing.
	 */
	public abstract List<TicketingProvider> getAllTicketingProviders()
			throws ServiceException;

	public abstract TicketingProvider getCurrentTicketingProvider()
			throws ServiceException;

	public abstract TicketingProvider setCurrentTicketingProvider(
			TicketingProvider ticketingProvider) throws ServiceException;

	public abstract TicketingProvider addTicketingProvider(
			TicketingProvider ticketingProvider) throws ServiceException;

	/**
	 * Updates several tickets at once as selected by one MultiTicketUpdateFilter.
	 */
	public abstract void updateTickets(MultiTicketUpdateFilter multiTicketUpdateFilter) throws ServiceException;

	public abstract void updateTicketingProvider(
			TicketingProvider ticketingProvider) throws ServiceException;

	/**
	 * Takes the revision id as a String, whereas getSystemVerifiedResponses takes it as a boxed
	 * Integer.
	 */
	public abstract List<TicketResponseLog> getResponseLogs(String revisionId) throws ServiceException;

	public abstract List<TicketingOption> getAllTicketingOptions()
			throws ServiceException;

	/**
	 * Options can be read all at once or by a boxed Integer group id. They are written through two
	 * separate update calls, one of them for auto-ticketing options.
	 */
	public abstract List<TicketingOption> getTicketingOptions(
			Integer ticketingOptionGroupId) throws ServiceException;

	public abstract void updateTicketingOptions(
			List<TicketingOption> ticketingOptionList)
			throws ServiceException;

	public abstract void updateAutoTicketingOptions(
			List<TicketingOption> ticketingOptionList)
			throws ServiceException;

	public abstract TicketDetail getSystemVerifiedResponses(Integer revisionID) throws ServiceException;

	/**
	 * Both timer status calls declare plain Exception, the broadest throws clause here.
	 */
	public abstract String getLatentResponseTimerStatus() throws Exception;

	public abstract String getValidationResponseTimerStatus() throws Exception;

    /**
     * The FromCache variants return the same list types as getAllTicketingCategories,
     * getAllTicketingPriorities and getAllTicketingStatus.
     */
    public abstract List<TicketCategory> getAllTicketingCategoriesFromCache() throws ServiceException;

    public abstract List<TicketPriority> getAllTicketingPrioritiesFromCache() throws ServiceException;

	public abstract List<TicketStatus> getAllTicketingStatusFromCache() throws ServiceException;

	/**
	 * Takes nothing and declares no checked exception, like shutdown.
	 */
	public void callbackOnTicketingUserGroupChange();

    /**
     * The email server address and the system email are each saved and read as a single String.
     */
    public abstract void saveEmailServerAddress(String emailAddress) throws ServiceException;

    public abstract String getEmailServerAddress() throws ServiceException;

    public abstract void saveSystemEmail(String emailAddress) throws ServiceException;

    public abstract String getSystemEmail() throws ServiceException;

    public void shutdown();

    public AutoTicketRulePanelValues getDropDownValuesForAutoTicketRulePanel() throws ServiceException;

    public void saveNewAutoTicketRule(RuleDetails ruleDetails) throws ServiceException;

    public List<RuleDetails> getAllRulesForGroup(Group group) throws ServiceException;

    public void deleteAutoTicketRule(Group group, String ruleName) throws ServiceException;

    /**
     * The enabled flag is a boxed Integer, and the new order is passed as a String.
     */
    public void enabledDisableRule(Group group, String ruleName, Integer enabled) throws ServiceException;

    public void changeAutoTicketRuleOrder(Group group, String ruleName, String order) throws ServiceException;

    public RuleDetails getRuleDetailsForSelectedRuleName(Group group, String ruleName) throws ServiceException;

    /**
     * The rule is identified by a ruleId String here, while the other rule calls take a Group and
     * a rule name.
     */
    public void updateAutoTicketRule(RuleDetails ruleDetails, String ruleId) throws ServiceException;

    public void updateGroupByAssetForAutoTicketRule(Group group, Integer groupByAsset) throws ServiceException;

    public List<TicketingOption> getAutoTicketingSetupSpUsers() throws ServiceException;

    /**
     * Takes a list of TicketDetail and returns nothing, unlike the createTicket overloads, which
     * return a String.
     */
    public void createThirdPartyAutoTicket(List<TicketDetail> ticketDetail) throws ServiceException;
}
