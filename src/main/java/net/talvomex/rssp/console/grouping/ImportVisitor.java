/*
 * Declares a test of whether a node accepts an import, and the import itself, which returns a
 * boolean and may throw.
 */
package net.talvomex.rssp.console.grouping;

public interface ImportVisitor {
	boolean isImportable(ManagedObject obj);
	boolean importInto(ManagedObject obj, SiteTreeTransferHandler treeTransferHandler) throws Exception;
}
