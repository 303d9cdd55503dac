package net.talvomex.rssp.console.asset;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.console.wizard.WizardPage;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * A AddAgentWizardPage is abstract class of wizard page for adding agents
 * (Site Protector or normal sensor)
 */
public abstract class AddAgentWizardPage extends WizardPage
{
  /**
   * Tree controller
   */
  protected TreeController treeController;
  /**
   * Application context
   */
  protected TabContext context;

  /**
   * Selected event collector
   */
  protected SensorInfo selectedEventCollector;

  /**
   * List of selected Hosts
   */
  protected List selectedHosts;

  /**
   * JPanel for displaying the controls
   */
  protected JPanel panel;

  /**
   * Creates a AddAgentsWizardPage object
   *
   * @param name the unique name string of the page. All page instances have
   * to provide a unique name string.
   * @param treeController the entity tree
   * @param context application context
   */
  public AddAgentWizardPage(String name, TreeController treeController, TabContext context)
  {
    super(name);
    this.treeController = treeController;
    this.context = context;
    // The host list is created here, so it is never null and setSelectedHosts can append to it.
    selectedHosts = new ArrayList();
  }

  public void setSelectedEventCollector(SensorInfo selectedEventCollector)
  {
    this.selectedEventCollector = selectedEventCollector;
  }

  // go to site protector to get matching hosts
  protected List getAllHostsFor(Group group, boolean includeSubgroups, String ipPattern
      , String dnsPattern, String nbNamePattern, String nbDomainPattern, String osPattern) throws ServiceException
  {
    GroupBroker broker = (GroupBroker)context.getRemoteObject(GroupBroker.class);
    // The broker takes a Boolean object, so the primitive flag is boxed first.
    List hostList = broker.getAllHostsFor(group, includeSubgroups ? Boolean.TRUE : Boolean.FALSE
        , ipPattern, dnsPattern
        , nbNamePattern, nbDomainPattern, osPattern);
    return hostList;
  }

  public void setSelectedHosts(List selectedHosts)
  {
    // Hosts are appended rather than replacing the list, so repeated calls accumulate entries,
    // including duplicates.
    this.selectedHosts.addAll(selectedHosts);
  }

  // add host to site protector, if the host does not already exist;
  protected Host saveHost(Host host)throws ServiceException
  {
    GroupBroker broker = (GroupBroker)context.getRemoteObject(GroupBroker.class);
    // The broker returns the stored host, which may be an existing one; that returned host is used
    // from here on.
    Host hostNew = broker.addHostForNewAgent(host);
    ManagedObject mobjt = treeController.getCurrentManagedObject();
    // The host is added to a group only when the current tree selection is a group node; otherwise
    // it stays ungrouped.
    if(mobjt instanceof GroupNode)
    {
      ArrayList hostList = new ArrayList();
      hostList.add(hostNew);
      Group group =((GroupNode)mobjt).getGroup();
      broker.addHostsToGroup(group, hostList);
      // The local host records its new group id so it matches the server without being reloaded.
      hostNew.addGroupId(group.getId());
    }
    return hostNew;
  }

  // go to command broker to get matching sensors for host
  protected List<SensorInfo> getSensorsForHost(Host host)throws ServiceException
  {
    List sensorList = null ;

    CommandBroker cmdBroker = (CommandBroker)context.getRemoteObject(CommandBroker.class );
    // Sensors are looked up by the host's IP address alone.
    sensorList = cmdBroker.queryHostForSensors(host.getIpAddress());

    return sensorList;
  }

  // check whether agent is already registered,
  // invoke commandbroker functions to get the result
  protected Integer isAgentAlreadyRegistered(Integer roleId) throws ServiceException
  {
    CommandBroker cmdBroker = (CommandBroker)context.getRemoteObject(CommandBroker.class);
    // The broker returns a count; any value above zero means an agent with this role already
    // exists.
    Integer count = cmdBroker.alreadyExistAgent(roleId);
    return count;
  }

}
