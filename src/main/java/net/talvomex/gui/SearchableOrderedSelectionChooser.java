/*
 * Puts a search field above an OrderedSelectionChooser and serves as that chooser's
 * SelectionFilter. Pressing Enter in the field runs doSearch. For non-empty text, doSearch sets
 * this filter and a title naming the search. For empty text, it removes the filter and restores
 * the plain title. Either way it then asks the chooser to refresh its available items, and
 * filterItems keeps the items whose lowercased display text contains the lowercased search.
 */
package net.talvomex.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.gui.i18n.I18n;
import net.talvomex.util.StringUtil;

public class SearchableOrderedSelectionChooser extends JPanel implements SelectionFilter {

	public static interface TextRenderer {
		public String getText(Object value);
	}

	private OrderedSelectionChooser chooser;
	private JTextField searchInput;

	private String searchString = "";

	public SearchableOrderedSelectionChooser(OrderedSelectionChooser chooser) {
		this.chooser = chooser;

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		searchInput = new JTextField(20);

		doSearchLayout();
		installSearchListener();
	}

	protected void doSearch() {
		searchString = searchInput.getText();
		if (StringUtil.isNullOrEmpty(searchString)) {
			chooser.setSelectionFilter(null);
			chooser.setAvailableItemsTitle(I18n.getInstance().getString("UI.Available"));
		} else {
			chooser.setSelectionFilter(this);
			// The title shows the text as typed; searchString is lowercased only afterwards,
			// before the refresh that calls filterItems.
			chooser.setAvailableItemsTitle(I18n.getInstance().getString("UI.AvailableMatched", new String[] { searchString }));

		}

		// Update display
		searchString = searchString.toLowerCase();
		chooser.updateViewableAvailableItems();
	}

	/**
	 * A plain case-sensitive substring test. Callers pass both strings lowercased, so "ap" matches
	 * "grape".
	 */
	protected boolean stringMatches(String textValue, String searchString) {
		return textValue.indexOf(searchString) >= 0;
	}

	private boolean objectMatches(Object listValue, String searchString) {
		// Get string
		String textValue = chooser.getAvailableDisplayText(listValue);
		return stringMatches(textValue.toLowerCase(), searchString);
	}

	private void installSearchListener() {
		searchInput.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doSearch();
			}
		});
	}

	private void doSearchLayout() {
		JPanel searchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		searchPanel.add(new JLabel(I18n.getInstance().getString("UI.Search")));
		searchPanel.add(searchInput);

		add(searchPanel, BorderLayout.NORTH);
		add(chooser, BorderLayout.CENTER);

	}

	/**
	 * Returns a new list in the input's order. For the search "ap", items shown as "Apple", "Pear"
	 * and "Grape" keep Apple and Grape.
	 */
	public Collection filterItems(Collection allItems) {
		List newSelected = new ArrayList();
		Iterator iterator = allItems.iterator();
		while (iterator.hasNext()) {
			Object o = iterator.next();
			if (objectMatches(o, searchString))
				newSelected.add(o);
		}
		return newSelected;
	}


}
