package net.talvomex.gui;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import net.talvomex.gui.i18n.I18n;

import sun.security.action.GetPropertyAction;

/**
 * Dialog that standardizes the look and feel of a standard modal dialog.
 * <p>
 * The actions provided by the base class are registered with an action map
 * attached to the input map. Each of the actions is identifiable by a string
 * that can either be set by the calling class (or a default value is used).
 * Each action also has with it the input key that will trigger the action
 * direct from the keyboard. Think of the keys as closely analogous to the keys
 * you hold down when using the {@link JTextField} DefaultEditorKit actions.
 * </p>
 * <p>
 * The input map must be <code>WHEN_IN_FOCUSED_WINDOW</code> to allow the
 * associated keys to trigger a particular action.
 * </p>
 * <p>
 * Example:
 * 
 * <pre>
 * Action myToolkitAction = new AbstractAction("Helpful Action") {
 * 	public void actionPerformed(ActionEvent e) {
 * 		System.out.println(&quot;I am helpful&quot;);
 * 	}
 * };
 * dialog.addDialogAction(KeyStroke.getKeyStroke(KeyEvent.VK_F1,
 * 		InputEvent.CTRL_MASK), &quot;ApplyHelp&quot;, myToolkitAction);
 * </pre>
 * 
 * <p>
 */
public class StandardDialog extends AbstractBlockingDialog {

	public static final int OK_OPTION = 1;

	public static final int CANCEL_OPTION = 2;

	public static final int HELP_OPTION = 4;

	public static final int APPLY_OPTION = 8;

	public static final int CLOSE_OPTION = 9;

	/**
	 * CLOSE_OPTION is only ever stored as a result in userSelected. It is never passed as a flag,
	 * and its bits overlap OK_OPTION and APPLY_OPTION.
	 */
	private static final double DIALOG_SIZE_FACTOR = 0.85;

	/**
	 * Since the dialog is modal, we just have a quantity that will keep track
	 * of which button the user happened to select. It will be CANCEL_OPTION
	 * to start with, changing when the user activates the other options.
	 */
	int userSelected = CANCEL_OPTION;

	JComponent dialogDisplay;

	JPanel mainPanel;

	JPanel buttonPanel;

	TableLayout buttonLayout;

	public static final String BUTTON_NAME_KEY = "nameKey";

	InputVerifier verifier;

	/**
	 * isWindowClosing will be used to determine if we are trying to close the
	 * window, that way we can optionally ignore any other weirdness that may
	 * come from closing a window rather than a specific action key.
	 */
	private boolean isWindowClosing = false;

	private static String newline;

	public static final String OK_ACTION_KEY = "ok";

	static {
		// Falls back to "\n" when the property lookup yields null, so getRemainder always has a
		// non-null separator to search for.
		newline = AccessController
				.doPrivileged(new GetPropertyAction("line.separator"));
		if (newline == null) {
			newline = "\n";
		}
	}

	/**
	 * Construct a string tile based on lines contained within the message.
	 * Each line is separated by a newline character within the message
	 * parameter.
	 * 
	 * @param message
	 * @return
	 */
	public static JComponent createMessageComponent(String message) {

		// Each line of the message becomes its own left-aligned label, stacked vertically.
		Box component = Box.createVerticalBox();
		// An empty message gives an empty box with no border. A null message fails on length().
		if (message.length() > 0) {
			component.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			List messageUnits = breakMessage(message);
			Iterator it = messageUnits.iterator();
			while (it.hasNext()) {
				String labelString = it.next().toString();
				component.add(new JLabel(labelString, SwingConstants.LEFT));
			}
		}

		return component;
	}

	private static List breakMessage(String message) {
		List lines = new ArrayList();

		String remainder = message;
		// Each pass either shortens the text or empties it, so the loop terminates. A trailing
		// separator adds no empty last line: "a\n" gives ["a"], while "a\n\nb" gives ["a", "",
		// "b"].
		while (remainder.length() > 0) {
			remainder = getRemainder(lines, remainder);
		}
		return lines;
	}

	/**
	 * Pulls off one line of text from the string and returns the remaining text
	 * after removing the returned line.
	 * 
	 * @param lines
	 * @param message
	 * @return
	 */
	private static String getRemainder(List lines, String message) {
		int newlineIndex = -1;
		int newlineLength = 0;

		// The platform separator is tried first, then "\r\n" before '\n'. Taking '\n' first would
		// split "a\r\nb" into "a\r" and "b", leaving a stray carriage return in the label.
		if ((newlineIndex = message.indexOf(newline)) >= 0) {
			newlineLength = newline.length();
		} else if ((newlineIndex = message.indexOf("\r\n")) >= 0) {
			newlineLength = 2;
		} else if ((newlineIndex = message.indexOf('\n')) >= 0) {
			newlineLength = 1;
		}

		// With no separator left, the whole rest is one line and "" is returned, which ends the
		// loop in breakMessage.
		if (newlineIndex >= 0) {
			lines.add(message.substring(0, newlineIndex));
			return message.substring(newlineIndex + newlineLength);
		} else {
			lines.add(message);
			return "";
		}
	}

	public static StandardDialog createOkCancelHelp(Component parent,
			String message, String title, Action helpAction) {
		StandardDialog dialog = createStandardDialog(parent,
				createMessageComponent(message));
		dialog.setTitle(title);
		dialog.setButtons(null, dialog.createDefaultActions(OK_OPTION
				| CANCEL_OPTION, null, helpAction));
		return dialog;
	}

	public static StandardDialog createOkCancel(Component parent,
			JComponent aDialogDisplay, InputVerifier verifier) {
		StandardDialog dialog = createStandardDialog(parent, aDialogDisplay,
				verifier);

		dialog.setButtons(null, dialog.createDefaultActions(OK_OPTION
				| CANCEL_OPTION, null, null));
		return dialog;
	}

	public static StandardDialog createOkCancel(Component parent,
			JComponent aDialogDisplay, InputVerifier verifier,
			Object[] leftSideActions) {
		StandardDialog dialog = createStandardDialog(parent, aDialogDisplay,
				verifier);

		dialog.setButtons(Arrays.asList(leftSideActions),
				dialog.createDefaultActions(OK_OPTION | CANCEL_OPTION, null,
						null));
		return dialog;
	}

	public static StandardDialog createOkCancelHelp(Component parent,
			JComponent aDialogDisplay, InputVerifier verifier,
			Action helpAction) {
		StandardDialog dialog = createStandardDialog(parent, aDialogDisplay,
				verifier);

		dialog.setButtons(null, dialog.createDefaultActions(OK_OPTION
				| CANCEL_OPTION, null, helpAction));
		return dialog;
	}

	public static StandardDialog createOkHelp(Component parent,
			JComponent aDialogDisplay, InputVerifier verifier,
			Action helpAction) {
		StandardDialog dialog = createStandardDialog(parent, aDialogDisplay,
				verifier);

		dialog.setButtons(null, dialog.createDefaultActions(OK_OPTION, null,
				helpAction));
		return dialog;
	}

	public static StandardDialog createClose(Component parent,
			JComponent aDialogDisplay, InputVerifier verifier) {
		StandardDialog dialog = createStandardDialog(parent, aDialogDisplay,
				verifier);

		dialog.setButtons(null, dialog.createCloseAction());
		return dialog;
	}

	public static StandardDialog createCloseHelp(Component parent,
			JComponent aDialogDisplay, InputVerifier verifier,
			Action helpAction) {
		StandardDialog dialog = createStandardDialog(parent, aDialogDisplay,
				verifier);

		// Close with verification is bound to Enter and Escape. Help is bound to F1 before the
		// buttons are laid out.
		Action closeAction = dialog.getCloseAction(true);
		dialog.addDialogHelpAction(helpAction);
		List actions = new ArrayList();
		actions.add(closeAction);
		actions.add(helpAction);
		dialog.setButtons(null, actions);
		return dialog;
	}

	public static StandardDialog createOkCancelHelp(Component parent,
			JComponent aDialogDisplay, InputVerifier verifier,
			Action helpAction, Object[] leftSideActions) {
		StandardDialog dialog = createStandardDialog(parent, aDialogDisplay,
				verifier);

		dialog.setButtons(Arrays.asList(leftSideActions),
				dialog.createDefaultActions(OK_OPTION | CANCEL_OPTION, null,
						helpAction));
		return dialog;
	}

	public static StandardDialog createOKCloseHelp(Component parent,
			JComponent aDialogDisplay, InputVerifier verifier,
			Action helpAction) {
		StandardDialog dialog = createStandardDialog(parent, aDialogDisplay,
				verifier);

		// getCloseAction runs as an argument before createDefaultActions. It binds Enter and
		// Escape to "close", then the OK action rebinds Enter to "ok". Enter therefore triggers OK
		// and Escape closes without verification. The close action also arrives as applyAction, so
		// it is wrapped, verified and bound to Alt+A.
		dialog.setButtons(null, dialog.createDefaultActions(OK_OPTION, dialog
				.getCloseAction(false), helpAction));
		return dialog;
	}

	public static StandardDialog createOkCancelApplyHelp(Component parent,
			JComponent aDialogDisplay, InputVerifier verifier,
			Action applyAction, Action helpAction) {
		StandardDialog dialog = createStandardDialog(parent, aDialogDisplay,
				verifier);

		dialog.setButtons(null, dialog.createDefaultActions(OK_OPTION
				| CANCEL_OPTION, applyAction, helpAction));
		return dialog;
	}

	public static StandardDialog createCloseApplyHelp(Component parent,
			JComponent aDialogDisplay, InputVerifier verifier,
			Action applyAction, Action helpAction) {
		StandardDialog dialog = createStandardDialog(parent, aDialogDisplay,
				verifier);

		// Type 0 sets neither OK nor Cancel, so createDefaultActions supplies an unverified close
		// action as the first, default button.
		dialog.setButtons(null, dialog.createDefaultActions(0, applyAction,
				helpAction));
		return dialog;
	}

	public static StandardDialog createStandardDialog(Component comp,
			JComponent dialogDisplay) {
		// Uses the display's own verifier, so validation set on the component also gates OK and
		// Close.
		return createStandardDialog(comp, dialogDisplay, dialogDisplay
				.getInputVerifier());
	}

	private static StandardDialog createStandardDialog(Component comp,
			JComponent dialogDisplay, InputVerifier verifier) {

		StandardDialog dialog = null;
		Window window = getWindowForComponent(comp);
		// The shared root frame returned for a null parent is a Frame. Any owner that is not a
		// Frame is cast to Dialog.
		if (window instanceof Frame) {
			dialog = new StandardDialog((Frame) window, verifier);
		} else {
			dialog = new StandardDialog((Dialog) window, verifier);
		}
		dialog.setDialogDisplay(dialogDisplay);

		return dialog;
	}

	/**
	 * Create a dialog with custom action buttons. The left hand side button
	 * list buttons are normally actions other than dialog termination actions.
	 * On the right hand side, the actions are in the following order (left to
	 * right):
	 * <ul>
	 * <li>Ok, Close</li>
	 * <li>Custom Action (e.g. Apply)</li>
	 * <li>Cancel</li>
	 * </ul>
	 * 
	 * <p>
	 * Example of how to create a dialog with a Save As, Reset, and Apply
	 * buttons along with a binding the F1 to help.
	 * 
	 * <pre>
	 * 	Action myResetAction = new AbstractAction(&quot;Reset&quot;) {
	 * 		public void actionPerformed(ActionEvent e) {
	 * 			field.setText(null);
	 * 		}
	 * 	};
	 * 	DialogActionSpec dlgReset = new DialogActionSpec(myResetAction, false,
	 * 			&quot;reset&quot;, KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.ALT_MASK));
	 * 	
	 * 	Action myApplyAction = new AbstractAction(&quot;Apply&quot;) {
	 * 		public void actionPerformed(ActionEvent e) {
	 * 		}
	 * 	};
	 * 	DialogActionSpec dlgApply = new DialogActionSpec(myApplyAction, false,
	 * 			&quot;apply&quot;, KeyStroke.getKeyStroke(KeyEvent.VK_A,
	 * 					InputEvent.ALT_MASK));
	 * 	
	 * 	Action mySaveAsAction = new AbstractAction(&quot;Save As&quot;) {
	 * 		public void actionPerformed(ActionEvent e) {
	 * 		}
	 * 	};
	 * 	DialogActionSpec dlgSaveAs = new DialogActionSpec(mySaveAsAction, true,
	 * 			&quot;saveas&quot;, KeyStroke.getKeyStroke(KeyEvent.VK_S,
	 * 					InputEvent.ALT_MASK));
	 * 	
	 * 	Action myCancelAction = new AbstractAction(&quot;Cancel&quot;) {
	 * 		public void actionPerformed(ActionEvent e) {
	 * 		}
	 * 	};
	 * 	DialogActionSpec dlgCancel = new DialogActionSpec(myCancelAction, true,
	 * 			&quot;cancel&quot;, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
	 * 	dlgCancel.setReturnValue(-100);
	 * 	
	 * 	ArrayList left = new ArrayList();
	 * 	left.add(dlgReset);
	 * 	
	 * 	ArrayList right = new ArrayList();
	 * 	right.add(dlgApply);
	 * 	right.add(dlgSaveAs);
	 * 	right.add(dlgCancel);
	 * 	
	 * 	Action helpAction = new AbstractAction(&quot;HELP&quot;) {
	 * 		public void actionPerformed(ActionEvent e) {
	 * 			System.out.println(&quot;duh&quot;);
	 * 		}
	 * 	};
	 * 	
	 * 	StandardDialog myDlg = StandardDialog.createCustomDialog(null,
	 * 			dialogDisplay, null, left, right, helpAction);
	 * 	myDlg.showDialog(true);
	 * </pre>
	 * 
	 * @param parent
	 * @param display
	 * @param verifier
	 * @param left
	 * @param right
	 * @param helpAction
	 */
	public static StandardDialog createCustomDialog(Component parent,
			JComponent display, InputVerifier verifier, List left, List right,
			Action helpAction) {

		final StandardDialog dialog = createStandardDialog(parent, display,
				verifier);

		ArrayList leftActions = provisionCustomActions(dialog, left);
		ArrayList rightActions = provisionCustomActions(dialog, right);

		// Help goes last on the right side. Here it is only a button; no F1 binding is added.
		if (helpAction != null) {
			rightActions.add(helpAction);
		}

		dialog.setButtons(leftActions, rightActions);
		return dialog;
	}

	/**
	 * Utility method: Provide the action list for use with the button set.
	 * Also, register the action so that it can be called directly from the
	 * keyboard. If the actionSpecs parameter is null, the list returned will be
	 * empty.
	 * 
	 * @param dialog
	 * @param actionSpecs
	 * @return the ArrayList of actions defined in {@link DialogActionSpec}
	 */
	private static ArrayList provisionCustomActions(final StandardDialog dialog,
			List actionSpecs) {
		ArrayList actionList = new ArrayList();

		// A null list yields an empty list, so either side of createCustomDialog may be null.
		if (actionSpecs == null) {
			return actionList;
		}

		Iterator actionSpecsIt = actionSpecs.iterator();
		while (actionSpecsIt.hasNext()) {
			final DialogActionSpec dialogActionSpec = (DialogActionSpec) actionSpecsIt
					.next();
			final Action delegateAction = dialogActionSpec.getAction();

			// The wrapper runs the caller's action first and closes only if the spec asks for it.
			// The spec's return value is recorded only in that case, so a non-closing spec's
			// return value never reaches showDialog.
			Action actionToUse = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					delegateAction.actionPerformed(e);

					if (dialogActionSpec.closeDialogAfterAction()) {
						dialog.userSelected = dialogActionSpec.getReturnValue();
						dialog.setVisible(false);
					}
				}
			};

			// The name is copied so the button shows the caller's label rather than a blank one.
			actionToUse.putValue(Action.NAME, delegateAction
					.getValue(Action.NAME));
			// A spec whose keystroke is already bound replaces the earlier binding in the input
			// map.
			dialog.addDialogAction(dialogActionSpec.getKeyStroke(),
					dialogActionSpec.getActionKey(), actionToUse);

			actionList.add(actionToUse);
		}
		return actionList;
	}

	public static JPanel manufactureMessagePanel(String message) {

		JPanel messagePanel = new JPanel();
		MultiLineLabel messageLabel = new MultiLineLabel(message);
		messagePanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		messagePanel.add(messageLabel);
		return messagePanel;
	}

	public static JPanel manufactureLargeMessagePanel(String message) {

		JPanel messagePanel = new JPanel();
		JTextArea messageLabel = new JTextArea(message);
		// The text area is disabled so it cannot take focus or edits. The disabled color and panel
		// background make it read like a label.
		messageLabel.setDisabledTextColor(Color.black);
		messageLabel.setBackground(messagePanel.getBackground());
		messageLabel.setEnabled(false);
		messageLabel.setEditable(false);
		messageLabel.setFont(UIManager.getDefaults().getFont("OptionPane.Font"));
		messageLabel.setBorder(BorderFactory.createEmptyBorder());

		messagePanel.add(messageLabel);
		messagePanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		messagePanel.add(messageLabel);
		return messagePanel;
	}

	/**
	 * Get the top level component window with which to associate your dialog or
	 * other window. If the parentComponent given is not a <code>Frame</code>
	 * or <code>Dialog</code>, its parents are searched for one. If none is
	 * found, the shared root frame of <code>JOptionPane</code> is returned.
	 * 
	 * @param parentComponent
	 *            Component from which to search for the window
	 * @return Window the window to which this component parent or grandparent,
	 *         etc... relates to or the <code>JOptionPane</code> root frame if
	 *         none can be found.
	 */
	private static Window getWindowForComponent(Component parentComponent) {
		// A null parent, or a chain of parents that runs out, ends at the JOptionPane shared root
		// frame, so a dialog always gets an owner.
		if (parentComponent == null)
			return JOptionPane.getRootFrame();
		if (parentComponent instanceof Frame
				|| parentComponent instanceof Dialog)
			return (Window) parentComponent;
		return getWindowForComponent(parentComponent.getParent());
	}

	public StandardDialog(Frame owner, InputVerifier verifier)
			throws HeadlessException {

		super(owner);
		init(verifier);
	}

	public StandardDialog(Dialog owner, InputVerifier verifier)
			throws HeadlessException {

		super(owner);
		init(verifier);
	}

	private void init(InputVerifier verifier) {
		// Modal, so setVisible(true) in showDialog blocks until the dialog is hidden and
		// userSelected is final when read.
		setModal(true);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.verifier = verifier;

		mainPanel = new JPanel(new BorderLayout());
		buildButtonPanel();

		// The rows are the filled main area, a 5px gap, the separator, a 5px gap, the button row
		// and a 5px bottom margin.
		double[][] sizes = {/* columns */{ TableLayout.FILL },
				/* rows */
				{ TableLayout.FILL, 5, TableLayout.PREFERRED, 5,
						TableLayout.PREFERRED, 5 } };

		TableLayout layout = new TableLayout(sizes);

		getContentPane().setLayout(layout);
		getContentPane().add(mainPanel, "0,0");
		getContentPane().add(new JSeparator(SwingConstants.HORIZONTAL), "0,2");
		getContentPane().add(buttonPanel, "0,4");

	}

	private void buildButtonPanel() {
		buttonLayout = new TableLayout();
		/* rows */
		buttonLayout.insertRow(0, TableLayout.PREFERRED);

		buttonPanel = new JPanel(buttonLayout);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
	}

	/**
	 * Create a button with the given parameters. If the button should be the
	 * default button on the dialog, then isDefault should be set to true.
	 * Otherwise it should be set to false.
	 * 
	 * @param col
	 * @param layout
	 * @param okAction
	 * @param isDefault
	 */
	private int addButton(int col, TableLayout layout, Action okAction,
			boolean isDefault) {

		// Each button takes two new columns: a 5px gap, then the button at the incremented index.
		// The returned value is the next free column.
		layout.insertColumn(col++, 5);
		layout.insertColumn(col, TableLayout.PREFERRED);

		JButton button = createButton(okAction);
		if (isDefault) {
			this.getRootPane().setDefaultButton(button);
		}

		buttonPanel.add(button, col + " 0 c c");

		return col + 1;
	}

	public void setButtons(List leftSide, List rightSide) {

		// Columns are appended after whatever exists, so calling setButtons again adds buttons
		// instead of replacing them. For example, one left and two right actions on an empty
		// layout give gap 0, button 1, fill 2, gap 3, default button 4, gap 5, button 6.
		int col = buttonLayout.getNumColumn();

		for (int i = 0; leftSide != null && i < leftSide.size(); i++) {
			col = addButton(col, buttonLayout, (Action) leftSide.get(i), false);
		}

		// add filler column to keep the left one left when the dialog is laid
		// out
		buttonLayout.insertColumn(col++, TableLayout.FILL);
		for (int i = 0; rightSide != null && i < rightSide.size(); i++) {
			// Only the first right-side action becomes the root pane's default button.
			col = addButton(col, buttonLayout, (Action) rightSide.get(i),
					i == 0);
		}
	}

	/**
	 * Provide the ability to add an action to the dialog input for any possible
	 * input key.
	 * 
	 * @param keyStroke
	 * @param actionKey
	 * @param action
	 */
	public void addDialogAction(KeyStroke keyStroke, String actionKey,
			Action action) {
		// WHEN_IN_FOCUSED_WINDOW lets the key work whichever child of the dialog has focus.
		// Re-registering a keystroke or action key replaces the previous entry.
		InputMap map = mainPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		map.put(keyStroke, actionKey);
		mainPanel.getActionMap().put(actionKey, action);
	}

	private void addDialogHelpAction(Action helpAction) {
		addDialogAction(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "help",
				helpAction);
	}

	private JButton createButton(Action action) {
		JButton button = new JButton(action);
		// An explicit BUTTON_NAME_KEY wins. Otherwise the button takes the action-map key that
		// holds this very action instance. If several keys hold it, the last one found in keys()
		// order is used.
		Object nameKey = action.getValue(BUTTON_NAME_KEY);
		if (nameKey != null) {
			button.setName(nameKey.toString());
		} else {
			ActionMap actionMap = mainPanel.getActionMap();
			for (int i = 0; i < actionMap.keys().length; i++) {
				Object key = actionMap.keys()[i];
				Action actionMapAction = actionMap.get(key);
				if (action == actionMapAction) {
					button.setName(key.toString());
				}
			}
		}
		return button;
	}

	public void setUserSelection(int userSelection) {
		this.userSelected = userSelection;
	}

	public List createCloseAction() {
		List actions = new ArrayList(1);
		Action closeAction = getCloseAction(true);

		actions.add(closeAction);
		return actions;
	}

	private Action getCloseAction(final boolean verify) {
		Action closeAction = new AbstractAction(I18n.getInstance().getString("CloseButton")) {
			public void actionPerformed(ActionEvent e) {
				// With verify set, a failed verification leaves the dialog open and userSelected
				// unchanged.
				if (verify) {
					if (isVerified()) {
						userSelected = CLOSE_OPTION;
						setVisible(false);
					}
				} else {
					userSelected = CLOSE_OPTION;
					setVisible(false);
				}
			};
		};
		// Enter and Escape share the action key "close". A later Enter binding, such as OK's,
		// takes Enter over.
		addDialogAction(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
				"close", closeAction);
		addDialogAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				"close", closeAction);
		return closeAction;
	}

	public List createDefaultActions(final int type, Action applyAction,
			Action helpAction) {

		List actions = new ArrayList(4);

		if ((type & OK_OPTION) == OK_OPTION) {
			final Action okAction = new AbstractAction(I18n.getInstance().getString("iss.ok")) {
				public void actionPerformed(ActionEvent e) {
					// OK closes only when the verifier accepts dialogDisplay.
					if (isVerified()) {
						userSelected = OK_OPTION;
						setVisible(false);
					}
				}
			};
			addDialogAction(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), OK_ACTION_KEY,
					okAction);
			actions.add(okAction);

		}
		if ((type & CANCEL_OPTION) == CANCEL_OPTION) {
			final Action cancelAction = new AbstractAction(I18n.getInstance().getString("iss.cancel")) {
				public void actionPerformed(ActionEvent e) {
					// Cancel never consults the verifier, so invalid input can always be
					// abandoned.
					userSelected = CANCEL_OPTION;
					setVisible(false);
				}
			};
			addDialogAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
					"cancel", cancelAction);
			actions.add(cancelAction);
		}

		if ((type & (OK_OPTION | CANCEL_OPTION)) == 0) { // Neither Ok nor
			// Cancel Selected
			actions.add(getCloseAction(false));
		}

		if (applyAction != null) {
			// Apply is gated by the verifier but does not close the dialog or change userSelected.
			final Action delegatingApplyAction = new AbstractAction(
					(String) applyAction.getValue(Action.NAME)) {
				public void actionPerformed(ActionEvent e) {
					if (isVerified()) {
						applyAction.actionPerformed(e);
					}
				}
			};

			addDialogAction(KeyStroke.getKeyStroke(KeyEvent.VK_A,
					InputEvent.ALT_DOWN_MASK), "apply", delegatingApplyAction);
			actions.add(delegatingApplyAction);
		}

		if (helpAction != null) {
			addDialogHelpAction(helpAction);
			actions.add(helpAction);
		}
		return actions;
	}

	public boolean isVerified() {
		// With no verifier, every input is accepted.
		return (verifier == null || verifier.verify(dialogDisplay));
	}

	/**
	 * Provide a new input verifier for the dialog. If no input verifier is
	 * provided, then any valid value will be accepted by default.
	 * 
	 * @param aVerifier
	 */
	public void setInputVerifier(InputVerifier aVerifier) {
		this.verifier = aVerifier;
	}

	/**
	 * Set the display for the dialog. Only one component can be on the dialog
	 * at a time.
	 * 
	 * @param comp
	 */
	public void setDialogDisplay(JComponent comp) {
		this.dialogDisplay = comp;
		// Replaces any previous display. The verifier is left as it was.
		this.mainPanel.removeAll();
		mainPanel.add(comp, BorderLayout.CENTER);
	}

	public int showDialog() {
		return showDialog(true);
	}

	/**
	 * Display the dialog. Once the dialog is destroyed, it will be necessary to
	 * create a new instance of the StandardDialog.
	 * 
	 * @return
	 */
	public int showDialog(boolean pack) {
		if (pack) {
			this.pack();
		}
		// Sizing is adjusted after the optional pack so the packed size is what gets limited by
		// DIALOG_SIZE_FACTOR.
		SwingUtils.adjustWindowSizeToFitScreen(this, DIALOG_SIZE_FACTOR);
		this.setLocationRelativeTo(getParent());
		this.setVisible(true);
		// Read after the modal setVisible returns, so it holds whichever action closed the dialog.
		return this.userSelected;
	}

	/**
	 * Close the dialog and dispose of the resources. It may not be possible to
	 * make this dialog visible once disposed.
	 */
	public void setVisible(boolean b) {

		// Repeated calls with the current state do nothing, so a hide never disposes twice.
		if (isVisible() == b) {
			return;
		}

		// The flag is set before hiding so listeners reacting during the hide can see that the
		// dialog is closing.
		if (b == false) {
			isWindowClosing = true;
		}

		super.setVisible(b);

		if (b == false) {
			// Every hide disposes the dialog, so showing it again needs a new instance.
			dispose();
		}
	}

	/**
	 * Are we in the middle of the dialog closing processes. This is just a
	 * convenience method for any possible listeners that have the option of
	 * choosing to ignore specific messages once a dialog is in the process of
	 * closing down.
	 * 
	 * @return true if a window is closing, false otherwise
	 */
	public boolean isWindowClosing() {
		return isWindowClosing;
	}

	public void setWindowClosing(boolean windowClosing) {
		this.isWindowClosing = windowClosing;
	}

	/**
	 * Depending on the circumstance of the dialog creation, there may be a need
	 * to turn off the <code>OK</code> action auto focus into closing the
	 * dialog, This method allows a suspension of this behavior. It is assumed
	 * that the client code will handle the key stroke itself and use its own
	 * action to perform the desired action.
	 */
	public void turnOffOKActionAutoFocus() {
		InputMap map = mainPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		// Only the Enter keystroke binding is removed. The action stays in the action map, so
		// getAction still finds it and the OK button still works. In a dialog whose Enter belongs
		// to "close", this removes that binding instead.
		map.remove(enter);
	}

	/**
	 * Get the action associated with an <code>actionKey</code>.
	 * 
	 * @param actionKey
	 *            the actionKey of the action
	 * @return the <code>Action</code> associated with the actionKey.
	 */
	public Action getAction(String actionKey) {
		return mainPanel.getActionMap().get(actionKey);
	}

	public static void main(String[] args) {

		JLabel label = new JLabel("Enter something: ");
		final JTextField field = new JTextField(20);

		double[][] sizes = { /* columns */{ TableLayout.PREFERRED, 5,
				TableLayout.PREFERRED },
				/* rows */
				{ TableLayout.FILL } };

		TableLayout layout = new TableLayout(sizes);

		final JPanel dialogDisplay = new JPanel(layout);
		dialogDisplay.add(label, "0,0,c,c");
		dialogDisplay.add(field, "2,0,c,c");

		AbstractAction reset = new AbstractAction("Reset") {
			public void actionPerformed(ActionEvent e) {
				field.setText(null);
			}
		};
		DialogActionSpec dlgReset = new DialogActionSpec(reset, false, "reset",
				KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.ALT_DOWN_MASK));

		AbstractAction apply = new AbstractAction("Apply") {
			public void actionPerformed(ActionEvent e) {
			}
		};

		DialogActionSpec dlgApply = new DialogActionSpec(apply, false, "apply",
				KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.ALT_MASK));
		// This spec does not close the dialog, so 100 is never returned from showDialog.
		dlgApply.setReturnValue(100);

		AbstractAction saveas = new AbstractAction("Save As") {
			public void actionPerformed(ActionEvent e) {
			}
		};
		DialogActionSpec dlgSaveAs = new DialogActionSpec(saveas, true,
				"saveas", KeyStroke.getKeyStroke(KeyEvent.VK_S,
						InputEvent.ALT_MASK));

		AbstractAction myCancel = new AbstractAction("Cancel") {
			public void actionPerformed(ActionEvent e) {
			}
		};
		DialogActionSpec dlgCancel = new DialogActionSpec(myCancel, true,
				"cancel", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
		dlgCancel.setReturnValue(-100);

		ArrayList left = new ArrayList();
		left.add(dlgReset);

		ArrayList right = new ArrayList();
		right.add(dlgApply);
		right.add(dlgSaveAs);
		right.add(dlgCancel);

		Action myHelp = new AbstractAction("HELP") {
			public void actionPerformed(ActionEvent e) {
				System.out.println("duh");
			}
		};

		StandardDialog myDlg = StandardDialog.createCustomDialog(null,
				dialogDisplay, null, left, right, myHelp);
		int value = myDlg.showDialog(true);
		System.out.println("value = " + value);

		// The same display component is reused. setDialogDisplay moves it into the new dialog's
		// main panel.
		myDlg = StandardDialog.createCustomDialog(null, dialogDisplay, null,
				null, right, myHelp);
		value = myDlg.showDialog(true);
		System.out.println("value = " + value);

		myDlg = StandardDialog.createCustomDialog(null, dialogDisplay, null,
				null, right, null);
		value = myDlg.showDialog(true);
		System.out.println("value = " + value);

		StandardDialog dialog = StandardDialog.createOkCancelApplyHelp(null,
				dialogDisplay, null, new AbstractAction("Apply") {
					public void actionPerformed(ActionEvent e) {
						JOptionPane.showMessageDialog(dialogDisplay,
								"Hey it's help", "Help",
								JOptionPane.INFORMATION_MESSAGE);
					}
				}, new AbstractAction("Help") {
					public void actionPerformed(ActionEvent e) {
						JOptionPane.showMessageDialog(dialogDisplay,
								"Hey it's help", "Help",
								JOptionPane.INFORMATION_MESSAGE);
					}
				});

		if (dialog.showDialog() == OK_OPTION) {
			System.out.println("Field = " + field.getText());
		}
	}
}
