/*
 * Supplies the month grid for a CalendarTable. Rows are the weeks of the current month, columns
 * are the seven weekdays starting at the calendar's first day of week, and each cell holds the day
 * of month of the date that CalendarValueModel.getCalendar computes for that cell. It listens to
 * the value model and reports a structure change whenever the date changes, so the row count and
 * cells follow the month. Navigation methods move the shared date through the value model, and the
 * column model carries localized short weekday names.
 */
package net.talvomex.gui.calendar;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/* CalendarTableModel.java
 * 
 * This class is a model for Calendar data that is to be represented in a CalendarTable 
 */
public class CalendarTableModel extends AbstractTableModel implements CalendarListener {

  // Properties
  protected CalendarValueModel valueModel;

  protected String[] shortWeekdays;

  protected TableColumnModel weekDayModel; 

  public CalendarTableModel(CalendarValueModel valueModel) {
    this(valueModel, Locale.getDefault());
  }

  public CalendarTableModel(CalendarValueModel valueModel, Locale locale) {
    this.valueModel = valueModel;
    this.valueModel.addCalendarListener(this);
    
    // The symbols are indexed by Calendar day constants 1..7 (Sunday..Saturday). Copying Saturday
    // into index 0 and keeping only the first seven entries lets an index wrapped modulo 7 pick
    // the right name.
    this.shortWeekdays = (new DateFormatSymbols(locale)).getShortWeekdays();
    this.shortWeekdays[0] = this.shortWeekdays[7]; // calendar week is 1..7
    String[] newShortWeekdays = new String[7];
    System.arraycopy(shortWeekdays, 0, newShortWeekdays, 0, 7);
    this.shortWeekdays = newShortWeekdays;
    
    // This must come after shortWeekdays is filled and valueModel is set, because WeekDayModel
    // reads both.
    this.weekDayModel = new WeekDayModel();
  }

  public TableColumnModel getColumnModel() {
    return weekDayModel;
  }
  
  public int getColumnCount() {
    return 7;
  }

  public boolean isCellEditable() {
    return false;
  }

  /**
   * The day number may belong to the previous or next month; inCalendar tells these apart.
   */
  public Object getValueAt(int week, int day) {
    Calendar tmpCal = valueModel.getCalendar(week, day);
    Integer dayOfMonth = new Integer(tmpCal.get(Calendar.DAY_OF_MONTH));
    
    return dayOfMonth;
  }
  
  public boolean inCalendar(int week, int day)  {
    Calendar cal = valueModel.getCalendar(week, day);

    return cal.get(Calendar.MONTH) == valueModel.get(Calendar.MONTH);
  }

  /**
   * Counts the weeks from the 1st to the last day of the month; if the 1st is in week 1 and the
   * last day in week 5, the grid has 5 rows.
   */
  public int getRowCount() {
    int firstWeek = valueModel.getFirstWeekOfMonth();
    
    Calendar tmpCal = (Calendar) valueModel.getUnderlyingCalendar().clone();
    tmpCal.set(Calendar.DAY_OF_MONTH, tmpCal.getActualMaximum(Calendar.DAY_OF_MONTH));
    
    int lastWeek = tmpCal.get(Calendar.WEEK_OF_MONTH);
    
    return lastWeek - firstWeek + 1;
  }

  public int getWeekOfMonth()  {
    // Map from calendar to table.
    return valueModel.get(java.util.Calendar.WEEK_OF_MONTH) - valueModel.getFirstWeekOfMonth();
  }

  /**
   * Uses the same weekday-to-column mapping as the selection model, e.g. Monday with a
   * Sunday-first week gives column 1.
   */
  public int getDayOfWeek()  {
    // Map from calendar to table.
    return roll(valueModel.get(java.util.Calendar.DAY_OF_WEEK)
        - valueModel.getUnderlyingCalendar().getFirstDayOfWeek());
  }

  public void addDays(int days)  {
    valueModel.add(java.util.Calendar.DAY_OF_MONTH, days);

    // Events are fired inside valueModel.
  }

  public void addWeeks(int weeks)  {
    valueModel.add(java.util.Calendar.WEEK_OF_MONTH, weeks);

    // Events are fired inside valueModel.
  }

  public void nextMonth()  {
    valueModel.add(java.util.Calendar.MONTH, 1);
    // The value model already triggers dateChanged when the add succeeds; this call also fires
    // when the move is refused.
    fireTableStructureChanged();
  }

  public void prevMonth()  {
    valueModel.add(java.util.Calendar.MONTH, -1);
    fireTableStructureChanged();
  }
  
  protected CalendarValueModel getValueModel() {
		return valueModel;
	}
  
  public void prevYear()  {
    valueModel.add(java.util.Calendar.YEAR, -1);
    fireTableStructureChanged();
  }

  public void nextYear()  {
    valueModel.add(java.util.Calendar.YEAR, 1);
    fireTableStructureChanged();
  }
  
  public void dateChanged() {
    fireTableStructureChanged();
	}
  
  /**
   * Wraps an offset into 0..6: -1 gives 6, 7 gives 0, 9 gives 2, -8 gives 6.
   */
  public static int roll(int dayOfWeek) {
    if (dayOfWeek < 0) dayOfWeek = 7 + dayOfWeek % 7;

    return (dayOfWeek >= 7) ? dayOfWeek % 7 : dayOfWeek;
  }  

/**
 * Column i keeps model index i and is headed by the weekday at roll(i + firstDayOfWeek). With a
 * Monday-first week (2), column 0 is Monday and column 6 is roll(8) = 1, Sunday. The name also
 * serves as identifier, and columns cannot be resized.
 */
public class WeekDayModel extends DefaultTableColumnModel implements Serializable {
      
    public WeekDayModel() {
        int firstDayOfWeek = valueModel.getUnderlyingCalendar().getFirstDayOfWeek();

        for (int i = 0; i < shortWeekdays.length; i++) {
            javax.swing.table.TableColumn c = new javax.swing.table.TableColumn(i);
            
            String shortWeekDay = shortWeekdays[roll(i + firstDayOfWeek)];
            
            c.setHeaderValue(shortWeekDay);
            c.setIdentifier(shortWeekDay);
            c.setResizable(false);
            c.sizeWidthToFit();
            addColumn(c);
        }
    }

}
  
}
