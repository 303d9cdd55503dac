/*
 * Shows a list of raw sensor event rows one at a time: a top table of the event's fields, a bottom
 * table of attribute pairs fetched per event from the remote AnalysisBroker, and a right panel
 * holding a browser panel for the event's tag or a record panel for an attribute ending in .ENC.
 * Previous, Next, Go and Enter in the number field all go through updateEvent, which records
 * cleared-flag changes, moves currentIndex, reloads rawData and both tables, then refreshes title
 * and buttons. Binary attributes open or save from a double-click or popup menu. Copy fills the
 * clipboard from both tables; export writes every row with its attributes as text or XLS.
 */
package net.talvomex.rssp.console.analysis;

import foxtrot.Task;
import foxtrot.Worker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.SwingUtils;
import net.talvomex.gui.table.export.XLSCellStyleUtil;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.console.EnhancedSaveFileChooser;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.ImmediateProgressMonitor;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.analysis.evidencelog.TrSnifRecordAllPanel;
import net.talvomex.rssp.console.config.SplitPaneConfigElement;
import net.talvomex.rssp.console.config.WindowDimensionConfigElement;
import net.talvomex.rssp.console.export.BasicFileFilter;
import net.talvomex.rssp.console.export.DataExportingException;
import net.talvomex.rssp.console.help.HelpStandardDialog;
import net.talvomex.rssp.console.renderers.DateTableCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.entity.AnalysisEventParams;
import net.talvomex.rssp.entity.AnalysisRawDataRow;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.util.StringUtil;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Implements ActionListener only so that pressing Enter in the event-number field jumps to the
 * typed event; the window itself is the StandardDialog held in the dialog field.
 */
public class RawDataDetailDialog implements ActionListener  {
	

	/**
	 * Config keys under which openDialogDimensions loads, and saveDimensions stores, the window
	 * size and the two split-pane divider positions; both methods must use the same key for each
	 * element or saved settings are never read back.
	 */
	private static final String DIALOG_DIMENSION = "/iss/console/RawDataDialog/window";
	private static final String RAW_DATA_DETAIL_DIALOG_VIEW_SPLIT = "/iss/console/dimension/RawDataDialog/ViewSplitPane/splitpane";
	private static final String RAW_DATA_DETAIL_DIALOG_DETAIL_SPLIT = "/iss/console/dimension/RawDataDialog/DetailSplitPane/splitpane";
	
	private StandardDialog dialog;
	/**
	 * Static, so every instance of this dialog shares the same 640 by 550 minimum, applied in the
	 * constructor.
	 */
	private static Dimension minimumSize = new Dimension(640, 550); 
	
	private JScrollPane detailPanel = new JScrollPane();
	private JScrollPane attributePanel = new JScrollPane();
	private JSplitPane detailSplitPane;
	private JPanel navigationPanel = new JPanel(new GridBagLayout());
	private JSplitPane viewSplitPane;
	private JPanel infoPanel;
	/**
	 * Replaced in the constructor by the caller's list itself, so getRawDataRows hands back that
	 * same object; every element is cast to AnalysisRawDataRow wherever it is read.
	 */
	private ArrayList dataRows = new ArrayList();
	/**
	 * Holds Integer indices of events whose cleared flag differed from its original state when the
	 * user navigated away; an event left several times in a changed state is added each time, so
	 * indices can repeat.
	 */
	private ArrayList changedFlags = new ArrayList();
	private EventDetailsTableModel rawDataTableModel;
	private JTable rawDataTable;
	private JTextField inputNumberText;
	/**
	 * The event at currentIndex; reassigned by updateAttributeForm and updateTables, and read by
	 * the mouse listener, viewVulnInfo and updateClearedFlag, so those calls see whichever event
	 * was last loaded.
	 */
	private AnalysisRawDataRow rawData;
	private TabContext context;
	/**
	 * Last list of AnalysisEventParams returned by the broker; when a later read throws
	 * ServiceException this field keeps its previous contents, and that list is what the table
	 * reloads.
	 */
	private ArrayList attributeValuePairs = new ArrayList();
	private RawDataAttributeTableModel rawDataAttributeTableModel;
	private JTable attributePairsTable = new JTable();
	
	/**
	 * Values passed to updateEvent. customActions holds Previous at index 0 and Next at index 1,
	 * so only GO_TO_EVENT equals the array slot of its action; createNavigationPanel and
	 * updateNextPreviousButtons use the literals 0 and 1.
	 */
	private static final int NEXT_EVENT = 0;
	private static final int PREVIOUS_EVENT = 1;
	private static final int GO_TO_EVENT = 2;
	private String title = I18n.getInstance().getI18n("RawSensorDataDialog.Title");
	/**
	 * Zero-based position in dataRows, kept within 0 to size minus 1 by the action guards and the
	 * clamp in updateEvent; the number field always shows currentIndex + 1.
	 */
	private int currentIndex = 0;

	protected static final int VALUE_DIALOG_STATE_COUNT = 10;

	/**
	 * Navigation actions shared by the buttons in createNavigationPanel. Each guard repeats the
	 * enable rule: with 3 rows at index 2, Next does nothing even if triggered. The Go guard holds
	 * whenever currentIndex is in range, so Go always reaches updateEvent, which clamps the typed
	 * number.
	 */
	private Action[] customActions = new Action[] 
	{
		new AbstractAction(I18n.getInstance().getI18n("RawSensorDataDialog.Previous")) 
		{
			public void actionPerformed(ActionEvent event)
			{
				if(currentIndex>0)
					updateEvent(PREVIOUS_EVENT);
			}
		},
		new AbstractAction(I18n.getInstance().getI18n("RawSensorDataDialog.Next")) 
		{
			public void actionPerformed(ActionEvent event)
			{
				if(currentIndex<dataRows.size()-1)
					updateEvent(NEXT_EVENT);
			}
		},
		new AbstractAction(I18n.getInstance().getI18n("RawSensorDataDialog.goButton")) 
		{
			public void actionPerformed(ActionEvent event)
			{			
				if(currentIndex <= dataRows.size()-1)
					updateEvent(GO_TO_EVENT);
			}
		} 
	};

	/**
	 * Compared against the upper-cased attribute name in handleOpenRequest, so names ending in
	 * .enc or .Enc match as well.
	 */
	protected static final String EXTENSION_TRSNIF = ".ENC";
    
	/**
	 * Requires a non-empty list: createRawDataPanel calls get on index 0 and would throw
	 * IndexOutOfBoundsException otherwise. Build order matters because each panel step uses state
	 * left by the one before.
	 */
	public RawDataDetailDialog(ArrayList rawSensorDataArrayList, TabContext context)
	{	
		this.context = context;
		// The 4 sets the field's display width in columns, not a length limit; EventNumberDocument
		// is what keeps the content to digits.
		inputNumberText = new JTextField(4);
		inputNumberText.setDocument(new EventNumberDocument());
		inputNumberText.setText(new Integer(currentIndex+1).toString());
		// Registers this object, so Enter in the field calls actionPerformed and thus updateEvent
		// with GO_TO_EVENT.
		inputNumberText.addActionListener(this);
		inputNumberText.setMinimumSize(inputNumberText.getSize());
		// Assigned before updateNextPreviousButtons and createRawDataPanel, both of which read the
		// list's size or its first element.
		dataRows = rawSensorDataArrayList;		
		createNavigationPanel(); 
		
 		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder());
		
		updateNextPreviousButtons();
		// createRawDataPanel builds detailSplitPane, which createAttributePanel then fills on the
		// right; createAttributePanel also sets rawData through updateAttributeForm, which
		// viewVulnInfo below reads. The dialog field is still null here, so these first broker
		// lookups receive null as their parent component.
		createRawDataPanel();	
		createAttributePanel();	
		
		JPanel panelLeft = new JPanel(new BorderLayout());
		
		panelLeft.add(detailSplitPane, BorderLayout.CENTER);
	    panelLeft.add(navigationPanel, BorderLayout.SOUTH);	
		
	   
	    infoPanel = new JPanel(new BorderLayout());
	    // The view split pane must exist before panelLeft and infoPanel are placed in it;
	    // viewVulnInfo then fills infoPanel and sets its name, which updateEvent later compares.
	    createViewSplitPane();
	    viewSplitPane.setLeftComponent(panelLeft);
	    viewSplitPane.setRightComponent(infoPanel);
	    viewVulnInfo();	    
	    	
		panel.setLayout(new BorderLayout());
		panel.add(viewSplitPane, BorderLayout.CENTER);

		HelpStandardDialog helpAction = new HelpStandardDialog(getClass().getName(), context, "EventDetailDialog");
		// From here on the dialog field is non-null; setDetailTitle and openDialogDimensions below
		// both need it, so they must stay after this line.
		dialog = StandardDialog.createStandardDialog(context.getMainWindow(), panel);

		//address weird heavyweight focus bug...
		HeavyweightFocusBug focusBug = new HeavyweightFocusBug();
		focusBug.registerDialog(dialog);
		// Now setup button actions
		dialog.setButtons(createActions(), dialog.createDefaultActions(3, null, helpAction));
		
		setDetailTitle();
		dialog.setMinimumSize(minimumSize);
		// The arguments repeat fields; the method applies the saved window size and divider
		// positions to this.dialog and the two split panes.
		openDialogDimensions(dialog, detailSplitPane,viewSplitPane, attributePairsTable, rawDataTable);
	}//constructor
	
	/**
	 * Delegates to StandardDialog.showDialog and returns its result unchanged.
	 */
	public int showDialog()
	{
		return dialog.showDialog();
	}

	/**
	 * Returns the Info, Copy and Export actions in that order; Info rebuilds the browser panel for
	 * the current tag, replacing any .ENC record panel shown in infoPanel.
	 */
	protected List <Action> createActions()
	{
		Action actionVulnInfo = new AbstractAction(I18n.getInstance().getI18n("RawSensorDataDialog.Info"))
		{
			public void actionPerformed(ActionEvent event)
			{
				viewVulnInfo();
			}
		};
		
		Action actionCopy = new AbstractAction(I18n.getInstance().getI18n("RawSensorDataDialog.Copy"))
		{
			public void actionPerformed(ActionEvent event)
			{
				copyDetails();
			}
		};
		
		Action actionExport = new AbstractAction(I18n.getInstance().getI18n("RawSensorDataDialog.Export"))
		{
			public void actionPerformed(ActionEvent event)
			{
				exportDetails();
			}
		};

		actionVulnInfo.putValue( Action.SHORT_DESCRIPTION, I18n.getInstance().getI18n("RawSensorDataDialog.Info.Tooltip"));
		actionCopy.putValue( Action.SHORT_DESCRIPTION, I18n.getInstance().getI18n("RawSensorDataDialog.Copy.Tooltip"));
		actionExport.putValue( Action.SHORT_DESCRIPTION, I18n.getInstance().getI18n("RawSensorDataDialog.Export.Tooltip"));

		return Arrays.asList( new Action[] { actionVulnInfo, actionCopy, actionExport});
	}

	
	/**
	 * Lays out one row of five cells (Previous, Next, label, number field, Go) with zero weights,
	 * so each keeps its preferred width; the constructor places the panel under detailSplitPane.
	 */
	private void createNavigationPanel()
	{
		JButton previousButton = new JButton(customActions[0]);
		JButton nextButton = new JButton(customActions[1]);
		JButton goButton = new JButton(customActions[GO_TO_EVENT]);		
		JLabel gotoLabel = new JLabel(I18n.getInstance().getI18n("RawSensorDataDialog.enterEventNumber"));

		previousButton.setToolTipText(I18n.getInstance().getI18n("RawSensorDataDialog.Previous.Tooltip"));
		nextButton.setToolTipText(I18n.getInstance().getI18n("RawSensorDataDialog.Next.Tooltip"));
		goButton.setToolTipText(I18n.getInstance().getI18n("RawSensorDataDialog.goButton.Tooltip"));

		Insets insets = new Insets(1, 1, 1, 1);
			
		SwingUtils.addUsingConstraints(previousButton, navigationPanel, 0, 0, 1, 1, 0.0, 0.0,
		                                            GridBagConstraints.WEST,
		                                            GridBagConstraints.BOTH,
		                                            0, 0, insets);
		SwingUtils.addUsingConstraints(nextButton, navigationPanel, 1, 0, 1, 1, 0.0, 0.0,
		                                            GridBagConstraints.WEST,
		                                            GridBagConstraints.BOTH,
		                                            0, 0, insets);
		SwingUtils.addUsingConstraints(gotoLabel, navigationPanel, 2, 0, 1, 1, 0.0, 0.0,
		                                            GridBagConstraints.WEST,
		                                            GridBagConstraints.BOTH,
		                                            0, 0, insets);
		SwingUtils.addUsingConstraints(inputNumberText, navigationPanel, 3, 0, 1, 1, 0.0, 0.0,
		                                            GridBagConstraints.WEST,
		                                            GridBagConstraints.BOTH,
		                                            0, 0, insets);		
		SwingUtils.addUsingConstraints(goButton, navigationPanel, 4, 0, 1, 1, 0.0, 0.0,
		                                            GridBagConstraints.WEST,
		                                            GridBagConstraints.BOTH,
		                                            0, 0, insets);


		navigationPanel.setBorder(BorderFactory.createEtchedBorder());

	}

	/**
	 * Creates the JTable to display name value attribute pairs 
	 */	

	private void createAttributePanel()
	{
		// Replaces the JTable and JScrollPane made by the field initializers; column 0 is
		// top-aligned, column 1 uses TextAreaIconRenderer, and the mouse listener enables opening
		// binary values.
		rawDataAttributeTableModel = new RawDataAttributeTableModel();
		attributePairsTable = new JTable(rawDataAttributeTableModel);
		attributePairsTable.addMouseListener( createAVPMouseListener());
		attributePairsTable.getColumnModel().getColumn(0).setCellRenderer(new JLabelAlignTopRenderer());
	    attributePairsTable.getColumnModel().getColumn(1).setCellRenderer(new TextAreaIconRenderer());
		attributePanel = new JScrollPane(attributePairsTable);
		attributePairsTable.setBorder(BorderFactory.createEmptyBorder());
		// Loads the current event's pairs and, as a side effect, sets rawData to the row at
		// currentIndex.
		updateAttributeForm();
		attributePairsTable.repaint();
		Border border = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),BorderFactory.createEmptyBorder(0,0,0,0));
		attributePanel.setBorder(border);		
		// Needs detailSplitPane from createRawDataPanel; calling this method first would throw
		// NullPointerException.
		detailSplitPane.setRightComponent(attributePanel);
	}

    
    /**
     * Create a MouseListener for the AVP table.
     *
     * @return the newly created mouse listener
     */
    protected MouseListener createAVPMouseListener()
    {
        // Handles double-click and popup only for binary values in column 1; both paths read the
        // sensor data ID from rawData at the time of the click, so they act on the event currently
        // shown.
        MouseListener listener = new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                super.mouseClicked(e);
                // A double-click opens the value directly, without the popup menu.
                if (e.getClickCount() == 2)
                {
                    String sensorDataID = rawData.getSensorDataID();
                    String attributeName = getAttributeNameToInvoke(e);
                    if (attributeName != null)
                    {
                        handleOpenRequest(sensorDataID, attributeName);
                    }
                }
            }

            public void mousePressed(MouseEvent e)
            {
                super.mousePressed(e);
                // Checked on both press and release because platforms differ on which mouse event
                // reports the popup trigger.
                if (e.isPopupTrigger())
                {
                    invokePopupMenu(e);
                }
            }

            public void mouseReleased(MouseEvent e)
            {
                super.mouseReleased(e);
                if (e.isPopupTrigger())
                {
                    invokePopupMenu(e);
                }
            }

            // Builds a fresh menu each time with Open and Save entries bound to the clicked
            // attribute; nothing appears for non-binary cells because the name is null.
            protected void invokePopupMenu(MouseEvent e)
            {
                JTable table = (JTable) e.getSource();
                String sensorDataID = rawData.getSensorDataID();
                String attributeName = getAttributeNameToInvoke(e);
                if (attributeName != null)
                {
                    JPopupMenu popupMenu = new JPopupMenu();
                    popupMenu.add(createOpenAction(sensorDataID, attributeName));
                    popupMenu.add(createSaveAction(sensorDataID, attributeName));
                    popupMenu.show(table, e.getX(), e.getY());
                }
            }

            // Returns the name from column 0 of the clicked row only when the click is in column 1
            // and the model marks that row binary, otherwise null; the cast assumes the table's
            // model is a RawDataAttributeTableModel.
            protected String getAttributeNameToInvoke(MouseEvent e)
            {
                String attributeName = null;
                JTable table = (JTable) e.getSource();
                int row = table.rowAtPoint(e.getPoint());
                int col = table.columnAtPoint(e.getPoint());
                if (col == 1)
                {
                    TableModel model = table.getModel();
                    if (((RawDataAttributeTableModel) model).isBinary(row))
                    {
                        attributeName = model.getValueAt(row, 0).toString();
                    }
                }
                return attributeName;
            }
        };
        return listener;
    }

    /**
     * Creates Open action
     */
    protected Action createOpenAction(final String sensorDataID, final String attributeName)
    {
        // The sensor ID and attribute name are captured when the menu is built, so choosing Open
        // acts on the event shown at that moment.
        String name = I18nCommon.OPEN.getString();
        Action action = new AbstractAction(name)
        {
            public void actionPerformed(ActionEvent evt)
            {
                handleOpenRequest(sensorDataID, attributeName);
            }
        };
        return action;
    }

    /**
     * Creates save action
     */
    protected Action createSaveAction(final String sensorDataID, final String attributeName)
    {
        // The ellipsis marks that Save opens a file chooser before anything is written.
        String name = I18nCommon.SAVE.getString() + "...";
        Action action = new AbstractAction(name)
        {
            public void actionPerformed(ActionEvent evt)
            {
                handleSaveRequest(sensorDataID, attributeName);
            }
        };
        return action;
    }

    /**
     * Open the binary data.
     */
    protected void handleOpenRequest(String sensorDataID, String attributeName)
    {
        String titleNoBinary = I18n.getInstance().getI18n("RawSensorDataDialog.NoBinary.Title");
        String messageNoBinary = I18n.getInstance().getI18n("RawSensorDataDialog.NoBinary.Message");
        // new Long requires sensorDataID to be a decimal number string, otherwise
        // NumberFormatException; a null result covers both a failed broker call and an attribute
        // with no binary data.
        byte[] bytes = getBinaryData(new Long(sensorDataID), attributeName);
        if (bytes != null)
        {
            handleOpenRequest(attributeName, bytes);              
        }
        else
        {
            JOptionPaneMultiLine.showMessageDialog(dialog, messageNoBinary, titleNoBinary, JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Fetches the raw bytes of one attribute from the broker; a ServiceException is swallowed, so
     * callers only see null and show the no-binary message.
     */
    private byte[] getBinaryData(Long sensorDataId, String attributeName)
    {
        byte[] packets = null;
        try
        {
            AnalysisBroker broker = (AnalysisBroker) context.getRemoteObject(AnalysisBroker.class, dialog);
            packets = broker.getBinaryData(sensorDataId, attributeName);
        }
        catch (ServiceException e)
        {
        }
        return packets;
    }

    /**
     * Open the binary data.
     */
    protected void handleOpenRequest(String attributeName, byte[] bytes)
    {
        // Upper-casing the name makes the suffix test case-insensitive; a matching attribute is
        // shown inside this dialog instead of being written to disk.
        if (attributeName.toUpperCase().endsWith(EXTENSION_TRSNIF))
        {
            // This local named dialog shadows the dialog field for the rest of the block.
            TrSnifRecordAllPanel dialog = new TrSnifRecordAllPanel(context, attributeName, bytes);
            infoPanel.removeAll();
            infoPanel.add(dialog, BorderLayout.CENTER);
            infoPanel.validate();
            // Naming infoPanel after the record panel class makes the next updateEvent see that
            // the browser is not showing, so it rebuilds the browser even when the tag is
            // unchanged.
            infoPanel.setName(TrSnifRecordAllPanel.class.getName());
        }
        else
        {
            try
            {
                downloadAndOpen(attributeName, bytes);
            }
            catch (ConfigBundleException e)
            {
                context.showError(e);
            }
            catch (IOException e)
            {
                context.showError(e);
            }
        }
    }

    protected void downloadAndOpen(String attributeName, byte[] bytes)
    		throws ConfigBundleException, IOException
    {
    	// Writes the bytes under the configured repository directory, or the current directory
    	// when the key is unset, inside a per-event subdirectory, then opens the file.
    	String target = context.getConfig("/iss/console/repository/eventdetails/@value");
    	File file = new File((target == null) ? "./" : target); // default to current directory
    	String filename = VulnInfoDialog.replaceIllegalCharacters(rawData.getTagName());
    	// Subdirectory name is the event time's toString with every colon removed, a space, then
    	// the sanitized tag name; a time part such as 10:15:30 becomes 101530.
    	String subDir = rawData.getDateTime().toString().replaceAll(":", "") + " " + filename;
    	File dir = new File(file,subDir);
    	// Creates any missing parent directories; an existing directory is reused and the result
    	// is not checked.
    	dir.mkdirs();
        file = new File(dir, attributeName);
        // Canonical paths resolve any .. or links in attributeName; the trailing separator stops a
        // sibling such as "x ab" passing a prefix test against directory "x a". A name like
        // ../other resolves outside dir and raises IOException before any bytes are written.
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator))
        {
            dirPath += File.separator;
        }
        if (!file.getCanonicalPath().startsWith(dirPath))
        {
            throw new IOException("Invalid file name: " + attributeName);
        }

        // An existing file of the same name is overwritten without asking.
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(bytes);
        fos.close();
        // The path is quoted because the subdirectory name always contains a space.
        Runtime.getRuntime().exec("explorer \"" + file.getAbsolutePath() + "\"");
    }

   /**
     * Save the binary data.
     */
    protected void handleSaveRequest(String sensorDataID, String attributeName)
    {
        // Same flow as handleOpenRequest with a sensor ID: fetch the bytes, then save them, or
        // tell the user there is no binary data.
        String titleNoBinary = I18n.getInstance().getI18n("RawSensorDataDialog.NoBinary.Title");
        String messageNoBinary = I18n.getInstance().getI18n("RawSensorDataDialog.NoBinary.Message");
        byte[] bytes = getBinaryData(new Long(sensorDataID), attributeName);
        if (bytes != null)
        {
            handleSaveRequest(attributeName, bytes);              
        }
        else
        {
            JOptionPaneMultiLine.showMessageDialog(dialog, messageNoBinary, titleNoBinary, JOptionPane.INFORMATION_MESSAGE);
        }
    }


    /**
     * Reports config or I/O failures through the tab context instead of letting them reach the
     * Swing action.
     */
    protected void handleSaveRequest(String attributeName, byte[] bytes)
    {
        try
        {
            saveBytes(attributeName, bytes);
        }
        catch (ConfigBundleException e)
        {
            context.showError(e);
        }
        catch (IOException e)
        {
            context.showError(e);
        }
    }

    protected void saveBytes(String attributeName, byte[] bytes)
    		throws ConfigBundleException, IOException
    {
        String save = I18nCommon.SAVE.getString();
		// The chooser is built with the config key passed here; its current selection becomes the
		// parent for the attribute name so the dialog opens with that name already filled in.
		EnhancedSaveFileChooser fileChooser = new EnhancedSaveFileChooser(context, "/iss/console/analysis/rawpacket/@dir", save, save);
		fileChooser.setSelectedFile(new File(fileChooser.getSelectedFile(), attributeName));

        int selectedOption = fileChooser.showDialog(dialog);
        if (selectedOption == JFileChooser.APPROVE_OPTION)
        {
            // Only an approved selection writes; saveWithConfirm receives the dialog as parent and
            // the bytes to store.
            fileChooser.saveWithConfirm(dialog, bytes);
        }
    }


	private void createRawDataPanel()
	{
		// Model for the event at currentIndex, which is 0 on first build; later events are loaded
		// through reloadData in updateTables instead of a new model.
		rawDataTableModel = new EventDetailsTableModel((AnalysisRawDataRow)dataRows.get(currentIndex),context);
		
		rawDataTable = new JTable(rawDataTableModel);
	    rawDataTable.getColumnModel().getColumn(0).setCellRenderer(new JLabelAlignTopRenderer());
	    rawDataTable.getColumnModel().getColumn(1).setCellRenderer(new TextAreaRenderer());
		// Lets the event details model attach its own mouse handling to this table.
		rawDataTableModel.addMouseListenerToTable(rawDataTable);
		detailPanel = new JScrollPane(rawDataTable);
		rawDataTable.setBorder(BorderFactory.createEmptyBorder());
		rawDataTable.repaint();
		Border border = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),BorderFactory.createEmptyBorder(0,0,0,0));
		detailPanel.setBorder(border);
		
		detailSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

		detailSplitPane.setBorder(BorderFactory.createEmptyBorder());
	    detailSplitPane.setContinuousLayout(true);
	    detailSplitPane.setOneTouchExpandable(true);
	    // The top (event details) pane receives 58 percent of any extra height and the attribute
	    // pane the rest.
	    detailSplitPane.setResizeWeight(0.58);
	    detailSplitPane.setLeftComponent(detailPanel);
	
	// The custom UI draws a titled divider with the attributes heading above the lower pane.
	detailSplitPane.setUI(new TitledSplitPaneUI(I18n.getInstance().getI18n("EventSummariesAttributes.Title"), ImageManager.getInstance().getSmallIcon(ImageManager.BLANK)));

	
	}

	private void createViewSplitPane()
	{
		viewSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		viewSplitPane.setBorder(BorderFactory.createEmptyBorder());
		viewSplitPane.setOneTouchExpandable(true);
		// viewSplitPane - give 80% of free space to the info panel on the right
		viewSplitPane.setResizeWeight(0.2);
	
	}

	
	/**
	 * Updates attribute JTable with values stored in AnalysisEventParams table 
	 */	
	 private void updateAttributeForm() 
	{
		// Sets rawData before the broker call so the rest of the dialog sees the new event even
		// when reading its attributes fails.
		rawData = (AnalysisRawDataRow)dataRows.get(currentIndex);
		 try 
		 {
			AnalysisBroker broker = (AnalysisBroker) context.getRemoteObject(AnalysisBroker.class, dialog);
			// One remote call per event shown; the sensor data ID must parse as a Long.
			attributeValuePairs = broker.readEventParams(new Long(rawData.getSensorDataID()));
		}
		 catch (ServiceException adse) 
		{
			// On failure the user sees a service error and the table reloads whatever list this
			// field already held.
			displayErrorToUser(I18n.getInstance().getI18n("ServiceException.Title"),
					I18n.getInstance().getI18n("ServiceException.Msg"),adse);			
		}
		
		rawDataAttributeTableModel.reloadData(attributeValuePairs);
		attributePanel.repaint();
	} // end method

	/**
	 * With one row both Previous and Next are disabled; with 3 rows at index 1 both are enabled;
	 * at index 2 only Previous is.
	 */
	private void updateNextPreviousButtons()
	{
		// Make sure that the next and previous buttons are enabled and disabled properly		
		if (currentIndex <= 0)
		{
			customActions[0].setEnabled(false);
		}
		else
		{
			customActions[0].setEnabled(true);
		}

		if (currentIndex >= dataRows.size() - 1)
		{
			customActions[1].setEnabled(false);
		}
		else
		{
			customActions[1].setEnabled(true);
		}
	}


	 private void displayErrorToUser( String title, String userMsg,Exception e)
	{
		context.showError(userMsg, title, e);
	}
	
	 /**
	  * Fired by Enter in the number field; goes through the same clamp as the Go button.
	  */
	 public void actionPerformed(ActionEvent evt) 
	{
		updateEvent(GO_TO_EVENT);
	}// end method
	
	 /**
	  * Builds "title n/count", for example index 1 of 3 rows gives "title 2/3"; when the last row
	  * reports a total of 10 alerts, three spaces and the localized count message with 10 are
	  * appended.
	  */
	 public void setDetailTitle()
	{
		int rowCount = dataRows.size();
		String sTitle = title + " " + (currentIndex + 1) + "/" + rowCount;
		
		if (dataRows.size() != 0)
		{
			// Only the last row's total is read; an empty list skips this block and shows "title
			// 1/0".
			int totalCount = ((AnalysisRawDataRow)dataRows.get(dataRows.size()-1)).getTotalAlertCount();
			
			// There maybe more in the model
			if (rowCount != totalCount)
			{
				String sCount = I18n.getInstance().getI18n("RawSensorDataDialog.TitleCount");
				Object[] msgargs = { (new Integer(totalCount)).toString()};
				sTitle += "   " + MessageFormat.format(sCount, msgargs);
			}
		}
		dialog.setTitle(sTitle);
	}

	protected boolean isValidInput() {
		return true;
	}
	
	public void updateClearedFlag()
	{
		// Called before leaving an event; compares the current flag with the original one and
		// records the index only when they differ.
		boolean currentState = rawData.getClearedFlag();
		boolean originalState = rawData.getActualClearedFlagState();
		
		if ( originalState != currentState)
			changedFlags.add(new Integer(currentIndex));
	}

	/**
	 * Returns the live list, so later navigation keeps changing what the caller holds.
	 */
	public ArrayList getClearedFlags()
	{
		return changedFlags;
	}

	public ArrayList getRawDataRows()
	{
		return dataRows;
	}

	
	/**
	 * True once at least one event left the dialog with a changed cleared flag.
	 */
	public boolean updateTableFlag()
	{
		return !changedFlags.isEmpty();
	}

    private void viewVulnInfo()
    {    	// Take out any added tilde
    	// The tilde is stripped before lookup; when the stripped tag is null, infoPanel keeps its
    	// content and name unchanged.
    	String tagName = StringUtil.stripTilde(rawData.getTagName());
    	if(tagName != null)
    	{
			JPanel browserPanel = VulnInfoDialog.getBrowserPanel(tagName,context);
        	infoPanel.removeAll();        	
	    	infoPanel.add(browserPanel, BorderLayout.CENTER);	    
	    	infoPanel.validate();
	    	// The panel name lets updateEvent tell whether the browser for a tag is currently
	    	// shown.
	    	infoPanel.setName(VulnInfoDialog.class.getName());
    	}
    }//end method


    /**
     * Copy raw event details
     */
    private void copyDetails()
    {
    	// Copies all cells of both tables, event details first and attributes after, as one HTML
    	// block and one TSV block.
    	String[][] gridAllData = TableSelection.getGridAll(rawDataTable);
    	String dataHtml = TableSelection.getGridHTML(gridAllData, true);
    	String dataTsv = TableSelection.getGridTSV(gridAllData);
    	
     	String[][] gridAllAttr = TableSelection.getGridAll(attributePairsTable);
    	String attrHtml = TableSelection.getGridHTML(gridAllAttr, true);
    	String attrTsv = TableSelection.getGridTSV(gridAllAttr);
    	

        java.awt.datatransfer.Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // TableSelection supplies both formats, so pasting into a rich-text target gets HTML and a
        // plain-text target gets TSV.
        clipboard.setContents(new TableSelection(dataHtml+attrHtml, dataTsv+attrTsv), null);  // Copies HTML and TSV to clipboard
    	    	
    }
    
    
    /**
     * Requires the export permission; otherwise the tab context shows access denied and nothing is
     * written.
     */
    private void exportDetails()
    {
        if (context.isPermissionGranted(PermissionUtil.EXPORT_ANALYSIS_DATA))
        {
            JFileChooser fileDialog = new JFileChooser();
            fileDialog.setMultiSelectionEnabled(false);
            fileDialog.setAcceptAllFileFilterUsed(false);
            fileDialog.addChoosableFileFilter(new BasicFileFilter(BasicFileFilter.FILE_TXT));
            fileDialog.addChoosableFileFilter(new BasicFileFilter(BasicFileFilter.FILE_XLS));
            boolean todoFileCheck = true;
            // Repeats until the user cancels the chooser or picks a name that is new or confirmed
            // for overwrite.
            while (todoFileCheck)
            {
                int result = fileDialog.showSaveDialog(detailPanel);
                if (result != JFileChooser.APPROVE_OPTION)
                {
                    return;
                }
                StringBuffer filenameBuffer =
                    new StringBuffer(fileDialog.getSelectedFile().getAbsolutePath());
                final BasicFileFilter fileFilter = (BasicFileFilter)fileDialog.getFileFilter();
                // The extension is appended only when its string appears nowhere in the full path,
                // so a name already containing it, even in a directory part, is left unchanged.
                if (filenameBuffer.indexOf(fileFilter.getExtension()) < 0)
                {
                    // Adds the file extension
                    filenameBuffer.append(fileFilter.getExtension());
                }
                final String filename = filenameBuffer.toString();
                // checkFileExists is true only when the file exists and the user refuses to
                // overwrite, which reopens the chooser.
                if (!checkFileExists(filename))
                {
                    todoFileCheck = false;
                    // Disable the dialog while exporting
                    try
                    {
                        // Disabled so the user cannot navigate or start another export while rows
                        // are being written.
                        dialog.setEnabled(false);
                        // Foxtrot's Worker.post runs the task on a worker thread while Swing keeps
                        // dispatching events, and returns only when it finishes, rethrowing any
                        // exception into the catch below.
                        Worker.post(new Task()
                        {
                            public Object run() throws Exception
                            {
                                if (dataRows.size() > 0 )
                                {
                                    if (fileFilter.getFileType() == BasicFileFilter.FILE_TXT)
                                    {
                                        analysisRawDataRowAsText(filename,dataRows);
                                    }else if (fileFilter.getFileType() == BasicFileFilter.FILE_XLS)
                                    {
                                        analysisRawDataRowAsXLS(filename,dataRows);
                                    }
                                }
                                return null;
                            }
                        });
                        String title = I18n.getInstance().getI18n("SaveExportDetailsCommand.Title");
                        String message = I18n.getInstance().getI18n("SaveExportDetailsCommand.Message");
                        // Shown after any normal return, including when the list is empty or the
                        // progress monitor was cancelled part way.
                        JOptionPaneMultiLine.showMessageDialog(dialog, message, title,
                                        JOptionPane.INFORMATION_MESSAGE);                            
                    }catch (Exception e)
                    {
                        context.showError(e.getMessage(), e);
                    }finally
                    {
                        // Enable the dialog again after error or success.
                        dialog.setEnabled(true);                    
                    }
                }
            }
        }else
        {
            // Access denied
            context.showAccessDenied(PermissionUtil.EXPORT_ANALYSIS_DATA);
        }
    }
    
    
    /**
     * Returns false when the file is absent or the user agrees to overwrite it, and true when the
     * user answers no.
     */
    private boolean checkFileExists(String filename)
    {
        if (new File(filename).exists())
        {
            if (JOptionPaneMultiLine.showConfirmDialog(
                dialog,
                    filename + " " + 
                    I18n.getInstance().getI18n("AnalysisDataStoreExportWarning.Msg"),
                    I18n.getInstance().getI18n("AnalysisDataStoreExportWarning.Title"),
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        return false;        
    }
    
	/**
	 * Moves to the previous, next or typed event and refreshes everything that depends on it; the
	 * old tag and panel name are read first because updateTables replaces rawData.
	 */
	public void updateEvent(int type)
	{
		// compare tag name first before creating another browser
		// i.e. there is more than one path for this tagname
		String tagNameOld = StringUtil.stripTilde(rawData.getTagName());
		String panelNameOld = infoPanel.getName();
		
		//update cleared flag
		updateClearedFlag();
		//update current event
		
		if (type == PREVIOUS_EVENT)
		{
			currentIndex--;
		}
		else if (type == NEXT_EVENT)
		{
			currentIndex++;
		}
		else // GO_TO_EVENT
		{
			// Expects the field to hold at least one digit. Clamp example with 5 rows: typing 9
			// gives 8, capped at 4; typing 0 gives -1, raised to 0; typing 2 gives 1, kept.
			currentIndex = (new Integer(inputNumberText.getText())).intValue() - 1;
			if(currentIndex >= dataRows.size() - 1)
			 currentIndex = dataRows.size() - 1;

			if(currentIndex <1)
			currentIndex = 0;
		}
		// Rewrites the field so it shows the clamped position, e.g. 5 after typing 9 into a
		// five-row dialog.
		inputNumberText.setText((new Integer(currentIndex + 1)).toString());
		
		//refresh table with new event
		updateTables();
		
		String tagNameNew = StringUtil.stripTilde(rawData.getTagName());
		
		setDetailTitle();
		updateNextPreviousButtons();
		boolean needsUpdate = true;
		
		// only rebuild the info browser when the tag name or the shown panel changed
		if(panelNameOld.compareTo(VulnInfoDialog.class.getName()) == 0)
			if(tagNameOld.compareTo(tagNameNew) == 0)
			  needsUpdate = false;
			
			if(needsUpdate)
				viewVulnInfo();
		
	}//end method

	/**
	 * Reloads the shared event details model instead of creating one, then refreshes attributes,
	 * which also sets rawData again.
	 */
	public void updateTables()
	{
		rawData = (AnalysisRawDataRow)dataRows.get(currentIndex);
		rawDataTableModel.reloadData(rawData);
		rawDataTable.repaint();
		updateAttributeForm();						
	}

	    /**
     * Write this set of AnalysisRawDataRows to the specified filename as UTF-8 text.
     * 
     * Each event is written as localized "label : value" lines, followed by its
     * attribute and value pairs.
     * 
     * @param filename the name of the text file
     * @param rData ArrayList of AnalysisRawDataRow
     * 
     * @throws IOException
     * @throws ServiceException
     */
    private void analysisRawDataRowAsText(String filename, ArrayList rData)
	throws IOException, ServiceException
	{	
        // Writes every row in list order as UTF-8: an event-number line, the 19 event fields, the
        // attribute pairs, then blank lines; cancelling the progress monitor stops after the
        // current event.
        PrintWriter out =
            new PrintWriter(filename,"UTF-8");
        int count = 0;
        Iterator i = rData.iterator();
        // The monitor's maximum is the row count, so progress runs from 1 to that count.
        ImmediateProgressMonitor monitor = 
			new ImmediateProgressMonitor(  dialog,
									I18n.getInstance().getI18n("RawDataExportCommand.ExportEventSummariesTitle"),
									"",
									0,
									rData.size());
		monitor.setTitle(I18n.getInstance().getI18n("RawDataExportCommand.ExportEventSummariesTitle"));
		monitor.setModal(true);	
        String dateFormatPattern = context.getConfig("/iss/console/base/time/@format");
		TimeZone timeZone = context.getCurrentTimeZone();
		// Dates in the text file use the configured console time format and the console's current
		// time zone.
		DateTableCellRenderer renderer =
        	  new DateTableCellRenderer(dateFormatPattern, timeZone);
		while (i.hasNext() && !(monitor.isCanceled()))
        {
            AnalysisRawDataRow datum = (AnalysisRawDataRow)i.next();
            count++;
            monitor.setProgress(count);
            // The note is formatted with the current event number and the total, e.g. 3 and 10.
            Object arr[] = {new Integer(count), new Integer(monitor.getMaximum())};
            java.text.MessageFormat msgFmt = new java.text.MessageFormat(
            I18n.getInstance().getI18n("RawDataExportCommand.Exporting"));
            monitor.setNote(msgFmt.format(arr));
		
        	 out.println(I18n.getInstance().getI18n("RawDataExport.EventCount") + " " + 
					count);
				
			writeTextEvent( datum, out, renderer);
			writeTextAttributes(datum, out, monitor, count);
			// Two blank lines end each event, after the one writeTextEvent already prints, so
			// events are separated by empty lines.
			out.println();
			out.println();
        
        }//end while
		
		out.close();
	}    
    
    /**
     * Prints 19 "label : value" lines in the same order as the XLS headers; the cleared flag is
     * written as the localized yes or no text.
     */
    private void writeTextEvent( AnalysisRawDataRow datum, PrintWriter out, DateTableCellRenderer renderer)
    {
    	String clearedFlagString;
    	
    	if (datum.getClearedFlag())
            clearedFlagString = I18n.getInstance().getI18n("RawDataExport.Yes");
        else
            clearedFlagString = I18n.getInstance().getI18n("RawDataExport.No");                
          
		out.println(I18n.getInstance().getI18n("RawSensorDataDialog.DateTime") + " : " + 
				renderer.formatDate(datum.getDateTime()));
   		out.println(I18n.getInstance().getI18n("RawSensorDataDialog.TagName") + " : " + 
    			datum.getTagName());
    	out.println(I18n.getInstance().getI18n("RawSensorDataDialog.AlertName") + " : " +
        		datum.getAlertName());
    	out.println(I18n.getInstance().getI18n("RawSensorDataDialog.Priority") + " : " + 
        		datum.getPriority());
    	out.println(I18n.getInstance().getI18n("RawSensorDataDialog.TagBriefDescription") + " : " + 
        		datum.getTagBriefDescription());
    	out.println(I18n.getInstance().getI18n("RawSensorDataDialog.ObservanceTypeDescription") + " : " + 
        		datum.getObservanceTypeDescription());
        out.println(I18n.getInstance().getI18n("RawSensorDataDialog.alertCountCoallescedLabel") + " : " +
        		datum.getAlertCount());
        out.println(I18n.getInstance().getI18n("RawSensorDataDialog.ClearedFlag") + " : " + 
            		clearedFlagString);
        out.println(I18n.getInstance().getI18n("RawSensorDataDialog.DestinationDNSName") + " : " +
        		datum.getDestinationDNSName());
        out.println(I18n.getInstance().getI18n("RawSensorDataDialog.DestinationIPAddress") + " : " +
        		datum.getDestinationIPAddress());       
        out.println(I18n.getInstance().getI18n("RawSensorDataDialog.DestinationObjectName") + " : " +
        		datum.getDestinationObjectName());
        out.println(I18n.getInstance().getI18n("RawSensorDataDialog.DestinationObjectType") + " : " +
        		datum.getDestinationObjectType());
        out.println(I18n.getInstance().getI18n("RawSensorDataDialog.DestinationPortName") + " : " +
        		datum.getDestinationPortName());
        out.println(I18n.getInstance().getI18n("RawSensorDataDialog.SourceDNSName") + " : " + 
        		datum.getSourceDNSName());
        out.println(I18n.getInstance().getI18n("RawSensorDataDialog.SourceIPAddress") + " : " + 
        		datum.getSourceIPAddress());       
        out.println(I18n.getInstance().getI18n("RawSensorDataDialog.SourcePortName") + " : " + 
        		datum.getSourcePortName());
        out.println(I18n.getInstance().getI18n("RawSensorDataDialog.SensorDNSName") + " : " + 
        		datum.getSensorDNSName());
        out.println(I18n.getInstance().getI18n("RawSensorDataDialog.SensorIPAddress") + " : " + 
        		datum.getSensorIPAddress());       
        out.println(I18n.getInstance().getI18n("RawSensorDataDialog.SensorName") + " : " +
        		datum.getSensorName());
        out.println();    	
    }

    /*
     * Write the attribute and value pairs to the specified text file.
     */
    private void writeTextAttributes( AnalysisRawDataRow datum, PrintWriter out, ImmediateProgressMonitor monitor, int count)
	throws ServiceException
    {
   		// One broker call per exported event, so long exports make as many remote calls as there
   		// are rows.
   		AnalysisBroker broker = (AnalysisBroker) context.getRemoteObject(AnalysisBroker.class, dialog);
	
		ArrayList attributeValuePairs = broker.readEventParams(new Long(datum.getSensorDataID()));
		Iterator j = attributeValuePairs.iterator();
								
				// The attribute heading line, numbered like the event, appears only when the event
				// has at least one pair.
				if ( attributeValuePairs.size() != 0)
					out.println(I18n.getInstance().getI18n("RawDataExport.AttributeValuePairsID") + " " + count);
				
				// Checks cancellation per pair too, so a cancel can end an event's attribute list
				// part way.
				while (j.hasNext() && !(monitor.isCanceled()))
				{
					AnalysisEventParams params = ( AnalysisEventParams)j.next();
					out.println(I18n.getInstance().getI18n("RawDataExport.AttributeName") + " " + params.getAttributeName());
					out.println(I18n.getInstance().getI18n("RawDataExport.AttributeValue") + " " + params.getAttributeValue());
		
				}//end while
    }
   
    /**
     * Write this set of AnalysisRawDataRows to the specified filename in Microsoft Excel XLS
     * format.
     * 
     * @param filename the name of the Excel file
     * @param rData ArrayList of AnalysisRawDataRow
     * 
     * @throws IOException
     */
    private void analysisRawDataRowAsXLS(String filename, ArrayList rData)
        throws IOException, ServiceException, DataExportingException
    {
        // Builds the whole workbook in memory, then writes it; any failure, including broker
        // errors, leaves as a DataExportingException, with a localized message for a missing file.
        FileOutputStream out = null;
        try
        { 
            out = new FileOutputStream(filename);
            HSSFWorkbook wb = new HSSFWorkbook();
            HSSFSheet sheet = wb.createSheet();
            writeXLSData(wb, sheet, rData);
            BufferedOutputStream bos = new BufferedOutputStream(out);
            // Closing the buffered stream also closes out; the finally block closes out again for
            // failures that happen before this point.
            wb.write(bos);
            bos.close();
        }
        catch (FileNotFoundException fnfe)
        {
            throw new DataExportingException(
                new LocalizedMessage("fileNotFound"), fnfe);
        }
        catch (Exception exc)
        {
            throw new DataExportingException(exc);
        }
        finally
        {
            closeOutputStream(out);
        }        
    }

    /**
     * Does nothing on null, so it can run in finally even when the stream was never opened; a
     * close failure becomes a localized DataExportingException.
     */
    protected void closeOutputStream(OutputStream out)
        throws DataExportingException
    {
        if (out != null) 
        {
            try 
            {
                out.close();
            } catch (IOException exc) 
            {
                throw new DataExportingException(
                    new LocalizedMessage("fileCLoseError"), exc);
            }
        }
    }


    /**
     * Write the data to the XLS file.  The first row is the column headers and 
     * each row is one ArrayList entry.
     * 
     * @param wb the workbook
     * @param sheet the worksheet
     * @param rData ArrayList of AnalysisRawDataRows
     * 
     * @throws ServiceException
     * @throws IOException
     */
    private void writeXLSData(HSSFWorkbook wb, HSSFSheet sheet, ArrayList rData)
        throws ServiceException, IOException
    {
        // Row 0 holds headers and row n holds the nth event; attribute columns are added on the
        // right as new names appear.
        XLSCellStyleUtil cellStyleUtil = new XLSCellStyleUtil(wb);
        int xlsRowCount = 0;
        HSSFRow xlsColumnHeaderRow = sheet.createRow(xlsRowCount);
        // The 19 fixed event columns; attribute columns start at this index.
        int columns = writeXLSColumnHeaders(xlsColumnHeaderRow);
        
        // Shared across all rows, so the same attribute name always lands in the same column.
        ArrayList<String> attributeNames = new ArrayList<String>();
        Iterator i = rData.iterator();
        ImmediateProgressMonitor monitor = 
			new ImmediateProgressMonitor(  dialog,
									I18n.getInstance().getI18n("RawDataExportCommand.ExportEventSummariesTitle"),
									"",
									0,
									rData.size());
		monitor.setTitle(I18n.getInstance().getI18n("RawDataExportCommand.ExportEventSummariesTitle"));
		monitor.setModal(true);	
		while (i.hasNext() && !(monitor.isCanceled()))
        {
            xlsRowCount++;
            HSSFRow xlsRow = sheet.createRow(xlsRowCount);
            AnalysisRawDataRow datum = (AnalysisRawDataRow)i.next();
            monitor.setProgress(xlsRowCount);
            Object arr[] = {new Integer(xlsRowCount), new Integer(monitor.getMaximum())};
            java.text.MessageFormat msgFmt = new java.text.MessageFormat(
            I18n.getInstance().getI18n("RawDataExportCommand.Exporting"));
            monitor.setNote(msgFmt.format(arr));
            writeXLSRow(datum, xlsRow, cellStyleUtil);
        	writeXLSRowAttributes(
        	        datum, xlsRow, monitor, attributeNames,columns,xlsColumnHeaderRow);
        }
        // Only the 19 fixed columns are auto-sized; attribute columns keep the default width.
        for (int col = 0; col < columns; col++)
        {
            sheet.autoSizeColumn((short)col);
        }
    }

    /**
     * Header order must match writeXLSRow cell by cell; the returned count, 19, is the first
     * attribute column.
     */
    private int writeXLSColumnHeaders(HSSFRow xlsRow)
    {
        int columns = 0;
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(I18n.getInstance().getI18n("RawSensorDataDialog.DateTime")));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(I18n.getInstance().getI18n("RawSensorDataDialog.TagName")));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(I18n.getInstance().getI18n("RawSensorDataDialog.AlertName")));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(I18n.getInstance().getI18n("RawSensorDataDialog.Priority")));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(I18n.getInstance().getI18n("RawSensorDataDialog.TagBriefDescription")));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(I18n.getInstance().getI18n("RawSensorDataDialog.ObservanceTypeDescription")));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(I18n.getInstance().getI18n("RawSensorDataDialog.alertCountCoallescedLabel")));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(I18n.getInstance().getI18n("RawSensorDataDialog.ClearedFlag")));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(I18n.getInstance().getI18n("RawSensorDataDialog.DestinationDNSName")));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(I18n.getInstance().getI18n("RawSensorDataDialog.DestinationIPAddress")));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(I18n.getInstance().getI18n("RawSensorDataDialog.DestinationObjectName")));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(I18n.getInstance().getI18n("RawSensorDataDialog.DestinationObjectType")));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(I18n.getInstance().getI18n("RawSensorDataDialog.DestinationPortName")));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(I18n.getInstance().getI18n("RawSensorDataDialog.SourceDNSName")));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(I18n.getInstance().getI18n("RawSensorDataDialog.SourceIPAddress")));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(I18n.getInstance().getI18n("RawSensorDataDialog.SourcePortName")));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(I18n.getInstance().getI18n("RawSensorDataDialog.SensorDNSName")));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(I18n.getInstance().getI18n("RawSensorDataDialog.SensorIPAddress")));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(I18n.getInstance().getI18n("RawSensorDataDialog.SensorName")));
        return columns;
    }
    
    /**
     * Writes the 19 event fields into cells 0 to 18 of one row, the date as a cell value with a
     * date style and the rest as rich text.
     */
    private void writeXLSRow(
        AnalysisRawDataRow datum, HSSFRow xlsRow, XLSCellStyleUtil cellStyleUtil)
        throws IOException
    {
        String clearedFlagString;
        if (datum.getClearedFlag())
            clearedFlagString = I18n.getInstance().getI18n("RawDataExport.Yes");
        else
            clearedFlagString = I18n.getInstance().getI18n("RawDataExport.No");                
        int columns = 0;
        HSSFCell cell = xlsRow.createCell((short)columns++);
        cell.setCellValue(datum.getDateTime());
        // The style comes from the workbook's style helper for the given date pattern; the cell
        // holds a date value rather than formatted text.
        cell.setCellStyle(cellStyleUtil.getCellStyle("m/d/yy h:mm"));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(datum.getTagName()));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(datum.getAlertName()));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(datum.getPriority()));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(datum.getTagBriefDescription()));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(datum.getObservanceTypeDescription()));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(datum.getAlertCount()));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(clearedFlagString));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(datum.getDestinationDNSName()));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(datum.getDestinationIPAddress()));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(datum.getDestinationObjectName()));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(datum.getDestinationObjectType()));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(datum.getDestinationPortName()));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(datum.getSourceDNSName()));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(datum.getSourceIPAddress()));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(datum.getSourcePortName()));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(datum.getSensorDNSName()));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(datum.getSensorIPAddress()));
        xlsRow.createCell((short)columns++).setCellValue(
            new HSSFRichTextString(datum.getSensorName()));
    }
    
    
    /*
     * Write the attribute and value pairs to the XLS row, adding a header
     * column for each attribute name not seen before.
     */
    private void writeXLSRowAttributes(AnalysisRawDataRow datum, HSSFRow xlsRow, ImmediateProgressMonitor monitor,
            ArrayList<String> attributeNames, int columns, HSSFRow xlsColumnHeaderRow)
    throws ServiceException
    {
        // Column of an attribute is 19 plus its position in attributeNames. Example: first event
        // has A and B, giving columns 19 and 20; second event has B and C, so B reuses 20 and C
        // becomes the new column 21.
        AnalysisBroker broker = (AnalysisBroker) context.getRemoteObject(AnalysisBroker.class, dialog);
        
        ArrayList attributeValuePairs = broker.readEventParams(new Long(datum.getSensorDataID()));
        Iterator j = attributeValuePairs.iterator();		
        while (j.hasNext() && !(monitor.isCanceled()))
        {
            AnalysisEventParams params = ( AnalysisEventParams)j.next();
            String attributeName = params.getAttributeName();
            int col = attributeNames.indexOf(attributeName);
            if (col > -1)
            {
                xlsRow.createCell((short)(col + columns)).setCellValue(
                    new HSSFRichTextString(params.getAttributeValue()));
            }
            else 
            {
                // A new name gets the next free column, its header is written into row 0, and the
                // name is remembered for later rows.
                short newColumn = (short)(columns + attributeNames.size());
                xlsColumnHeaderRow.createCell(newColumn).setCellValue(
                    new HSSFRichTextString(params.getAttributeName()));
                attributeNames.add(attributeName);
                xlsRow.createCell(newColumn).setCellValue(
                    new HSSFRichTextString(params.getAttributeValue()));
            }
        }//end while
    }

	/**
	 * Top-aligns text so labels line up with the first line of multi-line values, and takes
	 * selection colors from the table; values in its column must be Strings or the cast fails.
	 */
	public class JLabelAlignTopRenderer extends RowHighlightCellRenderer 
	{
	    public Component getTableCellRendererComponent(JTable jTable, Object value,
	            boolean isSelected, boolean hasFocus, int row, int column) 
	    {
	    	setVerticalAlignment(SwingConstants.TOP);
            if ( isSelected )
            {
                setBackground( jTable.getSelectionBackground() );
                setForeground( jTable.getSelectionForeground() );
            }
            else
            {
                setBackground( jTable.getBackground() );
                setForeground( jTable.getForeground() );
            }
            setText((String)value);
            return this;
	    }
	}

	
	
	/**
	 * This class ensures that the input text will be a number,
	 * if it is not, it will be rejected.
	 */
	public class EventNumberDocument extends PlainDocument
	{
		/**
		 * Rejects the whole insertion and beeps if any character is not a digit, so pasting "12a"
		 * inserts nothing; an empty insertion passes.
		 */
		public void insertString(int offs, String text, AttributeSet attributes)
			throws BadLocationException
		{
			boolean ok = true;

			char [] insertChars = text.toCharArray();
			for (int i = 0; i < insertChars.length ; ++i)
			{
				if (!Character.isDigit(insertChars[i]))
				{
					ok = false;
					break;
				}
			}
			if (ok)
				super.insertString(offs, text, attributes);
			else
				Toolkit.getDefaultToolkit().beep();
		}
	}
 
     /**
      * Loads the saved window size into the dialog's preferred size, then the saved divider
      * positions of both split panes; all three read from the tab context's config.
      */
     public void openDialogDimensions(StandardDialog dialog, JSplitPane detailSplitPane, JSplitPane viewSplitPane,
    		 						  JTable attributePairsTable, JTable rawDataTable)
     {
     	// set preferred size for dialog
		WindowDimensionConfigElement configElement = new WindowDimensionConfigElement(this.dialog, DIALOG_DIMENSION);
		context.loadConfigElement(configElement);
		configElement.applySettingsToPreferredSize(this.dialog);
		
		
		// Set the divider positions of the split panes from saved preferences
		SplitPaneConfigElement detailSplitPaneConfigElement = new SplitPaneConfigElement(this.detailSplitPane, RAW_DATA_DETAIL_DIALOG_DETAIL_SPLIT);
		context.loadConfigElement(detailSplitPaneConfigElement);
		detailSplitPaneConfigElement.applySettings(this.detailSplitPane);
	 


        SplitPaneConfigElement viewSplitPaneConfigElement = new SplitPaneConfigElement(this.viewSplitPane, RAW_DATA_DETAIL_DIALOG_VIEW_SPLIT);
		context.loadConfigElement(viewSplitPaneConfigElement);
		viewSplitPaneConfigElement.applySettings(this.viewSplitPane);
     }
	

	/**
	 * Stores the current window size and both divider positions under the same keys
	 * openDialogDimensions reads, so the next dialog opens with this layout.
	 */
	public void saveDimensions()
	{
		context.setConfigObject(DIALOG_DIMENSION, new WindowDimensionConfigElement(dialog, DIALOG_DIMENSION));
		context.setConfigObject(RAW_DATA_DETAIL_DIALOG_DETAIL_SPLIT, new SplitPaneConfigElement(detailSplitPane, RAW_DATA_DETAIL_DIALOG_DETAIL_SPLIT));
		context.setConfigObject(RAW_DATA_DETAIL_DIALOG_VIEW_SPLIT, new SplitPaneConfigElement(viewSplitPane, RAW_DATA_DETAIL_DIALOG_VIEW_SPLIT));
		
	}

}
