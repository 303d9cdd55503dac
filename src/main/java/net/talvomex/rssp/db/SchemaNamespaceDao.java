/*
 * Looks up a schema namespace by its namespace string and persists a new entity only when none is
 * found, so callers share one record per namespace.
 */
package net.talvomex.rssp.db;

import javax.persistence.EntityManager;

import net.talvomex.rssp.entity.SchemaNamespace;

public class SchemaNamespaceDao extends JpaDaoImpl<SchemaNamespace> {

    public SchemaNamespaceDao(EntityManager entityManager) {
        super(SchemaNamespace.class);
        this.entityManager = entityManager;
    }

    public SchemaNamespace createIfNotDefined(SchemaNamespace namespace) {
        // Only an entity without an ID triggers the lookup; one that already has an ID is returned
        // unchanged.
        if(namespace.getId() == null) {
            // This is an attempt to create a namespace which may already exist.
            SchemaNamespace result = findSingle(createQuickQuery().where("schemaNamespace.namespace = ?1", namespace.getNamespace()));
            if(result != null) {
                namespace = result;
            } else {
                namespace = create(namespace);
                // Flushing writes the insert to the database now instead of waiting until commit.
                entityManager.flush();
            }
        }
        return namespace;
    }

    public SchemaNamespace createIfNotDefined(String namespace) {
        return createIfNotDefined(new SchemaNamespace(namespace));
    }
}
