package net.talvomex.rssp.licensing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.db.CallableStatementArgument;
import net.talvomex.rssp.db.CallableStatementOption;
import net.talvomex.rssp.db.DBAccessManager;
import net.talvomex.rssp.db.DBResultSet;
import net.talvomex.rssp.remote.interfaces.ServiceException;

import org.apache.log4j.Logger;

public class FailoverUnitCounter extends OnOffUnitCounter {

	private static Logger log = Logger.getLogger(FailoverUnitCounter.class);

	public static final int JOB_STATUS_IDX = 0;
	/**
	 * Passed to the stored procedure as its second integer argument.
	 */
	private static final int DATE_RANGE = 60;
	
	public FailoverUnitCounter()
	{
		super();
		m_name = "FAILOVER_ON_OFF_SWITCH";
	}
	public void count( Map unitCounterCacheMap, Entitlement entitlement  )
	{
		try	{
			m_flag = isFailoverActive();
			m_error = false;
		} catch (ServiceException se) {
			log.error( "Error counting entitlement: " + entitlement.getSummary(), se );
			// On failure m_flag keeps its last value; callers must check m_error.
			m_error = true;
		}
	}

	/**
	 * Whether the failover role (26) reports "Active" usage in the date range.
	 */
	public static boolean isFailoverActive() throws ServiceException
	{
		ArrayList args = new ArrayList();
		// 4 is the JDBC INTEGER type
		args.add( new CallableStatementArgument( 4, Integer.valueOf(26)) );
		args.add( new CallableStatementArgument( 4, Integer.valueOf(DATE_RANGE)) );
		CallableStatementOption callableStatement = new CallableStatementOption("iss_Licensing_Usage_ByRole_Get");
		callableStatement.setArgs(args);
		DBResultSet failoverResultSet = DBAccessManager.executeQuery(callableStatement);
		// Only the first column of the first row is read; an empty result or a null value
		// throws an unchecked exception.
		List row = failoverResultSet.getRow(0);
		String activeStatusString = (String)row.get(0);
		return activeStatusString.equals("Active");
	}
}
