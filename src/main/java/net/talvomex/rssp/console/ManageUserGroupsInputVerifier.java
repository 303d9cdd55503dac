/*
 * Checks the user group form on the Manage User Groups panel before the user moves on, using the
 * panel in tab 0 of the tabbed pane it is given. If nothing is dirty, it passes with no dialog. A
 * blank name fails with an error dialog. An empty member list asks the user whether to go on. Any
 * other change passes, after asking whether to save. The answer to that last question is kept for
 * isSaveUserGroupsSelected.
 */
package net.talvomex.rssp.console;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

import net.talvomex.gui.JOptionPaneMultiLine;

/**
 *  This InputVerifier can be used to verify that the form for a individual user group is valid on the Manage User Groups panel.
 *
 */
public class ManageUserGroupsInputVerifier extends InputVerifier {
	/**
	 * Result of the latest verify call. Each call resets it to true; only the save question can
	 * turn it false.
	 */
	private boolean saveUserGroupsSelected = false;

	public static final int USERGROUPS_PANEL_INDEX = 0;

	/************************************************************************************/
	/**
	* Verify input against entity being edited. Field(s) in its
	* current form should have changed
	*/
	public boolean verify(JComponent input) {
		//get tab panel.

		OutlookStyleTabbedPane tabbedPane = (OutlookStyleTabbedPane) input;

		// The cast assumes the user groups panel sits at tab index 0 of the pane passed in as
		// input.
		ManageUserGroupsPanel panel = (ManageUserGroupsPanel) tabbedPane.getTabComponent(USERGROUPS_PANEL_INDEX);
		saveUserGroupsSelected = true;
		if (!panel.isDirty()) {
			return true;
		} else if ((panel.getAddEditPanel().nameField.getText() == null) || (panel.getAddEditPanel().nameField.getText().length() == 0)) {
			//name must be present
			JOptionPaneMultiLine.showMessageDialog(
				panel,
				I18n.getInstance().getI18n("AddEditUserGroupPanel.messageDialog.invalidName"),
				I18n.getInstance().getI18n("AddEditUserGroupPanel.messageDialog.invalidtitle"),
				JOptionPaneMultiLine.ERROR_MESSAGE,
				null);
			return false;
		} else if (panel.getAddEditPanel().getMembersList().isEmpty()) {
			String message = I18n.getInstance().getI18n("AddEditUserGroupPanel.messageDialog.nomembersmessage");
			String title = I18n.getInstance().getI18n("AddEditUserGroupPanel.messageDialog.invalidtitle");
			int retcode =
				JOptionPaneMultiLine.showOptionDialog(
					panel,
					message,
					title,
					JOptionPaneMultiLine.YES_NO_OPTION,
					JOptionPaneMultiLine.WARNING_MESSAGE,
					null,
					null,
					null);
			// Input is valid only if the user answers yes to keeping a group with no members.
			return retcode == JOptionPaneMultiLine.YES_OPTION; //yes.

		} else {
			String message = I18n.getInstance().getI18n("ManageUserGroups.saveGroupsMessage");
			String title = I18n.getInstance().getI18n("ManageUserGroups.saveGroupsTitle");
			int retcode =
				JOptionPaneMultiLine.showOptionDialog(
					panel,
					message,
					title,
					JOptionPaneMultiLine.YES_NO_OPTION,
					JOptionPaneMultiLine.QUESTION_MESSAGE,
					null,
					null,
					null);
			// Input always passes here; only the save choice is recorded, for the caller to read
			// afterwards.
			saveUserGroupsSelected = (retcode == JOptionPaneMultiLine.YES_OPTION);
			return true;
		}
	}

	/************************************************************************************/
	public boolean isSaveUserGroupsSelected() {
		return saveUserGroupsSelected;
	}

}
