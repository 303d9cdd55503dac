/*
 * Builds the Swing component for one health module described by a JDOM element. Each child
 * checkView names a check factory class by its factoryName attribute. That factory is taken from
 * the inherited cache, where a reused one is reset, or built by reflection, and then given the
 * view's arguments element. It builds one panel for each child check whose key maps to a
 * HealthCheckResult, and the panels of every view are passed in one list to
 * layoutModuleComponents. getState walks the same two-level tree to find the highest check state.
 */
package net.talvomex.rssp.console.health;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.health.HealthCheckResult;
import net.talvomex.rssp.entity.health.HealthCheckState;
import net.talvomex.rssp.entity.health.HealthComponentResult;
import net.talvomex.rssp.entity.health.HealthResult;

import org.apache.log4j.Logger;
import org.jdom.Element;

public abstract class AbstractHealthModulePanelFactory extends
		CachedHealthFactory implements HealthModuleFactoryInterface
{
	/**
	 * The logger is named after the runtime subclass, not this abstract class.
	 */
	protected Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Builds the check components of every checkView in the module and
	 * returns the laid out module component.
	 */
	public JComponent construct(HealthComponentResult healthResult,
			Element module, TabContext context)
	{
		// The sensor role's i18n bundle is shared by every check built for this module.
		Sensor sensor = (Sensor) (healthResult.getSensorInfo().getRole());
		Properties i18n = sensor.getI18nBundle();
		List checkViewElements = module.getChildren();
		ArrayList<JComponent> checkArray = new ArrayList<JComponent>();

		for (Object checkView : checkViewElements)
		{
			// Panels are appended in document order, view by view.
			checkArray.addAll(constructChecksFromFactory((Element) (checkView),
					healthResult.getChecksMap(), i18n, context));
		}

		return layoutModuleComponents(healthResult, module, checkArray);
	}

	public Icon getIconForState(HealthCheckState state)
	{
		return HealthImageUtil.getIconForState(state);
	}

	/**
	 * This method figures out the worst state of the module's checks.
	 */
	public HealthCheckState getState(HealthComponentResult healthResult,
			Element module)
	{
		// Starts at Unclassified and takes each found state that compares greater than or equal to
		// it, so the result is the highest state under HealthCheckState's ordering; a module with
		// no matching keys stays Unclassified.
		HealthCheckState moduleState = HealthCheckState.Unclassified;
		Map<String, HealthResult> healthResultMap = healthResult.getChecksMap();

		for (Object moduleChildren : module.getChildren())
		{
			Element checkView = (Element) (moduleChildren);

			for (Object checkViewChildren : checkView.getChildren())
			{
				Element check = (Element) (checkViewChildren);
				String checkKey = check.getAttributeValue("key");
				HealthResult healthCheckResult = healthResultMap.get(checkKey);
				// Keys with no result are skipped; unlike findCheckResult, any HealthResult type
				// counts here.
				if (healthCheckResult != null)
				{
					HealthCheckState checkState = healthCheckResult.getState();
					if (moduleState.compareTo(checkState) <= 0)
					{
						moduleState = checkState;
					}
				}
			}
		}
		return moduleState;
	}

	protected JScrollPane makeScrollPane(Component component)
	{
		JScrollPane scroll = new BorderlessScrollPane(component);
		// Each wheel or arrow step scrolls 10 pixels vertically.
		scroll.getVerticalScrollBar().setUnitIncrement(10);
		scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		return scroll;
	}

	protected ArrayList<JComponent> constructChecksFromFactory(
			Element checkViewElement, Map<String, HealthResult> checkResultsMap,
			Properties i18n, TabContext context)
	{
		ArrayList<JComponent> checkListArray = new ArrayList<JComponent>();
		// A single try covers the whole view, so panels built before a failure are kept but the
		// remaining checks of that view are dropped.
		try
		{
			HealthCheckFactoryInterface checkFactory = constructCheckFactory(checkViewElement);

			List checkElemenents = checkViewElement.getChildren();
			for (Object o : checkElemenents)
			{
				Element check = (Element) o;
				HealthCheckResult checkResult = findCheckResult(check,
						checkResultsMap);

				// A check whose key has no result, or whose result is not a HealthCheckResult,
				// adds no panel.
				if (checkResult != null)
				{
					checkListArray.add(checkFactory.construct(checkResult,
							i18n, context));
				}
			}
		}
		catch (Exception e)
		{
			logger.error("Failed to construct factory for checkView", e);
		}

		return checkListArray;
	}

	HealthCheckResult findCheckResult(Element check,
			Map<String, HealthResult> checkResultsMap)
	{
		String checkKey = check.getAttributeValue("key");
		HealthResult checkResult = checkResultsMap.get(checkKey);

		// Returns null both for a missing key and for results of other HealthResult types.
		if (checkResult != null && checkResult instanceof HealthCheckResult)
		{
			return (HealthCheckResult) checkResult;
		}
		return null;
	}

	protected HealthCheckFactoryInterface constructCheckFactory(
			Element checkView) throws Exception
	{
		String factoryName = checkView.getAttributeValue("factoryName");
		// A missing or empty attribute throws, and constructChecksFromFactory logs it and returns
		// an empty list for this view.
		if (factoryName == null || factoryName.equals(""))
		{
			throw new InstantiationException(
					"factoryName element cannot be null or empty string.");
		}
		// The cache is keyed by class name, so views naming the same factory share one instance; a
		// reused instance is reset before its new arguments are applied.
		HealthCheckFactoryInterface factoryInterface = (HealthCheckFactoryInterface) getFromCache(factoryName);
		if (factoryInterface == null)
		{
			factoryInterface = (HealthCheckFactoryInterface) constructNewFactory(factoryName);
		}
		else
		{
			factoryInterface.reset();
		}

		// The arguments child is looked up in the view's own namespace and may be null; it is
		// passed on either way.
		Element argsElement = checkView.getChild("arguments", checkView
				.getNamespace());
		factoryInterface.setArguments(argsElement);

		return factoryInterface;
	}

}
