package net.talvomex.rssp.licensing;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.db.CallableStatementArgument;
import net.talvomex.rssp.db.CallableStatementOption;
import net.talvomex.rssp.db.DBAccessManager;
import net.talvomex.rssp.db.DBResultSet;
import net.talvomex.rssp.remote.interfaces.ServiceException;

import org.apache.log4j.Logger;

/**
 * This counter reports whether the REPORTING capability is in active use.
 */
public class ReportingUnitCounter extends OnOffUnitCounter
{
	/** Logger */
	private static Logger log = Logger.getLogger(ReportingUnitCounter.class);

	/** Job status index in the result set row */
	public static final int JOB_STATUS_IDX = 0;
	/**
	 * Passed as the second integer argument of the usage procedure below.
	 */
	private static final int DATE_RANGE = 60;

	public ReportingUnitCounter()
	{
		m_name = "REPORTING_ON_OFF_SWITCH";
	}

	/**
	 * Sets m_flag to true when the stored procedure reports the status "Active", false otherwise.
	 *
	 * @param unitCounterCacheMap
	 * @param entitlement
	 * @see net.talvomex.rssp.licensing.OnOffUnitCounter#count(java.util.Map,
	 *      net.talvomex.rssp.licensing.Entitlement)
	 */
	@Override
	public void count(Map unitCounterCacheMap, Entitlement entitlement)
	{
		try
		{
			ArrayList args = new ArrayList();
			args.add(new CallableStatementArgument(Types.INTEGER, 25));
			args.add(new CallableStatementArgument(Types.INTEGER, DATE_RANGE));

			CallableStatementOption callableStatement = new CallableStatementOption("iss_Licensing_Usage_ByActionType_Get");
			callableStatement.setArgs(args);

			DBResultSet reportingResultSet = DBAccessManager.executeQuery(callableStatement);

			// Only the first row is read, and its status column must be a String. The match
			// against "Active" is exact and case-sensitive, so any other text clears m_flag.
			List row = reportingResultSet.getRow(0);
			String activeStatusString = (String) row.get(JOB_STATUS_IDX);
			m_flag = activeStatusString.equals("Active");
			// Cleared on success so an earlier failure does not stay reported.
			m_error = false;
		}
		catch (ServiceException e)
		{
			// m_flag keeps its previous value when the query fails.
			log.error("Error counting entitlement: " + entitlement.getSummary(), e);
			m_error = true;
		}
	}
}
