package net.talvomex.rssp.console.health;

import javax.swing.Icon;

import net.talvomex.rssp.entity.health.HealthCheckState;

import org.jdom.Element;

/**
 * Default factory behavior: check panel icons and no-op argument handling and reset.
 */
public abstract class AbstractHealthCheckFactory implements
		HealthCheckFactoryInterface
{
	/**
	 * This default implementation returns the check panel icon for the state.
	 */
	public Icon getIconForState(HealthCheckState state)
	{
		return HealthImageUtil.getIconForCheckPanel(state);
	}

	/**
	 * Takes no arguments by default; the element may be null when the checkView has no arguments
	 * child.
	 */
	public void setArguments(Element element)
	{
	}

	/**
	 * This method must be implemented by clients that need to reset their
	 * factories before a cached factory is reused.
	 */
	public void reset()
	{
	}

}
