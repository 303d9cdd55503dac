/*
 * Shows a modal dialog with an icon, a note, a progress bar and a cancel button while a long task
 * runs. Calls from any thread go through safelyRunUpdate onto the Swing event thread. While the
 * dialog is hidden, setProgress starts a one-shot Timer, and when it fires actionPerformed shows
 * the dialog unless close has already run. The task polls isCanceled, which the button or the
 * Escape key sets.
 */
package net.talvomex.gui;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

public class ProgressMeter implements ActionListener {
	JDialog progressDialog;
	JProgressBar progressBar;
	JLabel iconLabel;
	JLabel progressLabel;
	JButton progressButton;
	Timer progressTimer;
	int progressDelay;
	/**
	 * Set by close on the event thread and checked there by actionPerformed, so a timer that fires
	 * after close cannot show the dialog.
	 */
	boolean isClosed = false;
	/**
	 * Written by the cancel action and read by isCanceled, both holding this object's lock, so the
	 * task thread sees the change.
	 */
	boolean isCanceled = false;

	public ProgressMeter(Component parentComponent, String note, int min, int max) {
		// Get our Dialog
		if (parentComponent != null) {
			// The dialog is owned by the nearest Window above the parent component, or by the
			// window holding the nearest Applet; a Dialog owner keeps it above that dialog.
			Container top = getTopLevelAncestor(parentComponent);

			// Dialog is tested before Window because every Dialog is a Window. A null top means no
			// window lies above the parent, which gives an unowned dialog.
			if (top instanceof Dialog)
				progressDialog = new JDialog((Dialog) top, true);
			else if (top instanceof Frame || top == null)
				progressDialog = new JDialog((Frame) top, true);
			else if (top instanceof Window)
				progressDialog = new JDialog((Window) top, Dialog.ModalityType.APPLICATION_MODAL);
			else
				progressDialog = new JDialog(SwingUtilities.getWindowAncestor(top), Dialog.ModalityType.APPLICATION_MODAL);

		} else
			progressDialog = new JDialog((Frame) null, true);

		// Set Dialog Title
		progressDialog.setTitle("Progress...");

		// Create
		iconLabel = new JLabel("");
		progressLabel = new JLabel(note);
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, min, max);
		// Disables the button before closing, so it cannot be clicked a second time.
		progressButton = new JButton(new AbstractAction("Cancel") {
			public void actionPerformed(ActionEvent e) {
				synchronized (ProgressMeter.this) {
					isCanceled = true;
				}
				progressButton.setEnabled(false);
				close();
			}
		});
		
		// Layout
		FormLayout layout = new FormLayout("fill:max(175dlu;pref), 9dlu, pref", "");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();
		builder.appendUnrelatedComponentsGapRow();
		builder.nextLine();

		builder.appendRow("pref");
		builder.append(iconLabel);
		builder.nextLine();
		builder.appendRelatedComponentsGapRow();
		builder.nextLine();

		builder.appendRow("pref");

		builder.append(progressLabel);
		builder.nextLine();
		builder.appendRelatedComponentsGapRow();
		builder.nextLine();

		builder.appendRow("pref");
		builder.add(progressBar);

		// Do Button
		builder.nextColumn(2);
		// nextColumn(2) skipped past the bar's column and the 9dlu gap column, so the button sits
		// in the third column of the bar's row, beside the bar.
		builder.append(progressButton);

		
		// Get Panel and set cancel key
		JPanel progressPanel = builder.getPanel();
		// Escape is bound for focus anywhere inside the panel and reuses the button's action, so
		// it cancels exactly as a click does.
		progressPanel.getActionMap().put("cancel", progressButton.getAction());
		progressPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				"cancel");
		
		progressDialog.setContentPane(progressPanel);
		
	}

	private Container getTopLevelAncestor(Component comp) {
		for (Component p = comp; p != null; p = p.getParent()) {
			if (p instanceof Window || p instanceof Applet) {
				return (Container) p;
			}
		}
		return null;
	}

	/**
	 * Read whenever setProgress creates a timer, so it must be set before the first progress
	 * update.
	 */
	public void setIntialDelay(int timeInMs) {
		this.progressDelay = timeInMs;
	}

	public int getMaximum() {
		return progressBar.getMaximum();
	}

	public int getMinimum() {
		return progressBar.getMinimum();
	}

	public void setNote(final String note) {
		Runnable update = new Runnable() {
			public void run() {
				progressLabel.setText(note);
			}
		};
		safelyRunUpdate(update);
	}

	public void setProgress(final int progress) {
		Runnable update = new Runnable() {
			public void run() {
				// Each call made while the dialog is hidden starts a fresh non-repeating timer.
				// Only the newest timer is kept in progressTimer, and that is the one close stops.
				if (!progressDialog.isVisible()) {
					progressTimer = new Timer(progressDelay, ProgressMeter.this);
					progressTimer.setRepeats(false);
					progressTimer.setInitialDelay(progressDelay);
					progressTimer.start();
				}
				progressBar.setValue(progress);
			}
		};
		safelyRunUpdate(update);
	}

	public void actionPerformed(ActionEvent e) {
		Runnable update = new Runnable() {
			public void run() {
				if (!isClosed && !progressDialog.isVisible()) {
					progressDialog.pack();
					progressDialog.setLocationRelativeTo(progressDialog.getParent());
					progressDialog.setVisible(true);
				}
			}
		};
		safelyRunUpdate(update);
	}

	synchronized public boolean isCanceled() {
		return isCanceled;
	}

	public void close() {
		Runnable update = new Runnable() {
			public void run() {
				isClosed = true;
				if (progressTimer != null)
					progressTimer.stop();
				progressDialog.setVisible(false);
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

	public void setButtonText(String text) {
		progressButton.setText(text);
	}

	public void setTitle(String title) {
		progressDialog.setTitle(title);
	}

	public void setIcon(Icon iconToDisplay) {
		iconLabel.setIcon(iconToDisplay);
	}

	/**
	 * On the event thread the update runs directly. Any other thread posts it with invokeLater and
	 * returns at once, and posted updates run in the order they were posted.
	 */
	private void safelyRunUpdate(Runnable run) {
		if (SwingUtilities.isEventDispatchThread()) {
			run.run();
		} else {
			SwingUtilities.invokeLater(run);
		}
	}

	public static void main(String argv[]) {
		// Install the system look and feel
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		ProgressMeter meter = new ProgressMeter(null, "Foo", 0, 100);
		meter.setIntialDelay(1000);
		// Counts from 0 up to 99 at 300 ms per step, so the bar never shows 100. The dialog
		// appears after one second, and the loop stops early on cancel.
		for (int i = meter.getMinimum(); i < meter.getMaximum(); i++) {
			meter.setNote("Doing something.  ( " + i + " of " + meter.getMaximum() + ")");
			meter.setProgress(i);
			if (meter.isCanceled)
				break;
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
		}

		// Close the meter
		meter.close();

		System.exit(0);
	}
}
