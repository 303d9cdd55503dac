package net.talvomex.rssp.console.export;

import info.clearthought.layout.TableLayout;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import net.talvomex.rssp.console.I18n;

/**
 * Panel for entering the output parameters of an export: the file path,
 * whether to overwrite an existing file, and the file type.
 *
 */
@SuppressWarnings("unchecked")
public class ExportParametersPanel extends JPanel
{

	/**
	 * Holds the full path and file name, not just the name.
	 */
	private JTextField fileNameField;

  private JComboBox targetType;

  private JSpinner numberOfTimeUnits;
  private JComboBox timeSpanUnitTypeCombo;
  private JComboBox timeTypeCombo;
  private ExportScheduleStrategy strategy;
  private JCheckBox overwriteFileCheckBox;

  /**
   * The order here is day, week, month, year, matching the TIMESPAN_INDEX constants 0 to 3.
   */
  private Object [] time_span_type;


  /**
   * In the report scheduler, there are only preselected, fixed time units to select from.  They are:
   * <ul>
   * <li>TIMESPAN_INDEX_DAY</li>
   * <li>TIMESPAN_INDEX_WEEK</li>
   * <li>TIMESPAN_INDEX_MONTH</li>
   * <li>TIMESPAN_INDEX_YEAR</li>
   * </ul>
   */
  public static final int TIMESPAN_INDEX_DAY = 0;

  /** @see #TIMESPAN_INDEX_DAY */
  public static final int TIMESPAN_INDEX_WEEK = 1;
  /** @see #TIMESPAN_INDEX_DAY */
  public static final int TIMESPAN_INDEX_MONTH = 2;
  /** @see #TIMESPAN_INDEX_DAY */
  public static final int TIMESPAN_INDEX_YEAR = 3;


  /**
   * Create the panel, populated from the given strategy.
   *
   * @param strategy supplies the initial values of the panel
   */
  public ExportParametersPanel(ExportScheduleStrategy strategy)
  {
    this.strategy = strategy;
    init();
  }


  private void init()
  {
    time_span_type = new Object[] {
        I18n.getInstance().getI18n("timeUnit.day"),
        I18n.getInstance().getI18n("timeUnit.week"),
        I18n.getInstance().getI18n("timeUnit.month"),
        I18n.getInstance().getI18n("timeUnit.year")
    };

    Border titled = BorderFactory.createTitledBorder(I18n.getInstance().getI18n("OutputParameters"));
    setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10),
        titled));

    double p = TableLayout.PREFERRED;
    double f = TableLayout.FILL;
    // The columns alternate 5-pixel gaps with preferred-width cells, and the last column fills the
    // rest. Rows alternate preferred height with 10-pixel gaps. The constraints passed to add
    // below refer to these indices.
    double[][] size = {
        {5, p, 5, p,
        5,  p, 5, p,
        5, f
    }, {    p, 10,
          p, 10,
          p,  10
    }};

    setLayout(new TableLayout(size));
    JLabel fileNameLabel = new JLabel(I18n.getInstance().getI18n("AppServerFilePath") + ":");

    // The file name field holds the entire file path and name.
    fileNameField = new JTextField(strategy.getExportFileName(), 20);
    numberOfTimeUnits = createTimeUnitsField(fileNameField.getFont());
    timeSpanUnitTypeCombo = new JComboBox(time_span_type);
    timeSpanUnitTypeCombo.setSelectedIndex(strategy.getTimeSpanUnitTypeIndex());
    timeTypeCombo = new JComboBox(new Object[]{
        I18n.getInstance().getI18n("timeType.last"), I18n.getInstance().getI18n("timeType.this")});
    timeTypeCombo.setSelectedIndex(strategy.getTimeTypeIndex());

    overwriteFileCheckBox = new JCheckBox(I18n.getInstance().getI18n("Overwrite"),
        strategy.shouldOverwriteFile());

    JLabel targetTypeLabel = new JLabel(I18n.getInstance().getI18n("FileType") + ":");
    // table views can also be exported as CSV and XLS
    if (getSelectedViewType() == DataExportSource.SOURCE_TYPE_TABLE)
    {
      // Only source type 0 offers CSV and XLS. Other types offer only PDF and HTML.
      targetType = new JComboBox(new Object[]{
          I18n.getInstance().getI18n("PDF"), I18n.getInstance().getI18n("HTML"),
      		I18n.getInstance().getI18n("CSV"),I18n.getInstance().getI18n("XLS") });
    }
    else
    {
      targetType = new JComboBox(new Object[]{
          I18n.getInstance().getI18n("PDF"), I18n.getInstance().getI18n("HTML")});
    }
    // The strategy's index must exist in the list just built. For example, index 2 is only valid
    // for source type 0.
    targetType.setSelectedIndex(strategy.getSelectedTargetTypeIndex());

    add(fileNameLabel, "1,0");
    // The field spans columns 3 to 7 of row 0.
    add(fileNameField, "3,0,7,0");
    add(overwriteFileCheckBox, "9,0");
    add(targetTypeLabel, "1,2");
    add(targetType, " 3,2");
  }


  private JSpinner createTimeUnitsField(Font textFont)
  {
    // If the stored units do not parse as a number, the value falls back to 1.
    long timeunits = 1;
    try
    {
      String timeUnitStr = strategy.getTimeUnits();
      timeunits = Long.parseLong(timeUnitStr);
    }
    catch (NumberFormatException nfe)
    {}
    // A stored value outside the range 1 to 65535 is moved to the nearest bound, since
    // SpinnerNumberModel rejects an initial value outside its bounds.
    timeunits = Math.max(1, Math.min(65535, timeunits));
    Long value = new Long(timeunits);
    Long min = new Long(1);
    Long max = new Long(65535);
    Long step = new Long(1);

    SpinnerNumberModel model = new SpinnerNumberModel(value, min, max, step);

    JSpinner timeUnitsField = new JSpinner(model);
    final JSpinner.NumberEditor numedit = new JSpinner.NumberEditor(timeUnitsField,
        "0");
    numedit.getTextField().setHorizontalAlignment(SwingConstants.LEFT);
    numedit.getTextField().setEditable(true);
    numedit.getTextField().setFont(textFont);
    timeUnitsField.setEditor(numedit);
    Insets portMarg = numedit.getTextField().getMargin();
    portMarg.left = 2;
    numedit.getTextField().setMargin(portMarg);

    // Selecting all text on focus lets typing replace the current value at once.
    numedit.getTextField().addFocusListener(new FocusAdapter()
    {
      public void focusGained(FocusEvent e)
      {
        numedit.getTextField().selectAll();
      }
    });

    return timeUnitsField;

  }



  /**
   * Returns the source type of the view being exported.
   * @return
   */
  public int getSelectedViewType()
  {
   return strategy.getSourceType();
  }

  /**
   * return the JTextField object where the pathname for the export file is
   * @return
   */
  public JTextField getFileNameField()
  {
    return fileNameField;
  }

  /**
   * method to testing if there are illegal characters in file name.
   * @return
   */
  public boolean isFileNameValid()
  {

    // Only these characters are checked. Path separators and ':' pass, since the field holds a
    // full path.
    final char[] illegalChars =
    {
    '?', '"', '<', '>', '*', '|'};
    String filename = fileNameField.getText();
    for (int i = 0; i < filename.length(); i++)
    {
      for (int j = 0; j < illegalChars.length; j++)
      {
        if (illegalChars[j] == filename.charAt(i))
        {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * return the JComboBox where the file type is user input
   * @return
   */
  public JComboBox getTargetType()
  {
    return targetType;
  }

  /**
   * returns the number for time units
   * @return
   */
  public int getNumberOfTimeUnits()
  {
    // This assumes the spinner holds a Long, as created by createTimeUnitsField.
    return ((Long)numberOfTimeUnits.getValue()).intValue();
  }


  /**
   * Returns the JComboBox where we are selecting a value for the time span
   * unit type (day, week, month or year)
   */
  public JComboBox getTimeSpanUnitTypeCombo()
  {
    return timeSpanUnitTypeCombo;
  }

  /**
   * Return the JComboBox where we are selecting a value for the time type
   * (before or after)
   */
  public JComboBox getTimeTypeCombo()
  {
    return timeTypeCombo;
  }

  /**
   * Get the index of the export target type -- the file type
   * @return
   */
  public int getSelectedOutputFileType()
  {
    return getTargetType().getSelectedIndex();
  }

  /**
   * In the scheduler, there's a dialog used to enter a "human friendly" view
   * of the target type.  This method provides a simple way
   * to map from one to the other.
   * @param targetType
   * @return
   */
  public static int lookupTargetTypeIndex(int targetType)
  {
    // Swaps 0 and 1 while 2 and 3 map to themselves, so the combo lists PDF first even though its
    // type number is 1. Unknown types give -1.
    switch (targetType)
    {
    case 0:
      return 1;
    case 1:
      return 0;
    case 2:
      return 2;
    case 3:
      return 3; 
    default:
      return -1;
    }
  }


  /**
   * Combo index and unit type are the same number, 0 to 3. No selection gives -1.
   */
  public int getTimeSpanUnitType()
  {
    // Convert the selected combo index to the matching time span unit type.
    switch (getTimeSpanUnitTypeCombo().getSelectedIndex())
    {
    case TIMESPAN_INDEX_DAY:
      return 0;
    case TIMESPAN_INDEX_MONTH:
      return 2;
    case TIMESPAN_INDEX_WEEK:
      return 1;
    case TIMESPAN_INDEX_YEAR:
      return 3;
    default:
      return -1;
    }
  }

  public int getTimeSpanType()
  {
    // Convert the selected combo index to the matching time span type;
    // anything unknown falls back to 0.
    switch (getTimeTypeCombo().getSelectedIndex())
    {
    case 0:
      return 0;
    case 1:
      return 1;
    default:
      return 0;
    }
  }

  public boolean shouldOverwriteFile()
  {
    return overwriteFileCheckBox.isSelected();
  }
}
