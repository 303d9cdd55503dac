/*
 * Abstract controller that pairs a filter table view (table) with the EntityTableModel it shows;
 * most methods just delegate to one of the two, so subclasses must assign both fields and supply
 * getSelectedHosts. The cell selection mode comes from the inherited cellSelectMode flag. Because
 * this class implements CellSelection, the superclass constructor calls setCellSelectionEnabled
 * while table is still null. That call only stores the flag, so the configured default reaches the
 * JTable only when setCellSelectMode runs again after table is assigned.
 */
package net.talvomex.rssp.console;

import java.util.List;

import javax.swing.ActionMap;
import javax.swing.JTable;

import net.talvomex.gui.table.EntityTableModel;
import net.talvomex.gui.table.TableEntity;
import net.talvomex.gui.table.filter.AbstractFilterTable;
import net.talvomex.gui.table.filter.FilterTableViewState;

/**
 * The Right Hand "normal" content when a specific content view exists that shows contents that can be {@link
 * #getSelectedHosts}.
 */
public abstract class RightHandEntityContentController extends RightHandContentController implements CellSelection
{

   /**
    * The table view
    */
   protected AbstractFilterTable table;

   /**
    * Model the table is viewing
    */
   protected EntityTableModel entityTableModel;

   /**
    * The view state of the filter table.
    */
   protected FilterTableViewState state;


   protected RightHandEntityContentController(String name, TabContext context)
   {
      super(name, context);
   }


   public abstract List getSelectedHosts();

   public String getCopyText()
   {
      // Delimiters default to a tab between columns and a newline between rows; column headers are
      // included unless the configured value is something other than "true" (parseBoolean ignores
      // case, so any other text means false).
      String columnDelimeter = context.getConfig("/iss/console/advanced/copy/@column-delimeter", "\t");
      String newlineDelimeter = context.getConfig("/iss/console/advanced/copy/@row-delimeter", "\n");
      boolean includeColumnHeaders = Boolean.parseBoolean(context.getConfig("/iss/console/advanced/copy/@column-headers","true"));
      return table.getCopyText(columnDelimeter, newlineDelimeter, includeColumnHeaders);
   }

   public int[] getSelectedRows()
   {
      return table.getSelectedRows();
   }

   public TableEntity getEntity(int index)
   {
      return entityTableModel.getEntity(index);
   }

   public AbstractFilterTable getFilterTable()
   {
      return table;
   }

   public void fireTableDataChanged()
   {
      entityTableModel.fireTableDataChanged();
   }

   public void removeAll(List entities)
   {
      entityTableModel.removeAll(entities);
   }

   public ActionMap getActionMap()
   {
      return table.getActionMap();
   }

   /**
    * If Cell Selection is selected.
    */
   public boolean isCellSelectionEnabled()
   {
      return cellSelectMode;
   }


   /**
    * Sets <code>cellSelectionEnabled</code> to the specified boolean value.
    */
   public void setCellSelectionEnabled(boolean cellSelectMode)
   {
      this.cellSelectMode = cellSelectMode;
      setCellSelectMode();
   }

   public JTable getTable()
   {
      // Null guard so callers such as setCellSelectMode can run before a subclass has built the
      // table.
      if (table == null)
         return null;
      else
         return table.getTable();
   }

   public void setCellSelectMode()
   {
      if (getTable() == null)
         return;
      // JTable.setCellSelectionEnabled sets both row and column selection allowed to the given
      // value. Passing false would therefore leave no selection at all, so row selection is
      // switched back on to fall back to whole-row selection.
      if (cellSelectMode)
      {
         getTable().setCellSelectionEnabled(true);
      }
      else
      {
         getTable().setCellSelectionEnabled(false);
         getTable().setRowSelectionAllowed(true);
      }
   }


}
