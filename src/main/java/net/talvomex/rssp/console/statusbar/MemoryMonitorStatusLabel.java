/*
 * Builds a horizontal status-bar widget: a progress bar showing used against maximum memory in
 * megabytes, then a small icon button that runs the garbage-collect action. Callers place
 * getView() in their layout and feed byte counts to setMemory, which sets the bar's range,
 * position and painted text together.
 */
package net.talvomex.rssp.console.statusbar;

import java.awt.Dimension;
import java.text.NumberFormat;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicProgressBarUI;

import net.talvomex.rssp.console.I18n;

/**
 * This class does the work of creating the label that appears in the
 * status bar representing the memory usage.  It also creates the
 * proper actions to invoke garbage collection.
 */
public class MemoryMonitorStatusLabel {

    protected static final int WIDTH = 100;
    protected static final int HEIGHT = 16;
    protected static final int MEGABYTE = 1024*1024;
    protected JProgressBar memoryUsage;
    protected JPanel viewPanel;
    protected Action garbageCollect;
    /**
     * Formats megabytes with exactly one decimal digit, configured in the constructor.
     */
    protected NumberFormat format = NumberFormat.getInstance();
    
    public MemoryMonitorStatusLabel() {
        initMemoryUsage();
        initView();
        format.setMinimumFractionDigits(1);
        format.setMaximumFractionDigits(1);
    }

    private void initMemoryUsage() {
        memoryUsage = new JProgressBar();
        memoryUsage = new JProgressBar();
        memoryUsage.setUI(new BasicProgressBarUI());
        memoryUsage.setStringPainted(true);
        memoryUsage.setOpaque(false);
        memoryUsage.setPreferredSize(new Dimension(WIDTH,HEIGHT));
        // Created here because initView wraps this action in its button, so initMemoryUsage must
        // run first.
        garbageCollect = new MemoryMonitorStatusGarbageCollect();
    }
    
    private void initView() {
        viewPanel = new JPanel();
        viewPanel.setLayout(new BoxLayout(viewPanel, BoxLayout.LINE_AXIS));
        viewPanel.add(memoryUsage);
        viewPanel.add(Box.createHorizontalStrut(3));
        JButton button = new JButton(garbageCollect);
        button.setUI(new BasicButtonUI());
        // Clears the text so the button shows only the action's icon.
        button.setText(null);
        button.setFocusable(false);
        button.setBorderPainted(false);
        // Square 16 by 16 button, matching the progress bar's height.
        button.setPreferredSize(new Dimension(HEIGHT,HEIGHT));
        button.setToolTipText(I18n.getInstance().getI18n(
                "iss.memorymonitor.gc.tooltip"));
        viewPanel.add(button);
    }

    public JComponent getView() {
        return viewPanel;
    }
    
    public void setMemory(long current, long maximum) {
        // Byte counts are cast to int, so the bar expects values no larger than Integer.MAX_VALUE.
        memoryUsage.setMaximum((int)maximum);
        memoryUsage.setValue((int)current);
        setTextOnView(current,maximum);
    }
    
    private void setTextOnView(long current, long maximum) {
        memoryUsage.setString(
                toMB(current)+" of "+toMB(maximum));
    }
    
    /**
     * Converts bytes to megabytes: 524288000 gives "500.0M" in an English locale. Zero or negative
     * input is treated as one byte, shown as "0.0M".
     */
    private String toMB(float value) {
        if (value<=0) {
            value=1;
        }
        return ""+format.format(value/(float)MEGABYTE)+"M";
    }
    
}
