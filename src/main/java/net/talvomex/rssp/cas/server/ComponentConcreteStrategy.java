package net.talvomex.rssp.cas.server;

import org.jdom.Element;

/**
 * Strategy of a rule on component status changes; such rules have no extra conditions.
 */
public class ComponentConcreteStrategy implements ComponentRuleStrategy
{
	public void initAuxiliaryRuleConstraints(Element ruleElement)
	{
	}

	public boolean checkAuxiliaryRuleConstraints(CAEvent caEvent)
	{
		return true;
	}
}
