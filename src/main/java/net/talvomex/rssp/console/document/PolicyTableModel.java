package net.talvomex.rssp.console.document;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import net.talvomex.gui.table.SelectionTrackable;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.utils.AsynchronousCallback;
import net.talvomex.rssp.utils.ObjectCacheListener;
import net.talvomex.rssp.utils.ReferenceProxy;

/**
 * Table model for displaying a list of policies.
 *
 */
public class PolicyTableModel extends AbstractTableModel implements SelectionTrackable,
        ObjectCacheListener {
    /**
     * Column indexes; getColumnCount returns 7 and getColumnName and getValueAt switch on these,
     * so all three must change together.
     */
    public static final int POLICY_TYPE = 0;

    public static final int NAME_COLUMN = 1;

    public static final int LATEST_VERSION = 2;

    public static final int AGENT_VERSION_COLUMN = 3;

    public static final int AGENT_MODE_COLUMN = 4;

    public static final int LAST_MODIFIED_COLUMN = 5;

    public static final int LAST_MODIFIED_BY_COLUMN = 6;

    private SitePolicySession session;

    private List<Policy> policies = new ArrayList<Policy>(0);

    private PolicyRepository policyRepository;

    private TabContext context;

    @Override
    public int getRowCount() {
        return policies.size();
    }

    @Override
    public int getColumnCount() {
        return 7;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
        case POLICY_TYPE:
            return I18n.getInstance().getI18n("iss.document.policy.type");
        case NAME_COLUMN:
            return I18n.getInstance().getI18n("iss.document.policy.name");
        case LATEST_VERSION:
            return I18n.getInstance().getI18n("iss.document.policy.latest.version");
        case AGENT_VERSION_COLUMN:
            return I18n.getInstance().getI18n("iss.document.policy.agentVersions");
        case AGENT_MODE_COLUMN:
            return I18n.getInstance().getI18n("iss.document.policy.agentModes");
        case LAST_MODIFIED_COLUMN:
            return I18n.getInstance().getI18n("iss.document.policy.last.modified");
        case LAST_MODIFIED_BY_COLUMN:
            return I18n.getInstance().getI18n("iss.document.policy.last.modified.by");
        default:
            return I18n.getInstance().getI18n("iss.document.unknown");
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Policy policy = getPolicy(rowIndex);

        switch (columnIndex) {
        case POLICY_TYPE:
            return policy.getDocumentType();
        case NAME_COLUMN:
            return policy.getName();
        case LATEST_VERSION: // will be null if there is no latest version
            // Absent placeholders have no latest version, so they must be tested before
            // getLatestVersion is called.
            return policy.isAbsent() ? null : policy.getLatestVersion().getVersion();

        case AGENT_VERSION_COLUMN: // the agent versions that are compatible with the current Doc Type
            return session.getCurrentSensorType().getDocumentTypeContainer()
                    .getSensorVersionsForTypeMemento(policy.getDocumentTypeMemento());
        case AGENT_MODE_COLUMN: // the agent modes that are compatible with the current Doc Type
            // With no current mode the cell is blank rather than listing modes.
            return session.getCurrentMode() == null ? "" : session.getCurrentSensorType()
                    .getDocumentTypeContainer()
                    .getSensorModesForTypeMemento(policy.getDocumentTypeMemento());

        case LAST_MODIFIED_COLUMN: // will be null if there is no latest version
            return policy.isAbsent() ? null : policy.getLatestVersion().getLastModifiedAt();
        case LAST_MODIFIED_BY_COLUMN:
            if (policy.isAbsent()) {
                return "";
            }
            return policy.getLatestVersion().getLastModifiedBy() != null ? policy.getLatestVersion()
                    .getLastModifiedBy().getName() : "";
        default:
            return "";
        }
    }

    /**
     * @param firstRow The row the caller wants the Policy retrieved for.
     * @return The Policy, may be null.
     */
    public Policy getPolicy(int firstRow) {
        if ((firstRow > -1) && (firstRow < policies.size())) {
            return policies.get(firstRow);
        }

        return null;
    }

    /**
     * Only unregisters from the old session; the new session's listener is added when policies
     * finish loading.
     */
    public void setSitePolicySession(SitePolicySession sitePolicySession, TabContext context) {
        this.context = context;
        if (session != null) {
            session.removeObjectCacheListener(Policy.class, this);
        }

        session = sitePolicySession;
    }

    /**
     * Clear the table of data
     */
    public void clear() {
        // Leaves the cache listener registered; events for other repositories are ignored because
        // policyRepository is now null.
        policies.clear();
        policyRepository = null;
    }

    /**
     * Load the policies for the policy repository selected.
     */
    public void loadPolicies(final TabContext context, final PolicyRepository policyRepository,
            final AsynchronousCallback asynchronousCallback) {

        // The repository is stored only on success, so a failed load leaves the previous
        // repository in place.
        session.loadPolicies(context, policyRepository, new AsynchronousCallback() {
            public void dataLoaded(Object data) {
                PolicyTableModel.this.policyRepository = policyRepository;

                setVisiblePolicies((List<Policy>) data);

                // Listening starts after the list is filled, so cache events only adjust a loaded
                // table.
                session.addObjectCacheListener(Policy.class, PolicyTableModel.this);

                fireTableChanged(new TableModelEvent(PolicyTableModel.this));

                if (asynchronousCallback != null) {
                    asynchronousCallback.dataLoaded(data);
                }
            }

            public void error(Throwable t) {
                if (asynchronousCallback != null) {
                    asynchronousCallback.error(t);
                } else {
                    // Errors go to the caller's callback if one was given, otherwise to the tab's
                    // error display.
                    context.showError(t);
                }
            }
        });

    }

    /**
     * Hidden types are dropped from display but still struck from the current type list, so they
     * never get a placeholder either.
     */
    private void setVisiblePolicies(List<Policy> allPolicies) {
        // keep track of which doc types are applicable
        List<DocumentType> currentDocumentTypes = getCurrentDocTypes();
        policies.clear();

        for (Policy policy : allPolicies) {
            if (!policy.getDocumentType().isHidden()) {
                policies.add(policy);
            }
            // remove this from the list of current doc types to create an "Absent" Policy for
            currentDocumentTypes.remove(policy.getDocumentType());
        }
        // need to create AbsentPolicy objects for all of the remaining types
        for (DocumentType documentType : currentDocumentTypes) {
            // If the doctype is agent only, don't display it in the table. If it is only an agent shown
            // doc type, the user should not be able to modify versions of it from the console
            if (!documentType.isAgentOnlySetting()) {
                // One placeholder per current document type with no stored policy, letting a first
                // version be created from the table.
                policies.add(new AbsentPolicy(policyRepository, documentType));
            }
        }
    }

    /**
     * Get the current policy repository's doc types
     */
    protected List<DocumentType> getCurrentDocTypes() {
        return session.getCurrentDocumentTypes(context);
    }

    /**
     * @see net.talvomex.gui.table.SelectionTrackable#isSelectionTrackingSupported()
     */
    public boolean isSelectionTrackingSupported() {
        return true;
    }

    /**
     * @see net.talvomex.gui.table.SelectionTrackable#getPrimaryKey(int)
     */
    public Object getPrimaryKey(int row) {
        return getPolicy(row);
    }

    /**
     * Cache event listener
     */
    public void added(ReferenceProxy proxy) {
        Policy policy = (Policy) proxy;
        // Only non-global policies of a visible type in the loaded repository are shown; others
        // are ignored.
        if ((!policy.isGlobalObject()) && (policy.getDocumentType() != null)
                && (!policy.getDocumentType().isHidden())
                && (policy.getPolicyRepository() != null)
                && (policy.getPolicyRepository().equals(policyRepository))) {
            // remove an "absent" policy stub object with the same doctype as the
            // added policy object
            policies.remove(new AbsentPolicy(policyRepository, policy.getDocumentType()));
            policies.add(policy);

            fireTableDataChanged();
        }
    }

    /**
     * Cache event listener
     */
    public void removed(ReferenceProxy proxy) {
        // Only policies in the table are handled, so the table is not refreshed for removals
        // elsewhere.
        if (policies.remove(proxy)) {

            // if this was the last occurrence of that doctype, add an "absent" policy stub object
            DocumentType docType = ((Policy) proxy).getDocumentType();
            boolean lastOne = true;
            for (Policy policy : policies) {
                // Placeholders count here too, so a type never gets two placeholders.
                if (policy.getDocumentType().equals(docType)) {
                    lastOne = false;
                    break;
                }
            }
            if (lastOne) {
                policies.add(new AbsentPolicy(policyRepository, docType));
            }

            fireTableDataChanged();
        }
    }

    /**
     * Cache event listener
     */
    public void updated(ReferenceProxy proxy) {
        // no implementation
    }

    public List<Policy> getPolicies() {
        return policies;
    }

    public void setPolicies(List<Policy> policies) {
        this.policies = policies;
    }

}
