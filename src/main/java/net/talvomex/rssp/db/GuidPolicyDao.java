/*
 * Loads and stores GUID policies, documents tied to one global object guid and one document type
 * (schema version plus namespace). findGuidPolicies returns one policy per document type the
 * container asks for: the stored one if there is one, or else a new unsaved policy. Content for a
 * new policy comes from the group's deployed policy version. Before a policy is persisted, create
 * turns its schema namespace into a stored one, so saveOrCreate routes new policies through that
 * step.
 */
package net.talvomex.rssp.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.GuidPolicy;
import net.talvomex.rssp.entity.GuidPolicyImpl;
import net.talvomex.rssp.entity.TaskCommandDocumentTypeContainer;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.util.Utf8Utils;

public class GuidPolicyDao extends JpaDaoImpl<GuidPolicy> {

    public GuidPolicyDao(EntityManager entityManager) {
        super(GuidPolicyImpl.class);
        setEntityManager(entityManager);
    }

    /**
     * Find all the policies that are in the repository for the given document types
     * and append any missing document types for the given guid with the deployed policies
     * @param group the group
     * @param guid  the guid
     * @param data the data to form file-name and title of a new object out of it
     * @param typeContainer contains all the required document types
     * @return the ordered list of guid policies
     */
    public List<GuidPolicy> findGuidPolicies(Group group, String guid, Object data, TaskCommandDocumentTypeContainer typeContainer) throws ServiceException {
        Set<DocumentTypeMemento> docTypeMementos = typeContainer.getTypeMementos();
        if (docTypeMementos == null || docTypeMementos.isEmpty()) {
            // An empty or null type set returns an empty list without querying.
            return Collections.emptyList();
        }
        StringBuilder queryString = new StringBuilder("SELECT policy from " + GuidPolicyImpl.class.getName() + " policy WHERE (");

        // The first loop only counts, writing one OR branch per type; two types give
        // "(schemaVersion_0 AND namespace_0) OR (schemaVersion_1 AND namespace_1)".
        int i = 0;
        for (; i < docTypeMementos.size(); i++) {
            if (i > 0) {
                queryString.append(" OR ");
            }
            queryString.append("(policy.schemaVersion = :schemaVersion_" + i + " AND policy.namespace.namespace = :namespace_" + i + ") ");
        }
        queryString.append(") AND policy.guid = :guid ");

        Query query = entityManager.createQuery(queryString.toString());
        Iterator<DocumentTypeMemento> it = docTypeMementos.iterator();
        // Binds values in the set's iteration order, so index i here matches branch i written
        // above.
        i = 0;
        while (it.hasNext()) {
            DocumentTypeMemento typeMemento = it.next();
            query.setParameter("schemaVersion_" + i, typeMemento.getSchemaVersion());
            query.setParameter("namespace_" + i, typeMemento.getNamespace());
            i++;
        }
        query.setParameter("guid", guid);
        List<GuidPolicy> serverPolicies = (List<GuidPolicy>) query.getResultList();

        List<GuidPolicy> allPolicies = new ArrayList<GuidPolicy>(docTypeMementos.size());
        // The result follows the container's type order, not the query's, with one entry for each
        // type a policy is found or made for.
        for (DocumentTypeMemento typeMemento : docTypeMementos) {
            GuidPolicy guidPolicy = null;
            for (GuidPolicy policy : serverPolicies) {
                if (policy.getDocumentTypeMemento().equals(typeMemento)) {
                    guidPolicy = policy;
                    break;
                }
            }
            if (guidPolicy == null) {
                // A policy made here is returned unsaved; persisting it is up to the caller
                // through saveOrCreate.
                guidPolicy = createNewPolicy(getDocumentType(typeMemento), guid, data, group);
            }
            if (guidPolicy != null) {
                // Hidden and read-only flags come from the container and are set on stored
                // policies too.
                guidPolicy.setHidden(typeContainer.isHidden(typeMemento));
                guidPolicy.setReadOnly(typeContainer.isReadOnly(typeMemento));
                allPolicies.add(guidPolicy);
            }
        }
        return allPolicies;
    }


    public GuidPolicy saveOrCreate(GuidPolicy policy) {
        // The current user is recorded on the policy before the id check picks insert or update.
        policy.update(User.getCurrentUser());
        if (policy.getId() == null) {
            return create(policy);
        }
        return save(policy);
    }

    @Override
    public GuidPolicy create(GuidPolicy policy) {
        SchemaNamespaceDao namespaceDao = new SchemaNamespaceDao(entityManager);
        // Replaces the policy's namespace with the stored one, defining it first when absent, so
        // the persisted policy points at a namespace row.
        policy.setNamespace(namespaceDao.createIfNotDefined(policy.getNamespace()));
        return super.create(policy);
    }


    /**
     * Create an empty policy
     *
     * @param docType the document type of the requested policy
     * @param guid the global object guid
     * @return a new guid policy instance
     */
    private GuidPolicy createNewPolicy(DocumentType docType, String guid, Object data, Group group) throws ServiceException {
        String newPolicyContent = getNewPolicyContent(docType.getTypeMemento(), group);
        try {
            GuidPolicy emptyPolicy = docType.generateGuidPolicy(guid, data, newPolicyContent);
            // The generated policy is returned with no last-modified time on its binary data.
            emptyPolicy.getBinaryData().setLastModifiedAt(null);
            return emptyPolicy;
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    private String getNewPolicyContent(DocumentTypeMemento typeMemento, Group group) throws ServiceException {
        // Re-reads the group by id through this entity manager before it is passed to
        // PolicyDeploymentDao.
        group = entityManager.find(Group.class, group.getId());
        PolicyDeployment deployment = new PolicyDeploymentDao(entityManager).getPolicyDeployment(group, typeMemento, true);
        // With no deployment for the group and type, the content is null.
        return (deployment == null) ? null : Utf8Utils.toString(deployment.getPolicyVersion().getBinaryData().getContent());
    }

    private DocumentType getDocumentType(DocumentTypeMemento typeMemento) {
        return ServerSideRoleManager.getInstance().getRoleCache().getDocumentType(typeMemento);
    }

}
