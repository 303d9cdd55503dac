/*
 * Turns the analysis table's selected rows into a JDOM document and writes it to a file as
 * pretty-printed UTF-8 XML. Each cell's text comes from the renderer the table would use, so the
 * XML holds the displayed text rather than raw values. When the source IP column is hidden, it is
 * still appended to every row through an IP address renderer. export runs exportSelection and then
 * output.
 */
package net.talvomex.rssp.console.analysis;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import net.talvomex.rssp.console.renderers.IpAddressCellRenderer;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.IllegalNameException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class AnalysisXMLExporter
{
    private final AnalysisContentController controller;

    private static final String SV_ANALYSIS = "1.0.0";
    private static final String ANALYSIS = "analysis";
    private static final String ROW = "row";

    public AnalysisXMLExporter ( AnalysisContentController controller )
    {
        this.controller = controller;
    }

    public void export ( File file ) throws IOException
    {
        // The document is built before the FileOutputStream is created, so the file is opened only
        // after exportSelection succeeds; output closes it.
        output(exportSelection(), new FileOutputStream(file));
    }

    public Document exportSelection () throws IOException
    {
        // -1 means the source IP column is visible and needs no extra element; otherwise it holds
        // the column's position in the hidden-column list.
        int srcIpIndex = -1;

        if (!controller.hasSourceIPInView())
        {
            srcIpIndex = controller.getSourceIpHiddenIndex();
        }
        Element root = new Element(ANALYSIS, "http://www.talvomex.net/cml/SiteProtector/Analysis");
        root.setAttribute("schema-version",SV_ANALYSIS);

        List<Integer> selectedRows = controller.getSelectedRowIndexes();
        List<ObservanceColumn> columns = controller.getColumns(true);

        for (int i = 0; i < selectedRows.size(); i++)
        {
            Element rowElement = new Element(ROW, root.getNamespace());
            root.addContent(rowElement);
            for (int j = 0; j < columns.size(); j++)
            {
                ObservanceColumn column = columns.get(j);
                // Database names become element names with spaces and colons turned into hyphens,
                // e.g. "Cleared Count" becomes "Cleared-Count"; other characters pass through and
                // may still be rejected.
                String name = column.getDatabaseName().replace(" ", "-").replace(":", "-");
                try
                {
                    // The Element constructor throws IllegalNameException before anything is
                    // added, so a rejected name leaves only the placeholder from the catch block.
                    Element columnElement = new Element(name, rowElement.getNamespace());
                    rowElement.addContent(columnElement);

                    Object value = controller.getValueFor(selectedRows.get(i), column);
                    TableCellRenderer renderer = controller.getTable().getCellRenderer(i,j);
                    // The cast requires each column's renderer to return a JLabel; the label's
                    // text, not the raw value, becomes the element text.
                    JLabel label = (JLabel) renderer.getTableCellRendererComponent(controller.getTable(), value, false, false, i, j);
                    columnElement.setText(label.getText());
                }
                catch (IllegalNameException e)
                {
                    // The placeholder is named after the exception class and has no namespace or
                    // text, so each row still gets one child per column.
                    rowElement.addContent(new Element(e.getClass().getSimpleName()));
                }
            }
            if (srcIpIndex >= 0)
            {
                List<TableColumn> hiddenColumns = controller.getHiddenColumns();
                TableColumn column = hiddenColumns.get(srcIpIndex);
                int index = column.getModelIndex();
                String name = ((ObservanceColumn)column.getIdentifier()).getDatabaseName().replace(" ", "-").replace(":", "-");
                try
                {
                    Element columnElement = new Element(name, rowElement.getNamespace());
                    rowElement.addContent(columnElement);

                    Object value = controller.getValueFor(selectedRows.get(i), column.getIdentifier());
                    IpAddressCellRenderer renderer = new IpAddressCellRenderer();
                    JLabel label = (JLabel) renderer.getTableCellRendererComponent(controller.getTable(), value, false, false, i, index);
                    columnElement.setText(label.getText());
                }
                catch (IllegalNameException e)
                {
                    rowElement.addContent(new Element(e.getClass().getSimpleName()));
                }
            }
        }

        return new Document(root);
    }

    private void output ( Document document, OutputStream os ) throws IOException
    {
        XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());

        Writer writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        outputter.output(document, writer);
        // Closing the buffered writer flushes pending output and closes the underlying stream, so
        // the stream cannot be reused afterwards.
        writer.close();
    }
}
