/*
 * Adds an export parameter string to a CommandJob built with the short constructor. It passes null
 * for the inherited info text, so the parameters are held only in exportParamterString and read
 * through getParameterString.
 */
package net.talvomex.rssp.entity;

import java.util.Date;

public class CommandJobExportDashData extends CommandJob {

    public CommandJobExportDashData(int iActionJobID, int iActionDetailID, int iComponentID, int iActionType, String sLastModifiedBy, Date dtStartDateTime, int iStatus, int iDeleted, int iFreqType, boolean bRecurring, String sResultText, String exportParamStr) {
        super(iActionJobID, iActionDetailID, iComponentID, iActionType, sLastModifiedBy, dtStartDateTime, iStatus, iDeleted, iFreqType, bRecurring, sResultText,null);
        this.exportParamterString = exportParamStr;
    }

    private String exportParamterString;

    public String getParameterString() {
        return exportParamterString;
    }

}
