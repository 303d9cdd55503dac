/*
 * Lets the user edit general console settings: the startup view, time zone, time format, exit
 * prompt, subtree default, alert refresh, site-group permission warning and cell selection
 * default. The constructor builds and lays out the widgets in init, then fills them from the
 * configuration. That order matters because each load method writes into widgets that init
 * creates. saveToConfiguration writes each widget back to the same configuration path its load
 * method read. Both loading and saving can change the JVM default time zone.
 */
package net.talvomex.rssp.console;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import net.talvomex.gui.TitledSeperator;
import net.talvomex.rssp.console.config.TimeFormatConfigElement;

/**
 *
 * A <code>ConfigurationForm</code> for general console settings such as the
 * startup view, time zone and time format display.
 *
 */
public class GeneralConfigForm extends ConfigurationForm {

   private JRadioButton restoreTabsButton;
   private JRadioButton defaultViewButton;
   /**
    * Enabled only while defaultViewButton is selected; its items are ContentControllerFactory
    * objects, which loadDefaultView and saveToConfiguration cast to.
    */
   private JComboBox defaultViewCombo;
   private JComboBox timeZoneCombo;
   private JComboBox timeFormat;
   private JCheckBox showSubtreeDefault;
   private JCheckBox promptBeforeExit;
   private JCheckBox showAlertCon;
   /**
    * Minutes between alert refreshes; kept enabled only while showAlertCon is checked.
    */
   private JSpinner alertConRefreshInterval;
   private JCheckBox warnOnSiteGroupViewPermission;
   private JCheckBox cellSelectModeOn;

   public GeneralConfigForm(AppContext aContext, String aName,
                            Icon aIcon) {
      super(aContext, aName, aIcon);

      init();
      loadFromConfiguration();
   }

   private void init() {

      restoreTabsButton = new JRadioButton(
              I18n.getInstance().getI18n("iss.config.general.restoreTabsFromPreviousSession"));
      defaultViewButton = new JRadioButton(
                            I18n.getInstance().getI18n("iss.config.general.defaultView"));
      // loadRestoreTabs selects a button after this listener is registered. Selecting the
      // default-view button fires this listener, so the combo's enabled state follows the stored
      // setting at load time.
      defaultViewButton.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            defaultViewCombo.setEnabled(defaultViewButton.isSelected());
         }
      });
      // The group makes the two startup choices mutually exclusive.
      ButtonGroup buttonGroup = new ButtonGroup();
      buttonGroup.add(restoreTabsButton);
      buttonGroup.add(defaultViewButton);

      defaultViewCombo = AppMenuBar.createViewComboBox(context.getFactoryMap());
      // Starts disabled; the item listener above enables it only when the default-view button
      // becomes selected.
      defaultViewCombo.setEnabled(false);
      defaultViewCombo.setMaximumRowCount(10);
      timeZoneCombo = new JComboBox();
      // The long name is the daylight or standard variant, chosen by whether the zone is in
      // daylight time at the moment the cell is rendered.
      timeZoneCombo.setRenderer(new DefaultListCellRenderer() {
        public Component getListCellRendererComponent( JList list, 	Object value, int index, boolean isSelected, boolean cellHasFocus) {
          super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus);
          TimeZone zone = (TimeZone)value;
          
          Date today = new Date();
          String longName = zone.getDisplayName(zone.inDaylightTime(today), TimeZone.LONG);
          
          // Shown as "(GMT+h:mm) long name (id)" using the raw offset of the zone
          int rawOffset = zone.getRawOffset();
          // Integer division truncates toward zero and the minutes use the absolute value. So
          // 19,800,000 ms gives hour 5 and min 330 % 60 = 30, shown as (GMT+5:30). Likewise
          // -12,600,000 ms gives hour -3 and min 30, shown as (GMT-3:30).
          int hour   = rawOffset / (3600*1000);
          int min  = Math.abs( rawOffset / (60*1000) ) % 60;
          
          setText( createOffset( hour, min) + " " + longName + " (" + zone.getID() + ")");
          
          return this;
        }
      });
      // Adds every zone ID the runtime knows as a TimeZone object, then preselects the JVM
      // default; loadTimeZone may replace that choice.
      String[] timeZoneIds = TimeZone.getAvailableIDs();
      for (int i = 0; i < timeZoneIds.length; i++) {
        timeZoneCombo.addItem(TimeZone.getTimeZone(timeZoneIds[i]));
      }
      timeZoneCombo.setSelectedItem(TimeZone.getDefault());

      // A fixed width of 300 stops the long rendered names from sizing the combo, while the height
      // stays the preferred one.
      timeZoneCombo.setPreferredSize(new Dimension(300, timeZoneCombo.getPreferredSize().height));

      timeFormat = new JComboBox();
      showSubtreeDefault =
      		new JCheckBox(I18n.getInstance().getI18n("Config.Recursion.Default"));
      showAlertCon =
      		new JCheckBox(I18n.getInstance().getI18n("Config.ShowAlertCon"));
      // Starts at 30 minutes, ranges from 15 to 720 and steps by 15; loadShowAlertCon overwrites
      // the start value.
      alertConRefreshInterval = new JSpinner(new SpinnerNumberModel(30, 15, 720, 15));
      alertConRefreshInterval.setFont(defaultViewCombo.getFont());
      // Matching the view combo's font and height lines the spinner up with the other controls.
      alertConRefreshInterval.setPreferredSize(new Dimension(alertConRefreshInterval.getPreferredSize().width, defaultViewCombo.getPreferredSize().height));
      String alertConFormatPattern =
              "0 " + I18n.getInstance().getI18n("Config.Refresh.Minutes.NAME");
      // The pattern prints the integer followed by the localized minutes word, so a value of 30
      // shows as "30 " plus that word.
      JSpinner.NumberEditor alertConNumedit = new JSpinner.NumberEditor(alertConRefreshInterval, alertConFormatPattern);
      alertConNumedit.getTextField().setHorizontalAlignment(SwingConstants.LEFT);
      alertConNumedit.getTextField().setEditable(true);
      alertConRefreshInterval.setEditor(alertConNumedit);
      // Selecting all text on focus lets a typed number replace the current one.
      alertConNumedit.getTextField().addFocusListener(new FocusAdapter(){
      public void focusGained(FocusEvent e) {
      	alertConNumedit.getTextField().selectAll();
      }});
      promptBeforeExit =
      		new JCheckBox(I18n.getInstance().getI18n("Config.PromptBeforeExit"));
      warnOnSiteGroupViewPermission =
          new JCheckBox(I18n.getInstance().getI18n("Config.WarnOnSiteGroupViewPermission"));
      cellSelectModeOn =
      		new JCheckBox(I18n.getInstance().getI18n("Config.CellSelectModeDefaultOn"));
      
      // Column 1 and every odd row are spacers of 5 pixels, with 20 before the second separator.
      // Components therefore sit in column 0 or 2 on even rows 0 to 20, and rows 22 and 24 hold
      // nothing. A constraint such as "0,8,1,8" spans columns 0 to 1 of row 8.
      double[][] sizes = {
              // Columns
              {TableLayout.PREFERRED,   5,  TableLayout.PREFERRED},
              // Rows
              {TableLayout.PREFERRED,   5,  TableLayout.PREFERRED,  5,  TableLayout.PREFERRED    ,20
               , TableLayout.PREFERRED,  5,  TableLayout.PREFERRED,  5
               , TableLayout.PREFERRED,  5,  TableLayout.PREFERRED,  5
               , TableLayout.PREFERRED,  5,  TableLayout.PREFERRED,  5
               , TableLayout.PREFERRED,  5,  TableLayout.PREFERRED,  5
               , TableLayout.PREFERRED,  5,  TableLayout.PREFERRED,  5
              }
      };

      JPanel panel = getMainPanel();
      panel.setLayout(new TableLayout(sizes));
      panel.add(new TitledSeperator(I18n.getInstance().getI18n("Config.Startup")), "0,0,2,0");
      panel.add(restoreTabsButton, "0,2");
      panel.add(defaultViewButton, "0,4");
      panel.add(defaultViewCombo, "2,4");
      panel.add(new TitledSeperator(I18n.getInstance().getI18n("iss.config.general.other")), "0,6,2,6");
      panel.add(new JLabel(I18n.getInstance().getI18n("iss.config.general.timezone")), "0,8,1,8");
      panel.add(timeZoneCombo, "2,8,2,8");
      panel.add(new JLabel(I18n.getInstance().getI18n("iss.config.general.timeFormat")), "0,10,1,10");
      panel.add(timeFormat, "2,10,2,10");
      panel.add(promptBeforeExit, "0,12,1,12");
      panel.add(showSubtreeDefault, "0,14,1,14");
      panel.add(showAlertCon, "0,16,1,16");
      panel.add(alertConRefreshInterval, "2,16,2,16");
      panel.add(warnOnSiteGroupViewPermission, "0,18,1,18");
      panel.add(cellSelectModeOn, "0,20,1,20");
      
   }
   /**
    * Adds "+" only for non-negative hours, because a negative hour already prints its minus sign.
    * Minutes below 10 are zero-padded, so (5, 0) gives (GMT+5:00).
    */
   private String createOffset( int hour, int min) {
     return "(GMT" + (hour >= 0 ? "+" : "") + hour + ":" + (min < 10 ? "0" + min : "" + min) + ")";
   }

   /**
    * Fills each widget from the stored configuration; a missing boolean value reads as false
    * unless its loader passes a default.
    */
   public void loadFromConfiguration() {
      loadRestoreTabs();
      loadShowSubtree();
      loadDefaultView();
      loadTimeFormatPatterns();
      loadTimeZone();
      loadPromptBeforeExit();
      loadShowAlertCon();
      loadWarnOnSiteGroupViewPermissionSetting();
      loadCellSelectModeDefault();
   }

   /**
    * Load the setting for restoring tabs from the previous session.
    */
   private void loadRestoreTabs() {
      // Boolean.parseBoolean yields false for a missing or non-"true" value. In that case the
      // default-view button is selected, which in turn enables the view combo.
      boolean restoreTabs = Boolean.parseBoolean(context.getConfig("/iss/console/base/default-view/@enableRestoreTabs"));

      if (restoreTabs)
         restoreTabsButton.setSelected(true);
      else
         defaultViewButton.setSelected(true);
   }
   /**
    * Load setting for cell selection default mode 
    */
   private void loadCellSelectModeDefault() {
     boolean cellSelectModeDefault =
              Boolean.parseBoolean(context.getConfig
              ("/iss/console/base/cellSelectModeDefaultOn/@value"));
     cellSelectModeOn.setSelected(cellSelectModeDefault);
   }
   /**
    * Load the seting for prompting when exit is pressed, default is false
    */
   private void loadPromptBeforeExit() {
      boolean prompt =
              Boolean.parseBoolean(context.getConfig
              ("/iss/console/base/promptBeforeExit/@value"));
      promptBeforeExit.setSelected(prompt);
   }

   /**
    * Load the settings for prompting when selectin a group with site aliases
    * and user does not have permission to all sites in the group.
    */
   private void loadWarnOnSiteGroupViewPermissionSetting() {
     boolean prompt =
             Boolean.parseBoolean(context.getConfig
             ("/iss/console/permissions/sitegroupreadwarning/@value"));
     warnOnSiteGroupViewPermission.setSelected(prompt);
   }
   private void loadTimeFormatPatterns() {
      TimeFormatConfigElement configElement = new TimeFormatConfigElement();
      context.loadConfigElement(configElement);
      // The patterns come from the config element that context.loadConfigElement fills, and they
      // are added as the combo's choices in list order.
      ArrayList patterns = configElement.getFormatPatterns();
      for (int i = 0; i < patterns.size(); i++)
         timeFormat.addItem(patterns.get(i));

      // load current time format
      String timeFormatValue = context.getConfig("/iss/console/base/time/@format");
      // On this uneditable combo, setSelectedItem leaves the selection unchanged when the stored
      // format is not among the patterns.
      if (timeFormatValue != null)
         timeFormat.setSelectedItem(timeFormatValue);
   }
   private void loadTimeZone() {
      // A missing or empty zone keeps the JVM default selected. Otherwise the stored zone is
      // selected and also made the JVM default, so times elsewhere in the process follow it from
      // load time on. An unknown ID yields GMT from TimeZone.getTimeZone.
      String timeZoneValue = context.getConfig("/iss/console/base/time/@zone");

      // check if null or empty
      if ((timeZoneValue == null) || (timeZoneValue.equals("")))
        timeZoneCombo.setSelectedItem(TimeZone.getDefault());
      // override if value found in config
      else {
         timeZoneCombo.setSelectedItem(TimeZone.getTimeZone(timeZoneValue));
         // set default TimeZone
         TimeZone.setDefault(TimeZone.getTimeZone(timeZoneValue));
      }
   }
   private void loadShowAlertCon() {
   	// The defaults are alerts shown and a 15-minute interval. Integer.parseInt below throws
   	// NumberFormatException if the stored interval is not an integer.
   	String isAlertConActiveStr = context.getConfig("/iss/console/base/alertcon/active/@value", "true");
   	String alertConInterval = context.getConfig("/iss/console/base/alertcon/interval/@value", "15");
   	boolean isAlertConActive = Boolean.parseBoolean(isAlertConActiveStr);
   	showAlertCon.setSelected(isAlertConActive) ;
   	alertConRefreshInterval.setEnabled(isAlertConActive);
    alertConRefreshInterval.setValue(Integer.parseInt(alertConInterval));
    
    // Keeps the spinner enabled only while the alert checkbox is checked, matching the state set
    // just above.
    class MyListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
      	alertConRefreshInterval.setEnabled(showAlertCon.isSelected());
        repaint();
      }
    }
    MyListener ml = new MyListener();
    showAlertCon.addActionListener(ml);
   }
   private void loadShowSubtree() {
   	// Defaults to true when no value is stored.
   	String tips = context.getConfig("/iss/console/group/recursion/default/@value", "true");
   	showSubtreeDefault.setSelected(Boolean.parseBoolean(tips));
   }
   private void loadDefaultView() {
      // Falls back to the summary factory's class name. The loop selects the combo entry whose
      // factory name equals the stored value, picking the last one if several match. If none
      // matches, the selection stays as it is.
      String defaultView = context.getConfig("/iss/console/base/default-view/@factoryClass",
                                     "net.talvomex.rssp.console.summary.SummaryContentControllerFactory");
      for (int i = 0; i < defaultViewCombo.getItemCount(); i++) {
         ContentControllerFactory factory =
              (ContentControllerFactory) defaultViewCombo.getItemAt(i);
         if (factory.getFactoryName().equals(defaultView)) {
            defaultViewCombo.setSelectedIndex(i);
         }
      }
   }

   /**
    * Writes each widget to the path its loader reads; booleans are stored as "true" or "false" so
    * that parseBoolean reads them back.
    */
   public void saveToConfiguration() {
      String timeFormatValue =
              timeFormat.getSelectedItem() == null? null: timeFormat.getSelectedItem().toString();
      context.setConfig("/iss/console/base/time/@format", timeFormatValue);
      // Assumes a zone is selected; the chosen zone is also applied at once as the JVM default.
      TimeZone timezone = (TimeZone)timeZoneCombo.getSelectedItem();
      context.setConfig("/iss/console/base/time/@zone", timezone.getID());
      TimeZone.setDefault(timezone);
      context.setConfig("/iss/console/base/alertcon/active/@value", Boolean.toString(showAlertCon.isSelected()));
      // The spinner value is stored as its decimal string, which loadShowAlertCon parses back with
      // Integer.parseInt.
      context.setConfig("/iss/console/base/alertcon/interval/@value",alertConRefreshInterval.getValue().toString() );
      
      context.setConfig("/iss/console/group/recursion/default/@value", Boolean.toString(showSubtreeDefault.isSelected()));
      context.setConfig("/iss/console/base/default-view/@factoryClass",
                        ((ContentControllerFactory) defaultViewCombo.getSelectedItem()).getFactoryName());
      context.setConfig("/iss/console/base/default-view/@enableRestoreTabs",
                        Boolean.toString(restoreTabsButton.isSelected()));
      context.setConfig("/iss/console/base/promptBeforeExit/@value",
              Boolean.toString(promptBeforeExit.isSelected()));
      context.setConfig("/iss/console/permissions/sitegroupreadwarning/@value",
              Boolean.toString(warnOnSiteGroupViewPermission.isSelected()));
      context.setConfig("/iss/console/base/cellSelectModeDefaultOn/@value",
              Boolean.toString(cellSelectModeOn.isSelected()));

   }
}
