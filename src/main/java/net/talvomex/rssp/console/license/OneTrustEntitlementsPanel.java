package net.talvomex.rssp.console.license;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.AbstractBlockingDialog;
import net.talvomex.gui.GroupableTableHeader;
import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.MultiLineHeaderRenderer;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.TableScrollPane;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.export.BasicFileFilter;
import net.talvomex.rssp.console.export.CSVFileExporter;
import net.talvomex.rssp.console.export.DataExportSource;
import net.talvomex.rssp.console.export.DataExporter;
import net.talvomex.rssp.console.export.DataExportingException;
import net.talvomex.rssp.console.export.HTMLFileExporter;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.licensing.CommsRetryLimitExceededException;
import net.talvomex.rssp.licensing.Entitlement;
import net.talvomex.rssp.licensing.EntitlementManagerBroker;
import net.talvomex.rssp.licensing.EntitlementsDocument;
import net.talvomex.rssp.licensing.LicenseRequesterJNIException;
import net.talvomex.rssp.licensing.TokenManagerBroker;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.security.LocalizedSecurityException;

/**
 * Panel that displays the OneTrust entitlements
 *
 */
public class OneTrustEntitlementsPanel extends javax.swing.JPanel implements TableModelListener
{

	private OneTrustLicensePanel oneTrustLicensePanel;

	private SensorOneTrustTableModel oneTrustViewTableModel;

	private net.talvomex.gui.table.EnhancedTable oneTrustViewTable;

	private JButton reloadButton;
	private JButton exportButton;

	private TabContext context;

	/* Track last file path */
	private String lastFilePath;

	private AbstractBlockingDialog parent;

	private static final String SPACE = " ";
	private static final String BLANK = "";

	private static Border border = BorderFactory.createEmptyBorder(2, 6, 2, 2);

	/**
	 * Constructor
	 *
	 */
	public OneTrustEntitlementsPanel(TabContext theContext, OneTrustLicensePanel oneTrustLicensePanel)
	{
		super();

	    //Record our context
	    this.context = theContext;

	    this.oneTrustLicensePanel = oneTrustLicensePanel;

		// The panel is kept out of the focus cycle, so keyboard focus goes to the table and
		// buttons.
		setFocusable(false);

		// The table must exist before the scroll pane below is built from its preferred size.
		setupTable();

		Action[] actions = createActions();

		// Establish layout for main panel
		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		this.setLayout(new BorderLayout(5,5));
		this.add( new TableScrollPane(oneTrustViewTable,
				oneTrustViewTable.getPreferredSize()).turnOffBorder(), BorderLayout.CENTER);
		this.add(createButtonPanel(actions), BorderLayout.SOUTH);
	}

	public void setParentWindow(AbstractBlockingDialog parent) {
		this.parent = parent;
	}

	/**
     * Creates the button panel at the bottom
     * @param actions The action to attach to each button
     * @return A panel containing the buttons
     */
    private Component createButtonPanel(Action[] actions)
	{
    	JPanel buttonPanel = new JPanel();
    	buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

    	JLabel refreshLabel = new JLabel(I18n.getInstance().getI18n("Common.License.RefreshLabel"));

    	// The indices match the order in createActions: 0 is reload and 1 is export.
    	reloadButton = new JButton(actions[0]);
    	exportButton = new JButton(actions[1]);

    	buttonPanel.add(reloadButton);
    	buttonPanel.add(exportButton);
    	buttonPanel.add(Box.createHorizontalGlue());
    	buttonPanel.add(refreshLabel);

		return buttonPanel;
	}

    /**
     * Gets notified that something has changed in the table which may enable some of the disabled buttons
     * @param e The TableModelEvent description
     * @see EnhancedTable
     */
    public void tableChanged(TableModelEvent e)
    {
        enableActions();
    }

    /**
     * Creates the actions to attach to the various buttons
     * @return The attached actions
     * @see EnhancedTable
     */
    private Action[] createActions()
    {
        Action actions[] = new AbstractAction[2];

        actions[0] = new AbstractAction(
        		I18n.getInstance().getI18n("OneTrustEntitlementsPanel.reloadButtonText")) {
            public void actionPerformed(ActionEvent event)
            {
                try
                {
                   downloadEntitlements();
                }

                catch (LicenseRequesterJNIException e)
                {
                	// The JNI error code is passed so that a localized message keyed by its hex
                	// value can replace the raw text.
                	displayOneTrustErrorMessage(e.getErrorCode(), e.getMessage());
                }

                catch (CommsRetryLimitExceededException e)
                {
                	JOptionPaneMultiLine.showMessageDialog(OneTrustEntitlementsPanel.this,
                			I18n.getInstance().getI18n("OneTrustEntitlementsPanel.CommsTimeout"),
                			I18n.getInstance().getI18n("OneTrustEntitlementsPanel.oneTrustEntitlements"),
                			JOptionPane.ERROR_MESSAGE);

                }
                catch (LocalizedSecurityException e)
                {
                	context.showError(I18n.getInstance().getI18n("Common.OneTrustLicense.ErrorMessage"), e);
                }

                catch (Exception e)
                {
                	context.showError(e);
                }


            }
        };


        actions[1] = new AbstractAction(I18n.getInstance().getI18n("OneTrustEntitlementsPanel.exportViewButtonText")) {
            public void actionPerformed(ActionEvent event)
            {
                exportSummaryTable();
            }
        };

        return (actions);
    }

    /**
     * Enables or disables specific buttons in the button panel depending on the context
     */
    private void enableActions()
    {

    	try {

    		// Export is only offered when the model has rows; this runs again on every table model
    		// change.
    		exportButton.setEnabled((oneTrustViewTableModel.getRowCount() > 0));

    		TokenManagerBroker tokenManagerBroker =
	        	(TokenManagerBroker)context.getRemoteObject(TokenManagerBroker.class, parent);

    		// Reload is enabled only when at least one token is held; a failed broker call shows
    		// an error and leaves the button state as it was.
    		reloadButton.setEnabled( tokenManagerBroker.getTokens().getTokens().size() > 0);
		}
    	catch (Exception e) {
    		context.showError(e);
		}

    }


	/**
	 * Helper to setup and configure table.
	 */
	private void setupTable()
	{
		// table setup
		oneTrustViewTableModel = new SensorOneTrustTableModel();
		// Registering here makes every model update call enableActions, which reads buttons
		// created later in the constructor; a model event fired before createButtonPanel would
		// find them null.
		oneTrustViewTableModel.addTableModelListener(this);

		oneTrustViewTable = new net.talvomex.gui.table.EnhancedTable(oneTrustViewTableModel)
		{
			// Swaps in a grouped header with multi-line rendering so long column titles can wrap.
			protected JTableHeader createDefaultTableHeader()
			{
				MultiLineHeaderRenderer renderer = new MultiLineHeaderRenderer();
				GroupableTableHeader header = new GroupableTableHeader(columnModel);
				header.setDefaultRenderer(renderer);
				return header;
			}
		};

		oneTrustViewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	    oneTrustViewTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    oneTrustViewTable.setColumnSelectionAllowed(false);
	    oneTrustViewTable.setRowSelectionAllowed(false);

		setupCellRenderers();

		setupMouseListeners();

		// Runs after the renderers and listeners are attached, so it works on the fully configured
		// table.
		ContentController.updateTable(oneTrustViewTable, context);

	}

	private void downloadEntitlements() throws Exception
	{
		EntitlementManagerBroker entitlementManagerBroker = (EntitlementManagerBroker) context.
	        getRemoteObject(EntitlementManagerBroker.class, parent);

		// The false argument is passed as given to the broker; the result replaces whatever rows
		// the table showed before.
		EntitlementsDocument entitlementsDocument = entitlementManagerBroker.getEntitlements(false);

		setOneTrustLicenses(entitlementsDocument);
	}

	/**
	 * Presents a JFileChooser, then exports the summary table
	 * in the chosen format.
	 *
	 */
	private void exportSummaryTable()
	{
		// Configure chooser
		JFileChooser fileChooser = createFileChooser();
		fileChooser.setDialogTitle(I18n.getInstance().getI18n("OneTrustEntitlementsPanel.exportHeader"));

		int retval = fileChooser.showSaveDialog(parent);

		if (retval == JFileChooser.APPROVE_OPTION)
		{
			// User has selected to export file
			File selectedFile = getExportFilename(fileChooser);
			// Safe to cast because createFileChooser turns off the accept-all filter and adds only
			// BasicFileFilter instances.
			BasicFileFilter selectedFilter = (BasicFileFilter)fileChooser.getFileFilter();
			int outputType = selectedFilter.getFileType();

			try {
				doExport(outputType, selectedFile);

				// Display success message
				String successMsgTitle = I18nCommon.EXPORT.getString();
				String successMsg = I18n.getInstance().
				                     getI18n("OneTrustEntitlementsPanel.exportSummaryTableSuccessMsgText");
				JOptionPaneMultiLine.showMessageDialog(parent, successMsg, successMsgTitle, JOptionPane.INFORMATION_MESSAGE);
			}
			catch (DataExportingException de)
			{
				context.showError(de);
			}
		}
	}  // exportSummaryTable()

	/**
	 * Creates the file chooser used by users to name the output file.
	 *
	 * @return the configured file chooser ready to use.
	 */
	private JFileChooser createFileChooser()
	{
		JFileChooser fileChooser = new JFileChooser(lastFilePath);
		fileChooser.setAcceptAllFileFilterUsed(false);
		// Type 2 is CSV and type 1 is HTML, matching the branches in doExport; HTML is added
		// first.
		FileFilter csvFilter = new BasicFileFilter(2);
		FileFilter htmlFilter = new BasicFileFilter(1);

		fileChooser.addChoosableFileFilter(htmlFilter);
		fileChooser.addChoosableFileFilter(csvFilter);

		return (fileChooser);
	}  // createFileChooser()


	/**
	 * Returns the filename selected by the user.
	 *
	 * It ensures that the correct file extension is appended according
	 * to the selected file filter. It also keeps track of the
	 * last file path used.
	 *
	 * @return the file representing the selection.
	 */
	private File getExportFilename(JFileChooser fileChooser)
	{
		File file = fileChooser.getSelectedFile();

		// getParent can return null for a bare name; the chooser then starts from its default
		// directory next time.
		String filePath = file.getParent();

		// Retain path for next time they export
		lastFilePath = filePath;

		BasicFileFilter selectedFilter = (BasicFileFilter)fileChooser.getFileFilter();

		// User may forget to explicitly set the extension. We will help
		// them here in this event.
		if (!file.getAbsolutePath().endsWith(selectedFilter.getExtension()))
		{
			file = new File(file.getAbsolutePath() + selectedFilter.getExtension());
		}

		return (file);
	}  // getExportFilename()


	/**
	 * Does the actual export of the file.
	 * @param outputType content type for output file
	 * @param selectedFile the file the user has selected to export
	 */
	private void doExport(int outputType, File selectedFile) throws DataExportingException
	{
		// Obtain export handlers
		String title = I18n.getInstance().getI18n("OneTrustEntitlementsPanel.exportHeader");
		DataExportSource dataSource = new DataExptSrcLicenseImpl(oneTrustViewTable, title);

		DataExporter fileExporter = null;

		// Only types 1 and 2 are handled; createFileChooser offers no others, so fileExporter is
		// assigned before print.
		if (outputType == 2) // CSV
		{
			fileExporter = new CSVFileExporter(dataSource, selectedFile);
		}
		else if (outputType == 1) // HTML
		{
			fileExporter = new HTMLFileExporter(dataSource, selectedFile, false);
		}

		fileExporter.print();
	}  // doExport()


	/**
	 * Updates the view with the specified entitlements.
	 * @param entitlementsDocument the entitlements to display
	 */
	public void setOneTrustLicenses(EntitlementsDocument entitlementsDocument)
	{

		List oneTrustLicenses = entitlementsDocument.getEntitlements();

		oneTrustViewTableModel.setOneTrustLicenses(oneTrustLicenses);

		//Renderers will have updated the text size so resize table columns now
		if (oneTrustLicenses.size() > 0)
		{
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					oneTrustViewTable.resizeToBestFit();
				}
			});
		}

		// A document can carry rows and an error together, so the rows are shown first and the
		// error is reported afterwards.
		if (entitlementsDocument.getErrorCode() != 0)
		{
			displayOneTrustErrorMessage(entitlementsDocument.getErrorCode(),
					entitlementsDocument.getErrorMsg());
		}

	}  // setOneTrustLicenses()


	public void displayOneTrustErrorMessage(long errorCode, String defaultErrorMsg)
	{
		// The code is looked up as upper-case hex, so code 255 becomes the key
		// "OneTrustEntitlementsPanel.FF".
		String errMsgResourceName = "OneTrustEntitlementsPanel." + Long.toHexString(errorCode).toUpperCase();
		String errMsg = I18n.getInstance().getI18n(errMsgResourceName);

		// Default to raw msg if we have no localized one
		if (errMsg.equals(errMsgResourceName))
		{
			errMsg = defaultErrorMsg;
		}

		// Display error message
		JOptionPaneMultiLine.showMessageDialog(this, errMsg,
				I18n.getInstance().getI18n("OneTrustEntitlementsPanel.oneTrustEntitlements"),
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Test for class.
	 */
	public static void main(String[] args)
	{
		JFrame frame = new JFrame("MultiLineHeaderRenderer test");
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				System.exit(0);
			}
		});

		// table setup
		SensorOneTrustTableModel model = new SensorOneTrustTableModel();
		net.talvomex.gui.table.EnhancedTable t = new net.talvomex.gui.table.EnhancedTable(model)
		{
			protected JTableHeader createDefaultTableHeader()
			{
				MultiLineHeaderRenderer renderer = new MultiLineHeaderRenderer();
				GroupableTableHeader header = new GroupableTableHeader(columnModel);
				header.setDefaultRenderer(renderer);
				return header;
			}
		};

		t.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	    t.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		frame.getContentPane().add(new TableScrollPane(t, t.getPreferredSize()).turnOffBorder(),
				BorderLayout.CENTER);

		frame.setSize(200, 200);
		frame.setVisible(true);
	}

	/**
	 * Helper that creates the component containing the agents
	 * @throws RemoteSiteException
     */
	private JComponent createAgentListPanel(int row) throws RemoteSiteException
	{
		// The broker is fetched for each click, so the counts reflect the server state when the
		// dialog opens.
		EntitlementManagerBroker entitlementManagerBroker = (EntitlementManagerBroker) context.
        	getRemoteObject(EntitlementManagerBroker.class, parent);

		Entitlement e = (Entitlement)oneTrustViewTableModel.getRow(row);

		return new AgentComplianceDetailsPanel(context,
				entitlementManagerBroker.getAgentComplianceCounts(e));
    }  // createAgentListPanel()

	/**
	 * Displays a dialog with all agents that are software licensed for the current
	 * model
     */
    private void displayAgents(int row)
    {
    	try
		{
			StandardDialog dialog = null; // dialog we are going to display

			/* Dialog with a close button */
			dialog = StandardDialog.createClose(this, createAgentListPanel(row), null);
			/* Distinguish by license */
			dialog.setTitle(getAgentListTitle((Entitlement) oneTrustViewTableModel.getRow(row)));

			/* Make the dialog at least 1000 pixels wide */
			Dimension d = dialog.getPreferredSize();
			// Only the width is raised to 1000 pixels at least; the preferred height is kept.
			d.setSize(Math.max(d.getWidth(), 1000), d.getHeight());
			dialog.setPreferredSize(d);

			dialog.showDialog();
		}
    	catch (Exception e)
        {

    		context.showError(I18n.getInstance().getI18n("Common.OneTrustLicense.ErrorMessage") , e);
        }
    }  // displayAgents()

    private String getAgentListTitle(Entitlement entitlement)
    {
    	if (entitlement == null) {

    		return BLANK;
    	}

    	// The product is always included, while a null model or module is skipped without leaving
    	// a stray space.
    	return entitlement.getProductDisplay()+
    	SPACE+
    	(entitlement.getModelDisplay() == null? BLANK : entitlement.getModelDisplay()+SPACE)+
    	(entitlement.getModuleDisplay() == null? BLANK : entitlement.getModuleDisplay());
    }


	/**
	 * Helper to setup mouse listeners.
	 */
	private void setupMouseListeners()
	{
		MouseMotionListener mouseMotionListener = new MouseMotionListener()
		{
	        public void mouseDragged(MouseEvent e) {
	        }

	        public void mouseMoved(MouseEvent e)
	        {
	            JTable table = oneTrustViewTable;
	            TableColumnModel columnModel = table.getColumnModel();
	            int column = columnModel.getColumnIndexAtX(e.getX());
	            // The row is derived from a fixed row height, so y = 45 with 20-pixel rows gives
	            // row 2; differing row heights would map to the wrong row.
	            int row    = e.getY()/table.getRowHeight();

	            // The pointer can be below the last row or past the last column, where the index
	            // is out of range or -1.
	            if (row >= table.getRowCount() || row < 0 ||
	                column >= table.getColumnCount() || column < 0) {
	                return;
	            }

	            if (table.getValueAt(row, column) instanceof HyperlinkLabel)
	            {
	                table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	            }
	            else
	            {
	                table.setCursor(Cursor.getDefaultCursor());
	            }
	        }
	    };

	    MouseListener mouseListener = new MouseAdapter()
	    {
	        public void mouseClicked(MouseEvent e)
	        {
	            JTable table = oneTrustViewTable;
	            TableColumnModel columnModel = table.getColumnModel();
	            int column = columnModel.getColumnIndexAtX(e.getX());
	            int row    = e.getY()/table.getRowHeight();

	            if (row >= table.getRowCount() || row < 0 ||
	            	column >= table.getColumnCount() || column < 0) {
	                return;
	            }

	            if (table.getValueAt(row, column) instanceof HyperlinkLabel) {
	            	// The view row is converted to a model row because the model is indexed
	            	// directly when the dialog is built.
	            	displayAgents(table.convertRowIndexToModel(row));
	            }

	        }
	    };


	    oneTrustViewTable.addMouseListener(mouseListener);
	    oneTrustViewTable.addMouseMotionListener(mouseMotionListener);
	 }

	/**
	 * Sets up alternative cell renderers for table model/table.
	 */
	private void setupCellRenderers()
	{
		// Cell renderer for selecting rows
		TableCellRenderer oneTrustViewTableCellRenderer =

			new net.talvomex.rssp.console.renderers.RowHighlightCellRenderer()
			{
				public Component getTableCellRendererComponent(JTable table,
						Object value, boolean isSelected, boolean hasFocus,
						int row, int column)
				{
					// Focus is always passed as false, so cells never draw a focus border.
					super.getTableCellRendererComponent(table, value, isSelected,
							false, row, column);

					setIcon(null);
					// NB boolean column is column 6 --> use icon if true, no text
					if (column == 6)
					{
						setText(BLANK);
						if (value instanceof Boolean) {
							if ((Boolean)value) {
								setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_TICK));
							}
						}
						setHorizontalAlignment( SwingConstants.CENTER );
					}

					else {
						setHorizontalAlignment( SwingConstants.LEFT );
					}

					// Get indicators of whether our data is: a. out of compliance; b. error present
					SensorOneTrustTableModel model = (SensorOneTrustTableModel)table.getModel();
					// getRow is called with the view row index, which matches the model only while
					// the table stays unsorted.
					Entitlement entitlement = ((Entitlement)model.getRow(row));


					// Red is applied after the superclass has set the normal colour, so it
					// overrides the highlight colour for entitlements with errors or exceeded
					// quantities.
					if (entitlement.isErrorPresent() || entitlement.isQuantityLicensedExceeded())
					{
						setForeground(Color.RED);
					}

					return this;
				}
		};  // TableCellRenderer


		TableCellRenderer hyperlinkRenderer = new net.talvomex.rssp.console.renderers.RowHighlightCellRenderer()
		{
			HyperlinkLabel hyperlinkLabel = null;

			// Colour changes made by the superclass are forwarded to the label in use, because
			// that label is what actually gets painted.
			public void setForeground(Color c)
			{
				if (hyperlinkLabel != null)
				{
					hyperlinkLabel.setForeground(c);
				}

				super.setForeground(c);
			}

			public void setBackground(Color c)
			{
				if (hyperlinkLabel != null)
				{
					hyperlinkLabel.setBackground(c);
				}

				super.setBackground(c);
			}

			public Component getTableCellRendererComponent(JTable table, Object value,
			           boolean isSelected, boolean hasFocus, int row, int column)
			{
				// Reset on every call because this renderer is shared by all rows of the column.
				hyperlinkLabel = null;

				if (value instanceof HyperlinkLabel)
				{
					hyperlinkLabel = (HyperlinkLabel)value;
					// The link colour is set before the superclass call, so the selection colour
					// and the red below can still override it.
					hyperlinkLabel.setForeground(HyperlinkLabel.DEFAULT_FOREGROUND_COLOR);
				}

				super.getTableCellRendererComponent(table, value,
									isSelected, hasFocus, row, column);

				// Entitlements with errors or exceeded quantities are shown in red
				SensorOneTrustTableModel model = (SensorOneTrustTableModel)table.getModel();
				Entitlement entitlement = ((Entitlement)model.getRow(row));

				if (entitlement.isErrorPresent() || entitlement.isQuantityLicensedExceeded())
				{
					setForeground(Color.RED);
				}

				if (hyperlinkLabel != null)
				{
					hyperlinkLabel.setBorder(border);
					// The label is widened by 6 pixels to match the 6-pixel left inset of the
					// shared border.
					hyperlinkLabel.setSize(hyperlinkLabel.getWidth() + 6, hyperlinkLabel.getHeight());

					return hyperlinkLabel;
				}
				else
				{
					return this;
				}
			}
		};  // TableCellRenderer

		// Pick up the number of columns
		int columnCount = oneTrustViewTableModel.getColumnCount();

		// Every column gets the standard renderer first; column 1 is then replaced with the
		// hyperlink renderer.
		for (int i = 0; i < columnCount; i++)
		{
			oneTrustViewTable.getColumnModel().getColumn(i).setCellRenderer(oneTrustViewTableCellRenderer);
		}

		// Set up hyperlinks
		oneTrustViewTable.getColumnModel().getColumn(1).setCellRenderer(hyperlinkRenderer);

	}  // setupCellRenderers()
}
