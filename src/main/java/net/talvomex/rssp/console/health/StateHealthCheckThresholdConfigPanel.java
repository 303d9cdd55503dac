/*
 * Edits an enum-keyed threshold with On and Off settings through two radio buttons that choose
 * whether Off maps to Warning or Fail. getMainPanel creates the buttons and preselects one from
 * the threshold's computed Off value. saveConfig writes On as Succeed and Off as the chosen state,
 * and restoreDefaults reselects from the default Off value. The buttons exist only after
 * getMainPanel has run, so both saveConfig and restoreDefaults depend on it being called first.
 */
package net.talvomex.rssp.console.health;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.health.EnumHealthCheckThreshold;
import net.talvomex.rssp.entity.health.HealthCheckResult;
import net.talvomex.rssp.entity.health.HealthCheckState;
import net.talvomex.rssp.entity.health.HealthCheckStateThreshold;
import net.talvomex.rssp.entity.health.HealthCheckThreshold;
import net.talvomex.rssp.entity.health.data.StateHealthData;

public class StateHealthCheckThresholdConfigPanel extends AbstractThresholdConfigPanel {
   private JRadioButton warnButton;
   private JRadioButton failButton;
   
   private StateHealthData currentValue;
   
   public StateHealthCheckThresholdConfigPanel(HealthCheckResult result, HealthCheckThreshold threshold, String name, Properties i18n) {
      super(result, threshold, name, i18n);
      
      // The cast throws ClassCastException unless the result carries state data.
      currentValue = (StateHealthData) result.getContentData();
      setName(EnumHealthCheckThreshold.class.toString());
   }
   
   /**
    * @return string to represent current value
    * (non-Javadoc)
    * @see net.talvomex.rssp.console.health.AbstractThresholdConfigPanel#getCurrentValueText()
    */
   protected String getCurrentValueText() {
      // The key ends with the current value's string form, so each value can have its own pattern;
      // if that key is missing, the global default state pattern is used.
      String key = getKeyPrefix() + "CurrentValue." + currentValue.getCurrentValue();
      String pattern = getI18n().getProperty(key, I18n.getInstance().getI18n("iss.properties.healthSummary.threshold.state.currentValue.default"));
      return java.text.MessageFormat.format(pattern, currentValue.getCurrentValue());
   }

   /**
    * @return the main panel
    * (non-Javadoc)
    * @see net.talvomex.rssp.console.health.AbstractThresholdConfigPanel#getMainPanel()
    */
   protected JPanel getMainPanel() {
      EnumHealthCheckThreshold<HealthCheckStateThreshold> threshold = getActiveThreshold();

      // Button texts are the enum constants' toString, not i18n lookups.
      warnButton = new JRadioButton(HealthCheckState.Warning.toString());
      failButton = new JRadioButton(HealthCheckState.Fail.toString());

      ButtonGroup buttonGroup = new ButtonGroup();
      // Any computed Off value other than Warning, null included, preselects Fail.
      HealthCheckState state = threshold.getComputedValue(HealthCheckStateThreshold.Off);
      if (state == HealthCheckState.Warning) {
         warnButton.setSelected(true);
      }
      else {
         failButton.setSelected(true);
      }
      // Grouping makes the two buttons mutually exclusive, so exactly one is selected at any time.
      buttonGroup.add(warnButton);
      buttonGroup.add(failButton);
      
      // Two columns: a 25-pixel indent and a filling column. "0,0,1,0" spans the directive across
      // both columns of row 0, and the buttons sit in column 1 of rows 2 and 4.
      double sizes[][] = { { 25, TableLayoutConstants.FILL }, 
                           { TableLayoutConstants.PREFERRED, 8, TableLayoutConstants.PREFERRED, 8, TableLayoutConstants.PREFERRED } };

      JPanel mainPanel = new JPanel(new TableLayout(sizes));
      
      JLabel configureDirective = new JLabel(getI18n().getProperty(getKeyPrefix() + "State", I18n.getInstance().getI18n("iss.properties.healthSummary.threshold.state.state.default")));
      mainPanel.add(configureDirective, "0,0,1,0");
      
      mainPanel.add(warnButton, "1, 2");
      mainPanel.add(failButton, "1, 4");
      
      
      return mainPanel;
   }

   /**
    * Save the new current values, based on what is in the panel's widgets
    * @return the updated threshold
    */
   public HealthCheckThreshold saveConfig() {
      EnumHealthCheckThreshold<HealthCheckStateThreshold> threshold = getActiveThreshold();
      if (threshold == null) {
         return null;
      }
      
      Map<HealthCheckStateThreshold, HealthCheckState> currentSettings = new HashMap<HealthCheckStateThreshold, HealthCheckState>();
      // On always maps to Succeed; only the Off mapping comes from the buttons.
      currentSettings.put(HealthCheckStateThreshold.On, HealthCheckState.Succeed);
      // If Warning is not selected the grouping guarantees Fail is, matching the fallback used in
      // getMainPanel.
      if (warnButton.isSelected()) {
         currentSettings.put(HealthCheckStateThreshold.Off, HealthCheckState.Warning);
      }
      else {
         currentSettings.put(HealthCheckStateThreshold.Off, HealthCheckState.Fail);
      }
      threshold.setCurrentSettings(currentSettings);
      return threshold;
   }
   
   /**
    * Gets the active/only threshold as an EnumHealthCheckThreshold
    * @return the EnumHealthCheckThreshold that is associated with this panel
    */
   public EnumHealthCheckThreshold<HealthCheckStateThreshold> getActiveThreshold() {
      return (EnumHealthCheckThreshold<HealthCheckStateThreshold>)super.getActiveThreshold();
   }

   public void restoreDefaults() {
      EnumHealthCheckThreshold<HealthCheckStateThreshold> threshold = getActiveThreshold();
      if (threshold == null) {
         return;
      }
      
      // A missing or non-Warning default selects Fail, and selecting one button clears the other
      // through the group.
      HealthCheckState state = (HealthCheckState)threshold.getDefaultSettings().get(HealthCheckStateThreshold.Off);
      if (state == HealthCheckState.Warning) {
         warnButton.setSelected(true);
      }
      else {
         failButton.setSelected(true);
      }
   }
}
