/*
 * Shows a modal dialog with a label, a progress bar and a cancel button laid out in one row.
 * Callers push progress values, range, bar text and label text through the setters, and poll
 * isCanceled() to learn whether the user pressed cancel. The overridden setVisible queues most
 * show and hide requests onto the event dispatch thread instead of running them at once.
 */
package net.talvomex.gui;

import info.clearthought.layout.TableLayout;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import net.talvomex.gui.i18n.I18n;

/**
 * Modal progress dialog with a cancel button.
 */
public class DefaultProgressDialog extends AbstractBlockingDialog {

	/** Progress label */
	JLabel progressLabel;

	/** Progress bar */
	JProgressBar progressBar;

	/** cancel button */
	JButton cancelButton;

	/** Set to true if progress canceled */
	boolean isCanceled = false;

	/**
	 * Constructor.
	 * 
	 * @param owner
	 *            parent
	 */
	public DefaultProgressDialog(Dialog owner) {
		super(owner);
		init();
	}

	/**
	 * Constructor.
	 * 
	 * @param owner
	 *            parent
	 */
	public DefaultProgressDialog(Frame owner) {
		super(owner);
		init();
	}

	/**
	 * Initialize.
	 */
	private void init() {
		setModal(true);

		/* Progress label */
		progressLabel = new JLabel(I18n.getInstance().getString("ProgressLabel"));

		/* Progress bar */
		progressBar = new JProgressBar(0, 0, 100);

		// With string painting on, the bar shows its percentage, or the text given to
		// setProgressText once that is set.
		progressBar.setStringPainted(true);

		Dimension dim = progressBar.getPreferredSize();
		// Enforces a minimum preferred size of 300 by 20 pixels without shrinking a larger bar;
		// for example, a preferred size of 148x14 becomes 300x20.
		Dimension min = new Dimension(Math.max(dim.width, 300), Math.max(dim.height, 20));
		progressBar.setPreferredSize(min);

		/* Cancel button */
		cancelButton = new JButton(new AbstractAction(I18n.getInstance().getString("CancelButton"))
		{

			// Cancel goes through the overridden setVisible(false), so the dialog is hidden by the
			// same thread handling as any other hide.
			public void actionPerformed(ActionEvent e) {
				isCanceled = true;
				setVisible(false);
			}

		});

		/* Progress panel */
		JPanel progressPanel = new JPanel();
		progressPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Five columns (label, 5 px gap, bar filling the spare width, 5 px gap, button) and one
		// row of preferred height; the add calls below use "column row" cell constraints.
		double[][] sizes = { { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED },
						{ TableLayout.PREFERRED } };

		progressPanel.setLayout(new TableLayout(sizes));
		progressPanel.add(progressLabel, "0 0");
		progressPanel.add(progressBar, "2 0");
		progressPanel.add(cancelButton, "4 0");

		setContentPane(progressPanel);

	}

	public void setMaximum(int max) {
		progressBar.setMaximum(max);
	}

	public void setMinimum(int min) {
		progressBar.setMinimum(min);
	}

	public void setProgressText(String text) {
		progressBar.setString(text);
	}

	public void setProgressLabel(String text) {
		progressLabel.setText(text);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Window#setVisible(boolean)
	 */
	@Override
	public void setVisible(final boolean b) {
		// Re-centres on the parent on every call, including hide calls.
		setLocationRelativeTo(getParent());
		// A modal setVisible(true) blocks until the dialog is hidden, so showing from the event
		// thread is queued and the caller returns at once; calls from any other thread are always
		// queued; only a hide on the event thread runs immediately.
		if (b && SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					DefaultProgressDialog.super.setVisible(b);
				}
			});
		}
		else if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					DefaultProgressDialog.super.setVisible(b);
				}
			});
		}
		else
			super.setVisible(b);
	}

	/**
	 * Nothing in this class sets the flag back to false, so it stays true after one cancel.
	 */
	public boolean isCanceled() {
		return isCanceled;
	}

	public void setProgress(int progress) {
		progressBar.setValue(progress);
	}

	public void setIndeterminate(boolean indeterminateState) {
		progressBar.setIndeterminate(indeterminateState);
	}
}
