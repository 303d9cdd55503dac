package net.talvomex.rssp.cas.server;

import org.jdom.Element;

/**
 * What kind of component a component rule watches, and the extra conditions its events must
 * meet.
 */
public interface ComponentRuleStrategy
{
	/**
	 * Reads the strategy's own conditions from the rule element.
	 */
	public void initAuxiliaryRuleConstraints(Element ruleElement);

	public boolean checkAuxiliaryRuleConstraints(CAEvent caEvent);
}
