/*
 * Serves as the base for table exporters that double as file-chooser filters: accept matches files
 * against the subclass's extension, and subclasses write the chosen rows and columns in export.
 * Each exporter holds the JTable given at construction and reads column headers and per-column
 * renderer copies from it, so a subclass can format cells without using the table's own renderer
 * instances. toString returns the subclass's displayable file type name.
 */
package net.talvomex.gui.table.export;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import net.talvomex.gui.table.CloneableTableCellRenderer;

import org.apache.log4j.Logger;

/**
 * Abstract class for filters that export JTables.
 *
 */
public abstract class AbstractExporter extends FileFilter
{
      private static final Logger log = Logger.getLogger(AbstractExporter.class);
      protected JTable table;

      protected AbstractExporter(JTable table) {
            this.table = table;
      }

      /*
     * Implementation of <code>FileFilter</code> abstract method so that instances
     * of this type can be used in <code>JFileChooser</code>s.
     * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
     */
    public boolean accept(File file)
    {
        // Always true for directories.
        if (file.isDirectory()) return true;

        // Get the file extension.
        String extension = null;
        String fileName = file.getName();
        // The extension keeps its leading dot, so "report.CSV" gives ".csv" and matches; a dot at
        // index 0 (as in ".csv") or at the very end (as in "data.") leaves the extension null and
        // the file is rejected.
        int i = fileName.lastIndexOf('.');
        if (i > 0 && i < fileName.length() - 1)
            extension = fileName.substring(i).toLowerCase();

        return (extension != null && extension.equalsIgnoreCase(this.getExtension()));
    }

      /**
       * Builds one renderer per table column, in column order, by trying three things in turn: the
       * CloneableTableCellRenderer cast, then a clone method found by reflection, then a plain
       * DefaultTableCellRenderer. A failed cast is caught as a Throwable so that it falls through
       * to the reflective attempt. Because getMethod finds only public methods, a renderer class
       * that does not declare a public clone ends up with the default renderer and an error log
       * entry.
       */
      protected List getTableCellRenderers() {
            int cols = table.getColumnCount();
            ArrayList renderers = new ArrayList(cols);
            for (int i = 0; i < cols; i++) {
                  TableCellRenderer original = table.getCellRenderer(1, i);
                  try { //clone through the CloneableTableCellRenderer interface

                        renderers.add(((CloneableTableCellRenderer)original).clone());
                  }
                  catch (Throwable e) {
                        //fall back to a reflective clone, and failing that to a default renderer
                        try {
                                    Method clone = original.getClass().getMethod("clone", null);
                                    renderers.add(clone.invoke(original, null));
                        }
                        catch (Exception exc) {
                              log.error("Renderer for column named '" + table.getColumnName(i) + "' is not an instance of CloneableTableCellRenderer or is not cloneable.  Using an instance of DefaultTableCellRenderer for this column.");
                              renderers.add(new DefaultTableCellRenderer());
                        }
                  }

            }
            return renderers;
      }

      protected abstract void export(File file, int[] rows, int[] columns) throws Exception;

      protected abstract String getExtension();
      protected abstract String getDisplayableFileType();

      public String getColumnHeader(int col) {
            return table.getColumnModel().getColumn(col).getHeaderValue().toString();
      }

      public String toString() {
            return getDisplayableFileType();
      }
}
