/*
 * Builds a read-only wizard step: a two-column table listing where the migration reads from and
 * writes to, with a hint label under it. The constructor sets up the model and table, fills rows
 * from the two sites through fillSummaryInfo, then styles the table and sizes it. Each row is a
 * two-cell list of label and value.
 */
package net.talvomex.rssp.migration;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.RowHighlightColorHandler;
import net.talvomex.rssp.console.I18n;

/* 
 * FinishPanel shows a read-only summary of the source and destination
 * locations of the migration.
 */
public class FinishPanel extends JPanel
{
    EnhancedTable mapTable;
    MapDriveTableModel mapModel;
    private static final int INITIAL_ROWHEIGHT = 16;

    public FinishPanel(Site fromSite, Site toSite)    
    {
        setLayout(new BorderLayout());
        // Overriding isCellEditable to return false keeps every cell read-only, so the summary
        // cannot be edited in place.
        mapModel = new MapDriveTableModel()
        {
            public boolean isCellEditable(int row, int col)    
            {    
                return false;    
            }
        };        
        // Both column headers are a single space, so the header shows no titles.
        String [] names = {" ", " "};
        
        mapModel.setNames(names);
        
        mapTable = new EnhancedTable(mapModel)
        {
            public Component prepareRenderer( TableCellRenderer renderer, int rowIndex, int vColIndex )
            {
                Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
                // Row colouring for each rendered cell is handed to RowHighlightColorHandler, the
                // same way FromDbMapDrivePanel colours its table.
                RowHighlightColorHandler.configureRendererComponent( mapTable, isCellSelected(rowIndex, vColIndex), rowIndex, (JComponent)c );
                return c;
            }
        };
        // Rows are loaded before the header and selection settings, and resizeToBestFit runs last,
        // after the rows exist.
        fillSummaryInfo(fromSite, toSite);

        JTableHeader tableHeader = mapTable.getTableHeader();
        tableHeader.setReorderingAllowed(false);
		tableHeader.setBorder(null);
        mapTable.setTableHeader(tableHeader);
        
        mapTable.setShowGrid(false);
        mapTable.setRowHeight(INITIAL_ROWHEIGHT);
        // Row, column and cell selection are all turned off, so clicks highlight nothing.
        mapTable.setRowSelectionAllowed(false);
        mapTable.setColumnSelectionAllowed(false);
        mapTable.setCellSelectionEnabled(false);
        
        add(new JScrollPane(mapTable), BorderLayout.CENTER);
        // The first grid cell is a blank spacer line and the second holds the instruction text.
        JPanel backPanel = new JPanel(new GridLayout(2, 1));
        JLabel backHelp = new JLabel(I18n.getInstance().getI18n("migration.summary.instruction"));
        backPanel.add(new JLabel(" "));
        backPanel.add(backHelp);
        add(backPanel, BorderLayout.SOUTH);
        
        mapTable.resizeToBestFit();
        
    }
    
    public void setMapTableContent(Vector vector)
    {
        mapModel.setTableData(vector);
    }
    
    /*
     * This method is to fill the source locations and the destination locations of
     * the migration for the summary.
     */
    private void fillSummaryInfo(Site fromSite, Site toSite)
    {
    	// vecData collects rows in display order: source heading, database and app server,
    	// distinct database file paths, a spacer, then the destination heading and its four rows.
    	Vector vecData = new Vector();
    	ArrayList oneRow = new ArrayList();
    	
    	//
    	//display summary for source locations
        //    
        
        oneRow.add("<HTML><B>" + I18n.getInstance().getI18n("migration.summary.sourceLocations") + "</B></HTML>");
        // Heading rows put bold HTML in the first cell and leave the second cell empty.
        oneRow.add("");
        vecData.add(oneRow);
        
        oneRow = new ArrayList();
        oneRow.add(I18n.getInstance().getI18n("migration.summary.source.dbServer"));
        oneRow.add(fromSite.getDatabaseIpAddress());
		vecData.add(oneRow);

        oneRow = new ArrayList();
        oneRow.add(I18n.getInstance().getI18n("migration.summary.source.appServer"));
        oneRow.add(fromSite.getAppServerIpAddress());
		vecData.add(oneRow);
                    
 
        //if the path on the source database is need to map a drive, 
        //add the mapped path instead of the one reported
        Vector<DBFile> vecDbFiles = fromSite.getDatabaseFiles();
        
        // The Hashtable works as a set, so the same path reported by several files gives one row.
        // A null path would make put throw NullPointerException.
        Hashtable htSourceDbPath = new Hashtable();
        for(int i = 0; i < vecDbFiles.size(); i++)
        {
        	// A local source database lists each file's own path; a remote one lists getMappedPath
        	// instead.
        	String aPath = fromSite.isDbLocal() ? vecDbFiles.get(i).getPath() : vecDbFiles.get(i).getMappedPath();
        	htSourceDbPath.put( aPath, aPath) ;        	
        }
        
        // Hashtable key order is unspecified, so path rows need not follow the order of the files.
        Enumeration enumeration = htSourceDbPath.keys();        
        int index = 0;
        
        while(enumeration.hasMoreElements())          
        {
        	oneRow = new ArrayList();
        	// Only the first path row carries the label; later ones leave it blank so they read as
        	// a continuation. With no files, no path row is added.
        	if(index == 0)
        	{
        		oneRow.add(I18n.getInstance().getI18n("migration.summary.source.databaseFilePath"));
        		oneRow.add(enumeration.nextElement());
        	}
        	else
        	{
        		oneRow.add("");
        		oneRow.add(enumeration.nextElement());
        	}
        	index++;
        	
        	vecData.add(oneRow);        	
        }

        //
        //display summary for destination locations
        //
        
        oneRow = new ArrayList();
        // Spacer row between the two sections.
        oneRow.add(" ");
        oneRow.add(" ");
        vecData.add(oneRow);
        
        oneRow = new ArrayList();
        oneRow.add("<HTML><B>" + I18n.getInstance().getI18n("migration.summary.destinationLocations") + "</B></HTML>");
        oneRow.add("");
        vecData.add(oneRow);

        oneRow = new ArrayList();
        oneRow.add(I18n.getInstance().getI18n("migration.summary.destination.dbServer"));
        oneRow.add(toSite.getDatabaseIpAddress());
		vecData.add(oneRow);
                    
        oneRow = new ArrayList();
        oneRow.add(I18n.getInstance().getI18n("migration.summary.destination.appServer"));
        oneRow.add(toSite.getAppServerIpAddress());
		vecData.add(oneRow);

		oneRow = new ArrayList();
        oneRow.add(I18n.getInstance().getI18n("migration.summary.destination.appServerPath"));
        // Destination rows show the drive mappings held by toSite rather than a file list.
        oneRow.add(toSite.getAppServerIssMapDrive());		
		vecData.add(oneRow);

		oneRow = new ArrayList();
        oneRow.add(I18n.getInstance().getI18n("migration.summary.destination.databaseFilePath"));
        oneRow.add(toSite.getDbMapDrive());		
		vecData.add(oneRow);		
        
        // Hands the finished rows to the model through setMapTableContent.
        setMapTableContent(vecData);       
    }
}
