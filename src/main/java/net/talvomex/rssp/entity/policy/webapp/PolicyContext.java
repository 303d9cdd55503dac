package net.talvomex.rssp.entity.policy.webapp;

import java.io.Serializable;

import net.talvomex.rssp.entity.AgentVersionAndMode;

import com.thoughtworks.xstream.XStream;

/**
 * Identifies a policy that a policy web application edits: the agent or group whose repository
 * holds it, the repository, the agent version and mode it is edited for, the policy name, its
 * document type (namespace and schema version) and its version, 0 standing for the latest. The
 * console and the server exchange it as XStream XML.
 */
public class PolicyContext implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Integer componentId;
	private final Integer groupId;
	private final Integer repositoryId;
	private final AgentVersionAndMode mode;
	private final String name;
	private final String namespace;
	private final String schemaVersion;
	private final Integer version;

	public PolicyContext(Integer componentId, Integer groupId, Integer repositoryId, AgentVersionAndMode mode,
			String name, String namespace, String schemaVersion, Integer version) {
		this.componentId = componentId;
		this.groupId = groupId;
		this.repositoryId = repositoryId;
		this.mode = mode;
		this.name = name;
		this.namespace = namespace;
		this.schemaVersion = schemaVersion;
		this.version = version;
	}

	public static PolicyContext fromXML(String xml) {
		return (PolicyContext) createXStream().fromXML(xml);
	}

	public String toXML() {
		return createXStream().toXML(this);
	}

	static XStream createXStream() {
		XStream xstream = new XStream();
		xstream.allowTypesByWildcard(new String[] { "net.talvomex.**" });
		return xstream;
	}

	public Integer getComponentId() {
		return componentId;
	}

	public Integer getGroupId() {
		return groupId;
	}

	public Integer getRepositoryId() {
		return repositoryId;
	}

	public AgentVersionAndMode getMode() {
		return mode;
	}

	public String getName() {
		return name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getSchemaVersion() {
		return schemaVersion;
	}

	public Integer getVersion() {
		return version;
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof PolicyContext))
			return false;
		PolicyContext other = (PolicyContext) o;
		return equal(componentId, other.componentId) && equal(groupId, other.groupId)
				&& equal(repositoryId, other.repositoryId) && equal(mode, other.mode) && equal(name, other.name)
				&& equal(namespace, other.namespace) && equal(schemaVersion, other.schemaVersion)
				&& equal(version, other.version);
	}

	/**
	 * Built from the values alone, so that the same context gives the same hash (the server's
	 * context id) in every request.
	 */
	public int hashCode() {
		int result = hash(componentId);
		result = 31 * result + hash(groupId);
		result = 31 * result + hash(repositoryId);
		result = 31 * result + hash(mode);
		result = 31 * result + hash(name);
		result = 31 * result + hash(namespace);
		result = 31 * result + hash(schemaVersion);
		result = 31 * result + hash(version);
		return result;
	}

	private static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	private static int hash(Object o) {
		return o == null ? 0 : o.hashCode();
	}

	public String toString() {
		return name + " " + namespace + "/" + schemaVersion + " v" + version;
	}
}
