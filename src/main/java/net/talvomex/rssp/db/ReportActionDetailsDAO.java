package net.talvomex.rssp.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The ReportActionDetailsDAO class represents a stored ActionDetails which can be used for generating a report.
 * 
 * 
 */
public class ReportActionDetailsDAO extends ActionDetailsDAO {

    /**
    * public constructor for ReportActionDetailsDAO;
    */
    public ReportActionDetailsDAO() {
    }

    /**
     * Constructs a ReportActionDetailsDAO instance from the actionDetailsID
     * @throws DBSException 
     */
    public ReportActionDetailsDAO(int actionDetailsID) throws DBSException {
        super(actionDetailsID);
    }

    /**
     * Given the actionJob, assigns the actionJob.actionJobID to be the itemID. 
     * This is important since, during an update, it'll update the actionDetails.itemID
     * to the actionJob.actionJobID
     * 
     * @param actionJob
     * @param conn
     * @throws DBSException
     * @throws SQLException
     */
    @Override
    protected void addJob(ActionJobDAO actionJob, Connection conn)
            throws DBSException, SQLException {
                
        // The job must be added by the parent first so that its ID exists before it is copied into
        // itemID.
        super.addJob(actionJob, conn);
        setItemID(actionJob.getActionJobID());
        // Persists the new itemID right away using the same connection as the job insert.
        update(conn);
    }
}
