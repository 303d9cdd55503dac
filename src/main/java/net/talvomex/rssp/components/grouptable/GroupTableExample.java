/*
 * Starts a demo window that fills a DefaultTableModel with sixteen rows of seven columns. It wraps
 * that model in a SortedGroupingModel, shows it through a GroupingTable, and exits when the window
 * is closed.
 */
package net.talvomex.rssp.components.grouptable;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

public class GroupTableExample {

  public static void main(String[] args) throws IllegalAccessException,
    ClassNotFoundException, InstantiationException,
    UnsupportedLookAndFeelException {
   
    // Switches to the platform's own look and feel before any component is built; if that fails,
    // the exception leaves main and no window opens.
    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    
    Object[] columns = new Object[] { "Last Name", "First Name",
      "Classification", "Genre", "Country", "Area", "DOB" };

    // Each of the sixteen rows is replaced below by a seven-element array, so the inner length
    // given here is never used.
    Object[][] data = new Object[16][6];
    // The last value of each row is an autoboxed Integer year, so that column holds numbers, not
    // strings.
    data[0] = new Object[] { "King", "Stephen", "Fiction", "Horror",
      "United States", "Maine", 1947 };
    data[1] = new Object[] { "Rice", "Anne", "Fiction", "Vampire",
      "United States", "Louisiana", 1941 };
    data[2] = new Object[] { "Immanuel", "Kant", "Enlightenment", "Philosophy",
      "Germany", "Prussia", 1724 };
    data[3] = new Object[] { "William", "Shakespeare", "Classical", "Poetry",
      "England", "Statford", 1562 };
    data[4] = new Object[] { "Guy Gavriel", "Kay", "Fiction", "Fantasy",
      "Canada", "Saskatchewan", 1954 };
    data[5] = new Object[] { "John Ronald", "Tolkien", "Fiction", "Fantasy",
      "England", "Orange Free State", 1892 };
    data[6] = new Object[] { "George", "Orwell", "Fiction", "Fantasy",
      "England", "Motihari", 1903 };
    data[7] = new Object[] { "Charles", "Dickens", "Classical", "Realism",
      "England", "Portsmouth", 1812 };
    data[8] = new Object[] { "Agatha", "Christie", "Fiction", "Mystery",
      "England", "Devon", 1890 };
    data[9] = new Object[] { "Joanne", "Rowling", "Fiction", "Fantasy",
      "England", "Gloucestershire", 1965 };
    data[10] = new Object[] { "Victor", "Hugo", "Classical", "Romantic",
      "Frence", "Besançon", 1802 };
    data[11] = new Object[] { "Miguel", "Cervantes", "Classical", "Romantic",
      "Spain", "Gloucestershire", 1547 };
    data[12] = new Object[] { "Geoffrey", "Chaucer", "Classical", "Poetry",
      "English", "London", 1343 };
    data[13] = new Object[] { "Henry", "Sienkiewicz", "Classical", "Epic",
      "Poland", "Wola Okrzejska", 1846 };
    data[14] = new Object[] { "Alexander", "Pushkin", "Classical", "Epic",
      "Russia", "Moscow", 1799 };
    data[15] = new Object[] { "Leo", "Tolstoy", "Classical", "Epic", "Russia",
      "Yasnaya Polyana", 1828 };

    // Column names come from the columns array, and the row arrays are handed over as the cell
    // data.
    DefaultTableModel dataModel = new DefaultTableModel(data, columns);
    
    // The grouping model reads from dataModel and decides which rows and columns the table sees.
    SortedGroupingModel sortedGroupingModel = new SortedGroupingModel(dataModel);
    
    GroupingTable table = new GroupingTable(sortedGroupingModel);
    // Four extra pixels per row give the grouping rows and cells more height than the default.
    table.setRowHeight(table.getRowHeight() + 4);

    
    JFrame frame = new JFrame("Grouping Example");
    frame.getContentPane().setLayout(new BorderLayout(5, 5));
    frame.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);

    // pack sizes the frame to the scroll pane's preferred size before it is shown.
    frame.pack();
    frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    frame.setVisible(true);

  }

}
