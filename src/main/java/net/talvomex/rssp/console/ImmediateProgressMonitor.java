package net.talvomex.rssp.console;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import net.talvomex.rssp.i18n.I18nCommon;

/**
 * Progress dialog for work done on the event dispatch thread. Unlike ProgressMonitor it shows
 * at once, when it is created, and paints every change immediately; it closes itself when the
 * progress reaches the maximum.
 */
public class ImmediateProgressMonitor extends JDialog
{
    private JLabel noteLabel;
    private JProgressBar progressBar;
    private boolean canceled;

    public ImmediateProgressMonitor(Component parent, Object message, String note, int min, int max)
    {
        super(getOwner(parent));
        progressBar = new JProgressBar(min, max);
        progressBar.setStringPainted(true);
        noteLabel = new JLabel(note);
        JButton cancelButton = new JButton(I18nCommon.CANCEL.getString());
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                canceled = true;
                dispose();
            }
        });

        JPanel labels = new JPanel(new GridLayout(0, 1));
        labels.add(new JLabel(message == null ? "" : message.toString()));
        labels.add(noteLabel);
        JPanel buttons = new JPanel();
        buttons.add(cancelButton);
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(labels, BorderLayout.NORTH);
        panel.add(progressBar, BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        setContentPane(panel);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(parent);
        if (max > min)
        {
            setVisible(true);
        }
    }

    private static Window getOwner(Component parent)
    {
        if (parent instanceof Frame || parent instanceof Dialog)
        {
            return (Window)parent;
        }
        return parent == null ? null : SwingUtilities.getWindowAncestor(parent);
    }

    public void setProgress(int progress)
    {
        if (progress >= progressBar.getMaximum())
        {
            dispose();
            return;
        }
        progressBar.setValue(progress);
        paintNow();
    }

    public void setNote(String note)
    {
        noteLabel.setText(note);
        paintNow();
    }

    public int getMaximum()
    {
        return progressBar.getMaximum();
    }

    public boolean isCanceled()
    {
        return canceled;
    }

    private void paintNow()
    {
        if (isVisible())
        {
            JComponent content = (JComponent)getContentPane();
            content.paintImmediately(0, 0, content.getWidth(), content.getHeight());
        }
    }
}
