/*
 * Shows a search field in the status bar and passes its text to the active content as a
 * quick-search term. Each key release calls triggerSearch, which acts only when the text differs
 * from lastSearchTerm. It then resolves the window's active controller, either directly or through
 * a tree controller's right-hand content, to a QuickSearch. restoreState re-syncs the field text
 * and enabled state from that controller, and ClearAction empties the field and pushes the empty
 * term.
 */
package net.talvomex.rssp.console.statusbar;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JTextField;

import net.talvomex.gui.search.QuickSearch;
import net.talvomex.rssp.console.CloseableTabButton;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.console.grouping.TreeController;

@SuppressWarnings("serial")
public class SearchPanel extends Box {
	protected JTextField search;
	protected WindowContext context;
	protected CloseableTabButton clearButton;
	/**
	 * Last text pushed or compared; starts null, so the first comparison always counts as a
	 * change.
	 */
	protected String lastSearchTerm = null;

	public SearchPanel(WindowContext context) {
		super(BoxLayout.LINE_AXIS);
		this.context = context;
		setBorder(BorderFactory.createEmptyBorder(0, 2, 3, 0));

		search = new JTextField(27);
		// The placeholder is the localized label itself, so the mouse listener below compares the
		// text against that same string.
		setDefaultSearchText();

		search.addMouseListener(new MouseListener() {
			public void mouseEntered(MouseEvent me) {}
			public void mouseExited(MouseEvent me) {}
			public void mousePressed(MouseEvent me) {}
			public void mouseReleased(MouseEvent me) {}

			public void mouseClicked(MouseEvent me) {
				// Clearing happens only when the text exactly equals the label, so a click leaves
				// any other text in place.
				if (search.isEnabled() && search.getText().equals(I18n.getInstance().getI18n("statusbar.search.label"))) {
					search.setText("");
				}
			}
		});
		search.addKeyListener(new KeyAdapter(){
			public void keyTyped(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {}
			public void keyReleased(KeyEvent e) {
				triggerSearch();
			}
		});
		add(search);
		add(Box.createHorizontalStrut(5));
		clearButton = new CloseableTabButton(new ClearAction(search), true);
		clearButton.setEnabled(true);
		add(clearButton);
		add(Box.createHorizontalStrut(5));
		// Starts disabled; only restoreState enables it, once it finds a searchable controller.
		enableSearch(false);
	}

	/**
	 * Has a side effect: it records the current text as lastSearchTerm, so a second call with
	 * unchanged text returns false.
	 */
	private boolean textChanged() {
		if (!search.getText().equals(lastSearchTerm)) {
			lastSearchTerm = search.getText();
			return true;
		}
		return false;
	}

	protected void setDefaultSearchText() {
		search.setText(I18n.getInstance().getI18n("statusbar.search.label"));
	}

	protected void triggerSearch() {
		if (textChanged()) {
			// A null result means the active content cannot be searched, and the term is dropped.
			QuickSearch quickSearch = isSearchable(context.getActiveContentController());
			if (quickSearch != null) {
				quickSearch.setSearchTerm(search.getText());
			}
		}
	}

	public String getSearchText() {
		return search.getText();
	}

	public void restoreState(ContentController contentController) {
		QuickSearch quickSearch = isSearchable(context.getActiveContentController());
		if (quickSearch != null) {
			enableSearch(true);
			// If the controller already holds a term, it is copied into the field and re-pushed;
			// otherwise the placeholder is shown.
			String searchTerm = quickSearch.getSearchTerm();
			if (searchTerm != null && !searchTerm.equals(null)) {
				search.setText(quickSearch.getSearchTerm());
				triggerSearch();
			} else {
				setDefaultSearchText();
			}
		} else {
			enableSearch(false);
			setDefaultSearchText();
		}
	}

	protected void enableSearch(boolean enable) {
		search.setEnabled(enable);
		clearButton.setEnabled(enable);
	}

	/**
	 * Looks one level into a tree controller; returns null for null input or any other controller
	 * type.
	 */
	protected QuickSearch isSearchable(ContentController contentController) {
		if (contentController instanceof QuickSearch) {
			return (QuickSearch) contentController;
		} else if (contentController instanceof TreeController) {
			ContentController rightHandController = ((TreeController) contentController).getContentController();
			if (rightHandController instanceof QuickSearch) {
				return (QuickSearch) rightHandController;
			}
		}
		return null;
	}

	public class ClearAction extends AbstractAction {
		protected JTextField searchField;
		
		public ClearAction(JTextField searchField) {
			this.searchField = searchField;
			putValue(Action.NAME, "Clear search");
		}
		
		public void actionPerformed(ActionEvent e) {
			// Recording the old text first makes the cleared field count as a change. For example,
			// "abc" is recorded, then "" differs, so "" is pushed; an already empty field pushes
			// nothing.
			lastSearchTerm = searchField.getText();
			searchField.setText("");
			triggerSearch();
		}
	}
}
