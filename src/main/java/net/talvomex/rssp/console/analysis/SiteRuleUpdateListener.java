package net.talvomex.rssp.console.analysis;

/**
 * A single-method callback that listeners implement to react when site rules are updated.
 */
public interface SiteRuleUpdateListener {
	
	void siteRulesUpdated();
	
}
