package net.talvomex.rssp.entity;

public interface Copyable {
	
	/**
	 * Tab between items so pasted text splits into spreadsheet columns.
	 */
	public static final String ITEM_SEPERATOR = "\t";
	public static final String CSV_ITEM_SEPERATOR = ",";
	public static final String LINE_SEPERATOR = "\n";
	
	/**
	 * Returns Object details as a single string, separated by tabs for readable copy/paste.
	 */
	public String getCopyable();
}
