/*
 * Shows the differences between two policy versions by opening a diff view in a new tab. The
 * enabler allows one or two selected versions, and a pair must share a document type.
 * actionPerformed checks read permission on each selected version. It then orders a pair by
 * last-modified date or, for a single selection, asks the user through a chooser dialog, and hands
 * both versions to doDiff. doDiff makes sure both versions have their binary data loaded before it
 * navigates.
 */
package net.talvomex.rssp.console.document;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.TabContextAsynchronousCallback;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;

/**
 * Shows the differences between two policy versions
 */
public class DiffPolicyAction extends BlockableTabAppAction {

    /**
     * Read again on every enabler check and action run, so it always reflects the current
     * selection and site policy session.
     */
    private RepositoryActionContextStrategy strategy;

    /**
     * Constructs the action
     * 
     * @param ctx
     *            The {@link TabContext}
     * @param theStrategy
     *            The strategy that provides the selected {@link PolicyVersion}s
     */
    public DiffPolicyAction(TabContext ctx, RepositoryActionContextStrategy theStrategy) {
        super(I18n.getInstance().getI18n("iss.document.diff"), ImageManager.getInstance().getSmallIcon(
                ImageManager.ICON_DIFF_POLICY), ctx);
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n("iss.document.diff.description"));

        this.strategy = theStrategy;
        // Enable for one or two selected versions of the same document type
        addActionEnabler(new ActionEnabler() {
            // Sizes 1 and 2 pass the range test. The type comparison runs only when the size is
            // exactly 2, so get(1) is never reached with one entry. For example, two versions of
            // different document types disable the action, as do zero or three selections.
            public boolean shouldEnable() {
                List<PolicyVersion> selectedVersions = strategy.getSelectedPolicyVersions();
                return (selectedVersions.size() >= 1 && selectedVersions.size() <= 2)
                        && ((selectedVersions.size() != 2) || selectedVersions.get(0).getDocumentType().equals(
                                selectedVersions.get(1).getDocumentType()));
            }
        });
    }

    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent event) {
        List<PolicyVersion> selectedVersions = strategy.getSelectedPolicyVersions();

        // verify the user can read the version(s) they've selected.
        PolicyVersion policyVersion = selectedVersions.get(0);
        // A PermissionSecurityException here means the user may not read the version; the owner's
        // label is shown with the denied permission, and the method returns before any diff or
        // dialog.
        try {
            PermissionUtil.isDocumentReadOnly(context, policyVersion.getPolicyRepository().getOwner(), policyVersion
                    .getDocumentType());
        } catch (PermissionSecurityException pse) {
            context.showAccessDenied(policyVersion.getPolicyRepository().getOwner().getLabel(), pse.getPermission());
            return;
        }

        // check read permission on the 2nd version
        if (selectedVersions.size() == 2) {
            PolicyVersion policyVersion1 = selectedVersions.get(1);
            // The same read check is applied to the second version, so both must pass before
            // anything is sorted or compared.
            try {
                PermissionUtil.isDocumentReadOnly(context, policyVersion1.getPolicyRepository().getOwner(), policyVersion1
                        .getDocumentType());
            } catch (PermissionSecurityException pse) {
                context.showAccessDenied(policyVersion1.getPolicyRepository().getOwner().getLabel(), pse.getPermission());
                return;
            }

            // Sorts the strategy's list in place, ascending by last-modified date, so the earlier
            // version becomes the source and the later the modified one. A version with no date
            // sorts first: if pv1 has null and pv2 a date, compare returns -1.
            Collections.sort(selectedVersions, new Comparator<PolicyVersion>() {
                public int compare(PolicyVersion pv1, PolicyVersion pv2) {

                    Date d1 = pv1.getLastModifiedAt();
                    Date d2 = pv2.getLastModifiedAt();
                    // versions without a modification date sort first
                    return d1 == null ? d2 == null ? 0 : -1 : d2 == null ? 1 : d1.compareTo(d2);
                }
            });
            doDiff(selectedVersions.get(0), selectedVersions.get(1));
        } else {
            // pop up the selection panel

            selectedVersions.get(0).getDocumentType();
            // The panel receives the same list that doDiff later reads at indexes 0 and 1 after
            // OK.
            DiffPolicyChooserPanel chooserPanel = new DiffPolicyChooserPanel(context, strategy.getSitePolicySession(),
                    selectedVersions);

            StandardDialog dialog = StandardDialog.createOkCancelHelp(context.getMainWindow(), chooserPanel, null, null);

            // The panel's verifier is installed on the dialog, so the panel's own checks decide
            // whether OK is accepted.
            dialog.setInputVerifier(chooserPanel.getInputVerifier());
            dialog.setTitle(I18n.getInstance().getI18n("DiffPolicyChooserPanel.title"));
            // Only OK leads to a diff; any other result ends the action with no navigation.
            if (dialog.showDialog() == StandardDialog.OK_OPTION) {
                doDiff(selectedVersions.get(0), selectedVersions.get(1));
            }
        }
    }

    /**
     * Re-entrant: if either version lacks binary data, both are requested together and the
     * callback calls doDiff again with the same pair. That second call finds the data loaded and
     * navigates.
     */
    public void doDiff(final PolicyVersion sourceVersion, final PolicyVersion modVersion) {
        // Get the site policy session
        SitePolicySession sps = strategy.getSitePolicySession();

        // Get the actual binary info for the version
        // Make sure the versions are loaded
        if (!sourceVersion.isBinaryDataLoaded() || !modVersion.isBinaryDataLoaded()) {
            // Load the data from the remote application
            sps.loadBinaryData(context, Arrays.asList(new PolicyVersion[] {sourceVersion, modVersion}),
                    new TabContextAsynchronousCallback(context) {
                        // Implementation of dataLoaded
                        public void dataLoaded(Object data) {

                            // redo the diff
                            doDiff(sourceVersion, modVersion);
                        }
                    });

            // Returning here keeps the tab from opening before the data arrives; navigation
            // happens only on the callback's second pass.
            return;
        }

        context.navigateInNewTab(new DiffPolicyVersionNavObject(sourceVersion, modVersion, strategy.getSitePolicySession()),
                true);

    }

    /**
     * Shows the CPE panel in a separate window, that can be stretched larger than the console content area.
     * 
     * @param sourceVersion
     *            the source version
     * @param modVersion
     *            the modified version
     */
    @SuppressWarnings("serial")
    private void showCpePanelInWindow(PolicyVersion sourceVersion, PolicyVersion modVersion) {
        // The controller is built from the edit-policy factory's class name and is disposed by the
        // window listener once the frame closes, tying its lifetime to the window.
        final DiffPolicyContentController controller = new DiffPolicyContentController(EditPolicyContentControllerFactory.class
                .getName(), context);

        JPanel outterPanel = new JPanel(new BorderLayout());
        JPanel labelPanel = new JPanel(new GridLayout(1, 1));
        labelPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JLabel label = new JLabel(I18n.getInstance().getI18n("DiffPolicyAction.dialog.label"));
        labelPanel.add(label);

        // The label's icon comes from the source version's document type, resolved against the
        // repository for the session's site.
        label.setIcon(sourceVersion.getDocumentType().getIcon(context.getCmlRepository(strategy.getSitePolicySession().getSiteMemento())));

        outterPanel.add(labelPanel, "North");

        outterPanel.add(controller.getView());

        final JFrame frame = new JFrame(I18n.getInstance().getI18n("DiffPolicyAction.dialog.title",
                new Object[] {sourceVersion, modVersion}));

        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                controller.dispose();
            }
        });

        frame.add(outterPanel);

        ImageIcon icon = ImageManager.getInstance().getImage("iss_logo_no_shadow.gif");
        frame.setIconImage(icon.getImage());

        // The frame copies the main window's current size at opening time.
        frame.setSize(context.getMainWindow().getSize());

        frame.setVisible(true);

        // View state is applied only after the frame is shown, using the same kind of navigation
        // object that doDiff passes to the new tab.
        controller.setViewStateFrom(new DiffPolicyVersionNavObject(sourceVersion, modVersion, strategy.getSitePolicySession()));
    }

}
