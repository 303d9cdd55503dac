/*
 * Builds a Swing panel that maps each schedule setting (Never, Daily, Weekly, Monthly) of an
 * enum-keyed health-check threshold to a Succeed, Warning or Fail outcome. getMainPanel creates
 * one combo box for each setting the threshold computes a state for and preselects that state.
 * saveConfig reads the existing combo boxes back into a map and stores it as the threshold's
 * current settings, and restoreDefaults reselects the threshold's default states. makeSelection
 * and retrieveValue share a fixed index mapping (0 Succeed, 1 Warning, 2 Fail) that must match the
 * order built by constructComboBoxValues. If getMainPanel has not run, saveConfig and
 * restoreDefaults find every combo field null, so saveConfig stores an empty map and
 * restoreDefaults selects nothing.
 */
package net.talvomex.rssp.console.health;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.health.EnumHealthCheckThreshold;
import net.talvomex.rssp.entity.health.HealthCheckResult;
import net.talvomex.rssp.entity.health.HealthCheckScheduleThreshold;
import net.talvomex.rssp.entity.health.HealthCheckState;
import net.talvomex.rssp.entity.health.HealthCheckThreshold;
import net.talvomex.rssp.entity.health.data.ScheduleHealthData;

public class ScheduleEnumConfigPanel extends AbstractThresholdConfigPanel {
   /**
    * Each combo field stays null until getMainPanel finds a computed state for its setting, and
    * saveConfig and restoreDefaults skip the null ones.
    */
   private JComboBox offValue;
   private JComboBox dailyValue;
   private JComboBox weeklyValue;
   private JComboBox monthlyValue;
   
   /**
    * Set once in the constructor from the result's content data; its current value is the only
    * input to getCurrentValueText.
    */
   ScheduleHealthData currentValue;

   /**
    * Constructor
    * 
    * @param result
    * @param threshold
    * @param name
    * @param i18n
    */
   public ScheduleEnumConfigPanel(HealthCheckResult result, HealthCheckThreshold threshold, String name, Properties i18n) {
      super(result, threshold, name, i18n);
      // The cast throws ClassCastException if the result carries content data of another type, so
      // this panel fits only results with schedule data.
      currentValue = (ScheduleHealthData) result.getContentData();
      // The component name is the Class.toString of EnumHealthCheckThreshold ("class " plus its
      // fully qualified name), not this panel's own class name.
      setName(EnumHealthCheckThreshold.class.toString());
   }
   
   /**
    * Initialize the content of the contents of the combo box
    * @return the content of the combo-box
    */
   protected Vector<String> constructComboBoxValues() {
      // The order is binding: entries 0, 1 and 2 are what makeSelection sets and retrieveValue
      // reads as Succeed, Warning and Fail, so reordering these adds breaks both mappings.
      Vector<String> values = new Vector<String>();
      values.add(I18n.getInstance().getI18n("iss.properties.healthSummary.configTriggers.result.succeed"));
      values.add(I18n.getInstance().getI18n("iss.properties.healthSummary.configTriggers.result.warning"));
      values.add(I18n.getInstance().getI18n("iss.properties.healthSummary.configTriggers.result.fail"));
      return values;
   }
   
   /**
    * Create the combo-box
    * @param values the values
    * @return a new combo-box
    */
   protected JComboBox constructComboBox(Vector values) {
      return new JComboBox(values);
   }
   
   /**
    * @return string to represent current value
    * (non-Javadoc)
    * @see net.talvomex.rssp.console.health.AbstractThresholdConfigPanel#getCurrentValueText()
    */
   protected String getCurrentValueText() {
      // The key is the panel's key prefix followed by "CurrentValue"; if the panel's own i18n
      // properties lack it, the global default schedule pattern is used instead.
      String key = getKeyPrefix() + "CurrentValue";
      String pattern = getI18n().getProperty(key, I18n.getInstance().getI18n("iss.properties.healthSummary.threshold.schedule.currentValue.default"));
      // MessageFormat puts the current value into the pattern's {0} placeholder.
      return java.text.MessageFormat.format(pattern, currentValue.getCurrentValue());
   }
   
   /**
    * Method to make appropriate selection in the ComboBox, based on the value
    * @param comboBox the combo box
    * @param state the state
    */
   protected void makeSelection(JComboBox comboBox, HealthCheckState state) {
      // Inverse of retrieveValue; any other state throws IllegalArgumentException, and a null
      // state throws NullPointerException at the switch, which is why restoreDefaults checks for
      // null before calling.
      switch (state) {
         case Succeed:
            comboBox.setSelectedIndex(0);
            break;
         case Warning:
            comboBox.setSelectedIndex(1);
            break;
         case Fail:
            comboBox.setSelectedIndex(2);
            break;
         default:
            throw new IllegalArgumentException("Unknown HealthCheckState value");
      }
   }

   /**
    * @return the main panel
    * (non-Javadoc)
    * @see net.talvomex.rssp.console.health.AbstractThresholdConfigPanel#getMainPanel()
    */
   protected JPanel getMainPanel() {
      // With no active threshold no panel is built and every combo field stays null.
      EnumHealthCheckThreshold<HealthCheckScheduleThreshold> threshold = getActiveThreshold();
      if (threshold == null) {
         return null;
      }

      // Columns are a 25-pixel indent, the combo box, a 7-pixel gap and the label; rows 0, 2, 4
      // and 6 hold the four settings with 8-pixel gaps between them, so a constraint such as "1,
      // 2" means column 1, row 2.
      double sizes[][] = { { 25, TableLayoutConstants.PREFERRED, 7, TableLayoutConstants.PREFERRED }, 
                           { TableLayoutConstants.PREFERRED, 8, TableLayoutConstants.PREFERRED, 8, TableLayoutConstants.PREFERRED, 8, TableLayoutConstants.PREFERRED } };

      JPanel mainPanel = new JPanel(new TableLayout(sizes));
      
      JLabel offLabel     = new JLabel(I18n.getInstance().getI18n("iss.properties.healthSummary.configTriggers.schedule.Off"));
      JLabel dailyLabel   = new JLabel(I18n.getInstance().getI18n("iss.properties.healthSummary.configTriggers.schedule.Daily"));
      JLabel weeklyLabel  = new JLabel(I18n.getInstance().getI18n("iss.properties.healthSummary.configTriggers.schedule.Weekly"));
      JLabel monthlyLabel = new JLabel(I18n.getInstance().getI18n("iss.properties.healthSummary.configTriggers.schedule.Monthly"));

      // One value list serves all four combo boxes, so they offer the same choices in the same
      // order.
      Vector<String> values = constructComboBoxValues();
      
      // A null computed state means the threshold does not cover this setting, so no combo box or
      // label is added and its row stays empty.
      HealthCheckState state = threshold.getComputedValue(HealthCheckScheduleThreshold.Never);
      if (state != null) {
         offValue = constructComboBox(values);
         makeSelection(offValue, state);
         mainPanel.add(offValue, "1, 0");
         mainPanel.add(offLabel, "3, 0");
      }
      
      state = threshold.getComputedValue(HealthCheckScheduleThreshold.Daily);
      if (state != null) {
         dailyValue = constructComboBox(values);
         makeSelection(dailyValue, state);
         mainPanel.add(dailyValue, "1, 2");
         mainPanel.add(dailyLabel, "3, 2");
      }
      
      state = threshold.getComputedValue(HealthCheckScheduleThreshold.Weekly);
      if (state != null) {
         weeklyValue = constructComboBox(values);
         makeSelection(weeklyValue, state);
         mainPanel.add(weeklyValue, "1, 4");
         mainPanel.add(weeklyLabel, "3, 4");
      }
      
      state = threshold.getComputedValue(HealthCheckScheduleThreshold.Monthly);
      if (state != null) {
         monthlyValue = constructComboBox(values);
         makeSelection(monthlyValue, state);
         mainPanel.add(monthlyValue, "1, 6");
         mainPanel.add(monthlyLabel, "3, 6");
      }
      
      return mainPanel;
   }

   /**
    * Gets the active threshold
    * @return the active threshold
    */
   public EnumHealthCheckThreshold<HealthCheckScheduleThreshold> getActiveThreshold() {
      // The cast throws ClassCastException if the stored threshold is not an
      // EnumHealthCheckThreshold; the enum type argument itself is not checked at runtime.
      return (EnumHealthCheckThreshold<HealthCheckScheduleThreshold>)super.getActiveThreshold();
   }
   
   /**
    * Method to actually retrieve the value
    * @param comboBox the combo box
    * @return the determined state
    */
   protected HealthCheckState retrieveValue(JComboBox comboBox) {
      // A combo box with no selection returns index -1, which falls to the default branch and
      // throws.
      switch (comboBox.getSelectedIndex()) {
         case 0:
            return HealthCheckState.Succeed;
         case 1:
            return HealthCheckState.Warning;
         case 2:
            return HealthCheckState.Fail;
         default:
            throw new IllegalArgumentException("Unknown selection");
      }
   }
   
   
   /**
    * Only settings that have a combo box go into the fresh map, so a setting hidden in
    * getMainPanel is not put into the saved settings.
    */
   public HealthCheckThreshold saveConfig() {
      Map<HealthCheckScheduleThreshold, HealthCheckState> currentSettings = new HashMap<HealthCheckScheduleThreshold, HealthCheckState>();
      if (offValue != null) {
         currentSettings.put(HealthCheckScheduleThreshold.Never, retrieveValue(offValue));
      }
      
      if (dailyValue != null) {
         currentSettings.put(HealthCheckScheduleThreshold.Daily, retrieveValue(dailyValue));
      }
      
      if (weeklyValue != null) {
         currentSettings.put(HealthCheckScheduleThreshold.Weekly, retrieveValue(weeklyValue));
      }
      
      if (monthlyValue != null) {
         currentSettings.put(HealthCheckScheduleThreshold.Monthly, retrieveValue(monthlyValue));
      }
      // The same threshold object is updated in place and then returned.
      getActiveThreshold().setCurrentSettings(currentSettings);
      
      return getActiveThreshold();
   }

   /**
    * Method to restore the defaults
    */
   public void restoreDefaults() {
      // Without a threshold there are no defaults to restore.
      EnumHealthCheckThreshold<HealthCheckScheduleThreshold> threshold = getActiveThreshold();
      if (threshold == null) {
         return;
      }
      
      if (offValue != null) {
         // A setting is reselected only when it has both a combo box and a non-null default;
         // otherwise its current selection is kept.
         HealthCheckState state = (HealthCheckState)threshold.getDefaultSettings().get(HealthCheckScheduleThreshold.Never);
         if (state != null) {
            makeSelection(offValue, state);
         }
      }
      if (dailyValue != null) {
         HealthCheckState state = (HealthCheckState)threshold.getDefaultSettings().get(HealthCheckScheduleThreshold.Daily);
         if (state != null) {
            makeSelection(dailyValue, state);
         }
      }
      if (weeklyValue != null) {
         HealthCheckState state = (HealthCheckState)threshold.getDefaultSettings().get(HealthCheckScheduleThreshold.Weekly);
         if (state != null) {
            makeSelection(weeklyValue, state);
         }
      }
      if (monthlyValue != null) {
         HealthCheckState state = (HealthCheckState)threshold.getDefaultSettings().get(HealthCheckScheduleThreshold.Monthly);
         if (state != null) {
            makeSelection(monthlyValue, state);
         }
      }
   }
}
