/*
 * Renders a table cell that holds a fired schedule record paired with its generated report. When
 * the report exists, the cell shows the report's name on a hyperlink-styled label; otherwise a
 * plain label shows the report name from the schedule's settings. Both components are reused for
 * every cell and take their row colours from RowHighlightColorHandler. Values that are not a Pair
 * show the text Unknown.
 */
package net.talvomex.rssp.console.report;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.table.RowHighlightColorHandler;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportSchedule;
import net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord;
import net.talvomex.rssp.utils.Pair;

public class CustomReportHyperlinkRenderer implements TableCellRenderer
{
    HyperlinkLabel hyperlink;
    JLabel         label;
    /**
     * Stored by the constructor, but the rendering method uses its own column and table parameters
     * instead.
     */
    int            column;
    JTable         table;
    
    public CustomReportHyperlinkRenderer(JTable table, int column)
    {
        hyperlink = new HyperlinkLabel();
        hyperlink.setOpaque( true );
        hyperlink.setBorder( BorderFactory.createEmptyBorder( 0, 5, 0, 5 ) );
        
        label = new JLabel();
        label.setOpaque( true );
        label.setBorder( BorderFactory.createEmptyBorder( 0, 5, 0, 5 ) );
        
        this.column = column;
        this.table = table;
        // A table client property keyed by this class records that the row height was already
        // raised by 3 pixels, so several renderers on one table add it only once; for example, a
        // height of 16 becomes 19, not 22.
        if (table.getClientProperty( getClass() ) == null) {
            table.setRowHeight( table.getRowHeight() + 3 );
            table.putClientProperty( getClass(), Boolean.TRUE );
        }
    }
    
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column )
    {
        if ( value instanceof Pair<?, ?> )
        {
            // The pair must hold the fired record first and the report, possibly null, second;
            // other element types fail these casts.
            QuartzTriggerFiredRecord record = (QuartzTriggerFiredRecord) ((Pair<?, ?>) value).getFirst();
            Report report = (Report) ((Pair<?, ?>) value).getSecond();
            ReportSchedule command = (ReportSchedule) record.getJob().getCommand();
            if (report != null) {
              hyperlink.setText( report.getReportSettings().getReportName() );
              RowHighlightColorHandler.configureRendererComponent( table, isSelected, row, hyperlink );
              // Unselected rows get the hyperlink colour after the highlight handler has set its
              // colours; selected rows keep the handler's selection colours.
              if (!isSelected) 
                hyperlink.setForeground( HyperlinkLabel.DEFAULT_FOREGROUND_COLOR );
              return hyperlink;
            }
            else {
              // With no report, the name comes from the schedule command attached to the record's
              // job.
              label.setText( command.getReportSettings().getReportName() );
              RowHighlightColorHandler.configureRendererComponent( table, isSelected, row, label );
              return label;
            }
        }
        else
        {
            label.setText( "Unknown" );
            RowHighlightColorHandler.configureRendererComponent( table, isSelected, row, label );
            return label;
        }
    }
}
