/*
 * Stores and reads site filter rows through stored procedures, turning SiteFilter objects into
 * call parameters and result rows back into SiteFilter objects. Each public method that touches
 * the database opens its own connection with the constructor's credentials. It maps SQLException
 * and other failures through handleSQLException or handleUnknownException, and closes what it
 * opened in finally. write stores a new filter and copies the generated id back onto it; update
 * and simpleUpdate change a row by id; readSiteFilters and getNamedSiteFilter rebuild filters from
 * rows in a fixed column order. An observance type id of 99 stands for SQL NULL in both
 * directions.
 */
package net.talvomex.rssp.server.database;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.ObservanceColumnDAO;
import net.talvomex.rssp.entity.SiteFilter;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.utils.TimestampUtil;
import net.talvomex.util.IPUtils;

import org.apache.log4j.Logger;

/**
 * Class responsible for reading SiteRule related DB Objects.
 * 
 */
public class SiteFilterHandler extends DatabaseObjectHandlerBase {

	/**
	 * Class constructor.
	 * 
	 * @param username User name to use to access DB.
	 * @param password User password to use to access DB.
	 */
	public SiteFilterHandler(String username, String password) {
		super(Logger.getLogger(SiteFilterHandler.class.getName()), username, password);
	}

	/**
	 * Method to write SiteRule DB Object.
	 * 
	 * @param objToWrite SiteFilter argument to be written.
	 * 
	 * @throws DataAccessException
	 */
	public void write(Object objToWrite) throws DataAccessException {
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		int upd_count = 0;
		SiteFilter exceptionFilter = (SiteFilter) objToWrite;
		try {
			conn = DBSManager.getConnection(user, passwd);
			// Write to the DB and update the passed in
			// object with the generated ID
			stmt = conn.prepareCall("{call iss_AddSiteFilter(?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

			if (logCategory.isInfoEnabled()) {
				Object[] args = { exceptionFilter.getSiteFilterName() };
				logCategory.info(new LocalizedMessage("SiteFilterHandler.AddingSiteRule", args));
			}

			// Both dates are bound with a GMT calendar, so they do not depend on the server's
			// default time zone.
			TimestampUtil.setTimestamp(stmt, 1, exceptionFilter.getSiteFilterStartDate(), Calendar.getInstance(TimeZone.getTimeZone("GMT")));
			TimestampUtil.setTimestamp(stmt, 2, exceptionFilter.getSiteFilterEndDate(), Calendar.getInstance(TimeZone.getTimeZone("GMT")));
			stmt.setString(3, exceptionFilter.getSiteFilterName());
			stmt.setString(4, exceptionFilter.getSiteFilterDesc());
			// Numeric address bounds go through setBigDecimalOnStatement, so a missing bound
			// becomes a typed NUMERIC NULL.
			setBigDecimalOnStatement(stmt, 5, exceptionFilter.getBeginSrcAddressInt());
			setBigDecimalOnStatement(stmt, 6, exceptionFilter.getEndSrcAddressInt()); 
			setBigDecimalOnStatement(stmt, 7, exceptionFilter.getBeginDestAddressInt()); 
			setBigDecimalOnStatement(stmt, 8, exceptionFilter.getEndDestAddressInt()); 
			stmt.setString(9, exceptionFilter.getTagNameLikeValue());
			// Slots 10, 11 and 13 are always sent as NULL by this call.
			stmt.setNull(10, Types.VARCHAR);
			stmt.setNull(11, Types.TINYINT);
			stmt.setString(12, exceptionFilter.getTargetObjectNameLikeValue());
			stmt.setNull(13, Types.VARCHAR);
			stmt.setInt(14, exceptionFilter.getFilterType());
			stmt.registerOutParameter(15, Types.INTEGER);
			stmt.setBoolean(16, exceptionFilter.getFusionIgnore());
			// 99 marks "no observance type" and is sent as SQL NULL; readSiteFilters turns a NULL
			// back into 99.
			if (exceptionFilter.getObservanceTypeIdOnly() == 99) {
				stmt.setNull(17, Types.INTEGER);
			} else {
				stmt.setInt(17, exceptionFilter.getObservanceTypeIdOnly());
			}

			String sourceStartIP = exceptionFilter.getSourceStartIp();
			String sourceEndIP = exceptionFilter.getSourceEndIp();
			String targetSourceIP = exceptionFilter.getTargetStartIp();
			String targetEndIP = exceptionFilter.getTargetEndIp();

			// Text IPv6 bounds are sent only when either end of the range is valid IPv6. For a
			// source range of two IPv4 addresses, slots 18 and 19 get NULL, and the range reaches
			// the procedure only through numeric slots 5 and 6.
			if (IPUtils.isValidIPv6Format(sourceStartIP) || IPUtils.isValidIPv6Format(sourceEndIP)) {
				stmt.setString(18, sourceStartIP);
				stmt.setString(19, sourceEndIP);
			} else {
				stmt.setString(18, null);
				stmt.setString(19, null);
			}
			
			// The target range follows the same rule, using slots 20 and 21 and numeric slots 7
			// and 8.
			if (IPUtils.isValidIPv6Format(targetSourceIP) || IPUtils.isValidIPv6Format(targetEndIP)) {
				stmt.setString(20, targetSourceIP);
				stmt.setString(21, targetEndIP);
			} else {
				stmt.setString(20, null);
				stmt.setString(21, null);
			}

			stmt.setString(22, exceptionFilter.getSourceCIDR());
			stmt.setString(23, exceptionFilter.getTargetCIDR());

			// The procedure may return a mix of result sets and update counts. The loop drains
			// each one until getMoreResults is false and the update count is -1. Only then is
			// output slot 15 read, since JDBC drivers may not expose output parameters until all
			// results are consumed.
			boolean isResultSet = stmt.execute();
			upd_count = stmt.getUpdateCount();

			while (isResultSet || upd_count >= 0) {
				if (isResultSet) {
					rs = stmt.getResultSet();
					while (rs.next());
					rs.close();
				}
				isResultSet = stmt.getMoreResults();
				upd_count = stmt.getUpdateCount();
			}
			// The generated id is written back onto the caller's object, so the same SiteFilter
			// can later be passed to update or delete.
			int id = stmt.getInt(15);
			exceptionFilter.setId(id);
			return;
		} catch (SQLException sqle) {
			throw handleSQLException(sqle);
		} catch (Exception e) {
			throw handleUnknownException(e);
		} finally {
			DAOCommon.close(rs, stmt, conn);
		}
	}

	/**
	 * Set a BigDecimal on a Statement based on whether or not its null.
	 * @param stmt Callable Statement
	 * @param pos Position in Statement
	 * @param ip BigDecimal representing IP number (may be null)
	 * @throws SQLException 
	 */
	private void setBigDecimalOnStatement(CallableStatement stmt, int pos,
			BigDecimal ip) throws SQLException {
		// A null bound is bound with the explicit NUMERIC type; a non-null bound is passed to
		// setBigDecimal unchanged.
		if (ip == null) {
			stmt.setNull(pos, Types.NUMERIC );
		} else {
			stmt.setBigDecimal(pos, ip);
		}		
	}
	
	/**
	 * Method to update SiteFilter based on db object data.
	 * 
	 * @param objToUpdate SiteFilter argument to be updated.
	 * 
	 * @throws DataAccessException
	 */
	public void update(Object objToUpdate) throws DataAccessException {
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		int upd_count = 0;
		SiteFilter exceptionFilter = (SiteFilter) objToUpdate;

		try {		
			conn = DBSManager.getConnection(user, passwd);

			if (logCategory.isInfoEnabled()) {
				Object[] args = { exceptionFilter.getSiteFilterName() };
				logCategory.info(new LocalizedMessage("SiteFilterHandler.UpdatingSiteRule", args));
			}
			
			// This uses the same 23-slot procedure shape as write, with three differences: slot 1
			// carries the id of the row to change, slot 15 is an input holding the filter type
			// rather than an output, and the tag LIKE value is in slot 11. Slots 16 to 23 match
			// write.
			stmt = conn.prepareCall("{call iss_UpdateSiteFilter(?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

			stmt.setInt(1, exceptionFilter.getId());
			TimestampUtil.setTimestamp(stmt, 2, exceptionFilter.getSiteFilterStartDate(), Calendar.getInstance(TimeZone.getTimeZone("GMT")));
			TimestampUtil.setTimestamp(stmt, 3, exceptionFilter.getSiteFilterEndDate(), Calendar.getInstance(TimeZone.getTimeZone("GMT")));
			stmt.setString(4, exceptionFilter.getSiteFilterName());
			stmt.setString(5, exceptionFilter.getSiteFilterDesc());
			
			stmt.setBigDecimal(6, exceptionFilter.getBeginSrcAddressInt());
			stmt.setBigDecimal(7, exceptionFilter.getEndSrcAddressInt()); 
			stmt.setBigDecimal(8, exceptionFilter.getBeginDestAddressInt()); 
			stmt.setBigDecimal(9, exceptionFilter.getEndDestAddressInt()); 
			stmt.setNull(10, Types.VARCHAR);
			stmt.setString(11, exceptionFilter.getTagNameLikeValue());
			stmt.setNull(12, Types.TINYINT);
			stmt.setString(13, exceptionFilter.getTargetObjectNameLikeValue());
			stmt.setNull(14, Types.VARCHAR);
			
			stmt.setInt(15, exceptionFilter.getFilterType());
			
			stmt.setBoolean(16, exceptionFilter.getFusionIgnore());
			if (exceptionFilter.getObservanceTypeIdOnly() == 99) {
				stmt.setNull(17, Types.INTEGER);
			} else {
				stmt.setInt(17, exceptionFilter.getObservanceTypeIdOnly());
			}
			
			String sourceStartIP = exceptionFilter.getSourceStartIp();
			String sourceEndIP = exceptionFilter.getSourceEndIp();
			String targetSourceIP = exceptionFilter.getTargetStartIp();
			String targetEndIP = exceptionFilter.getTargetEndIp();

			if (IPUtils.isValidIPv6Format(sourceStartIP) || IPUtils.isValidIPv6Format(sourceEndIP)) {
				stmt.setString(18, sourceStartIP);
				stmt.setString(19, sourceEndIP);
			} else {
				stmt.setString(18, null);
				stmt.setString(19, null);
			}
			
			if (IPUtils.isValidIPv6Format(targetSourceIP) || IPUtils.isValidIPv6Format(targetEndIP)) {
				stmt.setString(20, targetSourceIP);
				stmt.setString(21, targetEndIP);
			} else {
				stmt.setString(20, null);
				stmt.setString(21, null);
			}

			stmt.setString(22, exceptionFilter.getSourceCIDR());
			stmt.setString(23, exceptionFilter.getTargetCIDR());

			
			boolean isResultSet = stmt.execute();
			upd_count = stmt.getUpdateCount();

			// Results are drained the same way as in write, but no output parameter is read
			// afterwards.
			while (isResultSet || upd_count >= 0) {
				if (isResultSet) {
					rs = stmt.getResultSet();
					while (rs.next());
					rs.close();
				}
				isResultSet = stmt.getMoreResults();
				upd_count = stmt.getUpdateCount();
			}
		} catch (SQLException sqle) {
			throw handleSQLException(sqle);
		} catch (Exception e) {
			throw handleUnknownException(e);
		} finally {
			DAOCommon.close(rs, stmt, conn);
		}
	}

	/**
	 * Sends only the id, filter type, name and description to a four-parameter procedure; no other
	 * SiteFilter field is passed. No result set is opened, so only the statement and connection
	 * are closed.
	 */
	public void simpleUpdate(Object objToUpdate) throws DataAccessException {
		Connection conn = null;
		CallableStatement stmt = null;
		SiteFilter siteFilter = (SiteFilter)objToUpdate;

		try {
			conn = DBSManager.getConnection(user, passwd);

			if (logCategory.isInfoEnabled()) {
				Object[] args = {siteFilter.getSiteFilterName()};
				logCategory.info(new LocalizedMessage("SiteFilterHandler.UpdatingSiteRule", args));
			}

			stmt = conn.prepareCall("{call iss_UpdateFusionSiteFilter(?,?,?,?)}"); //NOPMD

			stmt.setInt(1, siteFilter.getId());
			stmt.setInt(2, siteFilter.getFilterType());
			stmt.setString(3, siteFilter.getSiteFilterName());
			stmt.setString(4, siteFilter.getSiteFilterDesc());

			stmt.execute();

		} catch (SQLException sqle) {
			throw handleSQLException(sqle);
		} catch (Exception e) {
			throw handleUnknownException(e);
		} finally {
			DAOCommon.close(stmt, conn);
		}
	}

	/**
	 * Simple method to convert Boolean to int.
	 * 
	 * @param value Boolean value to convert.
	 * @return Converted Integer value of given boolean.
	 */
	private int booleanToInt(Boolean value) {
		// A null value throws NullPointerException on unboxing. In readSiteFilters that exception
		// reaches handleUnknownException.
		return value.booleanValue() ? 1 : 0;
	}

	/**
	 * Reads SiteRule entries from this host from the database
	 * matching the passed in parameters.
	 * 
	 * @param startDate Start date to match.
	 * @param endDate End date to match.
	 * @param maxRows Maximum rows to be returned.
	 * @param includeIncidents Include observance types.
	 * @param includeExceptions Include observance exceptions.
	 * @param includeAttackPatterns Include category types.
	 *
	 * @return map of matching exceptions
	 * 
	 * @throws DataAccessException
	 */
	public Map readSiteFilters(
		Timestamp startDate,
		Timestamp endDate,
		Integer maxRows,
		Boolean includeIncidents,
		Boolean includeExceptions,
		Boolean includeAttackPatterns) throws DataAccessException {		
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = DBSManager.getConnection(user, passwd);
			stmt = conn.prepareCall("{call iss_getAllSiteFilters(?,?,?,?,?,?)}");
			// maxRows is unboxed here, so a null maxRows also ends in handleUnknownException.
			stmt.setInt(1, maxRows.intValue());
			stmt.setTimestamp(2, startDate);
			stmt.setTimestamp(3, endDate);
			stmt.setInt(4, booleanToInt(includeIncidents));		
			stmt.setInt(5, booleanToInt(includeExceptions));
			stmt.setInt(6, booleanToInt(includeAttackPatterns));			
			rs = stmt.executeQuery();			
			HashMap map = new HashMap();
			// The check is at debug level but the message is written at info level, so it appears
			// only when debug logging is on for this logger.
			if (logCategory.isDebugEnabled()) {
				Object[] args = new Object[] { maxRows, startDate.toString(), endDate.toString(), includeIncidents, includeExceptions, includeAttackPatterns };
				logCategory.info(new LocalizedMessage("SiteFilterHandler.Reading", args));
			}
			while (rs.next()) {
				// Column layout: 1 id, 2 filter type, 3-4 dates, 5 name, 6 description, 7 creator,
				// 8-11 numeric address bounds, 12 skipped, 13 tag LIKE value, 14 skipped, 15
				// target object LIKE value, 16-18 skipped, 19 fusion-ignore flag, 20 observance
				// type, 21-22 source IPv6, 23-24 target IPv6, 25-26 CIDRs. Every skipped column
				// still needs its own ++index so later reads stay aligned.
				int index = 1;
				// getObservanceColumns runs once per row, so every filter gets a freshly loaded
				// observance column list.
				SiteFilter exceptionFilter =  new SiteFilter(rs.getInt(index), getObservanceColumns());
				exceptionFilter.setFilterType(rs.getInt(++index));				
				exceptionFilter.setSiteFilterStartDate(TimestampUtil.getTimestamp(rs, ++index));				
				exceptionFilter.setSiteFilterEndDate(TimestampUtil.getTimestamp(rs, ++index));									
				exceptionFilter.setSiteFilterName(rs.getString(++index));				
				exceptionFilter.setSiteFilterDesc(rs.getString(++index));								
				exceptionFilter.setCreatedBy(rs.getString(++index));				
				exceptionFilter.setBeginSrcAddressInt(rs.getBigDecimal(++index));				
				exceptionFilter.setEndSrcAddressInt(rs.getBigDecimal(++index));								
				exceptionFilter.setBeginDestAddressInt(rs.getBigDecimal(++index));				
				exceptionFilter.setEndDestAddressInt(rs.getBigDecimal(++index));				
				// Don't read tag or attack name fields from database				
				exceptionFilter.setTagNameInValues(null);
				++index;
				exceptionFilter.setTagNameLikeValue(rs.getString(++index));								
				++index;
				exceptionFilter.setTargetObjectNameLikeValue(rs.getString(++index));								
				++index;			
				// End of ignored fields
				++index;
				++index;
				exceptionFilter.setFusionIgnore(rs.getBoolean(++index));
				
				// Reading column 20 as a string first tells NULL apart from 0, which getInt
				// returns for NULL. A NULL becomes the 99 marker, which write and update send back
				// as NULL.
				if (rs.getString(++index) != null) {
					exceptionFilter.setObservanceTypeIdOnly(rs.getInt(index));
				} else {
					exceptionFilter.setObservanceTypeIdOnly(99);
				}
				
				// Source IPv6 text is read only when both numeric source bounds are null.
				// Otherwise index still advances by 2, so the later columns stay aligned. For
				// example, with beginSrc null and endSrc 167772160, index goes from 20 to 22
				// without reading.
				if (exceptionFilter.getBeginSrcAddressInt() == null && exceptionFilter.getEndSrcAddressInt() == null) {
					// ipv6 source address values exist, retrieve and set them
					exceptionFilter.setBeginSourceIPv6(rs.getString(++index));
					exceptionFilter.setEndSourceIPv6(rs.getString(++index));
				} else {
					// skip over ipv6 source address
					index += 2;
				}

				// The same rule applies to the destination: columns 23 and 24 are read or skipped,
				// leaving index at 24 before the CIDR reads of 25 and 26.
				if (exceptionFilter.getBeginDestAddressInt() == null && exceptionFilter.getEndDestAddressInt() == null) {
					// ipv6 dest address values exist, retrieve and set them
					exceptionFilter.setBeginTargetIPv6(rs.getString(++index));
					exceptionFilter.setEndTargetIPv6(rs.getString(++index));
				} else {
					// skip over ipv6 dest address
					index += 2;
				}

				exceptionFilter.setSourceCIDR(rs.getString(++index));
				exceptionFilter.setTargetCIDR(rs.getString(++index));
				
				// Filters are keyed by id, so if the result held the same id twice, the later row
				// would replace the earlier one.
				map.put(new Integer(exceptionFilter.getId()), exceptionFilter);
			}
			if (logCategory.isDebugEnabled()) {
				int size = 0;
				if (map != null) {
					size = map.size();
				}  
				Object[] args = { new Integer(size) };
				logCategory.info(new LocalizedMessage("SiteFilterHandler.NumOfSiteRules", args));
			}
			return map;
		} catch (SQLException sqle) {
			throw handleSQLException(sqle);
		} catch (Exception e) {
			throw handleUnknownException(e);
		} finally {
			DAOCommon.close(rs, stmt, conn);
		}
	}

	/**
	 * Gets a single SiteFilter by name.  Throws exception
	 * if not found.
	 * 
	 * @param siteFilterName
	 * @return SiteFilter corresponding to passed in name.
	 * @throws DataAccessException
	 * 
	 */
	public SiteFilter getNamedSiteFilter(String siteFilterName) throws DataAccessException {		
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = DBSManager.getConnection(user, passwd);
			stmt = conn.prepareCall("{call iss_getNamedSiteFilter (?)}");			
			stmt.setString(1, siteFilterName);
			rs = stmt.executeQuery();			
			if (logCategory.isDebugEnabled()) {
				Object[] args = new String[] { siteFilterName };
				logCategory.info(new LocalizedMessage("SiteFilterHandler.getNamedSiteFilter", args));
			}
			// An empty result throws a DataAccessException with the same message key used in the
			// debug log, so callers never receive null.
			if (!rs.next()) {
				Object[] args = new String[] { siteFilterName };
				throw new DataAccessException(new LocalizedMessage("SiteFilterHandler.getNamedSiteFilter", args));				
			}
			// Columns 1 to 20 follow the readSiteFilters layout. The IPv6 and CIDR columns are not
			// read, so those fields are not set by this method.
			int index = 1;
			SiteFilter exceptionFilter = new SiteFilter(rs.getInt(index), getObservanceColumns());
			
			exceptionFilter.setFilterType(rs.getInt(++index));

			exceptionFilter.setSiteFilterStartDate(TimestampUtil.getTimestamp(rs, ++index));
			exceptionFilter.setSiteFilterEndDate(TimestampUtil.getTimestamp(rs, ++index));
			exceptionFilter.setSiteFilterName(rs.getString(++index));
			exceptionFilter.setSiteFilterDesc(rs.getString(++index));
			exceptionFilter.setCreatedBy(rs.getString(++index));
			exceptionFilter.setBeginSrcAddressInt(rs.getBigDecimal(++index));
			exceptionFilter.setEndSrcAddressInt(rs.getBigDecimal(++index));
			exceptionFilter.setBeginDestAddressInt(rs.getBigDecimal(++index));
			exceptionFilter.setEndDestAddressInt(rs.getBigDecimal(++index));
			// Don't read tag or attack name fields from database
			exceptionFilter.setTagNameInValues(null);
			++index;
			exceptionFilter.setTagNameLikeValue(rs.getString(++index));
			++index;
			exceptionFilter.setTargetObjectNameLikeValue(rs.getString(++index));
			++index;
			// End of ignored fields
			++index;
			++index;
			exceptionFilter.setFusionIgnore(rs.getBoolean(++index));

			if (rs.getString(++index) != null) {
				exceptionFilter.setObservanceTypeIdOnly(rs.getInt(index));
			} else {
				exceptionFilter.setObservanceTypeIdOnly(99);
			}

			return exceptionFilter;
		} catch (SQLException sqle) {
			throw handleSQLException(sqle);
		} catch (Exception e) {
			throw handleUnknownException(e);
		} finally {
			DAOCommon.close(rs, stmt, conn);
		}
	}

	/**
	 * Method to read SiteFilter base on id. Not implemented.
	 */
	public Object read(int id) throws DataAccessException {		
		// Always throws. Reads go through readSiteFilters or getNamedSiteFilter instead.
		Object[] args =  {"read"};
		LocalizedMessage bmsg = new LocalizedMessage("SiteFilterHandler.MethodNotImplemented", args); 
		throw new DataAccessException(bmsg);
	}

	/**
	 * Deletes site rule.
	 */
	public void delete(Object delObject) throws DataAccessException {
		Connection conn = null;
		CallableStatement statement = null;
		SiteFilter siteFilterDel = (SiteFilter) delObject;
		try {
			conn = DBSManager.getConnection(user, passwd);
			// Deletes by id alone. The name is used only for the log message, which is written
			// after the call returns.
			statement = conn.prepareCall("{call iss_DeleteSiteFilter(?)}");
			statement.setInt(1, siteFilterDel.getId());
			statement.execute();
			if (logCategory.isInfoEnabled()) {
				Object[] args = { siteFilterDel.getSiteFilterName() };
				logCategory.info(new LocalizedMessage("SiteFilterHandler.DeletingSiteRule", args));
			}
		} catch (SQLException sqle) {
			throw handleSQLException(sqle);
		} catch (Exception e) {
			throw handleUnknownException(e);
		} finally {
			DAOCommon.close(statement, conn);
		}
	}

	/**
	 * Method not implemented.
	 */
	public void deleteAll() throws DataAccessException {
		// Always throws; rows are deleted one at a time through delete.
		Object[] args = {"deleteAll"};
		LocalizedMessage bmsg = new LocalizedMessage("SiteFilterHandler.MethodNotImplemented", args); 
		throw new DataAccessException(bmsg);
	}

	private List<ObservanceColumn> getObservanceColumns() {
		// A new DAO is built on each call over the entity manager from JpaSessionManager, and
		// every ObservanceColumn it finds is returned.
		ObservanceColumnDAO dao = new ObservanceColumnDAO(JpaSessionManager.getEntityManager());
		return dao.findAll();
	}

}
