/*
 * Shows a legal message in a dialog and reports whether the user accepted it. acknowledge sizes a
 * read-only, word-wrapping text area with TextDimensionCounter and puts it in a scroll pane with a
 * shadow border. It then builds either an accept/cancel pair or a single close action, shows the
 * dialog and turns the selected return value into a boolean. When acceptance is not required, the
 * result is true whichever way the dialog closes. main runs this on a sample license text under
 * the system look and feel.
 */
package net.talvomex.rssp.console.grouping;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.talvomex.gui.DialogActionSpec;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.LegalAcknowledgmentData;

public class LegalAcknowledgmentImpl implements LegalAcknowledgment, Serializable {
	private boolean requireAcceptance;
	private String legalMessage;

	/**
	 * Estimates the rows and columns the text area should ask for, counting characters per line
	 * and splitting any line longer than MAX_COLUMN into MAX_COLUMN-wide chunks.
	 */
	class TextDimensionCounter {
		public int columns = 0;
		public int rows = 0;

		/**
		 * Widest column count reported; any line that needs more than one chunk pins columns to
		 * this value.
		 */
		private int MAX_COLUMN = 125;

		/**
		 * Resets both counts first, so one counter can be reused, then passes each
		 * newline-separated line to countEntry. A trailing newline produces a final zero-length
		 * entry, which adds no rows. An empty string gives rows 0 and columns 0, and a null text
		 * throws from text.length().
		 */
		public void count(final String text) {
			rows = 0;
			columns = 0;
			int col = 0;
			final int textLength = text.length();
			int nextOffset;
			int offset = 0;
			while (true) {
				nextOffset = text.indexOf("\n", offset);
				if (nextOffset == -1) {
					countEntry(textLength - offset);
					return;
				}
				countEntry(nextOffset - offset);
				offset = nextOffset + 1;
			}
		}

		/**
		 * Works out how many display rows one line takes. For example, 300 characters gives 175
		 * after one subtraction and 50 after a second, so x is 2, and the leftover 50 makes x 3; x
		 * above 1 sets columns to 125 and rows grows by 3. An 80-character line gives x 1 and
		 * raises columns to 80 only if it was smaller. A zero-length line adds no rows.
		 */
		private void countEntry(int length) {
			int x = 0;
			while (length > MAX_COLUMN) {
				length -= MAX_COLUMN;
				++x;
			}
			if (length > 0)
				++x;
			if (x > 1)
				columns = MAX_COLUMN;
			else if (length > columns)
				columns = length;

			rows += x;
		}
	}

	/**
	 * Acceptance defaults to not required, so acknowledge shows only a close button and always
	 * returns true.
	 */
	public LegalAcknowledgmentImpl(final String legalMessage) {
		this(false, legalMessage);
	}

	public LegalAcknowledgmentImpl(final boolean requireAcceptance, final String legalMessage) {
		this.requireAcceptance = requireAcceptance;
		this.legalMessage = legalMessage;
	}

	/**
	 * Copies the flag and message from the data object, which must be non-null.
	 */
	public LegalAcknowledgmentImpl(LegalAcknowledgmentData data) {
		this(data.requireAcceptance, data.message);
	}

	/**
	 * Returns true when acceptance is not required. Otherwise it returns true only if the dialog
	 * reports 1, the accept action's value; cancel's 2 or any other value gives false.
	 */
	public boolean acknowledge(final Component parent) {

		final TextDimensionCounter dc = new TextDimensionCounter();

		dc.count(legalMessage);

		final JTextArea agreementText = new JTextArea(legalMessage);
		// Popup menu removed, editing and focus disabled, so the message can only be read and
		// scrolled.
		agreementText.setComponentPopupMenu(null);
		agreementText.setInheritsPopupMenu(false);
		agreementText.setEditable(false);
		agreementText.setFocusable(false);
		// Word wrapping keeps lines inside the column hint instead of widening the area.
		agreementText.setLineWrap(true);
		agreementText.setWrapStyleWord(true);
		agreementText.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// The counter's column and row hints set the text area's preferred size, which sizes the
		// dialog.
		agreementText.setColumns(dc.columns);
		agreementText.setRows(dc.rows);

		// 20 and 30 are the Swing scroll pane constants for a vertical and a horizontal scroll bar
		// shown only as needed.
		final JScrollPane scrollPane = new JScrollPane(agreementText, 20, 30);
		scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 3, 0, 3), new ShadowBorder()));

		StandardDialog agreementDialog = null;
		if (requireAcceptance)
			agreementDialog = StandardDialog.createCustomDialog(parent, scrollPane, null, null, createAcceptCancelActions(), null);
		else
			agreementDialog = StandardDialog.createCustomDialog(parent, scrollPane, null, null, createCloseAction(), null);
		final int selection = agreementDialog.showDialog(true);

		// 1 is the return value of the accept action
		return (requireAcceptance ? selection == 1 : true);
	}

	/**
	 * Builds one accept-labelled action bound to Enter. Its return value 9 is never compared,
	 * because acknowledge ignores the selection when acceptance is not required.
	 */
	private ArrayList<DialogActionSpec> createCloseAction() {
		final ArrayList<DialogActionSpec> dlgActions = new ArrayList<DialogActionSpec>();
		final Action acceptAction = new AbstractAction(I18n.getInstance().getI18n("net.talvomex.rssp.console.grouping.LegalAcknowledgmentImpl.acceptOption")) {
			public void actionPerformed(final ActionEvent e) {
			}
		};

		final DialogActionSpec dlgAccept = new DialogActionSpec(acceptAction, true, "accept", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
		dlgAccept.setReturnValue(9);
		dlgActions.add(dlgAccept);
		return dlgActions;
	}

	/**
	 * Builds accept (Enter, return value 1) and cancel (Escape, return value 2). The 1 must match
	 * the comparison in acknowledge, or accepting would be reported as a refusal.
	 */
	private ArrayList<DialogActionSpec> createAcceptCancelActions() {
		final ArrayList<DialogActionSpec> dlgActions = new ArrayList<DialogActionSpec>();
		final Action acceptAction = new AbstractAction(I18n.getInstance().getI18n("net.talvomex.rssp.console.grouping.LegalAcknowledgmentImpl.acceptOption")) {
			public void actionPerformed(final ActionEvent e) {
			}
		};

		final DialogActionSpec dlgAccept = new DialogActionSpec(acceptAction, true, "ok", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
		dlgAccept.setReturnValue(1);
		dlgActions.add(dlgAccept);

		final Action cancelAction = new AbstractAction(I18n.getInstance().getI18n("net.talvomex.rssp.console.grouping.LegalAcknowledgmentImpl.cancelOption")) {
			public void actionPerformed(final ActionEvent e) {
			}
		};

		final DialogActionSpec dlgCancel = new DialogActionSpec(cancelAction, true, "cancel", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
		dlgCancel.setReturnValue(2);
		dlgActions.add(dlgCancel);

		return dlgActions;
	}

	/**
	 * Stand-alone demo that shows a long multi-paragraph message requiring acceptance and prints
	 * the result.
	 */
	public static void main(final String[] args) throws IllegalAccessException, UnsupportedLookAndFeelException, InstantiationException, ClassNotFoundException {
		final String eula = "International Program License Agreement\n" + "\n" + "Part 1 - General Terms\n" + "\n"
				+ "BY DOWNLOADING, INSTALLING, COPYING, ACCESSING, CLICKING ON AN \"ACCEPT\" BUTTON, OR OTHERWISE USING THE PROGRAM, LICENSEE AGREES TO THE TERMS OF THIS AGREEMENT. IF YOU ARE ACCEPTING THESE TERMS ON BEHALF OF LICENSEE, YOU REPRESENT AND WARRANT THAT YOU HAVE FULL AUTHORITY TO BIND LICENSEE TO THESE TERMS. IF YOU DO NOT AGREE TO THESE TERMS,\n" + "\n"
				+ "- DO NOT DOWNLOAD, INSTALL, COPY, ACCESS, CLICK ON AN \"ACCEPT\" BUTTON, OR USE THE PROGRAM; AND\n" + "\n"
				+ "- PROMPTLY RETURN THE UNUSED MEDIA, DOCUMENTATION, AND PROOF OF ENTITLEMENT TO THE PARTY FROM WHOM IT WAS OBTAINED FOR A REFUND OF THE AMOUNT PAID. IF THE PROGRAM WAS DOWNLOADED, DESTROY ALL COPIES OF THE PROGRAM.\n" + "\n"
				+ "1. Definitions\n" + "\n"
				+ "\"Authorized Use\" - the specified level at which Licensee is authorized to execute or run the Program. That level may be measured by number of users, millions of service units (\"MSUs\"), Processor Value Units (\"PVUs\"), or other level of use specified by IBM.\n" + "\n"
				+ "\"IBM\" - International Business Machines Corporation or one of its subsidiaries.\n" + "\n"
				+ "\"License Information\" (\"LI\") - a document that provides information and any additional terms specific to a Program. The Program's LI is available at www.ibm.com/software/sla. The LI can also be found in the Program's directory, by the use of a system command, or as a booklet included with the Program.\n" + "\n"
				+ "\"Program\" - the following, including the original and all whole or partial copies: 1) machine-readable instructions and data, 2) components, files, and modules, 3) audio-visual content (such as images, text, recordings, or pictures), and 4) related licensed materials (such as keys and documentation).\n" + "\n"
				+ "\"Proof of Entitlement\" (\"PoE\") - evidence of Licensee's Authorized Use. The PoE is also evidence of Licensee's eligibility for warranty, future update prices, if any, and potential special or promotional opportunities. If IBM does not provide Licensee with a PoE, then IBM may accept as the PoE the original paid sales receipt or other sales record from the party (either IBM or its reseller) from whom Licensee obtained the Program, provided that it specifies the Program name and Authorized Use obtained.\n" + "\n";
		// The system look and feel is installed before any component is created, so the dialog
		// uses it.
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		LegalAcknowledgmentImpl ack = new LegalAcknowledgmentImpl(true, eula);
		// A null parent means the dialog has no owner component.
		boolean acknowledgmentResult = ack.acknowledge(null);
		System.out.println("Acknowledge returned: " + acknowledgmentResult);
	}
}
