/*
 * Adapts one WebHost for an asset tree table. Each getter wraps one host property in a
 * RenderableTableData that also carries the tree values fixed at construction: the occurrence
 * count in the subtree, plus the direct-descendant and recursion flags. Missing text properties
 * are replaced by an empty string, so the cell prints and compares as text.
 */
package net.talvomex.rssp.web.beans;

import java.io.Serializable;

import net.talvomex.rssp.entity.WebHost;

public class AssetData implements Serializable {
	private WebHost host;
	/**
	 * Copied into every RenderableTableData this object produces, together with the two flags
	 * below.
	 */
	private int occurancesInSubTree = 0;
	private boolean directDescendant = false;
	private boolean recursion = false;

	public AssetData(WebHost host, boolean recursion, boolean directDescendant,
				int occurancesInSubTree) {
		this.host = host;
		this.recursion = recursion;
		this.directDescendant = directDescendant;
		this.occurancesInSubTree = occurancesInSubTree;
	}

	public RenderableTableData getDnsName() {
		if (this.host.getHost().getDnsName() == null) {
			return new RenderableTableData("", this.occurancesInSubTree,
						this.directDescendant, this.recursion);
		}

		return new RenderableTableData(this.host.getHost().getDnsName(),
					occurancesInSubTree, directDescendant, recursion);
	}

	/**
	 * No null substitution here; the address is wrapped exactly as returned.
	 */
	public RenderableTableData getIpAddress() {
		return new RenderableTableData(this.host.getHost().getIpAddress(),
					occurancesInSubTree, directDescendant, recursion);
	}

	public RenderableTableData getNetBiosName() {
		if (this.host.getHost().getNetBiosName() == null) {
			return new RenderableTableData("", this.occurancesInSubTree,
						this.directDescendant, this.recursion);
		}

		return new RenderableTableData(this.host.getHost().getNetBiosName(),
					occurancesInSubTree, directDescendant, recursion);
	}

	public RenderableTableData getNetBiosDomain() {
		if (this.host.getHost().getNetBiosDomain() == null) {
			return new RenderableTableData("", this.occurancesInSubTree,
						this.directDescendant, this.recursion);
		}

		return new RenderableTableData(this.host.getHost().getNetBiosDomain(),
					occurancesInSubTree, directDescendant, recursion);
	}

	public RenderableTableData getOsName() {
		if (this.host.getHost().getHostOs() == null) {

			return new RenderableTableData("", this.occurancesInSubTree,
						this.directDescendant, this.recursion);
		}

		return new RenderableTableData(this.host.getHost().getHostOs(),
					occurancesInSubTree, directDescendant, recursion);
	}

	/**
	 * The null test reads the host's protection value, but a present value is rendered through
	 * getProtectionWithComponent on the WebHost.
	 */
	public RenderableTableData getProtection() {
		if (this.host.getHost().getProtection() == null) {

			return new RenderableTableData("", this.occurancesInSubTree,
						this.directDescendant, this.recursion);
		}

		 return new
		 RenderableTableData(this.host.getProtectionWithComponent(),
		 this.occurancesInSubTree,
		 this.directDescendant, this.recursion);
	}

	public RenderableTableData getVulns() {
		if (this.host.getHost().getVulnerabilities() == null) {
			return new RenderableTableData("", this.occurancesInSubTree,
						this.directDescendant, this.recursion);
		}

		return new RenderableTableData(this.host.getHost().getVulnerabilities()
					+ "|"
					+ this.host.getHost().getIpAddress()
					+ "|"
					+ this.host.getHost().getDnsName()
					+ "|"
					+ this.host.getHost().getNetBiosName(),
					this.occurancesInSubTree, this.directDescendant,
					this.recursion);
	}

	/**
	 * Keeps null instead of "", so the cell prints as empty text and sorts before any non-null
	 * score in RenderableTableData.compareTo.
	 */
	public RenderableTableData getRiskScore() {
		if (this.host.getHost().getRiskScore() == null) {
			return new RenderableTableData(null, this.occurancesInSubTree,
						this.directDescendant, this.recursion);
		}
		return new RenderableTableData(this.host.getHost().getRiskScore(),
					this.occurancesInSubTree, this.directDescendant,
					this.recursion);
	}

	public int getOccurancesInSubTree() {
		return this.occurancesInSubTree;
	}

	/**
	 * Same empty-string substitution for a missing VM host address.
	 */
	public RenderableTableData getVmHostServer() {
		if (this.host.getHost().getVMHostAddress() == null) {
			return new RenderableTableData("", this.occurancesInSubTree,
						this.directDescendant, this.recursion);
		}

		return new RenderableTableData(this.host.getHost().getVMHostAddress(),
					occurancesInSubTree, directDescendant, recursion);
	}

}
