/*
 * Shows a throbber icon, a progress bar whose text is the value formatted as a time, and one
 * button per given action, all in a single FormLayout row. startProgress sets the bar's range, or
 * makes it indeterminate when no total is known, and starts a one-shot timer. When that timer
 * fires, the bar is reset to zero. setValue, startProgress and close do their Swing work through
 * safelyRunUpdate, so they can be called from any thread.
 */
package net.talvomex.rssp.console.report;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.talvomex.rssp.entity.ImageManager;

public class ReportProgressPanel extends JPanel implements ActionListener {

    JProgressBar progressBar;

    JLabel iconLabel;

    JButton progressButton;

    Timer progressTimer;

    /**
     * Used as both the delay and the initial delay of the one-shot timer. It stays 0 until
     * setIntialDelay is called.
     */
    int progressDelay;


    private static String BASE_COLUMNS = "10dlu, pref, 5dlu, fill:max(175dlu;pref)";
    private static String ROWS = "10dlu, pref, 10dlu, pref";


    /**
     * Columns 1 to 4 hold a gap, the icon, a gap and the bar. Each action then adds a 10dlu gap
     * and a pref column. Button i goes in column 6+2i, so with two actions the buttons sit in
     * columns 6 and 8, and a final 20dlu column closes the row. Everything sits in row 2.
     */
    public ReportProgressPanel(int min, int max, Action[] actions) {

        progressBar = new JProgressBar(JProgressBar.HORIZONTAL, min, max);
        progressBar.setStringPainted(true);

        iconLabel = new JLabel(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_THROBBER));

        FormLayout layout = new FormLayout(BASE_COLUMNS,
                ROWS);
        for (int i = 0; i < actions.length; i++) {
            layout.appendColumn(new ColumnSpec(Sizes.dluX(10)));
            layout.appendColumn(new ColumnSpec("pref"));
        }

        layout.appendColumn(new ColumnSpec(Sizes.dluX(20)));


        CellConstraints cc = new CellConstraints();
        this.setLayout(layout);

        this.add(iconLabel, cc.xy(2, 2));
        this.add(progressBar, cc.xy(4, 2));

        JButton buttons[] = new JButton[actions.length];
        for (int i = 0; i < actions.length; i++) {
            buttons[i] = new JButton(actions[i]);
            this.add(buttons[i], cc.xy(4 + (i * 2) + 2, 2));
        }


        this.setBackground(Color.white);

    }

    public void setIntialDelay(int timeInMs) {
        this.progressDelay = timeInMs;
    }

    public int getMaximum() {
        return progressBar.getMaximum();
    }

    public int getMinimum() {
        return progressBar.getMinimum();
    }

    public void setValue(final long value) {

        Runnable update = new Runnable() {
            public void run() {
                // The long value is cast to int for the bar. The bar's text shows the same value
                // as a formatted time.
                progressBar.setValue((int) value);
                progressBar.setString(ReportViewerContentController.getFormattedTime(value));


            }
        };
        safelyRunUpdate(update);
    }


    /**
     * Called when the one-shot timer fires: the bar goes back to zero.
     */
    public void actionPerformed(ActionEvent e) {
        setValue(0);
    }


    public void startProgress(final long totalTime) {

        Runnable update = new Runnable() {
            public void run() {

                // A new timer is created only when none exists or the last one has stopped, so
                // calling startProgress again while a timer runs does not restart it.
                if (progressTimer == null || !progressTimer.isRunning()) {
                    progressBar.setValue(0);

                    //one shot
                    progressTimer = new Timer(progressDelay, ReportProgressPanel.this);
                    progressTimer.setRepeats(false);
                    progressTimer.setInitialDelay(progressDelay);

                    progressTimer.start();
                }
                // A positive total sets the range to 0..total; a total of zero or less makes the
                // bar indeterminate.
                if (totalTime > 0) {
                    // work with total time
                    progressBar.setMinimum(0);
                    progressBar.setMaximum((int) totalTime);
                } else {
                    // in case no total time is available, it is an indeterminate progress
                    progressBar.setIndeterminate(true);
                }

            }
        };
        safelyRunUpdate(update);
    }


    public void close() {
        Runnable update = new Runnable() {
            public void run() {
                // If startProgress was never called there is no timer, and close changes nothing,
                // including the icon.
                if (progressTimer != null) {
                    progressTimer.stop();
                    iconLabel.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.BLANK));

                }

            }
        };
        safelyRunUpdate(update);
    }


    public void setMaximum(int max) {
        progressBar.setMaximum(max);
    }

    public void setMinimum(int min) {
        progressBar.setMinimum(min);
    }

    /**
     * On the event dispatch thread the update runs at once; on any other thread it is queued with
     * invokeLater.
     */
    private void safelyRunUpdate(Runnable run) {
        if (SwingUtilities.isEventDispatchThread()) {
            run.run();
        } else {
            SwingUtilities.invokeLater(run);
        }
    }
    

}
