/*
 * Edits a central-response policy document inside a global CPE panel obtained from the site policy
 * session. The deployment response collection is passed to that panel under the
 * "deploymentResponses" key. Construction adds import and export buttons, bound to the view's
 * actions, to the title panel. A wrapping progress tracker forwards progress and, when loading is
 * done, re-enables the parent tree pane and both buttons and records the policy key if the
 * document was forced dirty. Panel disposal is gated by the ready-to-be-disposed flag.
 */
package net.talvomex.rssp.console.document;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;

import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.CpePanelProgressTracker;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.centralResponse.CentralResponsePanel;
import net.talvomex.rssp.console.centralResponse.DeploymentResponseCollection;
import net.talvomex.rssp.entity.policy.PolicyKey;

public class EditCentralResponseObjectContentController extends EditPolicyContentController {

    public static final String DEPLOYMENT_RESPONSES = "deploymentResponses";
    /**
     * Starts false, so disposeCpePanel refuses disposal until setReadyToBeDisposed(true) is
     * called.
     */
    private boolean isReadyToBeDisposed;
    private DeploymentResponseCollection deploymentResponseCollection;
    protected CentralResponsePanel parentPanel;
    /**
     * Accumulates distinct keys of forced-dirty policies across panel loads until
     * resetforcedDirtyPolicyKeyList clears it.
     */
    protected Collection<PolicyKey> forcedDirtyPolicyKeyList;
    protected JButton importButton;
    protected JButton exportButton;

    public EditCentralResponseObjectContentController(String id, TabContext tabContext,
      DeploymentResponseCollection response){
        super(id, tabContext);
        deploymentResponseCollection = response;
        isReadyToBeDisposed = false;
        // Buttons are added before the key list exists; the list is created on the next line, well
        // before any tracker done() call can use it.
        addImportExportPanel();
        forcedDirtyPolicyKeyList = new ArrayList<PolicyKey>();
    }

    public EditCentralResponseObjectContentController(String id, TabContext tabContext,
      DeploymentResponseCollection response, CentralResponsePanel parentPanel) {
        // parentPanel is assigned only after the delegated constructor has finished, so it is
        // still null while the buttons are being added.
        this(id, tabContext, response);
        this.parentPanel = parentPanel;
    }

    protected boolean disposeCpePanel(CpePanel panel) {
        // When the flag is set, the result of disposing the global panels is returned; otherwise
        // false is returned and the panel is kept.
        if(isReadyToBeDisposed())
            return sitePolicySession.disposeGlobalPanels();
        else
            return false;
    }

    protected CpePanel createCpePanel(DocumentProgressTracker progressTracker)
        throws ResourceLoadingException {

        // The caller's tracker is wrapped so that completion also re-enables this controller's
        // controls.
        return sitePolicySession.getGlobalPanel(
            context,
            getLastSavedVersion().getPolicy(),
            new CentralResponseDocumentProgressTracker(progressTracker),
            Collections.singletonMap(DEPLOYMENT_RESPONSES, deploymentResponseCollection),
            getInitialContent(),
            readOnly);
    }

    public boolean isReadyToBeDisposed() {
        return isReadyToBeDisposed;
    }

    public void setReadyToBeDisposed(boolean readyToBeDisposed) {
        isReadyToBeDisposed = readyToBeDisposed;
    }

    /**
     * Adapts DocumentProgressTracker to the CPE tracker interface and adds completion side effects
     * tied to the enclosing controller.
     */
    class CentralResponseDocumentProgressTracker implements CpePanelProgressTracker{

        DocumentProgressTracker tracker;

        public CentralResponseDocumentProgressTracker (DocumentProgressTracker documentProgressTracker){
            this.tracker = documentProgressTracker;
        }

        public void setProgress(int i) {
            // The message-less variant forwards an empty string as the message.
            this.tracker.setProgress("", i);
        }

        public void setProgress(String s, int i) {
            this.tracker.setProgress(s, i);
        }

        public void done() {
            this.tracker.done();
            // The tree pane is re-enabled only when the four-argument constructor supplied a
            // parent panel.
            if(parentPanel != null){
                parentPanel.enableTreePane();
            }
            // Both buttons always exist at this point because the constructor creates them.
            exportButton.setEnabled(true);
            importButton.setEnabled(true);
            // The key comes from the last saved version's policy, and the contains check keeps it
            // from being added twice.
            if(forcedDirty) {
                PolicyKey key = getLastSavedVersion().getPolicy().getKey();
                if(! forcedDirtyPolicyKeyList.contains(key))
                    forcedDirtyPolicyKeyList.add(key);
            }
        }
    }

    /**
     * Returns the live list itself, so callers see later additions and the effect of a reset.
     */
    public Collection<PolicyKey> getforcedDirtyPolicyKeyList(){
        return this.forcedDirtyPolicyKeyList;
    }

    public void resetforcedDirtyPolicyKeyList(){
        this.forcedDirtyPolicyKeyList.clear();
    }

    public Action getImportAction() {
        // The action is looked up by key in the view's action map at construction time.
        return getView().getActionMap().get("iss.document.import");
    }

    public Action getExportAction() {
        return getView().getActionMap().get("iss.document.export");
    }

    protected void addImportExportPanel() {
        importButton = new JButton(getImportAction());
        exportButton = new JButton(getExportAction());
        JButton[] buttons = {importButton, exportButton};

        for(JButton button : buttons) {
            button.setBorderPainted(true);
            button.setRolloverEnabled(true);
            // Each button gets a 5-pixel margin and an empty border with 2 pixels on the left and
            // 5 on the right before it is added to the title panel.
            button.setMargin(new Insets(5, 5, 5, 5));
            button.setOpaque(false);
            button.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 5));
            titlePanel.add(button);
        }
    }
}
