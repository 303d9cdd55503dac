/*
 * Loads a comma-separated file named on the command line into a table model. The other arguments
 * become its column names. The model is wrapped in a GridTableModel and shown as a GridTable, with
 * a GridGroupingPanel above it in a frame that exits on close.
 */
package net.talvomex.gui.grid;

import java.awt.BorderLayout;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class MidwayExample {

    public static void main(String[] args) throws IOException {
        // If the system look and feel fails, only the stack trace is printed and the default one
        // stays.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        // Needs the file name and at least one column name.
        if (args.length < 2) {
            System.out.println("Usage: net.talvomex.gui.grid.MidwayExample <csv data file> <column1> <column2> ... <column n>");
            return;
        }

        String filename = args[0];
        String[] columns = new String[args.length - 1];
        for (int i = 1; i < args.length; i++) {
            columns[i - 1] = args[i];
        }

        TableModel dataModel = parseData(filename, columns);

        GridTableModel model = new GridTableModel(dataModel);

        JTreeTable table = new GridTable(model);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        GridGroupingPanel groupingPanel = new GridGroupingPanel(model);
        JFrame frame = new JFrame("Midway Example");

        frame.getContentPane().setLayout(new BorderLayout(5, 5));
        frame.getContentPane().add(groupingPanel, BorderLayout.NORTH);
        frame.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);

        frame.pack();
        frame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        frame.setVisible(true);

    }

    private static TableModel parseData(String filename, Object[] columns) throws IOException {
        // Every line, the first one too, becomes a data row.
        LineNumberReader reader = new LineNumberReader(new FileReader(filename));
        try {

            DefaultTableModel model = new DefaultTableModel();

            String line = null;

            for (int i = 0; i < columns.length; i++) {
                model.addColumn(columns[i]);
            }
            while ((line = reader.readLine()) != null) {
                // No quoting is handled, and split drops trailing empty fields, so "a,b," gives
                // two tokens. DefaultTableModel fits each row to the column count, so with two
                // columns "a,b,c" becomes [a, b] and a short row is padded with nulls.
                String[] tokens = line.split(",");
                Vector data = new Vector();
                for (int i = 0; i < tokens.length; i++) {
                    data.add(tokens[i]);
                }
                model.addRow(data);
            }

            return model;

        } finally {
            // The reader is closed even when reading fails.
            reader.close();
        }
    }
}
