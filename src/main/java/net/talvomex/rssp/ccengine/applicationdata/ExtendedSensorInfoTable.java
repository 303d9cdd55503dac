package net.talvomex.rssp.ccengine.applicationdata;

import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import net.talvomex.rssp.cml.licensingservice.LicenseComplianceMessages;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.TextAreaRenderer;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.entity.ComponentInfo;
import net.talvomex.rssp.entity.Copyable;
import net.talvomex.rssp.entity.LicenseMessage;
import net.talvomex.util.StringUtil;

/**
 * <p>Title: ExtendedSensorInfoTable.java</p>
 * <p>Description: ExtendedSensorInfoTable presents components extended information in UI as an
 *                 attribute/value table.</p>
 *
 */
public class ExtendedSensorInfoTable extends JTable implements Copyable
{
    /**
     * Bundle of the engine's own i18n strings; supplies the column headers and the "Unknown" text
     * used for null attributes and values.
     */
    ResourceBundle engineRes = ResourceBundle.getBundle("net.talvomex.rssp.ccengine.i18n.ccengine");

    private static final String STATUS_OFFLINE = I18n.getInstance().getI18n("SensorTableItem.Status.Offline");
    /**
     * Fallback width for the attribute column, used only when the table has no columns yet, i.e.
     * on the first setModel call.
     */
    private static int COL0_INITIAL_SIZE  = 140;
    private Vector vecData = null;

    // --------------------------------------------------------------------
    /**
     * Construct an ExtendedSensorInfoTable 
     */
    public ExtendedSensorInfoTable(ComponentInfo description,String DNSName,String eventCollectorName, Vector vecData)
    {
        // Stored before init() because init passes this field to setModel, and a null here makes
        // setModel build the rows itself.
        this.vecData = vecData;
        init(description,DNSName,eventCollectorName);
    }

    // --------------------------------------------------------------------
    /**
     * Initialize all the variables for this instance.
     */
    private void init(ComponentInfo description,String DNSName,String eventCollectorName)
    {
        // Row and column selection are both on, so a drag selects a rectangle of cells and copy
        // exports exactly that block.
        setColumnSelectionAllowed(true);
        setRowSelectionAllowed(true);
        // Set all the elements/attributes of the table.
        setModel(description,DNSName,eventCollectorName,vecData);

        // Prevent the user from reordering columns.
        this.getTableHeader().setReorderingAllowed(false);

        // register this table to the ToolTipManager, so the tooltip text for any long cells will be displayed
        ToolTipManager.sharedInstance().registerComponent(this);
        // set the renderer for all cells
        this.setDefaultRenderer(Object.class, new MyCellRenderer());

        // Drops are refused and copy writes the plain text of the selected cells, so the clipboard
        // holds what the user sees rather than the raw model objects.
        setTransferHandler(new TransferHandler(){
            public boolean canImport(JComponent comp, DataFlavor[] transferFlavors){
                return false;
            }
            public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
                    clip.setContents(new StringSelection(getSelectedText()),null);
            }

        });

    } // End - init


    /**
     * Builds tab-separated columns and newline-separated rows from the selection, with no trailing
     * separator. For example, 2 rows by 2 columns gives "a\tb\nc\td". An empty selection gives "".
     */
    private String getSelectedText(){

        StringBuffer text = new StringBuffer();

        int[] selectedRows = getSelectedRows();
        int[] selectedCols = getSelectedColumns();

        for (int i=0; i<selectedRows.length ; i++) {
            for (int j=0; j<selectedCols.length ; j++) {
                text.append( getText(selectedRows[i],selectedCols[j]));
                if (j < selectedCols.length -1) text.append('\t');
            }
            if (i < selectedRows.length -1) text.append('\n');
        }

        return text.toString();
    }

    // --------------------------------------------------------------------
    /**
     * <p>
     * getToolTipText.<br>
     * <dl>
     * <dt><b>Description:</b></dt>
     * <dd>Return the toolTipText for the current cell; text longer than one line
     * is word-wrapped as html</dd>
     * </dl>
     *
     *
     * @param evt - the <code>MouseEvent</code> that triggered the tooltip
     * @return the tooltip text, or null if the pointer is not over a cell
     */
    public String getToolTipText(MouseEvent evt)
    {   // Buffer for the wrapped tooltip text.
        // Cells of up to 60 characters are returned unchanged. Longer text is wrapped into HTML
        // with a <br> after any word that pushes the line past 60 characters, so a line can run
        // one word over the limit.
        StringBuffer textToReturn = new StringBuffer();
        // Get the current x and y coordinates of the mouse pointer.
        Point pt = new Point(evt.getX(), evt.getY());
        // Get the current row where the mouse cursor is currently at.
        int row = rowAtPoint(pt);
        // Get the current column where the mouse cursor is currently at.
        int col = columnAtPoint(pt);
        // Line count max length.
        final int MAX_LINE_LENGTH = 60;
        // If 'row' or 'col' is not invalid, generate the tooltip text.
        if ( row != -1 && col != -1 )
        {
            // Get the contents of the cell as a string.
            String rawText = getText(row,col);
            // If the string is longer than a single line, word-wrap it.
            if ( rawText.length() > MAX_LINE_LENGTH )
            {
                // Set the 'html' tag so the contents get wrapped.
                textToReturn.append("<html>");
                // Use a 'StringTokenizer' to process the cell text by words.
                StringTokenizer st = new StringTokenizer(rawText);
                // Track the current total count for this line.
                int tipLineLength = 0;
                // StringTokenizer splits on whitespace, so runs of spaces and existing line breaks
                // collapse into single spaces in the tooltip. The text is not HTML-escaped, so a
                // '<' in a cell value is read as markup.
                while ( st.hasMoreTokens() )
                {
                    // Get the current word.
                    String token = st.nextToken();
                    // Update the current line count.
                    tipLineLength += token.length() + 1;
                    // Add this word to the tooltip text.
                    textToReturn.append(token);
                    // Break the line when it is full, otherwise append a space after this word.
                    if ( tipLineLength > MAX_LINE_LENGTH )
                    {   // Reset the line count.
                        // The count includes one space per word, so a line holds about 60
                        // characters before the break.
                        tipLineLength = 0;
                        // Force a line-break.
                        textToReturn.append("<br>");
                    }
                    else
                        textToReturn.append(' ');
                } // End - while
                // Allow the 'html' tag to be closed.
                textToReturn.append("</html>");
                // Get out now.
                return textToReturn.toString();
            } // End - if
            // otherwise, the contents are not wide enough to need word-wrapping, so the
            // raw text is used as the tooltip.
            else
                return rawText;
        } // End - if
        // Returning null when the pointer is outside any cell suppresses the tooltip.
        return null;
    } // End - getToolTipText

    /**
     * Asks the cell's renderer for its component so the label text matches what is drawn. For the
     * attribute column this includes MyCellRenderer's two leading spaces. Any other component
     * falls back to the model value's toString, which throws if that value is null.
     */
    private String getText(int row, int col){
        Object value = this.getModel().getValueAt(row, col);
        TableCellRenderer cellRenderer = getCellRenderer(row, col);
        Component comp = cellRenderer.getTableCellRendererComponent(
            this, value, false, false, row, col);
        if(comp instanceof JLabel) {
            return ((JLabel)comp).getText();
        }
        if ( comp instanceof JScrollPane ) {
            return value.toString();
        }
            return value.toString();
    } // End - getText

    // --------------------------------------------------------------------
    /**
     * <p>
     * addRowtoVector.<br>
     * <dl>
     * <dt><b>Description:</b></dt>
     * <dd>
     * Adds the specified values to the specified <code>Vector</code>;
     * If either of the values is null "Unknown" will be added instead.
     * </dd>
     * </dl>
     *
     *
     * @param vector -  the <code>Vector</code> object to which the values will be added.
     * @param attribute - the first value to add.
     * @param value     - the second value.
     */
    private void addRowToVector(Vector vector,String attribute,String value)
    {
        Vector row = new Vector();
        // A null attribute or value is shown as the localized "Unknown" instead of leaving an
        // empty cell.
        row.add((attribute == null)
                        ? engineRes.getString("OtherInfoDialog.Unknown")
                        : attribute);
        row.add((value == null)
                        ? engineRes.getString("OtherInfoDialog.Unknown")
                        : value);
        vector.addElement(row);
    } // End - addRowtoVector

    private void addRowToVector(Vector vector,String attribute,int intValue,String defaultStr)
    {
        Vector row = new Vector();
        row.add((attribute == null)
                        ? engineRes.getString("OtherInfoDialog.Unknown")
                        : attribute);
        // Only positive numbers are shown; zero and negative values display defaultStr instead.
        row.add((intValue > 0)
                        ? String.valueOf(intValue)
                        : defaultStr);
        vector.addElement(row);
    } // End - addRowtoVector

    // --------------------------------------------------------------------
    /**
     * <p>
     * setModel.<br>
     * <dl>
     * <dt><b>Description:</b></dt>
     * <dd>
     * This method sets the column names and associates the data passed into the method
     * with this instance of <code>javax.swing.JTable</code>
     * </dd>
     * </dl>
     *
     *
     *
     */
    public void setModel(ComponentInfo description,String DNSName,String eventCollectorName, Vector vecData) {
        // The current width of the first column is kept across model replacements, so a user's
        // resize survives a refresh.
        int firstColSize;
        if (this.getColumnModel().getColumnCount() > 0)
            firstColSize = this.getColumnModel().getColumn(0).getPreferredWidth();
        else
            firstColSize = COL0_INITIAL_SIZE;

        Vector vecHeader = new Vector();
        vecHeader.add(engineRes.getString("OtherInfoDialog.Attribute"));
        vecHeader.add(engineRes.getString("OtherInfoDialog.Value"));

        // When no rows are supplied they are built from the component; that builder returns null
        // here, so the model receives null data.
        if(vecData == null) {
            // If no data was supplied, build the Vector which will
            // hold the sensor detailed information.
            vecData = populateVectorFromComponent(description,DNSName);
        }
        SensorControllerTableModel otherInfoModel =
                        new SensorControllerTableModel(vecHeader,vecData);
        // Call the parent class 'setModel' in order set the contents of the table.

        setModel(otherInfoModel);

        this.getColumnModel().getColumn(0).setPreferredWidth(firstColSize);

        // The value column takes the rest of a 400-pixel width, less the scrollbar and a 4-pixel
        // margin. For example, with the default first column of 140 and a 17-pixel scrollbar, 400
        // - 140 - 17 - 4 = 239.
        int secondColSize = 400  - firstColSize;

        // minus width of scroll bar and 4 for the margin
        Integer scrollWid = (Integer)Toolkit.getDefaultToolkit().getDesktopProperty("win.scrollbar.width");
        // "win.scrollbar.width" is a Windows desktop property; on other platforms
        // getDesktopProperty can return null, and no scrollbar width is subtracted then.
        if (scrollWid != null)
            secondColSize -= scrollWid.intValue();
        secondColSize -= 4;

        this.getColumnModel().getColumn(1).setPreferredWidth(secondColSize);
        // The value column uses the text-area renderer, so long values wrap inside the cell;
        // getText falls back to toString for this column when the component is a scroll pane.
        this.getColumnModel().getColumn(1).setCellRenderer(new TextAreaRenderer());
    } // End - setModel
    // --------------------------------------------------------------------
    public String getCopyable() {

        int [] iSelectedRows = this.getSelectedRows();
        int [] iSelectedCols = this.getSelectedColumns();

        // A single selected cell is copied without the header line; any larger selection starts
        // with the column names, each followed by a tab.
        boolean includeHeader = true;
        if (iSelectedRows.length == 1 && iSelectedCols.length == 1)
                  includeHeader = false;

        StringBuffer outString = new StringBuffer();

            if (includeHeader) {
                  for (int i=0 ; i < iSelectedCols.length ; i++)
                        outString.append(this.getModel().getColumnName(iSelectedCols[i])+"\t");
                  outString.append("\n");
            }

            // This loop writes each cell value, followed by a tab and a newline per row only when
            // the header is on.
            for (int row = 0 ; row < iSelectedRows.length ; row++) {
                  for (int col= 0 ; col < iSelectedCols.length ; col++) {
                        outString.append(getText(iSelectedRows[row], iSelectedCols[col]));
                        if (includeHeader)
                                outString.append("\t");
                  }
                  if (includeHeader)
                        outString.append("\n");
            }
        return outString.toString();

    }

    // ------------------------------------------------------------------------
    /**
     * Gets the text needed to show in the  table for the sensor status
     *
     * @param description
     * @return String describing the sensor status
     */
    public static String getStatusString(ComponentInfo description)
    {
        // Status precedence: "not managed" wins over everything, then the listed roles report
        // their raw status, then detached components may be shown as offline, and otherwise the
        // raw status string is used.
        int roleId = description.getRoleID();

        if(OptionFlag.notManaged(description.getOptionFlag())) {
            return OptionFlag.NOT_MANAGED.getShortDescription();
        }

        else if (roleId == ComponentConstants.Roles.ROLE_INTERNET_SCANNER ||
                 roleId == ComponentConstants.Roles.ROLE_DEPLOYMENT_MANAGER ||
                 roleId == ComponentConstants.Roles.ROLE_SP_CORE ||
                 roleId == ComponentConstants.Roles.ROLE_SP_DATABASE) {

            return ComponentConstants.getSensorStatusString(description.getStatus());
        }

        // this is detach state
        else if (description.getStatus() == ComponentConstants.STATUS_ACTIVE ) {
            // Component has not connected to any event collector
            if( description.getEventCollectorID() <= 0 && roleId != ComponentConstants.Roles.ROLE_EVENT_COLLECTOR )
                return STATUS_OFFLINE;
            // all event collector components are offline.
            if( roleId != ComponentConstants.Roles.ROLE_DESKTOP_PROTECTION &&
                roleId != ComponentConstants.Roles.ROLE_SERVER_PROTECTION &&
                description.getECStatus() != ComponentConstants.EC_STATUS_ONLINE 
                )
                return STATUS_OFFLINE;
        }
        return ComponentConstants.getSensorStatusString(description.getStatus());
    }

    private Vector populateVectorFromComponent(ComponentInfo description,String DNSName) {
        
        return null;
    }

    /**
     * Gets the state description of the component, falling back to its license
     * message and then to the "no error" text.
     *
     * @param description the component
     * @param licenseMessages the license compliance messages, may be null
     * @return String
     */
    public static String getStateDescription(ComponentInfo description,LicenseComplianceMessages licenseMessages)
    {
        // Fallback order: the component's own description, then its license message when license
        // messages are given, then the localized "NoError". The result is therefore never empty.
        String messageString = description.getStateDescription();
        if (StringUtil.isNullOrEmpty(messageString) && licenseMessages != null) {
                        LicenseMessage msg = licenseMessages.getMessageFor(description);
                        if (msg != null) messageString = msg.getLicenseMsg();
        }
        if (StringUtil.isNullOrEmpty(messageString))
        messageString = I18n.getInstance().getI18n("NoError");
        
        return messageString;
    }

    /**
     * Renders every cell with the table's font and colours. Selection colours appear only while
     * the table has focus, and the text is indented by two spaces.
     */
    public class MyCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {


            if (isSelected && table.isFocusOwner()) {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            }
            else {
                super.setForeground(table.getForeground());
                super.setBackground(table.getBackground());
            }

            setFont(table.getFont());
            setHorizontalAlignment(LEFT);

                        // A null value skips setValue, so the renderer keeps the text from the
                        // previous cell it drew.
                        if (value != null) {
                                setValue("  "+value.toString());
                        }
            return this;
        }
    } // end MyCellRenderer

} // End - ExtendedSensorInfoTable
