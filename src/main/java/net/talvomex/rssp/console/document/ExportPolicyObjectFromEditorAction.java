/*
 * Exports the policy currently open in an editor to a file. The action stays enabled while the
 * controller has an editor panel. It first asynchronously resolves the repository used by the
 * controller's deployment target. It then checks document permissions against that repository's
 * owner and opens a save dialog. Finally it writes the censored form of the editor's in-memory
 * policy to the chosen file and shows a confirmation. Unlike the table export, nothing is fetched
 * from the server; the content comes from the open editor.
 */
package net.talvomex.rssp.console.document;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import net.talvomex.cpe.FilePolicyDataStore;
import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.utils.AsynchronousCallback;

public class ExportPolicyObjectFromEditorAction extends BlockableTabAppAction {

	private AbstractEditPolicyContentController controller;

	public ExportPolicyObjectFromEditorAction(TabContext context,
			AbstractEditPolicyContentController theController) {
		super(I18n.getInstance().appendEllipses(I18n.getInstance().getI18n("iss.document.export")), ImageManager
				.getInstance().getSmallIcon(ImageManager.ICON_EXPORT), context);
		this.
				controller = theController;
		addActionEnabler(new ActionEnabler() {

			@Override
			public boolean shouldEnable() {
				return controller.getCpePanel() != null;
			}

		});
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The repository lookup completes through the callback: success continues to the
		// permission check, and failure shows the error.
		controller.getSitePolicySession().getPolicyRepositoryUsedBy(context, controller.getDeploymentTarget(), new AsynchronousCallback() {
			@Override
			public void dataLoaded(Object data) {
				PolicyRepository repository = (PolicyRepository) data;
				checkPermissionAndExport(repository);
			}

			@Override
			public void error(Throwable t) {
				context.showError(t);
			}
		});

	}

	private void checkPermissionAndExport(PolicyRepository repository) {
		try {
			// Serves purely as a gate. A PermissionSecurityException shows access denied and stops
			// the export, while the returned read-only flag is not needed because exporting does
			// not modify the document.
			PermissionUtil.isDocumentReadOnly(context, repository.getOwner(), controller.getDocumentType());
		} catch (PermissionSecurityException e1) {
			context.showAccessDenied(repository.getOwner().getLabel(), e1.getPermission());
			return;
		}

		// The chooser is given the policy's display name and document type.
		PolicyFileChooser fileChooser = new PolicyFileChooser(context, controller.getPolicyDisplayName(), controller.getDocumentType().toString()) {
			@Override
			protected void performTask() {
				try {
					// The selected file passes through the session's checkFileExtension, and its
					// absolute path is used both for writing and in the confirmation message.
					String fileToSave = controller.getSitePolicySession().checkFileExtension(this.getSelectedFile()).getAbsolutePath();

					exportPolicy(new FilePolicyDataStore(context.getMainWindow(), fileToSave, false));

					JOptionPaneMultiLine.showMessageDialog(
							context.getMainWindow(),
							I18n.getInstance().getI18n("iss.document.policy.export.message", controller.getPolicyDisplayName(), fileToSave),
									I18n.getInstance().getI18n("iss.document.policy.export.title"),
									JOptionPane.INFORMATION_MESSAGE);
				} catch (ResourceLoadingException rle) {
					// A ResourceLoadingException during the write shows the export-failed message
					// and title and skips the confirmation.
					context
					.showError(
							I18n.getInstance().getI18n(
											"ExportDocument.failedMsg"),
											I18n.getInstance().getI18n(
											"ExportDocument.failedTitle"),
							rle);
				}

			}
		};

		fileChooser.showSaveDialog(context.getMainWindow());
	}

	private void exportPolicy(PolicyDataStore exportPolicyDataStore) {
		// Saves the censored form of the editor panel's current DOM policy, so unsaved edits in
		// the editor are what gets exported.
		exportPolicyDataStore.saveCensoredPolicy(controller.getCpePanel().getPolicyDomPolicy());
	}

}
