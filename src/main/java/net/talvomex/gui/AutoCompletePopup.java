package net.talvomex.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Offers, while the user types into a text field, the entries of a list whose text starts with
 * what is typed (regardless of case). Down moves into the offers, Enter or a click takes one, Escape
 * closes them.
 */
public class AutoCompletePopup {

	private static final int VISIBLE_ROWS = 8;

	private final JTextField field;

	private List autoCompleteList;

	private final ListDataModel matches = new ListDataModel();

	private final JList matchList = new JList(matches);

	private final JPopupMenu popup = new JPopupMenu();

	/** Set while the field's text is set from an offer, so that no new offers are made. */
	private boolean completing;

	public AutoCompletePopup(JTextField field, List autoCompleteList) {
		this.field = field;
		this.autoCompleteList = autoCompleteList;

		matchList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		matchList.setFocusable(false);
		popup.setFocusable(false);
		popup.add(new JScrollPane(matchList));

		field.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				textChanged();
			}

			public void removeUpdate(DocumentEvent e) {
				textChanged();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		matchList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				complete();
			}
		});

		field.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "autoCompleteDown");
		field.getActionMap().put("autoCompleteDown", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (popup.isVisible()) {
					int next = Math.min(matchList.getSelectedIndex() + 1, matches.size() - 1);
					matchList.setSelectedIndex(next);
					matchList.ensureIndexIsVisible(next);
				}
			}
		});
		field.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "autoCompleteUp");
		field.getActionMap().put("autoCompleteUp", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (popup.isVisible() && matchList.getSelectedIndex() > 0) {
					int previous = matchList.getSelectedIndex() - 1;
					matchList.setSelectedIndex(previous);
					matchList.ensureIndexIsVisible(previous);
				}
			}
		});
		field.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "autoCompleteHide");
		field.getActionMap().put("autoCompleteHide", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				hidePopup();
			}
		});
		// Enter takes the chosen offer when the offers are shown, else does what it did before
		final Object enterKey = field.getInputMap(JComponent.WHEN_FOCUSED).get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
		field.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "autoCompleteEnter");
		field.getActionMap().put("autoCompleteEnter", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (popup.isVisible() && matchList.getSelectedIndex() >= 0) {
					complete();
				} else if (enterKey != null && field.getActionMap().get(enterKey) != null) {
					field.getActionMap().get(enterKey).actionPerformed(e);
				}
			}

			public boolean isEnabled() {
				return (popup.isVisible() && matchList.getSelectedIndex() >= 0)
						|| (enterKey != null && field.getActionMap().get(enterKey) != null && field.getActionMap().get(enterKey).isEnabled());
			}
		});
	}

	public List getAutoCompleteList() {
		return autoCompleteList;
	}

	public void setAutoCompleteList(List autoCompleteList) {
		this.autoCompleteList = autoCompleteList;
	}

	public void hidePopup() {
		popup.setVisible(false);
	}

	private void textChanged() {
		if (completing) {
			return;
		}
		// the document is not to be read while it notifies
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				showMatches();
			}
		});
	}

	private void showMatches() {
		String text = field.getText().toLowerCase();
		matches.clear();
		if (text.length() > 0) {
			for (Iterator it = autoCompleteList.iterator(); it.hasNext();) {
				Object entry = it.next();
				String entryText = String.valueOf(entry);
				if (entryText.toLowerCase().startsWith(text) && !entryText.equalsIgnoreCase(text)) {
					matches.add(entry);
				}
			}
		}
		if (matches.isEmpty() || !field.isShowing()) {
			hidePopup();
			return;
		}
		matchList.setVisibleRowCount(Math.min(VISIBLE_ROWS, matches.size()));
		popup.setPreferredSize(null);
		popup.setPopupSize(field.getWidth(), popup.getPreferredSize().height);
		popup.show(field, 0, field.getHeight());
	}

	private void complete() {
		Object chosen = matchList.getSelectedValue();
		if (chosen != null) {
			completing = true;
			try {
				field.setText(String.valueOf(chosen));
			} finally {
				completing = false;
			}
		}
		hidePopup();
	}
}
