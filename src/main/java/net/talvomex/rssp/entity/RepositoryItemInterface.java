package net.talvomex.rssp.entity;

public interface RepositoryItemInterface {

	/**
	 * Returns this repository item's name, including standard extension, if
	 * any.
	 * 
	 * @return this repository item's fully qualified name
	 */
	public String getName();

	/**
	 * True only once the item has been marked as present in a data store.
	 */
	public boolean exists();

	public boolean isWritable();
}
