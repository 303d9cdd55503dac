/*
 * Lets the user tick the targets a deployment goes to, in a check box tree that
 * DeploymentTargetTreeModel builds from agents, the policy repository and user repositories. Each
 * tick or untick, by single click or space release, edits the shared selected-targets list in a
 * ReferenceWrapper and fires its update so other views refresh. A repository change clears the
 * selection. An agent version or mode change drops chosen agents and reloads the agent list from
 * the PolicyBroker asynchronously. setTargets must be called before any toggle, repository change
 * or completed agent reload, because all of these use the selected-targets holder.
 */
package net.talvomex.rssp.console.document;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;

import net.talvomex.gui.EnablingAction;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.utils.ReferenceUpdateListener;
import net.talvomex.rssp.utils.ReferenceWrapper;

/**
 * Sets the targets to deploy to.
 */
public class DeploymentTargetPanel extends JPanel {
	
	private JTree targetTree;
	private DeploymentTargetTreeModel targetModel;
	private ReferenceWrapper<List<DeploymentTarget>> selectedTargets;
	private static final String SELECT_TARGET = "select_target";
	private TabContext context;
	private PolicyDeploymentPanel policyDeploymentPanel;
    private ReferenceWrapper<PolicyRepository> policyRepository;
    private ReferenceWrapper<AgentVersionAndMode> agentVersionAndMode;

    public DeploymentTargetPanel(
            final TabContext context, PolicyDeploymentPanel policyDeploymentPanel,
            ReferenceWrapper<PolicyRepository> policyRepository, ReferenceWrapper<AgentVersionAndMode> agentVersionAndMode) throws ServiceException {
        super(new BorderLayout(5, 5));
		this.context = context;
        this.policyDeploymentPanel = policyDeploymentPanel;
        this.policyRepository = policyRepository;
        this.agentVersionAndMode = agentVersionAndMode;
        policyRepository.addListener(new ReferenceUpdateListener() {
            public void referenceUpdated(Object reference) {
                repositoryChanged();
            }
        });
        agentVersionAndMode.addListener(new ReferenceUpdateListener() {
            public void referenceUpdated(Object reference) {
                versionAndModeChanged();
            }
        });

		targetModel = new DeploymentTargetTreeModel(context,
                policyDeploymentPanel.getAgents(), policyRepository.getReference(), policyDeploymentPanel.getUserRepositories());
		targetTree = new JTree(targetModel);
		targetTree.setRootVisible(false);
        // The renderer gets policyDeploymentPanel so that nodes outside the chosen versions' usage
        // scope are drawn disabled. The first visible row under the hidden root is expanded.
        targetTree.setCellRenderer(new DeploymentTargetCellRenderer(policyDeploymentPanel));
        targetTree.expandPath(targetTree.getPathForRow(0));
		targetTree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
	            // Only single clicks toggle. A click outside every row gives -1 and is skipped.
	            // Nodes that the renderer last marked disabled cannot be toggled.
	            if(e.getClickCount() == 1){
	                Point clickPoint = e.getPoint();
	                int row = targetTree.getRowForLocation(clickPoint.x,clickPoint.y);
	                if (row >= 0){
						DeploymentTargetNode targetNode = (DeploymentTargetNode) targetTree.getPathForRow(row).getLastPathComponent();
                        if (targetNode.isEnabled()) {
                            setNodeSelection(targetNode);
                        }
	                }
	            }
			}

		});

		ActionMap actionMap = targetTree.getActionMap();
        // Space release toggles the selected row. Like a mouse click, this checks
        // isEnabled, and it assumes a selection path exists.
        actionMap.put(SELECT_TARGET, new EnablingAction(){

            public void actionPerformed(ActionEvent e) {
				DeploymentTargetNode targetNode = (DeploymentTargetNode) targetTree.getSelectionPath().getLastPathComponent();
				if (targetNode.isEnabled()) {
					setNodeSelection(targetNode);
				}
            }
        });

        setBorder(BorderFactory.createEmptyBorder(10, 15, 15, 15));
		targetTree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true), SELECT_TARGET);

        add(new JLabel(I18n.getInstance().getI18n("DeploymentTargetPanel.selectTargetsLabel")), BorderLayout.NORTH);
        add(new JScrollPane(targetTree), BorderLayout.CENTER);

        // Focus cannot leave this panel while no target is chosen; the dialog tells the user why.
        setInputVerifier(new InputVerifier(){
            public boolean verify(JComponent input) {
                if(getTargets().size() < 1){
                    I18n.getInstance().showMessageDialog(DeploymentTargetPanel.this,"PolicyDeploymentDialog.missingTargets", "PolicyDeploymentDialog.missingTargets.title", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                return true;
            }
        });

        // Event-driven deployments load the agents for the current version and mode straight away.
        if (policyDeploymentPanel.isEventDriven()) {
            reloadAgents(policyDeploymentPanel.getSitePolicySession());
        }
    }

    /**
     * Chosen agents are removed through the iterator so the list can shrink during the loop;
     * chosen groups stay. The update fires only if an agent was removed, and then the agent list
     * is reloaded for the new version and mode.
     */
    private void versionAndModeChanged() {
        if (selectedTargets != null) {
            boolean fireUpdate = false;
            for (Iterator<DeploymentTarget> it = selectedTargets.getReference().iterator(); it.hasNext();) {
                DeploymentTarget target = it.next();
                if (target instanceof Agent) {
                    fireUpdate = true;
                    it.remove();
                }
            }
            if (fireUpdate) {
                selectedTargets.fireReferenceUpdate();
            }
        }
        reloadAgents(this.policyDeploymentPanel.getSitePolicySession());
    }

    private void setNodeSelection(DeploymentTargetNode targetNode) {
        // Toggles the node, then adds or removes its unwrapped target in the shared list; adding
        // does not check for duplicates. Firing the update refreshes the holder's listeners, and
        // the repaint redraws the check box.
        targetNode.setSelected(!targetNode.isSelected());
        if(targetNode.isSelected()) {
            selectedTargets.getReference().add(targetNode.getTarget());
        } else {
            selectedTargets.getReference().remove(targetNode.getTarget());
        }
        selectedTargets.fireReferenceUpdate();
        targetTree.repaint();
    }

    /**
     * Stores the holder without listening to it, and lets the model mark the nodes whose targets
     * are already in the list.
     */
    public void setTargets(ReferenceWrapper<List<DeploymentTarget>> targets) {
        this.selectedTargets = targets;
        targetModel.setSelectedTargets(selectedTargets.getReference());
    }

    private void reloadAgents(SitePolicySession sitePolicySession) {
        // execute calls the broker through the site policy session. updateUI installs the returned
        // agents and marks the current selection on the new nodes. Failures go to
        // context.showError.
        sitePolicySession.executeAsynchronous(context, new AsynchronousCall() {
			public Object execute() throws Exception {
				PolicyBroker broker = (PolicyBroker)context.getAppBusinessModel().getRemoteObject(PolicyBroker.class, context.getBlockableWindow(), context.getCurrentSite());
                return broker.loadAgents(agentVersionAndMode.getReference());
			}

            public void updateUI(Object result) {
                targetModel.setAgents((List<Agent>)result);
                targetModel.setSelectedTargets(selectedTargets.getReference());
            }

            public void onException(Throwable e) {
                context.showError(e);
            }
        });
    }

    private void repositoryChanged() {
        // Every chosen target is cleared and the update fired before the model gets the new
        // repository. Expanding row 0 reopens the top level after the rebuild.
        selectedTargets.getReference().clear();
        selectedTargets.fireReferenceUpdate();
        targetModel.setPolicyRepository(policyRepository.getReference());
        targetTree.expandRow(0);
    }


    public List<DeploymentTarget> getTargets() {
        // Returns the live shared list, not a copy. The input verifier checks its size.
        return selectedTargets.getReference();
    }
}
