package net.talvomex.rssp.console.license;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.ColumnGroup;
import net.talvomex.gui.GroupableTableHeader;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.MultiLineHeaderRenderer;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.TableScrollPane;
import net.talvomex.rssp.cml.licensingservice.LicenseSummaryStat;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.export.BasicFileFilter;
import net.talvomex.rssp.console.export.CSVFileExporter;
import net.talvomex.rssp.console.export.DataExportSource;
import net.talvomex.rssp.console.export.DataExporter;
import net.talvomex.rssp.console.export.DataExportingException;
import net.talvomex.rssp.console.export.HTMLFileExporter;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.i18n.I18nCommon;

/**
 * Panel showing the license summary table, with an export button.
 *
 */
public class AgentLicenseSummaryPanel
	extends JPanel
	implements TableModelListener
{
	/**
	 * Custom model for the 'Summary" table
	 */
	private SensorLicenseStatsTableModel pooledViewTableModel;

	/**
	 * Table that summarizes the license statistics
	 */
	private EnhancedTable pooledViewTable;
	/**
	 * Button that exports the table data to a file
	 */
	private JButton exportButton;

	/*
	 * The last path used to save the file
	 */
	private static String lastFilePath = "";

	/**
	 * Renderer for the 'Summary" table
	 */
	private TableCellRenderer pooledViewTableCellRenderer;

	private LicenseController licenseController;
	private Component parentDlg;

	/**
	 * constructor
	 */
	public AgentLicenseSummaryPanel(LicenseController theController) {
		licenseController = theController;
		// Keeps keyboard focus off the panel itself so it goes to the table and buttons.
		setFocusable(false);
		// The table must be built before the buttons, because createActionButtons reads the
		// model's row count to set the initial enabled state.
		setupTable();
		JButton[] buttons = createActionButtons();
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		//Layout the components.
		setLayout(new BorderLayout(5, 5));
		// The scroll pane is sized to the table's preferred size, so the visible area is as wide
		// as all columns when auto-resize is off.
		Dimension d = pooledViewTable.getPreferredSize();
		add(
			new TableScrollPane(pooledViewTable, d).turnOffBorder().prefSize(d),
			BorderLayout.CENTER);
		//lay out the lower panel of controls...
		add(licenseController.createLowerPanel(buttons), BorderLayout.SOUTH);
	}

	/**
	 * Remember the "parent" dialog used for the export message
	 */
	public void setParentDlg(Component parentDlg) {
		this.parentDlg = parentDlg;
	}

	/**
	 * Called for changes in table data
	 */
	public void tableChanged(TableModelEvent e) {
		// The export button is only ever turned on here and is never turned off again. A later
		// change that empties the table leaves it enabled.
		if (pooledViewTableModel.getRowCount() > 0) {
			exportButton.setEnabled(true);
		}
	}

	/**
	 * Builds the button bar panel.
	 *
	 * @return Array of Buttons for button bar.
	 */
	private JButton[] createActionButtons() {
		//create the actions for buttons.
		Action[] actions = new AbstractAction[1];
		//Export the "Summary" table
		actions[0] = new AbstractAction(I18n.getInstance().getI18n("LicenseSummaryPanel.exportButtonText")) {

			public void actionPerformed(ActionEvent event) {
				exportSummaryTable();
			}

		};
		// The action starts disabled while the model is empty. tableChanged enables it once rows
		// arrive.
		if (pooledViewTableModel.getRowCount() < 1) {
			actions[0].setEnabled(false);
		}

		JButton[] buttons = new JButton[1];
		//Export Button
		exportButton = new JButton(actions[0]);
		buttons[0] = exportButton;

		return buttons;
	}

	/**
	 * Intialize the [license summary] table.
	 */
	private void setupTable() {
		pooledViewTableModel = new SensorLicenseStatsTableModel();
		pooledViewTableModel.addTableModelListener(this);
		// The header is replaced with a GroupableTableHeader so that updateColumnModel can cast
		// getTableHeader() to it and add the group headings.
		pooledViewTable = new EnhancedTable(pooledViewTableModel) {
			@Override
			protected JTableHeader createDefaultTableHeader() {

				MultiLineHeaderRenderer renderer = new MultiLineHeaderRenderer();
				GroupableTableHeader header = new GroupableTableHeader(columnModel);
				header.setDefaultRenderer(renderer);
				return header;
			}

		};
		// With auto-resize off, the columns keep their own widths and the scroll pane scrolls
		// horizontally instead of squeezing them.
		pooledViewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Group headers must be added after the columns exist. With no columns the call does
		// nothing.
		updateColumnModel();

		pooledViewTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		//setup custom Cell Renderer for the table
		setupSummaryTableCellRenderer();
		//Allow user to sort by column ascending/descending
		//with this setting rowIndices are lost
		pooledViewTable.setAutoCreateRowSorter(true);
		//Set initial sort on the first column
		List<RowSorter.SortKey> sortKeys = new ArrayList<>(); 
		// Column 0 is sorted ascending when the table opens. The view row order then differs from
		// the model order, so the renderer converts indexes.
		sortKeys.add(new RowSorter.SortKey(0, SortOrder.ASCENDING)); 
		pooledViewTable.getRowSorter().setSortKeys(sortKeys);
		
		// This runs last, after the sorter and renderers are installed.
		ContentController.updateTable(pooledViewTable, licenseController.getWindowContext());
	}

	/**
	 * Create the custom Cell Renderer that highlights rows whose usage
	 * exceeds the license limit or whose maintenance is expiring.
	 */
	private void setupSummaryTableCellRenderer() {
		// One renderer is shared by every column and is created only once, even when this method
		// runs again.
		if (pooledViewTableCellRenderer == null) {
			pooledViewTableCellRenderer = new RowHighlightCellRenderer() {
				@Override
				public Component getTableCellRendererComponent(
					JTable table,
					Object value,
					boolean isSelected,
					boolean hasFocus,
					int row,
					int column) {
					// Passing false for hasFocus suppresses the focus border on the one cell that
					// has focus.
					super.getTableCellRendererComponent(
						table,
						value,
						isSelected,
						false,
						row,
						column);
					// Selected rows keep the selection colours. Only unselected rows get the
					// warning colours.
					if (!isSelected) {
						// The view row must be mapped to the model row because the table is
						// sorted. Using the view row would colour the wrong stats.
						int actRow = pooledViewTable.convertRowIndexToModel(row);
						SensorLicenseStatsTableModel model =
						(SensorLicenseStatsTableModel) table.getModel();
						LicenseSummaryStat stats =
							(LicenseSummaryStat) model.getRow(actRow);
						// Red marks usage above the license limit, and it takes priority over the
						// maintenance colour.
						if (stats.getInuse() > stats.getLicenseLimits()) {
							setForeground(Color.RED);
						} else if (stats.getMaintExpireCount() > 0
							&& stats.getMaintLimits() != Integer.MAX_VALUE) {
							setForeground(new Color(255, 0, 192));
						}
					}
					return this;
				}
			};
		}
		// The renderer is set column by column across every model column, replacing the default
		// per-class renderers.
		int ii = pooledViewTableModel.getColumnCount();
		for (int i = 0; i < ii; i++) {
			pooledViewTable.getColumnModel().getColumn(i).setCellRenderer(
				pooledViewTableCellRenderer);

		}
	}

	/**
	 * Creates and adjust the appearance of
	 * column headers in the table.
	 */
	private void updateColumnModel() {
		TableColumnModel cm = pooledViewTable.getColumnModel();
		if (cm.getColumnCount() == 0) {
			return;
		}
		GroupableTableHeader header =
			(GroupableTableHeader) pooledViewTable.getTableHeader();
		addColumnGroups(cm, header);

	}

	/**
	 * Add the "group headers" to the For [License Summary]
	 * table
	 */
	private void addColumnGroups(
		TableColumnModel cm,
		GroupableTableHeader header) {

		//Group columns 6 to 8
		ColumnGroup maintColGroup = new ColumnGroup(I18n.getInstance().getI18n("LicenseSummaryPanel.licExpHeader"));
		// Column indexes are fixed. The model must have at least 12 columns or getColumn throws.
		maintColGroup.add(cm.getColumn(6));
		maintColGroup.add(cm.getColumn(7));
		maintColGroup.add(cm.getColumn(8));
		header.addColumnGroup(maintColGroup);

		//Group columns 9 to 11
		ColumnGroup licColGroup = new ColumnGroup(I18n.getInstance().getI18n("LicenseSummaryPanel.maintExpHeader"));
		licColGroup.add(cm.getColumn(9));
		licColGroup.add(cm.getColumn(10));
		licColGroup.add(cm.getColumn(11));
		header.addColumnGroup(licColGroup);

	}

	/**
	 * Method for use with unit testing...
	 */
	public SensorLicenseStatsTableModel getStatsTableModel() {
		return pooledViewTableModel;
	}

	/**
	 * Exports the summary table to a file chosen by the user.
	 */
	private void exportSummaryTable() {

		//open the "Save As..." dialog
		JFileChooser fileChooser = createFileChooser();
		fileChooser.setDialogTitle(I18n.getInstance().getI18n("LicenseSummaryPanel.exportEntitlementsDialogTitleText"));
		//wait for the user to press Save
		int returnValue = fileChooser.showSaveDialog(getRootPane());

		// Cancel or close does nothing, and lastFilePath stays as it was.
		if (returnValue == JFileChooser.APPROVE_OPTION) {
			File file = getExportFilename(fileChooser);
			BasicFileFilter filter =
				(BasicFileFilter) fileChooser.getFileFilter();
			int outputType = filter.getFileType();
			try {
				doExport(outputType, file);
				String successMsgTitle = I18nCommon.EXPORT.getString();
				String successMsg =
					I18n.getInstance().getI18n("LicenseSummaryPanel.exportSummaryTableSuccessMsgText");

				JOptionPaneMultiLine.showMessageDialog(
					parentDlg,
					successMsg,
					successMsgTitle,
					JOptionPane.INFORMATION_MESSAGE);
			} catch (DataExportingException de) {
				// Export failures are reported through the controller, and the success dialog is
				// skipped.
				licenseController.showError(de.getMessage(), de);
			}
		}
	}


	/**
	 * Creates the file chooser offering the HTML and CSV formats.
	 */
	private JFileChooser createFileChooser() {

		// lastFilePath is static, so every instance of the panel shares the last directory. It
		// starts empty.
		JFileChooser fileChooser = new JFileChooser(lastFilePath);

		// Turning off "All files" forces the user to pick a format, which fixes the output type.
		fileChooser.setAcceptAllFileFilterUsed(false);
		// 2 = CSV, 1 = HTML
		FileFilter csvFilter = new BasicFileFilter(2);
		FileFilter htmlFilter = new BasicFileFilter(1);
		// The HTML filter is added first and is the one selected by default.
		fileChooser.addChoosableFileFilter(htmlFilter);
		fileChooser.addChoosableFileFilter(csvFilter);

		return fileChooser;
	}

	/**
	 * Returns the chosen file, adding the filter's extension if missing,
	 * and remembers its directory.
	 */
	private File getExportFilename(JFileChooser fileChooser) {
		File file = fileChooser.getSelectedFile();
		String filePath = file.getParent();
		// This stores the parent directory for the next chooser. getParent() may return null for a
		// bare name.
		lastFilePath = filePath;
		BasicFileFilter filter = (BasicFileFilter) fileChooser.getFileFilter();
		// The match is case-sensitive. With an extension of ".csv", "data.CSV" would become
		// "data.CSV.csv".
		if (!file.getAbsolutePath().endsWith(filter.getExtension())) {
			file =
				new File(
					file.getAbsolutePath() + filter.getExtension());
		}

		return file;
	}

	/**
	 * @param outputType Code indicating the export format.
	 * @param file The output file.
	 */
	private void doExport(int outputType, File file)
		throws DataExportingException {

		String header = I18n.getInstance().getI18n("LicenseSummaryPanel.exportHeader");
		// The source wraps the model in a fresh JTable, so the export follows model order rather
		// than the on-screen sort.
		DataExportSource dataSource = new DataExptSrcLicenseImpl(pooledViewTable, header);

		DataExporter fileExporter = null;
		// The codes must match those given to BasicFileFilter in createFileChooser: 2 for CSV, 1
		// for HTML.
		if (outputType == 2) {
			fileExporter = new CSVFileExporter(dataSource, file);

		} else if (outputType == 1) {
			fileExporter = new HTMLFileExporter(dataSource, file, false);
		}

		// Any other output type leaves fileExporter null, and this call would then throw.
		fileExporter.print();

	}

	/**
	 * Inject data into the Summary table.
	 * @param stats
	 */
	public void setLicenseStats(List stats) {
		pooledViewTableModel.setLicenseStats(stats);
	}

}
