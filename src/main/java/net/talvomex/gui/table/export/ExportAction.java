/*
 * Offers a Swing action that opens a dialog for choosing a target file, an output format, and
 * which rows and columns of a JTable to write, then passes the chosen row and column indices to
 * the selected exporter. actionPerformed must call initExporters before createDialogPanel, because
 * the file field listener, the format combo and the file chooser all read the shared exporters
 * map, which is keyed by extension. The file text field and the format combo keep each other in
 * step: typing a known extension selects its exporter, and picking an exporter rewrites the
 * extension. The dialog's InputVerifier runs validateInput before OK is accepted, and a failed
 * export is logged and reported in an error box.
 */
package net.talvomex.gui.table.export;

import com.lowagie.text.Chunk;
import com.lowagie.text.Font;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.InputMap;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.CheckBoxListCellEditor;
import net.talvomex.gui.CheckBoxListCellRenderer;
import net.talvomex.gui.CheckBoxListDataModel;
import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.SortedComboBoxModel;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.SwingUtils;
import net.talvomex.gui.i18n.I18n;
import net.talvomex.gui.table.CloneableTableCellRenderer;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.EntityTableModel;
import net.talvomex.gui.table.test.ArrayTableEntity;
import net.talvomex.gui.tree.EnhancedSpinnerNumberModel;
import net.talvomex.util.SortedTableModel;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;

/**
 * Exports all or selected rows and columns of a JTable in one of the
 * registered file formats.
 * <p>
 * Usage: just register the Action with the JTable.
 * 
 */
public class ExportAction extends EnablingAction {

	/**
	 * Receives the message and stack trace of any exception thrown during an export.
	 */
	private final static Logger log = Logger.getLogger(ExportAction.class);

	/**
	 * The four scope choices are made mutually exclusive in getSelectionPanel; tableButton is
	 * preselected and means every row and every column.
	 */
	private JRadioButton tableButton = new JRadioButton(I18n.getInstance()
			.getString("export.table"));
	private JRadioButton selectionButton = new JRadioButton(I18n.getInstance()
			.getString("export.selection"));
	private JRadioButton rowsButton = new JRadioButton(I18n.getInstance()
			.getString("export.rows"));
	private JRadioButton columnsButton = new JRadioButton(I18n.getInstance()
			.getString("export.columns"));
	/**
	 * These are replaced in getSelectionPanel by spinners bounded to 1..row count; their values
	 * are 1-based row numbers.
	 */
	private JSpinner rowsFromField = new JSpinner();
	private JSpinner rowsToField = new JSpinner();
	/**
	 * Holds the column header names as check boxes and is enabled only while columnsButton is
	 * selected; its checked entries decide the exported columns.
	 */
	private JList columnsList;
	private JTextField fileTextField;
	/**
	 * Maps an extension such as .csv to its exporter; it is created lazily by initExporters and
	 * kept across dialogs, so registrations and removals persist.
	 */
	private Map exporters;
	private Action helpAction;
	/**
	 * Starting folder for the file chooser when the file field is empty; it is updated to the
	 * parent of each approved file, so the next chooser reopens there.
	 */
	private String defaultDirectory = System.getProperty("user.home");

	public static final String CSV_FILE_EXTENSION = ".csv";
	public static final String HTML_FILE_EXTENSION = ".html";
	public static final String PDF_FILE_EXTENSION = ".pdf";
	public static final String XLS_FILE_EXTENSION = ".xls";
	public static final String XML_FILE_EXTENSION = ".xml";

	protected JTable table;
	/**
	 * This combo is created anew for every dialog; getExporter and the file listeners read its
	 * current selection.
	 */
	protected JComboBox fileTypeCombo;

	/**
	 * Constructor sets the table to export.
	 * 
	 * @param table
	 *            to be exported
	 */
	public ExportAction(JTable table) {
		// Uses the localized default label as the action name.
		this(I18n.getInstance().getString("export"), table);
	}

	public ExportAction(String name, JTable table) {
		// Passes null as the help action to the full constructor.
		this(name, table, null);
	}

	public ExportAction(String name, JTable table, Action helpAction) {
		super(name);
		this.table = table;
		this.helpAction = helpAction;
		// Ctrl+E is set as the accelerator; main also binds the same keystroke in the table's
		// input map.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E,
				InputEvent.CTRL_MASK));
		// The action is enabled only while the table has at least one row; when this check runs
		// depends on EnablingAction.
		addActionEnabler(new ActionEnabler() {
			public boolean shouldEnable() {
				return table.getRowCount() > 0;
			}
		});
	}

	/**
	 * Handles the event.
	 */
	public void actionPerformed(ActionEvent e) {
		// Exporters must exist before the panel is built, because the combo model and the chooser
		// filters are filled from them; only the first call creates them.
		initExporters();
		JPanel panel = createDialogPanel();

		// The verifier lets the dialog call validateInput before accepting OK; validateInput may
		// itself show overwrite prompts or error boxes.
		InputVerifier verifier = new InputVerifier() {
			public boolean verify(JComponent input) {
				return validateInput(input);
			}
		};
		StandardDialog dialog = StandardDialog.createOkCancelHelp(
				SwingUtilities.getWindowAncestor(table), panel, verifier,
				helpAction);
		dialog.setTitle(getTitle());
		// Export runs only on OK; the file is taken as typed, after the focus and combo listeners
		// have aligned its extension with the chosen exporter.
		if (dialog.showDialog() == StandardDialog.OK_OPTION) {
			File file = new File(fileTextField.getText());
			AbstractExporter exporter = getExporter();
			try {
				// Indices are computed after the dialog closes, from the radio button and spinner
				// state left behind.
				int[] rows = getSelectedRows();
				int[] columns = getSelectedColumns();
				exporter.export(file, rows, columns);
			}
			catch (Exception exc) {
				String title = I18n.getInstance().getString("iss.error");
				String message = I18n.getInstance().getString(
						"export.failed.message");
				log.error(message, exc);
				JOptionPane.showMessageDialog(SwingUtilities
						.getWindowAncestor(table), message, title,
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	protected JPanel createDialogPanel() {
		// First row: label, text field spanning columns 2 and 3, browse button in column 5; second
		// row: type label and combo. Columns 1 and 4 are 5 and 10 pixel gaps.
		double[][] fileSizes = {
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED,
						TableLayout.FILL, 10, TableLayout.PREFERRED}, // columns
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED} // rows
		};
		TableLayout fileLayout = new TableLayout(fileSizes);
		JPanel filePanel = new JPanel(fileLayout);
		filePanel
				.add(new JLabel(I18n.getInstance().getString("export.file.label")),
						"0,0");
		// createFileField must run before createFileTypeCombo, because the combo's listener reads
		// fileTextField and setSelectedIndex(0) fires that listener.
		filePanel.add(createFileField(), "2,0,3,0");
		// The browse action gets filePanel as the chooser's parent and the exporters as its file
		// filters.
		filePanel.add(new JButton(getFileChooserAction(filePanel, exporters
				.values())), "5,0");

		filePanel.add(new JLabel(I18n.getInstance().getString(
				"export.fileType.label")), "0,2");
		filePanel.add(createFileTypeCombo(), "2,2");

		// TOP LAYER - the row containing independent panels
		// second column contains panel for content
		double[][] sizes = {
				{10, TableLayout.FILL, 10},
				// row
				{10, TableLayout.PREFERRED, 10, TableLayout.FILL, 10}};
		// The file panel sits above the selection panel with 10-pixel margins; only the selection
		// row grows with the dialog.
		TableLayout layout = new TableLayout(sizes);
		JPanel panel = new JPanel(layout);
		panel.add(filePanel, "1,1");
		panel.add(getSelectionPanel(panel), "1,3");
		return panel;
	}

	protected AbstractExporter getExporter() {
		// The cast holds because the combo model is filled only from exporter values.
		return (AbstractExporter) fileTypeCombo.getSelectedItem();
	}

	protected String getTitle() {
		// Subclasses may override this to retitle the dialog.
		return I18n.getInstance().getString("export.title");
	}

	/**
	 * Creates the file field. On focus loss a known extension selects the
	 * matching file type, a missing extension is appended.
	 */
	private JTextField createFileField() {
		// Thirty columns only sets the preferred width; the text length is not limited.
		fileTextField = new JTextField(30);
		fileTextField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				String file = fileTextField.getText();
				// Only a dot after the first character counts as an extension. Example: report.XLS
				// is lowercased to .xls and selects the XLS exporter, while report gets the
				// selected type's extension appended, giving report.csv if CSV is chosen.
				int extensionIndex = file.lastIndexOf(".");
				if (extensionIndex > 0) {
					String extension = file.substring(extensionIndex)
							.toLowerCase();
					// Unknown extensions such as .txt are left as typed, and the combo keeps its
					// selection.
					if (exporters.keySet().contains(extension)) {
						AbstractExporter exporter = (AbstractExporter) exporters
								.get(extension);
						fileTypeCombo.setSelectedItem(exporter);
					}
				}
				else if (file.length() > 0) {
					fileTextField.setText(fileTextField.getText().concat(
							((AbstractExporter) fileTypeCombo.getSelectedItem())
									.getExtension()));
				}
			}
		});
		return fileTextField;
	}

	/**
	 * If a file is in the fileTextField and this is changed (via combo box) the
	 * extension change too.
	 */
	private JComboBox createFileTypeCombo() {
		// The combo offers the map's exporters in the order the sorted model gives them, so index
		// 0 below is whichever sorts first.
		ComboBoxModel model = new SortedComboBoxModel(exporters.values());

		fileTypeCombo = new JComboBox(model);
		fileTypeCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String file = fileTextField.getText();
				// A trailing dot is dropped first, so report. becomes report before the new
				// extension is added.
				if (file.endsWith(".")) {
					file = file.substring(0, file.length() - 1);
				}
				AbstractExporter exporter = (AbstractExporter) fileTypeCombo
						.getSelectedItem();
				int extensionIndex = file.lastIndexOf(".");
				// Example: with report.csv and HTML chosen, .csv is a known key, so the name
				// becomes report.html; with report.v2 the unknown .v2 stays and .html is appended,
				// giving report.v2.html.
				if (extensionIndex > 0) {
					String extension = file.substring(extensionIndex)
							.toLowerCase();
					if (exporters.keySet().contains(extension)) {
						fileTextField.setText(file.substring(0, extensionIndex)
								.concat(exporter.getExtension()));
					}
					else {
						fileTextField.setText(file.concat(exporter
								.getExtension()));
					}
				}
				else if (file.length() > 0) {
					fileTextField
							.setText(file.concat(exporter.getExtension()));
				}
			}
		});
		// Selecting index 0 fires the action listener, which is why fileTextField must already
		// exist; with the new, empty field it changes nothing.
		fileTypeCombo.setSelectedIndex(0);
		return fileTypeCombo;
	}

	/**
	 * Panel to choose which rows and columns are exported.
	 */
	private JPanel getSelectionPanel(final Component parent) {
		// SELECTION PANEL
		double[][] sizes = {
				{10, TableLayout.PREFERRED, 5, TableLayout.FILL, 10},
				{TableLayout.PREFERRED, 1, TableLayout.PREFERRED, 1,
						TableLayout.PREFERRED, 1, TableLayout.PREFERRED, 5,
						TableLayout.FILL, 10}};
		TableLayout layout = new TableLayout(sizes);
		JPanel panel = new JPanel(layout);

		// row range
		rowsFromField = new JSpinner(new EnhancedSpinnerNumberModel(parent, 1, 1,
				table.getRowCount(), 1));
		rowsToField = new JSpinner(new EnhancedSpinnerNumberModel(parent, 1, 1,
				table.getRowCount(), 1));
		sizes = new double[][]{{55, 10, TableLayout.PREFERRED, 10, 55},
				{TableLayout.PREFERRED}};
		layout = new TableLayout(sizes);
		final JPanel rowsPanel = new JPanel(layout);
		rowsPanel.add(rowsFromField, "0,0");
		rowsPanel.add(new JLabel(I18n.getInstance().getString("export.rows.to")),
				"2,0");
		rowsPanel.add(rowsToField, "4,0");
		// The range stays disabled until rowsButton is chosen.
		SwingUtils.enableAll(rowsPanel, false);

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(tableButton);
		buttonGroup.add(selectionButton);
		buttonGroup.add(rowsButton);
		buttonGroup.add(columnsButton);
		// A single listener is shared by all four buttons. On any click it enables the column list
		// only for the columns choice and the spinners only for the rows choice.
		ActionListener buttonListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				columnsList.setEnabled(columnsButton.isSelected());
				SwingUtils.enableAll(rowsPanel, rowsButton.isSelected());
			}
		};
		// The preselected whole-table choice matches the disabled start state of both optional
		// inputs.
		tableButton.setSelected(true);
		selectionButton.addActionListener(buttonListener);
		tableButton.addActionListener(buttonListener);
		rowsButton.addActionListener(buttonListener);
		columnsButton.addActionListener(buttonListener);

		// put elements together
		panel.add(tableButton, "1,0,3,0"); // horizontal span
		panel.add(selectionButton, "1,2,3,2"); // horizontal span
		panel.add(rowsButton, "1,4");
		panel.add(rowsPanel, "3,4");
		panel.add(columnsButton, "1,6,3,6"); // horizontal span

		//Setup ColumnsList Data Model
		CheckBoxListDataModel model = new CheckBoxListDataModel(
				getColumnNames());
		// The model is given its whole original list as its selection, so every column starts
		// checked and choosing columns without touching the list exports all of them.
		model.setSelected(model.getOriginalList());
		columnsList = new JList(model);
		columnsList.setCellRenderer(new CheckBoxListCellRenderer());
		columnsList.addMouseListener(new CheckBoxListCellEditor(columnsList));
		columnsList.setModel(model);
		// Five entries are visible before the list scrolls.
		columnsList.setVisibleRowCount(5);
		columnsList.setEnabled(false);
		JPanel listPanel = new JPanel();
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.X_AXIS));
		listPanel.add(Box.createRigidArea(new Dimension(30, 1)));
		listPanel.add(new JScrollPane(columnsList));

		// add a border for the content panel
		panel.setBorder(BorderFactory.createTitledBorder(I18n.getInstance()
				.getString("export.content")));
		// The column list takes the fill row, so it gets the remaining height, aligned with the
		// spinner column.
		panel.add(new JScrollPane(columnsList), "3,8");
		return panel;
	}

	/**
	 * Validates the dialog input.
	 * 
	 * @return true if the export may proceed
	 */
	private boolean validateInput(JComponent input) {
		// file
		if (testFileExists(fileTextField.getText())) {
			// Focus returns to the file field when the file is refused, either because overwrite
			// was declined or because the folder does not exist.
			fileTextField.requestFocus();
			return false;
		}
		// rows
		else if (rowsButton.isSelected()) {
			// Only the active scope is checked further; the table and selection scopes need
			// nothing more and fall through to true.
			return validateRowSelection(input);
		}
		// columns
		else if (columnsButton.isSelected()) {
			return validateColumnSelection(input);
		}
		return true;
	}

	private boolean validateRowSelection(Component parent) {
		Integer from = (Integer) rowsFromField.getValue();
		Integer to = (Integer) rowsToField.getValue();
		// Example: from 5 to 3 is refused; from 3 to 3 passes and exports one row.
		if (from.compareTo(to) > 0) {
			JOptionPane.showMessageDialog(parent, I18n.getInstance().getString(
					"export.invalidRows"),
					I18n.getInstance().getString("iss.error"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	private boolean validateColumnSelection(Component parent) {
		// At least one column must stay checked.
		if (((CheckBoxListDataModel) columnsList.getModel()).getSelected().size() > 0) {
			return true;
		}
		JOptionPane.showMessageDialog(parent, I18n.getInstance().getString(
				"export.invalidColumns"),
				I18n.getInstance().getString("iss.error"),
				JOptionPane.ERROR_MESSAGE);
		columnsList.requestFocus();
		return false;
	}

	/**
	 * Determines the rows to export.
	 * 
	 * @return an array indicating the rows to export
	 */
	protected int[] getSelectedRows() {
		// rows
		if (rowsButton.isSelected()) {
			// Example: spinners 2 and 4 give to - from + 1 = 3 slots, filled with 1, 2 and 3, the
			// zero-based indices of rows 2 to 4.
			int from = ((Integer) rowsFromField.getValue()).intValue();
			int to = ((Integer) rowsToField.getValue()).intValue();
			int[] rows = new int[to - from + 1];
			return fillArray(rows, from - 1); // spinner values are 1-based
		}
		// selection
		if (selectionButton.isSelected()) {
			// These are the view row indices JTable reports, an empty array when nothing is
			// selected.
			return table.getSelectedRows();
		}
		// table
		return fillArray(new int[table.getRowCount()], 0);
	}

	/**
	 * Determines the columns to export and the correct order.
	 * 
	 * @return an array indicating the columns to export in correct order
	 */
	protected int[] getSelectedColumns() {
		// columns
		if (columnsButton.isSelected()) {
			CheckBoxListDataModel model = (CheckBoxListDataModel) columnsList
					.getModel();
			// The array is sized by the checked count, and colsIndex starts at -1 so the first
			// pre-increment writes slot 0. Example: with 4 columns and entries 0 and 2 checked,
			// the result is {0, 2}, in list order.
			int cols[] = new int[model.getSelected().size()];
			int colsIndex = -1;
			for (int i = 0; i < model.getSize(); i++) {
				if (model.isSelected(i)) {
					colsIndex++;
					cols[colsIndex] = i;
				}
			}
			return cols;
		}
		// selection with cell selection on
		if (selectionButton.isSelected() && table.getCellSelectionEnabled()) {
			// Column selection is honoured only when the table allows cell selection; with plain
			// row selection, all columns are exported.
			return table.getSelectedColumns();
		}
		// table
		return fillArray(new int[table.getColumnCount()], 0);
	}

	private List getColumnNames() {
		// Names come from the column model in display order, so list entry i corresponds to view
		// column i.
		List columns = new ArrayList();
		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
			columns.add(table.getColumnModel().getColumn(i).getHeaderValue()
					.toString());
		}
		return columns;
	}

	private int[] fillArray(int[] array, int startValue) {
		for (int i = 0; i < array.length; i++) {
			// Writes consecutive integers from startValue, e.g. length 3 from 1 gives {1, 2, 3};
			// the same array is filled and returned.
			array[i] = i + startValue;
		}
		return array;
	}

	/**
	 * Get a {@link javax.swing.Action Action} that will display a
	 * {@link javax.swing.JFileChooser JFileChooser} to let the user select a
	 * file.
	 * 
	 * @param parent
	 *            the <code>Component</code> to use for the
	 *            <code>JFileChooser</code>'s parentComponent property
	 * @param exporters
	 *            Collection of file filter (List of AbstractExporter
	 *            implementations)
	 * @return an <code>Action</code> that will display a
	 *         <code>JFileChooser</code> to let the user select a file
	 */
	private Action getFileChooserAction(final Component parent,
			final Collection exporters) {
		return new AbstractAction(I18n.getInstance().getString(
				"export.file.browse")) {

			public void actionPerformed(ActionEvent e) {
				// A fresh chooser is built on each click; each exporter doubles as a FileFilter,
				// and turning off the accept-all filter means the active filter always is an
				// exporter.
				JFileChooser fileChooser = new JFileChooser();
				Iterator iterator = exporters.iterator();
				while (iterator.hasNext()) {
					AbstractExporter exporter = (AbstractExporter) iterator
							.next();
					fileChooser.addChoosableFileFilter(exporter);
				}
				fileChooser.setAcceptAllFileFilterUsed(false);
				fileChooser.setFileFilter((FileFilter) fileTypeCombo
						.getSelectedItem());
				// An existing name preselects that file and its folder; otherwise the chooser
				// opens in defaultDirectory.
				if (fileTextField.getText().length() > 0) {
					fileChooser.setSelectedFile(new File(fileTextField
							.getText()));
				}
				else {
					fileChooser.setCurrentDirectory(new File(defaultDirectory));
				}
				if (fileChooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
					// The filter active at approval decides the format. Setting it on the combo
					// also runs the combo listener on the field's old text, which is then
					// overwritten below.
					AbstractExporter exporter = (AbstractExporter) fileChooser
							.getFileFilter();
					fileTypeCombo.setSelectedItem(exporter);
					File file = fileChooser.getSelectedFile();
					// Example: choosing report with the PDF filter gives report.pdf, while
					// report.pdf is kept unchanged.
					if (!file.getAbsolutePath().endsWith(exporter.getExtension())) {
						file = new File(file.getAbsolutePath()
								+ exporter.getExtension());
					}
					fileTextField.setText(file.getAbsolutePath());
					// The folder is remembered for the next chooser opened with an empty field.
					defaultDirectory = file.getParent();
				}
			}
		};
	}

	private void initExporters() {

		// Creates the five built-in exporters only once; the null check keeps earlier
		// registrations and removals from being reset by later actions.
		if (exporters == null) {
			exporters = new TreeMap();

			exporters.put(CSV_FILE_EXTENSION, new CSVExporter(table));
			exporters.put(HTML_FILE_EXTENSION, new HTMLExporter(table));
			exporters.put(PDF_FILE_EXTENSION, new PDFExporter(table));
			exporters.put(XLS_FILE_EXTENSION, new XLSExporter(table));
			exporters.put(XML_FILE_EXTENSION, new XMLExporter(table));
		}
	}

	/**
	 * Adds an export format to the displayed list under the given file
	 * extension.
	 * 
	 * @param fileExtension
	 * @param exporter
	 */
	public void registerExporter(String fileExtension, AbstractExporter exporter) {
		// Initialising first makes a registration made before the first export add to the
		// built-ins; an existing key is replaced by the new exporter.
		if (exporters == null) {
			initExporters();
		}
		exporters.put(fileExtension, exporter);
	}

	/**
	 * Remove export format from displayed list.
	 * 
	 * @param fileExtension
	 */
	public void removeExporter(String fileExtension) {
		// Defaults are created first, so a built-in can be withdrawn before the first dialog;
		// removing an unknown extension leaves the map unchanged.
		if (exporters == null) {
			initExporters();
		}
		exporters.remove(fileExtension);
	}

	/**
	 * This returns true when export must not proceed. An existing file asks for overwrite
	 * confirmation and blocks unless Yes is chosen. A new file passes only if its parent directory exists,
	 * so a bare relative name with no parent shows the "missing" error.
	 */
	private boolean testFileExists(String filename) {
		File file = new File(filename);
		if (file.exists()) {
			String message = I18n.getInstance().getString(
					"export.file.exists.message", new Object[]{filename});
			String title = I18n.getInstance().getString("export.title");
			return JOptionPane.showConfirmDialog(SwingUtilities
					.getWindowAncestor(table), message, title,
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION;
		}
		else if (file.getParentFile() != null && file.getParentFile().exists()) {
			// The parent directory is only checked, never created.
			return false;
		}
		JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(table),
				I18n.getInstance().getString("export.file.missing"),
				I18n.getInstance().getString("iss.error"),
				JOptionPane.ERROR_MESSAGE);
		return true;
	}

	public static void main(String[] args) throws Exception {

		// Builds a four-column sample table, binds Ctrl+E and double-click to the action,
		// withdraws the HTML format and gives the first column a link renderer.
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

		List columns = new ArrayList();
		columns.add("Movie");
		columns.add("Release Date");
		columns.add("Actor");
		columns.add("Character");

		EntityTableModel model = new EntityTableModel(columns, false);
		model.add(new ArrayTableEntity(new Object[]{"Caddyshack",
				"July 25, 1980", "Chevy Chase", "Ty Webb"}));
		model.add(new ArrayTableEntity(new Object[]{"Caddyshack",
				"July 25, 1980", "Bill Murray", "Carl Spackler"}));
		model.add(new ArrayTableEntity(new Object[]{"Meet the Fockers",
				"December 22, 2004", "Robert De Niro", "Jack Byrnes"}));
		model.add(new ArrayTableEntity(new Object[]{"Meet the Fockers",
				"December 22, 2004", "Ben Stiller", "Greg Focker"}));
		model.add(new ArrayTableEntity(new Object[]{"Meet the Fockers",
				"December 22, 2004", "Dustin Hoffman", "Bernie Focker"}));

		String actionMapKey = "export";

		SortedTableModel sortedModel = new SortedTableModel(model);
		EnhancedTable table = new EnhancedTable(sortedModel);
		ExportAction action = new ExportAction(table);
		table.getActionMap().put(actionMapKey, action);
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Ctrl+E work while focus is anywhere inside the
		// table.
		InputMap im = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK),
				actionMapKey);
		action.removeExporter(ExportAction.HTML_FILE_EXTENSION);
		sortedModel.addMouseListener(table);
		table.setDoubleClickActionKey(actionMapKey);
		table.getColumnModel().getColumn(0).setCellRenderer(
				new WikipediaRenderer());
		// With cell selection on, the selection scope also limits the exported columns.
		table.setCellSelectionEnabled(true);

		JFrame frame = new JFrame(
				"Double Click Table or Press CTRL-E To Export");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setContentPane(new JScrollPane(table));

		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Test renderer implementing ExportRenderer. The cell's value is turned
	 * into a hyperlink to the matching Wikipedia article in the PDF and Excel
	 * exports.
	 */
	static class WikipediaRenderer extends CloneableTableCellRenderer
			implements ExportRenderer {

		public String getValue(JTable table, Object value, int row, int col) {
			// Returns the text the normal renderer would display, so the exported text matches the
			// screen.
			JLabel label = (JLabel) getTableCellRendererComponent(table, value,
					false, false, row, col);
			return label.getText();
		}

		/**
		 * Creates an underlined blue iText chunk linking to the article.
		 * @param table
		 * @param value
		 * @param row
		 * @param col
		 * @return Chunk with HyperLink style code.
		 */
		public Chunk getChunk(JTable table, Object value, int row, int col) {
			JLabel label = (JLabel) getTableCellRendererComponent(table, value,
					false, false, row, col);
			// A null label text becomes an empty chunk text.
			Chunk chunk = new Chunk(label.getText() == null ? "" : label
					.getText());
			// Spaces become underscores in the link target, so a two-word title is joined by an
			// underscore.
			chunk.setAnchor("http://en.wikipedia.org/wiki/"
					+ label.getText().replaceAll(" ", "_")); // add URL
			// Colour and underline are set on the chunk's font, which is then written back to the
			// chunk.
			Font font = chunk.getFont();
			font.setColor(Color.BLUE);
			font.setStyle(Font.UNDERLINE);
			chunk.setFont(font);
			return chunk;
		}

		/**
		 * Turns the POI cell into an Excel HYPERLINK formula.
		 * @param cell
		 * @param cellStyleUtil
		 * @param table
		 * @param value
		 * @param row
		 * @param col
		 */
		public void decorateXLSCell(HSSFCell cell,
				XLSCellStyleUtil cellStyleUtil, JTable table, Object value,
				int row, int col) throws IOException {
			JLabel label = (JLabel) getTableCellRendererComponent(table, value,
					false, false, row, col);
			// Builds a formula of the form HYPERLINK("target", "label"), with the link target
			// first and the visible text second.
			StringBuffer buffer = new StringBuffer();
			buffer.append("HYPERLINK(\"");
			buffer.append("http://en.wikipedia.org/wiki/").append(
					label.getText().replaceAll(" ", "_"));
			buffer.append("\", \"").append(label.getText()).append("\")");
			// The cell is switched to formula type and given the helper's style named hyperlink
			// before the formula text is set.
			cell.setCellType(HSSFCell.CELL_TYPE_FORMULA);
			cell.setCellStyle(cellStyleUtil.getCellStyle("hyperlink"));
			cell.setCellFormula(buffer.toString());
		}
	}
}
