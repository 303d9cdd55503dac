package net.talvomex.rssp.console.summary;

/**
 * Maps a chart category key to the text shown for it.
 */
public interface CategoryRenderer {
    
	@SuppressWarnings("rawtypes")
	public String renderCategory(Comparable category);
}
