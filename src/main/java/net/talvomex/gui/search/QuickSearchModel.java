package net.talvomex.gui.search;

import javax.swing.JTable;

/**
 * Table model whose rows can be narrowed to those whose displayed text contains a search term.
 */
public interface QuickSearchModel {

	/**
	 * Keeps the rows of which a cell, as rendered by the table, contains the term (any case); an
	 * empty or null term shows all rows.
	 */
	void quickSearch(String searchTerm, JTable table);
}
