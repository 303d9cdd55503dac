/*
 * Backs a four-column Swing table in which each row offers one of an agent's sandboxed policies
 * for migration into a policy repository. The constructor keeps the agent's visible policies that
 * match the requested level, wraps each in a MigrateEntry and sorts the rows by document label.
 * Check-box edits go through entryUpdated, which keeps the shared agentPolicies list in step with
 * the checked rows and notifies its listeners, while updateAll rebuilds that list in one pass.
 * getPolicies then writes each checked row's name onto its policy and returns those policies.
 */
package net.talvomex.rssp.console.document;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.DocumentTypeResolver;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.utils.ReferenceWrapper;

public class MigrateToPolicyRepositoryTableModel extends AbstractTableModel {
    /**
     * Agent whose label becomes the default policy name for a row.
     */
    protected Agent agent;
    /**
     * Rows in display order; a row's index in this list is its table row index.
     */
    protected List<MigrateEntry> entries;
    /**
     * Observable list of the policies currently checked for migration; listeners outside this
     * model learn of changes through fireReferenceUpdate or setReference.
     */
    protected ReferenceWrapper<List<Policy>> agentPolicies;

    protected DocumentTypeResolver docTypeResolver;

    protected PolicyRepository policyRepository;

    public static final int MIGRATE_POLICY_COLUMN	= 0;
    public static final int DOCUMENT_TYPE_COLUMN	= 1;
    public static final int POLICY_NAME_COLUMN		= 2;
    public static final int INHERRIT_FROM_COLUMN	= 3;

    /**
     * globalObjects chooses which policies become rows: true keeps only repository-level types,
     * false keeps only the others, and agent-only settings are skipped in both cases.
     */
    public MigrateToPolicyRepositoryTableModel(DocumentTypeResolver docTypeResolver, Agent agent, PolicyRepository policyRepository, boolean globalObjects){
        this.docTypeResolver = docTypeResolver;
        this.policyRepository = policyRepository;
        this.agent = agent;
        this.agentPolicies = new ReferenceWrapper<List<Policy>>(new ArrayList<Policy>());
        entries = new ArrayList<MigrateEntry>();
        for(Policy policy : agent.getVisibleSandboxedPolicies(docTypeResolver)){
            // For example, with globalObjects false and a type that is not repository-level, false
            // == false holds, so the row is added unless the type is agent-only.
            if(globalObjects == policy.getDocumentType().isRepositoryLevelPolicy() && !policy.getDocumentType().isAgentOnlySetting()){
                // Each entry gets an empty deployment map, so its inherritFrom stays null and the
                // inheriting-from column is blank.
                addEntry(new MigrateEntry(agent, policy, new HashMap<DocumentTypeMemento, PolicyDeployment>()));
            }
        }
        // Sorting after addEntry is harmless because agentPolicies holds policies rather than row
        // indexes.
        Collections.sort(entries, new Comparator<MigrateEntry>(){
            @Override
            public int compare(MigrateEntry e1, MigrateEntry e2) {
                return e1.agentPolicy.getDocumentType().getDocumentLabel().compareTo(e2.agentPolicy.getDocumentType().getDocumentLabel());
            }
        });
    }

    /**
     * Also syncs the shared selection list, so an entry that starts checked is added there at
     * once.
     */
    public void addEntry(MigrateEntry entry){
        entries.add(entry);
        entryUpdated(entry);
    }

    public ReferenceWrapper<List<Policy>> getAgentPolicies(){
        return agentPolicies;
    }

    /**
     * Each checked policy is renamed to the name typed in its row before it is returned; unchecked
     * policies keep their names.
     */
    public List<Policy> getPolicies(){
        List<Policy> policies = new ArrayList<Policy>();
        for(MigrateEntry entry : entries){
            if(entry.migrate){
                entry.agentPolicy.setName(entry.name);
                policies.add(entry.agentPolicy);
            }
        }
        return policies;
    }

    public int getRowCount(){
        return entries.size();
    }

    public int getColumnCount(){
        return 4;
    }

    /**
     * Only the check-box and name columns take edits; values for other columns are ignored.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex){
        if(columnIndex == MIGRATE_POLICY_COLUMN){
            MigrateEntry migrateEntry = entries.get(rowIndex);
            // A forced row ignores edits, and setting the value it already has does nothing and
            // fires no events.
            if(migrateEntry.migrate != (Boolean) aValue && !entries.get(rowIndex).forceSelect){
                migrateEntry.migrate = (Boolean) aValue;
                // Checking a row that has no name fills in the agent label, so the name cell is
                // not left empty.
                if(migrateEntry.name == null || migrateEntry.name.length() == 0){
                    migrateEntry.useDefaultName();
                }
                entryUpdated(migrateEntry);
                fireTableCellUpdated(rowIndex, columnIndex);
            }
        } else if(columnIndex == POLICY_NAME_COLUMN){
            // The text is stored as given, including empty text; no uniqueness check is made here.
            entries.get(rowIndex).name = aValue.toString();
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex){
        MigrateEntry migrateEntry = entries.get(rowIndex);
        // The name cell becomes editable only after its row is checked.
        return (columnIndex == MIGRATE_POLICY_COLUMN && !migrateEntry.forceSelect) || (columnIndex == POLICY_NAME_COLUMN && migrateEntry.migrate);
    }

    public Class<?> getColumnClass(int columnIndex){
        // Returning Boolean.class makes JTable render and edit this column as a check box.
        if(columnIndex == MIGRATE_POLICY_COLUMN) return Boolean.class;
        return super.getColumnClass(columnIndex);
    }

    public String getColumnName(int column){
        switch(column){
            case MIGRATE_POLICY_COLUMN:  return I18n.getInstance().getI18n("MigrateToPolicyRepositoryPolicyTableModel.importPolicy");
            case DOCUMENT_TYPE_COLUMN:   return I18n.getInstance().getI18n("MigrateToPolicyRepositoryPolicyTableModel.policyType");
            case POLICY_NAME_COLUMN:     return I18n.getInstance().getI18n("MigrateToPolicyRepositoryPolicyTableModel.policyName");
            case INHERRIT_FROM_COLUMN:    return I18n.getInstance().getI18n("MigrateToPolicyRepositoryPolicyTableModel.inheritingFrom");
            default:                    return I18n.getInstance().getI18n("iss.document.unknown");
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex){
        switch(columnIndex){
            case MIGRATE_POLICY_COLUMN:  return entries.get(rowIndex).migrate;
            case DOCUMENT_TYPE_COLUMN:   return entries.get(rowIndex).agentPolicy.getDocumentType();
            case POLICY_NAME_COLUMN:     return entries.get(rowIndex).name;
            case INHERRIT_FROM_COLUMN:   return entries.get(rowIndex).inherritFrom;
            // Any index outside 0 to 3 returns a placeholder string.
            default:                     return "Unknown Column";
        }
    }

    /**
     * Adds or removes the entry's policy from the shared list according to its migrate flag, then
     * notifies listeners of agentPolicies.
     */
    protected void entryUpdated(MigrateEntry entry){
        if(entry.migrate) {
            agentPolicies.getReference().add(entry.agentPolicy);
        } else {
            agentPolicies.getReference().remove(entry.agentPolicy);
        }
        agentPolicies.fireReferenceUpdate();
    }

    /**
     * True when the count of checked policies equals the row count, for example 3 rows with 3
     * checked.
     */
    public boolean areAllSelected(){
        return agentPolicies.getReference().size() == entries.size();
    }

    /**
     * Rebuilds the selection list from scratch; forced rows keep their flag but are still listed
     * when checked.
     */
    public void updateAll(boolean migrate){
        List<Policy> agnetPolcies = new ArrayList<Policy>(entries.size());
        for(MigrateEntry entry : entries){
            if(!entry.forceSelect){
                entry.migrate = migrate;
                // Unlike setValueAt, this gives the agent label to every unnamed non-forced row,
                // whether it is being checked or unchecked.
                if(entry.name == null || entry.name.length() == 0) entry.name = agent.getLabel();
            }
            if(entry.migrate) agnetPolcies.add(entry.agentPolicy);
        }
        // Replaces the list rather than editing it in place, so holders of agentPolicies see the
        // new list through the wrapper.
        agentPolicies.setReference(agnetPolcies);
        fireTableDataChanged();
    }


    /**
     * One table row: the policy, its editable name, its check flag, the deployment target it
     * inherits from, and whether the row is locked.
     */
    protected static class MigrateEntry{
        Policy agentPolicy;
        String name;
        Boolean migrate;
        DeploymentTarget  inherritFrom;
        /**
         * True for agent-only setting types; such rows start checked, carry the agent label and
         * cannot be unchecked.
         */
        boolean forceSelect;

        private Agent agent;

        public MigrateEntry(Agent agent, Policy policy, Map<DocumentTypeMemento, PolicyDeployment> deployments){
            this.agent = agent;
            // The deployment is looked up by the policy's type memento; when there is no match,
            // inherritFrom stays null.
            PolicyDeployment deployment = deployments.get(policy.getDocumentType().getTypeMemento());
            if(deployment != null) inherritFrom = deployment.getDeploymentTarget();
            forceSelect = policy.getDocumentType().isAgentOnlySetting();
            agentPolicy = policy;
            migrate = forceSelect;
            name = "";
            if(forceSelect) useDefaultName();
        }

        public void useDefaultName(){
            name = agent.getLabel();
        }
    }
}
