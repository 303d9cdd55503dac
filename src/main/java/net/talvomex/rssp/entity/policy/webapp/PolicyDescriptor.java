package net.talvomex.rssp.entity.policy.webapp;

/**
 * The document type of a policy as a policy web application addresses it: a path such as
 * "/cml/CommonDocuments/LmiLinksSet/1.0", the namespace below the CML host followed by the
 * schema version.
 */
public class PolicyDescriptor {

	/** The host part of the policy namespaces, left out of their paths. */
	public static final String NAMESPACE_HOST = "http://www.talvomex.net";

	private final String namespace;
	private final String schemaVersion;

	public PolicyDescriptor(String path) {
		int slash = path.lastIndexOf('/');
		namespace = NAMESPACE_HOST + path.substring(0, slash);
		schemaVersion = path.substring(slash + 1);
	}

	public String getNamespace() {
		return namespace;
	}

	public String getSchemaVersion() {
		return schemaVersion;
	}
}
