/*
 * Panel that shows one observance column as a label beside a combo box. The constructor stores the
 * column and view, creates the site filter strategy and builds the layout, ending with loadData.
 * loadData returns early when the saved filter is advanced and otherwise looks up the column's
 * saved filter data. isInputValid and hasInput return true unconditionally, and key listeners are
 * forwarded to the combo box.
 */
package net.talvomex.rssp.console.analysis.incident;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.gui.SwingUtils;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.AdvancedFilterStrategy;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterData;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.SiteFilterStrategy;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

public class IncidentObservancePanel extends JPanel {

	private JComboBox observanceField;

	private PersistenceView persistenceView;

	private ObservanceColumn column;

	private AdvancedFilterStrategy strategy;

	public IncidentObservancePanel(ObservanceColumn column, PersistenceView view) {

		this.column = column;
		this.persistenceView = view;
		
		// Created before initPanel because loadData, called at its end, uses isAdvanced.
		strategy = new SiteFilterStrategy();			

		initPanel(view);
	}

	private void initPanel(PersistenceView view) {

		Insets insets = new Insets(0, 5, 0, 0);

		observanceField = new JComboBox();
		observanceField.setPreferredSize(new Dimension(150, 19));

		setLayout(new GridBagLayout());

		SwingUtils.addUsingConstraints(new JLabel(column.getI18nName()), this, 0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, 0, 0, insets);
		// Weight 1.0 on the combo box and 0.0 on the label lets the combo take all extra width.
		SwingUtils.addUsingConstraints(observanceField, this, 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, 0, 0, insets);


		loadData(view);
	}

	private void loadData(PersistenceView persistenceView) {

		// Load the data from the persistence view
		Filter filter = persistenceView.getFilter(column.getDatabaseName());
		
		// If advanced filter do nothing
		if (isAdvanced(filter)) {
			return;
		}
		
		// Site filter only
		if (filter != null ) {
			List<FilterData> filterDataList = filter.getFilterData();
			if (filterDataList.isEmpty() == false) {
				if (filterDataList.size() == 1) {
					FilterData data = filterDataList.get(0);
					data.getDataList();
				}
			}
		}
		
	}

	/**
	 * Only the combo box receives key events; addFocusListener is not overridden here, so focus
	 * listeners still attach to the panel itself.
	 */
	@Override
	public void addKeyListener(KeyListener keyListener) {
		observanceField.addKeyListener(keyListener);
	}

	public JComboBox getObservanceField() {
		return this.observanceField;
	}

	public boolean isInputValid() {
		return true;
	}

	/**
	 * Returns the same localized text every time, whatever was entered.
	 */
	public String getInvalidInputMessage() {
		return I18n.getInstance().getI18n("AnalysisPanelFilterView.InvalidObservances");
	}
	public boolean hasInput() {

		boolean hasInput = true;

		return hasInput;
	}
	public boolean isAdvanced(Filter f) {
		return strategy.isAdvanced(f);
	}
}
