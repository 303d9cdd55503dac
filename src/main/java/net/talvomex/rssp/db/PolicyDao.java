/*
 * Reads and creates Policy entities through JPA, building JPQL either with the inherited
 * QuickQuery builder under the alias "policy" or by hand. The list lookups pair each policy with
 * its latest PolicyVersion, picked by a subquery on the highest version number in its history, and
 * store it with setLatestVersion so callers need no second query. Where a requested document type
 * or dependency has no stored policy, a policy is generated and persisted through the overridden
 * create. That create method also registers the schema namespace and, for global objects, deploys
 * the new policy's latest version to the repository owner. All work runs on the EntityManager
 * given to the constructor, and helper DAOs are built from it on demand.
 */
package net.talvomex.rssp.db;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import net.talvomex.rssp.document.generate.EmptyXmlDocumentGenerationStrategy;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.DocumentTypeResolver;
import net.talvomex.rssp.entity.NetworkInterface;
import net.talvomex.rssp.entity.UsageScope;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyDeploymentImpl;
import net.talvomex.rssp.entity.policy.PolicyImpl;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyRepositoryImpl;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.entity.policy.PolicyVersionImpl;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.remote.interfaces.ServiceException;

import org.apache.openjpa.persistence.OpenJPAQuery;

/**
 * This class provides common database retrieval methods for the Policy entities.
 */
public class PolicyDao extends JpaDaoImpl<Policy> {

    /**
     * Binds the base DAO to PolicyImpl as the entity class; every helper DAO created later reuses
     * this same EntityManager.
     */
    public PolicyDao(final EntityManager entityManager) {
        super(PolicyImpl.class);
        setEntityManager(entityManager);
    }

    @Override
    public QuickQuery createQuickQuery() {
        // Every where clause in this class refers to the root entity as "policy", so renaming this
        // alias would break all of them.
        return super.createQuickQuery().alias("policy");
    }

    public List<Policy> getPolicies(final DocumentType documentType,
                                    final Collection<PolicyRepository> policyRepositories) {
        // The second target "latest" is tied to its policy and limited to the highest version in
        // that policy's history; for a policy with versions 1, 2 and 3, only the row with version
        // 3 is kept.
        final QuickQuery quickQuery =
                createQuickQuery().distinct()
                        .addTargetClass(PolicyVersionImpl.class, "latest")
                        .where("policy.namespace.namespace = ?", documentType.getTypeMemento().getNamespace())
                        .where("policy.schemaVersion = ?", documentType.getTypeMemento().getSchemaVersion())
                        .where("latest.policy = policy")
                        .whereIn("policy.policyRepository", policyRepositories)
                        .where("latest.version = " +
                                "(SELECT max(v2.version) from  "
                                + PolicyImpl.class.getName()
                                + " p2 JOIN p2.history v2 where p2.id = policy.id )"
                        );

        // For document types that are not agent-only, this keeps only policies whose repository
        // has a group or whose repository's agent is a sandbox.
        if (!documentType.isAgentOnlySetting()) {
            quickQuery.where(" NOT policy.policyRepository.group IS NULL OR policy.policyRepository.agent.sandbox = ? ", Boolean.valueOf(true));
        }

        // Each row is an Object[] holding the policy and then its latest version, in the order of
        // the select targets.
        final List<Object[]> results = quickQuery.toQuery(entityManager).getResultList();
        final List<Policy> policies = new ArrayList<Policy>(results.size());
        for (final Object[] result : results) {
            final Policy policy = (Policy) result[0];
            final PolicyVersion version = (PolicyVersion) result[1];
            policy.setLatestVersion(version);
            policies.add(policy);
        }

        return policies;
    }

    /**
     * Take in a list of document types, look in the database for all the
     * matching policies using those document types. If there are document
     * types that have no associated policy, generate the blank versions
     * and return them.
     *
     * @param policyRepository - If null, the default repository is used.
     * @return a list of Policies with the latest versions instantiated.
     */
    public List<Policy> getPolicies(final Collection<DocumentType> documentTypes,
                                    final PolicyRepository policyRepository, final boolean addPermissionFetch) throws ServiceException {
        // With no types there is nothing to match or generate, so the shared immutable empty list
        // is returned and no default repository lookup or query happens.
        if (documentTypes.isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        // The JPQL is built by hand so it can use FETCH joins and one numbered pair of named
        // parameters per document type; two types give "( ( ... = :ns1 AND ... = :sv1 ) OR ( ... =
        // :ns2 AND ... = :sv2 ) )".
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT DISTINCT policy, latest FROM " + PolicyImpl.class.getName() + " policy ");
        sb.append(" INNER JOIN FETCH policy.policyRepository ");
        sb.append(" INNER JOIN FETCH policy.namespace ");
        sb.append(", " + PolicyVersionImpl.class.getName() + " AS latest ");
        sb.append(" WHERE policy.policyRepository = :policyRepository AND ");


        int i = 1;
        for (DocumentType docType : documentTypes) {
            // Only the first type opens the parenthesis that the text appended next closes, which
            // balances because the empty case has already returned.
            sb.append(i == 1 ? " ( " : " OR ");
            sb.append(" ( policy.namespace.namespace = :ns" + i +
                    " AND policy.schemaVersion = :sv" + i + " ) ");
            ++i;
        }

        // Same latest-version subquery as in the repository-list lookup, so each policy is paired
        // only with its highest-numbered version.
        sb.append(") AND (latest.version = " +
                "(SELECT max(v2.version) from  "
                + PolicyImpl.class.getName()
                + " p2 JOIN p2.history v2 where p2.id = policy.id ) ) ");
        sb.append(" AND latest.policy = policy ");
        // Results are grouped by namespace and, within it, sorted by policy name in descending
        // order.
        sb.append(" ORDER BY policy.namespace.namespace, policy.name DESC ");
        Query query = entityManager.createQuery(sb.toString());
        // The cast requires the OpenJPA provider; it adds the groups field of NetworkInterface and
        // the "permissions" fetch group to the fetch plan so those are loaded with the result.
        if (addPermissionFetch) {
            OpenJPAQuery oJpaQuery = (OpenJPAQuery) query;
            oJpaQuery.getFetchPlan().addFields
                    (NetworkInterface.class, "groups");
            oJpaQuery.getFetchPlan().addFetchGroup("permissions");
        }
        // A null repository means the default one, and this resolved repository is used both for
        // the query and for any generated empty policies.
        PolicyRepository policyRepo =
                policyRepository == null ? findDefaultRepository() :
                        policyRepository;
        query.setParameter("policyRepository", policyRepo);
        // This loop must walk the collection in the same order as the building loop, so that :nsN
        // and :svN bind to the same document type the text was written for.
        i = 1;
        for (DocumentType docType : documentTypes) {
            query.setParameter("ns" + i,
                    docType.getTypeMemento().getNamespace());
            query.setParameter("sv" + i,
                    docType.getTypeMemento().getSchemaVersion());
            ++i;
        }
        // the policies come back in clumps of 2 Objects. the policy and its
        // latest version.
        final List<Object> queryResults = new ArrayList<Object>(query.getResultList());
        final List<Policy> serverPolicies = new ArrayList<Policy>(queryResults.size());
        // This set will have the document types removed from it after
        // the policies are checked and all the remaining
        // will be created and given empty documents.
        final Set<DocumentType> docTypesToCreate = new HashSet<DocumentType>(documentTypes);
        // Each row is a two-element Object[] of policy and latest version; the policy's type is
        // dropped from the to-create set, and removal goes by the HashSet's equals and hashCode.
        for (Object queryResult : queryResults) {
            final Policy policy = (Policy) ((Object[]) queryResult)[0];
            policy.setLatestVersion((PolicyVersion) ((Object[]) queryResult)[1]);
            docTypesToCreate.remove(policy.getDocumentType());
            serverPolicies.add(policy);
        }
        // Go through and generate any policies that are missing still
        for (DocumentType docType : docTypesToCreate) {
            // Only types whose usage scope fits the repository's scopes get a generated policy;
            // others are left out of the result without error.
            if (shouldCreateEmptyObject(docType, policyRepo)) {
                Policy emptyPolicy =
                        createEmptyPolicy(docType, policyRepo);
                // A generated policy is persisted by createEmptyPolicy, so a later call finds it
                // through the query instead of generating again.
                if (emptyPolicy != null) {
                    serverPolicies.add(emptyPolicy);
                }
            }
        }

        return serverPolicies;
    }


    /**
     * See if an instance exists.
     *
     * @param name       - The name of the policy
     */
    public boolean doesPolicyExist(String name, final Policy newPolicy) {
        // The policy's repository is merged into the persistence context first, and the managed
        // instance returned by merge is used as the query parameter; newPolicy itself is not
        // merged.
        return doesPolicyExist(name,
                newPolicy.getDocumentTypeMemento(),
                entityManager.merge(newPolicy.getPolicyRepository()));
    }

    /**
     * See if an instance exists.
     */
    public boolean doesPolicyExist(String name,
                                   final DocumentTypeMemento docType,
                                   final PolicyRepository policyRepository) {
        // Existence is decided by a full getPolicy lookup, which also loads the latest version of
        // a found policy.
        return getPolicy(name, docType, policyRepository) != null;
    }

    /**
     * This method will retrieve the Policy by a call to a database
     *
     * @param name             The policy Name
     * @param docTypeMemento   the document type we are looking for
     * @return Policy or null if not found
     */
    public Policy getPolicy(String name,
                            final DocumentTypeMemento docTypeMemento,
                            final PolicyRepository policyRepository) {
        // Matches on namespace, schema version, name and repository together.
        final Policy policy =
                findSingle(createQuickQuery()
                        .where("policy.namespace.namespace = ?",
                                docTypeMemento.getNamespace())
                        .where("policy.schemaVersion = ?",
                                docTypeMemento.getSchemaVersion())
                        .where("policy.name = ?", name)
                        .where("policy.policyRepository = ?", policyRepository));
        // loadLatestVersion does nothing for null, so a missing policy comes back as null without
        // a further query.
        loadLatestVersion(policy);
        return policy;
    }

    /**
     * This method will retrieve the Policy by a call to a database for a
     * specific client.
     *
     * @param target         The {@link net.talvomex.rssp.entity.policy.DeploymentTarget}
     * @param docTypeMemento the document type we are looking for
     * @return Policy or null if not found
     */
    public Policy getPolicy(final DeploymentTarget target, final DocumentTypeMemento docTypeMemento) {
        // The repository is the one the target uses; among its policies of this type, ascending id
        // with a one-row page returns the lowest id, with the permissions fetch group but without
        // setting a latest version.
        final PolicyRepositoryDao policyRepositoryDao = new PolicyRepositoryDao(entityManager);
        final PolicyRepository policyRepository = policyRepositoryDao.findRepositoryUsedBy(target);
        return findSingle(createQuickQuery()
                .where("policy.namespace.namespace = ? AND policy.schemaVersion = ? AND policy.policyRepository = ?",
                        docTypeMemento.getNamespace(), docTypeMemento.getSchemaVersion(), policyRepository)
                .orderBy("policy.id ASC")
                .page(1, 1)
                .addFetchGroup("permissions"));
    }
    /**
     * Counts policies in the repository, restricted to the given types; an empty collection adds
     * no type filter, so every policy in the repository is counted.
     */
    public Long getPolicyCount(final PolicyRepository policyRepository,
                               Collection<DocumentType> docTypes) {
        QuickQuery query = createQuickQuery();
        addDocumentTypeWhere(query, docTypes);
        return count(query.where("policy.policyRepository = ?", policyRepository));
    }

    /**
     * Can this policy be created given the usage scopes of the document type and
     * the policy repository?
     */
    private boolean shouldCreateEmptyObject(DocumentType documentType, PolicyRepository policyRepository) {
        // Decided only by the usage scopes of the document type against those of the repository.
        return UsageScope.isInUsageScope(documentType, policyRepository.getUsageScopes());
    }

    /**
     * Use the givens to create the empty object.
     */
    private Policy createEmptyPolicy(final DocumentType documentType, final PolicyRepository policyRepository)
        throws ServiceException
    {
        // The generator may return several policies; each is persisted through create and the
        // first is returned. Any exception, including get(0) on an empty list or a failure in
        // create, is wrapped in ServiceException.
        try {
            final List<Policy> emptyPolicies =
                    new EmptyXmlDocumentGenerationStrategy().generatePolicy(
                            "", documentType, policyRepository);
            for (Policy emptyPolicy : emptyPolicies) {
                create(emptyPolicy);
            }
            final Policy emptyPolicy = emptyPolicies.get(0);
            return emptyPolicy;
        }
        catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Adds one where clause of OR-ed namespace and schema-version pairs with the values written
     * into the text; an empty collection adds nothing.
     */
    private void addDocumentTypeWhere(final QuickQuery query,
                                      final Collection<DocumentType> documentTypes) {
        if (documentTypes.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (DocumentType docType : documentTypes) {
            sb.append(i == 0 ? " ( " : " OR ");
            // In MessageFormat a doubled quote prints as one quote, so each value lands inside
            // single quotes; namespace A and version 1 give "( policy.namespace.namespace = 'A'
            // and policy.schemaVersion = '1' )".
            sb.append(MessageFormat.format(
                    "( policy.namespace.namespace = ''{0}'' and " +
                            "policy.schemaVersion = ''{1}'' )",
                    docType.getTypeMemento().getNamespace(),
                    docType.getTypeMemento().getSchemaVersion()));
            ++i;
        }
        // Closes the parenthesis opened for the first type, so the whole OR group is one condition
        // when joined with other where clauses.
        sb.append(")");
        query.where(sb.toString());
    }

    private PolicyRepository findDefaultRepository() {
        // Built on demand on the shared EntityManager each time the default repository is needed.
        PolicyRepositoryDao policyRepositoryDao = new PolicyRepositoryDao(entityManager);
        return policyRepositoryDao.findDefaultRepository();
    }

    /**
     * Retrieve the dependent policies, generating any that do not exist yet.
     *
     * @throws net.talvomex.rssp.remote.interfaces.OperationFailedException
     *          If a missing dependent policy could not be generated.
     */
    public List<Policy> loadDependentPolicies(final Policy primaryPolicy,
                                              final DocumentTypeResolver resolver)
            throws OperationFailedException {
        // For each dependency of the primary policy's document type, a policy with the same name
        // in the same repository is loaded or generated; the result holds all of them in
        // dependency order.
        final List<Policy> policies = new ArrayList<Policy>();
        for (DocumentTypeMemento typeMemento : primaryPolicy.getDocumentType().getDependencies()) {
            // getReference yields a managed reference to the primary's repository by id, so the
            // lookup and any generated policies use a managed repository.
            final PolicyRepository repository =
                    entityManager.getReference(PolicyRepositoryImpl.class, primaryPolicy.getPolicyRepository().getId());
            policies.addAll(loadPolicies(primaryPolicy.getName(), typeMemento, resolver, repository));
        }
        return policies;
    }

    private List<Policy> loadPolicies(final String name,
                                      final DocumentTypeMemento typeMemento,
                                      final DocumentTypeResolver resolver,
                                      final PolicyRepository policyRepository) throws OperationFailedException {
        List<Policy> policies = null;
        // Looks up the policy with this exact name, type and repository.
        Policy primaryPolicy =
                findSingle(createQuickQuery()
                        .where("policy.name = ? " +
                                "AND policy.namespace.namespace = ? " +
                                "AND policy.schemaVersion = ? " +
                                "AND policy.policyRepository = ?",
                                name,
                                typeMemento.getNamespace(),
                                typeMemento.getSchemaVersion(),
                                policyRepository));
        // loadLatestVersion ignores null, so calling it before the null check only affects a found
        // policy.
        loadLatestVersion(primaryPolicy);
        if (primaryPolicy == null) {
            try {
                // With no match, the resolver's document type for this memento generates policies,
                // possibly several, and each is persisted; any failure is wrapped in
                // OperationFailedException.
                policies = resolver.getDocumentType(typeMemento).generatePolicy(
                        name, policyRepository);
                for (Policy policy : policies) {
                    create(policy);
                }
            }
            catch (Exception e) {
                throw new OperationFailedException(e);
            }
        } else {
            // A found policy is returned alone in an immutable single-element list.
            policies = Collections.singletonList(primaryPolicy);
        }
        return policies;
    }

    public Policy loadHistory(final Policy policy) {
        // Calling size() loads the history collection, and its last element is taken as the latest
        // version; with three entries, index 2 is used, so history is expected in ascending
        // version order.
        policy.getHistory().size();
        policy.setLatestVersion(
                policy.getHistory().get(policy.getHistory().size() - 1));
        return policy;
    }

    @Override
    public Policy create(final Policy policy) {
        // The namespace is replaced before persisting with the instance createIfNotDefined
        // returns, so the policy refers to that stored namespace.
        policy.setNamespace(getSchemaNamespaceDao().createIfNotDefined(
                policy.getNamespace()));
        final Policy newPolicy = super.create(policy);
        // A global object gets a deployment of its latest version to the repository owner right
        // after it is created, through a deployment DAO on the same EntityManager.
        if (newPolicy.isGlobalObject()) {
            PolicyDeployment goDeployment =
                    new PolicyDeploymentImpl(newPolicy.getLatestVersion(),
                            newPolicy.getPolicyRepository().getOwner());
            final PolicyDeploymentDao deploymentDao = new PolicyDeploymentDao(entityManager);
            deploymentDao.create(goDeployment);
        }
        return newPolicy;
    }

    /**
     * Ask the database to indicate repository contains a policy with name,
     * matching this documentType.
     */
    public boolean repositoryContainsPolicyNamed(
            PolicyRepository policyRepository, String name,
            DocumentTypeMemento documentTypeMemento) {
        // Counts instead of loading, so no entity or version is fetched; any count above zero
        // means the repository holds such a policy.
        long count = count(createQuickQuery()
                .where("policy.name = ?", name)
                .where("policy.namespace.namespace = ?",
                        documentTypeMemento.getNamespace())
                .where("policy.schemaVersion = ?",
                        documentTypeMemento.getSchemaVersion())
                .where("policy.policyRepository = ?", policyRepository));
        return count > 0;
    }

    private SchemaNamespaceDao getSchemaNamespaceDao() {
        // A new DAO on the shared EntityManager is made for each call.
        return new SchemaNamespaceDao(entityManager);
    }

    private void loadLatestVersion(final Policy policy) {
        // Takes the latest version from PolicyVersionDao, an extra query per policy; null is
        // ignored so callers can pass an unfound result.
        if (policy != null) {
            policy.setLatestVersion(new PolicyVersionDao(entityManager).getLatestVersion(policy));
        }
    }
}
