package net.talvomex.rssp.console.document;

import java.awt.BorderLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.webapp.PolicySaveState;
import net.talvomex.rssp.utils.SimpleFocusTraversalTool;
import net.talvomex.util.MaxLengthDocument;

/**
 * Abstract implementation of an action that shows a save dialog for a
 * policy being edited and saves it.
 */
public abstract class AbstractSavePolicyAction extends BlockableTabAppAction {
	
	/** Reference back to the ContentController this Action is associated with */
	protected AbstractPolicyContentController contentController;
	
	/** TextArea where the user may enter a comment like for version control */ 
	protected JTextArea commentInput;
	
	/** 
	 * Checkbox allowing the user to specify if the policy should be deployed 
	 */
	protected JCheckBox shouldDeploy;
	
	/**
	 * Checkbox allowing the user to force a heartbeat that will refresh the 
	 * remote Policy.
	 */
	protected JCheckBox forceRefresh;
	
	/**
	 * Creates a new AbstractSavePolicyAction for saving a policy version from 
	 * inside the TabContext.
	 * @param name The name of the Action
	 * @param icon The Icon that will be associated with the action
	 * @param context The TabContext in which this action is available
	 * @param contentController The ContentController that this action must
	 * manage.
	 */
	public AbstractSavePolicyAction(String name, Icon icon, TabContext context, 
			AbstractPolicyContentController contentController) {
		super(name, icon, context);
		this.contentController = contentController;
	}
	
	/**
	 * Calls save() method of subclasses.
	 * @param e The ActionEvent that is associated with this action invocation
	 */
	public void actionPerformed(ActionEvent e) {
		save();
	}
	
	/**
	 * Template method implemented by subclasses to save the policy version.
	 * @return True if the policy versions should be saved, and as such, if the
	 * user has not cancelled the save action.  
	 */
	public abstract boolean save();
	
	/**
	 * Shows the save dialog and updates the PolicySaveState of the content
	 * controller according to the user's settings.
	 * @return True if the PolicySaveState has been updated.
	 */
	protected boolean updateSaveState() {
		JPanel outerPanel = new JPanel(new BorderLayout(10, 10));
		outerPanel.setBorder(
			BorderFactory.createEmptyBorder(10, 10, 10, 10));
		outerPanel.add(getCommentPanel(), BorderLayout.CENTER);
		this.customizePanel(outerPanel);
		StandardDialog dialog = StandardDialog.createOkCancelHelp(
			context.getMainWindow(), outerPanel, null, context.getHelpAction(
			getClass(), "savePolicyVersion"));
		dialog.setTitle(I18n.getInstance().
			getI18n("iss.document.repository.comment.title"));
		// The save state is changed only when the user confirms; cancel or help leaves it
		// untouched and returns false.
		int result = dialog.showDialog();
		// 1 is the dialog's result for the OK button
		if (result == StandardDialog.OK_OPTION) {
			PolicySaveState policySaveState = contentController.getSaveState();
			policySaveState.setComment(commentInput.getText());
			// shouldDeploy is null for policies that are not deployable, and those are then never
			// deployed from this dialog.
			policySaveState.setDeploy(
				shouldDeploy == null ? false : shouldDeploy.isSelected());
			// forceRefresh is null for deployable policies; the heartbeat is then always forced.
			policySaveState.setForceHeartbeat(forceRefresh == null ? true : 
				forceRefresh.isSelected());
			contentController.setSaveState(policySaveState);
			return true;
		}
		return false;
	}
	
	/**
	 * Adds a checkbox to deploy or to force a refresh to the policy; this
	 * checkbox is displayed depending if the policy is deployable. 
	 * @param outerPanel The panel into which the checkbox will be added
	 */
	protected void customizePanel(JPanel outerPanel) {
		// Both checkboxes are reset first because the action is reused, and updateSaveState
		// decides by which one is null.
		shouldDeploy = null;
		forceRefresh = null;
		Policy policy = contentController.getPolicy();
		if (policy.isDeployable()) {
			// While the window is closing, the deploy checkbox is shown but disabled, so it stays
			// unselected and no deployment is requested.
			boolean closing = context.getWindowContext().isClosing();
			shouldDeploy = new JCheckBox(
				I18n.getInstance().
				getI18n("iss.document.repository.deployEdits"));
			if (closing) {
				shouldDeploy.setEnabled(false);
			}
			outerPanel.add(shouldDeploy, BorderLayout.SOUTH);
		} else {
			// Policies that are not deployable get an explanatory label on top and a refresh
			// checkbox instead of the deploy option.
			outerPanel.add(new JLabel(I18n.getInstance().getI18n
				("iss.document.repository.saveAutoDeployed")), 
				BorderLayout.NORTH);
			forceRefresh = new JCheckBox(
				I18n.getInstance().
				getI18n("iss.document.repository.forceRefresh"));
			outerPanel.add(forceRefresh, BorderLayout.SOUTH);
		}
	}
	
	/**
	 * Returns a panel that allows the user to enter a comment for the
	 * PolicyVersion.
	 * @return JPanel holding the comment input of the save dialog.
	 */
	protected JPanel getCommentPanel() {
		JPanel panel = new JPanel(new BorderLayout(10, 10));
		commentInput = new JTextArea();
		commentInput.setColumns(40);
		commentInput.setRows(6);
		// The document caps the comment at 255 characters; any later setDocument call would
		// replace this limit.
		commentInput.setDocument(new MaxLengthDocument(255));
		commentInput.setWrapStyleWord(true);
		commentInput.setLineWrap(true);
		// The text field font is used so the multi-line comment looks like the other inputs
		// instead of the text area default.
		commentInput.setFont(UIManager.getFont("TextField.font"));
        // Tab and Shift+Tab are remapped so they move focus out of the text area instead of
        // inserting tab characters.
        SimpleFocusTraversalTool.remapTabKeys(commentInput, 
        	KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
        SimpleFocusTraversalTool.remapTabKeys(commentInput, 
			KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
		panel.add(new JLabel(I18n.getInstance().
			getI18n("iss.document.repository.comment.label")),
				BorderLayout.NORTH);
		panel.add(new JScrollPane(commentInput), BorderLayout.CENTER);
		panel.setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(10, 10, 10, 10), 
				panel.getBorder()));
		return panel;
	}
	
}
