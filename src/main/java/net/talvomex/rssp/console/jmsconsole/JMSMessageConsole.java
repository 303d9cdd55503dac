/*
 * Collects received messages into a sortable, groupable table inside a non-modal dialog, with a
 * text line of running statistics below it. onMessage is the entry point: it counts each message
 * and its serialized size, appends a row only while the dialog is visible, and rewrites the
 * statistics line. The dialog is built on the first call to show and reused afterwards. clear,
 * reached through the Clear button, empties the table and resets the counters, which also restarts
 * the timing on the next message.
 */
package net.talvomex.rssp.console.jmsconsole;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.grid.GridGroupingPanel;
import net.talvomex.gui.grid.GridTable;
import net.talvomex.gui.grid.GridTableModel;
import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightDateCellRenderer;

public class JMSMessageConsole
{
    private GridTable table;
    private GridGroupingPanel groupingPanel;
    private JMSTableModel innerModel;
    private long startTime;
    private Component parent;
    private StandardDialog dialog;

    /**
     * Running totals since creation or the last clear. totalByteData sums serialized sizes in
     * bytes.
     */
    private double totalByteData = 0;
    private long totalMessages = 0;
    private double averageMessageSize = 0;
    private JTextArea textArea;
    private I18n i18n = I18n.getInstance();

    public JMSMessageConsole(Component parent)
    {
        this.parent=parent;
        innerModel = new JMSTableModel();
        GridTableModel gridModel = new GridTableModel(innerModel);
        table = new GridTable( gridModel );
        groupingPanel = new GridGroupingPanel( gridModel );
        // Puts the newest rows first, since the time column sorts descending.
        gridModel.sortDescending(innerModel.getTimeIndex());
        setupTableRenderers();
        initTextArea();
    }

    private void setupTableRenderers()
    {
        // One renderer instance is shared by the five text and number columns. The time column
        // gets its own date renderer.
        RowHighlightCellRenderer renderer =
                new RowHighlightCellRenderer();
        TableColumnModel columnModel = table.getColumnModel();
        columnModel.getColumn(innerModel.getSiteIndex()).setCellRenderer(renderer);
        columnModel.getColumn(innerModel.getMessageTypeIndex()).setCellRenderer(renderer);
        columnModel.getColumn(innerModel.getSizeIndex()).setCellRenderer(renderer);
        columnModel.getColumn(innerModel.getPayloadClassIndex()).setCellRenderer(renderer);
        columnModel.getColumn(innerModel.getPayloadIndex()).setCellRenderer(renderer);


        columnModel.getColumn(innerModel.getTimeIndex()).
                setCellRenderer(new RowHighlightDateCellRenderer(
                        null));

        columnModel.getColumn(0);
    }

    private void initTextArea()
    {
        textArea = new JTextArea();
        textArea.setEditable(false);
        // Shows the statistics with every counter at zero before any message arrives.
        textArea.setText( getDetails() );
    }

    private void startTiming()
    {
        startTime = System.currentTimeMillis();
    }

    public void show()
    {
        // The dialog is built only once. Later calls just make the existing dialog visible again.
        if( dialog==null )
        {
            JPanel panel = new JPanel( new BorderLayout(5, 5) );
            panel.add(groupingPanel, BorderLayout.NORTH);
            BorderlessScrollPane scrollPane = new BorderlessScrollPane(table);
            scrollPane.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(4, 4, 4, 4),
                    new ShadowBorder()));
            panel.add(scrollPane, BorderLayout.CENTER);
            panel.add(textArea, BorderLayout.SOUTH);
            dialog = StandardDialog.createStandardDialog( parent, panel );
            dialog.setPreferredSize( new Dimension(800, 600) );

            java.util.List actionList = new ArrayList();
            actionList.add( new ClearJMSListAction( this ) );
            actionList.addAll( dialog.createDefaultActions( 2, null, null ) );
            dialog.setButtons( null, actionList );
            dialog.setTitle( i18n.getI18n( "jmsMessageConsole.title" ) );
            dialog.setModal( false );
            dialog.setResizable( true );
        }

        if( !dialog.isVisible() )
            dialog.showDialog();
    }

    /**
     * Cuts the decimal text to precision - 1 digits after the point, without rounding. For 2.99,
     * radix is 1 and size is 4; since 4 - 1 >= 2, substring(0, 3) gives "2.9".
     */
    private String trimPrecision(double value, int precision)
    {
        String output = ""+value;
        int radix = output.indexOf(".");
        int size = output.length();
        if( ( (size - radix) >= precision ) )
            output = output.substring(0, radix+precision);
        return output;
    }

    private double messagesPerSecond()
    {
        // Elapsed time is in whole seconds by long division, so during the first second the
        // divisor is 0 and the rate is 0. For example, 10 messages after 2500 ms give 10 / 2 =
        // 5.0.
        return safeDivision( totalMessages, (System.currentTimeMillis()-startTime)/1000 );
    }

    /**
     * Both sizes are shown in KB. For example, 2048 bytes over 4 messages gives a total of 2048 /
     * 1024 = "2.0" and an average of 512 / 1024 = "0.5".
     */
    public String getDetails()
    {
        StringBuffer buffer = new StringBuffer(
                i18n.getI18n("jmsMessageConsole.detail.message") + " ");
        buffer.append(totalMessages);
        buffer.append("  " +  i18n.getI18n("jmsMessageConsole.detail.messageSecond") + " ");
        buffer.append(trimPrecision(messagesPerSecond(),2) );
        buffer.append("  " +  i18n.getI18n("jmsMessageConsole.detail.bytesSent") + " ");
        buffer.append(trimPrecision(safeDivision(totalByteData, 1024), 2));
        buffer.append(" " + i18n.getI18n("jmsMessageConsole.detail.kb"));
        buffer.append("  " + i18n.getI18n("jmsMessageConsole.detail.averageSize"));
        buffer.append(trimPrecision(safeDivision(totalByteData,totalMessages)/1024.0,2) );
        buffer.append(" " + i18n.getI18n("jmsMessageConsole.detail.kb"));

        return buffer.toString();
    }

    /**
     * Returns 0 instead of Infinity or NaN when the divisor is zero, such as before the first
     * message.
     */
    private double safeDivision(double enumerator, long divisor)
    {
        if(divisor == 0)
            return 0;
        return enumerator/divisor;
    }

    public void onMessage(IssMessage message, String site)
    {
        // The first message after creation or clear starts the rate clock.
        if( totalMessages == 0 )
            startTiming();

        JMSMessageCluster cluster = new JMSMessageCluster(
                message, System.currentTimeMillis(), site);

        ++totalMessages;
        totalByteData += cluster.getSizeof();

        // Messages that arrive while the dialog is hidden still count in the statistics but never
        // become rows.
        if( dialog!=null && dialog.isVisible() )
            innerModel.addData( cluster );

        textArea.setText( getDetails() );
    }

    private void clearDetailPanel()
    {
        totalByteData=0;
        totalMessages=0;
        averageMessageSize=0;
    }

    public void clear()
    {
        innerModel.clear();
        clearDetailPanel();
    }
}
