/*
 * Imports a policy file from disk into the edited document. actionPerformed asks the session
 * asynchronously for the repository used by the deployment target, checks write permission against
 * that repository's owner, and then opens a file chooser whose performTask imports the chosen
 * file. importNewPolicyVersion checks namespace and schema version, reads the bytes and passes
 * them to the subclass's importPolicyVersion. Read and parse failures are rewrapped as
 * ResourceLoadingException and shown through the tab context.
 */
package net.talvomex.rssp.console.document;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.policy.CmlPolicy;
import net.talvomex.policy.PolicyParseException;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.utils.AsynchronousCallback;
import net.talvomex.util.FileUtil;

import org.jdom.JDOMException;

public abstract class AbstractImportPolicyContentAction extends
        BlockableTabAppAction {
    
    public AbstractImportPolicyContentAction(String name, Icon icon, TabContext context) {
        super(name, icon, context);
    }

    /**
     * The callback runs the permission check and chooser once the repository arrives; a lookup
     * failure is shown through the context instead.
     */
    public void actionPerformed(ActionEvent e) {
        getSitePolicySession().getPolicyRepositoryUsedBy(context,
                getDeploymentTarget(), new AsynchronousCallback() {
                    public void dataLoaded(Object data) {
                        PolicyRepository repository = (PolicyRepository) data;
                        checkPermissionAndImport(repository);
                    }
                    public void error(Throwable t) {
                        AbstractImportPolicyContentAction.this.context.showError(t);
                    }});
    }

    /**
     * If write permission is denied, the chooser is never opened and an access-denied notice is
     * shown instead.
     */
    private void checkPermissionAndImport(PolicyRepository repository) {
        try {
            PermissionUtil.verifyDocumentWriteable(context,
                    repository.getOwner(), getDocumentType().getTypeMemento());

            // Anonymous chooser that titles its dialog with this action's title and imports the
            // selection when the user confirms.
            PolicyFileChooser pfc = new PolicyFileChooser(context, null) {
                protected JDialog createDialog(Component parent) throws HeadlessException {
                    JDialog d = super.createDialog(parent);
                    d.setTitle(AbstractImportPolicyContentAction.this.getTitle());
                    return d;
                }
                
                protected void performTask() {
                    try {
                        File importedFile = this.getSelectedFile();
                        // A missing file shows an error dialog naming its absolute path and
                        // imports nothing.
                        if(importedFile.exists()) {
                            AbstractImportPolicyContentAction.this.importNewPolicyVersion(importedFile);
                        } else {
                            JOptionPaneMultiLine
                                    .showMessageDialog(
                                            this,
                                            I18n
                                                    .getInstance()
                                                    .getI18n(
                                                            "iss.document.policy.createNew.import.fileNotFound.message",
                                                            new Object[] { importedFile
                                                                    .getAbsolutePath() }),
                                            I18n
                                                    .getInstance()
                                                    .getI18n(
                                                            "iss.document.policy.createNew.import.fileNotFound.title"),
                                            JOptionPane.ERROR_MESSAGE);
                        }
                    } catch(ResourceLoadingException rle) {
                        context.showError(rle);
                    }
                }};

            pfc.showOpenDialog(context.getMainWindow());
        } catch(PermissionSecurityException e1) {
            context.showAccessDenied(e1.getPermission());
        }
    }
    
    /**
     * The compatibility check runs before the file is read, so an incompatible file never reaches
     * importPolicyVersion. Encoding, I/O and XML failures are wrapped with the document label.
     */
    public void importNewPolicyVersion(File importedFile) throws ResourceLoadingException {
        DocumentType typeToImport = getDocumentType();
        try {
            checkCompatibility(importedFile, typeToImport);
            importPolicyVersion(FileUtil.readFile(importedFile));
        } catch(UnsupportedEncodingException e) {
            throw new ResourceLoadingException(typeToImport.getDocumentLabel(),
                    e.getMessage(), e);
        } catch(IOException e) {
            throw new ResourceLoadingException(typeToImport.getDocumentLabel(),
                    e.getMessage(), e);
        } catch(JDOMException e) {
            throw new ResourceLoadingException(typeToImport.getDocumentLabel(),
                    e.getMessage(), e);
        }
    }
    
    protected abstract String getTitle();

    protected abstract SitePolicySession getSitePolicySession();

    protected abstract DocumentType getDocumentType();

    protected abstract void importPolicyVersion(byte[] policyBytes);

    protected abstract DeploymentTarget getDeploymentTarget();
    
    /**
     * Checks the namespace first and the schema version second, so a file wrong in both reports
     * the namespace. A file that cannot be parsed also reports the namespace message.
     */
    protected void checkCompatibility(File importedFile, DocumentType typeToImport)
            throws ResourceLoadingException, IOException, JDOMException {
        String errorMessage = null;
        try {
            CmlPolicy cmlPolicy = new CmlPolicy(importedFile);
            if (!typeToImport.getTypeMemento().getNamespace()
                    .equals(cmlPolicy.getNamespace())) {
                errorMessage = I18n.getInstance().getI18n(
                        "ImportDocument.incompatibleNamespace",
                        importedFile.getName(),
                        typeToImport.getDocumentLabel());
            } else if(!cmlPolicy.isCompatibleWith(typeToImport.getTypeMemento()
                    .getSchemaVersion())) {
                errorMessage = I18n.getInstance().getI18n(
                        "ImportDocument.incompatibleSchemaVersion",
                        importedFile.getName(),
                        typeToImport.getDocumentLabel());
            }
        } catch(PolicyParseException e) {
            // An unparsable file is reported as an incompatible namespace.
            errorMessage = I18n.getInstance().getI18n(
                    "ImportDocument.incompatibleNamespace",
                    importedFile.getName(),
                    typeToImport.getDocumentLabel());
        }

        if(errorMessage != null) {
            // The same localized message is passed as both constructor arguments.
            throw new ResourceLoadingException(errorMessage, errorMessage);
        }
    }
}
