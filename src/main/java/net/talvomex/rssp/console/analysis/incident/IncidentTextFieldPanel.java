/*
 * Titled panel holding a single text field used to filter one observance column by text.
 * Construction builds the layout and border, then loadData pre-fills the field from the view's
 * saved site filter when it holds a single IN or LIKE condition. isInputValid rejects lone
 * wildcards and text matching a fixed pattern, while hasInput reports only whether any non-blank
 * text is present. Key and focus listeners are forwarded to the text field.
 */
package net.talvomex.rssp.console.analysis.incident;

import info.clearthought.layout.TableLayout;

import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.AdvancedFilterStrategy;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterData;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.SiteFilter;
import net.talvomex.rssp.entity.SiteFilterStrategy;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

public class IncidentTextFieldPanel extends JPanel {

	private JTextField textField;

	private ObservanceColumn columnName;
	
	private AdvancedFilterStrategy strategy;

	private PersistenceView persistenceView;

	
	public IncidentTextFieldPanel(ObservanceColumn columnName, PersistenceView view) {

		this.columnName = columnName;
		this.persistenceView = view;
		
		strategy = new SiteFilterStrategy();

		
		initPanel();
	}

	private void initPanel() {

		textField = new JTextField();
		double border = 5;
		// A 5-unit margin column on each side of a filling middle column, and a 5-unit top margin
		// row above a preferred-height row; cell "1,1" is the middle column of the second row.
		double[][] sizes = { { border, TableLayout.FILL, border }, // Columns
				{ border, TableLayout.PREFERRED } }; // Rows

		setLayout(new TableLayout(sizes));

		add(textField, "1,1");

		Border etchedBorder = BorderFactory.createEtchedBorder();
		Border titledBorder = BorderFactory.createTitledBorder(etchedBorder, columnName.getI18nName());
		setBorder(titledBorder);
		
		loadData(persistenceView);
		
	}

	@Override
	public void addKeyListener(KeyListener keyListener) {
		textField.addKeyListener(keyListener);
	}

	/**
	 * Matches the synchronized signature of Component.addFocusListener but sends the listener to
	 * the text field instead of the panel.
	 */
	@Override
	public synchronized void addFocusListener(FocusListener focusListener) {
		textField.addFocusListener(focusListener);
	}
	
	public JTextField getTextField() {
		return this.textField;
	}

	public boolean isInputValid() {

		String theText = textField.getText();

		// Only an exact "*" or "%" is rejected; "a*" passes this test because equals compares the
		// whole text.
		if (theText.equals("*") || theText.equals("%"))
			return false;

		// Reject quotes, SQL comment markers and their URL-encoded forms
		Pattern pattern = Pattern.compile("(\\%27)|(\\')|(\\-\\-)|(\\%23)|(#)", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(theText);
		boolean matchFound = matcher.find();
		if (matchFound)
			return false;

		return true;
	}

	public String getInvalidInputMessage() {
		return I18n.getInstance().getI18n("IncidentTextFieldPanel.InvalidText");
	}
	public boolean isAdvanced(Filter f) {
		return strategy.isAdvanced(f);
	}
	
	public boolean hasInput() {
		// Whitespace-only text counts as no input; this check is independent of isInputValid.
		return textField.getText().trim().length() > 0;

	}
	
	/**
	 * Public, so it can be called again later to reload the field from a view; anything other than
	 * a single IN or LIKE condition leaves the field empty.
	 */
	public void loadData(PersistenceView view) {
		
		// Load the data from the persistence view
		Filter filter = view.getFilter(columnName.getDatabaseName());
		
		// If advanced filter just clear the field
		if (isAdvanced(filter)) {
			textField.setText("");
			return;
		}
		
		// Site filter only
		if (filter != null ) {
			List<FilterData> filterDataList = filter.getFilterData();
			if (filterDataList.isEmpty() == false) {
				if (filterDataList.size() == 1) {
					FilterData data = filterDataList.get(0);
					List<AnalysisDimensionInfo> info = data.getDataList();
					if (data.getOperation().equals("IN") || data.getOperation().equals("LIKE")) {
						// The first value must be a String, or the cast throws; it is passed
						// through SiteFilter.wrapSpacesInString before being shown.
						textField.setText(SiteFilter.wrapSpacesInString((String)info.get(0).getValue()));
						return;
					}
				}
			}
		}	
		textField.setText("");
	}

}
