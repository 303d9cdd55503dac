package net.talvomex.gui.search;

/**
 * A view whose rows can be narrowed to those containing a search term (the status bar's search
 * field drives it).
 */
public interface QuickSearch {

	String getSearchTerm();

	void setSearchTerm(String searchTerm);
}
