/*
 * Builds the detail area for a selected command job. collectGenericCommandDetails turns a command
 * into an ordered list of name/value Pairs, using the TabContext to resolve group paths, site
 * ranges, time zone and date format. The static builders wrap such a list in
 * CommandJobDetailTableModel, SortedTableModel and EnhancedTable. buildCustomDetailPanel also
 * gives column 1 a renderer that shows HyperlinkLabel values, sets a hand cursor over them and
 * activates them on click. buildDecoratedTab supplies the tabbed pane whose Details tab starts out
 * empty.
 */
package net.talvomex.rssp.console.commandjob;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.HyperlinkEvent;
import javax.swing.plaf.TabbedPaneUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.SwingUtils;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.RowHighlightColorHandler;
import net.talvomex.rssp.console.CloseableTabbedPaneUI;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.BestNameHostLabelRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.CommandTarget;
import net.talvomex.rssp.entity.NetworkInterface;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.ScanCommand;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.utils.Pair;
import net.talvomex.util.SortedTableModel;

public class CommandJobDetailBuilder {
    /**
     * Static, so every builder instance shares one I18n instance.
     */
    private static I18n i18n = I18n.getInstance();
    private TabContext context;
    
    public CommandJobDetailBuilder(TabContext context) {
        this.context= context;
    }
    
    public static JComponent buildEmptyDetailPanel() {
        // A blank panel used as the Details tab's content until a job is chosen.
        return new JPanel();
    }
    
    /**
     * All columns share one RowHighlightCellRenderer. Values arrive as the model returns them:
     * strings, or HyperlinkLabel instances left unconverted.
     */
    public static JComponent buildDetailPanel(TabContext context, ArrayList<Pair> detailPairs) {
        CommandJobDetailTableModel detailTableModel = new CommandJobDetailTableModel(detailPairs);
        SortedTableModel sortedTableModel = new SortedTableModel(detailTableModel);
        EnhancedTable table = new EnhancedTable(sortedTableModel);
        sortedTableModel.addMouseListener(table);
        
        ContentController.updateTable(table, context);
        RowHighlightCellRenderer renderer = new RowHighlightCellRenderer();
        
        TableColumnModel model = table.getColumnModel();
        for (int i = 0; i<model.getColumnCount(); i++) {
            model.getColumn(i).setCellRenderer(renderer);
        }        
        return table;
    }

    /**
     * Same table chain as buildDetailPanel. Only column 1 differs: it gets the hyperlink renderer.
     * Indices 0 and 1 are safe because the model always has two columns.
     */
    public static JComponent buildCustomDetailPanel(TabContext context, ArrayList<Pair> detailPairs) {
        CommandJobDetailTableModel detailTableModel = new CommandJobDetailTableModel(detailPairs);
        SortedTableModel sortedTableModel = new SortedTableModel(detailTableModel);
        EnhancedTable table = new EnhancedTable(sortedTableModel);
        sortedTableModel.addMouseListener(table);
        
        ContentController.updateTable(table, context);
        RowHighlightCellRenderer renderer = new RowHighlightCellRenderer();
        // The constructor also attaches mouse listeners to the table and raises its row height
        // once.
        CustomHyperlinkTableCellRenderer custom = new CustomHyperlinkTableCellRenderer(table, 1);
        TableColumnModel model = table.getColumnModel();
        model.getColumn(0).setCellRenderer(renderer);
        model.getColumn(1).setCellRenderer(custom);
        
        return table;
    }
    
    public static JTabbedPane buildDecoratedTab() {
        JTabbedPane tab = new JTabbedPane() {
            /** @see javax.swing.JComponent#setUI(javax.swing.plaf.TabbedPaneUI) */
            public void setUI(TabbedPaneUI ui) {
                // Whatever UI the look and feel passes in is replaced with a
                // CloseableTabbedPaneUI.
                super.setUI(new CloseableTabbedPaneUI() {
                    protected void installDefaults() {
                        super.installDefaults();
                        // Set after super.installDefaults so this 2-pixel top inset overrides the
                        // defaults installed there.
                        contentBorderInsets = new Insets(2, 0, 0, 0);
                    }
                });
            }
            /** @see javax.swing.JComponent#removeNotify() */
            public void removeNotify() {
                // Uninstalls the UI before removal. A NullPointerException there is swallowed so
                // that super.removeNotify still runs.
                try { getUI().uninstallUI(this); } catch (NullPointerException squelched) { }
                super.removeNotify();
            }
        };
        // The pane starts with a single tab titled with the common Details string.
        tab.add(I18nCommon.DETAILS.getString(), CommandJobDetailBuilder.buildEmptyDetailPanel());
        return tab;
    }
    
    /**
     * The order of the Pairs is the row order shown. getCommandTarget() and getActionDetails() are
     * dereferenced without checks, so neither may be null.
     */
    public ArrayList<Pair> collectGenericCommandDetails(AbstractCommand command) {
        ArrayList<Pair> nameValueList = new ArrayList<Pair>();       
        SensorInfo sensorInfo = command.getCommandTarget().getTargetComponent();
        // The sensor name row appears only when the target has a component.
        if(sensorInfo!=null) 
            nameValueList.add(new Pair(i18n.getI18n("CommandJobDetailPanel.sensorName"), sensorInfo.getSensorName()));  //$NON-NLS-1$
        
        // Status
        String status = ActionJobConstants.getStatusName(command.getStatus());
        nameValueList.add(new Pair(i18n.getI18n("CommandJobDetailPanel.status"), status));//$NON-NLS-1$
        
        // Result
        String resultMsg = command.getActionDetails().getResultText();
        // The result row is skipped when the text is null or empty, and always for a ScanCommand.
        if (resultMsg!=null && resultMsg.length()>0 && !(command instanceof ScanCommand)) { 
            nameValueList.add(new Pair(i18n.getI18n("CommandJobDetailPanel.result"), resultMsg));//$NON-NLS-1$                    
        }

        // Sensor Type
        CommandTarget target = command.getCommandTarget();        
        Role role = target.getComponentRole();
        // The sensor type row appears only when the target carries a role.
        if(role!=null)
            nameValueList.add(new Pair(i18n.getI18n("CommandJobDetailPanel.sensorType"), role.toString()));  //$NON-NLS-1$
        
        // Group or Host
        if(target.isUsingGroup()) {
            // Group targets need a non-null target group. The path is looked up in the cache for
            // the current site.
            String grpPath = context.getAppBusinessModel().getCachedGroupPath( context.getCurrentSite(), target.getTargetGroup().getId());
            nameValueList.add(new Pair(i18n.getI18n("CommandJobDetailPanel.group"), grpPath));  //$NON-NLS-1$
        } else { 
            // For non-group targets, a component with a NIC produces a host row and takes
            // precedence. A site range row is used only without one, and a target with neither
            // gets no row.
            if(target.getTargetComponent()!=null && target.getTargetComponent().getNic()!=null) {
                NetworkInterface nic = command.getCommandTarget().getTargetComponent().getNic();
                BestNameHostLabelRenderer hostRenderer = new BestNameHostLabelRenderer();
                nameValueList.add(new Pair(i18n.getI18n("CommandJobDetailPanel.sensorHost"), hostRenderer.getLabel(nic)));  //$NON-NLS-1$
            }else if(target.isUsingSiteRange()){
                // The site range id is unboxed, so it must be non-null whenever isUsingSiteRange
                // is true.
                SiteRangeItem siteRange = context.getSiteRange(target.getSiteRangeId().intValue());
                nameValueList.add(new Pair(i18n.getI18n("CommandJobDetailPanel.siteRange"), siteRange.toString()));
            }
        }
        
        // Command string
        nameValueList.add(new Pair(i18n.getI18n("CommandJobDetailPanel.command"), CommandConstants.getName(command.getCommandId())));  //$NON-NLS-1$

        
        // The run time row is always added last.
        addSchedulePair(command, nameValueList);
        
        return nameValueList;
    }

    /**
     * Produces a value of the form "<formatted start time>, <recurring or non-recurring label>".
     */
    private void addSchedulePair(AbstractCommand command, ArrayList<Pair> nameValueList) {
        TimeZone timeZone = context.getCurrentTimeZone();
        // Falls back to "yyyy-MM-dd HH:mm:ss zzz" when the console config has no format.
        String dateFormat = context.getConfig("/iss/console/base/time/@format", "yyyy-MM-dd HH:mm:ss zzz");  //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        // Formatting uses the console's current time zone rather than the JVM default.
        formatter.setTimeZone(timeZone);            
        
        // Recurring
        String runTime = formatter.format(command.getStartTime());
        // A null schedule counts as non-recurring.
        if (command.getSchedule()!=null && command.getSchedule().isRecurring()) {
            runTime += ", " + i18n.getI18n("CommandJobDetailPanel.recurring"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            runTime += ", " + i18n.getI18n("CommandJobDetailPanel.nonRecurring"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        nameValueList.add(new Pair(i18n.getI18n("CommandJobDetailPanel.runTime"), runTime)); //$NON-NLS-1$
    }

    /**
     * Acts as both the cell renderer and the mouse listener for the table passed to its
     * constructor.
     */
    public static class CustomHyperlinkTableCellRenderer implements TableCellRenderer, MouseMotionListener, MouseListener {
        /**
         * One label is reused for every non-hyperlink cell, so its text and colours are reset on
         * each call.
         */
        JLabel label = new JLabel();
        JTable table;
        int column;

        public CustomHyperlinkTableCellRenderer(JTable table, int col) {
            column = col;
            this.table = table;
            label.setOpaque(true);
            label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
            // The client property, keyed by this class, makes the +3 row height apply once per
            // table. For example, 16 becomes 19, and a second renderer on the same table leaves it
            // at 19.
            if (table.getClientProperty(getClass()) == null) {
                table.setRowHeight(table.getRowHeight() + 3);
                table.putClientProperty(getClass(), Boolean.TRUE);
            }
            table.addMouseMotionListener(this);
            table.addMouseListener(this);
        }
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            // A HyperlinkLabel value becomes the renderer component itself, with added padding.
            // Row highlight colours are applied only to the shared label below.
            if (value instanceof HyperlinkLabel) {
                HyperlinkLabel hyper = (HyperlinkLabel) value;
                hyper.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 2));
                hyper.setSize((hyper.getWidth() + 6), (hyper.getHeight()));
                return (HyperlinkLabel) value;
            }
            // Any other value is shown as text, with null shown as empty, and coloured for the
            // selection state and row.
            label.setText(getLabel(value));
            RowHighlightColorHandler.configureRendererComponent(table, isSelected, row, label);        
            return label;
        }
        private String getLabel(Object value) {
            return value == null ? "" : value.toString();
        }
        public void mouseDragged(MouseEvent e) {
        }
        public void mouseMoved(MouseEvent e) {
            int col = SwingUtils.getTableColumnFromPoint(table, e.getPoint());
            // The view column is converted to a model index, so the getValueAt lookup below reads
            // the matching model column.
            col = table.getTableHeader().getColumnModel().getColumn(col).getModelIndex();
            int row = SwingUtils.getTableRowFromPoint(table, e.getPoint());
            // Shows the hand cursor over hyperlink cells and the default cursor everywhere else.
            if (table.getModel().getValueAt(row, col) instanceof HyperlinkLabel) {
                table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            } else {
                table.setCursor(Cursor.getDefaultCursor());
            }
        }
        public void mouseClicked(MouseEvent e) {
            int col = SwingUtils.getTableColumnFromPoint(table, e.getPoint());
            col = table.getTableHeader().getColumnModel().getColumn(col).getModelIndex();
            int row = SwingUtils.getTableRowFromPoint(table, e.getPoint());
            if (table.getModel().getValueAt(row, col) instanceof HyperlinkLabel) {
                HyperlinkLabel label = (HyperlinkLabel) table.getModel().getValueAt(row, col);
                // Fires an ACTIVATED event with this renderer as source, a null URL and an empty
                // description.
                label.fireHyperlinkUpdate(new HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED, null, ""));
            }
        }
        public void mousePressed(MouseEvent e) {
        }
        public void mouseReleased(MouseEvent e) {
        }
        public void mouseEntered(MouseEvent e) {
        }
        public void mouseExited(MouseEvent e) {
        }
    }
}
