/*
 * Exports one selected policy version to a file the user picks. The action is enabled only while
 * exactly one version is selected. Running it first checks the owner's permission and then opens a
 * save dialog. Once a file is chosen, the version's support documents load asynchronously, and a
 * second asynchronous call builds a CpePanel. That panel's loader reads the version's stored
 * binary data and writes to the chosen file. On the UI step the censored policy is saved through
 * that loader, the panel is disposed and a confirmation message is shown.
 */
package net.talvomex.rssp.console.document;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.CommandLineStartupParameters;
import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.FilePolicyDataStore;
import net.talvomex.cpe.FileSchemaDataStore;
import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.ResourceLoader;
import net.talvomex.cpe.SchemaDataStore;
import net.talvomex.cpe.StartupParameters;
import net.talvomex.cpe.SupportDocumentDataStore;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.utils.AsynchronousCallback;

public class ExportPolicyVersionAction extends BlockableTabAppAction {

	/**
	 * Supplies the current selection and the site policy session; read each time the action is
	 * enabled or run.
	 */
	private RepositoryActionContextStrategy strategy;

	public ExportPolicyVersionAction(String name, TabContext context, RepositoryActionContextStrategy theStrategy) {
		super(name, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_EXPORT), context);
		strategy = theStrategy;

		addActionEnabler(new ActionEnabler() {
			public boolean shouldEnable() {
				// Re-evaluated by the enabler; zero or several selected versions keep the action
				// disabled.
				return (strategy.getSelectedPolicyVersions().size() == 1);
			}
		});
	}

	public void actionPerformed(ActionEvent e) {
		List<PolicyVersion> selectedPolicyVersions = strategy.getSelectedPolicyVersions();
		// Checked again here because the selection can change between enabling and invocation.
		if (selectedPolicyVersions.size() == 1) {
			exportSingleVersion(selectedPolicyVersions.get(0));
		}
	}

	private void exportSingleVersion(PolicyVersion policyVersion) {
		try {
			// The call serves as a permission check: a PermissionSecurityException shows access
			// denied for the repository owner's label and stops the export before any dialog
			// opens.
			PermissionUtil.isDocumentReadOnly(context, policyVersion.getPolicyRepository().getOwner(), policyVersion.getDocumentType());
		} catch (PermissionSecurityException e1) {
			context.showAccessDenied(policyVersion.getPolicyRepository().getOwner().getLabel(), e1.getPermission());
			return;
		}

		PolicyFileChooser fileChooser = new PolicyFileChooser(context, policyVersion == null ? "" : policyVersion.toString(), policyVersion
				.getDocumentType().toString()) {
			protected void performTask() {
				// Runs after the user confirms a file in the save dialog; cancelling never reaches
				// this.
				exportPolicyVersion(getSelectedFile(), policyVersion);
			}
		};

		fileChooser.showSaveDialog(context.getMainWindow());
	}

	private void exportPolicyVersion(final File selectedFile, final PolicyVersion policyVersion) {
		// Support documents must be loaded first, because the resource loader built below needs
		// them.
		PolicyVersionSupportDocumentDataStore.create(strategy.getSitePolicySession(), context, policyVersion, new AsynchronousCallback() {
			public void dataLoaded(Object data) {
				final SupportDocumentDataStore sdds = (SupportDocumentDataStore) data;
				strategy.getSitePolicySession().executeAsynchronous(context, new AsynchronousCall() {

					public Object execute() throws Exception {
						// The chosen file passes through the session's checkFileExtension, and
						// only its absolute path is used from then on.
						String fileToSave = strategy.getSitePolicySession().checkFileExtension(selectedFile).getAbsolutePath();
						return new CpePanel(getResourceLoader(fileToSave, policyVersion, sdds));
					}

					public void updateUI(Object result) {
						if (result != null) {
							CpePanel cpePanel = (CpePanel) result;
							// The panel exists only to load the version through its loader; saving
							// writes through the delegating store to the chosen file, and dispose
							// releases it right afterward.
							cpePanel.loader.getPolicyDataStore().saveCensoredPolicy((Policy) (Object) cpePanel.getPolicyDomPolicy());
							cpePanel.dispose();
							JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(), I18n.getInstance().getI18n(
									"iss.document.policy.export.message", policyVersion, selectedFile), I18n.getInstance().getI18n(
									"iss.document.policy.export.title"), JOptionPane.INFORMATION_MESSAGE);
						}
					}

					public void onException(Throwable e) {
						context.showError(e);
					}

				});
			}

			public void error(Throwable t) {
				context.showError(t);
			}
		});
	}

	public AbstractResourceLoader getResourceLoader(String fileName, PolicyVersion policyVersion, SupportDocumentDataStore sdds)
			throws ResourceLoadingException {
		// The read-only flag is always true here, so the parameters always end with "--readOnly".
		StartupParameters startUpArgs = getCpeCommandLineParams(policyVersion.getPolicy().getDocumentType(), true);
		PolicyDataStore pds = createPolicyDataStore(fileName, policyVersion);
		SchemaDataStore sds = new FileSchemaDataStore(startUpArgs);

		return new ResourceLoader(pds, sds, sdds, startUpArgs);
	}

	protected PolicyDataStore createPolicyDataStore(String fileName, PolicyVersion policyVersion) throws ResourceLoadingException {
		// Wraps a file store on the chosen path and a store over the version's binary data into
		// one DelegatingPolicyDataStore; subclasses can override this to supply another store.
		FilePolicyDataStore savePolicyDataStore = new FilePolicyDataStore(context.getMainWindow(), fileName, false);
		BinaryDataPolicyDataStore loadPolicyDataStore = new BinaryDataPolicyDataStore(context, policyVersion.getBinaryData());
		return new DelegatingPolicyDataStore(savePolicyDataStore, loadPolicyDataStore);
	}

	private CommandLineStartupParameters getCpeCommandLineParams(DocumentType docType, boolean isReadOnly) {
		String[] docParams = docType.getCpeParams();
		// Four extra slots follow the document type's own parameters. For example, two type
		// parameters give six entries: both type values, "--cmlRepository", the repository
		// directory, "--prohibitSaveInvalid", then "--readOnly" or an empty string.
		String[] params = new String[docParams.length + 4];
		for (int i = 0; i < docParams.length; i++) {
			params[i] = docParams[i];
		}
		params[docParams.length] = "--cmlRepository";
		params[docParams.length + 1] = context.getSiteProtectorRepository().getCmlRepositoryDir();
		params[docParams.length + 2] = "--prohibitSaveInvalid";
		if (isReadOnly) {
			params[docParams.length + 3] = "--readOnly";
		} else {
			params[docParams.length + 3] = "";
		}
		CommandLineStartupParameters cpeParams = new CommandLineStartupParameters(params);
		return cpeParams;
	}
}
