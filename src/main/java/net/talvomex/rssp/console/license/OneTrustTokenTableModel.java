/*
 * Adapts a TokensDocument to a read-only table with three columns: token, error code and error
 * message. The document is null until populateTableModel supplies one, and every reader treats
 * null as an empty table. Cell values are derived from the document on each call rather than kept
 * in DefaultTableModel's own data. Removal goes through the document before the table is told
 * which row disappeared.
 */
package net.talvomex.rssp.console.license;

import javax.swing.table.DefaultTableModel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.licensing.Token;
import net.talvomex.rssp.licensing.TokensDocument;
import net.talvomex.rssp.licensing.UnmodifiableTokenException;

import org.apache.log4j.Logger;

public class OneTrustTokenTableModel extends DefaultTableModel {

    private static final int COLUMNS_COUNT = 3;

    public static final int COLUMN_INDEX_TOKEN = 0;
    public static final int COLUMN_INDEX_ERROR_CODE =1;
    public static final int COLUMN_INDEX_ERROR_MESSAGE =2;

    /**
     * Localized once per instance; the order must match the COLUMN_INDEX constants.
     */
    private final String[] COLUMN_NAMES = {
        I18n.getInstance().getI18n("OneTrustLicensesTabPanel.tableColumnTitle.token"),
        I18n.getInstance().getI18n("OneTrustLicensesTabPanel.tableColumnTitle.errorCode"),
        I18n.getInstance().getI18n("OneTrustLicensesTabPanel.tableColumnTitle.errorMessage"),
    };

    private TokensDocument tokensDocument;

    private Logger logger = Logger.getLogger( this.getClass());


    public OneTrustTokenTableModel()
    {
        tokensDocument = null;
    }



    public void populateTableModel( TokensDocument tokensDocument) {
        this.tokensDocument = tokensDocument;
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return tokensDocument == null ? 0 : tokensDocument.getTokens().size();
    }

    @Override
    public int getColumnCount()
    {
        return COLUMNS_COUNT;
    }

      public String getColumnName(int columnIndex)
    {
        String sRet = "";

        try
        {
           // An index outside 0..2 throws; the error is logged and an empty name is returned.
           sRet = COLUMN_NAMES[ columnIndex];
        }
        catch ( Exception ex)
        {
            logger.error( "Error getting column name for column index " + columnIndex + ".", ex );
        }

        return sRet;
    }

    @Override
    public Class<?> getColumnClass( int columnIndex) {
        return String.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * Returns the displayed token cell, which carries a leading space, so a token "ABC" gives "
     * ABC".
     */
    public String getTokenAt(int rowIndex) {
        if (tokensDocument == null) {
            return "";
        } else {
            return (String) getValueAt(rowIndex, 0);
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {

        if ( tokensDocument == null)
        {
            return "";
        }

        try
        {
            String val = null;
            Token t  = (Token)tokensDocument.getTokens().get( rowIndex);
            switch ( columnIndex )
            {
                case COLUMN_INDEX_TOKEN: //token
                    val = (t.getToken() == null) ? "" : " " + t.getToken();
                    break;

                case COLUMN_INDEX_ERROR_CODE: //errorCode
                    // The code is blanked only when it is zero and the message is null or empty.
                    // Code 0 with message "expired" shows "0", and code 7 with no message shows
                    // "7".
                    if (t.getErrorCode() == 0L && (t.getErrorMsg() == null || t.getErrorMsg().equals(""))) {
                        val = "";
                    } else {
                        val =String.valueOf( t.getErrorCode());                       }
                    break;

                case COLUMN_INDEX_ERROR_MESSAGE: //errorMessage
                    val = (t.getErrorMsg() == null) ? "" : t.getErrorMsg();
                    break;

                default:
                    val = "";
            }


            return val;
        }
        catch ( Exception ex)
        {
            // Failures such as a row past the end of the token list are logged, and the cell shows
            // as empty.
            logger.error( "Error getting value for row index " + rowIndex + ", column index " + columnIndex + ".", ex );
        }

        return "";
    }

    /**
     * True when either error cell is non-empty, so a token with code 0 and no message does not
     * count as an error.
     */
    public boolean isErrorAt( int rowIndex) {
        return !getValueAt( rowIndex, COLUMN_INDEX_ERROR_CODE).equals( "") ||
               !getValueAt( rowIndex, COLUMN_INDEX_ERROR_MESSAGE).equals( "");
    }

    /**
     * Needs a populated document, and removes by the token's own value. If the document throws
     * UnmodifiableTokenException, it propagates and no deletion event fires.
     */
    public void remove(int rowIndex) throws UnmodifiableTokenException {

        String t = tokensDocument.getToken( rowIndex).getToken();
        tokensDocument.removeToken( t);
        fireTableRowsDeleted( rowIndex, rowIndex);
    }


    public TokensDocument getTokensDocument() {
        return tokensDocument;
    }

    /**
     * An empty index array returns true; any listed row whose token is not removable makes the
     * result false.
     */
    public boolean areTokensModifiable(int [] range )
    {
        for ( int aRange : range ) {
            if (!tokensDocument.getToken( aRange ).getRemovable()) {
                return false;
            }
        }

        return true;
    }


}
