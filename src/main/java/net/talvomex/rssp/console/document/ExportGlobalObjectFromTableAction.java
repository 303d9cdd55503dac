/*
 * Exports the single global-object policy selected in a PolicyListPanel to a file chosen by the
 * user. The action is enabled only when exactly one policy is selected. On trigger it checks
 * permissions on the policy's repository owner and opens a save dialog. It then loads the object's
 * content off the UI thread if needed, builds an editor panel for it, writes the censored policy
 * to the file and confirms. Permission failures show an access-denied message; other failures go
 * to the context's error display.
 */
package net.talvomex.rssp.console.document;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;

import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.FilePolicyDataStore;
import net.talvomex.cpe.NullCpePanelProgressTracker;
import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;

public class ExportGlobalObjectFromTableAction extends BlockableTabAppAction {

	private PolicyListPanel panel;

	public ExportGlobalObjectFromTableAction(String name, TabContext context,
			PolicyListPanel thePanel) {
		super(name, ImageManager.getInstance().getSmallIcon(
				ImageManager.ICON_EXPORT), context);
		this.panel = thePanel;
		addActionEnabler(new ActionEnabler() {

			@Override
			public boolean shouldEnable() {
				// Re-evaluated by the enabler mechanism; zero or several selected rows keep the
				// action disabled.
				return panel.getPolicies().size() == 1;
			}

		});
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		List<Policy> selectedObjects = panel.getPolicies();
		// Repeats the enabler's check so that an invocation with any other selection count does
		// nothing.
		if (selectedObjects.size() == 1) {
			exportGlobalObject(selectedObjects.get(0));
		}
	}


	private void exportGlobalObject(final Policy globalObject) {
		try {
			// A PermissionSecurityException here means no access at all and is handled in the
			// catch below. The returned flag only makes the editor panel read-only.
			final boolean isReadOnly = PermissionUtil.isDocumentReadOnly(context, globalObject.getPolicyRepository().getOwner(), globalObject.getDocumentType());

			PolicyFileChooser fileChooser = new PolicyFileChooser(context, (globalObject == null)?"":globalObject.getDocumentType().getDocumentLabel()) {
				@Override
				protected void performTask() {
					exportGlobalObject(globalObject, this.getSelectedFile(), isReadOnly);
				}
			};

			fileChooser.showSaveDialog(context.getMainWindow());
		} catch (PermissionSecurityException e) {
			context.showAccessDenied(globalObject.getPolicyRepository().getOwner().getLabel(), e.getPermission());
		}
	}


	private void exportGlobalObject(final Policy globalObjectPolicy, final File selectedFile, final boolean isReadOnly) {
		panel.getSitePolicySession().executeAsynchronous(context, new AsynchronousCall() {

			@Override
			public Object execute() throws Exception {
				// If the latest version's binary data is already loaded, the policy is reused and
				// no remote call is made. Otherwise the full object is fetched for the current
				// site through PolicyBroker.
				if(globalObjectPolicy.getLatestVersion().isBinaryDataLoaded())
					return globalObjectPolicy;
				PolicyBroker broker = (PolicyBroker) context
						.getAppBusinessModel().getRemoteObject(
								PolicyBroker.class,
								context.getBlockableWindow(),
								context.getCurrentSite());
				return broker.getGlobalObject(globalObjectPolicy.getDocumentTypeMemento(), globalObjectPolicy.getPolicyRepository());
			}

			@Override
			public void updateUI(Object result) {
				try {
					CpePanel globalPanel = panel.getSitePolicySession().getGlobalPanel(context, (Policy) result, new NullCpePanelProgressTracker(),null, isReadOnly);
					exportGlobalObjectFromCpePanel(globalPanel, selectedFile);
					JOptionPaneMultiLine.showMessageDialog(
							context.getMainWindow(),
							(I18n.getInstance().getI18n("iss.document.policy.export.message",
									globalObjectPolicy, selectedFile)),I18n.getInstance().getI18n("iss.document.policy.export.title"),
									JOptionPane.INFORMATION_MESSAGE);

				} catch (ResourceLoadingException e) {
					context.showError(e);
				}
			}

			@Override
			public void onException(Throwable e) {
				context.showError(e);
			}
		});
	}


	private void exportGlobalObjectFromCpePanel(CpePanel cpePanel, File selectedFile)
			throws ResourceLoadingException {

		// The chosen file is first passed through the session's checkFileExtension, and the
		// absolute path of that result is what gets written.
		String fileToSave = panel.getSitePolicySession().checkFileExtension(selectedFile).getAbsolutePath();

		PolicyDataStore exportPolicyDataStore =
			new FilePolicyDataStore(context.getMainWindow(), fileToSave, false);

		exportPolicyDataStore.saveCensoredPolicy(cpePanel.getPolicyDomPolicy());
	}
}
