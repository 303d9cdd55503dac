/*
 * Captures a Swing JTable's column widths and column order, and saves or loads them as a "table"
 * element with one "column" child per column via JDOM. The settings list is filled either from a
 * live table's column model or by load; applySettings then finds each saved model index in the
 * current column model, sets its preferred width and moves it to its saved view position. store
 * writes the list back in the same shape load reads. load appends to the list without clearing it.
 * main is a small demo that keeps a snapshot in a table client property and reapplies it.
 */
package net.talvomex.rssp.console.config;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdom.Element;

public class TableWidthConfigElement implements ConfigElement {

    /**
     * Returned unchanged by getKey; the demo in main passes an empty string.
     */
    private String                   configKeyXPath;
    /**
     * Settings in capture or load order; applySettings works through them in this order, and the
     * order matters because each moveColumn shifts the positions of other columns.
     */
    private List<ColumnSettings>     columnSettings;

    public TableWidthConfigElement(String configKeyXPath) {
        this.configKeyXPath = configKeyXPath;
        columnSettings = new ArrayList<ColumnSettings>();
    }

    /**
     * Snapshot constructor: walks the columns in view order and records each column's model index,
     * current width and view position. For example, if model column 5 is shown leftmost, it is
     * stored as modelIndex 5, viewIndex 0.
     */
    public TableWidthConfigElement(JTable table, String configKeyXPath) {
        this(configKeyXPath);

        TableColumnModel model = table.getColumnModel();
        Enumeration<TableColumn> cols = model.getColumns();

        int viewIndex = 0;
        while (cols.hasMoreElements()) {
            TableColumn col = cols.nextElement();
            columnSettings.add(new ColumnSettings(col, viewIndex));
            viewIndex++;
        }
    }

    /**
     * The view index is looked up afresh for every setting because earlier moves change where
     * columns sit. Settings whose model column is not in the table (index -1) are skipped.
     */
    public void applySettings(JTable table) {

        TableColumnModel model = table.getColumnModel();
        for (ColumnSettings setting : columnSettings) {
            int currentViewIndex = indexOf(setting.modelIndex, model);
            if (currentViewIndex >= 0)
                setting.applySettings(model.getColumn(currentViewIndex), currentViewIndex, model);
        }

    }

    /**
     * Linear scan that returns the view position of the first column with the given model index,
     * or -1 when none matches.
     */
    private int indexOf(int modelIndex, TableColumnModel model) {
        Enumeration<TableColumn> cols = model.getColumns();
        int index = 0;
        while (cols.hasMoreElements()) {
            TableColumn col = cols.nextElement();

            if (modelIndex == col.getModelIndex()) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * One column's model index, width and view position, convertible to and from a "column"
     * element with integer attributes.
     */
    public class ColumnSettings {
        private int width;
        private int modelIndex;
        private int viewIndex;

        public ColumnSettings(TableColumn tableColumn, int viewIndex) {
            modelIndex = tableColumn.getModelIndex();
            width = tableColumn.getWidth();
            this.viewIndex = viewIndex;
        }

        /**
         * Each attribute must hold an integer; a missing or non-numeric attribute makes
         * Integer.parseInt throw NumberFormatException.
         */
        public ColumnSettings(Element element) {
            modelIndex = Integer.parseInt(element.getAttributeValue("model"));
            viewIndex = Integer.parseInt(element.getAttributeValue("view"));
            width = Integer.parseInt(element.getAttributeValue("width"));
        }

        public Element toElement() {
            Element element = new Element("column");

            element.setAttribute("model", Integer.toString(modelIndex));
            element.setAttribute("view", Integer.toString(viewIndex));
            element.setAttribute("width", Integer.toString(width));

            return element;
        }

        /**
         * Acts only when the column matches this model index. It sets the preferred width rather
         * than the current width, then moves the column from its current position to the saved
         * one; a saved view index outside the column count makes moveColumn throw
         * IllegalArgumentException.
         */
        public void applySettings(TableColumn column, int currentViewIndex, TableColumnModel model) {
            if (modelIndex == column.getModelIndex()) {
                column.setPreferredWidth(width);
                model.moveColumn(currentViewIndex, viewIndex);
            }
        }

    }

    /**
     * Only a non-null element named "table", compared case-insensitively, is read; anything else
     * leaves the settings unchanged. Either way the method returns this.
     */
    public ConfigElement load(Element element) {
        if (element != null && element.getName().equalsIgnoreCase("table")) {
            List columns = element.getChildren("column");
            Iterator i = columns.iterator();
            while (i.hasNext()) {
                Element column = (Element) i.next();
                columnSettings.add(new ColumnSettings(column));
            }
        }

        return this;
    }

    /**
     * Emits one "column" child per setting in list order, matching what load reads back.
     */
    public Element store() {
        Element element = new Element("table");

        for (ColumnSettings settings : columnSettings) {
            element.addContent(settings.toElement());
        }
        return element;
    }

    public String getKey() {
        return configKeyXPath;
    }

    /**
     * Save State stores a snapshot under the client property "columnState", and Restore State
     * reapplies it; Restore State expects Save State to have run first, since the property is
     * otherwise null.
     */
    public static void main(String args[]) {
        final JFrame frame = new JFrame("Table");

        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        final JTable table = new JTable(4, 8);
        // Auto-resize is off so the table does not redistribute widths, and restored preferred
        // widths stay as set.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        buttonPanel.add(new JButton(new AbstractAction("Save State") {

            public void actionPerformed(ActionEvent e) {
                TableWidthConfigElement col = new TableWidthConfigElement(table, "");
                table.putClientProperty("columnState", col);
            }

        }));

        buttonPanel.add(new JButton(new AbstractAction("Restore State") {

            public void actionPerformed(ActionEvent e) {
                TableWidthConfigElement elem = (TableWidthConfigElement) table.getClientProperty("columnState");
                elem.applySettings(table);
            }

        }));

        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.add(buttonPanel, BorderLayout.NORTH);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        frame.add(panel);

        frame.pack();
        frame.setVisible(true);
    }

}
