/*
 * Copies the analysis view selected in a list under a new name entered in a dialog. On OK an input
 * verifier checks the name field. The remote work then runs as an asynchronous call on the tab
 * context. It builds a new AnalysisView, loads the source's persistence view and sets its
 * description to the new name. It copies the source's access-control entries to the new view,
 * saves through the analysis broker and then requests the analysis cache. updateUI adds the saved
 * view to the list and selects it; onException reports permission errors as access denied and
 * shows all other errors generally. The dialog, the verifier and the background call all read
 * nameField.
 */
package net.talvomex.rssp.console.analysis;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import net.talvomex.rssp.security.acl.api.Acl;
import net.talvomex.rssp.security.acl.api.AclEntry;
import net.talvomex.rssp.security.acl.api.NotOwnerException;
import java.util.Enumeration;
import java.util.List;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.AppAction;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.AclService;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.acl.AclImpl;
import net.talvomex.rssp.security.acl.ObjectAclBroker;
import net.talvomex.util.SortedStringListModel;

public class CopyAnalysisViewAction extends AppAction
{
	private AnalysisContentController controller;
	private JList analysisViewList;
	private JTextField nameField;
	
	public CopyAnalysisViewAction(
		AnalysisContentController controller, JList analysisViewList)
	{
		super(I18nCommon.COPY.getString());
		this.controller = controller;
		this.analysisViewList = analysisViewList;
		// Starts disabled; nothing in this class enables it.
		setEnabled(false);
	}
	
	public void actionPerformed(ActionEvent evt)
	{		
		// Columns are a 10-pixel margin, the label at preferred width, a 5-pixel gap, the field
		// filling the rest and a 10-pixel margin. Rows are a margin, the name row, a gap, an empty
		// preferred row and a margin. Constraints such as "1,1" are column then row.
		double[][] sizes = 
		{
			{
				10, TableLayout.PREFERRED, 5, TableLayout.FILL, 10
			},
			{
				10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10
			}
		};
		
		TableLayout layout = new TableLayout(sizes);
		JPanel panel = new JPanel(layout);
		
		// Read at click time and made final, so the background call copies this view even if the
		// list selection changes later.
		final AnalysisView sourceAnalysisView = (AnalysisView)analysisViewList.getSelectedValue();
		
		// name
		panel.add(new JLabel(I18n.getInstance().getI18n("iss.analysis.viewName")),
			"1,1");
		nameField = new JTextField(25);
		nameField.setText(sourceAnalysisView.getI18nName());
		// Pre-filled with the source's name and fully selected, so typing replaces it.
		nameField.selectAll();
		panel.add(nameField,"3,1");

		final StandardDialog dialog = StandardDialog.createOkCancel(
			SwingUtilities.windowForComponent(analysisViewList),
			panel,
			getInputVerifier());

		dialog.setTitle(I18n.getInstance().getI18n("iss.analysis.copyView"));
		int result = dialog.showDialog();
		if (result == StandardDialog.OK_OPTION)
		{
			controller.getContext().executeAsynchronous(new AsynchronousCall()
			{
				public Object execute() throws Exception
				{
					AnalysisView analysisView = new AnalysisView();
					// The typed name is read again here, on the background call after the dialog
					// has closed.
					analysisView.setNameAndFilename(nameField.getText());
					
					PersistenceView persistenceView = 
						sourceAnalysisView.getPersistenceView(
							controller.getContext(),
							controller.getAnalysisViewDirectory());
					
					persistenceView.setDescription(nameField.getText());
					
					AnalysisBroker broker = (AnalysisBroker)controller.getContext().getRemoteObject(AnalysisBroker.class, dialog);
					// Permissions are copied before the save, so the new view already carries its
					// ACL id when the broker stores it.
					copyPermissions(analysisView, sourceAnalysisView, controller.getContext());
					analysisView = broker.saveAnalysisView(analysisView,persistenceView);
					// Requested with true after the save; the validation lookup in this class
					// passes false.
					controller.getAnalysisCache(true);
					return analysisView;
				}

				public void onException(Throwable e)
				{
					if(e instanceof PermissionSecurityException)
					{
						PermissionSecurityException pse = (PermissionSecurityException)e;
						// The exception's "target" argument is read as an AnalysisView to name the
						// object in the access-denied message.
						AnalysisView view = (AnalysisView)pse.getArgument("target");
						controller.getContext().showAccessDenied(view.getI18nName(), pse.getPermission());
					}
					else
					{
						controller.getContext().showError(e);
					}
				}

				public void updateUI(Object result)
				{
					// The list's model is cast to SortedStringListModel to add the saved view.
					SortedStringListModel listModel = (SortedStringListModel)analysisViewList.getModel();
					AnalysisView analysisView = (AnalysisView)result;
					listModel.addElement(analysisView);
					analysisViewList.setSelectedValue(analysisView,true);
				}
			});
		}
	}
	
	/**
	 * Loads the source view's ACL and creates a new one for the new view on behalf of the current
	 * site's user. It adds each source entry to the new ACL with that user as the acting
	 * principal. It then stores the new ACL id on the view and checks the ACL back in through the
	 * ACL service.
	 */
	private void copyPermissions(AnalysisView newView, AnalysisView sourceAnalysisView, TabContext context) throws ServiceException, NotOwnerException
	{
		AclService service = (AclService) context.getRemoteObject(AclService.class);
		ObjectAclBroker aclBrokerNew = context.getAppBusinessModel().getSite(context.getCurrentSite()).getObjectAclBroker();
		ObjectAclBroker aclBrokerOld = context.getAppBusinessModel().getSite(context.getCurrentSite()).getObjectAclBroker();
		aclBrokerOld.load(sourceAnalysisView.getAclId().getID());
		Acl oldAcl = aclBrokerOld.checkout();
		aclBrokerNew.setEntity(newView);
		aclBrokerNew.create(service, context.getAppBusinessModel().getUser(context.getCurrentSite()));
		Acl newAcl = aclBrokerNew.checkout();
		
		Enumeration<AclEntry> entries = oldAcl.entries();
		while (entries.hasMoreElements())
		{
			AclEntry entry = entries.nextElement();
			newAcl.addEntry(context.getAppBusinessModel().getUser(context.getCurrentSite()), entry);
		}
		newView.setAclId(((AclImpl) newAcl).getAclValue());
		aclBrokerNew.checkin(service, newAcl);
	}
	
	private InputVerifier getInputVerifier()
	{
		return new InputVerifier()
		{
			public boolean verify(JComponent input)
			{
				// The filename check runs first; the duplicate-name check is reached only for
				// valid names.
				if (!AbstractSaveAnalysisViewAction.isValidFilename(nameField.getText()))
				{
					String message = I18n.getInstance().getI18n("iss.analysis.view.invalidFilename");
					String title = I18nCommon.ERROR.getString();
					JOptionPane.showMessageDialog(
						SwingUtilities.windowForComponent(nameField),
						message,
						title,
						JOptionPane.ERROR_MESSAGE);
					return false;
				}

				List<AnalysisView> analysisViews = 
					controller.getAnalysisCache(false).getAnalysisViews();

				for (AnalysisView analysisView : analysisViews)
				{
					// Exact, case-sensitive comparison with each cached view's display name; the
					// first match rejects the input.
					if (analysisView.getI18nName().equals(nameField.getText()))
					{
						String message = I18n.getInstance().getI18n(
							"iss.analysis.view.duplicateName");
						String title = I18nCommon.ERROR.getString();
						JOptionPaneMultiLine.showMessageDialog(
							SwingUtilities.windowForComponent(nameField),
							message,
							title,
							JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}

				return true;
			}
		};
	}
}
