/*
 * Supplies the XML choice among the table exporters: it reports the .xml extension and looks up
 * its displayable file type and description in I18n under the export.xml keys, while export shows
 * a message dialog with no parent window.
 */
package net.talvomex.gui.table.export;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import net.talvomex.gui.i18n.I18n;

/**
 * Class used to export table data to XML files.
 */
public class XMLExporter extends AbstractExporter
{

    public XMLExporter(JTable table)
    {
        super(table);
    }

    protected void export(File file, int[] rows, int[] columns) throws Exception
    {
        //for now, just pop something up
        JOptionPane.showMessageDialog(null, "todo");
    }

    protected String getExtension()
    {
        return ".xml";
    }
    
    protected String getDisplayableFileType()
    {
        return I18n.getInstance().getString("export.xml");
    }
    
    public String getDescription()
    {
        return I18n.getInstance().getString("export.xml.description");
    }
}
