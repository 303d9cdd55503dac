package net.talvomex.cpe;

/**
 * The resource loader of an editor that edits a policy against the schemas it names.
 */
public class ResourceLoader extends AbstractResourceLoader {

    public ResourceLoader(PolicyDataStore policyDataStore, SchemaDataStore schemaDataStore,
                          SupportDocumentDataStore supportDocumentDataStore, StartupParameters startupParameters) {
        super(policyDataStore, schemaDataStore, supportDocumentDataStore, startupParameters);
    }
}
