package net.talvomex.rssp.console.document;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.MultiItemPanel;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.exceptions.DeleteWithConstraintException;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;

/**
 * Shared delete flow: a permission check, a confirmation, then a delete with a history check,
 * followed by a second confirmation if history exists.
 */
public abstract class AbstractDeletePolicyAction<T> extends BlockableTabAppAction {

    protected RepositoryActionContextStrategy strategy;

    public AbstractDeletePolicyAction(String name, TabContext context, RepositoryActionContextStrategy strategy) {
        super(name, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DELETE), context);
        this.strategy = strategy;
        // Enabled only while at least one item is selected.
        addActionEnabler(new ActionEnabler() {
            public boolean shouldEnable() {
                return getSelected().size() >= 1;
            }
        });
    }

    protected abstract List<T> getSelected();

    /**
     * Returns the document type of the given item.
     *
     * @param t  the policy to which this action applies.
     * @return the document type
     */
    protected abstract DocumentType getDocumentType(T t);

    /**
     * Deletes the given list of T. Called with true first, and with false once the user
     * has confirmed deletion despite existing deployment history.
     *
     * @param policies the list of T to delete
     * @param withHistory true on the first attempt, false after the history warning was confirmed
     */
    protected abstract void deletePolicies(List<T> policies, boolean withHistory);

    /**
     * Defines the title for the delete message dialog.
     *
     * @return the title of the message dialog
     */
    protected abstract String getConfirmTitle();

    /**
     * Defines the main message for the delete message dialog.
     *
     * @return the message
     */
    protected abstract String getConfirmMessage();

    /**
     * Defines the delete history message for the delete message dialog.
     *
     * @return the history message
     */
    protected abstract String getHistoryMessage();

    /**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent actionEvent) {
        // handle the common permission check for any action that deletes a policy
        List<Policy> selectedPolicies = strategy.getSelectedPolicies();
        // Any one policy that is not writeable aborts the whole action after showing access
        // denied.
        for (Policy policy : selectedPolicies) {
            try {
                // Needs a non-null repository on every selected policy.
                PermissionUtil.verifyDocumentWriteable(context, policy.getPolicyRepository().getOwner(), policy.getDocumentTypeMemento());
            } catch (PermissionSecurityException pse) {
                context.showAccessDenied(pse.getPermission());
                return;
            }
        }

        List<T> ts = getSelected();

        int rc = JOptionPaneMultiLine.showConfirmDialog(
                context.getMainWindow(),
                createConfirmationMessage(ts, getConfirmMessage()),
                I18n.getInstance().getI18n(getConfirmTitle()),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.INFORMATION_MESSAGE);

        if (rc == JOptionPane.YES_OPTION) {
            deletePolicies(ts, true);
        }
    }

    protected SitePolicySession getSitePolicySession() {
       return strategy.getSitePolicySession();
    }

    /**
     * Handles errors that occur during a delete operation.  Currently support the
     * display of messages warning of outstanding deployments or history.
     *
     * @param policies the list of selected policies
     * @param t the delegate exception
     */
    protected void handleError(final List<T> policies, Throwable t) {
        if (t instanceof DeleteWithConstraintException) {
            DeleteWithConstraintException de = (DeleteWithConstraintException) t;
            switch (de.getConstraintType()) {
                // Outstanding deployments block the delete; the dialog is informational only.
                case DEPLOYMENT:
                    JOptionPaneMultiLine.showConfirmDialog(
                            context.getMainWindow(),
                            createConfirmationMessage(de.getOffendingObjects(), "iss.document.cannot.delete.policy.version.message"),
                            I18n.getInstance().getI18n("iss.document.cannot.delete.policy.version.title"),
                            JOptionPane.DEFAULT_OPTION,
                            JOptionPane.ERROR_MESSAGE);
                    break;
                // History needs a second confirmation. After it, the retry passes false, so this
                // branch should not repeat endlessly.
                case DEPLOYMENT_HISTORY:
                    int rc = JOptionPaneMultiLine.showConfirmDialog(
                            context.getMainWindow(),
                            createConfirmationMessage(de.getOffendingObjects(), getHistoryMessage()),
                            I18n.getInstance().getI18n(getConfirmTitle()),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.INFORMATION_MESSAGE);
                    if (rc == JOptionPane.YES_OPTION) {
                        deletePolicies(policies, false);
                    }
                    break;
            }
        } else {
            context.showError(t);
        }
    }

    /**
     * Utility method to construct and return a JPanel that renders a JList of the selected
     * objects.  By default the list uses a DefaultListCellRenderer.  Subclasses can overridde to alter the
     * rendering and provide another panel to display to the user.
     *
     * @param policies the list of policies to delete
     * @param msg the warning messate
     * @return a panel with the warning text and the list
     */
    protected JPanel createConfirmationMessage(List<T> policies, String msg) {
        ListCellRenderer renderer = new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Each list value must be a T, and getDocumentType must not return null for it, or
                // rendering fails.
                setIcon(getDocumentType((T) value).getIcon(context.getCmlRepository()));
                return this;
            }
        };

        String title = I18n.getInstance().getI18n(msg);
        return new MultiItemPanel(title, policies, renderer, 10);
    }
}
