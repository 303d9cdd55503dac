/*
 * Resolves the name typed in the owner field to one user or group. actionPerformed searches the
 * principal service for user groups and NT principals, shows the combined matches in a selection
 * dialog, and on OK writes the chosen name back into the field and hands the chosen principal to
 * the input verifier. If a ServiceException wraps an ADInterfaceException, it works from whatever
 * user groups were found before the failure. Other errors are shown through the tab context, and
 * cancelling leaves field and verifier unchanged.
 */
package net.talvomex.rssp.console.properties;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.SingleItemSelectionPanel;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.net.ADInterfaceException;
import net.talvomex.rssp.remote.interfaces.PrincipalService;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.principal.NTPrincipal;
import net.talvomex.rssp.security.principal.UserGroup;
import net.talvomex.rssp.security.server.SPLoginInterfaceException;
import net.talvomex.rssp.utils.StringUtil;

import org.apache.log4j.Logger;

/**
 * CheckNamesButtonActionListener
 * Searches to see if a username in the changeOwnerTextField exists.
 * If so, it puts a list of valid users in container for the user to select.  If the users
 * chooses one, it is transferred into changeOwnerTextField; otherwise,
 * no changes are made to changeOwnerTextField.
 *
 */
public class CheckNamesButtonActionListener implements ActionListener {

	private TabContext tabContext;
	private StandardDialog dialog;
	private JTextField changeOwnerTextField;
	private AdvancedDialogInputVerifier verifier;

	protected Logger trace =
		Logger.getLogger(CheckNamesButtonActionListener.class);

	public CheckNamesButtonActionListener(
		TabContext tabContext,
		StandardDialog dialog,
		JTextField changeOwnerTextField,
		AdvancedDialogInputVerifier verifier) {
		this.tabContext = tabContext;
		this.dialog = dialog;
		this.changeOwnerTextField = changeOwnerTextField;
		this.verifier = verifier;
	}

	public void actionPerformed(ActionEvent ae) {
		// First check to see if the changeOwnerTextField contains something other than whitespace
		// If it does, then we need to do a search on the name to see what to display in the list.
		String text = changeOwnerTextField.getText().trim();
		// The trimmed text is tested, so whitespace-only input is rejected before any remote call,
		// while the message shows the field's untrimmed text.
		if (StringUtil.isNullOrEmpty(text)) {
			Object args[] = { changeOwnerTextField.getText()};
			JOptionPaneMultiLine.showMessageDialog(tabContext.getMainWindow(),
				I18n.getInstance().format("AddNTUserPanel.invalidSearch.message", args),
				I18n.getInstance().getI18n("AddNTUserPanel.invalidSearch.title"),
				JOptionPane.INFORMATION_MESSAGE, null);
			return;
		}

		// Starting with an empty list lets the catch block call isEmpty even when searchUserGroups
		// throws before assigning a result.
		List<UserGroup> userGroupsFound = new ArrayList<UserGroup>();
		try {
			PrincipalService broker =
				(PrincipalService) tabContext.getRemoteObject(PrincipalService.class, dialog);
			// The group search runs before the NT principal lookup, so its results are already
			// held if getNTPrincipals then fails.
			userGroupsFound = broker.searchUserGroups(text);
			Collection<NTPrincipal> searchResultsListTemp = broker.getNTPrincipals(text);
			// Either list may be null or empty; the dialog appears when at least one has entries,
			// with NT principals listed ahead of user groups.
			if ((searchResultsListTemp != null && searchResultsListTemp.size() > 0) || (userGroupsFound != null && userGroupsFound.size() > 0)) {
				ArrayList combinedList = new ArrayList<Object>();
				if (searchResultsListTemp != null) {
					combinedList.addAll(searchResultsListTemp);
				}
				if (userGroupsFound != null) {
					combinedList.addAll(userGroupsFound);
				}
				
				SingleItemSelectionPanel itemSelectionPanel =
					new SingleItemSelectionPanel(combinedList);

				// This local dialog shadows the field; this.dialog stays the owner of the
				// selection dialog and of later error messages.
				StandardDialog dialog =
					StandardDialog.createOkCancel(
						this.dialog,
						itemSelectionPanel,
						null);

				dialog.setTitle(I18n.getInstance().getI18n(
						"ItemSelectionPanel.mainTitle"));

				// Document modality blocks input to the owning dialog's window tree while the
				// selection is open.
				dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);

				if (dialog.showDialog() == StandardDialog.OK_OPTION) {
					Object selectedValue = itemSelectionPanel.getSelectedValue();

					if (selectedValue != null) {
						// An NT principal is turned into a group or user object by SID through the
						// broker before reaching the verifier; if it reports neither, the
						// NTPrincipal itself is passed on.
						if(selectedValue instanceof NTPrincipal) {
							NTPrincipal ntPrincipal = (NTPrincipal) selectedValue;
							if(ntPrincipal.isGroup()) {
								selectedValue = broker.toNTGroup(ntPrincipal.getSID());
							} else if (ntPrincipal.isUser()) {
								selectedValue = broker.toUser(ntPrincipal.getSID());
							}
							verifier.setVerifiedNewOwner((Principal) selectedValue);
							if(!StringUtil.isNullOrEmpty(ntPrincipal.getDomain())) {
								changeOwnerTextField.setText(new StringBuffer(ntPrincipal.getDomain()).append("\\").append(ntPrincipal.getName()).toString());
							} else {
								changeOwnerTextField.setText(ntPrincipal.getName());
							}
						}
						else if(selectedValue instanceof UserGroup) {
							UserGroup userGroup = (UserGroup) selectedValue;
							changeOwnerTextField.setText(userGroup.getName());
							verifier.setVerifiedNewOwner((Principal) selectedValue);
						}
					}
				}
			} else {
				// Reached when both lists are null or empty; the field and verifier stay as they
				// were.
				JOptionPaneMultiLine.showMessageDialog(this.dialog, "No users or groups can be found under this name.");
			}
		}
		catch (ServiceException se) {
			// A directory interface failure is handled as a partial result, since the group search
			// may have succeeded before the NT principal lookup failed.
			if (se.getNestedException() instanceof ADInterfaceException) {
				if (userGroupsFound.isEmpty()) {
					Object args[] = { changeOwnerTextField.getText()};
					JOptionPaneMultiLine.showMessageDialog(this.dialog,
						I18n.getInstance().format("AddNTUserPanel.invalidSearch.message", args),
						I18n.getInstance().getI18n("AddNTUserPanel.invalidSearch.title"),
						JOptionPane.ERROR_MESSAGE, null);
				}
				else if (userGroupsFound.size() == 1) {
					UserGroup group = userGroupsFound.get(0);
					changeOwnerTextField.setText(group.getName());
					verifier.setVerifiedNewOwner(group);
				} else {
					// With several groups only the groups are offered, because no NT principals
					// were retrieved.
					SingleItemSelectionPanel itemSelectionPanel =
						new SingleItemSelectionPanel(userGroupsFound);

					StandardDialog dialog =
						StandardDialog.createOkCancel(
							this.dialog,
							itemSelectionPanel,
							null);

					dialog.setTitle(
						I18n.getInstance().getI18n(
							"ItemSelectionPanel.mainTitle"));

					if (dialog.showDialog() == StandardDialog.OK_OPTION) {
						Object selectedValue =
							itemSelectionPanel.getSelectedValue();

						// The instanceof test also skips a null selection, leaving field and
						// verifier unchanged.
						if (selectedValue instanceof UserGroup) {
							UserGroup userGroup = (UserGroup) selectedValue;
							changeOwnerTextField.setText(userGroup.getName());
							verifier.setVerifiedNewOwner((Principal) selectedValue);
						}
					}
				}
			} else if (se.getNestedException() instanceof SPLoginInterfaceException) {
				trace.error(se.getMessage(), se);
				tabContext.showError(this.dialog,
					I18nCommon.ERROR.getString(),
					I18nCommon.ERROR.getString(),
					se);
			} else {
				tabContext.showError(this.dialog,
					I18nCommon.ERROR.getString(),
					I18nCommon.ERROR.getString(),
					se);
			}
		} catch (RemoteException re) {
			tabContext.showError(this.dialog,
				I18nCommon.ERROR.getString(),
				I18nCommon.ERROR.getString(),
				re);
		}
		
	} // end method actionPerformed

}
