/*
 * Merges the selected local policy repository into the repository its group inherits, as a chain
 * of three asynchronous steps that start after an OK/Cancel confirmation. First the session loads
 * global objects for both repositories. Then GlobalObjectImporter merges the local global objects
 * against the parent's. Last, session.mergeRepositories applies the merged set together with the
 * importer's transformer. On success the object session drops the cached local repository and its
 * policies, merges modified policies, applies new and removed deployments, and the tree re-expands
 * at the group node. The action is enabled only while a non-site-level RepositoryNode is selected.
 */
package net.talvomex.rssp.console.document;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.utils.AsynchronousCallback;
import net.talvomex.rssp.utils.ObjectCache;
import net.talvomex.rssp.utils.ObjectSession;
import net.talvomex.rssp.utils.ReferenceProxy;

/**
 * Merges the parent (inherited) repository with the local (non-inherited) repository.
 */
public class MergePolicyRepositoryAction extends BlockableTabAppAction {

    /**
     * Supplies the selected tree node, the site policy session and the tree models used after the
     * merge.
     */
    private DocumentTreeController controller;

    /**
     * Constructor.
     * @param context TabContext needed for all action classes
     */
    public MergePolicyRepositoryAction(TabContext context, DocumentTreeController controller) {

        super(I18n.getInstance().getI18n("iss.document.merge.repository"), context);
        this.controller = controller;
        // Enables the action only when getPolicyRepository returns a repository that is not site
        // level; any other selection, including none, disables it.
        addActionEnabler(new ActionEnabler() {
            public boolean shouldEnable() {
                PolicyRepository policyRepository = getPolicyRepository();
                return policyRepository != null && ! policyRepository.isSiteLevel();
            }
        });
    }

    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent e) {

        // The cast relies on the enabler having confirmed that the selection is a RepositoryNode.
        final RepositoryNode repositoryNode =
                (RepositoryNode) controller.getGroupingTree().getSelectedTreeNode();
        final PolicyRepository policyRepository = repositoryNode.getPolicyRepository();
        // Resolved from the group deployment node two levels above the repository node, before the
        // dialog so it can be named in the message.
        final PolicyRepository parentRepository = getParentRepository(repositoryNode);
        StandardDialog dlg = StandardDialog.createOkCancelHelp(context.getMainWindow(),
                I18n.getInstance().getI18n("MergePolicyRepositoryAction.msg", new Object[]{parentRepository}),
                I18n.getInstance().getI18n("MergePolicyRepositoryAction.title"),
                context.getHelpAction(getClass(), "mergeRepositories"));

        int confirm = dlg.showDialog();
        // Cancel or closing the dialog leaves everything unchanged.
        if (StandardDialog.OK_OPTION != confirm) {
            return;
        }

        final SitePolicySession session = controller.getSitePolicySession();
        // Step one: the callback receives a map from repository to its global object versions,
        // holding entries for both parent and local repository.
        session.getRepositoryMergeData(context, parentRepository, policyRepository,
                new AsynchronousCallback() {
                    @SuppressWarnings("unchecked")
                    public void dataLoaded(Object data) {
                        Map<PolicyRepository, List<PolicyVersion>> globalObjectMap =
                                (Map<PolicyRepository, List<PolicyVersion>>) data;

                        // The local repository's objects are the ones merged; the parent's list
                        // goes to the importer as the merge target.
                        List<PolicyVersion> globalObjectsToMerge = globalObjectMap.get(policyRepository);

                        // The support document store is scoped to the local repository, with a
                        // null argument and an empty map.
                        final GlobalObjectImporter globalObjectImporter = new GlobalObjectImporter(
                                context, session,
                                globalObjectMap.get(parentRepository),
                                new PolicyVersionSupportDocumentDataStore(session, context,
                                        null, Collections.EMPTY_MAP, policyRepository));
                        // Step two: on success the callback receives the set of policy versions
                        // produced by the merge.
                        globalObjectImporter.mergeGlobalObjects(globalObjectsToMerge,
                                new AsynchronousCallback(){
                                    @SuppressWarnings("unchecked")
                                    public void dataLoaded(Object data) {
                                        try {
                                            Set<PolicyVersion> resultOfMerge = (Set<PolicyVersion>) data;
                                            String commentFormat = I18n.getInstance().
                                                    getI18n("MergePolicyRepositoryAction.policyComment");
                                            // Step three: performs the repository merge on the
                                            // server side of the session, passing the importer's
                                            // transformer and the localized comment format.
                                            session.mergeRepositories(context,
                                                    parentRepository, policyRepository,
                                                    resultOfMerge,
                                                    globalObjectImporter.getTransformer(), commentFormat,
                                                    new AsynchronousCallback() {
                                                        public void dataLoaded(Object data) {
                                                            RepositoryMergeResult mergeResults =
                                                                    (RepositoryMergeResult) data;
                                                            List<PolicyDeployment> newDeployments =
                                                                    mergeResults.getNewDeployments();
                                                            // Removes the local repository and its cached
                                                            // policies before merging the modified policies, so
                                                            // no cached entry still refers to the merged-away
                                                            // repository.
                                                            removeRepositoryFromCache(
                                                                    policyRepository,
                                                                    session.getObjectSession());
                                                            // Merges the modified policies into the object
                                                            // session, naming the latestVersion and
                                                            // policyRepository properties.
                                                            session.getObjectSession().mergeAll(
                                                                    mergeResults.getModifiedPolicies(),
                                                                        "latestVersion", "policyRepository");
                                                            // New deployments are applied with an empty map, and
                                                            // removed deployments are dropped from the session.
                                                            session.update(context, newDeployments,
                                                                    Collections.EMPTY_MAP);
                                                            session.updateOnRemoval(
                                                                    mergeResults.getRemovedDeployments());
                                                            // Points each new deployment's policy at the parent
                                                            // repository in the local objects as well.
                                                            for (PolicyDeployment deployment : newDeployments) {
                                                                deployment.getPolicyVersion().getPolicy().
                                                                        setPolicyRepository(parentRepository);
                                                            }
                                                            controller.getTreeModel();
                                                            // The repository node's parent must be a
                                                            // GroupDeploymentNode whose location is a
                                                            // GroupDeploymentLocation, or these casts fail.
                                                            GroupDeploymentNode groupDeploymentNode =
                                                                    (GroupDeploymentNode) repositoryNode.getParent();
                                                            GroupDeploymentLocation location =
                                                                    (GroupDeploymentLocation)
                                                                    groupDeploymentNode.getDeploymentLocation();
                                                            // Detaches the merged repository from the location,
                                                            // then re-expands and selects the group node so the
                                                            // tree reflects the merge.
                                                            location.setPolicyRepository(null);
                                                            groupDeploymentNode.expand(
                                                                    controller.getSiteTreeModel());
                                                            controller.setSelectedNode(groupDeploymentNode);
                                                        }

                                                        public void error(Throwable throwable) {
                                                            // A failed repository merge rolls back the global
                                                            // object changes made by the importer in step two.
                                                            globalObjectImporter.undoGlobalObjectChanges();
                                                            context.showError(throwable);
                                                        }
                                                    }
                                            );
                                        } catch (Exception e) {
                                            // Exceptions thrown while starting step three are
                                            // shown but do not undo importer changes.
                                            context.showError(e);
                                        }
                                    }

                                    public void error(Throwable throwable) {
                                        globalObjectImporter.undoGlobalObjectChanges();
                                        // Importer changes are undone for every error, but a
                                        // CancelMergeException is not reported to the user.
                                        if (! (throwable instanceof CancelMergeException)) {
                                            context.showError(throwable);
                                        }
                                    }
                                });
                    }
                    public void error(Throwable throwable) {
                        // A step-one failure needs no undo because the importer has not been
                        // created yet.
                        context.showError(throwable);
                    }
                });
    }

    private void removeRepositoryFromCache(PolicyRepository policyRepository, ObjectSession objectSession) {
        objectSession.remove(policyRepository);

        ObjectCache policyCache = objectSession.getCacheForClass(Policy.class);
        // Scans every cached policy and removes those in the merged repository together with their
        // latest versions.
        Collection<ReferenceProxy> allPolicies = policyCache.getAll();

        for (ReferenceProxy policyRef : allPolicies) {
            Policy policy = (Policy) policyRef;
            if (policy.getPolicyRepository().equals(policyRepository)) {
                objectSession.remove(policy);
                objectSession.remove(policy.getLatestVersion());
            }
        }
    }

    private PolicyRepository getParentRepository(RepositoryNode repositoryNode) {

        // Assumes the repository node sits two levels below a GroupDeploymentNode.
        GroupDeploymentNode groupNode =
                (GroupDeploymentNode) repositoryNode.getParent().getParent();
        return groupNode.getDeploymentLocation().getApplicablePolicyRepository();
    }


    /**
     * Get the currently selected repository.
     * @return the currently selected repository.
     */
    public PolicyRepository getPolicyRepository() {
        ManagedObject repositoryNode = controller.getGroupingTree().getSelectedTreeNode();
        // A null or non-repository selection fails the instanceof test and yields null.
        if (repositoryNode instanceof RepositoryNode) {
            return ((RepositoryNode) repositoryNode).getPolicyRepository();
        }
        return null;
    }
}
