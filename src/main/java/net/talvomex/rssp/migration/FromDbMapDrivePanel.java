/*
 * Lets the user give a remote path through which each source database location can be reached. For
 * a local source database it shows only a message, leaves the table and map null, and isReady
 * returns true at once. Otherwise it lists each distinct file path with a suggested network path
 * that can be edited, and isReady copies the edited table into mapDrives and checks that every row
 * has a value.
 */
package net.talvomex.rssp.migration;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.RowHighlightColorHandler;
import net.talvomex.gui.table.TableScrollPane;
import net.talvomex.rssp.console.I18n;

/* 
 * FromDbMapDrivePanel is to allow administrators to specify the remote paths
 * used to access the database files of the source site.
 */
public class FromDbMapDrivePanel extends JPanel
{
    EnhancedTable mapTable;
    Vector<DBFile> vecDbFiles;
    /**
     * Keyed by source path; first used to skip repeated paths while building rows, then refilled
     * by isReady with the table's second-column values.
     */
    private HashMap mapDrives;
    private static final int INITIAL_ROWHEIGHT = 16;
    private MigrationWizardController controller;

    public FromDbMapDrivePanel(MigrationWizardController controller)    
    {
    	this.controller = controller;
    	
    	if(controller.getFromSite() != null &&
    		controller.getFromSite().isDbLocal() )
    	{
    		//the source database is local, so no drive has to be mapped
    		
            StringBuffer noNeedToMapDriveMessage = new StringBuffer("<HTML><B>");
    		
    		noNeedToMapDriveMessage.append(I18n.getInstance().getI18n("migration.fromDbMapPage.noNeedToMapDriveMessage"));
    		noNeedToMapDriveMessage.append("<BR>");
    		noNeedToMapDriveMessage.append(I18n.getInstance().getI18n("migration.pleaseClickNext"));            		
    		noNeedToMapDriveMessage.append("</B></HTML>");
    		
    		JLabel label = new JLabel(noNeedToMapDriveMessage.toString());
    		
    		add(label);            		
    	}
    	else
    	{
    		
            MapDriveTableModel mapModel = new MapDriveTableModel();
            
            String[] names = mapModel.getNames();
            // Headers are built from the source database address by changing the model's default
            // names array before passing it back through setNames.
            names[0] = "Location on " + controller.getFromSite().getDatabaseIpAddress();
            names[1] = "Remote path to " + controller.getFromSite().getDatabaseIpAddress();
            
            mapModel.setNames(names);
            
            Vector vecData = new Vector();
            
            vecDbFiles = controller.getFromSite().getDatabaseFiles();
            
            //Filter out the cases where the log file and data file reside in the same directory

            mapDrives = new HashMap();
            
            if(vecDbFiles != null && !vecDbFiles.isEmpty())
            {
                for(int i = 0; i < vecDbFiles.size(); i++)
                {
                    DBFile aFile = vecDbFiles.get(i);
                    ArrayList oneRow = new ArrayList();
                    
                    // Files sharing a path add only one row, e.g. a data file and a log file in
                    // the same directory.
                    if(!mapDrives.containsKey(aFile.getPath()))
                    {
                        mapDrives.put(aFile.getPath(),"");
                        oneRow.add(aFile.getPath());
                        oneRow.add(("\\\\" + controller.getFromSite().getDatabaseIpAddress() + "\\" + aFile.getPath()).replace(':', '$'));
    					vecData.add(oneRow);
                    }
                }
            }
            
            mapModel.setTableData(vecData);
            mapTable = new EnhancedTable(mapModel)
            {
                public Component prepareRenderer( TableCellRenderer renderer, int rowIndex, int vColIndex )
                {
                    Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
                    RowHighlightColorHandler.configureRendererComponent( mapTable, isCellSelected(rowIndex, vColIndex), rowIndex, (JComponent)c );
                    return c;
                }
            };
            // With this false, typing on a selected cell edits it without moving keyboard focus
            // into the editor.
            mapTable.setSurrendersFocusOnKeystroke(false);
            mapTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);    		
            mapTable.setShowGrid(true);
            JTableHeader tableHeader = mapTable.getTableHeader();
            tableHeader.setReorderingAllowed(false);
            tableHeader.setBorder(new EmptyBorder(5, 5, 5, 5));
            mapTable.setTableHeader(tableHeader);
            mapTable.setRowHeight(INITIAL_ROWHEIGHT);
            
            TableCellEditor stringTableCellEditor = mapTable.getDefaultEditor(String.class);    		
            // The model is registered as a listener on the String editor, so it hears when an edit
            // stops or is cancelled.
            if (stringTableCellEditor != null) {
                stringTableCellEditor.addCellEditorListener(mapModel);
            }
            
            add(new TableScrollPane(mapTable));
            validate();
    		
    	}        
        
    }
    
    /**
     * Returns the live map, null in the local case; its values reflect edits only after isReady
     * has run.
     */
    public HashMap getMappedDrives()
    {
        return mapDrives;
    }
    public List getTableData()
    {
        return ((MapDriveTableModel)mapTable.getModel()).getTableData();
    }
    
    public boolean isReady()
    {
    	// A local database needs no mapping, so the table is not consulted.
    	if( controller.getFromSite().isDbLocal() ) return true;
    	
        List tableData = getTableData();
        
        for(int i = 0; i < tableData.size(); i++)
        {
            List aRow = (List)tableData.get(i);
            // Each row overwrites the entry for its path with the current second-column text.
            mapDrives.put(aRow.get(0), aRow.get(1));
        }
        
        // Ready only when at least one path exists and none is mapped to an empty string; no
        // database files means not ready.
        return (mapDrives != null && !mapDrives.isEmpty() && !mapDrives.containsValue(""));
    }
}
