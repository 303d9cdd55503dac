/*
 * Base panel for editing one health check threshold. The static getInstance picks the concrete
 * subclass: a value panel for ValueHealthCheckThreshold, a schedule panel when the expected
 * parameter class is HealthCheckScheduleThreshold, and a state panel otherwise. The constructor
 * only stores its arguments, so construct() must be called afterwards to build the layout, and it
 * calls the subclass's getCurrentValueText and getMainPanel at that point. Subclasses also supply
 * saveConfig and restoreDefaults, and may override the no-op configure and disableComponents
 * hooks.
 */
package net.talvomex.rssp.console.health;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.rssp.entity.health.HealthCheckResult;
import net.talvomex.rssp.entity.health.HealthCheckScheduleThreshold;
import net.talvomex.rssp.entity.health.HealthCheckThreshold;
import net.talvomex.rssp.entity.health.ValueHealthCheckThreshold;

/**
 * Base panel for configuring a health check threshold.
 */
public abstract class AbstractThresholdConfigPanel extends JPanel
{

	private HealthCheckThreshold activeThreshold;

	private Properties i18n;

	private HealthCheckResult result;

	private String name;

	/**
	 * This method acts as a factory for its concrete subclasses.
	 */
	public static AbstractThresholdConfigPanel getInstance(
			HealthCheckResult result, HealthCheckThreshold threshold,
			String name, Properties i18n)
	{
		// The instanceof test comes first, so a value threshold always gets the value panel; a
		// null threshold fails the instanceof test and then throws a NullPointerException on the
		// next condition.
		if (threshold instanceof ValueHealthCheckThreshold)
		{
			return new ValueHealthCheckThresholdConfigPanel(result, threshold,
					name, i18n);
		}
		else if (threshold.getExpectedCheckParameterClass().equals(
				HealthCheckScheduleThreshold.class))
		{
			return new ScheduleEnumConfigPanel(result, threshold, name, i18n);
		}
		else
		{
			return new StateHealthCheckThresholdConfigPanel(result, threshold,
					name, i18n);
		}
	}

	public AbstractThresholdConfigPanel(HealthCheckResult result,
			HealthCheckThreshold threshold, String name, Properties i18n)
	{
		this.i18n = i18n;
		this.result = result;
		this.name = name;
		this.activeThreshold = threshold;
	}

	public void construct()
	{

		// One fill column and three rows: preferred height, an 8-pixel gap, and fill; only row 2
		// is filled here, so row 0 stays empty.
		double[][] sizes =
		{
		{ TableLayout.FILL, },
				{ TableLayout.PREFERRED, 8, TableLayout.FILL } };
		setLayout(new TableLayout(sizes));

		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// 9-pixel left and top margins, the current value label in cell 1,1, a 15-pixel gap, then
		// the main panel in cell 1,3, left-aligned and filling its height.
		double[][] innersizes =
		{
		{ 9, TableLayout.FILL, },
				{ 9, TableLayout.PREFERRED, 15, TableLayout.FILL } };
		JPanel borderedPanel = new JPanel(new TableLayout(innersizes));

		// Create a label that shows the current threshold value
		JLabel currentValue = new JLabel(getCurrentValueText());
		// Subclass hooks are called here, after the subclass constructor has finished, so their
		// fields are ready.
		JPanel main = getMainPanel();
		borderedPanel.add(currentValue, "1,1");
		borderedPanel.add(main, "1,3,l,f");
		borderedPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createLineBorder(Color.BLACK), BorderFactory.createEmptyBorder(
						0, 0, 0, 5)));

		add(borderedPanel, "0, 2");

	}

	/**
	 * @return Returns the activeThreshold.
	 */
	public HealthCheckThreshold getActiveThreshold()
	{
		return activeThreshold;
	}

	/**
	 * @return Returns the i18n.
	 */
	public Properties getI18n()
	{
		return i18n;
	}

	/**
	 * @return Returns the result.
	 */
	public HealthCheckResult getResult()
	{
		return result;
	}

	protected String getKeyPrefix()
	{
		// For a result key "cpu" this gives "cpu.Threshold.".
		return getResult().getKey() + ".Threshold.";
	}

	protected void disableComponents(boolean enable,
			HealthCheckThreshold threshold)
	{

	}

	public void configure()
	{

	}

	protected abstract String getCurrentValueText();

	protected abstract JPanel getMainPanel();

	public abstract HealthCheckThreshold saveConfig();

	public abstract void restoreDefaults();
}
