/*
 * Shows migration progress as an overall bar counting finished steps, a current-step bar and a
 * bold status line, with a link at the bottom that opens a help page in the browser. statusChanged
 * drives the current bar from ProgressStatus updates and remembers the last one so repeats are
 * skipped. showOverallProgress advances the overall bar and resets the current one for the next
 * step, and setOveralStatus replaces the status line. postSuccess swaps the bars for a success
 * instruction text while keeping the link.
 */
package net.talvomex.rssp.migration;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.MultiLineLabel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.utils.BrowserUtil;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;

public class ProgressPanel extends JPanel
{
    JLabel statusLabel;
    protected JProgressBar currentProgress; 
   
    protected JProgressBar overallProgress;
    
    WizardPage page;
    
    Site from;
    Site to;
    private JPanel contentPanel;
    JPanel whatToDoPanel;
    MultiLineLabel infoLabel;
    static Logger log = Logger.getLogger(ProgressPanel.class);
    
    private ProgressStatus lastStatus;
    
    public void setPage(WizardPage page)
    {
        this.page = page;
    }
    
    public ProgressPanel()
    {
        super();
        setLayout(new BorderLayout());
        
        contentPanel = new JPanel(new GridBagLayout());
        // Both bars run from 0 to 100 and paint their own string, which the code replaces with
        // custom text.
        currentProgress = new JProgressBar(0, 100);
        currentProgress.setStringPainted(true);
        overallProgress = new JProgressBar(0, 100);
        overallProgress.setStringPainted(true);
        
        JLabel overallLabel = new JLabel(I18n.getInstance().getI18n("migration.overallProgress"));
        JLabel currentLabel = new JLabel(I18n.getInstance().getI18n("migration.currentStep"));
        statusLabel = new JLabel("<HTML><B>" + I18n.getInstance().getI18n("migration.initializing") + "</B></HTML>");
        
        GridBagConstraints gbcPb = new GridBagConstraints();
        gbcPb.gridwidth = 1;
        gbcPb.fill = GridBagConstraints.HORIZONTAL;
        gbcPb.anchor = GridBagConstraints.WEST;
        contentPanel.add(overallLabel, gbcPb);
        gbcPb.gridy = 1;
        gbcPb.gridwidth = 3;
        gbcPb.weightx = 1.0;
        contentPanel.add(overallProgress, gbcPb);
        gbcPb.gridy = 2;
        // The constraints object is reused, so each field changed here carries over to later rows
        // until it is reset; the struts in rows 2 and 5 add 10 and 20 pixels of gap.
        gbcPb.gridx = 1;
        gbcPb.gridwidth = 1;
        gbcPb.weightx = 1.0;
        contentPanel.add(Box.createVerticalStrut(10), gbcPb);
        gbcPb.gridy = 3;
        gbcPb.gridx = 0;
        gbcPb.weightx = 0.0;
        contentPanel.add(currentLabel, gbcPb);
        gbcPb.gridy = 4;
        gbcPb.gridwidth = 3;
        gbcPb.weightx = 1.0;
        contentPanel.add(currentProgress, gbcPb);
        gbcPb.gridy = 5;
        gbcPb.gridx = 1;
        gbcPb.gridwidth = 1;
        gbcPb.weightx = 1.0;
        contentPanel.add(Box.createVerticalStrut(20), gbcPb);
        gbcPb.gridy = 6;
        gbcPb.gridx = 0;
        gbcPb.weightx = 1.0;
        contentPanel.add(statusLabel, gbcPb);
        
        add(contentPanel, BorderLayout.CENTER);
        
        whatToDoPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        
        HyperlinkLabel whatToDoLabel = new HyperlinkLabel(
                I18n.getInstance().getI18n("migration.progress.moreDetails.label"),
                    new AbstractAction() {
        
            public void actionPerformed(ActionEvent e)
            {
                try {
                    String workingDir = System.getProperty("user.dir");
                    // The help page is looked for in the working directory and opened as a file
                    // URL; a failure is only printed.
                    BrowserUtil.displayURL("file:///" + workingDir + "\\SP_Migration_Tool.htm");
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            
        });
        whatToDoPanel.add(whatToDoLabel);
        add(whatToDoPanel, BorderLayout.SOUTH);  
        
        // Built now but added to the panel only by postSuccess.
        infoLabel = new MultiLineLabel(I18n.getInstance().getI18n("migration.progress.success.instruction.text"));
    }

    public void setOveralStatus(String status)
    {
        statusLabel.setText("<HTML><B>" + status + "</B></HTML>");
    }
    
    public void setCurrentProgress(int value, String message)
    {
        currentProgress.setValue(value);
        // A null or empty message keeps the bar's previous text.
        if (!StringUtil.isNullOrEmpty(message))
        {
            currentProgress.setString(message);
        }
    }
    
    public void statusChanged(ProgressStatus status)
    {
        if (status != null)
        {
            // Repeats, as ProgressStatus.equals defines them, are ignored so the bar is not
            // redrawn for the same data.
            if (status.equals(lastStatus))
            {
                return;
            }
            if (status.isFileCopy())
            {
                currentProgress.setValue(status.percentage);
                // The percentage is read back from the bar, which clamps values to 0..100. For
                // example 40 gives "40%" followed by the translated completed and remaining words
                // around the time estimate, while 100 shows only the percentage.
                String statusString = (int)(currentProgress.getPercentComplete() * 100.0) + "%";
                if (status.percentage < 100)
                {
                    statusString += " " + I18n.getInstance().getI18n("migration.completed") 
                        + ", " + formatTimeString(status.estimateToComplete)  + " "
                        + I18n.getInstance().getI18n("migration.remaining");
                }    
                currentProgress.setString(statusString);
            }
            else
            {
                currentProgress.setValue(status.percentage);
                currentProgress.setString(status.text);
            }
            lastStatus = status;
        }
    }
    
    public final String formatTimeString(long estimateToComplete)
    {
        // Under a minute, 45 gives "45" plus the translated seconds word. Under an hour, 125 gives
        // "2:05". Otherwise 3725 gives 3725/3600 = 1 hour, (3725 % 3600)/60 = 2 minutes and 3725 %
        // 60 = 5 seconds, so "1:02:05".
        if (estimateToComplete < 60)
        {
            return estimateToComplete + " " + I18n.getInstance().getI18n("migration.seconds");
        }
        else if (estimateToComplete < 3600)
        {
            long minute = estimateToComplete / 60;
            long seconds = estimateToComplete % 60;
            return minute + ":" + padZero(seconds);
        }
        else 
        {
            long hours = estimateToComplete / 3600;
            long minute = (estimateToComplete % 3600)/ 60;
            long seconds = estimateToComplete % 60;
            return hours + ":" + padZero(minute) + ":" + padZero(seconds);
        }
    }
    
    String padZero(long number)
    {
        // Pads to two digits, so 5 becomes "05" and 42 stays "42".
        if (number < 10)
        {
            return "0" + number;
        }
        else 
        {
            return String.valueOf(number);
        }
    }
    
    protected void showOverallProgress(int finished, int total)
    {
        // Multiplying by 100.0 first makes the division floating-point, so 3 of 7 gives
        // floor(42.86) = 42 and the text "3/7".
        int percentage = (int)Math.floor(100.0 * finished/total);
        overallProgress.setValue(percentage);
        overallProgress.setString(finished + "/" + total);
        currentProgress.setValue(0);
        currentProgress.setString("");        
    }
    
    protected void postSuccess()
    {
        // Removes the bars and the link panel, then puts the link back below the instruction text.
        removeAll();
        
        add(whatToDoPanel, BorderLayout.SOUTH);
        add(infoLabel, BorderLayout.CENTER); 
        
        repaint();
    }
    
}
