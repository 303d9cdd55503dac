/*
 * Builds a ten-row, five-column sample table, wraps it in a SectionTableModel and shows it in a
 * SectionTable. A panel of buttons above the table runs the table's own insert, rename and clear
 * section actions. The frame exits the program when closed.
 */
package net.talvomex.gui.grid;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Shows a {@link SectionTable} with buttons for its insert, rename and clear section actions.
 */


public class SectionExample {

    /**
     * Unlike MidwayExample, a look-and-feel failure here is not caught and ends main.
     */
    public static void main(String[] args) throws IllegalAccessException, ClassNotFoundException, InstantiationException, UnsupportedLookAndFeelException {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

        Object columns[] = new Object[]{"Last Name", "First Name", "Address", "City", "State"};
        // The array's rows are each replaced by the literal rows below, so its first size only
        // fixes the row count of ten.
        Object data[][] = new Object[10][5];

        data[0] = new Object[]{"Mason", "Tom", "100 Sample Road", "Atlanta", "GA"};
        data[1] = new Object[]{"Mason", "Paul", "200 Example Court", "Marietta", "GA"};
        data[2] = new Object[]{"Mason", "Tom", "300 Placeholder Lane", "Carrollton", "GA"};
        data[3] = new Object[]{"Mason", "Sam", "400 Demo Way", "Denver", "CO"};
        data[4] = new Object[]{"Mason", "Grant", "500 Test Road", "Atlanta", "GA"};
        data[5] = new Object[]{"Mason", "Laura", "600 Mock Street", "Seattle", "WA"};
        data[6] = new Object[]{"Fowler", "Peter", "700 Sample Place", "Atlanta", "GA"};
        data[7] = new Object[]{"Kowalczyk", "Marek", "800 Example Pass", "Roswell", "GA"};
        data[8] = new Object[]{"Harper", "Jordan", "900 Demo St", "Carrollton", "GA"};
        data[9] = new Object[]{"Mason", "Helen", "1000 Test Avenue", "Fripp Island", "SC"};

        DefaultTableModel dataModel = new DefaultTableModel(data, columns);

        // The section model wraps the plain data model, and the table shows rows through it.
        SectionTableModel model = new SectionTableModel(dataModel);

        SectionTable table = new SectionTable(model);

        JPanel actionPanel = createActionPanel(table, dataModel);

        JFrame frame = new JFrame("Section Example");
        frame.getContentPane().setLayout(new BorderLayout(5, 5));
        frame.getContentPane().add(actionPanel, BorderLayout.NORTH);
        frame.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);

        frame.pack();
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.setVisible(true);

    }

    /**
     * Each button takes its action from the table's action map by name, so its label, enabled
     * state and behaviour follow the action the table itself uses.
     */
    private static JPanel createActionPanel(SectionTable table, DefaultTableModel dataModel) {
        JPanel actionPanel = new JPanel();
        actionPanel.add(new JButton(table.getActionMap().get("InsertSection")));
        actionPanel.add(new JButton(table.getActionMap().get("RenameSection")));
        actionPanel.add(new JButton(table.getActionMap().get("ClearSections")));
        return actionPanel;
    }
}
