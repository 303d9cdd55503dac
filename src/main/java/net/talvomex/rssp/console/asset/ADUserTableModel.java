/*
 * A table model that shows one ADUser per row from the given list, with the column headers taken
 * from a separate list. Columns 0 to 7 map by index to the user's fields. The last of these is a
 * Boolean that says whether the user has an error message.
 */
package net.talvomex.rssp.console.asset;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import net.talvomex.rssp.entity.ADUser;
import net.talvomex.rssp.utils.StringUtil;

public class ADUserTableModel extends AbstractTableModel {
    private List userLoginInfo;
    private List columns;
    
    public ADUserTableModel(List columns, List userLoginInfo) {
        // Both lists are kept as given. Every row must be an ADUser, or getValueAt fails on the
        // cast.
        this.userLoginInfo = userLoginInfo;
        this.columns = columns;
    }
    
    /**
     * Gives a fixed width for each column index. Any index outside 0 to 7 gets 0.
     */
    public int getPreferredColumnWidth(int col) {
        switch(col){
        case 0:  //User Name
            return 100;
        case 1:  //Full Name
            return 100;
        case 2: //Phone
            return 100;
        case 3: //Email
            return 120;
        case 4:  //Distinguished Name
            return 120;
        case 5:  //Login Domain
            return 100;
        case 6: //Authenticating Server
            return 120;
        case 7: //Error
            return 60;
        default:
            return 0;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    public int getRowCount() {
        return userLoginInfo.size();
    }

    ////////////////////////////////////////////////////////////////////////////
    public int getColumnCount() {
        // The count comes from the header list, not the switch below. Extra columns beyond index 7
        // show an empty string.
        return columns.size();
    }

    ////////////////////////////////////////////////////////////////////////////
    public String getColumnName( int columnIndex ) {
        return (String)columns.get(columnIndex);
    }

    ////////////////////////////////////////////////////////////////////////////
    public Object getValueAt( int rowIndex, int columnIndex ) {
        ADUser aUser = (ADUser)userLoginInfo.get(rowIndex);
        
        switch(columnIndex){
        case 0:  //User Name
            return aUser.getUserName();
        case 1:  //Full Name
           return aUser.getUserFullName();
        case 2: //Phone
            return aUser.getPhone();
        case 3: //Email
            return aUser.getEmail();
        case 4:  //Distinguished Name
            return aUser.getDistinguishedName();
        case 5:  //Login Domain
            return aUser.getLoginDomain();
        case 6: //Authenticating Server
            return aUser.getAuthenticatingServer();
        case 7: //Error
        {
            // A null or empty message gives false, and any text gives true, so the column shows a
            // flag and not the message itself.
            String error = aUser.getErrorMsg();
            if (StringUtil.isNullOrEmpty(error))
                return new Boolean(false);
            else
                return new Boolean(true);
        }
        default:
            return "";
        }
    }
}
