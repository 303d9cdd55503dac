/*
 * Builds the window content that reports progress while an XPU update is uploaded. Two 0-100
 * progress bars, an overall status label and a scrolling log are laid out in a grid, with a close
 * button below. A MonitorJobStatusController drives it through the setter and append methods, and
 * the button calls back into the controller to stop its timer and shut down. A single file
 * chooser, limited to .xpu files and directories, is created on first use by any of its three
 * accessors, so a title set before showing the dialog is kept.
 */
package net.talvomex.rssp.console.command.xpu;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import net.talvomex.gui.JLabelArea;

/**
 * Panel to display progress of an asset as an XPU update is being uploaded within
 * the console
 * 
 */
public class MonitorJobStatusPanel extends JPanel {

	private JProgressBar overallProgressBar;
	private JProgressBar currentProgressBar;
	private final JTextArea statusText = new JTextArea();
	private final JScrollPane statusPane = new JScrollPane(statusText);
	private final JLabelArea overallStatus = new JLabelArea("\n\n"); // Two new lines to have two lines at the start
	private JFileChooser fileChooser; // used for single xpu file upload
	private MonitorJobStatusController controller;
	JButton cancelButton;
	/**
	 * Read only once, in the constructor, to set the preferred size, so changing them later does
	 * not resize the panel.
	 */
	protected int height = 450;
	protected int width = 500;
	private boolean updateCompleted = false;

	public MonitorJobStatusPanel(MonitorJobStatusController controller) {
		super();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		this.controller = controller;
		JPanel jobStatusPanel = new JPanel();
		
		jobStatusPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// Sets the horizontal stretch shared by the rows added next; the status pane raises it
		// later.
		gbc.weightx = 0.33;
		gbc.weighty = 0.0;
		
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		JLabel submittedLabel = new JLabel(MonitorJobStatusController.i18n
				.getI18n("MonitorJobStatusController.MonitorJobStatus.MonitoringJobStatus"));
		submittedLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		jobStatusPanel.add(submittedLabel, gbc);

		gbc.gridy = 1;
		jobStatusPanel.add(createProgressBarsPanel(), gbc);

		// The status label spans two grid rows, so the log starts at row 5.
		gbc.gridy = 3;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridheight = 2;
		overallStatus.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jobStatusPanel.add(overallStatus, gbc);
		// Reset gridheight for next add() command
		gbc.gridheight = 1;

		gbc.gridy = 5;
		// Only the log gets vertical weight, so it takes all extra height when the window grows.
		gbc.weighty = 1.0;
		gbc.weightx = 1.0;
		jobStatusPanel.add(createStatusPane(), gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		
		this.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.DARK_GRAY));
		this.add(jobStatusPanel, gbc);
		this.add(createButtonPanel());
		this.setPreferredSize(new Dimension(width, height));
	}

	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		
		cancelButton = new JButton();
		cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt)
         {
             // Closing goes through the same path as a cancel, so the controller stops and shuts
             // down.
             cancelButton();
         }
     });
		cancelButton.setVisible(true);
        cancelButton.setEnabled(true);
        cancelButton.setText(MonitorJobStatusController.i18n.getI18n("MonitorJobStatusController.MonitorJobStatus.Close"));
	    cancelButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), cancelButton.getBorder()));
	    buttonPanel.add(cancelButton);
	    return buttonPanel;
	}

	private JScrollPane createStatusPane() {
		statusText.setLineWrap(true);
		statusText.setEditable(false);
		statusText.setWrapStyleWord(true);
		// Uses the default label font, so the log matches the surrounding labels.
		statusText.setFont(new JLabel().getFont());
		return statusPane;
	}

	/**
	 * Creates a panel with a overall progress bar and a current progress bar
	 * 
	 * @return A JPanel with an overall progress bar and a current progress bar
	 */
	private JPanel createProgressBarsPanel() {
		JPanel progressBarsPanel = new JPanel();
		progressBarsPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbcPb = new GridBagConstraints();
		gbcPb.fill = GridBagConstraints.HORIZONTAL;
		gbcPb.anchor = GridBagConstraints.WEST;
		
		progressBarsPanel.add(new JLabel(MonitorJobStatusController.i18n
				.getI18n("MonitorJobStatusController.MonitorJobStatus.OverallProgress")), gbcPb);
		// Both bars run from 0 to 100, so callers pass percentages.
		overallProgressBar = new JProgressBar(0, 100);
		gbcPb.gridx = 1;
		gbcPb.weightx = 1.0;
		progressBarsPanel.add(overallProgressBar, gbcPb);

		// Have a span between progress bars
		gbcPb.gridy = 2;
		gbcPb.gridx = 1;
		gbcPb.weightx = 1.0;
		progressBarsPanel.add(Box.createVerticalStrut(10), gbcPb);

		gbcPb.gridy = 3;
		gbcPb.gridx = 0;
		gbcPb.weightx = 0;
		progressBarsPanel.add(new JLabel(MonitorJobStatusController.i18n
				.getI18n("MonitorJobStatusController.MonitorJobStatus.CurrentStepProgress")), gbcPb);
		currentProgressBar = new JProgressBar(0, 100);
		gbcPb.gridx = 1;
		gbcPb.weightx = 1.0;
		progressBarsPanel.add(currentProgressBar, gbcPb);

		progressBarsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		return progressBarsPanel;
	}

	public int showFileChooserDialog() {
		// Each chooser accessor creates the chooser lazily, so the title, the dialog and the
		// selected file all refer to one instance.
		if (fileChooser == null)
			fileChooser = createFileChooserDialog();

		return fileChooser.showOpenDialog(this);
	}

	public File getFileChooserSelectedFile() {
		if (fileChooser == null)
			fileChooser = createFileChooserDialog();

		return fileChooser.getSelectedFile();
	}

	public void setFileChooserTitle(String title) {
		if (fileChooser == null)
			fileChooser = createFileChooserDialog();

		fileChooser.setDialogTitle(title);
	}

	/**
	 * Creates a file chooser dialog that only accepts .xpu files and
	 * directories, with a localized description.
	 * 
	 * @return A JFileChooser for selecting a single xpu file
	 */
	private JFileChooser createFileChooserDialog() {
		JFileChooser fileChooser = new JFileChooser();

		// Removing the accept-all filter leaves the .xpu filter as the only choice.
		fileChooser.setAcceptAllFileFilterUsed(false);

		fileChooser.setFileFilter(new FileFilter() {

			@Override
			public boolean accept(File file) {
				// The extension check ignores case, so "Update.XPU" passes. Directories are
				// accepted so the user can browse into them.
				if (file.getAbsolutePath().toLowerCase().endsWith(".xpu") || file.isDirectory())
					return true;

				return false;
			}

			@Override
			public String getDescription() {
				return MonitorJobStatusController.i18n.getI18n("MonitorJobStatusController.UploadUpdate.xpuFiles");
			}
		});

		return fileChooser;
	}

	public void cancelButton() {
		// The timer is stopped before shutdown so it cannot fire again during shutdown.
		controller.cancelTimer();
		controller.shutdown(0);
	}

	public void setOverallStatus(String theString) {
		this.overallStatus.setText(theString);
	}

	public void setStatusText(String theString) {
		statusText.setText(theString);
	}

	public void setCurrentProgressBarIndeterminate(boolean value) {
		currentProgressBar.setIndeterminate(value);
	}
	
	public void setCancelButtonEnabled(boolean value) {
		cancelButton.setEnabled(value);
	}

	public void appendStatusText(String text) {
		statusText.append(text + "\n");
		// The scroll is deferred to a later event so it runs after the text area has grown to fit
		// the appended line; scrolling at once could stop one line short.
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {
				JScrollBar scrollBar = statusPane.getVerticalScrollBar();
				scrollBar.setValue(scrollBar.getMaximum());
			}
		});
	}

	/**
	 * Values outside 0-100 are clamped by the progress bar model.
	 */
	public void setOverallProgressBarValue(int newValue) {
		overallProgressBar.setValue(newValue);
	}

	public void setCurrentProgressBarValue(int newValue) {
		currentProgressBar.setValue(newValue);
	}
}
