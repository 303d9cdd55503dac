package net.talvomex.rssp.console.command;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.repository.RepositoryItemStrategy;
import net.talvomex.rssp.console.repository.RepositoryItemTable;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * Provides a {@link JOptionPane} style reusable panel to make it easy to choose a 
 * {@link RepositoryItem} from a repository.
 */
public class RepositoryItemChooserPanel extends JPanel {

	TabContext context;
	RepositoryItemTable table;

	public RepositoryItemChooserPanel(TabContext context, final RepositoryItemStrategy strategy) {
		this.context = context;

		// Runs before the verifier is installed, so subclasses overriding init already have the
		// table built.
		init(context, strategy);

		setBorder(BorderFactory.createEmptyBorder());
		setInputVerifier(new InputVerifier() {
			@Override
			public boolean verify(JComponent input) {
				// Exactly one row must be selected; zero selected rows reports a missing
				// selection.
				if (table.getSelectedRowCount() != 1) {
					String message = I18n.getInstance().getI18n("RepositoryItemChooserPanel.missingSelection", new Object[] {strategy.getTitle()} );
					String title = I18nCommon.ERROR.getString();					
					JOptionPaneMultiLine.showMessageDialog(getTopLevelAncestor(), message, title, JOptionPane.ERROR_MESSAGE);
					return false;
				} else if (table.getSelectedRepositoryItem().isValid() == false) {
					String message = I18n.getInstance().getI18n("RepositoryItemChooserPanel.invalidSelection", new Object[] {strategy.getTitle()} );
					String title = I18nCommon.ERROR.getString();					
					JOptionPaneMultiLine.showMessageDialog(getTopLevelAncestor(), message, title, JOptionPane.ERROR_MESSAGE);
					return false;
				} else {
					return true;
				}
			}
		});

	}

	protected void init(TabContext context, RepositoryItemStrategy strategy) {
		table = new RepositoryItemTable(context, strategy);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setPreferredSize(new Dimension(575, 350));
		try {
			// A service failure is shown to the user and leaves the panel with whatever the table
			// held.
			table.updateModel();
		}
		catch (ServiceException e) {
			context.showError(e);
		}

		// Deferred so column sizing happens after the table has been laid out and has data.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				table.resizeToBestFit();
			}			
		});
		double[][] sizes = getSizes();
		// Replaced after init by the empty border set in the constructor.
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		this.setLayout(new TableLayout(sizes));
		add(table, "0 0");
	}	

	/**
	 * Allows subclasses to override the table layout to add other controls.
	 * @return sizes array suitable for  {@link TableLayout}
	 */
	protected double[][] getSizes() {
		// One column and one row that fill the panel; the table sits at cell 0 0.
		return new double[][] { { TableLayout.FILL }, { TableLayout.FILL } };
	}

	/**
	 * Gets the selected {@link RepositoryItem} from the table.
	 */
	public RepositoryItem getSelectedRepositoryItem() {
		return table.getSelectedRepositoryItem();
	}

	/**
	 * Sets the selected {@link RepositoryItem} in the table
	 * @param repositoryItem may be null for none
	 */
	public void setSelectedRepositoryItem(RepositoryItem repositoryItem) {
		// Null leaves the current selection unchanged rather than clearing it.
		if (repositoryItem != null) {
			table.selectItem(repositoryItem);
		}
	}

	/**
	 * Updates the model from the service
	 */
	public void updateModel() {
		try {
			table.updateModel();
		}
		catch (ServiceException e) {
			context.showError(e);
		}
	}

}
