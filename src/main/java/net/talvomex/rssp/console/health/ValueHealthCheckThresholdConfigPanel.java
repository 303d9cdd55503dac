package net.talvomex.rssp.console.health;

import info.clearthought.layout.TableLayout;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.NumberFormatter;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.health.HealthCheckResult;
import net.talvomex.rssp.entity.health.HealthCheckState;
import net.talvomex.rssp.entity.health.HealthCheckThreshold;
import net.talvomex.rssp.entity.health.ValueHealthCheckThreshold;
import net.talvomex.rssp.entity.health.ValueHealthCheckThreshold.Bounds;
import net.talvomex.rssp.entity.health.ValueHealthCheckThreshold.Threshold;
import net.talvomex.rssp.entity.health.data.HealthData;

/**
 * Configuration panel for value-based thresholds.
 */
public class ValueHealthCheckThresholdConfigPanel extends
		AbstractThresholdConfigPanel {

	// the user interface elements to gather the configuration values
	private JFormattedTextField aboveWarningValue;
	private JFormattedTextField aboveFailValue;
	private JFormattedTextField belowWarningValue;
	private JFormattedTextField belowFailValue;

	public ValueHealthCheckThresholdConfigPanel(HealthCheckResult result,
			HealthCheckThreshold threshold, String i18nKeyPrefix,
			Properties i18n) {
		super(result, threshold, i18nKeyPrefix, i18n);
		// The name is the threshold class's toString(), "class " followed by its fully qualified
		// name, so it identifies which panel type this is.
		setName(ValueHealthCheckThreshold.class.toString());
	}

	/**
	 * Builds the text showing the current value of the check, or an empty
	 * string if no pattern is defined for it.
	 */
	@Override
	protected String getCurrentValueText() {
		// Assumes the result's content data is a HealthData; any other type throws
		// ClassCastException. A null current value is shown as "N/A".
		Object value = ((HealthData) getResult().getContentData())
				.getCurrentValue();
		String key = getKeyPrefix() + "CurrentValue";
		String pattern = getI18n().getProperty(key);
		// Returns an empty string, not null, when no "CurrentValue" pattern exists for this key
		// prefix.
		return pattern == null ? "" : MessageFormat.format(pattern,
				value != null ? value : "N/A");
	}

	/**
	 * Sets some restrictions based on the active threshold and builds the
	 * gui to gather the new values.
	 */
	@Override
	protected JPanel getMainPanel() {
		ValueHealthCheckThreshold valueThreshold = getActiveThreshold();

		// set the restrictions based on the current threshold
		NumberFormatter aboveFormatter = new NumberFormatter(
				NumberFormat.getIntegerInstance());
		aboveFormatter.setValueClass(Integer.class);
		aboveFormatter.setMinimum(valueThreshold
				.getMinThreshold(ValueHealthCheckThreshold.Bounds.above));
		aboveFormatter.setMaximum(valueThreshold
				.getMaxThreshold(ValueHealthCheckThreshold.Bounds.above));

		NumberFormatter belowFormatter = new NumberFormatter(
				NumberFormat.getIntegerInstance());
		belowFormatter.setValueClass(Integer.class);
		belowFormatter.setMinimum(valueThreshold
				.getMinThreshold(ValueHealthCheckThreshold.Bounds.below));
		belowFormatter.setMaximum(valueThreshold
				.getMaxThreshold(ValueHealthCheckThreshold.Bounds.below));

		// for 4 possible values above and below
		aboveWarningValue = new JFormattedTextField(aboveFormatter);
		// Both "above" fields share one formatter, so both are held to the same min/max range for
		// the above bound.
		aboveFailValue = new JFormattedTextField(aboveFormatter);
		belowWarningValue = new JFormattedTextField(belowFormatter);
		// Both "below" fields share the below formatter and its range.
		belowFailValue = new JFormattedTextField(belowFormatter);

		// let's not make these too much wider than the number in them
		aboveWarningValue.setColumns(4);
		aboveFailValue.setColumns(4);
		belowWarningValue.setColumns(4);
		belowFailValue.setColumns(4);

		// Columns are a 25 px indent and then fill. Rows are the directive, a 12 px gap, then four
		// entries with 8 px gaps between them, so rows 2, 4, 6 and 8 hold at most four thresholds.
		double[][] sizes = {
				{ 25, TableLayout.FILL },
				{ TableLayout.PREFERRED, 12, TableLayout.PREFERRED, 8,
						TableLayout.PREFERRED, 8, TableLayout.PREFERRED, 8,
						TableLayout.PREFERRED } };

		JPanel mainPanel = new JPanel(new TableLayout(sizes));

		JLabel configureDirective = new JLabel(
				"Set the health status for this check to:");
		// "0,0,1,0" spans both columns, so the directive is not indented.
		mainPanel.add(configureDirective, "0,0,1,0");

		// Row 0 holds the directive. Each threshold that is shown moves down two rows to skip a
		// spacer, so skipped checks leave no empty slot. With only above Fail and below Warning
		// present, they land on rows 2 and 4.
		int row = 0;
		JComponent thresholdComponent = createOneValueThreshold(
				Bounds.above, HealthCheckState.Warning, valueThreshold,
				aboveWarningValue);
		if (thresholdComponent != null) {
			row = row + 2;
			mainPanel.add(thresholdComponent, "1," + row);
		}

		thresholdComponent = createOneValueThreshold(Bounds.above,
				HealthCheckState.Fail, valueThreshold, aboveFailValue);
		if (thresholdComponent != null) {
			row = row + 2;
			mainPanel.add(thresholdComponent, "1," + row);
		}

		thresholdComponent = createOneValueThreshold(Bounds.below,
				HealthCheckState.Warning, valueThreshold, belowWarningValue);
		if (thresholdComponent != null) {
			row = row + 2;
			mainPanel.add(thresholdComponent, "1," + row);
		}
		
		thresholdComponent = createOneValueThreshold(Bounds.below,
				HealthCheckState.Fail, valueThreshold, belowFailValue);
		if (thresholdComponent != null) {
			row = row + 2;
			mainPanel.add(thresholdComponent, "1," + row);
		}

		return mainPanel;
	}

	/**
	 * Helper method to create a panel for one value for above/below and a
	 * state.
	 * 
	 * @param bounds
	 *            the bounds (above/below)
	 * @param state
	 *            the state (Warning/Fail)
	 * @param threshold
	 *            the health check threshold (which has the min/max values)
	 * @param field
	 *            the formatted text field to use
	 * @return a panel with the configurable check for one value. If the
	 *         HealthCheckThreholds excludes something (i.e. has no check for
	 *         above or below, or has no warning/fail value above/below), it is
	 *         ignored.
	 */
	private JComponent createOneValueThreshold(Bounds bounds,
			HealthCheckState state, ValueHealthCheckThreshold threshold,
			JFormattedTextField field) {

		// A null return tells getMainPanel to leave this threshold out entirely.
		if (!threshold.hasCheck(bounds, state)) {
			// nothing to do
			return null;
		}
		
		// The field starts from the computed value, which is either the default or a custom
		// setting.
		Integer computedValue = threshold.getComputedThreshold(bounds, state);

		// connect this value to the form
		field.setValue(computedValue);

		JLabel stateLabel = new JLabel("<html><b>" + state + "</b></html>");

		String key = getKeyPrefix() + "State." + bounds + ".prefix";
		// Uses the per-check prefix text when the key prefix defines one, otherwise the shared
		// default text.
		JLabel prefixLabel = new JLabel(getI18n()
				.getProperty(
						key,
						I18n.getInstance().getI18n(
								"iss.properties.healthSummary.threshold.value.prefix.default")));
		
		// Same fallback rule as the prefix, for the text after the field.
		key = getKeyPrefix() + "State." + bounds + ".suffix";
		JLabel suffixLabel = new JLabel(getI18n()
				.getProperty(
						key,
						I18n.getInstance().getI18n(
								"iss.properties.healthSummary.threshold.value.suffix.default")));

		double[][] sizes = { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED,
				5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
				{ TableLayout.FILL } };

		JPanel oneValuePanel = new JPanel(new TableLayout(sizes));
		oneValuePanel.add(stateLabel, "0,0");
		oneValuePanel.add(prefixLabel, "2,0");
		oneValuePanel.add(field, "4,0");
		oneValuePanel.add(suffixLabel, "6,0");

		return oneValuePanel;
	}

	/**
	 * Loops through the values for above/below, warning/fail and reads the
	 * values from the user interface, creating a map to commit. If any fail,
	 * their values are simply not committed.
	 */
	@Override
	public HealthCheckThreshold saveConfig() {
		ValueHealthCheckThreshold valueThreshold = getActiveThreshold();
		// With no active threshold there is nothing to save, and null is returned.
		if (valueThreshold == null) {
			return valueThreshold;
		}
		// A key is put only for thresholds that have a computed value, so unsupported bounds or
		// states stay absent from the map.
		Map<Threshold, Integer> currentSettings = new HashMap<Threshold, Integer>();
		Integer aboveWarnInt;
		Integer aboveFailInt;
		Integer belowWarnInt;
		Integer belowFailInt;
		if (valueThreshold.hasAboveCheck()) {
			// pick up the computed settings (default or custom)
			aboveWarnInt = valueThreshold.getComputedThreshold(
					Bounds.above, HealthCheckState.Warning);
			aboveFailInt = valueThreshold.getComputedThreshold(
					Bounds.above, HealthCheckState.Fail);
			
			// only if these might exist and be defined
			if (aboveWarnInt != null) {
				// Commits before reading getValue() so a valid pending edit is saved. An invalid
				// edit is not committed, and the field's last committed value is saved instead.
				commitIfValid(aboveWarningValue);
				currentSettings.put(Threshold.Warning_above,
						(Integer) aboveWarningValue.getValue());
			}

			if (aboveFailInt != null) {
				commitIfValid(aboveFailValue);
				currentSettings.put(Threshold.Fail_above,
						(Integer) aboveFailValue.getValue());
			}
		}
		if (valueThreshold.hasBelowCheck()) {
			// pick up the computed settings (default or custom)
			belowWarnInt = valueThreshold.getComputedThreshold(
					Bounds.below, HealthCheckState.Warning);
			belowFailInt = valueThreshold.getComputedThreshold(
					Bounds.below, HealthCheckState.Fail);
		
			// only if these might exist and be defined
			if (belowWarnInt != null) {
				commitIfValid(belowWarningValue);
				currentSettings.put(Threshold.Warning_below,
						(Integer) belowWarningValue.getValue());
			}

			if (belowFailInt != null) {
				commitIfValid(belowFailValue);
				currentSettings.put(Threshold.Fail_below,
						(Integer) belowFailValue.getValue());
			}
		}
		// Replaces the threshold's settings with the map built here.
		valueThreshold.setCurrentSettings(currentSettings);
		return valueThreshold;		
	}
	
	/**
	 * Commits only text the formatter accepts, including the min/max range. Invalid text is left
	 * uncommitted.
	 */
	private void commitIfValid(JFormattedTextField field) {
		if (field.isEditValid()) {
			try {
				field.commitEdit();
			} catch (ParseException e) {
				// A parse failure is only printed, and the field keeps its previous value.
				e.printStackTrace();
			}
		}
	}

	@Override
	public ValueHealthCheckThreshold getActiveThreshold() {
		// Assumes the active threshold is a ValueHealthCheckThreshold; any other type throws
		// ClassCastException.
		return (ValueHealthCheckThreshold) super.getActiveThreshold();
	}
	
	/**
	 * Populates the user interface with the defaults.
	 */
	@Override
	public void restoreDefaults() {
		ValueHealthCheckThreshold valueThreshold = getActiveThreshold();
		// With no active threshold the fields are left untouched.
		if (valueThreshold == null) {
			return;
		}
		Integer defaultValue = valueThreshold.getDefaultThreshold(
				Bounds.above, HealthCheckState.Warning);
		// Only fields that have a default are reset. The others keep whatever they currently show.
		if (defaultValue != null) {
			aboveWarningValue.setValue(defaultValue);
		}
	
		defaultValue = valueThreshold.getDefaultThreshold(
				Bounds.above, HealthCheckState.Fail);
		if (defaultValue != null) {
			aboveFailValue.setValue(defaultValue);
		}
	
		defaultValue = valueThreshold.getDefaultThreshold(
				Bounds.below, HealthCheckState.Warning);
		if (defaultValue != null) {
			belowWarningValue.setValue(defaultValue);
		}
	
		defaultValue = valueThreshold.getDefaultThreshold(
				Bounds.below, HealthCheckState.Fail);
		if (defaultValue != null) {
			belowFailValue.setValue(defaultValue);
		}
	}
}
