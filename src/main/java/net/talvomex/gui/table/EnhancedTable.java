package net.talvomex.gui.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.CellRendererPane;
import javax.swing.FocusManager;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import net.talvomex.gui.FullyVisiblePopupMenu;
import net.talvomex.gui.SwingUtils;
import net.talvomex.gui.table.test.ArrayTableEntity;
import net.talvomex.util.SortedTableModel;

/**
 * This class is a class that extends a Jtable and and is used to enhance some of the basic Jtable functionality.
 * <p>
 * This JTable can use a <code>SelectionTrackable</code> model together with a <code>SelectionTracker</code> to maintain the primary key selection
 * through operations like sorting, filtering and other events fired that otherwise would cause a selected record to be lost.  When a cell's contents
 * do not fit within the cell, the full contents are painted as a tooltip over the cell.  Several methods are included that enhance table sizing
 * including column layout of a view port and resing of the column to best fit.
 */
public class EnhancedTable extends JTable
{
	public static final int SPACER = 4;
	protected Integer tableColumn;
	protected Integer tableRow;
	private boolean isInitialLayout = true;
	private HashMap relativeColumnWidths = new HashMap();
	private boolean shouldAutoLayout = true;
	private ArrayList noRenderTooltipColumns;
	private SelectionTracker selectionTracker;
	private JPopupMenu popupMenu;
	private boolean showPopup;
	private Object doubleClickActionKey;
	private CellRendererPane tooltipRendererPane;


	/**
	 * Creates a default <code>EnhancedTable</code> JTable with a default model, default column model, and a default selection model.
	 */
	public EnhancedTable()
	{
		super();
		init();
	}


	/**
	 * Constructs a JTable with model specified by dm and default column model and default selection model.
	 * 
	 * @param dm the Model
	 */
	public EnhancedTable(TableModel dm)
	{
		super(dm);
		init();
	}


	/**
	 * Constructs a <code>Jtable</code> with <code>tm</code> and <code>cm</code> with a default selection model.
	 * 
	 * @param tm The Table's model
	 * @param cm The Columns model
	 */
	public EnhancedTable(TableModel tm, TableColumnModel cm)
	{
		super(tm, cm);
		init();
	}


	/**
	 * Constructs a <code>Jtable</code> with <code>tm</code>, <code>cm</code> and <code>sm</code>.
	 * 
	 * @param tm The Table's Model
	 * @param cm The Column's Model
	 * @param sm The Selection's Model
	 */
	public EnhancedTable(TableModel tm, TableColumnModel cm, ListSelectionModel sm)
	{
		super(tm, cm, sm);
		init();
	}


	/**
	 * Handles the default table behavior and presentation.
	 */
	private void init()
	{
		noRenderTooltipColumns = new ArrayList();
		// Tab and Shift+Tab move focus out of the table instead of between cells. Enter,
		// Shift+Enter and Escape map to an empty key, which disables the JTable defaults. Enter
		// can later be rebound by setDoubleClickActionKey.
		InputMap im = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), "focus-next");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK, false), "focus-previous");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_MASK, false), "");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "");

		ActionMap am = getActionMap();
		am.put("focus-next", new AbstractAction() {

			public void actionPerformed(ActionEvent e)
			{
				FocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
			}
		});
		am.put("focus-previous", new AbstractAction() {

			public void actionPerformed(ActionEvent e)
			{
				FocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent();
			}
		});

		getTableHeader().addMouseListener(createResizeAdapter());

		addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e)
			{
				//Handle double click action.
				if (doubleClickActionKey != null)
				{
					// The double-click action runs only if it is both found in the action map and
					// enabled. The event source is the listener, not the table.
					if (e.getClickCount() == 2)
					{
						Action doubleClickAction = getActionMap().get(doubleClickActionKey);
						if (doubleClickAction != null && doubleClickAction.isEnabled())
							doubleClickAction.actionPerformed(new ActionEvent(this, 0, doubleClickActionKey.toString()));
					}
				}
			}


			public void mouseExited(MouseEvent e)
			{
				tableRow = null;
				tableColumn = null;

				repaint();
			}


			//request focus when a popup is triggered
			public void mouseReleased(MouseEvent e)
			{
				if (e.isPopupTrigger())
					requestFocus();
			}

		});

		addMouseMotionListener(new MouseMotionAdapter() {

			public void mouseMoved(MouseEvent e)
			{
				Point point = e.getPoint();
				int row = rowAtPoint(point);
				int col = columnAtPoint(point);
				if (row >= 0 && col >= 0)
				{
					Component comp = getCellComponentForToolTip(row, col);
					if (comp != null)
					{
						// A tip is armed only when the renderer's preferred width exceeds the
						// cell's width, meaning the contents are cut off. Otherwise any armed tip
						// is cleared.
						Dimension dim = comp.getPreferredSize();
						Rectangle cell = getCellRect(row, col, false);
						if (dim.width > cell.width)
						{
							tableRow = new Integer(row);
							tableColumn = new Integer(col);

							repaint();
							return;

						}
					}
				}

				resetToolTip();
			}

		});

		tooltipRendererPane = new CellRendererPane();
		add(tooltipRendererPane);

		addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e)
			{
				repaint();
			}


			public void focusGained(FocusEvent e)
			{
				repaint();
			}

		});


	}


	/**
	 * @see javax.swing.JTable#setModel(javax.swing.table.TableModel)
	 */
	public void setModel(TableModel dataModel)
	{
		super.setModel(dataModel);

		installSelectionTracking();
	}


	/**
	 * @see javax.swing.JTable#setSelectionModel(javax.swing.ListSelectionModel)
	 */
	public void setSelectionModel(ListSelectionModel newModel)
	{
		super.setSelectionModel(newModel);
		installSelectionTracking();

	}


	/**
	 * Adds <code>SelectionListener</code> to the selection model and also adds the column selection tracker to the columnModel. This is called by the
	 * <code>setModel()</code> and <code>setSelectionModel()</code> methods.
	 */
	private void installSelectionTracking()
	{
		ListSelectionModel lm = getSelectionModel();

		// The old tracker is detached from the row selection model first, so that a model swap
		// does not leave two trackers listening. It stays attached to any column selection model
		// it was added to.
		if (selectionTracker != null)
			lm.removeListSelectionListener(selectionTracker);

		//if selection tracking is enabled, then reset the selection tracker
		//on the new model
		TableModel dataModel = getModel();
		if (dataModel instanceof SelectionTrackable)
		{
			SelectionTrackable trackable = (SelectionTrackable) dataModel;
			if (trackable.isSelectionTrackingSupported())
			{
				//create a new selection tracker to go along with this model
				selectionTracker = new SelectionTracker(this, trackable);

				//stop tracking on the old table, and start with the new
				lm.addListSelectionListener(selectionTracker);
			}
			else
			{
				selectionTracker = null;
			}
			
			// The column selection model is also tracked, so cell selection columns are kept. This
			// only happens when a tracker exists.
			if (getColumnModel()!=null && 
				getColumnModel().getSelectionModel()!=null &&
				selectionTracker!=null									)
			{
				getColumnModel().getSelectionModel().addListSelectionListener(getSelectionTracker());
			}
		}
		else
		{
			selectionTracker = null;
		}
	}


	/**
	 * Method that takes action on model changes. Saves the selection state before any changes and then restores it after the table has been
	 * updated.
	 * 
	 * @see javax.swing.JTable#tableChanged(javax.swing.event.TableModelEvent)
	 */
	public void tableChanged(TableModelEvent e)
	{
		// The table's own tableChanged clears the selection. Keys are saved and cleared first, and
		// restored only after super has rebuilt the rows. Swapping this order would restore
		// against stale rows or lose the selection.
		if (selectionTracker != null)
		{
			//get the selected primary values
			Set savedKeys = selectionTracker.saveAndClearPrimaryKeys();
			int[] savedSelectedCols = null;

			if (getCellSelectionEnabled())
				savedSelectedCols = selectionTracker.saveAndClearSelectedCols();

			//now repaint
			super.tableChanged(e);

			if (getCellSelectionEnabled())
				selectionTracker.restore(savedKeys, savedSelectedCols);
			else
				selectionTracker.restore(savedKeys);

		}
		else
		{
			super.tableChanged(e);
		}
	}


	/**
	 * Returns the <code>SelectionTracker</code> for this JTable instance.
	 * 
	 * @return Returns the <code>SelectionTracker</code>.
	 */
	public SelectionTracker getSelectionTracker()
	{
		return selectionTracker;
	}


	/**
	 * This allows you to disable tooltips for particular columns based on column index.
	 * 
	 * @param columnIndex The column index from the tableView
	 */
	public void disableTooltipForColumnModel(int columnIndex)
	{
		noRenderTooltipColumns.add(getColumnName(columnIndex));
	}


	/**
	 * Sets the enabled flag.
	 * 
	 * @param enabled The enabled flag.
	 * @see java.awt.Component#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		getTableHeader().setReorderingAllowed(enabled);
		getTableHeader().setResizingAllowed(enabled);

		if (getModel() instanceof SortedTableModel)
		{
			((SortedTableModel) getModel()).setEnabled(enabled);
		}

	}


	/**
	 * Sets the key of the Action in the action map that is run on a double click or on the Enter key.
	 * @param doubleClickActionKey the doubleClickActionKey to set
	 * @see javax.swing.JComponent#getActionForKeyStroke(javax.swing.KeyStroke)
	 */
	public void setDoubleClickActionKey(Object doubleClickActionKey)
	{
		this.doubleClickActionKey = doubleClickActionKey;
		
		// Plain Enter runs the same action as a double click. A null key maps Enter back to the
		// empty, disabled binding.
		InputMap im = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		if (doubleClickActionKey != null)
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0, false), doubleClickActionKey);
		else
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0, false), "");
	}


	/**
	 * Creates an adapter for listening to header mouse events. Used to handle the column resize effects.
	 */
	private MouseAdapter createResizeAdapter()
	{
		return new MouseAdapter() {

			public void mouseClicked(MouseEvent e)
			{
				if (!isEnabled())
					return;

				if (SwingUtilities.isRightMouseButton(e))
					return;
					

				if (e.getComponent() instanceof JTableHeader)
				{
					JTable table = ((JTableHeader) e.getComponent()).getTable();
					int testCursor = e.getComponent().getCursor().getType();
					
					// Only a click while the header shows a resize cursor is handled. A double
					// click sizes the column to fit all model rows, and every such click is
					// consumed so that it does not sort.
					if (testCursor == Cursor.E_RESIZE_CURSOR || testCursor == Cursor.W_RESIZE_CURSOR)
					{
						//now that we know its a resize cursor, look for double click
						if (e.getClickCount() > 1)
						{
							resizeToBestFit(getColumnFromPoint(e.getPoint()), table.getRowCount());
						}
						//consume any click on a resize, also.
						e.consume();
					}

				}

			}


			public void mousePressed(MouseEvent e)
			{
				// The header press selects the column and moves focus to the header through the
				// "focusHeader" action. This assumes the listener is on a JTableHeader and that
				// the action exists.
				JTable table = ((JTableHeader) e.getComponent()).getTable();

				int column = table.getTableHeader().getColumnModel().getColumnIndexAtX(e.getPoint().x);
				
				if (column >= 0)
				{
					table.setColumnSelectionInterval(column, column);
					
					//now focus on header, and select column so scroll comes with it.
					Action focusAction = table.getActionMap().get("focusHeader");
					focusAction.actionPerformed(new ActionEvent(table, 0, "focusHeader"));
				}
			}

		};
	}


	/**
	 * Resets the tooltip showing the contents of a particular cell.
	 */
	private void resetToolTip()
	{
		if (tableRow != null || tableColumn != null)
		{
			tableRow = null;
			tableColumn = null;
			repaint();
		}
	}


	/**
	 * Turn off the autoLayout Feature. This will work for all weights, but if they are equal, then additional space from visible area will be
	 * unpredictable.
	 * 
	 * @param shouldAutoLayout Whether it should performLayout and adjust weight on resize.
	 */
	public void setAutoLayout(boolean shouldAutoLayout)
	{
		this.shouldAutoLayout = shouldAutoLayout;
	}


	/**
	 * Sets the hashMap of percentages to use on initial layout. The value of the hashMap is an <code>Integer</code>, and the key is the column
	 * identifier.
	 * 
	 * @param relativeColumnWidths The <code>HashMap</code> of values and keys.
	 */
	public void setRelativeColumnWidths(HashMap relativeColumnWidths)
	{
		this.relativeColumnWidths = relativeColumnWidths;
	}


	/**
	 * Lays out the table reasonably based on the column weights. Automatically adds space based on the visible column width. if there is no relative
	 * column width setting, then it is given to all visible columns. If there is one setting, then that is used.
	 * 
	 * @see javax.swing.JTable#doLayout()
	 */
	public void doLayout()
	{
		super.doLayout();

		if (isInitialLayout)
		{
			// The layout counts as finished only once a positive view width exists. Before the
			// table is placed in a sized viewport, this returns false and the attempt is repeated
			// on the next doLayout. After success, auto resize is turned off, so user column
			// widths are kept from then on.
			isInitialLayout = !layoutColumnsFromVisibleSpace();
			//if we are done with initial layout, turn off auto resize.
			if (!isInitialLayout)
				setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		}

	}

	/**
	 * Here we layout the columns judiciously for best table layout vs. view.
	 * 
	 * Only resizable columns are given a width; the width of non resizable columns is taken out of the visible space.
	 * 
	 * @return true if the layout was finished, false if the layout could not be completed.
	 */
	public boolean layoutColumnsFromVisibleSpace()
	{
		int viewWidth = getViewWidth();

		if (viewWidth <= 0)
			return false;

		if (!shouldAutoLayout)
			return true;

		TableColumnModel model = getColumnModel();

		//there must be at least 1 visisble and resizable column

		//first check the number of resiable columns
		int numberOfResiableColumns = 0;
		// Fixed-width columns are subtracted from the space first. The remainder is then shared
		// only among resizable columns. If none are resizable, no width is changed, but the layout
		// still reports done.
		for (int i = 0; i < getColumnCount(); i++)
		{
			TableColumn col = getColumnModel().getColumn(i);
			if (!col.getResizable())
				viewWidth -= col.getWidth();
			else
				numberOfResiableColumns++;
		}

		//now lets set all column widths
		if (numberOfResiableColumns > 0)
		{
			for (int i = 0; i < model.getColumnCount(); i++)
			{
				TableColumn column = model.getColumn(i);
				if (column.getResizable())
				{
					int preferredColumnWidth;
					Integer mapIndex = (Integer) relativeColumnWidths.get(column.getIdentifier());
					
					if (mapIndex != null)
					{
						int relativeWidthPercent = mapIndex.intValue();
						// The map value is a percent of the remaining width. Example: viewWidth
						// 500 and 30 gives 150. Percents are not checked, so a sum over 100 simply
						// widens the table past the view.
						preferredColumnWidth = (int) (viewWidth * (relativeWidthPercent * .01));
					}
					else
					{
						//now divide the visible width among the resizable, or leave the overflow
						//	  for scroll bar
						int colWidth = viewWidth / numberOfResiableColumns;
						preferredColumnWidth = Math.max(colWidth, getHeaderPreferredWidth(column));
					}
					
					column.setPreferredWidth(preferredColumnWidth);
				}
			}
		}

		return true;
	}


	/**
	 * Estimates what the table's visible width is by taking the width and subtracting out the scroll bar. If there is no scroll bar, then nothing will
	 * be subtracted.
	 * 
	 * @return Returns the viewWidth.
	 */
	public int getViewWidth()
	{
		int viewWidth;

		//check if there is a scroll pane at all.
		if (getParent() instanceof JViewport)
		{
			JViewport viewport = (JViewport) getParent();

			// The scroll bar width is subtracted whether or not a vertical bar is showing. If the
			// look and feel has no "ScrollBar.width", nothing is subtracted. Outside a viewport
			// the table's own width is used.
			Integer scrollBarWidth = (Integer) UIManager.get("ScrollBar.width");
			if (scrollBarWidth == null)
				scrollBarWidth = new Integer(0);

			viewWidth = viewport.getWidth() - scrollBarWidth.intValue();
		}
		else
			viewWidth = getWidth();
		
		return viewWidth;
	}


	/**
	 * Resize the given column so that the column is just wide enough to show the data elements. Only the first visibleRowCount records will be used.
	 * 
	 * @param column Column to change.
	 * @param visibleRowCount rows used in calculation of the row count.
	 */
	protected void resizeToBestFit(TableColumn column, double visibleRowCount)
	{
		column.setPreferredWidth(getBestFitSizeForColumn(column, visibleRowCount));
	}


	/**
	 * Resize all the columns so that each column is just wide enough to show the data elements.
	 */
	public void resizeToBestFit()
	{
		// The visible row count is the visible height divided by the row height, rounded and
		// capped at the model row count. Example: height 200 and row height 16 gives 13 rows. A
		// zero result with rows present, as before the table is shown, falls back to all rows.
		double visibleRowCount = Math.min(Math.round(getVisibleRect().getHeight() / getRowHeight()), getModel().getRowCount());
		//if we are not showing any rows, then we must be showing 100% of them.  
		if (visibleRowCount == 0 && getModel().getRowCount() > 0)
			visibleRowCount = getModel().getRowCount();

		for (int i = 0; i < getColumnCount(); i++)
		{
			resizeToBestFit(getColumnModel().getColumn(i), visibleRowCount);
		}

	}


	/**
	 * Resize the given column so that the column is just wide enough to show the data elements. Only the records that are visible according to the row
	 * height setting will be used.
	 * 
	 * @param column Column to change.
	 */
	public void resizeToBestFit(TableColumn column)
	{
		double visibleRowCount = Math.min(Math.round(getVisibleRect().getHeight() / getRowHeight()), getModel().getRowCount());
		//if we are not showing any rows, then we must be showing 100% of them.  
		if (visibleRowCount == 0 && getModel().getRowCount() > 0)
			visibleRowCount = getModel().getRowCount();

		resizeToBestFit(column, visibleRowCount);
	}


	/**
	 * Return the column according to the X location of the Point. The X location is shifted by the SPACER.
	 * 
	 * @param point the point, which is shifted in place
	 * @return the column at the shifted point
	 */
	public TableColumn getColumnFromPoint(Point point)
	{
		// The point is shifted in place by SPACER, so the caller's Point is changed. The shift
		// moves a click on a resize border onto the column to its left, the one being resized.
		point.x -= SPACER;

		int clickedOnColumn = SwingUtils.getTableColumnFromPoint(EnhancedTable.this, point);

		return getTableHeader().getColumnModel().getColumn(clickedOnColumn);
	}


	/**
	 * Returns the minimum width for a column that will display all necessary data. Only the first visibleRowCount records will be used.
	 * 
	 * @param column Column to calculate.
	 * @param visibleRowCount The records to use.
	 * @return The necessary minimum width.
	 */
	public int getBestFitSizeForColumn(TableColumn column, double visibleRowCount)
	{
		int headerWidth, cellWidth, maxWidth;

		int columnIndex = getColumnModel().getColumnIndex(column.getIdentifier());

		headerWidth = getHeaderPreferredWidth(column);
		// The maximum starts at -1, so with no rows the header width alone decides.
		maxWidth = -1;

		//now lets determine how wide the column needs to be to show the data
		for (int r = 0; r < visibleRowCount; r++)
		{
			cellWidth = getCellPreferredWidth(r, columnIndex);

			//if the cell width is greater than max, we will use this and loop again. 
			maxWidth = cellWidth > maxWidth ? cellWidth : maxWidth;
		}

		//now that all the values are looped, we know the max value
		int width = Math.max(headerWidth, maxWidth);

		return width;

	}


	/**
	 * Returns the preferred width for a header.
	 * 
	 * @param column Column to calculate width for.
	 * @return The preferred width.
	 */
	protected int getHeaderPreferredWidth(TableColumn column)
	{
		//get the value for the header.
		TableCellRenderer headerRenderer = column.getHeaderRenderer();

		//here we check if null and use the table default if none are set.
		if (headerRenderer == null)
			headerRenderer = getTableHeader().getDefaultRenderer();

		//the renderer is asked for an unselected, unfocused component
		int columnIndex = getColumnModel().getColumnIndex(column.getIdentifier());

		Component comp = headerRenderer.getTableCellRendererComponent(this, column.getHeaderValue(), false, false, 0, columnIndex);

		//add some extra width to the measured header width
		int width = comp.getFontMetrics(comp.getFont()).stringWidth(column.getHeaderValue().toString());
		// A header value is measured as text plus 12 pixels of padding. If the text measures zero
		// wide, as an empty header does, the renderer's preferred width plus 12 is used instead. A
		// null header value throws here.
		return width > 0 ? width + 12 : comp.getPreferredSize().width + 12;
	}


	/**
	 * Returns the best fit width for a particular cell value.
	 * 
	 * @param row Cell row.
	 * @param col Cell column.
	 * @return The best fit width.
	 */
	protected int getCellPreferredWidth(int row, int col)
	{
		TableCellRenderer renderer = getCellRenderer(row, col);
		Component cellComp = renderer.getTableCellRendererComponent(this, getValueAt(row, col), false, false, row, col);

		int cellWidth = cellComp.getPreferredSize().width + 12; //add some extra space

		return cellWidth;
	}




	/**
	 * Handles the keyBinding - while editing, the enter and escape keys run the "enter" and "cancel" actions if they exist.
	 * 
	 * @param ks the event
	 * @param e
	 * @param condition
	 * @param pressed
	 * @return true if processed, otherwised false
	 * @see javax.swing.JComponent#processKeyBinding(javax.swing.KeyStroke, java.awt.event.KeyEvent, int, boolean)
	 */
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
	{
		if (isEditing())
		{
			Action action;

			switch (ks.getKeyCode())
			{
			case KeyEvent.VK_ENTER:
				// While editing, Enter and Escape run the "enter" and "cancel" actions when they
				// are present and consume the key. Otherwise normal binding applies.
				if ((action = getActionMap().get("enter")) != null)
				{
					action.actionPerformed(new ActionEvent(this, 0, "enter"));
					return true;
				}
				break;

			case KeyEvent.VK_ESCAPE:
				if ((action = getActionMap().get("cancel")) != null)
				{
					action.actionPerformed(new ActionEvent(this, 0, "cancel"));
					return true;
				}
				break;
			}

			return super.processKeyBinding(ks, e, condition, pressed);

		}

		return super.processKeyBinding(ks, e, condition, pressed);

	}


	/**
	 * Paints the cell tool tip (to show the full contents of a cell that does not fit) over the table.
	 * 
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	protected void paintComponent(Graphics g)
	{

		super.paintComponent(g);

		//don't add render a tip if the column can't have a tooltip
		if (tableColumn != null && noRenderTooltipColumns.contains(getColumnName(tableColumn)))
			return;

		//make sure we are not editing the currently selected cell.
		if (tableColumn != null && tableRow != null && getEditingColumn() != tableColumn.intValue() && getEditingRow() != tableRow.intValue())
		{

			//so we aren't editing. But we need to make sure the column and
			//	  table row are actually valid.

			if (tableColumn.intValue() >= getColumnCount())
			{
				tableColumn = null;
				return;
			}

			if (tableRow.intValue() >= getRowCount())
			{
				tableRow = null;
				return;
			}

			Component comp = getCellComponentForToolTip(tableRow, tableColumn);
			if (comp != null)
			{
				Rectangle toolTipRect = findToolTipRectangle(comp);
				paintCell(g, toolTipRect, comp);
			}
		}
	}

	/**
	 * Paints the cell displayed as a toolTip.
	 * 
	 * @param g Graphics context.
	 * @param toolTipRect Rectangle to paint in.
	 * @param comp Component to paint.
	 */
	private void paintCell(Graphics g, Rectangle toolTipRect, Component comp)
	{

		//save the border and background settings before we change them
		Border oldBorder = ((JComponent) comp).getBorder();
		Color oldColor = comp.getBackground();

		try
		{
			//this aligns the border with the tooltip border
			((JComponent) comp).setBorder(UIManager.getBorder("ToolTip.border"));

			//change colors to match tooltip defaults
			Color backgroundColor = UIManager.getColor("ToolTip.background");

			// now we gotta make sure the color is different than the
			// Jtable
			// color
			if (getBackground().equals(backgroundColor))
			{
				int red;

				if (backgroundColor.getRed() == 255)
					red = backgroundColor.getRed() - 1;
				else
					red = backgroundColor.getRed() + 1;

				// create a slightly different color
				backgroundColor = new Color(red, backgroundColor.getGreen(), backgroundColor.getBlue());
			}

			comp.setBackground(backgroundColor);
			comp.setForeground(UIManager.getColor("ToolTip.foreground"));

			tooltipRendererPane.paintComponent(g, comp, this, toolTipRect.x, toolTipRect.y, toolTipRect.width, toolTipRect.height, true);
		}
		finally 
		{
			//return the defaults so render works correctly
			comp.setBackground(oldColor);
			((JComponent) comp).setBorder(oldBorder);
		}
	}


	/**
	 * This method returns a rectangle that encloses the tool tip cell. We must make sure the rectangle does not extend to the right past the width of
	 * the table.
	 * 
	 * @param comp The component to be rendered.
	 * @return The rectangle that tool tip Cell will be drawn
	 */
	private Rectangle findToolTipRectangle(Component comp)
	{
		Dimension dim = comp.getPreferredSize();
		Rectangle rect = getCellRect(tableRow, tableColumn, false);
		Rectangle toolTipRect = new Rectangle(rect);

		//this is the right edge of the cell
		int lefthandEdge = toolTipRect.x + toolTipRect.width;

		toolTipRect.width = dim.width;

		//if the tip would extend past the table width, shift it left so
		//	  that it ends at the right edge of the cell.
		Rectangle tableRect = getBounds();

		if (toolTipRect.x + toolTipRect.width > tableRect.width)
		{
			int shiftx = toolTipRect.x + toolTipRect.width - lefthandEdge;
			toolTipRect.x -= shiftx;
		}
		
		return toolTipRect;
	}


	/**
	 * Gets the component that will be used to paint the tooltip.
	 * 
	 * @param row the view row
	 * @param col the view column
	 * @return the rendered component for the cell
	 */
	protected Component getCellComponentForToolTip(int row, int col)
	{
		TableCellRenderer renderer = getCellRenderer(row, col);
		Object value = getValueAt(row, col);
		Component comp = renderer.getTableCellRendererComponent(this, value, false, false, row, col);
		return comp;
	}


	/**
	 * Method override to take action when an editor is fired. This is where we need to reset the tooltip to avoid tooltip paint problems.
	 * 
	 * @see javax.swing.JTable#editCellAt(int, int, java.util.EventObject)
	 */
	public boolean editCellAt(int row, int column, EventObject evt)
	{
		boolean edit = false;

		edit = super.editCellAt(row, column, evt);

		// The tip is cleared when editing starts so that it is not painted over the editor.
		tableRow = null;
		tableColumn = null;

		return edit;
	}
	
	/**
	 * return a copy of all the selected rows (or cells) to be used for onscreen copy function.  Ths supports the current implementation of
	 * just cell, row or column selection where cell selection suports rows and columns.
	 * 
	 * @param itemSeperator - the seperator used to seperate the coulums
	 * @param lineSeperator - the seperator to use to seperate the rows
	 * @param includeHeaders - if headers are to be included in the returned value
	 * @return the copied text
	 */
	public String getCopyText(String itemSeperator, String lineSeperator, boolean includeHeaders)
	{
		// This method will only nee dto worry about rows and columns as the rows
		//  are consider blocks of cells regardless of cell selection or line selection				
		
		int[] iSelected = this.getSelectedRows();
		
		// If cell selection is enabled, then that is the only mode that we need to get
		//  the session columns
		int[] selectedCols = null;
		
		if (getCellSelectionEnabled())
			selectedCols = this.getSelectedColumns();
		
		StringBuffer outString = new StringBuffer();
		
		if (includeHeaders)
			copySelectedColumnHeaders(outString, itemSeperator, lineSeperator, selectedCols);
		
		//This is used to get all columns instead of just selected columns when
		//  cell selection mode is disabled.
		boolean isToGetAllColumns = !getCellSelectionEnabled();
		
		for (int row = 0;row < iSelected.length; row++)
		{
			if (isToGetAllColumns)
				outString.append(getAllColumns(iSelected[row], itemSeperator));
			else
				outString.append(getSelectedColumns(iSelected[row], selectedCols, itemSeperator));
			
			outString.append(lineSeperator);
		}
		
		return outString.toString();
	}
	
	private String getAllColumns(int rowNumber, String itemSeperator)
	{
		//This method will get all columns for the row.
		
		StringBuffer outString = new StringBuffer();
		
		for (int col = 0;col< this.getColumnCount(); col++)
		{
			outString.append(getText(rowNumber, col));
			outString.append(itemSeperator);
		}
		
		return(outString.toString());
	}
	
	
	/**
	 * This method will return only the columns that are needed.
	 * 
	 * @param rowNumber the row to copy
	 * @param selectedColumns the view columns to copy
	 * @param itemSeperator the seperator used between the columns
	 * @return the text of the selected columns
	 */
	private String getSelectedColumns(int rowNumber, int[] selectedColumns, String itemSeperator)
	{
		StringBuffer outString = new StringBuffer();
		
		for (int col = 0;col < selectedColumns.length; col++)
		{
			outString.append(getText(rowNumber,selectedColumns[col]));
			outString.append(itemSeperator);
		}
		
		return(outString.toString());
	}
		
	private void copySelectedColumnHeaders(StringBuffer outString, String itemSeperator,String lineSeperator, int[] selectedCols)
	{
		//This method will handle the column headers.  If no cell selection occurs,
		//    all columns are copied; with cell selection, only those selected
		//    will be copied over.
		
		if (selectedCols ==null )
		{
			//This will get all:
			
			selectedCols = new int[getColumnCount()];
			
			for (int i = 0;i< getColumnCount();i++)
				selectedCols[i] = i;
		}
		
		for (int j = 0;j< selectedCols.length;j++)
		{
			outString.append(this.getColumnModel().getColumn(selectedCols[j]).getHeaderValue().toString());
			outString.append(itemSeperator);
		}
		
		outString.append(lineSeperator);
	}
	
	private String getText(int row, int col)
	{
		// The text is taken from what the renderer renders.
		
		//The view (table) column may differ from the model column
		//  due to the ability to drag columns, so map it to the model index.
		
		Object value = getModel().getValueAt(row,this.getColumnModel().getColumn(col).getModelIndex());
		
		TableCellRenderer cellRenderer = this.getCellRenderer(row, col);
		
		Component renderedComponent = cellRenderer.getTableCellRendererComponent(
																			this, value, false, false, row, col);
		//now ot string the result.
		
		if (renderedComponent instanceof JLabel)
		{
			JLabel label = (JLabel)renderedComponent;
			String text = label.getText();
			return text==null?"":text;
		}
			
		if (renderedComponent instanceof JComponent)
		{
			JComponent jcomp = (JComponent)renderedComponent;
			
			if (jcomp.getToolTipText()!=null )
				return jcomp.getToolTipText();
		}

		return value==null?"":value.toString();
	}

	/**
	 * Tracks the viewport height when the table is shorter than its parent.
	 * @see javax.swing.Scrollable#getScrollableTracksViewportHeight()
	 */
	public boolean getScrollableTracksViewportHeight()
	{
        // The table fills the viewport height when it is shorter, so clicks below the last row
        // still reach the table. This needs a parent.
        return getPreferredSize().height < getParent().getHeight();
	}

	/**
	 * Gets the popup location for a table.
	 * 
	 * @param event	The mouse event.
	 * @return	Return the place were popup should show.
	 */
	public Point getPopupLocation(MouseEvent event)
	{
		requestFocus();
		
		// The popup shows only when the click is on a row, or, from the keyboard, when a row is
		// selected. A click on an unselected row first selects it. Keyboard popups open under the
		// selected row.
		this.showPopup = true;

		if (event != null)
		{
			Point click = event.getPoint();
			int row = this.rowAtPoint(click);

			if (row >= 0)
			{
				if (!this.getSelectionModel().isSelectedIndex(row))
					this.getSelectionModel().setSelectionInterval(row,row);
			}
			else
			{
				this.showPopup = false;
			}

			return click;
		}

		int selectedRow = this.getSelectedRow();

		if (selectedRow < 0)
			this.showPopup = false;

		return new Point( this.getVisibleRect().x, (selectedRow + 1) * this.getRowHeight() );
	}
	
	public void addPopupMenuListener(PopupMenuListener listener)
	{
		if (popupMenu==null)
		{
			// A single popup is created lazily, and its show is suppressed whenever
			// getPopupLocation has cleared showPopup.
			popupMenu = new FullyVisiblePopupMenu()
			{
				public void show(Component invoker, int x, int y)
				{
					if (showPopup)
					{
						super.show(invoker, x, y);						
					}
				}

			};
		}
		
		popupMenu.addPopupMenuListener(listener);
	}
	
	/* 
	 * Returns the popup menu created by addPopupMenuListener, or null if there is none.
	 * 
	 * @see javax.swing.JComponent#getComponentPopupMenu()
	 */
	public JPopupMenu getComponentPopupMenu()
	{
		if (popupMenu != null)
			return popupMenu;

		return null;
	}	

	/**
	 * Main method runs a basic tableTest.
	 * @param args
	 */
	public static void main(String args[])
	{

		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e)
		{}

		List columns = new ArrayList();
		columns.add("First Name");
		columns.add("Last Name");
		columns.add("Address");
		columns.add("City");
		columns.add("State");
		columns.add("Comment");
		EntityTableModel model = new EntityTableModel(columns, false);

		model.add(new ArrayTableEntity(new Object[]
		{ "Doe", "John", "100 Example Street", "Atlanta", "GA", "Totally Radical Funky Yeah!" }));
		model.add(new ArrayTableEntity(new Object[]
		{ "Roe", "Jane", "200 Sample Road", "Atlanta", "GA", "" }));
		model.add(new ArrayTableEntity(new Object[]
		{ "Doe", "Jim", "300 Test Avenue", "Carrollton", "GA", "" }));
		model.add(new ArrayTableEntity(new Object[]
		{ "Lane", "Kim", "400 Demo Lane", "Carrollton", "GA", "" }));
		model.add(new ArrayTableEntity(new Object[]
		{ "Fox", "Ann", "500 Placeholder Court", "Atlanta", "GA", "" }));
		model.add(new ArrayTableEntity(new Object[]
		{ "Doe", "Tom", "600 Mock Boulevard", "Denver", "CO", "Colorado Hippie." }));
		final SortedTableModel smodel = new SortedTableModel(model);
		final EnhancedTable table = new EnhancedTable(smodel);
		smodel.addMouseListener(table);
		
		table.setDoubleClickActionKey("showName");
		table.getActionMap().put("showName",new AbstractAction(){
		
			public void actionPerformed(ActionEvent e)
			{
				int row = table.getSelectedRow();
				String lastname = model.getValueAt(row, 0).toString();
				String firstname = model.getValueAt(row, 1).toString();
				JOptionPane.showMessageDialog(table,firstname +" "+ lastname);
			}});
		JFrame frame = new JFrame("ToolTip Test");
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(new JButton(new AbstractAction("fireTableChanged"){
		
			public void actionPerformed(ActionEvent e)
			{
				table.tableChanged(new TableModelEvent(smodel));				
			}}));
		frame.getContentPane().add(buttonPanel,BorderLayout.NORTH);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
		

	}


}
