/*
 * Lays out a Swing panel where the user names an event-driven response and picks a sensor type,
 * version and mode plus a policy repository. Selections are published into the shared
 * ReferenceWrapper holders and into the SitePolicySession taken from the owning
 * PolicyDeploymentPanel, which the sensor selection panel also reads through the listener
 * callbacks below. When the constructor gets an initial version and mode, those are fixed and both
 * selectors are disabled. Otherwise the user chooses freely. The panel's InputVerifier requires a
 * non-empty response name and then applies the owning panel's extra verifiers.
 */
package net.talvomex.rssp.console.document;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorMode;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.utils.Pair;
import net.talvomex.rssp.utils.ReferenceWrapper;

/**
 * A simple view for configuring event-driven information. In order to configure
 * an event-driven response {@link DeploymentJob}
 * 
 */
public class EventDrivenSetupPanel extends JPanel implements
		SensorDocumentSelectionListener {
	private PolicyDeploymentSensorSelectionPanel versionAndModePanel;
	private TabContext context;
	private ReferenceWrapper<AgentVersionAndMode> agentVersionAndMode;
	private ReferenceWrapper<PolicyRepository> policyRepository;
	private SitePolicySession sitePolicySession;
	private JTextField responseName;
	private List<InputVerifier> inputVerifiers;

	/** Creates a new instance of EventDrivenSetupPanel */
	public EventDrivenSetupPanel(TabContext context,
			PolicyDeploymentPanel panel,
			ReferenceWrapper<List<DeploymentTarget>> deploymentTargets,
			ReferenceWrapper<AgentVersionAndMode> agentVersionAndMode,
			ReferenceWrapper<PolicyRepository> policyRepository,
			Map<Group, PolicyRepository> userRepositories,
			AgentVersionAndMode initialVersionAndMode) {
		this.context = context;
		this.agentVersionAndMode = agentVersionAndMode;
		this.policyRepository = policyRepository;
		this.sitePolicySession = panel.getSitePolicySession();
		this.inputVerifiers = panel.getEventDrivenSetupPanelListener();

		// Three columns (15 px margin, content, 15 px margin) and eleven rows; every component
		// goes in column 1 on an odd row, so even rows act as 15 or 5 px spacers and the last row
		// absorbs leftover height.
		TableLayout layout = new TableLayout(new double[][] {
				{ 15, TableLayout.PREFERRED, 15 },
				{ 15, TableLayout.PREFERRED, 15, TableLayout.PREFERRED, 5,
						TableLayout.PREFERRED, 15, TableLayout.PREFERRED, 5,
						TableLayout.PREFERRED, TableLayout.FILL } });
		setLayout(layout);

		// Must run before the branch below, because buildSchedulePanel creates the responseName
		// field that the fixed-selection branch and the verifier use.
		add(buildSchedulePanel(), "1 1");

		versionAndModePanel = new PolicyDeploymentSensorSelectionPanel(context,
				this);

		if (initialVersionAndMode != null
				&& initialVersionAndMode.getAgentType() != null) {
			// Resolves the mode object by asking the agent type for the device descriptor of the
			// given version, then looking the mode up by its key.
			SensorMode mode = initialVersionAndMode.getAgentType()
					.getDeviceDescriptor(initialVersionAndMode.getVersion())
					.getModeByKey(initialVersionAndMode.getModeKey());
			// The session is updated before the combos are reloaded so that the memento they read
			// already holds the fixed type, version and mode.
			sitePolicySession.update(initialVersionAndMode.getAgentType(),
					initialVersionAndMode.getVersion(), mode);
			versionAndModePanel.reloadComboModels(sitePolicySession
					.getSiteMemento());
			agentVersionAndMode.setReference(initialVersionAndMode);
			versionAndModePanel.disableCombos();

			add(new JLabel(I18n.getInstance().getI18n(
					"PolicyDeploymentDialog.agentInfo")), "1 3");
			add(versionAndModePanel, "1 5");
			add(new JLabel(I18n.getInstance().getI18n(
					"PolicyDeploymentDialog.policyRepository")), "1 7");
			JComboBox repositoryComboBox = buildRepositoryCombo(userRepositories);
			// In this branch the repository choice is shown but locked, like the disabled sensor
			// combos.
			repositoryComboBox.setEnabled(false);
			add(repositoryComboBox, "1 9");

			if (panel.getDeploymentJob() != null) {
				responseName.setText(panel.getDeploymentJob().getResponseName());
			}
		} else {
			// Keeps the current sensor type but clears version and mode, then reloads the combos
			// and reads their resulting selections back into the session and the shared wrapper.
			sitePolicySession.update(sitePolicySession.getCurrentSensorType(),
					null, null);
			versionAndModePanel.reloadComboModels(sitePolicySession
					.getSiteMemento());

			updatePolicySessionFromVersionAndModePanel();
			add(new JLabel(I18n.getInstance().getI18n(
					"PolicyDeploymentDialog.agentInfo")), "1 3");
			add(versionAndModePanel, "1 5");
			add(new JLabel(I18n.getInstance().getI18n(
					"PolicyDeploymentDialog.policyRepository")), "1 7");
			JComboBox repositoryComboBox = buildRepositoryCombo(userRepositories);
			add(repositoryComboBox, "1 9");
		}

		setInputVerifier(new InputVerifier() {
			public boolean verify(JComponent input) {
				// An empty or null response name fails with an error dialog before any other
				// verifier runs.
				if (responseName.getText() == null
						|| responseName.getText().length() < 1) {
					I18n.getInstance()
							.showMessageDialog(
									EventDrivenSetupPanel.this,
									I18n.getInstance().getI18n(
											"PolicyDeploymentDialog.invalid.responseName"),
									I18n.getInstance()
											.getI18n(
													"PolicyDeploymentDialog.invalid.responseName.title"),
									JOptionPane.ERROR_MESSAGE);
					return false;
				}

				// Extra verifiers are applied in list order and the first failure stops the check;
				// these failures show no dialog from this panel.
				if (inputVerifiers != null) {
					for (InputVerifier verifier : inputVerifiers) {
						if (!verifier.verify(input)) {
							return false;
						}
					}
				}

				return true;
			}
		});
	}

	/**
	 * Label on the left, a 20-column text field filling the rest, with a 15 px horizontal gap.
	 */
	private JPanel buildSchedulePanel() {
		JPanel panel = new JPanel(new BorderLayout(15, 0));

		panel.add(new JLabel(I18n.getInstance().getI18n(
				"DeploymentSchedulePanel.eventDrivenResponse")), BorderLayout.WEST);
		responseName = new JTextField(20);
		panel.add(responseName, BorderLayout.CENTER);

		return panel;
	}

	/**
	 * Collects the repositories in userRepositories that belong to groups in the current site's
	 * tree, in tree order, as (display name, repository) pairs. On ServiceException the error is
	 * shown and an empty combo is returned instead.
	 */
	private JComboBox buildRepositoryCombo(
			Map<Group, PolicyRepository> userRepositories) {
		List<Pair<String, PolicyRepository>> repositories = new ArrayList<Pair<String, PolicyRepository>>(
				userRepositories.size());
		try {
			Tree tree = context.getAppBusinessModel().getTree(
					context.getCurrentSite());
			addRepository(tree.getRoot(), repositories, tree, userRepositories);

			final JComboBox repositoryComboBox = new JComboBox(repositories
					.toArray());
			repositoryComboBox.setRenderer(new RepositoryCellRenderer());
			// The shared policyRepository wrapper is written only from item events, not when the
			// combo is built.
			repositoryComboBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					Pair<String, PolicyRepository> pair = (Pair<String, PolicyRepository>) repositoryComboBox
							.getSelectedItem();
					PolicyRepository selectedRepository = pair.getSecond();
					policyRepository.setReference(selectedRepository);
				}
			});

			return repositoryComboBox;
		} catch (ServiceException e) {
			context.showError(e);
			return new JComboBox();
		}
	}

	/**
	 * Pre-order walk: a group's own repository is added before its children's. For example, root
	 * with R0, child A with RA, and child B with none whose child C has RC yields R0, RA, RC.
	 */
	private void addRepository(Group group,
			List<Pair<String, PolicyRepository>> repositories, Tree tree,
			Map<Group, PolicyRepository> userRepositories) {
		PolicyRepository repository = userRepositories.get(group);
		if (repository != null) {
			repositories.add(new Pair(getRepositoryName(tree, repository),
					repository));
		}

		for (Object childGroup : tree.getChildrenFor(group)) {
			addRepository((Group) childGroup, repositories, tree,
					userRepositories);
		}
	}

	/**
	 * Site-level repositories use their own string form; group repositories are named by their
	 * group's path in the tree.
	 */
	private String getRepositoryName(Tree tree, PolicyRepository repository) {
		if (repository.isSiteLevel()) {
			return repository.toString();
		}

		return tree.getPathAsStr(repository.getGroup());
	}

	public String getResponseName() {
		return responseName.getText();
	}

	/**
	 * A new sensor type invalidates the previous version and mode, so both are cleared while the
	 * type is kept.
	 */
	public void actionPerformedOnSensorTypeCombo() {
		SitePolicySession siteSession = getSitePolicySession(getSiteMemnto());
		siteSession.update(siteSession.getCurrentSensorType(), null, null);
	}

	/**
	 * A new version keeps type and version but clears the mode, which may not exist for the new
	 * version.
	 */
	public void actionPerformedOnSensorVersionCombo() {
		SitePolicySession siteSession = getSitePolicySession(getSiteMemnto());
		siteSession.update(siteSession.getCurrentSensorType(), siteSession
				.getCurrentVersion(), null);
	}

	public void actionPerformedPostComboListenEnabled() {
		updatePolicySessionFromVersionAndModePanel();
	}

	/**
	 * Pulls all three current selections from the selector panel, updates the session, then
	 * publishes the session's combined value to the shared agentVersionAndMode wrapper.
	 */
	private void updatePolicySessionFromVersionAndModePanel() {
		Sensor selectedSensorType = versionAndModePanel.getSelectedSensor();
		String version = versionAndModePanel.getCurrentVersion();
		SensorMode mode = versionAndModePanel.getCurrentMode();
		sitePolicySession.update(selectedSensorType, version, mode);
		agentVersionAndMode.setReference(sitePolicySession
				.getAgentVersionAndMode());
	}

	public SitePolicySession getSitePolicySession() {
		return sitePolicySession;
	}

	/**
	 * There is one session per panel, so the memento argument is not consulted.
	 */
	public SitePolicySession getSitePolicySession(SiteMemento siteMemento) {
		return sitePolicySession;
	}

	public SiteMemento getSiteMemnto() {
		return sitePolicySession.getSiteMemento();
	}

	/**
	 * Re-syncs the combos and shared state from the session's memento.
	 */
	public void init() {
		if (versionAndModePanel != null) {
			versionAndModePanel.reloadComboModels(sitePolicySession
					.getSiteMemento());
			updatePolicySessionFromVersionAndModePanel();
		}
	}

	public void setResponseName(String responseName) {
		this.responseName.setText(responseName);
	}

	/**
	 * Displays the first element of each (name, repository) pair instead of the pair's own string
	 * form. The super call still applies the standard selection colours, and a null value keeps
	 * the default text.
	 */
	protected class RepositoryCellRenderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected,
					cellHasFocus);

			Pair<String, PolicyRepository> pair = (Pair<String, PolicyRepository>) value;
			if (pair != null) {
				setText(pair.getFirst());
			}

			return this;
		}
	}
}
