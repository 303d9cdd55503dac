/*
 * Daemon thread that watches one heap memory pool, chosen by JVM vendor, and pushes its usage to
 * the status bars each interval. It raises a warning dialog when the pool passes 98% of its
 * maximum. The constructor sets the pool's usage threshold and builds the dialog panel once. run()
 * then loops until shutdown(), sampling the pool and calling updateStatusBar. It shows the dialog
 * on the Swing thread through showDialog, which picks a parent with getWindowController.
 * thresholdCount counts the warnings already shown, so a warning appears only while the pool's own
 * crossing count is higher, and only if the check box is clear.
 */
package net.talvomex.rssp.console.statusbar;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.AppController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.WindowController;
import net.talvomex.rssp.console.help.HelpStandardDialog;
import net.talvomex.rssp.i18n.I18nCommon;

import org.apache.log4j.Logger;

public class MemoryMonitor extends Thread {

    private static Logger log = Logger.getLogger(MemoryMonitor.class);
    /**
     * Pool list fetched once when the class loads and reused by every pass of the run loop.
     */
    private static List<MemoryPoolMXBean> mpools =
                            ManagementFactory.getMemoryPoolMXBeans();
    private static final String SUN_JVM_POOL = "Tenured Gen";
    private static final String IBM_JVM_POOL = "Java heap";
    /**
     * Pool name to watch, compared case-insensitively against each pool's name.
     */
    private String MEMORY_POOL_TO_MONITOR;

    /**
     * Polling interval in milliseconds, shared by all instances; zero or less makes run() return
     * without looping.
     */
    private static int SLEEP_TIME;
    private AppController appController;
    private boolean keepRunning = true;
    /**
     * Number of warnings shown so far; it is compared with the pool's own threshold crossing
     * count.
     */
    private int thresholdCount = 0;
    private JPanel dialogPanel;
    private Action gcAction;
    private JCheckBox dontShowAgainCheckBox;
    /**
     * Whether the warning dialog offers the garbage-collect button, taken from the developer tools
     * config flag (default false).
     */
    private boolean showGC = false;

    public MemoryMonitor(AppController appController) {
        // Must run before initUsageThreshold, which matches pools against this name.
        MEMORY_POOL_TO_MONITOR = chooseJVM();
        this.appController = appController;
        setSleepTime();
        setDaemon(true);
        setName("Memory Monitor");
        initUsageThreshold();
        initDialog();
        showGC = Boolean.parseBoolean(
                appController.getConfig(
                "/iss/console/base/devtools/@enabled",
                "false"));
    }

    private String chooseJVM() {
        String vendor = System.getProperty("java.vendor");
        if (vendor != null && vendor.toLowerCase().contains("sun")) {
            return SUN_JVM_POOL;
        }
        return IBM_JVM_POOL;
    }

    private void setSleepTime() {
        try {
            // Reads the interval from a system property with a default of 5000. A non-numeric
            // value such as "5s" falls back to 5000, while "0" disables the monitor.
            SLEEP_TIME = Integer.parseInt(
                    System.getProperty("iss.memorymonitor.interval","5000"));
        }
        catch (NumberFormatException nfx) {
            SLEEP_TIME = 5000;
        }
    }

    private void initUsageThreshold() {
        List<MemoryPoolMXBean> mpools =
                            ManagementFactory.getMemoryPoolMXBeans();
        Iterator i = mpools.iterator();
        while (i.hasNext()) {
            MemoryPoolMXBean pool = (MemoryPoolMXBean)i.next();
            if (pool.getName().equalsIgnoreCase(MEMORY_POOL_TO_MONITOR)) {
                // Threshold is 98% of the pool's maximum: a maximum of 500,000,000 bytes gives
                // 490,000,000. A pool without threshold support makes setUsageThreshold throw
                // UnsupportedOperationException.
                pool.setUsageThreshold(
                        (long)(pool.getUsage().getMax()*0.98));
            }
        }
    }

    private void initDialog() {
        // Columns are a 10 margin, the icon, a 15 gap, 350 for the message and a 10 margin. Rows
        // are 15, 75 for the message, a 20 gap, the check box and 1.
        double[][] sizes = {{10,TableLayout.PREFERRED,
                15,350,10},
            {15,75,20,TableLayout.PREFERRED,1} };
        TableLayout layout = new TableLayout(sizes);
        dialogPanel = new JPanel(layout);
        JLabel iconLabel = new JLabel();
        iconLabel.setIcon(UIManager.getIcon("OptionPane.warningIcon"));
        dialogPanel.add(iconLabel,"1 1");
        JLabel label =
                new JLabel(I18n.getInstance().getI18n(
                "iss.memorymonitor.message"));
        dialogPanel.add(label,"3 1");

        dontShowAgainCheckBox = new JCheckBox(
                I18n.getInstance().getI18n(
                "iss.memorymonitor.dontShow"));
        // "1 3 4 3" spans the check box from column 1 to column 4 on row 3, under both the icon
        // and the message.
        dialogPanel.add(dontShowAgainCheckBox,"1 3 4 3");
        // Built every time but added to the dialog only when showGC is set.
        gcAction = new AbstractAction(
                I18n.getInstance().getI18n(
                "iss.memorymonitor.gc")) {

            public void actionPerformed(ActionEvent e) {
                System.gc();
            }

        };
        gcAction.putValue(Action.SHORT_DESCRIPTION,
                I18n.getInstance().getI18n(
                "iss.memorymonitor.gc.tooltip"));

    }

    /**
     * Called on the monitor thread; each non-null window controller's status bar receives the same
     * usage object.
     */
    protected void updateStatusBar(MemoryUsage usage) {
        List controllerList = appController.getWindowControllers();
        Iterator iterator = controllerList.iterator();
        while (iterator.hasNext()) {
            WindowController controller = (WindowController)iterator.next();
            if (controller != null) {
                controller.getStatusBar().updateMemoryMonitor(usage);
            }
        }
    }


    public void run() {
        if (SLEEP_TIME<=0) {
            log.debug("System property iss.memorymonitor.interval "+
                    "was less than 0, not running the memory monitor thread");
            return;
        }
        while (keepRunning) {
            log.debug("------------------------- Memory Monitor -------------------------");
            // Walks every pool so the debug log covers them all. Only the pool matching the chosen
            // name drives the status bar and the warning.
            Iterator i = mpools.iterator();
            while (i.hasNext()) {
                MemoryPoolMXBean pool = (MemoryPoolMXBean)i.next();
                if (pool.getName().equalsIgnoreCase(MEMORY_POOL_TO_MONITOR)) {
                    updateStatusBar(pool.getUsage());
                    // Fires once per new crossing recorded by the JVM. Ticking "don't show again"
                    // stops all later warnings, since the same check box is reused in every
                    // dialog.
                    if (pool.isUsageThresholdExceeded() &&
                            pool.getUsageThresholdCount() > thresholdCount &&
                            !dontShowAgainCheckBox.isSelected()) {
                        try {
                            // invokeAndWait blocks this thread until showDialog has run on the
                            // event thread, so no sampling happens meanwhile.
                            SwingUtilities.invokeAndWait(new Runnable() {

                                public void run() {
                                    showDialog();
                                }

                            });
                        }
                        catch (Exception x) {
                            // Interruption or an exception thrown inside showDialog is printed,
                            // and the loop carries on.
                            x.printStackTrace();
                        }
                        // Counted even if the dialog failed, so the same crossing does not warn
                        // again.
                        thresholdCount++;
                    }
                }
                if (log.isDebugEnabled()) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("Memory Pool = ").append(pool.getName());
                    buffer.append(", Type = ").append(pool.getType());
                    MemoryUsage memoryUsage = pool.getUsage();
                    // A null usage means the pool is no longer valid.
                    if (memoryUsage!=null) {
                        buffer.append(", Memory Used = ").append(memoryUsage.getUsed());
                        buffer.append(", Max Memory = ").append(memoryUsage.getMax());
                    }
                    else {
                        buffer.append(", Memory Pool is invalid or no longer used");
                    }
                    if (pool.isUsageThresholdSupported()) {
                        buffer.append(", Usage Threshold = ").append(pool.getUsageThreshold());
                        if (pool.isUsageThresholdExceeded()) {
                            buffer.append(", Usage Threshold EXCEEDED");
                        }
                    }
                    else {
                        buffer.append(", Usage Threshold is NOT SUPPORTED");
                    }
                    log.debug(buffer.toString());
                }
            }
            try {
                // An interrupt from shutdown() ends the sleep early; the loop then re-checks
                // keepRunning and exits.
                Thread.sleep(SLEEP_TIME);
            }
            catch (InterruptedException irx) {}
        }
    }

    /**
     * Clears the flag first and then interrupts, so a sleeping thread wakes, sees false and stops.
     */
    public void shutdown() {
        synchronized (this) {
            keepRunning = false;
        }
        interrupt();
    }

    /**
     * Runs on the event thread and reuses the single dialogPanel, so the check box keeps its state
     * between dialogs and run() reads it directly.
     */
    private void showDialog() {
        Component parent = null;
        StandardDialog dialog = null;
        WindowController windowController = getWindowController();
        List leftSideActions = new ArrayList();
        if (showGC) {
            leftSideActions.add(gcAction);
        }
        // With a window, the dialog is parented to its main window and gets a help button next to
        // close.
        if (windowController!=null) {
            parent = windowController.getMainWindow();
            Action helpAction = new HelpStandardDialog(getName(),windowController, "MemoryMonitor");
            dialog = StandardDialog.createStandardDialog(parent, dialogPanel);
            List rightSideActions = dialog.createCloseAction();
            rightSideActions.add(helpAction);
            dialog.setButtons(leftSideActions, rightSideActions);
        }
        else {
            // No window controller exists: the dialog has a null parent and only the close action
            // on the right.
            dialog = StandardDialog.createStandardDialog(parent, dialogPanel);
            dialog.setButtons(leftSideActions, dialog.createCloseAction());
        }
        dialog.setTitle(I18nCommon.WARNING.getString());
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setResizable(false);
        dialog.setVisible(true);
    }

    /**
     * Prefers the active window and falls back to the first registered one. It returns null when
     * there are none.
     */
    private WindowController getWindowController() {
        WindowController windowController = appController.getActiveWindowController();
        if (windowController==null) {
            List windowControllers = appController.getWindowControllers();
            if (!windowControllers.isEmpty()) {
                windowController = (WindowController)windowControllers.get(0);
            }
        }
        return windowController;
    }

    /**
     * Standalone preview of the warning dialog with no application running; it rebuilds the same
     * panel and always includes the garbage-collect button.
     */
    public static void main(String[] args) throws IllegalAccessException, UnsupportedLookAndFeelException, InstantiationException, ClassNotFoundException {
        UIManager.setLookAndFeel("net.java.plaf.windows.WindowsLookAndFeel");
        double[][] sizes = {{10,TableLayout.PREFERRED,
                15,350,10},
            {15,75,20,TableLayout.PREFERRED,1} };
        TableLayout layout = new TableLayout(sizes);
        JPanel dialogPanel = new JPanel(layout);
        JLabel iconLabel = new JLabel();
        iconLabel.setIcon(UIManager.getIcon("OptionPane.warningIcon"));
        dialogPanel.add(iconLabel,"1 1");
        JLabel label =
                new JLabel(I18n.getInstance().getI18n(
                "iss.memorymonitor.message"));
        dialogPanel.add(label,"3 1");

        JCheckBox dontShowAgainCheckBox = new JCheckBox(
                I18n.getInstance().getI18n(
                "iss.memorymonitor.dontShow"));
        dialogPanel.add(dontShowAgainCheckBox,"1 3 4 3");
        Action gcAction =
                new AbstractAction(
                I18n.getInstance().getI18n(
                "iss.memorymonitor.gc")) {

            public void actionPerformed(ActionEvent e) {
                System.gc();
            }

        };
        StandardDialog dialog = StandardDialog.createStandardDialog(null, dialogPanel);
        dialog.setTitle(I18nCommon.WARNING.getString());
        dialog.setButtons(Collections.singletonList(gcAction), dialog.createCloseAction());
        dialog.pack();
        dialog.setResizable(false);
        dialog.setVisible(true);
    }
}
