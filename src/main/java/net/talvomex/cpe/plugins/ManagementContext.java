package net.talvomex.cpe.plugins;

/**
 * Support object registered under the name "managementContext": gives the importers for the
 * import types named in schemas.
 */
public interface ManagementContext {

    /**
     * @return the importer for the import type, or null if the type cannot be imported
     */
    ListItemImporter getListItemImporter(String type);
}
