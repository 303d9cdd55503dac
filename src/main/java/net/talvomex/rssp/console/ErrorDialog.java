/*
 * Shows an error message in a dialog whose details button reveals the throwable's stack trace.
 * showError stores its arguments in static fields, builds the display from them and adds the
 * toggle action beside any extra actions and a close action. The toggle flips the trace's
 * visibility and switches the dialog between a 560 by 135 and a 560 by 500 preferred size. main is
 * a standalone demo that raises an exception from deep recursion and shows it.
 */
package net.talvomex.rssp.console;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.talvomex.gui.MultiLineLabel;
import net.talvomex.gui.StandardDialog;

/**
 * Displays an error dialog with details button.
 */
public class ErrorDialog {
	private static final Dimension SMALL_DIMENSION = new Dimension(560, 135);
	private static final Dimension BIG_DIMENSION = new Dimension(560, 500);
	/**
	 * Static fields shared by every call; each showError overwrites them, and the private helpers
	 * read whatever the latest call stored.
	 */
	private static StandardDialog dialog;
	private static String message;
	private static Throwable error;
	private static ToggleDetailsAction toggleDetailsAction;
	private static Component stackTrace;

	/**
	 * Show the error dialog.
	 * @param parent The parent component.
	 * @param title The title of the error dialog.
	 * @param message	The message that will be displayed in the dialog pane with out HTML codes.
	 * @param throwable The error to be displayed.
	 * @param alternateActions List of actions that will override the defaults for the error dialog.
	 */
	public static void showError(Component parent, String title, String message, Throwable throwable, List alternateActions) {
		ErrorDialog.message = message;
		error = throwable;
		toggleDetailsAction = new ToggleDetailsAction(I18n.getInstance().getI18n("ErrorDialog.details.show"));
		// message and error must already be stored here, since createMainDisplay builds the label
		// and the stack trace from them.
		dialog = StandardDialog.createStandardDialog(parent, createMainDisplay());		
		dialog.setButtons(getLeftButtons(alternateActions), dialog.createCloseAction());
		dialog.setPreferredSize(SMALL_DIMENSION);
		dialog.setTitle(title);
		dialog.showDialog();
	}

	private static Component buildDetails() {
		JTextArea details = new JTextArea();
		details.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		details.setEditable(false);
		StringWriter stackTrace = new StringWriter();
		error.printStackTrace(new PrintWriter(stackTrace));
		String stackTraceText = stackTrace.toString();
		String os = System.getProperty("os.name");
		// On Windows the platform line separator in the trace is replaced with plain newlines
		// before it goes into the text area.
		if (os != null && os.startsWith("Windows")) {
			stackTraceText =
				stackTraceText.replaceAll(System.getProperty("line.separator"), "\n");
		}
		details.setText(stackTraceText);
		// Moves the caret to the start so the scroll pane shows the top of the trace, where the
		// exception's own line is.
		details.setCaretPosition(0);
		JScrollPane scrollPane = new JScrollPane(details);
		Border compoundBorder =
			BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5),
				BorderFactory.createEtchedBorder());
		scrollPane.setBorder(compoundBorder);
		return scrollPane;
	}

	/**
	 * The details toggle always comes first, followed by any extra actions in their given order;
	 * null adds none, and showError passes the close action separately.
	 */
	private static List<Action> getLeftButtons(List alternateActions) {
		ArrayList leftList = new ArrayList();
		leftList.add(toggleDetailsAction);
		if (alternateActions != null) {
			leftList.addAll(alternateActions);
		}
		return leftList;
	}

	private static void toggleDetails() {
		if (stackTrace.isVisible()) {
			stackTrace.setVisible(false);
			toggleDetailsAction.setName(I18n.getInstance().getI18n("ErrorDialog.details.show"));
			dialog.setPreferredSize(SMALL_DIMENSION);
		} else {
			stackTrace.setVisible(true); 
			toggleDetailsAction.setName(I18n.getInstance().getI18n("ErrorDialog.details.hide"));
			dialog.setPreferredSize(BIG_DIMENSION);
		}
		// Packing after the size change makes the window actually resize to the new preferred
		// size.
		dialog.pack();
		dialog.validate();
	}

	private static JComponent createMainDisplay() {
		// One filling column; the message gets a fixed 60-pixel row and the trace takes the rest.
		double size[][] = {{TableLayout.FILL}, {60, TableLayout.FILL}};
		MultiLineLabel textLabel = new MultiLineLabel(message);
		textLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		TableLayout layout = new TableLayout(size);
		JPanel mainPanel = new JPanel(layout);
		mainPanel.add(textLabel, "0,0");
		stackTrace = buildDetails();
		stackTrace.setVisible(false);
		mainPanel.add(stackTrace, "0,1");
		return mainPanel;
	}

	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			
		}
		String message = "the reason you are seeing this is because " +
			"something really bad might have happened and you may be required " +
			"to take action to prevent further damage to your data and your system. " +
			"Please contact your site administrator imediately for assistance with this very long message.";
		try {
			// Starting at 0, each call raises the counter until it reaches 20, so the exception is
			// thrown from twenty-one nested frames of createDeepStackTrace.
			CreateException.createDeepStackTrace(0);
		} catch (Exception e) {
			ErrorDialog.showError(null, "some title", message, e, null);
		}
		System.exit(0);
	}

	private static class CreateException {
		private static void createDeepStackTrace(int iteration) throws Exception {
			if (iteration > 19) {
				throw new Exception();
			} else {
				iteration++;
				createDeepStackTrace(iteration);
			}
		}
	}

	private static class ToggleDetailsAction extends AbstractAction {
		public ToggleDetailsAction(String name) {
			super(name);
		}

		/**
		 * Setting NAME through putValue fires a property change, so buttons built from this action
		 * update their text.
		 */
		public void setName(String name) {
			putValue(NAME, name);
		}

		public void actionPerformed(ActionEvent e) {
			toggleDetails();
		}
		
	}
}
