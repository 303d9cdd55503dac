/*
 * Builds the window's status bar as a single-row, ten-column TableLayout: search panel, status
 * text, row-count button, login label, optional JMS and memory widgets, refresh icon, two icon
 * panels and the notification label. monitorTable attaches the bar as model and selection listener
 * to one table at a time, holding the table and model through weak references. tableChanged and
 * valueChanged recompute row and selection counts into the row-count button. Icon labels are
 * added, replaced or removed in the per-view or global icon panel by matching on icon equality.
 * The dev widgets are created only when devToolsEnabled is true.
 */
package net.talvomex.rssp.console.statusbar;

import info.clearthought.layout.TableLayout;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.management.MemoryUsage;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.AppControllerVersion;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.console.jmsconsole.JMSMessageConsole;
import net.talvomex.rssp.console.jmsconsole.JMSStatusLabel;
import net.talvomex.rssp.console.notification.NotificationStatusLabel;
import net.talvomex.rssp.entity.ImageManager;

/**
 * StatusBar panel of the application window.
 */
@SuppressWarnings("serial")
public class StatusBar extends JPanel implements ListSelectionListener, TableModelListener {
    /**
     * statusEmptyWithInset pads the bar itself, supPanelEmptyWithInset pads sub-panels and text
     * labels, and statusIconBorder is forced onto every icon label added through add.
     */
    public static final Border statusEmptyWithInset  = BorderFactory.createEmptyBorder(0, 5, 0, 5);
    public static final Border supPanelEmptyWithInset  = BorderFactory.createEmptyBorder(1, 10, 2, 10);
    public static final Border statusIconBorder  = BorderFactory.createEmptyBorder(0, 3, 0, 3);
    private JPanel statusIconPanel;
    private JPanel globalStatusIconPanel;
    private SearchPanel searchPanel;
    private StatusBarLabel status;
    private StatusBarLabel refreshLabel;
    private StatusBarLabel login;
    private JMSStatusLabel jmsLabel;
    private NotificationStatusLabel notificationLabel;
    private MemoryMonitorStatusLabel memoryMonitor;
    private MaxRowStatusBarButton rowsSelected;
    /**
     * rows is the table's view row count, selected the selected row count, and maxRows the warning
     * threshold last passed to monitorTable (0 until then).
     */
    private int rows = 0;
    private int selected = 0;
    private int maxRows = 0;
    private JMSMessageConsole jmsDialog;
    private boolean devToolsEnabled;

    /**
     * Weak references let the monitored table and model be garbage collected; get() then returns
     * null, which the table lookups check.
     */
    private WeakReference activeStatusBarTable = new WeakReference(null);
    private WeakReference activeStatusBarTableModel = new WeakReference(null);
    private WindowContext context;

    /**
     * This constructor builds the layout and panels using TableLayout.
     */
    public StatusBar(WindowContext context) {
        super();
        this.context = context;
		// Column 1 is the only FILL column, so the status text takes the leftover width. Columns 0
		// to 9 match the "col,row" constraints used in init.
		double[][] sizes = {{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED,
			TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
			{TableLayout.PREFERRED}};
		// Boolean.valueOf treats anything but a case-insensitive "true" as false, including a
		// missing setting that falls back to "false".
		devToolsEnabled = shouldEnabledDevTools(context.getConfig("/iss/console/base/devtools/@enabled", "false"));

		setLayout(new TableLayout(sizes));
		setBorder(statusEmptyWithInset);
        init();
    }

    /*
     * Only enable dev tools if we are in dev mode or it is enabled via the console config
     */
    private boolean shouldEnabledDevTools(String enableDevTools) {
    	boolean enabled = Boolean.valueOf(enableDevTools);
    	String versionFromJar = AppControllerVersion.getVersion();
    	// A null version from AppControllerVersion enables dev tools whatever the config says.
    	return versionFromJar == null || enabled;
    }

    /*
     * Space the total elements on the status bar
     */
    private void init() {
        // Components are created before any add call. jmsDialog must exist before jmsLabel,
        // because the label's tooltip reads jmsDialog.getDetails().
        createStatusIconPanel();
        createRefreshIconLabel();
        createNotificationIconLabel();

        if (devToolsEnabled) {
        	jmsDialog = new JMSMessageConsole(this);
        	memoryMonitor = new MemoryMonitorStatusLabel();
        }

        buildMaxRowButton();
        status = new StatusBarLabel(" ");
        status.setBorder(supPanelEmptyWithInset);
        login = new StatusBarLabel(" ");
        login.setBorder(supPanelEmptyWithInset);
        login.setHorizontalTextPosition(StatusBarLabel.LEFT);

        if (devToolsEnabled) {
        	jmsLabel = new JMSStatusLabel(this);
        	jmsLabel.setToolTipText(jmsDialog.getDetails());
        }

        searchPanel = new SearchPanel(context);
        // Constraints read column, row, then horizontal and vertical alignment; "L,F" left-aligns
        // and fills the row height.
        add(searchPanel, "0,0,L,F");
        add(status, "1,0,L,F");
        add(rowsSelected, "2,0");
        add(login, "3,0");

        // With dev tools off, columns 4 and 5 stay empty and, being PREFERRED, take no width.
        if (devToolsEnabled) {
        	add(jmsLabel, "4,0");
        	add(memoryMonitor.getView(), "5,0");
        }

        add(refreshLabel, "6,0");
        add(statusIconPanel, "7,0,R,F");
        add(notificationLabel, "8,0,R,F");
        add(globalStatusIconPanel, "9,0,R,F");
        validate();
        repaint();
    }

    public SearchPanel getSearchPanel() {
        return searchPanel;
    }

    private void buildMaxRowButton() {
        // At construction maxRows is still 0, so this tooltip shows 0 until updateTableMessage
        // rewrites it.
        rowsSelected = new MaxRowStatusBarButton(context.getAppContext());
        rowsSelected.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ANALYSIS_MAX_COUNT_WARNING));
        rowsSelected.setToolTipText(I18n.getInstance().format("iss.config.general.tables.maxRowCount.tooltip", new Object[]{maxRows}));
    }

    public void dispose() {
    	if (jmsLabel != null) {
    		jmsLabel.dispose();
    	}
    }

    public void showJMSConsole() {
        jmsDialog.show();
    }

    public void updateMemoryMonitor(MemoryUsage usage) {
    	if (devToolsEnabled) {
    		memoryMonitor.setMemory(usage.getUsed(), usage.getMax());
    	}
    }

    public void onMessage(IssMessage message, String site) {
    	if (devToolsEnabled) {
    		// Dev widgets are null when dev tools are off, so this guard keeps them from being
    		// dereferenced; the notification label below gets every message either way.
    		jmsLabel.updateJmsIconReadStatus(jmsLabel);
    		jmsDialog.onMessage(message, site);
    		jmsLabel.setTooltip(jmsDialog.getDetails());
    	}
        notificationLabel.onMessage(message, site);
    }

    private void createStatusIconPanel() {
        statusIconPanel = new JPanel();
        statusIconPanel.setLayout(new BoxLayout(statusIconPanel, BoxLayout.LINE_AXIS));
        statusIconPanel.setBorder(supPanelEmptyWithInset);
        globalStatusIconPanel = new JPanel();
        globalStatusIconPanel.setLayout(new BoxLayout(globalStatusIconPanel, BoxLayout.LINE_AXIS));
        globalStatusIconPanel.setBorder(supPanelEmptyWithInset);
    }

    private void createRefreshIconLabel() {
        refreshLabel = new StatusBarLabel(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_REFRESH));
        refreshLabel.setToolTipText(I18n.getInstance().getI18n("iss.config.updateContentOnGroupChange.tooltip"));
        refreshLabel.setVisible(false);
    }

    private void createNotificationIconLabel() {
        context.getAppContext();
        notificationLabel = new NotificationStatusLabel(context);
        notificationLabel.setBorder(supPanelEmptyWithInset);
    }

    /**
     * Detaches from the previous table first, so only one table feeds the counts. A null table
     * just detaches. Otherwise counts are computed at once: tableChanged(null) sets rows, and a
     * synthetic non-adjusting selection event sets selected.
     */
    public void monitorTable(JTable tableForStatusBar, TableModel theModel, int maxRows) {
        this.maxRows = maxRows;

        removeSelectionAndChangeListener();
        if (tableForStatusBar != null) {
            activeStatusBarTable = new WeakReference(tableForStatusBar);
            activeStatusBarTableModel = new WeakReference(theModel);
            addSelectionAndChangeListener();
            tableChanged(null);
            valueChanged(new ListSelectionEvent(this, 0, 0, false));
        }
    }

    /**
     * The table must not be null here, since its model is read before the overload's null check.
     */
    public void monitorTable(JTable tableForStatusBar, int maxRows) {
        monitorTable(tableForStatusBar, tableForStatusBar.getModel(), maxRows);
    }

    private void addSelectionAndChangeListener() {
        JTable table = getActiveStatusBarTable();
        // Listeners go on the table's current model, while the counts read the model stored by
        // monitorTable.
        table.getModel().addTableModelListener(this);
        table.getSelectionModel().addListSelectionListener(this);
    }

    private void removeSelectionAndChangeListener() {
        // No-op when no table is monitored or it has been collected.
        JTable table = getActiveStatusBarTable();
        if (table != null) {
            table.getSelectionModel().removeListSelectionListener(this);
            table.getModel().removeTableModelListener(this);
        }
    }

    public JTable getActiveStatusBarTable() {
        return (JTable) activeStatusBarTable.get();
    }

    /**
     * Labels are identified by icon equality, so both the new label and the existing ones need an
     * icon. A match is replaced at the same index to keep the icon order; otherwise the label is
     * appended.
     */
    private void addOrUpdate(StatusBarLabel label, JPanel thePanel) {
        final int labelCount = thePanel.getComponents().length;
        for (int i = 0; i < labelCount; i++) {
            Object o = thePanel.getComponent(i);
            if (o instanceof StatusBarLabel) {
                if (((StatusBarLabel) o).getIcon().equals(label.getIcon())) {
                    thePanel.remove(i);
                    thePanel.add(label, i);
                    return;
                }
             }
        }
        thePanel.add(label);
    }

    private void updateTableMessage(int turnLightOnIfThisRowCountIsTooHigh) {
        String message;
        // Zero rows also uses the singular message. Pattern argument {0} is rows and {1} is
        // selected.
        if (rows <= 1) {
            message = I18n.getInstance().getI18n("StatusBar.rowSelected.singular");
        } else {
            message = I18n.getInstance().getI18n("StatusBar.rowSelected.plural");
        }
        Object[] args = {rows, selected};
        MessageFormat frmt = new MessageFormat(message);

        rowsSelected.setText(frmt.format(args));
        // The threshold is checked against the passed count, which the listeners take from the
        // model, not the view. For example, with maxRows 1000 and a model of 1000 rows filtered to
        // 20 visible, the warning still shows. With maxRows still 0, any count turns it on.
        if (turnLightOnIfThisRowCountIsTooHigh >= maxRows) {
            rowsSelected.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ANALYSIS_MAX_COUNT_WARNING));
            rowsSelected.setToolTipText(I18n.getInstance().format("iss.config.general.tables.maxRowCount.tooltip", new Object[]{maxRows}));
            //Send a synthetic Ctrl+F1 key press to the row count button
            rowsSelected.dispatchEvent(new KeyEvent(rowsSelected, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_MASK, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED));
        } else {
            rowsSelected.setIcon(null);
            rowsSelected.setToolTipText(null);
        }
    }
 
    /*
     * (non-Javadoc)
     * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
     */
    public void tableChanged(TableModelEvent e) {
        JTable table = getActiveStatusBarTable();
        if (table != null) {
            // getRowCount on the table gives the view count, which sorting or filtering may make
            // smaller than the model's.
            rows = table.getRowCount();
            TableModel model = (TableModel) activeStatusBarTableModel.get();
            updateTableMessage(model.getRowCount());
        }
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    public void valueChanged(ListSelectionEvent e) {
        JTable table = getActiveStatusBarTable();
        // Adjusting events are skipped, so a drag-selection updates the count once, when it ends.
        if (!e.getValueIsAdjusting() && table != null) {
            selected = table.getSelectedRowCount();
            TableModel model = (TableModel) activeStatusBarTableModel.get();
            updateTableMessage(model.getRowCount());
        }
    }

    /**
     * Set a new text to the status cell in the status bar
     * @param newStatus
     */
    public void setStatus(String newStatus) {
        status.setText(newStatus);
    }

    /*
     * Adds or replaces a label in the given icon panel
     */
    private void add(StatusBarLabel label, JPanel thePanel) {
        // Overwrites whatever border the caller set on the label.
        label.setBorder(statusIconBorder);
        addOrUpdate(label, thePanel);
        thePanel.revalidate();
        thePanel.repaint();
    }

    /**
     * Add a new label to the status bar.
     * @param label Label to be added.
     */
    public void add(StatusBarLabel label) {
        add(label, statusIconPanel);
    }

    public void addGlobal(StatusBarLabel label) {
        add(label, globalStatusIconPanel);
    }

    /**
     * Removes only the first label whose icon matches and does nothing when none matches; the
     * panel is repainted but not revalidated.
     */
    private void remove(StatusBarLabel label, JPanel thePanel) {
        final int labelCount = thePanel.getComponents().length;
        for (int i = 0; i < labelCount; i++) {
            Object o = thePanel.getComponent(i);
            if (o instanceof StatusBarLabel) {
                if (((StatusBarLabel) o).getIcon().equals(label.getIcon())) {
                    thePanel.remove(i);
                    thePanel.repaint();
                    return;
                }
             }
        }
    }

    /**
     * Remove a label from the status bar.
     * @param label Label to be removed.
     */
    public void remove(StatusBarLabel label) {
        remove(label, statusIconPanel);
    }

    public void removeGlobal(StatusBarLabel label) {
        remove(label, globalStatusIconPanel);
    }

    /**
     * Clear the current content in the status bar panel.
     */
    public void clear() {
        // Only the per-view icon panel is emptied; global icons stay. The weak references remain
        // but the listeners are detached.
        rowsSelected.setText(" ");
        rowsSelected.setIcon(null);
        status.setText(" ");
        statusIconPanel.removeAll();
        removeSelectionAndChangeListener();
        revalidate();
        repaint();
    }

    public void clearStatus() {
        // Also hides the login and refresh labels, which clear alone leaves as they are.
        login.setVisible(false);
        refreshLabel.setVisible(false);
        clear();
    }

    public void showRefreshIcon(boolean show) {
        refreshLabel.setVisible(show);
    }

    public void showLoginUser(String name) {
        login.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_USER));
        login.setText(name);
        login.setVisible(true);
    }

    public NotificationStatusLabel getNotificationLabel() {
        return notificationLabel;
    }
}
