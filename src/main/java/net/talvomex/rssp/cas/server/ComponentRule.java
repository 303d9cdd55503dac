package net.talvomex.rssp.cas.server;

/**
 * A rule on components (their status changes, the database's status messages); its strategy
 * adds the conditions of its kind.
 */
public class ComponentRule extends Rule
{
	private String ruleName;
	private ComponentRuleStrategy ruleStrategy;

	public ComponentRule(String id, String ruleType)
	{
		super(id, ruleType);
	}

	public void setRuleName(String ruleName)
	{
		this.ruleName = ruleName;
	}

	public void setRuleStrategy(ComponentRuleStrategy ruleStrategy)
	{
		this.ruleStrategy = ruleStrategy;
	}

	public boolean areAuxiliaryRuleConstraintsSatisfied(CAEvent caEvent)
	{
		return ruleStrategy == null || ruleStrategy.checkAuxiliaryRuleConstraints(caEvent);
	}
}
