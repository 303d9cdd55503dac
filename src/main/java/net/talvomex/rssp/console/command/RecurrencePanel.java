package net.talvomex.rssp.console.command;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.SqlCalendarPopup;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.utils.StringUtil;
import net.talvomex.scheduler.ScheduleCalendar;
import net.talvomex.scheduler.ScheduleItem;

public class RecurrencePanel extends javax.swing.JPanel
{
   //-------------------------------------------
   //
   //                 Fields
   //
   //-------------------------------------------

   //CommandSchedule created by RecurrencePanel
   private CommandSchedule theSchedule;
   //Start time of the command
   private java.util.Date startTime;

   protected javax.swing.JPanel contentPanel = new javax.swing.JPanel();

   //Gui elements each of the different schedule interval type panels
   private javax.swing.JPanel oncePanel = new javax.swing.JPanel();
   private javax.swing.JPanel dailyPanel = new javax.swing.JPanel();
   private javax.swing.JPanel weeklyPanel = new javax.swing.JPanel();
   private javax.swing.JPanel monthlyPanel = new javax.swing.JPanel();
   //Used to modify the schedule frequency
   private javax.swing.JPanel patternPanel;

   //Schedule Frequency Radio buttons.
   protected javax.swing.JRadioButton 
      onceBtn, //Run once
      dailyBtn, //Run daily
      weeklyBtn, //Run weekly
      monthlyBtn; //Run monthly

   //Used to specify start and end date and time for the schedule
   protected SqlCalendarPopup startTimeField;
   protected SqlCalendarPopup endDateField;

   //Radio buttons for whether there is an end date or not.
   private javax.swing.JRadioButton 
      noEndBtn, //No End Date
      endByBtn; //End By

   //Week day checkboxes for the weekly frequency (i.e. only on Monday)
   private javax.swing.JCheckBox weekDayBtns[];

   //Radio buttons used for specifying day of the month (i.e. 5 of every month)
   //vs. day of the week (i.e. 2nd Monday of every month)
   private javax.swing.JTextField monthlyDayDetail = new javax.swing.JTextField(2);
   private javax.swing.JRadioButton
      monthlyDayBtn,         //Specify a day (i.e. day 5 of month)
      monthlySpecifyBtn;     //Specify a day of week (i.e. 2nd Monday)
   private javax.swing.JComboBox
      monthlyNumberCombo,    //First, second, third, fourth, last (of day of month)
		monthlyDayCombo;       //Specifies the day of the week (of monthlyNumberCombo)
   private java.util.LinkedHashMap<String, java.util.ArrayList> monthlyDayMap; //Maps each weekday name to its list of week numbers

   //Was scheduling the command--From the time dialog--desired to run once
   //immediately?  if some time in advance, then false.
   private boolean immediate = true;

   protected int selectionCount;

   private TimeZone timeZone;

   private String strDateFormat = null;

   //Start time argument appended to the schedule descriptions.
   private static final String START_TIME_FORMAT_ARGUMENT_FIELD = " {0}";

   //-------------------------------------------
   //
   //               Constructors
   //
   //-------------------------------------------

   /**
	 * Set the date format to parse the start time and end time
	 */
   public void setDateFormat(String strFormat)
   {
      strDateFormat = strFormat;
   }

   /**
	 * Get the date format to use for parsing the start time and end times.
	 */
   public String getDateFormat()
   {
      // The format is resolved lazily: first the one that was set, then the i18n key, then the
      // locale's default SimpleDateFormat pattern.
      if (StringUtil.isNullOrEmpty(strDateFormat))
      {
         // If no format set, get the format from the i18n file
         strDateFormat = getI18nForKey("RecurrenceDlg.TimeDateFormat");
         if (StringUtil.isNullOrEmpty(strDateFormat))
         {
            // If it isn't in the i18n resources, then
            // just get the short date/time format from the standard
            // instance for the current locale.
            strDateFormat = ((SimpleDateFormat) java.text.SimpleDateFormat.getInstance()).toPattern();
         }
      }
      return strDateFormat;
   }

   public String getI18nForKey(String i18nKey)
   {
      I18n i18n = I18n.getInstance();
      return i18n.getI18n(i18nKey);
   }

   public void displayMessage(Component parent, String message, String title)
   {
      // With no parent component, nothing is shown at all.
      if (parent != null)
      {
         JOptionPaneMultiLine.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
      }
   }

   public RecurrencePanel(CommandSchedule aSchedule, TimeZone timeZone, String strDateFormat)
   {
      // A null schedule is replaced by a new default one, so startTime can always be read from it.
      theSchedule = aSchedule == null ? new CommandSchedule(timeZone) : aSchedule;
      this.timeZone = timeZone;
      // This constructor does not replace a null schedule with a default, so aSchedule must not be
      // null here.
      startTime = theSchedule.getStartDate().getTime();
      setDateFormat(strDateFormat);
      init();
   }

   public RecurrencePanel(CommandSchedule aSchedule, TimeZone timeZone, int aSelectionCount, String strDateFormat)
   {
      theSchedule = aSchedule;
      this.timeZone = timeZone;
      selectionCount = aSelectionCount;
      startTime = theSchedule.getStartDate().getTime();
      setDateFormat(strDateFormat);
      init();
   }

   //-------------------------------------------
   //
   //               Methods
   //
   //-------------------------------------------

   /**
    * Ok, let's build the GUI.  All elements are built in separate
    * functions.
    */
   private void init()
   {
      contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

      //Allow subclasses to add their panels at this point
      addSubclassPanels();

      //Build the pattern panel
      patternPanel = createPatternPanel();
      contentPanel.add(patternPanel);

      //Build the startTime panel
      contentPanel.add(createStartPanel());

      //Build the schedule duration panel
      contentPanel.add(createDurationPanel());

      //Changing the document discards the text field contents, so keep
      //the text and set it again after setting the document.
      String monthlyDayText = monthlyDayDetail.getText();
      // setDocument drops the current text, which is why the text is saved just before and
      // restored just after.
      monthlyDayDetail.setDocument(new net.talvomex.util.BoundedIntegerDocument(1,31));
      monthlyDayDetail.setText(monthlyDayText);

      // Frequency types 1 and 6 both map to Once. enableEndButtons and updateDetailPanel need the
      // panels built above, so this must run after them.
      if (theSchedule.getSchedule().getFreqType() == 1 ||
         theSchedule.getSchedule().getFreqType() == 6)
      {
         //Once is selected for the schedule types read from the schedule and carry
         //out that selection.
         onceBtn.setSelected(true);
         enableEndButtons(false);
         updateDetailPanel(getI18nForKey("RecurrenceDlg.Once"));
      }
      else
      {
         //We have an existing recurring schedule, initialize the
         //GUI to reflect that
         initFrequencyPanelValues();
      }

      add(contentPanel);
   }

   /**
	 * Allow subclasses to add any subclass specific panels first.  Default implementation
	 * does nothing.
	 */
   protected void addSubclassPanels()
   {

   }

   //If the scheduled time is now or begins immediately when this
   //panel is closed, the caller will need to know.
   public boolean isImmediate()
   {
      return immediate;
   }

   /**
	 * Construct and return the panel which allows the user to enter schedule
	 * duration.
	  */
   private JPanel createDurationPanel()
   {
      JPanel durationPanel = new JPanel(new GridBagLayout());
      durationPanel.setBorder(BorderFactory.createTitledBorder(getI18nForKey("RecurrenceDlg.RangeOfRecurrence")));
      endDateField = new SqlCalendarPopup(new GregorianCalendar(), getI18nForKey("RecurrenceDlg.DateFormat"));
      initEndDate();
      Action noEndAction = new AbstractAction(getI18nForKey("RecurrenceDlg.NoEndDate")) {
         public void actionPerformed(ActionEvent evt)
         {
            endDateField.setEnabled(false);
         }
      };
      noEndBtn = new JRadioButton(noEndAction);
      noEndBtn.setToolTipText(getI18nForKey("RecurrenceDlg.NoEndDate.Tooltip"));
      Action endByAction = new AbstractAction(getI18nForKey("RecurrenceDlg.EndBy")) {
         public void actionPerformed(ActionEvent evt)
         {
            endDateField.setEnabled(true);
         }
      };
      endByBtn = new JRadioButton(endByAction);
      endByBtn.setToolTipText(getI18nForKey("RecurrenceDlg.EndBy.Tooltip"));

      ButtonGroup groups = new ButtonGroup();
      groups.add(noEndBtn);
      groups.add(endByBtn);

      enableEndButtons(true);

      durationPanel.add(noEndBtn, new GridBagConstraints(0,0,2,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,0,5),1,1));

      durationPanel.add(endByBtn, new GridBagConstraints(0,1,2,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,0,5),1,1));

      durationPanel.add(endDateField, new GridBagConstraints(2,1,2,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,0,5),1,1));

      return durationPanel;
   }

   /**
    * Enable/Disable the no end/end by buttons, and the duration date textfield.
    * Set the start buttons based on if there is a default end date.
    */
   protected void enableEndButtons(boolean on)
   {
      if (on)
      {
         //Button panel is used, so enable the buttons
         noEndBtn.setEnabled(true);
         endByBtn.setEnabled(true);

         //Set the defaults based on if there is no end date or not
         if (theSchedule.getSchedule().getActiveEndDate() == theSchedule.getSchedule().getDefaultEndDateMidnight())
         {
            noEndBtn.setSelected(true);
            endDateField.setEnabled(false);
         }
         else
         {
            endByBtn.setSelected(true);
            endDateField.setEnabled(true);
         }
      }
      else
      {
         //Button panel is not used: so disable the buttons
         noEndBtn.setEnabled(false);
         endByBtn.setEnabled(false);
         endDateField.setEnabled(false);
      }
   }

   /**
    * Create the panel which contains selected schedule frequency
    * description--only one is visible at a time.
	 */
   private JPanel createPatternPanel()
   {
      JPanel patternPanel = new JPanel();
      patternPanel.setLayout(new BoxLayout(patternPanel, BoxLayout.X_AXIS));
      patternPanel.setBorder(BorderFactory.createTitledBorder(getI18nForKey("RecurrenceDlg.RecurrencePattern")));

      //Generate events for the frequency type selection
      initFrequencyEvents();

      //Gui elements for selecting the interval type
      JPanel schedButtonPanel = new JPanel(new GridBagLayout());
      Insets insets = new Insets(0,5,0,5);
      schedButtonPanel.add(onceBtn, new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,insets,1,1));
      schedButtonPanel.add(dailyBtn, new GridBagConstraints(0,1,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,insets,1,1));
      schedButtonPanel.add(weeklyBtn, new GridBagConstraints(0,2,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,insets,1,1));
      schedButtonPanel.add(monthlyBtn, new GridBagConstraints(0,3,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,insets,1,1));

      //Build all the panels for each frequency type
      initDetailPanels();

      //Add the frequency selection and the once panel to pattern panel
      patternPanel.add(schedButtonPanel,0);
      patternPanel.add(oncePanel,1);

      return patternPanel;
   }

   /**
    * Create the panel for selecting the
    * start time of the scheduling interval.
    */
   private JPanel createStartPanel()
   {
      JPanel startTimePanel = new JPanel(new GridBagLayout());
      startTimePanel.setBorder(BorderFactory.createTitledBorder(getI18nForKey("RecurrenceDlg.EventTime")));
      startTimePanel.setDebugGraphicsOptions(javax.swing.DebugGraphics.NONE_OPTION);
      JLabel startLabel = new JLabel(getI18nForKey("RecurrenceDlg.StartLabel"));
      startLabel.setToolTipText(getI18nForKey("RecurrenceDlg.StartLabel.Tooltip"));
      //Initialize the start time field to display the original date
      GregorianCalendar startTimeCal = new GregorianCalendar(timeZone);
      startTimeCal.setTime(startTime);
      startTimeField = new SqlCalendarPopup(startTimeCal, getDateFormat());

      startTimePanel.add(startLabel, new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,5,0,5),1,1));
      startTimePanel.add(startTimeField, new GridBagConstraints(1,0,2,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,0,5),1,1));

      return startTimePanel;
   }

   /**
    * Initialize the detail panels to the correct values.
    */
   private void initFrequencyPanelValues()
   {
      //Set the buttons based on the frequency type read in
      String panelName = new String();
      switch (theSchedule.getSchedule().getFreqType())
      {
         case 2:
            immediate = false;
            dailyBtn.setSelected(true);
            panelName = getI18nForKey("RecurrenceDlg.Daily");
            break;
         case 3:
            immediate = false;
            weeklyBtn.setSelected(true);
            initRunDays(theSchedule.getSchedule().getFreqInterval());
            panelName = getI18nForKey("RecurrenceDlg.Weekly");
            break;
         case 4:
            immediate = false;
            monthlyBtn.setSelected(true);
            monthlyDayBtn.setSelected(true);
            Integer interval = new Integer(theSchedule.getSchedule().getFreqInterval());
            monthlyDayDetail.setText(interval.toString());
            panelName = getI18nForKey("RecurrenceDlg.Monthly");
            enableMonthlyDayControls(true);
            break;
         case 5:
            immediate = false;
            monthlyBtn.setSelected(true);
            monthlySpecifyBtn.setSelected(true);
            // Selecting the weekday first fires its listener, which swaps the number model and
            // restores the old number index; the number index is set after that so it is not
            // overwritten.
            monthlyDayCombo.setSelectedIndex(theSchedule.getSchedule().getFreqInterval()-1);
				// Combo indices are zero-based while the stored values start at 1, so a stored
				// value of 2 selects index 1; a stored 0 gives index -1, which JComboBox rejects.
				monthlyNumberCombo.setSelectedIndex(theSchedule.getSchedule().getFreqRelativeInt()-1);
            panelName = getI18nForKey("RecurrenceDlg.Monthly");
            enableMonthlyDayControls(false);
            break;
      }
      updateDetailPanel(panelName);
   }

   /**
    * Initialize the end date text field to the default or the schedule end date
    */
   private void initEndDate()
   {
      GregorianCalendar endDateCal = new GregorianCalendar(timeZone);

      //If there is no end date specified just use a date 1 day after the
      //start date
      if (noEndDateSpecified())
      {
         // 86400000 ms is 24 hours, so the proposed end date is one day after the start time.
         endDateCal.setTime(new Date(startTime.getTime() + 86400000));
      }
      else
      {
         endDateCal.setTime(theSchedule.getEndDate().getTime());
      }
      endDateField.setCalendar(endDateCal);
   }

   /**
    * Return true if there is no end date specified--i.e. it is the default end
    * date.
    */
   private boolean noEndDateSpecified()
   {
      return theSchedule.getSchedule().getActiveEndDate() ==
         theSchedule.getSchedule().getDefaultEndDateMidnight();
   }

   /**
    * Define the actions for each of the frequency selection buttons: frequency
    * type selection.
	 */
   protected void initFrequencyEvents()
   {
      //Action for update once
      Action onceAction = new AbstractAction(getI18nForKey("RecurrenceDlg.Once")) {
         public void actionPerformed(ActionEvent evt)
         {
            enableEndButtons(false);
            updateDetailPanel(getI18nForKey("RecurrenceDlg.Once"));
         }
      };
      onceBtn = new JRadioButton(onceAction);
      onceBtn.setToolTipText(getI18nForKey("RecurrenceDlg.Once.Tooltip"));

      //Action for update daily
      Action dailyAction = new AbstractAction(getI18nForKey("RecurrenceDlg.Daily")) {
         public void actionPerformed(ActionEvent evt)
         {
            enableEndButtons(true);
            updateDetailPanel(getI18nForKey("RecurrenceDlg.Daily"));
         }
      };
      dailyBtn = new JRadioButton(dailyAction);
      dailyBtn.setToolTipText(getI18nForKey("RecurrenceDlg.Daily.Tooltip"));

      //Action for update monthly
      Action monthlyAction = new AbstractAction(getI18nForKey("RecurrenceDlg.Monthly")) {
         public void actionPerformed(ActionEvent evt)
         {
            enableEndButtons(true);
            updateDetailPanel(getI18nForKey("RecurrenceDlg.Monthly"));
         }
      };
      monthlyBtn = new JRadioButton(monthlyAction);
      monthlyBtn.setToolTipText(getI18nForKey("RecurrenceDlg.Monthly.Tooltip"));

      //Action for update weekly
      Action weeklyAction = new AbstractAction(getI18nForKey("RecurrenceDlg.Weekly")) {
         public void actionPerformed(ActionEvent evt)
         {
            enableEndButtons(true);
            updateDetailPanel(getI18nForKey("RecurrenceDlg.Weekly"));
         }
      };
      weeklyBtn = new JRadioButton(weeklyAction);
      weeklyBtn.setToolTipText(getI18nForKey("RecurrenceDlg.Weekly.Tooltip"));

      //Button group radio buttons so that only one may be selected.
      ButtonGroup group = new ButtonGroup();
      group.add(onceBtn);
      group.add(dailyBtn);
      group.add(weeklyBtn);
      group.add(monthlyBtn);
   }

   /**
    * Initialize all the detailed schedule parameter panels for the schedule frequency types
    */
   private void initDetailPanels()
   {
      Insets insets = new Insets(0,5,0,5);
      //An header for the Once Panel
      oncePanel.setLayout(new GridBagLayout());
      JLabel onceLabel = new JLabel(getI18nForKey("RecurrenceDlg.OnceBlurb"));
      oncePanel.add(onceLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 1, 1));

      //Create the Daily Panel
      dailyPanel.setLayout(new GridBagLayout());
      JLabel dailyLabel = new JLabel(getI18nForKey("RecurrenceDlg.DailyBlurb"));
      dailyPanel.add(dailyLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 1, 1));

      //Create the weekdays for the Weekly Panel
      //Using java.text.DateFormatSymbols so that we get the day names localized
      Object[] weekDayNames = new java.text.DateFormatSymbols().getWeekdays();
      ArrayList<String> weekDayList = new java.util.ArrayList<String>();
      for (int i = 0; i < weekDayNames.length; i++)
      {
         //getWeekdays will return an empty string as the first array item
         //so we ignore that by detecting if the string is empty
         if (!StringUtil.isNullOrEmpty(weekDayNames[i].toString()))
         {
            weekDayList.add(weekDayNames[i].toString());
         }
      }

      weekDayBtns = new javax.swing.JCheckBox[weekDayList.size()];
      for (int i = 0; i < weekDayList.size(); i++)
      {
         weekDayBtns[i] = new javax.swing.JCheckBox(weekDayList.get(i));
      }

      //Now layout the weekly panel
      weeklyPanel.setLayout(new GridBagLayout());
      GridBagConstraints weeklyConstraints = new GridBagConstraints();
      JLabel weeklyLabel = new JLabel(getI18nForKey("RecurrenceDlg.WeeklyBlurb"));
      weeklyPanel.add(weeklyLabel, new GridBagConstraints(0, 0, 4, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 1, 1));
      weeklyConstraints.gridwidth = 1;
      for (int i = 0; i < weekDayBtns.length; i++)
      {
         int yLocation = 1;
         int xLocation = i;
         // Days 0 to 3 go on row 1 and days 4 to 6 on row 2, in columns 0 to 2.
         if (i > 3)
         {
            //Do line wrap
            yLocation = 2;
            xLocation = i - 4;
         }
         weeklyPanel.add(weekDayBtns[i], new GridBagConstraints(xLocation, yLocation, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 1, 1));
      }

      //Initialize the gui elements for the Monthly Panel
      JLabel monthlyLabel = new JLabel(getI18nForKey("RecurrenceDlg.MonthlyBlurb"));
      JLabel ofEvery = new JLabel(getI18nForKey("RecurrenceDlg.ofEveryMonth"));
      ofEvery.setToolTipText(getI18nForKey("RecurrenceDlg.ofEveryMonth.Tooltip"));
		JLabel ofEvery2 = new JLabel(getI18nForKey("RecurrenceDlg.ofEveryMonth"));
      ofEvery2.setToolTipText(getI18nForKey("RecurrenceDlg.ofEveryMonth.Tooltip"));

      //Create the weekday drop down
      createMonthlyDayMap();
      // The number combo starts with the first weekday's list; the listener below swaps in the
      // list for whichever weekday is chosen.
      monthlyNumberCombo = new JComboBox(monthlyDayMap.values().iterator().next().toArray());
      monthlyDayCombo = new JComboBox(monthlyDayMap.keySet().toArray());
      monthlyDayCombo.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Keep the number index across the model swap, so "2nd" stays "2nd" when the weekday
            // changes. Each weekday's list needs at least as many entries, or setSelectedIndex
            // throws.
            int i = monthlyNumberCombo.getSelectedIndex();
            ArrayList monthlyNumbers = monthlyDayMap.get(monthlyDayCombo.getSelectedItem());
				monthlyNumberCombo.setModel(new DefaultComboBoxModel(monthlyNumbers.toArray()));
            monthlyNumberCombo.setSelectedIndex(i);
         }
      });
      monthlyNumberCombo.setEnabled(false);
      monthlyDayCombo.setEnabled(false);

      //Default the monthly day detail to the day this schedule was created on.
      SimpleDateFormat justDayFormat = new SimpleDateFormat("d");
      // Formats in the JVM default zone, not timeZone, so near midnight this may show a day that
      // differs from the start field.
      monthlyDayDetail.setText(justDayFormat.format(startTime));

      //Map the button group actions to a method which configures the
      //enabled/disabled status
      Action monthlyDayAction = new AbstractAction(getI18nForKey("RecurrenceDlg.Day")) {
         public void actionPerformed(ActionEvent evt)
         {
            enableMonthlyDayControls(true);
         }
      };
      monthlyDayBtn = new JRadioButton(monthlyDayAction);
      monthlyDayBtn.setToolTipText(getI18nForKey("RecurrenceDlg.Day.Tooltip"));
      Action monthlySpecifyAction = new AbstractAction(getI18nForKey("RecurrenceDlg.The")) {
         public void actionPerformed(ActionEvent evt)
         {
            enableMonthlyDayControls(false);
         }
      };
      monthlySpecifyBtn = new JRadioButton(monthlySpecifyAction);
      monthlySpecifyBtn.setToolTipText(getI18nForKey("RecurrenceDlg.The.Tooltip"));
      monthlyDayBtn.setSelected(true);
      ButtonGroup monthly = new ButtonGroup();
      monthly.add(monthlySpecifyBtn);
      monthly.add(monthlyDayBtn);
      monthlyPanel.setLayout(new GridBagLayout());
      monthlyPanel.add(monthlyLabel, new GridBagConstraints(0, 0, 3, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 1, 1));
      monthlyPanel.add(monthlyDayBtn, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 1, 1));
      monthlyPanel.add(monthlyDayDetail, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 1, 1));
      monthlyPanel.add(ofEvery, new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 1, 1));
      monthlyPanel.add(monthlySpecifyBtn, new GridBagConstraints(0,2,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,insets,1,1));
      monthlyPanel.add(monthlyNumberCombo, new GridBagConstraints(1,2,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,insets,1,1));
		monthlyPanel.add(monthlyDayCombo, new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 1, 1));
      monthlyPanel.add(ofEvery2, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 1, 1));

		setPanelSizes();
   }

	/**
	 * Build up the weekdays and their week numbers.
    */
   private void createMonthlyDayMap()
   {
      monthlyDayMap = new java.util.LinkedHashMap<String, java.util.ArrayList>();

      //Using java.text.DateFormatSymbols so that we get the day names localized
      String[] weekDayNames = new java.text.DateFormatSymbols().getWeekdays();
      //Get rid of empty string at the beginning
      for (int i = 1; i < weekDayNames.length; i++)
      {
         String weekDay = weekDayNames[i];
         // Key suffixes run 1 to 7, following the Calendar weekday constants (SUNDAY is 1),
         // because index 0 of getWeekdays is empty.
         monthlyDayMap.put(weekDay, getNumberList("RecurrenceDlg.WeekNumbers." + i));
      }
   }

   private ArrayList<String> getNumberList(String day)
   {
      java.util.ArrayList<String> dayList = new ArrayList<String>();
      // Each resource value is a comma-separated list of ordinal labels. An empty value gives an
      // empty list, which leaves the number combo with no entries.
      java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(I18n.getInstance().getI18n(day),",");
      while(tokenizer.hasMoreTokens())
      {
         dayList.add(tokenizer.nextToken());
      }
      return dayList;
   }

   /**
    * Ensure all panels exactly match in size
    */
   private void setPanelSizes()
   {
      int height = -1, width = -1;

      //First find the largest panel
      height = (oncePanel.getPreferredSize().height < height) ? height : (int)oncePanel.getPreferredSize().getHeight();
      width = (oncePanel.getPreferredSize().width  < width) ? width : (int)oncePanel.getPreferredSize().getWidth();
      height = (dailyPanel.getPreferredSize().height < height) ? height : (int)dailyPanel.getPreferredSize().getHeight();
      width = (dailyPanel.getPreferredSize().width  < width) ? width : (int)dailyPanel.getPreferredSize().getWidth();
      height = (weeklyPanel.getPreferredSize().height < height) ? height : (int)weeklyPanel.getPreferredSize().getHeight();
      width = (weeklyPanel.getPreferredSize().width  < width) ? width : (int)weeklyPanel.getPreferredSize().getWidth();
      height = (monthlyPanel.getPreferredSize().height < height) ? height : (int)monthlyPanel.getPreferredSize().getHeight();
      width = (monthlyPanel.getPreferredSize().width  < width) ? width : (int)monthlyPanel.getPreferredSize().getWidth();

      //Now make everyone the maximum size
      Dimension dimension = new Dimension(width,height);
      oncePanel.setPreferredSize(dimension);
      dailyPanel.setPreferredSize(dimension);
      weeklyPanel.setPreferredSize(dimension);
      monthlyPanel.setPreferredSize(dimension);
   }

   /**
    * When a particular schedule frequency radio button is selected, we
    * only display that frequency's detail panel.
	 */
   protected void updateDetailPanel(String selection)
   {
      // Slot 0 holds the frequency buttons and slot 1 the detail panel. Exactly one detail panel
      // must sit at index 1 before this remove.
      patternPanel.remove(1);
      // Matching is on the localized label, so two frequency labels that compare equal ignoring
      // case would always show the first panel. Text that matches no label leaves slot 1 empty.
      if (selection.equalsIgnoreCase(getI18nForKey("RecurrenceDlg.Once")))
      {
         patternPanel.add(oncePanel,1);
      }
      else if (selection.equalsIgnoreCase(getI18nForKey("RecurrenceDlg.Daily")))
      {
         patternPanel.add(dailyPanel,1);
      }
      else if (selection.equalsIgnoreCase(getI18nForKey("RecurrenceDlg.Weekly")))
      {
         patternPanel.add(weeklyPanel,1);
      }
      else if (selection.equalsIgnoreCase(getI18nForKey("RecurrenceDlg.Monthly")))
      {
         patternPanel.add(monthlyPanel,1);
      }
      patternPanel.repaint();
      contentPanel.validate();
   }

   public boolean buildScheduleItem(java.awt.Component parent)
   {
      boolean bValidEntries = true;

      if (onceBtn.isSelected())
      {
         ScheduleCalendar sc = calculateTime(false);
         // A run-once start more than 10 minutes in the past is rejected. A start within that
         // window is accepted and treated as immediate further down.
         if (sc.getMillis() < new Date().getTime() - 10 * 60 * 1000)
         {
            // Display the message that the date is invalid;
            displayMessage(
               parent,
               (new LocalizedMessage(RecurrencePanel.class, "RecurrenceDlg.StartLabel.InvalidDate.Value"))
                  .renderMessage(),
               (new LocalizedMessage(RecurrencePanel.class, "RecurrenceDlg.StartLabel.InvalidDate.Title")).renderMessage()
            );
            return false;
         }   
      }
      
      // The schedule passed into the constructor is replaced here, so getSchedule returns the new
      // one only after this point, even when validation later returns false.
      theSchedule = new CommandSchedule("Test",timeZone.getID()); //Placeholder name
      int startTOD = getTOD(), //Time of day in seconds as an integer
         iWeekDays;

      long lEndDate = 0,      //In seconds since epoch
         lStartDate;

      //Get the time specified (i.e. HH:MM) as a time of day in seconds after midnight
      //Get the date specified (i.e. MM/dd/yyyy) in seconds after the EPOCH
      ScheduleCalendar sc = calculateTime(false);
      // Start and end dates are kept as the midnight of their day, in seconds; the time of day
      // travels separately as startTOD.
      lStartDate = sc.get12AM().getSecondsSinceEpoch();

      //Determine the end date
      if (!noEndBtn.isSelected() && endByBtn.isEnabled())
      {
         sc = calculateTime(true);
         lEndDate = sc.get12AM().getSecondsSinceEpoch();
         // With a null parent (no UI), the past-date and before-start checks are skipped entirely.
         if (parent != null)
         {
            //Check if user specified an end date in the past
            if (!validateSchedule(lEndDate,parent,lStartDate))
            {
               return false;
            }
         }
      }
      else
      {
         lEndDate = setDefaultEndDate();
      }

      //Check the frequency type and add the start and end date fields, as well as the
      //appropriate description
      if (onceBtn.isSelected())
      {
         immediate = isScheduledTimeImmediate();
         theSchedule.setRunOnceImmediately(immediate);
         String descFormat = null;
         if (immediate)
         {
            descFormat = getI18nForKey("RecurrenceDlg.RunOnceImmediateDescription");
         }
         else
         {
            descFormat = getI18nForKey("RecurrenceDlg.RunOnceDescription");
         }
         Object[] msg = { getDateString() };
         String description = MessageFormat.format(descFormat, msg) + START_TIME_FORMAT_ARGUMENT_FIELD;
         theSchedule.setRunOnceSchedule(lStartDate, startTOD, description);
      }
      else if (dailyBtn.isSelected())
      {
         immediate = false;
         String descFormat = getI18nForKey("RecurrenceDlg.DailyDescription");
         Object[] msg = { getTODString() };
         // msg is built but not passed to a format call, so the description is the raw resource
         // text plus the start-time argument.
         String description = descFormat + START_TIME_FORMAT_ARGUMENT_FIELD;

         theSchedule.setRunDailySchedule(1, startTOD ,lStartDate, lEndDate, startTOD, description);
      }
      else if (weeklyBtn.isSelected())
      {
         //Weekly schedule parameters
         immediate = false;
         iWeekDays = calculateFreqFromDays();
         if (iWeekDays <= 0)
         {
            //Nothing selected, don't allow
            if (parent != null)
            {
               displayMessage(
                  parent,
                  getI18nForKey("RecurrenceDialog.WeeklyDay-NoDaySelected"),
                  getI18nForKey("RecurrenceDialog.WeeklyDay-NoDaySelectedTitle")
               );
            }
            return false;
         }
         String descFormat = getI18nForKey("RecurrenceDlg.WeeklyDescription");
         Object[] msg = { buildDayList() };
         String description = MessageFormat.format(descFormat, msg) + START_TIME_FORMAT_ARGUMENT_FIELD;

         // The 1 here, and in the monthly setters below, is passed as the repeat interval together
         // with the day mask or day value.
         theSchedule.setRunWeeklySchedule(iWeekDays, 1, startTOD, lStartDate, lEndDate, startTOD, description);
      }
      else if (monthlyBtn.isSelected())
      {
         immediate = false;
         if (monthlyDayBtn.isSelected())
         {
            String descFormat = getI18nForKey("RecurrenceDlg.MonthlyDate");
            //Parameters for monthly by day.
            //First get the day (i.e. 28th) value.
            //Will use the start date's day if the day value can't be parsed
            String dayDetailValue = monthlyDayDetail.getText();
            //Check if we selected by day but didn't enter a day...need to inform the user.
            if (dayDetailValue.equals(""))
            {
               if (parent != null)
               {
                  displayMessage(
                     parent,
                     (new LocalizedMessage(RecurrencePanel.class, "RecurrenceDlg.MonthDay.NoDaySelected")).renderMessage(),
                     (new LocalizedMessage(RecurrencePanel.class, "RecurrenceDlg.MonthDay.NoDaySelectedTitle")).renderMessage()
                  );
               }
               return false;
            }
            // Falls back to the start day of the new schedule if the text does not parse.
            // BoundedIntegerDocument holds the field to 1..31.
            Integer interval = new Integer(theSchedule.getStartDate().get(Calendar.DATE));
            try
            {
               interval = new Integer(monthlyDayDetail.getText());
            }
            catch (NumberFormatException nfe) {}

            Object[] msg = { interval };
            String description = MessageFormat.format(descFormat, msg) + START_TIME_FORMAT_ARGUMENT_FIELD;
            theSchedule.setRunMonthlyDayOfMonthSchedule(interval, 1, startTOD, lStartDate, lEndDate, startTOD, description);
         }
         else
         {
            String descFormat = getI18nForKey("RecurrenceDlg.MonthlyDayOfWeek");
            // Ordinal shown to the user: index 0 becomes 1, and getDayEnding picks its suffix, for
            // example 1 gives the "1Ending" text.
            Integer i = new Integer(monthlyNumberCombo.getSelectedIndex() + 1);
            Object[] msg = { i, getDayEnding(i), monthlyDayCombo.getSelectedItem() };
            String description = MessageFormat.format(descFormat, msg) + START_TIME_FORMAT_ARGUMENT_FIELD;
            //Parameters for monthly by day of week
            theSchedule.setRunMonthlyDayOfWeekSchedule(monthlyDayCombo.getSelectedIndex() + 1,
                                                    1,
                                                    monthlyNumberCombo.getSelectedIndex() + 1,
                                                    startTOD, lStartDate, lEndDate, startTOD, description);
         }
      }
      // A run-once-immediately schedule skips the will-it-run check, since its start may already
      // be in the past.
      if (parent != null && !immediate && !theSchedule.scheduleWillRun())
      {
         showNeverWillRunError(parent);
         return false;
      }
      return bValidEntries;
   }

   private void showNeverWillRunError(Component parent)
   {
      displayMessage(
         parent,
         getI18nForKey("RecurrenceDialog.ScheduleWillNeverRunError"),
         getI18nForKey("RecurrenceDialog.ScheduleWillNeverRunTitle")
      );
   }

   /**
    * Set the end date of the schedule item to the default.
    */
   private long setDefaultEndDate()
   {
      //Set the ending date to midnight of the default end date.
      GregorianCalendar gc = new GregorianCalendar(timeZone);
      // ScheduleItem.defaultEndDate is in seconds and Date takes milliseconds, hence * 1000L.
      gc.setTime(new Date(ScheduleItem.defaultEndDate * 1000L));
      ScheduleCalendar sc = new ScheduleCalendar(gc);
      return sc.get12AM().getSecondsSinceEpoch();
   }

   /**
    * Validate the schedule information.  Specifically,
    * check for end dates happening before today, and so having no effect,
    * and end dates before the beginning, and so illegal.
    */
   private boolean validateSchedule(long lEndDate, Component parent, long lStartDate)
   {
      boolean validSchedule = true;
      // Both values are midnight seconds, so an end date of today passes, and an end date equal to
      // the start date is also allowed.
      if (lEndDate < getBeginningOfToday())
      {
         displayMessage(
            parent,
            getI18nForKey("RecurrenceDialog.EndDateInThePast"),
            getI18nForKey("RecurrenceDialog.EndDateInThePastTitle")
         );
         validSchedule = false;
      }
      else if (lEndDate < lStartDate)
      {
         displayMessage(
            parent,
            getI18nForKey("RecurrenceDialog.EndDateBeforeStartDate"),
            getI18nForKey("RecurrenceDialog.EndDateBeforeStartDateTitle")
         );
         validSchedule = false;
      }
      return validSchedule;
   }

   private long getBeginningOfToday()
   {
      ScheduleCalendar now = new ScheduleCalendar(new GregorianCalendar(timeZone));
      return now.get12AM().getSecondsSinceEpoch();
   }

   /**
    * Get whether the scheduled start time is not later than "now".
    * If the start time is now, or has already been, then the
    * schedule carried out by this scheduler is now.
    */
   protected boolean isScheduledTimeImmediate()
   {
      ScheduleCalendar start = calculateTime(false);

      //Get now
      Date dtNow = new Date();

      //Determine if now or has happened
      if ( start.getMillis() <= dtNow.getTime())
      {
         return true;
      }
      return false;
   }

   /**
    * Return the timeStamp (formatted in test field) time string
	 * converted to seconds after midnight
	 */
   private int getTOD()
   {
      GregorianCalendar gc = (GregorianCalendar)startTimeField.getValue();
      ScheduleCalendar sc = new ScheduleCalendar(gc);
      return sc.getTimeOfDayAsSeconds();
   }

   /**
	 * Return the startTimeField value as a time string--no date or 
	 * intervening comma.
	 */
   private String getTODString()
   {
      GregorianCalendar gc = (GregorianCalendar)startTimeField.getValue();
      ScheduleCalendar sc = new ScheduleCalendar(gc);
      SimpleDateFormat timeFormat = new SimpleDateFormat(getI18nForKey("RecurrenceDlg.TimeFormat"));
      timeFormat.setTimeZone(sc.getTimeZone());
      return timeFormat.format(sc.getTime());
   }

   /**
	 * Return the startTimeField value as a date string--no time or 
	 * intervening comma.
    */
   private String getDateString()
   {
      GregorianCalendar gc = (GregorianCalendar)startTimeField.getValue();
      ScheduleCalendar sc = new ScheduleCalendar(gc);
      SimpleDateFormat timeFormat = new SimpleDateFormat(getI18nForKey("RecurrenceDlg.DateFormat"));
      timeFormat.setTimeZone(sc.getTimeZone());
      return timeFormat.format(sc.getTime());
   }

   /**
	 * Return the schedule for use externally
    */
   public CommandSchedule getSchedule()
   {
      return theSchedule;
   }

   //Return the start or end dates
   private ScheduleCalendar calculateTime(boolean EndTime)
   {
      // This calendar is replaced in both branches, so the field's own calendar and time zone are
      // what get used.
      GregorianCalendar gc = new GregorianCalendar(timeZone);

      //Depending on whether we are returning end date info or starttime info
      if (EndTime)
      {
         gc = (GregorianCalendar)endDateField.getValue();
      }
      else
      {
         gc = (GregorianCalendar)startTimeField.getValue();
      }
      ScheduleCalendar sc = new ScheduleCalendar(gc);
      return sc;
   }

   /**
    * Return the checked selected days frequency as an integer
	 * whose bits correspond to selected days.
    */
   private int calculateFreqFromDays()
   {
      int sum = 0;
      for(int i = 0; i < weekDayBtns.length; i++)
      {
         if (weekDayBtns[i].isSelected())
         {
            // Bit i stands for the i-th non-empty name from getWeekdays, Sunday first. Monday and
            // Wednesday (i = 1 and 3) give 2 + 8 = 10.
            sum += powerOf2(i);
         }
      }
      return sum;
   }

   /**
    * Initialize the weekly schedule day vector
    */
   private void initRunDays(int weekDays)
   {
      for (int i = 0; i < weekDayBtns.length; i++)
      {
         // This is the inverse of calculateFreqFromDays: a stored value of 10 checks boxes 1 and
         // 3.
         int compare = 1 << i;
         if ((weekDays & compare) != 0)
         {
             weekDayBtns[i].setSelected(true);
         }
      }
   }

   /**
    * List the days selected for use in the weekly schedule status line
    * @return String
    */
   private String buildDayList()
   {
      ArrayList selectedDays = new ArrayList();
      String strDayList = new String();
      for (int i = 0; i < weekDayBtns.length; i++)
      {
         if (weekDayBtns[i].isSelected())
         {
            selectedDays.add(weekDayBtns[i].getText());
         }
      }
      // With none selected the else branch runs with size 0, but the weekly path returns before
      // this whenever the mask is 0.
      if (selectedDays.size() == 1)
      {
         strDayList = selectedDays.get(0).toString();
      }
      else
      {
         String strFormatter = new String();
         int i = 0;
         // For three days A, B, C this builds " {0}<sep> {1} <and> {2} ", where <sep> is the list
         // separator.
         for (i = 0; i < selectedDays.size() - 2; i++)
         {
            strFormatter = strFormatter.concat(" {" + i + "}" + I18nCommon.LIST_SEPARATOR.getString());
         }
         strFormatter = strFormatter.concat(" {" + (selectedDays.size() - 2) + "} ");
         strFormatter = strFormatter.concat(I18nCommon.AND.getString());
         strFormatter = strFormatter.concat(" {" + (selectedDays.size() - 1) + "} ");
         Object[] msgargs = selectedDays.toArray();
         strDayList = MessageFormat.format(strFormatter, msgargs);
      }
      return strDayList;
   }

   /**
    * Returns a string representation of the numerical
    * suffix corresponding to the monthly repeat day
    * @param iDate int
    * @return String
    */
   private String getDayEnding(int iDate)
   {
      // 1, 2 and 3 have their own suffix keys; every other number uses the default suffix.
      String strEnding = getI18nForKey("RecurrenceDlg.DefaultDayEnding");
      if (iDate == 1)
      {
         strEnding = getI18nForKey("RecurrenceDlg.1Ending");
      }
      else
      {
         if (iDate == 2)
         {
            strEnding = getI18nForKey("RecurrenceDlg.2Ending");
         }
         else
         {
            if (iDate == 3)
            {
               strEnding = getI18nForKey("RecurrenceDlg.3Ending");
            }
         }
      }
      return strEnding;
   }


   /**
    * Enabling or disable the monthly day number versus day of week buttons
    */
   private void enableMonthlyDayControls(boolean specifyDay)
   {
      if (specifyDay)
      {
         monthlyDayDetail.setEnabled(true);
         monthlyNumberCombo.setEnabled(false);
         monthlyDayCombo.setEnabled(false);
      }
      else
      {
         monthlyDayDetail.setEnabled(false);
         monthlyNumberCombo.setEnabled(true);
         monthlyDayCombo.setEnabled(true);
      }
   }

	/**
	 * Returns 2^i for i >= 0, the same as 1 << i. powerOf2(3) is 8.
	 */
	private int powerOf2(int i)
   {
      int ans = 1;
      if (i == 0)
      {
         return ans;
      }
      for (int j = 1; j <= i; j++)
      {
         // Repeated doubling; overflow would need i >= 31, but at most seven weekday boxes exist.
         ans *= 2;
      }
      return ans;
   }

   /**
    * Return the main panel of the recurrence dialog
    */
   public JPanel getMainPanel()
   {
      return contentPanel;
   }

   public static void main(String[] args)
   {
      try
      {
         javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
      } catch (Exception e){}

      CommandSchedule schedule = new CommandSchedule("foobar", "GMT");
      RecurrencePanel panel = new RecurrencePanel(schedule,
                                                  TimeZone.getDefault(),
                                                  (( SimpleDateFormat) java.text.SimpleDateFormat.getInstance()).toPattern());
      JFrame frame = new JFrame();
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.getContentPane().add(panel);
      frame.pack();
      frame.setVisible(true);
   }
}
