/*
 * Checks the owner name typed into a text field against a remote principal service and keeps the
 * chosen principal for later use. verify looks the trimmed text up both as a user group and as a
 * domain NT principal, then merges the two result lists. No match shows a message and rejects
 * focus change. One match is stored, after NT users and groups are turned into principals by SID.
 * Several matches open an OK/Cancel selection dialog. When a lookup throws, the outcome depends on
 * how many groups were found before the failure. Once a principal is stored, verify accepts at
 * once until setVerifiedNewOwner clears it.
 */
package net.talvomex.rssp.console.properties;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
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

import org.apache.log4j.Logger;

/**
 * An InputVerifier used to validate and load into memory the principal that will
 * be the new "owner".
 */
public class AdvancedDialogInputVerifier extends InputVerifier 
{
	/**
	 * Supplies the remote PrincipalService and the error dialog used when a lookup fails.
	 */
	private TabContext tabContext;
	private JTextField changeOwnerTextField;
	/**
	 * Cached result read through getVerifiedNewOwner; while it is non-null, verify returns true
	 * without searching again.
	 */
	private Principal verifiedNewOwner;
	protected Logger trace = Logger.getLogger(this.getClass().getName());
	
	
	public AdvancedDialogInputVerifier(TabContext tabContext, JTextField changeOwnerTextField)
	{
		this.tabContext = tabContext;
		this.changeOwnerTextField = changeOwnerTextField;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.InputVerifier#verify(javax.swing.JComponent)
	 */
	public boolean verify(JComponent input) 
	{
		// we are ok
		if (verifiedNewOwner != null) {
			return true;
		}
		
		// he didn't change anything
		if (changeOwnerTextField.getText().length() == 0) {
			// Empty text means no new owner was typed, so focus may leave. Only the untrimmed
			// length is checked, so text made only of spaces goes on to a search with an empty
			// trimmed string.
			return true;
		}

		// Starts as an empty list rather than null, so the catch block can call isEmpty even when
		// searchUserGroups threw before the assignment.
		List<UserGroup> userGroupsCollection = new ArrayList<UserGroup>();
		try 
		{				
			PrincipalService broker = (PrincipalService) tabContext.getRemoteObject(PrincipalService.class);
			String text = changeOwnerTextField.getText().trim();
			// see if it is group
			userGroupsCollection = broker.searchUserGroups(text);
			// see if is is a domain user name
			List<NTPrincipal> ntPrincipalsCollection = broker.getNTPrincipals(text);
			
			// NT principals come first and groups after them. The single-match branch tells the
			// kind apart by checking ntPrincipalsCollection, not by the element's type.
			ArrayList combinedList = new ArrayList<NTPrincipal>(ntPrincipalsCollection);
			combinedList.addAll(userGroupsCollection);
			
			
			if (combinedList.isEmpty())
			{
				// The typed text is wrapped in single quotes before it goes into the localized
				// not-found message.
				JOptionPaneMultiLine.showMessageDialog(input, 
													I18n.getInstance().getI18n("GroupPrincipalsAndPermissionsPanel.cannotChangeOwnerNotFoundMsgText", new Object[] {"'"+changeOwnerTextField.getText() + "'" }));
				return false;
			}
			else if (combinedList.size() == 1)	{					
				// set this to results that will be saved/commited on OK
				if (ntPrincipalsCollection.size() > 0) {
					NTPrincipal user = ntPrincipalsCollection.get(0);
					if (user.isGroup()) {
						// A domain group is converted through its SID into the principal object
						// that gets stored.
						verifiedNewOwner = broker.toNTGroup(user.getSID());
					} else if (user.isUser()) {
						verifiedNewOwner = broker.toUser(user.getSID());
						// A null from toUser is reported with the member-already-exists message.
						// The field is then cleared, so the next attempt starts from an empty
						// name.
						if (verifiedNewOwner == null) {
							JOptionPaneMultiLine.showMessageDialog(input, I18n.getInstance().getI18n("AddEditUserGroupPanel.messageDialog.memberAlreadyExists"));
							changeOwnerTextField.setText("");
							return false;
						} else {
							return true;
						}
					}
					
				} else {
					
					// The only match is a user group, which is stored as it is.
					verifiedNewOwner = userGroupsCollection.get(0);
				}
			}
			// code to help deal with more than the desired # found
			// at this point, there are more than 1 elements found
			// 
			if (combinedList.size() > 1)
			{
				// Several matches: the user picks one in a modal OK/Cancel dialog over the merged
				// list.
				SingleItemSelectionPanel itemSelectionPanel = new SingleItemSelectionPanel(combinedList);
				StandardDialog dialog	= StandardDialog.createOkCancel(input, itemSelectionPanel, null);
				dialog.setTitle(I18n.getInstance().getI18n("ItemSelectionPanel.mainTitle"));
				if (dialog.showDialog() == StandardDialog.OK_OPTION)
				{
					// this can be either user group or NTPrincipal select by the user
					Object selectedValue = itemSelectionPanel.getSelectedValue();
					if (selectedValue != null) {
						if (selectedValue instanceof NTPrincipal) {
							NTPrincipal ntPrincipal = (NTPrincipal) selectedValue;
							if (ntPrincipal.isGroup()) {
								verifiedNewOwner = broker.toNTGroup(ntPrincipal.getSID());
								
							} else if (ntPrincipal.isUser()) {
								verifiedNewOwner = broker.toUser(ntPrincipal.getSID());
								// A domain user that cannot be converted is rejected here without
								// a message.
								if (verifiedNewOwner == null) {
									return false;
								}
							}
						} else if (selectedValue instanceof UserGroup) {
							verifiedNewOwner = (UserGroup)selectedValue;
						}
						
						
					} else {
						// OK pressed with nothing selected rejects the input.
						return false;
					}
				}
				else
				{
					if (verifiedNewOwner != null) {
						return true;
					}
					
					JOptionPaneMultiLine.showMessageDialog(input,
							I18n.getInstance().getI18n("GroupPrincipalsAndPermissionsPanel.cannotChangeOwnerTooManyFoundMsgText",new Object[] {"'"+changeOwnerTextField.getText() + "'" }));
					return false;
				}
			}
			return true;

		}
		catch (Exception ex) {
			// Failure handling depends on the group search. If it threw, or found nothing, the
			// exception is reported. If it found groups, those results are still offered.
			if (userGroupsCollection.isEmpty()) {
				if (ex instanceof ServiceException) {
					ServiceException se = (ServiceException) ex;
					// A directory search error is shown as an invalid-search message with the raw
					// typed text.
					if (se.getNestedException() instanceof ADInterfaceException)
					{
						Object[] args = {changeOwnerTextField.getText()};
						JOptionPaneMultiLine.showMessageDialog(
								input,
								I18n.getInstance().format("AddNTUserPanel.invalidSearch.message", args),
								I18n.getInstance().getI18n("AddNTUserPanel.invalidSearch.title"),
								JOptionPane.ERROR_MESSAGE,
								null);	
								return false;		

					} else if (se.getNestedException() instanceof SPLoginInterfaceException)
					{			
						trace.error(se.getMessage(), se);
						tabContext.showError(input, I18nCommon.ERROR.getString(), I18nCommon.ERROR.getString(), ex);

						return false;
					} else {
						// Any other ServiceException is logged and shown, then falls through to
						// the final return false.
						trace.error(se.getMessage(), se);
						tabContext.showError(input, I18nCommon.ERROR.getString(), I18nCommon.ERROR.getString(), ex);
					}
				} else {
					tabContext.showError(input, I18nCommon.ERROR.getString(), I18nCommon.ERROR.getString(), ex);
				}
			} else if (userGroupsCollection.size() == 1) {
				// it may be he is looking for a local group or just typed in a user
				verifiedNewOwner = userGroupsCollection.get(0);
				if (verifiedNewOwner == null) {
					JOptionPaneMultiLine.showMessageDialog(input,
							I18n.getInstance().getI18n("GroupPrincipalsAndPermissionsPanel.cannotChangeOwnerTooManyFoundMsgText",new Object[] {"'"+changeOwnerTextField.getText() + "'" }));
					return false;
				}
			} else {
				// Several groups were found before the failure, so the choice is limited to
				// groups. OK returns true even when the selection is not a UserGroup.
				SingleItemSelectionPanel itemSelectionPanel = new SingleItemSelectionPanel(userGroupsCollection);
				StandardDialog dialog	= StandardDialog.createOkCancel(input, itemSelectionPanel, null);
				dialog.setTitle(I18n.getInstance().getI18n("ItemSelectionPanel.mainTitle"));
				if (dialog.showDialog() == StandardDialog.OK_OPTION) {
					Object selectedValue = itemSelectionPanel.getSelectedValue();
					if (selectedValue instanceof UserGroup) {
						verifiedNewOwner = (UserGroup) selectedValue;
					}
					return true;
				} else {
					return false;
				}
			}

		}

		return false;
	}

	/**
	 * @return Returns the verifiedNewOwner.
	 */
	public Principal getVerifiedNewOwner() {
		return verifiedNewOwner;
	}

	/**
	 * @param newOwner The newOwner to set.
	 */
	public void setVerifiedNewOwner(Principal newOwner) {
		this.verifiedNewOwner = newOwner;
	}

}
