/*
 * Builds an etched panel of twenty-four check boxes for repository, policy, response, group,
 * agent, event-driven, permission and scanner auditing options, and keeps each box in step with
 * one boolean entry in a ConfigBundle. The constructor creates and lays out the boxes, runs the
 * base class initialize, copies the stored values into the boxes, and then registers this form as
 * the action listener of every box. loadFromConfiguration reads each key through its AuditConstant
 * path, and saveToConfiguration writes every box back as "true" or "false". Because of this, those
 * two methods and settingsInitialize must all list the same box-to-key pairs.
 */
package net.talvomex.rssp.audit;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.talvomex.gui.SwingUtils;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.i18n.LocalizedMessage;

/**
 * Repository Administration Auditing Configurations. Defines fields for all the
 * options available for auditing.
 *
 */
public class RepositoryAuditForm extends AuditConfigurationForm implements ActionListener {

	/**
	 * Each box below is paired with exactly one AuditConstant key in loadFromConfiguration and
	 * saveToConfiguration. A new box must also be added to init, to both of those methods and to
	 * settingsInitialize, or it will appear on screen but never be loaded, saved or listened to.
	 */
	private JCheckBox addPol; //Add policy
	private JCheckBox deletePol; //Delete policy
	private JCheckBox updatePol; //Update policy
	private JCheckBox addPolicyVersion; //Add Policy Version
	private JCheckBox deletePolicyVersion; //Delete Policy Version
	private JCheckBox updateSharedObject; //Update Shared Object Policy
	private JCheckBox addRes; //Add response
	private JCheckBox deleteRes; //Delete response
	private JCheckBox updateRes; //Update response
	private JCheckBox manageSessionProp; //Manage Session Properties
	private JCheckBox manageGlobalResponse; //Manage Global response
	private JCheckBox agentPolicyUpdate; //Update Repo policy modify, for agent
	private JCheckBox agentPolicyApply; //Update Repo policy apply, for agent
	private JCheckBox agentPolicyRemoveDeploy; //Update Repo policy remove deploy, for agent
	private JCheckBox groupPolicyUpdate; //Update group policy modify
	private JCheckBox groupPolicyApply; //Update group policy apply
	private JCheckBox groupPolicyRemoveDeploy; //Update group policy remove deploy
	/**
	 * The two event-driven boxes carry no label comment; init places the update box in slot 17,
	 * above the apply box in slot 18.
	 */
	private JCheckBox eventDrivenPolicyApply;
	private JCheckBox eventDrivenPolicyUpdate;
	private JCheckBox addRepository; //add Repository
	private JCheckBox deleteRepository; //delete Repository
	private JCheckBox mergeRepository;  //merge two Repositories
	private JCheckBox permission;       //permission
	private JCheckBox scannerKnownAccount;  //Scanner known account

	/**
	 * Configuration store read by loadProperty and written by saveToConfiguration; it is assigned
	 * in the constructor before init, initialize and loadFromConfiguration run.
	 */
	private ConfigBundle bundle;
	//this panel has all the check boxes.
	private JPanel panel = new JPanel();

	/**
	 * The order of steps matters. bundle is set first because loadFromConfiguration reads it, and
	 * init must create the boxes before loadFromConfiguration selects them and settingsInitialize
	 * attaches listeners, since both would otherwise dereference null fields.
	 */
	public RepositoryAuditForm(WindowContext context, String aName, Icon aIcon, ConfigBundle bundle) {
		super(context.getAppContext(), aName, aIcon);
		this.bundle = bundle;

		init();
		initialize();
		loadFromConfiguration();
		settingsInitialize();
	}

	/**
	 * Returns the same panel instance that init filled, on every call.
	 */
	@Override
	protected JPanel getPanel() {
		return panel;
	}

	/**
	 * Creates the check boxes and lays them out on the panel.
	 */
	private void init() {

		// Each label is fetched by message key from the I18n singleton, so the key string, not the
		// field name, decides the text that is shown.
		addPol = new JCheckBox(I18n.getInstance().getI18n("audit.policy.addPolicy"));
		deletePol = new JCheckBox(I18n.getInstance().getI18n("audit.policy.deletePolicy"));
		updatePol = new JCheckBox(I18n.getInstance().getI18n("audit.policy.modifyPolicy"));
		addPolicyVersion = new JCheckBox(I18n.getInstance().getI18n("audit.policy.addPolicyVersion"));
		deletePolicyVersion = new JCheckBox(I18n.getInstance().getI18n("audit.policy.deletePolicyVersion"));
		updateSharedObject = new JCheckBox(I18n.getInstance().getI18n("audit.policy.updateSharedObjectPolicy"));
		addRes = new JCheckBox(I18n.getInstance().getI18n("audit.policy.addResponse"));
		deleteRes = new JCheckBox(I18n.getInstance().getI18n("audit.policy.deleteResponse"));
		updateRes = new JCheckBox(I18n.getInstance().getI18n("audit.policy.modifyResponse"));
		manageSessionProp = new JCheckBox(I18n.getInstance().getI18n("audit.policy.manageSessionProperties"));
		manageGlobalResponse = new JCheckBox(I18n.getInstance().getI18n("audit.policy.manageGlobalResponse"));
		groupPolicyUpdate = new JCheckBox(I18n.getInstance().getI18n("audit.group.modifyPolicy"));
		groupPolicyApply = new JCheckBox(I18n.getInstance().getI18n("audit.group.applyPolicy"));
		groupPolicyRemoveDeploy = new JCheckBox(I18n.getInstance().getI18n("audit.group.policyRemoveDeploy"));
		agentPolicyUpdate = new JCheckBox(I18n.getInstance().getI18n("audit.agent.policyUpdate"));
		agentPolicyApply = new JCheckBox(I18n.getInstance().getI18n("audit.agent.policyApply"));
		agentPolicyRemoveDeploy = new JCheckBox(I18n.getInstance().getI18n("audit.agent.policyRemoveDeploy"));
		eventDrivenPolicyApply = new JCheckBox(I18n.getInstance().getI18n("audit.eventDriven.policyApply"));
		eventDrivenPolicyUpdate = new JCheckBox(I18n.getInstance().getI18n("audit.eventDriven.policyUpdate"));
		addRepository = new JCheckBox(I18n.getInstance().getI18n("audit.policy.addRepository"));
		deleteRepository = new JCheckBox(I18n.getInstance().getI18n("audit.policy.deleteRepository"));
		mergeRepository = new JCheckBox(I18n.getInstance().getI18n("audit.policy.mergeRepository"));
		permission = new JCheckBox(I18n.getInstance().getI18n("audit.policy.permission"));
		
		// This is the only label rendered through LocalizedMessage rather than I18n, and its key
		// uses a different prefix from the other audit labels.
		scannerKnownAccount = new JCheckBox( new LocalizedMessage("tools.auditingSetup.policy.knownAccount").renderMessage());
				
		// All boxes go in column 0. The counter after the panel argument runs from 0 to 23 and
		// sets their top-to-bottom order, which differs from field order; for example, updatePol
		// (1) sits above deletePol (2).
		panel.setLayout(new GridBagLayout());
		SwingUtils.addUsingConstraints(addPol, panel, 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST,
		                    GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(updatePol, panel, 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST,
		                    GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(deletePol, panel, 0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST,
		                    GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(addPolicyVersion, panel, 0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST,
		                    GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(deletePolicyVersion, panel, 0, 4, 1, 1, 1.0, 0.0,
		                    GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(updateSharedObject, panel, 0, 5, 1, 1, 1.0, 0.0,
		                    GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(addRes, panel, 0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST,
		                    GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(updateRes, panel, 0, 7, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST,
		                    GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(deleteRes, panel, 0, 8, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST,
		                    GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(manageSessionProp, panel, 0, 9, 1, 1, 1.0, 0.0,
		                    GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(manageGlobalResponse, panel, 0, 10, 1, 1, 1.0, 0.0,
		                    GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(groupPolicyUpdate, panel, 0, 11, 1, 1, 1.0, 0.0,
		                    GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(groupPolicyApply, panel, 0, 12, 1, 1, 1.0, 0.0,
		                    GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(groupPolicyRemoveDeploy, panel, 0, 13, 1, 1, 1.0, 0.0,
		                    GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(agentPolicyUpdate, panel, 0, 14, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST,
		                    GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(agentPolicyApply, panel, 0, 15, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST,
		                    GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(agentPolicyRemoveDeploy, panel, 0, 16, 1, 1, 1.0, 0.0,
		                    GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(eventDrivenPolicyUpdate, panel, 0, 17, 1, 1, 1.0, 0.0,
		                    GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(eventDrivenPolicyApply, panel, 0, 18, 1, 1, 1.0, 0.0,
		                    GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(addRepository, panel, 0, 19, 1, 1, 1.0, 0.0,
		                    GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(deleteRepository, panel, 0, 20, 1, 1, 1.0, 0.0,
		                    GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(mergeRepository, panel, 0, 21, 1, 1, 1.0, 0.0,
		                    GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0, 0, 0, 0));
		// Only this call and the next pass 1.0 where every earlier call passes 0.0, in the
		// position matching GridBagConstraints weighty. Spare height therefore goes to the last
		// two rows, keeping the list packed at the top instead of centred in the panel.
		SwingUtils.addUsingConstraints(permission, panel, 0, 22, 1, 1, 1.0, 1.0,
		                    GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0, 0, 0, 0));
		
		SwingUtils.addUsingConstraints(scannerKnownAccount, panel, 0, 23, 1, 1, 1.0, 1.0,
			    GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, 2,new Insets(0, 0, 0, 0));

		panel.setBorder(BorderFactory.createEtchedBorder());
	}

	/**
	 * Overwrites every box with its stored value. Because it is public and also runs from the
	 * constructor, calling it again discards any clicks that were not saved.
	 */
	@Override
	public void loadFromConfiguration() {

		// The order of these calls has no effect, since each one reads a single key into a single
		// box; it does not need to follow the layout order used in init.
		loadProperty(AuditConstant.POLICY_POLICY_ADD, addPol);
		loadProperty(AuditConstant.POLICY_POLICY_DELETE, deletePol);
		loadProperty(AuditConstant.POLICY_POLICY_UPDATE, updatePol);
		loadProperty(AuditConstant.POLICY_POLICY_VERSION_ADD, addPolicyVersion);
		loadProperty(AuditConstant.POLICY_POLICY_VERSION_DELETE, deletePolicyVersion);
		loadProperty(AuditConstant.POLICY_SHARED_POLICY_UPDATE, updateSharedObject);
		loadProperty(AuditConstant.POLICY_RESPONSE_ADD, addRes);
		loadProperty(AuditConstant.POLICY_RESPONSE_DELETE, deleteRes);
		loadProperty(AuditConstant.POLICY_RESPONSE_UPDATE, updateRes);
		loadProperty(AuditConstant.REPOSITORY_MANAGE_SESSION_PROP, manageSessionProp);
		loadProperty(AuditConstant.REPOSITORY_MANAGE_GLOBAL_RESPONSE, manageGlobalResponse);
		loadProperty(AuditConstant.GROUP_POLICY_UPDATE, groupPolicyUpdate);
		loadProperty(AuditConstant.GROUP_POLICY_APPLY, groupPolicyApply);
		loadProperty(AuditConstant.AGENT_POLICY_UPDATE, agentPolicyUpdate);
		loadProperty(AuditConstant.AGENT_POLICY_APPLY, agentPolicyApply);
		loadProperty(AuditConstant.EVENT_DRIVEN_POLICY_UPDATE, eventDrivenPolicyUpdate);
		loadProperty(AuditConstant.EVENT_DRIVEN_POLICY_APPLY, eventDrivenPolicyApply);
		loadProperty(AuditConstant.GROUP_POLICY_REMOVE_DEPLOY, groupPolicyRemoveDeploy);
		loadProperty(AuditConstant.AGENT_POLICY_REMOVE_DEPLOY, agentPolicyRemoveDeploy);
		loadProperty(AuditConstant.POLICY_REPOSITORY_ADD, addRepository);
		loadProperty(AuditConstant.POLICY_REPOSITORY_DELETE, deleteRepository);
		loadProperty(AuditConstant.POLICY_REPOSITORY_MERGE, mergeRepository);
		loadProperty(AuditConstant.POLICY_PERMISSION_UPDATE, permission);
		
		loadProperty(AuditConstant.SCANNER_KNOWN_ACCOUNT, scannerKnownAccount);
	}

	/**
	 * Boolean.parseBoolean returns true only for "true" in any letter case. A missing entry
	 * (null), an empty value, or text such as "yes" or "1" leaves the box unchecked. For example,
	 * "TRUE" checks the box, while "yes" unchecks it, and a later save then writes "false" under
	 * that key.
	 */
	private void loadProperty(AuditConstant constant, JCheckBox checkBox) {
		boolean prompt = Boolean.parseBoolean(bundle.getConfigProperty(constant.getPath()));
		checkBox.setSelected(prompt);
	}

	/**
	 * Writes every box, changed or not, as lowercase "true" or "false". Each key must match the
	 * one loadFromConfiguration reads for the same box, or a setting would be saved under one key
	 * and read back from another.
	 */
	@Override
	public void saveToConfiguration() {
		bundle.setConfigProperty(AuditConstant.POLICY_POLICY_ADD.getPath(), Boolean.toString(addPol.isSelected()));
		bundle.setConfigProperty(AuditConstant.POLICY_POLICY_DELETE.getPath(), Boolean.toString(deletePol.isSelected()));
		bundle.setConfigProperty(AuditConstant.POLICY_POLICY_UPDATE.getPath(), Boolean.toString(updatePol.isSelected()));
		bundle.setConfigProperty(AuditConstant.POLICY_POLICY_VERSION_ADD.getPath(), Boolean.toString(addPolicyVersion.isSelected()));
		bundle.setConfigProperty(AuditConstant.POLICY_POLICY_VERSION_DELETE.getPath(), Boolean.toString(deletePolicyVersion.isSelected()));
		bundle.setConfigProperty(AuditConstant.POLICY_SHARED_POLICY_UPDATE.getPath(), Boolean.toString(updateSharedObject.isSelected()));
		bundle.setConfigProperty(AuditConstant.POLICY_RESPONSE_ADD.getPath(), Boolean.toString(addRes.isSelected()));
		bundle.setConfigProperty(AuditConstant.POLICY_RESPONSE_DELETE.getPath(), Boolean.toString(deleteRes.isSelected()));
		bundle.setConfigProperty(AuditConstant.POLICY_RESPONSE_UPDATE.getPath(), Boolean.toString(updateRes.isSelected()));
		bundle.setConfigProperty(AuditConstant.REPOSITORY_MANAGE_SESSION_PROP.getPath(),
		    Boolean.toString(manageSessionProp.isSelected()));
		bundle.setConfigProperty(AuditConstant.REPOSITORY_MANAGE_GLOBAL_RESPONSE.getPath(),
		    Boolean.toString(manageGlobalResponse.isSelected()));
		bundle.setConfigProperty(AuditConstant.GROUP_POLICY_UPDATE.getPath(),
		    Boolean.toString(groupPolicyUpdate.isSelected()));
		bundle.setConfigProperty(AuditConstant.GROUP_POLICY_APPLY.getPath(), Boolean.toString(groupPolicyApply.isSelected()));

		bundle.setConfigProperty(AuditConstant.AGENT_POLICY_UPDATE.getPath(),
		    Boolean.toString(agentPolicyUpdate.isSelected()));
		bundle.setConfigProperty(AuditConstant.AGENT_POLICY_APPLY.getPath(), Boolean.toString(agentPolicyApply.isSelected()));
		bundle.setConfigProperty(AuditConstant.GROUP_POLICY_REMOVE_DEPLOY.getPath(),
		    Boolean.toString(groupPolicyRemoveDeploy.isSelected()));
		bundle.setConfigProperty(AuditConstant.AGENT_POLICY_REMOVE_DEPLOY.getPath(),
		    Boolean.toString(agentPolicyRemoveDeploy.isSelected()));
		bundle.setConfigProperty(AuditConstant.EVENT_DRIVEN_POLICY_UPDATE.getPath(),
		    Boolean.toString(eventDrivenPolicyUpdate.isSelected()));
		bundle.setConfigProperty(AuditConstant.EVENT_DRIVEN_POLICY_APPLY.getPath(),
		    Boolean.toString(eventDrivenPolicyApply.isSelected()));
		bundle.setConfigProperty(AuditConstant.POLICY_REPOSITORY_ADD.getPath(), Boolean.toString(addRepository.isSelected()));
		bundle.setConfigProperty(AuditConstant.POLICY_REPOSITORY_DELETE.getPath(), Boolean.toString(deleteRepository.isSelected()));
		bundle.setConfigProperty(AuditConstant.POLICY_REPOSITORY_MERGE.getPath(), Boolean.toString(mergeRepository.isSelected()));
		bundle.setConfigProperty(AuditConstant.POLICY_PERMISSION_UPDATE.getPath(), Boolean.toString(permission.isSelected()));
		bundle.setConfigProperty(AuditConstant.SCANNER_KNOWN_ACCOUNT.getPath(),Boolean.toString(scannerKnownAccount.isSelected()));
	}

	/**
	 * Runs the base version first, then makes this form the listener of all twenty-four boxes. The
	 * class declares ActionListener but defines no actionPerformed here, so the inherited one
	 * handles user clicks. setSelected fires no ActionEvent, so the values set by
	 * loadFromConfiguration do not reach it.
	 */
	@Override
	protected void settingsInitialize() {

		super.settingsInitialize();
		addPol.addActionListener(this);
		deletePol.addActionListener(this);
		updatePol.addActionListener(this);
		addPolicyVersion.addActionListener(this);
		deletePolicyVersion.addActionListener(this);
		updateSharedObject.addActionListener(this);
		addRes.addActionListener(this);
		deleteRes.addActionListener(this);
		updateRes.addActionListener(this);
		manageSessionProp.addActionListener(this);
		manageGlobalResponse.addActionListener(this);
		groupPolicyUpdate.addActionListener(this);
		groupPolicyApply.addActionListener(this);
		agentPolicyUpdate.addActionListener(this);
		agentPolicyApply.addActionListener(this);
		groupPolicyRemoveDeploy.addActionListener(this);
		agentPolicyRemoveDeploy.addActionListener(this);
		eventDrivenPolicyUpdate.addActionListener(this);
		eventDrivenPolicyApply.addActionListener(this);
		addRepository.addActionListener(this);
		deleteRepository.addActionListener(this);
		mergeRepository.addActionListener(this);
		permission.addActionListener(this);
		scannerKnownAccount.addActionListener(this);
	}

}
