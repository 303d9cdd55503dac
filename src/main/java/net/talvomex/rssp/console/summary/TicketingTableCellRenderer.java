/*
 * Renders table cells as a HyperlinkLabel and switches the table cursor to a hand while the mouse
 * is over the configured model column. One label instance serves every cell, so
 * getTableCellRendererComponent resets its text and colors on each call. The constructor enlarges
 * the table's row height once per table, marking it with a client property keyed on the renderer
 * class. main builds a standalone demo frame with a sample table.
 */
package net.talvomex.rssp.console.summary;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.HyperlinkTableCellRenderer;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.RowHighlightColorHandler;

public class TicketingTableCellRenderer implements TableCellRenderer, MouseMotionListener {
    /**
     * Shared by all cells; Swing paints a renderer component as soon as it is returned, so one
     * reused label is enough.
     */
    HyperlinkLabel hyperlink = new HyperlinkLabel();
    /**
     * Model index of the column whose hover shows the hand cursor.
     */
    int column;
    JTable table;
    
    /**  Renders the given column as a HyperlinkLabel. */ 
    public TicketingTableCellRenderer( JTable table, int column ) {
        hyperlink.setOpaque( true );
        // Adds 5 pixels of padding on the left and right, and none at the top and bottom.
        hyperlink.setBorder( BorderFactory.createEmptyBorder( 0, 5, 0, 5 ));
        this.column = column;
        this.table = table;
        // increase the row height, if necessary
        if( table.getClientProperty( getClass()) == null ) {
            table.setRowHeight( table.getRowHeight()+3 );
            table.putClientProperty( getClass(), Boolean.TRUE );
        }
    }
    
    public Component getTableCellRendererComponent(
        JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column
    ) {
        hyperlink.setText( getLabel( value ));
        // The row highlight handler sets colors first. For unselected rows the foreground is then
        // overwritten with the default hyperlink color, while selected rows keep what the handler
        // set.
        RowHighlightColorHandler.configureRendererComponent(
            table, isSelected, row, hyperlink
        );
        if( !isSelected ) {
            hyperlink.setForeground( HyperlinkLabel.DEFAULT_FOREGROUND_COLOR );
        }
        return hyperlink;
    }
    
    /** Called to get the label for the hyperlink; returns value.toString() by
        default. */
    protected String getLabel( Object value ) {
        // Subclasses override this to change the displayed text without touching the rest of the
        // rendering.
        return value.toString();
    }
    
    public static void main( String[] args )
        throws
            IllegalAccessException,
            UnsupportedLookAndFeelException,
            InstantiationException,
            ClassNotFoundException
    {
        // Hook up the table color highlighting, which is easy to forget.
        UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName());
        RowHighlightColorHandler.hookup( UIManager.getLookAndFeelDefaults());
        
        // create the table model and stick some data in it
        Object[] columns = new Object[] {
            "Last Name", "First Name", "Address", "City", "State"
        };
        // Ten rows of five values, matching the five column names.
        Object[][] data = new Object[10][5];
        data[0] = new Object[] { "Sample", "Alex", "100 First Street", "Atlanta", "GA" };
        data[1] = new Object[] { "Sample", "Blake", "200 Second Street", "Marietta", "GA" };
        data[2] = new Object[] { "Sample", "Alex", "300 Third Street", "Carrollton", "GA" };
        data[3] = new Object[] { "Sample", "Chris", "400 Fourth Street", "Denver", "CO" };
        data[4] = new Object[] { "Sample", "Dana", "500 Fifth Street", "Atlanta", "GA" };
        data[5] = new Object[] { "Sample", "Emery", "600 Sixth Street", "Seattle", "WA" };
        data[6] = new Object[] { "Example", "Flynn", "700 Seventh Street", "Atlanta", "GA" };
        data[7] = new Object[] { "Placeholder", "Gray", "800 Eighth Street", "Roswell", "GA" };
        data[8] = new Object[] { "Testcase", "Harper", "900 Ninth Street", "Carrollton", "GA" };
        data[9] = new Object[] { "Sample", "Jordan", "1000 Tenth Street", "Fripp Island", "SC" };
        DefaultTableModel dataModel = new DefaultTableModel( data, columns );
        
        // create the table and get it ready to handle row highlighting
        EnhancedTable table = new EnhancedTable( dataModel );
        // Only column 2, the address, is rendered as a link, and it uses
        // HyperlinkTableCellRenderer rather than this class.
        table.getColumnModel().getColumn( 2 ).setCellRenderer( new HyperlinkTableCellRenderer( table, 2 ));
        
        // add the table to the panel
        JPanel panel = new JPanel( new BorderLayout());
        panel.add( new JScrollPane( table ), BorderLayout.CENTER );
        
        // get ready to display the panel
        JFrame frame = new JFrame( "Hyperlink label test" );
        // Closing the window ends the process.
        frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        frame.setContentPane( panel );
        frame.pack();
        frame.setVisible( true );
    }

    /**
     * @see java.awt.event.MouseMotionListener#mouseDragged(MouseEvent)
     */
    public void mouseDragged(MouseEvent e) {
    }

    /**
     * @see java.awt.event.MouseMotionListener#mouseMoved(MouseEvent)
     */
    public void mouseMoved(MouseEvent e) {
       // columnAtPoint gives a view index, which is mapped to its TableColumn so the model index
       // can be compared; this keeps the check correct after the user reorders columns.
       int visualColumn = table.columnAtPoint(e.getPoint());
       TableColumn col = table.getColumnModel().getColumn(visualColumn);
       int row = table.rowAtPoint(e.getPoint());
       // For example, with column set to 2 and that column dragged to view position 0, hovering
       // view column 0 still finds model index 2 and shows the hand.
       if( col.getModelIndex() == this.column) {
           table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
       } else {
           table.setCursor(Cursor.getDefaultCursor());
       }
    }
}
