/*
 * Runs the automatic agent registration step of the add-agent wizard. When shown, it walks the
 * selected hosts and queries each host's existing sensors. It then saves any unassigned host and
 * asks the remote CommandBroker to register collector software for that host against the chosen
 * event collector. Each host's remote work goes through foxtrot's Worker.post, which blocks onShow
 * while Swing events keep being dispatched. The host, agent and already-registered counts are
 * rendered into a localized summary above a progress bar, and Finish refreshes the grouping tree.
 */
package net.talvomex.rssp.console.asset;

import foxtrot.Task;
import foxtrot.Worker;

import java.awt.BorderLayout;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.AgentContentController;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

import org.apache.log4j.Logger;

public class AutoAddAgentWizardPage extends AddAgentWizardPage {
    private JProgressBar progressBar;
    /**
     * Set by onCancel and read through cancelled() before each host; the shown code only ever sets
     * it to true, so an instance that was cancelled stays cancelled.
     */
    private boolean isCancelled;
    private Logger trace = Logger.getLogger(AutoAddAgentWizardPage.class.getName());
    private JLabel summaryMessage;

    public AutoAddAgentWizardPage(String name, TreeController treeController,
            TabContext context) {
        super(name, treeController, context);
        
        // The inherited panel starts empty here and is filled by init, which onShow calls each
        // time the page is shown.
        panel = new JPanel(new BorderLayout());
    }

    public void init() {
        // create the progress bar
        progressBar = new JProgressBar(0, selectedHosts.size());
        progressBar.setStringPainted(true);
        progressBar.setString(I18n.getInstance().getI18n("AddAgentWizrdPage.AddingAgent"));
        progressBar.setIndeterminate(true);
        panel.add(progressBar, BorderLayout.SOUTH);
        
       //create the summary message
        summaryMessage = new JLabel(I18n.getInstance().getI18n("AutoAddAgentWizardPage.status"));
        panel.add(summaryMessage, BorderLayout.CENTER);
        
    }
    
    public JPanel getWizardPanel() {
        return panel;
    }

    public void updateHeader() {
        String title = I18n.getInstance().getI18n("AutoAddAgentWizardPage.HeaderTitle");
        String desc = I18n.getInstance().getI18n("AutoAddAgentWizardPage.HeaderDesc");
        setHeaderText(title, desc);
    }

    
    /**
     * Refreshes the grouping tree so newly registered agents appear, then lets the wizard close.
     */
    public boolean onFinish() {
        treeController.refresh();
        return true;
    }

    /**
     * Going back re-enables Cancel, which onShow disabled while hosts were processed.
     */
    public boolean onPrevious() {
        setEnabledCancel(true);
        return true;
    }

    public boolean onShow() {
        init();
        
        int count = 0;
        int successHostCount = 0;
        int alreadyExistsAgentCount = 0;
        Exception lastExcp = null;
        // With at least one host, Cancel and Next are disabled and focus moves to Previous while
        // the hosts are processed.
        if(selectedHosts.size()>0)
        {
            setEnabledCancel(false);
            setEnabledNext(false);
            getPreviousButton().requestFocus();
        }
        
        // A one-element array lets the anonymous Task add to a count that onShow reads afterwards,
        // since a captured local must be final; e.g. two hosts registering 3 and 2 agents leave 5
        // in agentCounts[0].
        final Integer[] agentCounts = new Integer[1];
        agentCounts[0] = new Integer(0);      
        // After the loop, count is the number of hosts attempted: all of them unless cancelled()
        // turned true before some host.
        for (count = 0; count < selectedHosts.size() && !cancelled() ; ++count) {
            final Host host = (Host) selectedHosts.get(count);
            try {
                
                List<SensorInfo> allSensoresforHostList = getSensorsForHost(host);
                for(int i = 0;i<allSensoresforHostList.size();i++)
                {   
                    SensorInfo sensorInfo = allSensoresforHostList.get(i);
                    // Each call overwrites alreadyExistsAgentCount, so after the loop it holds the
                    // value returned for the last sensor of the last host that had sensors.
                    alreadyExistsAgentCount= isAgentAlreadyRegistered(sensorInfo.getRoleId());    
            
                }
                          
            } catch(Exception e) {
                // A failed sensor query is reported, but the registration attempt below still runs
                // for the same host.
                context.showError(e.getMessage(), "Query Host Failed", e);
            }
            
            try {
                Worker.post(new Task() {
                    public Object run() throws ServiceException {
                        Host localhost;
                        // An unassigned host is first stored through saveHost, and the returned
                        // Host is the one registered; an assigned host is used as is.
                        if (!host.isAssigned()) {
                            localhost = saveHost(host);
                        } else {
                            localhost = host;
                        }
                        int totalRegistered = autoRegisterSoftware(Collections
                                .singletonList(localhost), selectedEventCollector);
                        agentCounts[0] += totalRegistered;
                        return null;
                    }
                });
                // Reached only when Worker.post returned normally, since it rethrows an exception
                // thrown by the task; a failure instead records lastExcp, keeping only the most
                // recent one.
                successHostCount++;
            } catch (Exception e) {
                lastExcp = e;
            }
        }
        // The second setValue replaces the first, so the bar stands at its maximum,
        // selectedHosts.size(), until a failure branch below lowers it.
        progressBar.setIndeterminate(false);
        progressBar.setValue(count+1);
        progressBar.setValue(selectedHosts.size());
        
                
        // Fewer successes than attempts means some Worker.post threw, so lastExcp is set and its
        // message goes into the warning; e.g. 3 hosts attempted with 2 successes pick a
        // FinalWarnMsg variant and set the bar to 2.
        if(successHostCount < count){
            // The message variant that includes the already-registered count is used only when
            // that count is non-zero.
            if(alreadyExistsAgentCount != 0)
            {
                Object[] objects = new Object[] { agentCounts[0], selectedHosts.size(),
                        alreadyExistsAgentCount,lastExcp.getMessage() };
                String msg = new LocalizedMessage("AlreadyExistedAgents.FinalWarnMsg",
                        objects).renderMessage();
                summaryMessage.setText(msg);
                progressBar.setValue(successHostCount);
            }
            else
            {
                Object[] objects = new Object[] { agentCounts[0], selectedHosts.size(),
                        lastExcp.getMessage() };
                String msg = new LocalizedMessage(
                        "AlreadyExistedAgents.FinalWarnMsgWithoutAgentCount", objects)
                        .renderMessage();
                summaryMessage.setText(msg);
                progressBar.setValue(successHostCount);
            }
        } else if(successHostCount == count){
            if(alreadyExistsAgentCount != 0)
            {
                Object[] objects = new Object[] { agentCounts[0], selectedHosts.size(), alreadyExistsAgentCount };
                String msg = new LocalizedMessage(
                        "AlreadyExistedAgents.FinalSuccessMsg", objects)
                        .renderMessage();
                summaryMessage.setText(msg);
                setEnabledCancel(false);
                setEnabledFinish(true);
                
            }
            else
            {
                Object[] objects = new Object[] { agentCounts[0], selectedHosts.size() };
                String msg = new LocalizedMessage(
                        "AlreadyExistedAgents.FinalSuccessMsgWithoutAgentCount", objects)
                        .renderMessage();
                progressBar.setValue(selectedHosts.size());
                summaryMessage.setText(msg);
                setEnabledCancel(false);
                setEnabledFinish(true);
            }
        }
       
        
        // Counts start at zero and only grow, so Finish is enabled after every run; the tree is
        // refreshed here only while it shows agents, and onFinish refreshes it again.
        if (successHostCount >= 0) {
            setEnabledFinish(true);
            if (treeController.getContentController() instanceof AgentContentController) {
                treeController.refresh();
            }
        }


        return true;
    }

    /**
     * Auto register collector agents for selected hosts.
     * 
     * @param hosts
     *            Selected hosts
     * @param softwareEC
     *            SensorInfo of EC software
     * @return Number of agents registered.
     * @throws ServiceException
     *             Call remote service fail.
     */
    private int autoRegisterSoftware(List<Host> hosts, SensorInfo softwareEC)
            throws ServiceException {
        int totalAgents = 0;
        // The event collector and per-host debug lines are formatted only when debug logging is
        // on.
        if (trace.isDebugEnabled()) {
            trace.debug("autoRegisterSoftware():BEGIN");

            trace.debug(MessageFormat.format("- EventCollector, ID={0}, HostID={1}",
                    softwareEC.getComponentId(), new Integer(softwareEC.getHostId().intValue())));

            for (Iterator iterator = hosts.iterator(); iterator.hasNext();) {
                Host softHost = (Host) iterator.next();
                trace.debug(MessageFormat.format("- - SoftwareHost, IP={0}, HostID={1}", softHost
                        .getIpAddress(), softHost.getNicId()));
            }
        }

        // The broker is looked up through the context on each call; its reply maps an Integer host
        // ID to the list of SensorInfo created for that host.
        CommandBroker broker = (CommandBroker) context.getRemoteObject(CommandBroker.class, false);
        Map newSoftwareMap = broker.autoRegisterSoftware(hosts, softwareEC);
        trace.debug("autoRegisterSoftware():SUCCEED");
        // The total is the sum of the list sizes: a reply {5: [a, b], 7: [c]} gives 3.
        Iterator iteratorHosts = newSoftwareMap.keySet().iterator();
        while (iteratorHosts.hasNext()) {
            Integer hostId = (Integer) iteratorHosts.next();
            trace.debug("- SoftwareHost, HostID=" + hostId);
            List hostSoftwareList = (List) newSoftwareMap.get(hostId);
            for (int i = 0; i < hostSoftwareList.size(); i++) {
                totalAgents++;
                SensorInfo sensorInfo = (SensorInfo) hostSoftwareList.get(i);
                trace.debug(MessageFormat.format(
                        "- - SoftwareInstance, ID={0}, RoleID={1}, GUID={2}", sensorInfo
                                .getComponentId(), new Integer(sensorInfo.getRole().getId()),
                        sensorInfo.getSensorGuid()));
            }
        }

        return totalAgents;
    }

    private boolean cancelled() {
        return isCancelled;
    }
    /**
     * Sets the flag read by cancelled(); onShow tests it only before starting each host, so a host
     * already being processed still completes.
     */
    public void onCancel() {
            isCancelled = true;
    }
}
