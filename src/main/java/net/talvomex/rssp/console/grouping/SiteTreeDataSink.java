package net.talvomex.rssp.console.grouping;

/**
 * Interface for a subscriber to update the data model.
 *
 */
public interface SiteTreeDataSink {
	
	/**
	 * The varargs let callers pass extra values. This interface gives them no fixed meaning.
	 */
	void updateSite( SiteMemento site, Object...args);

	void addSite( SiteNode siteNode, Object...args );

	void addSite( SiteMemento site, Object...args );

	
	SiteNode addSiteNodeToModel( SiteMemento site );

	SiteNode getSiteNodeFromModel( SiteMemento site );
}
