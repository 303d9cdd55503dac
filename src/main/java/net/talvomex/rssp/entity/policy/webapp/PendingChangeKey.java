package net.talvomex.rssp.entity.policy.webapp;

/**
 * Key of a pending (unsaved) policy change of a policy web application: the context id and the
 * path of the changed policy. Keys sort by context id, then by path.
 */
public class PendingChangeKey implements Comparable<PendingChangeKey> {

	private final String cctxt;
	private final String path;

	public PendingChangeKey(String cctxt, String path) {
		this.cctxt = cctxt == null ? "" : cctxt;
		this.path = path == null ? "" : path;
	}

	public PolicyDescriptor getPolicyDescriptor() {
		return new PolicyDescriptor(path);
	}

	public int compareTo(PendingChangeKey other) {
		int result = cctxt.compareTo(other.cctxt);
		return result != 0 ? result : path.compareTo(other.path);
	}

	public boolean equals(Object o) {
		return o instanceof PendingChangeKey && compareTo((PendingChangeKey) o) == 0;
	}

	public int hashCode() {
		return 31 * cctxt.hashCode() + path.hashCode();
	}
}
