/*
 * Shows one month as a grid of weeks by weekdays and keeps its cell selection in a shared
 * CalendarValueModel rather than storing it itself. The constructor installs two selection models
 * of the inner class, one for rows and one for columns, and both work out their selected index
 * from the value model's current date. Setting a column only records its index. Setting a row
 * combines that row with the recorded column, asks the value model for the matching date and sets
 * it. Cells are square, sized to the widest header or day label but at least 24 pixels, and Tab
 * moves focus out of the table instead of between cells.
 */
package net.talvomex.gui.calendar;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.EventListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.FocusManager;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import net.talvomex.gui.SwingUtils;

public class CalendarTable extends JTable implements ListSelectionListener {
  /**
   * Last column index given to the column selection model, and -1 until one is set; the row model
   * reads it when it builds the chosen date.
   */
  private int newColumnIndex = -1;
  
  /**
   * Last row index given to the row selection model.
   */
  private int newRowIndex = -1;
  
  /**
   * Shared date model; the selection is read from it and written to it.
   */
  private CalendarValueModel valueModel;
  
  public CalendarTable(CalendarTableModel model) {
    super(model, model.getColumnModel());
    
    valueModel = model.getValueModel();
    
    // The flag tells each instance whether its indices map to week rows (true) or to weekday
    // columns (false).
    setSelectionModel(new CalendarTableSelectionModel(true));
    getColumnModel().setSelectionModel(new CalendarTableSelectionModel(false));
    
    init();
  }
  
  /**
   * Sets up the header, the selection flags, the square cell size and the key bindings, in that
   * order; the sizing has to follow the renderer setup.
   */
  private void init() {    
    if (SwingUtils.isXpThemed()) {
      // When the XP theme check reports true, the header is given the basic header UI.
      getTableHeader().setUI(new BasicTableHeaderUI());
    }
    
    // Column order must stay fixed, because each view column index is used directly as a weekday
    // offset.
    getTableHeader().setReorderingAllowed(false);
    
    setRowSelectionAllowed(false);
    setColumnSelectionAllowed(false);
    // Cell selection with single selection mode allows one cell at a time, matching the single
    // date held by the value model.
    setCellSelectionEnabled(true);
    
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // maxWidth collects the largest preferred width over all columns, and every column then shares
    // it.
    int maxWidth = 0;  
    int midWidth;  
    
    Enumeration e = ((CalendarTableModel)getModel()).getColumnModel().getColumns();
    
    while (e.hasMoreElements()) {
      
      TableColumn col = (TableColumn)e.nextElement();
      // The day renderer is installed before measuring, so the widths come from the renderer that
      // will paint the cells.
      col.setCellRenderer(new DayCellRenderer());
      
      midWidth = getPreferredWidthForColumn(col);
      
      if (midWidth > maxWidth)
        maxWidth = midWidth;    
    }
    
    // A floor of 24 pixels applies: if the widest header or day label is 18 pixels, cells are
    // still 24 wide and 24 high.
    if (maxWidth < 24)
      maxWidth = 24;
    
    // Row height equals the column width, which makes each cell square.
    setRowHeight(maxWidth);
  
    // A second pass is needed because the common width is only known after every column has been
    // measured.
    e = ((CalendarTableModel)getModel()).getColumnModel().getColumns();
    
    while (e.hasMoreElements()) {
      
      TableColumn col = (TableColumn)e.nextElement();
      
      col.setMinWidth(maxWidth);
      col.setPreferredWidth(maxWidth);
    }
    
    // Tab and Shift+Tab are bound to the focus actions below; Enter, Shift+Enter and Escape are
    // bound to an empty action key, which this code never puts into the action map.
    InputMap im = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), "focus-next");
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK, false), "focus-previous");
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "");
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_MASK, false), "");
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "");
    
    ActionMap am = getActionMap();

    // These actions move keyboard focus to the next or previous component in traversal order, not
    // to another cell.
    am.put("focus-next", new AbstractAction() {

      public void actionPerformed(ActionEvent e) {
        FocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
      }
    });
    
    am.put("focus-previous", new AbstractAction() {

      public void actionPerformed(ActionEvent e) {
        FocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent();
      }
    });
  }
  
  /**
   * Returns the preferred column width for specified column.
   * The column will be wide enough to show all values within the column, as well
   * as the header.
   * 
   * @param col The column to optimize.
   * @return The preferred width to show all values within the column and its header
   */
  public int getPreferredWidthForColumn(TableColumn col) {
    int hw = columnHeaderWidth(col);
    int cw = widestCellInColumn(col);
    
    // Compares the header label, such as a weekday name, with the widest day number, and the
    // larger of the two wins.
    return Math.max(hw, cw);
  }
  
  /**
   * Returns the preferred width of the specified column's header value.
   * 
   * @param col The column whose header is measured.
   * @return The preferred width of the header.
   */
  public int columnHeaderWidth(TableColumn col) {
    // A header renderer set on the column itself takes precedence; otherwise the table header's
    // default renderer is used.
    TableCellRenderer renderer = col.getHeaderRenderer();
    
    if (renderer == null)
      renderer = getTableHeader().getDefaultRenderer();
    
    // The unselected state and row 0 are passed only to obtain a component whose preferred size
    // can be measured.
    Component comp = renderer.getTableCellRendererComponent(this, col.getHeaderValue(), false, false, 0, col.getModelIndex());
    
    return comp.getPreferredSize().width;
  }
  
  /**
   * Returns the width of the widest cell within a column (in pixels).
   * 
   * @param col The column in question.
   * @return The width of the widest cell within a column.
   */
  public int widestCellInColumn(TableColumn col) {
    // The model index is also used as the view column for getCellRenderer and getValueAt; the two
    // agree because columns are created in model order and cannot be reordered.
    int column = col.getModelIndex();
    int width = 0;
    int maxw = 0;    
    Component comp = null;
    TableCellRenderer renderer = null;
    
    // Every row's value is rendered and measured; with no rows the result is 0.
    for (int row = 0; row < getRowCount(); row++) {
      renderer = getCellRenderer(row, column);
      
      comp = renderer.getTableCellRendererComponent(this, getValueAt(row, column), false, false, row, column);
      width = comp.getPreferredSize().width;
      maxw = Math.max(width, maxw);
    }
    
    return maxw;
  }
  
  /**
   * A ListSelectionModel that stores no selected index: the index is always worked out from the
   * value model's date, and setting a selection changes that date. It keeps only its listeners and
   * the adjusting flag.
   */
  public class CalendarTableSelectionModel implements ListSelectionModel {
    private boolean isRowSelection = false;

    private boolean valueIsAdjusting = false;

    private EventListenerList listenerList = new EventListenerList();

    public CalendarTableSelectionModel(boolean isRowSelection) {
      this.isRowSelection = isRowSelection;
    }

    public void addListSelectionListener(ListSelectionListener x) {
      listenerList.add(ListSelectionListener.class, x);
    }

    public void removeListSelectionListener(ListSelectionListener x) {
      listenerList.remove(ListSelectionListener.class, x);
    }

    /**
     * Adding an interval acts like setting one, since only one index can be selected.
     */
    public void addSelectionInterval(int index0, int index1) {
      setSelectionInterval(index0, index1);
    }

    public void clearSelection() {
    }

    /**
     * Anchor, lead, minimum and maximum all report the same single index derived from the date.
     */
    public int getAnchorSelectionIndex() {
      return getMinSelectionIndex();
    }

    public int getLeadSelectionIndex() {
      return getMinSelectionIndex();
    }

    public int getMaxSelectionIndex() {
      return getMinSelectionIndex();
    }

    /**
     * For rows, the index is the date's week of month minus the week of day 1; the 10th lying in
     * week 3 of a month that starts in week 1 gives row 2. For columns, the index is the day of
     * week minus the first day of the week, wrapped by roll: Sunday (1) in a Monday-first (2) week
     * gives -1, which rolls to 6.
     */
    public int getMinSelectionIndex() {
      if (isRowSelection)
        return valueModel.get(Calendar.WEEK_OF_MONTH) - valueModel.getFirstWeekOfMonth();
      else
        return CalendarTableModel.roll(valueModel.get(Calendar.DAY_OF_WEEK) -
            valueModel.getFirstDayOfWeek());
    }

    public int getSelectionMode() {
      return ListSelectionModel.SINGLE_SELECTION;
    }

    public boolean getValueIsAdjusting() {
      return valueIsAdjusting;
    }

    /**
     * Inserted rows simply reselect the given index, which sets the date when this is the row
     * model.
     */
    public void insertIndexInterval(int index, int length, boolean before) {
      setSelectionInterval(index, index);
    }

    /**
     * Uses the same mapping as getMinSelectionIndex, so only the index of the current date reports
     * as selected.
     */
    public boolean isSelectedIndex(int index) {
      if (isRowSelection)
        return index == (valueModel.get(Calendar.WEEK_OF_MONTH) - valueModel.getFirstWeekOfMonth());
      else
        return index == CalendarTableModel.roll(valueModel.get(Calendar.DAY_OF_WEEK) -
            valueModel.getFirstDayOfWeek());
    }

    /**
     * Never empty, because the value model always holds a date.
     */
    public boolean isSelectionEmpty() {
      return false;
    }

    public void removeIndexInterval(int index0, int index1) {
      removeSelectionInterval(index0, index1);
    }

    /**
     * Removing a selection only notifies listeners and repaints; the date is left as it is.
     */
    public void removeSelectionInterval(int index0, int index1) {
      fireListSelectionEvent(index0, index1);
    }

    /**
     * Ignored, because the anchor and lead are derived from the date.
     */
    public void setAnchorSelectionIndex(int index) {
    }

    public void setLeadSelectionIndex(int index) {
    }

    /**
     * For rows, the date of cell (index0, newColumnIndex) is built and set, so the column index
     * has to be recorded before the row is set; for columns, only the index is stored.
     */
    public void setSelectionInterval(int index0, int index1) {
      if (isRowSelection) {
        newRowIndex = index0;
        Calendar newCal = valueModel.getCalendar(newRowIndex, newColumnIndex);
        // The value model may refuse the date if it is outside its minimum or maximum; listeners
        // below are notified either way.
        valueModel.setTime(newCal.getTime());
      } else {
        newColumnIndex = index0;
      }

      fireListSelectionEvent(index0, index1);
    }

    /**
     * Any mode other than single selection throws IllegalArgumentException; single selection is
     * accepted and changes nothing.
     */
    public void setSelectionMode(int selectionMode) {
      if (selectionMode != ListSelectionModel.SINGLE_SELECTION)
        throw new IllegalArgumentException(
            "CalendarTableSelectionModel cannot be anything but SINGLE_SELECTION.");
    }

    public void setValueIsAdjusting(boolean valueIsAdjusting) {
      this.valueIsAdjusting = valueIsAdjusting;
    }

    /**
     * Notifies each registered listener with the given range and the current adjusting flag, then
     * repaints.
     */
    protected void fireListSelectionEvent(int firstIndex, int lastIndex) {
      ListSelectionEvent event = new ListSelectionEvent(this, firstIndex, lastIndex,
          valueIsAdjusting);

      EventListener listeners[] = listenerList.getListeners(ListSelectionListener.class);

      for (int i = 0; i < listeners.length; i++)
        ((ListSelectionListener) listeners[i]).valueChanged(event);

      // Resolves to the enclosing table's repaint, so the newly selected cell is drawn.
      repaint();
    }

	}

  /**
   * Paints day numbers centred. Days of the shown month are black on white; days that belong to
   * neighbouring months are gray on light gray. Selected cells keep the colours set by the default
   * renderer.
   */
  public static class DayCellRenderer extends DefaultTableCellRenderer {
    
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean cellHasFocus, int row, int col) {

      // Passing false for focus keeps the focus border off every cell.
      super.getTableCellRendererComponent(table, value, isSelected, false, row, col);

      if (!isSelected) {
        setOpaque(true);
        
        // inCalendar compares the month of the cell's date with the value model's month.
        if (((CalendarTableModel)table.getModel()).inCalendar(row, col)) {
          setBackground(Color.white);
          setForeground(Color.black);
        } else {
          setBackground(Color.lightGray);
          setForeground(Color.gray);
        }
      }

      setHorizontalAlignment(CENTER);

      return this;
    }

  }

}
