/*
 * Provides static database access: it gets JDBC connections from a lazily created
 * ConnectionManager and runs plain SQL, parameterized queries, callable statements and SQL
 * scripts. Results come back as DBResultSet objects, update counts, or lists of formatted TEXT,
 * CSV or HTML report strings. Methods without a Connection parameter, except executeSringQuery,
 * fetch one through getConnection. Callable statements run by executeQuery and execute are
 * registered in DAOCommon's statement map under the current tab and query ids while they run, so
 * they can be cancelled, and are removed afterwards. Most methods map the entity-not-found error
 * code to EntityNotFoundException, return null on the cancellation SQLState, and pass other
 * failures to the manager's handlers before logging and rethrowing them as DataAccessException.
 */
package net.talvomex.rssp.db;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.TimeZone;

import net.talvomex.logging.ExceptionLogger;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.UnrecoverableInternalException;
import net.talvomex.rssp.spring.SpringUtils;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.CallableStatementCallback;
import org.springframework.jdbc.core.CallableStatementCreator;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

// This class is a wrapper around the current Connection Manager for accessing the database.
public class DBAccessManager {

   /**
    * Instantiated reflectively by getConnectionManager when no manager has been set. It must be a
    * ConnectionManager with an accessible no-argument constructor, or newInstance or the cast
    * fails.
    */
   private static final Class DEFAULT_CONNECTION_MANAGER      = DashboardSPConnectionManager.class;

   /**
    * Shared by every static method. It stays null until it is set explicitly or created on first
    * use.
    */
   private static ConnectionManager connManager               = null;

   /**
    * The private constructor means the class is used only through its static methods.
    */
   private DBAccessManager() {
   }

   /**
    * Replaces the manager used by all later calls. Setting it before the first
    * getConnectionManager call means the default is never created. Passing null makes the next
    * getConnectionManager call create a fresh default.
    */
   public static void setConnectionManager(ConnectionManager pManager) {
       connManager = pManager;
   }

   /**
    * Synchronized so that concurrent first calls create the default manager only once. Later calls
    * return that same instance until setConnectionManager replaces it.
    */
   public static synchronized ConnectionManager getConnectionManager() {
       try {
           if (connManager == null)
               connManager = (ConnectionManager)DEFAULT_CONNECTION_MANAGER.newInstance();
       } catch (InstantiationException exc) {
           // Reflection failures are logged and rethrown as the unchecked
           // UnrecoverableInternalException, so callers never see the checked reflection
           // exceptions.
           ExceptionLogger.getInstance().log(exc, "DBAccessManager", exc);
           throw new UnrecoverableInternalException (new LocalizedMessage("unrecoverableInternalException"), exc);
       } catch (IllegalAccessException exc) {
           ExceptionLogger.getInstance().log(exc, "DBAccessManager", exc);
           throw new UnrecoverableInternalException (new LocalizedMessage("unrecoverableInternalException"), exc);
       }

       return connManager;
   }

   /**
    * Synchronized on the class, so connection requests from different threads are served one at a
    * time. Any failure, SQL or not, first goes to the matching manager handler, then is logged and
    * rethrown unchecked.
    */
   public static synchronized Connection getConnection() {

       Connection conn = null;

       try {
           conn = getConnectionManager().getConnection();
       }
       catch (SQLException sqle) {
           // The manager's handler runs before the error is logged and wrapped.
           getConnectionManager().handleSQLException(sqle);
           ExceptionLogger.getInstance().log(sqle, "DBAccessManager", sqle);
           throw new UnrecoverableInternalException(new LocalizedMessage("unrecoverableInternalException"), sqle);
       }
       catch (Exception e) {
           getConnectionManager().handleUnexpectedException(e);
           ExceptionLogger.getInstance().log(e, "DBAccessManager", e);
           throw new UnrecoverableInternalException(new LocalizedMessage("unrecoverableInternalException"), e);
       }

       return conn;
   }

   /**
    * Runs a literal SQL string. The DBResultSet is built inside the inner try, before the finally
    * closes rs, stmt and conn. The nesting lets SQLExceptions from both execution and closing
    * reach the same catch blocks.
    */
   public static DBResultSet executeQuery(String query) throws EntityNotFoundException, DataAccessException {

       Connection conn        = null;
       Statement stmt         = null;
       ResultSet rs           = null;
       DBResultSet dbrs       = null;

       try {
           try {
               conn = getConnection();
               stmt = conn.createStatement();
               rs = stmt.executeQuery(query);
               dbrs  = new DBResultSet(rs);
           }
           finally {
               DAOCommon.close(rs, stmt, conn);
           }
       }
       catch (SQLException sqle) {
           // An error code equal to ENTITY_NOT_FOUND_ERROR_CODE becomes EntityNotFoundException,
           // carrying the query text and an empty argument list. That case skips the manager
           // handler and logging.
           if (sqle.getErrorCode() == EntityNotFoundException.ENTITY_NOT_FOUND_ERROR_CODE)
               throw new EntityNotFoundException(query, Collections.EMPTY_LIST);
           else {
               getConnectionManager().handleSQLException(sqle);
               ExceptionLogger.getInstance().log(sqle, "DBAccessManager", sqle);
               throw new DataAccessException(new LocalizedMessage("sqlException", new Integer (sqle.getErrorCode()), sqle.getMessage()), sqle);
           }

       }
       catch (Exception e) {
           // Any other exception, including unchecked ones raised in the inner block, goes to
           // handleUnexpectedException. It is then wrapped with the "unrecognizedException"
           // message.
           getConnectionManager().handleUnexpectedException(e);
           ExceptionLogger.getInstance().log(e, "DBAccessManager", e);
           throw new DataAccessException(new LocalizedMessage("unrecognizedException", e.getMessage()), e);
        }

       return dbrs;
   }

   /**
    * Runs the callable statement built by cso and converts its first result set using tz. While it
    * runs, the statement is registered in DAOCommon's map under the current tab and query ids, so
    * it can be cancelled from elsewhere. When the driver reports cancellation, the method returns
    * null instead of throwing, so callers must handle a null result.
    */
   public static DBResultSet executeQuery(CallableStatementOption cso, TimeZone tz) throws EntityNotFoundException, DataAccessException {

       Connection conn        = null;
       CallableStatement cstmt         = null;
       CallableStatementResult csr = null;
       DBResultSet dbrs        = null;

       try {
           try {
               conn = getConnection();

               cstmt  = cso.generateStatement(conn);

               // The fetch size comes from the option and is set before execution, so it applies
               // to this query.
               cstmt.setFetchSize(cso.getFetchSize());
               // register the statement so that it can be cancelled by the user
               CancellableStatementObject cancellableStmt = new CancellableStatementObject (cstmt);
               DAOCommon.addStmtToMap(User.getCurrentTabId(), User.getCurrentQueryId(), cancellableStmt);

               // Output variables are collected from the statement only after executeQuery has
               // run. The DBResultSet is then built from the wrapper's result.
               csr = new CallableStatementResult(cstmt.executeQuery(), cstmt);
               cso.getOutputVariables(cstmt, true);
               dbrs  = new DBResultSet(csr.getResult(), tz);
           }
           finally {
               // Removal is guarded by containsKey, so a tab with no entry in the map is skipped.
               if (DAOCommon.getSqlStmtMap().containsKey(User.getCurrentTabId()))
                   DAOCommon.removeStmtFromMap(User.getCurrentTabId(), User.getCurrentQueryId());

               // Only one of the two is closed here: the wrapper once the query ran, otherwise the
               // bare statement, for example when executeQuery threw.
               if (csr != null)
                   csr.close();
               else if (cstmt != null)
                   cstmt.close();
           }
       }
       catch (SQLException e) {
           // Entity-not-found maps to EntityNotFoundException with the procedure name and
           // arguments. SQLState HY008, which the code treats as a user cancellation, returns
           // null.
           if (e.getErrorCode() == EntityNotFoundException.ENTITY_NOT_FOUND_ERROR_CODE)
               throw new EntityNotFoundException(cso.getName(), cso.getArgs());
            else if ("HY008".equals(e.getSQLState()))
               return null; // canceled by user
           else {
               getConnectionManager().handleSQLException(e);
               ExceptionLogger.getInstance().log(e, "DBAccessManager", e);
               throw new DataAccessException(new LocalizedMessage("sqlException", new Integer (e.getErrorCode()), e.getMessage()), e);
           }
       }
       catch (Exception e) {
           getConnectionManager().handleUnexpectedException(e);
           ExceptionLogger.getInstance().log(e, "DBAccessManager", e);
           throw new DataAccessException(new LocalizedMessage("unrecognizedException", e.getMessage()), e);
        }
       finally {
           // The connection is closed in the outer finally, after the statement or wrapper was
           // closed in the inner one. It is also closed when an exception was mapped above.
           DAOCommon.close(conn);
       }

       return dbrs;
   }

   /**
    * Follows the same flow as the time-zone overload, but builds the DBResultSet without a time
    * zone.
    */
   public static DBResultSet executeQuery(CallableStatementOption cso) throws EntityNotFoundException, DataAccessException {

       Connection conn        = null;
       CallableStatement cstmt         = null;
       CallableStatementResult csr = null;
       DBResultSet dbrs        = null;
       try {
           try {
               conn = getConnection();
               cstmt     = cso.generateStatement(conn);
               cstmt.setFetchSize(cso.getFetchSize());

               CancellableStatementObject cancellableStmt = new CancellableStatementObject (cstmt);
               DAOCommon.addStmtToMap(User.getCurrentTabId(), User.getCurrentQueryId(), cancellableStmt);

               csr = new CallableStatementResult(cstmt.executeQuery(), cstmt);
               cso.getOutputVariables(cstmt, true);
               dbrs  = new DBResultSet(csr.getResult());
           }
           finally {
               // A null tab id skips the map lookup and removal entirely.
               Integer uId = User.getCurrentTabId();
               if (uId != null && DAOCommon.getSqlStmtMap().containsKey(uId))
                   DAOCommon.removeStmtFromMap(User.getCurrentTabId(), User.getCurrentQueryId());

               if (csr != null)
                   csr.close();
               else if (cstmt != null)
                   cstmt.close();
           }
       }
       catch (SQLException e) {
           if (e.getErrorCode() == EntityNotFoundException.ENTITY_NOT_FOUND_ERROR_CODE)
               throw new EntityNotFoundException(cso.getName(), cso.getArgs());
           else if ("HY008".equals(e.getSQLState()))
               return null; // canceled by user
           else {
               getConnectionManager().handleSQLException(e);
               ExceptionLogger.getInstance().log(e, "DBAccessManager", e);
               throw new DataAccessException(new LocalizedMessage("sqlException", new Integer (e.getErrorCode()), e.getMessage()), e);
           }
       }
       catch (Exception e) {
           getConnectionManager().handleUnexpectedException(e);
           ExceptionLogger.getInstance().log(e, "DBAccessManager", e);
           throw new DataAccessException(new LocalizedMessage("unrecognizedException", e.getMessage()), e);
        }
       finally {
           DAOCommon.close(conn);
       }

       return dbrs;
   }
   /**
    * Runs an update on a caller-supplied connection and closes only the statement. The connection
    * stays open for the caller, so several updates can share it. Returns the driver's update
    * count.
    */
   public static int executeUpdate(Connection conn, String query) throws EntityNotFoundException, DataAccessException {
       Statement stmt = null;

       try {
           stmt = conn.createStatement();
           int updateCount = stmt.executeUpdate(query);
           return updateCount;
       }
       catch (SQLException e) {
           if (e.getErrorCode() == EntityNotFoundException.ENTITY_NOT_FOUND_ERROR_CODE)
               throw new EntityNotFoundException(query, Collections.EMPTY_LIST);
           else {
               getConnectionManager().handleSQLException(e);
               ExceptionLogger.getInstance().log(e, "DBAccessManager", e);
               throw new DataAccessException(new LocalizedMessage("sqlException", new Integer (e.getErrorCode()), e.getMessage()), e);
           }

       }
       catch (Exception e) {
           getConnectionManager().handleUnexpectedException(e);
           ExceptionLogger.getInstance().log(e, "DBAccessManager", e);
           throw new DataAccessException(new LocalizedMessage("unrecognizedException", e.getMessage()), e);
        }
       finally {
           DAOCommon.close(stmt);
       }
   }

    /**
     * This overload owns its connection: it gets one, delegates to the overload above, and closes
     * it even when the update throws.
     */
    public static int executeUpdate(String query) throws EntityNotFoundException, DataAccessException {
        Connection conn = getConnection();
        try {
            return executeUpdate(conn, query);
        }
        finally {
            DAOCommon.close(conn);
        }
    }


   /**
    * Executes the callable statement as an update and collects its output variables. Statement and
    * connection are closed in the inner finally. Unlike the query methods, the statement is not
    * registered for cancellation.
    */
   public static int executeUpdate(CallableStatementOption cso) throws EntityNotFoundException, DataAccessException {
       Connection conn        = null;
       CallableStatement cstmt         = null;
       int updateCount = 0;

       try {
           try {
               conn = getConnection();
               cstmt  = cso.generateStatement(conn);
               updateCount = cstmt.executeUpdate();
               cso.getOutputVariables(cstmt, true);
           }
           finally {
               DAOCommon.close(cstmt, conn);
           }
       }
       catch (SQLException e) {
           if (e.getErrorCode() == EntityNotFoundException.ENTITY_NOT_FOUND_ERROR_CODE)
               throw new EntityNotFoundException(cso.getName(), cso.getArgs());
           else {
               getConnectionManager().handleSQLException(e);
               // Here the SQL error is logged with only its message as the third argument.
               ExceptionLogger.getInstance().log(e, "DBAccessManager", e.getMessage());
               throw new DataAccessException(new LocalizedMessage("sqlException", new Integer (e.getErrorCode()), e.getMessage()), e);
           }

       }
       catch (Exception e) {
           getConnectionManager().handleUnexpectedException(e);
           ExceptionLogger.getInstance().log(e, "DBAccessManager", e);
           throw new DataAccessException(new LocalizedMessage("unrecognizedException", e.getMessage()), e);
        }

       return updateCount;
   }

   /**
    * Runs a callable statement that may return a mix of result sets and update counts, and
    * collects them in order. Each result set becomes a DBResultSet using timeZone, and each update
    * count becomes an Integer. The connection belongs to the caller and stays open. The statement
    * is registered for cancellation while it runs.
    */
   public static ArrayList execute(Connection conn, CallableStatementOption cso, TimeZone timeZone) throws EntityNotFoundException, DataAccessException {

       ArrayList results = new ArrayList();
       CallableStatement cstmt         = null;

       try {
           try {
               cstmt = cso.generateStatement(conn);

               CancellableStatementObject cancellableStmt = new CancellableStatementObject (cstmt);
               DAOCommon.addStmtToMap(User.getCurrentTabId(), User.getCurrentQueryId(), cancellableStmt);

               boolean isResultSet = cstmt.execute();
               int updateCount = cstmt.getUpdateCount();
               // The loop ends only when the current result is not a result set and getUpdateCount
               // returns -1. Example: a procedure that updates 3 rows and then selects yields a
               // list holding Integer 3 followed by a DBResultSet.
               while ( isResultSet || updateCount != -1) {
                  if (isResultSet) {
                     ResultSet rs = cstmt.getResultSet();
                     results.add(new DBResultSet(rs, timeZone));
                     // Each ResultSet is closed as soon as its DBResultSet has been built.
                     rs.close();
                  }
                  else
                     results.add(new Integer(updateCount));
                  // Both values must be re-read on every pass, or the loop condition never
                  // changes.
                  isResultSet = cstmt.getMoreResults();
                  updateCount = cstmt.getUpdateCount();
               }
               // Output variables are read only after every result has been consumed, which is the
               // order JDBC advises for callable statements.
               cso.getOutputVariables(cstmt, true);
           }
           finally {
               // Unlike the query methods, removal here is unconditional.
               DAOCommon.removeStmtFromMap(User.getCurrentTabId(), User.getCurrentQueryId());
               DAOCommon.close(cstmt);
           }
       }
       catch (SQLException e) {

		if (e.getErrorCode() == EntityNotFoundException.ENTITY_NOT_FOUND_ERROR_CODE)
                    throw new EntityNotFoundException(cso.getName(), cso.getArgs());
		else if ("HY008".equals(e.getSQLState()))
                    return null; // canceled by user
		else {
                   System.out.println("DBAccessManager.execute 347  error code: " +e.getErrorCode());
                    getConnectionManager().handleSQLException(e);
                    ExceptionLogger.getInstance().log(e, "DBAccessManager", e);

                    // The SQL_SERVER_MAX_LOOP_LIMIT code gets its own "sqlMaxLoopException"
                    // message. Every other code gets the generic message with the error code and
                    // text.
                    if (e.getErrorCode() == DataAccessException.SQL_SERVER_MAX_LOOP_LIMIT) {
                        throw new DataAccessException(new LocalizedMessage("sqlMaxLoopException"), e);
                    } else {
                        throw new DataAccessException(new LocalizedMessage("sqlException", new Integer(e.getErrorCode()), e.getMessage()), e);
                    }
		}
       }
       catch (Exception e) {
           getConnectionManager().handleUnexpectedException(e);
           ExceptionLogger.getInstance().log(e, "DBAccessManager", e);
           throw new DataAccessException(new LocalizedMessage("unrecognizedException", e.getMessage()), e);
       }

       return results;
   }

   /**
    * Owns its connection and fixes the time zone to GMT for every returned DBResultSet.
    */
   public static ArrayList execute(CallableStatementOption cso) throws EntityNotFoundException, DataAccessException {

       Connection conn = getConnection();
       try {
           return execute(conn, cso, TimeZone.getTimeZone("GMT"));
       }
       finally {
           DAOCommon.close(conn);
       }
   }


    /**
     * Reads a script file and runs each batch as a separate statement on one connection. A missing
     * file prints a message to standard error and returns without running anything. A SQL error in
     * one batch goes to the manager and is printed, and execution continues with the next batch.
     */
    public static void executeJDBCSqlScript(File sqlScriptFile) throws Exception {
        BufferedReader in = null;
        String sqlScript = "";
        String sqlCommand = "";
        String inLine;

        try {
            in = new BufferedReader(new FileReader(sqlScriptFile));
            inLine = null;
        } catch (FileNotFoundException fnf) {
            System.err.println("DBAccessManager: Test data script does not exist: " + sqlScriptFile.getAbsolutePath());
            return;
        }

        // Join the script into a single string, skipping lines that start with --;
        // a line starting with "go" ends a batch and is replaced by the separator '^'.
        while ((inLine = in.readLine()) != null) {
            if(inLine.startsWith("--")) {
                //A comment
                continue;
            } else if (inLine.toLowerCase().startsWith("go")) {
                // The check is case-insensitive and matches any line beginning with those two
                // letters, for example "GO" or "go 5". The rest of that line is not kept.
                sqlScript = sqlScript + "^";
            } else {
                // Ordinary lines are joined with CRLF, so a batch keeps its line structure.
                sqlScript = sqlScript + inLine + "\r\n";
            }
        }

        Statement statement = null;
        // StringTokenizer yields no empty tokens for adjacent separators. A '^' inside the script
        // text also splits a batch.
        StringTokenizer st  = new StringTokenizer(sqlScript, "^");
        Connection conn = getConnection();

        while (st.hasMoreTokens()) {

            try {
                sqlCommand = st.nextToken();
                // Whitespace-only batches, such as a lone CRLF between two GO lines, are skipped.
                if (sqlCommand.trim().length() > 0) {
                    // A new Statement is created for each batch and closed after it executes.
                    statement = conn.createStatement();
                    statement.execute(sqlCommand);
                    statement.close();
                }

            } catch (SQLException sqle) {
                getConnectionManager().handleSQLException(sqle);
                sqle.printStackTrace();
            }
        }
    }

	/**
	 * Binds args positionally to the '?' placeholders and closes the statement and connection
	 * after the DBResultSet is built. SQLExceptions are wrapped directly, with no entity-not-found
	 * mapping and no manager handling.
	 */
	public static DBResultSet executeQuery(String sql, Object... args) throws DataAccessException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		try {
			ps = connection.prepareStatement(sql);
			// JDBC parameter indices start at 1
			for (int i = 0; i < args.length; i++) {
				if (args[i] != null) {
					ps.setObject(i + 1, args[i]);
				} else {
					// Null arguments are bound as SQL NULL typed INTEGER, because setNull needs a
					// type. For example, args ("a", null) binds "a" to parameter 1 and NULL to
					// parameter 2.
					ps.setNull(i + 1, Types.INTEGER);
				}
			}
			return new DBResultSet(ps.executeQuery());
		} catch (SQLException sqle) {
			throw new DataAccessException(sqle);
		} finally {
			DAOCommon.close(ps, connection);
		}
	}

    /**
     * Formats supplied result set into a CSV string.
     *
     * @param metaData Meta data for result set
     * @param rs Result set to format
     * @return  StringBuffer containing the resulting CSV file.
     * @throws SQLException
     */
    private static StringBuffer formatIntoCsv(ResultSetMetaData metaData, ResultSet rs)
            throws SQLException {

        StringBuffer resultBuf = new StringBuffer();
        // With null metadata, the result is an empty buffer.
        if(metaData != null) {
            // continue only if have meta
            int numCols = metaData.getColumnCount();
            String columnHeader;
            for (int col = 0; col < numCols; col++) {
                columnHeader = metaData.getColumnLabel(col +1); //indices from 1 to n
                // The header row holds the column labels, each quoted with embedded quotes
                // doubled, separated by commas and ended by a newline.
                resultBuf.append('"').append(escapeDoubleQuote(columnHeader)).append('"');
                if(col < numCols - 1)
                    resultBuf.append(',');
            }
            resultBuf.append('\n');

            while (rs.next()) {
                for (int i = 0; i < numCols; i++) {
                    Object logValue = rs.getObject(i + 1);
                    // A null value leaves an empty, unquoted field between the commas, while an
                    // empty string gives "". For example, the row (5, null, a"b) becomes
                    // "5",,"a""b".
                    if(logValue != null) {
                        resultBuf.append('"').append(escapeDoubleQuote(logValue.toString())).append('"');
                    }
                    if(i < numCols -1) {
                        resultBuf.append(',');
                    }
                }
                resultBuf.append('\n');
            }
        }
        return resultBuf;
    }

    /**
     * Formats supplied result set into a Text containing  HTML commands.
     *
     * @param metaData Meta data for result set
     * @param rs Result set to format
     * @return  StringBuffer containing the resulting Text file.
     * @throws SQLException
     */
    private static StringBuffer formatIntoHTML(ResultSetMetaData metaData, ResultSet rs)
            throws SQLException {

        StringBuffer resultBuf = new StringBuffer();

        // Every header label and value is HTML-escaped, and a null value becomes an empty cell.
        if(metaData != null) {
            int numCols = metaData.getColumnCount();
            String columnHeader;
            resultBuf.append("<table border=1 cellpadding=2 cellspacing=5>");
            resultBuf.append("<tr>");

            for (int col = 0; col < numCols; col++) {
                columnHeader = metaData.getColumnLabel(col +1); //indices from 1 to n

                resultBuf.append("<th>").append(escapeHtml(columnHeader)).append("</th>");
            }
            resultBuf.append("</tr>");

            while (rs.next()) {

                resultBuf.append("<tr>");
                for (int i = 0; i < numCols; i++) {
                    Object logValue = rs.getObject(i + 1);

                    String logStr;
                    if(logValue == null) {
                        logStr = "";
                    }else{

                    logStr = logValue.toString();
                    }
                    resultBuf.append("<td align=centre>").append(escapeHtml(logStr)).append("</td>");

                }
                resultBuf.append("</tr>");

            }

        }
            resultBuf.append("</table>");
            resultBuf.append("</br>");
            resultBuf.append("</br>");

         return resultBuf;
    }

   /**
     * Formats supplied result set into a Text.
     *
     * @param metaData Meta data for result set
     * @param rs Result set to format
     * @return  StringBuffer containing the resulting Text file.
     * @throws SQLException
     */
   private static StringBuffer formatIntoText(ResultSetMetaData metaData, ResultSet rs)
            throws SQLException {

        StringBuffer resultBuf = new StringBuffer();
        String newLine = System.getProperty("line.separator");

        if(metaData != null) {
            int numCols = metaData.getColumnCount();
            String labels[] = new String [numCols];
            int colWidths[] = new int [numCols];
            int colPos[] = new int[numCols];
            Boolean isLastCol = false;

            // lineWidth starts at 1 and each column's start is stored in colPos. A column's width
            // is the larger of its display size and label length, plus 1, and 2 more are added
            // between columns. Example: display sizes 4 and 10 with labels ID and NAME give colPos
            // 1 and 8, widths 5 and 11, and lineWidth 21.
            int lineWidth  = 1;
            for (int i = 0; i < numCols; i++) {
                colPos[i] = lineWidth;
                labels[i] = metaData.getColumnLabel(i + 1);
                int columnDisplaysize = metaData.getColumnDisplaySize(i + 1);
                if (columnDisplaysize == -1)
                    columnDisplaysize = 30;
                int labelSize = labels[i].length();
                if (labelSize > columnDisplaysize) {
                    columnDisplaysize = labelSize;
                }
                colWidths[i] = 1 + columnDisplaysize;
                lineWidth += colWidths[i] + 2;
            }

            StringBuffer divider = new StringBuffer(lineWidth);
            StringBuffer blankLabel = new StringBuffer(lineWidth);

            // Builds a dashed divider and an all-space template, each exactly lineWidth characters
            // long. Every row starts as a copy of the template.
            for (int i = 0; i < lineWidth; i++) {
                divider.insert(i, '-');
                blankLabel.insert(i, " ");
            }

            StringBuffer labelValue = new StringBuffer(blankLabel.toString());
            for (int i = 0; i < numCols; i++) {

                if (i == numCols - 1) //this is the last Column
                    isLastCol = true;
                else
                    isLastCol = false;

                // Each label is written one position after its column start, so in the example
                // above the labels begin at 2 and 9.
                int pos = colPos[i] + 1;
                overWrite(labelValue, pos,isLastCol, labels[i]);

            }

            resultBuf.append(labelValue);
            resultBuf.append(newLine);
            resultBuf.append(divider);
            resultBuf.append(newLine);

            while (rs.next()) {
                labelValue = new StringBuffer(blankLabel.toString());
                for (int i = 0; i < numCols; i++) {
                    Object logValue = rs.getObject(i + 1);

                    if (i == numCols - 1) //last one
                        isLastCol = true;
                    else
                        isLastCol = false;

                     // Values are trimmed and nulls print as NULL. overWrite cuts text that runs
                     // past the line and trims trailing padding after the last column.
                     if(logValue != null)
                    overWrite(labelValue, colPos[i] + 1,isLastCol, logValue.toString().trim());
                    else
                      overWrite(labelValue, colPos[i] + 1, isLastCol, "NULL");
                }

                resultBuf.append(labelValue);
                resultBuf.append(newLine);
            }

        }
         return resultBuf;
    }

/**
 * Runs cso on the given connection and returns one report string per result, formatted as TEXT,
 * CSV or HTML. For HTML, the list starts with a document head titled with title and ends with the
 * closing tags. The statement and the given connection are both closed in the finally. An
 * OutOfMemoryError is logged and its message is added to the list instead of being thrown.
 */
public static ArrayList executeLog(Connection conn, CallableStatementOption cso, String fileFormat, String title) throws EntityNotFoundException, DataAccessException {

        ResultSet rs = null;
        CallableStatement cstmt = null;
        String newLine = System.getProperty("line.separator");
        StringBuffer resultBuf = new StringBuffer();
        ArrayList logFile = new ArrayList();

        boolean  htmlHeaderInserted = false;
       try {
        try {
		    cstmt = cso.generateStatement(conn);
            boolean isResultSet = cstmt.execute();
            int updateCount = cstmt.getUpdateCount();
            while (isResultSet || updateCount != -1) {

                if (isResultSet) {
                    rs = cstmt.getResultSet();
                    ResultSetMetaData metaData = rs.getMetaData();

                    if (fileFormat.equalsIgnoreCase("TEXT")) {
                        resultBuf = formatIntoText(metaData, rs);
                    } else if (fileFormat.equalsIgnoreCase("CSV")) {
                        resultBuf = formatIntoCsv(metaData, rs);
                    } else if (fileFormat.equalsIgnoreCase("HTML")) {
                       // The HTML head is added only once, before the first table, as its own list
                       // entry.
                       if(!htmlHeaderInserted){
                        resultBuf.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">");
                        resultBuf.append("<html><head><meta http-equiv=content-type content=\"text/html; charset=UTF-8\">");
                        resultBuf.append("<title>" + escapeHtml(title) + "</title>");
                        resultBuf.append("</head>");
                        resultBuf.append("<body>");
                         logFile.add(resultBuf.toString());
                         htmlHeaderInserted = true;
                        }
                        // formatIntoHTML returns a new buffer, replacing the one that held the
                        // head, which is already in the list.
                        resultBuf = formatIntoHTML(metaData, rs);
                    }
                    rs.close();

                }
                isResultSet = cstmt.getMoreResults();
                updateCount = cstmt.getUpdateCount();
                // For an update count, or a result set in an unrecognized format, the buffer is
                // empty, so the entry is just a line separator.
                resultBuf.append(newLine);

                logFile.add(resultBuf.toString());
                // A fresh buffer per result keeps entries from accumulating.
                resultBuf = new StringBuffer();
            }


            cso.getOutputVariables(cstmt, true);
            if (fileFormat.equalsIgnoreCase("HTML")) {
                    resultBuf.append("</body>");
                    resultBuf.append("</html>");
                    logFile.add(resultBuf.toString());
            }
        }
         catch (OutOfMemoryError e) {
              // The list is returned with whatever was collected before the error, followed by the
              // error's message.
              Logger.getLogger(DBAccessManager.class.getName()).error(e);
              logFile.add(e.getMessage());
              resultBuf = null;
        }
        finally {
           DAOCommon.close(cstmt, conn);
           resultBuf = null;
        }
       }
        catch (SQLException e) {

            // Maps errors the same way as execute, including the separate max-loop message.
            if (e.getErrorCode() == EntityNotFoundException.ENTITY_NOT_FOUND_ERROR_CODE) {
                throw new EntityNotFoundException(cso.getName(), cso.getArgs());
            }
            else {
                System.out.println("DBAccessManager.execute 347  error code: " + e.getErrorCode());
                getConnectionManager().handleSQLException(e);
                ExceptionLogger.getInstance().log(e, "DBAccessManager", e);

                if (e.getErrorCode() == DataAccessException.SQL_SERVER_MAX_LOOP_LIMIT) {
                    throw new DataAccessException(new LocalizedMessage("sqlMaxLoopException"), e);
                    } else {
                    throw new DataAccessException(new LocalizedMessage("sqlException", Integer.valueOf(e.getErrorCode()), e.getMessage()), e);
                }
            }
        } catch (Exception e) {
            getConnectionManager().handleUnexpectedException(e);
            ExceptionLogger.getInstance().log(e, "DBAccessManager", e);
            throw new DataAccessException(new LocalizedMessage("unrecognizedException", e.getMessage()), e);
        }
     return logFile;
    }
        /**
         * Doubles every double quote for CSV, for example say "hi" becomes say ""hi"". A null
         * input becomes an empty string. Because returnDelims is true, each quote comes back as
         * its own token.
         */
        private static String escapeDoubleQuote(String str) {
         if (str == null)
            return "";
         StringTokenizer st = new StringTokenizer(str, "\"", true);
         StringBuffer returnVal = new StringBuffer();
         while (st.hasMoreTokens()) { //This is very inefficient and slow, but the easiest to understand
          String tmpStr= st.nextToken();
          if (tmpStr.equals("\""))
            returnVal.append("\"\"");
          else
            returnVal.append(tmpStr);
         }
        return returnVal.toString();
    }

    /**
     * String.valueOf turns null into the text "null". The five HTML special characters are
     * replaced by entities, for example a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static String escapeHtml(String str) {
        String s = String.valueOf(str);
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':  out.append("&amp;");  break;
                case '<':  out.append("&lt;");   break;
                case '>':  out.append("&gt;");   break;
                case '"':  out.append("&quot;"); break;
                case '\'': out.append("&#39;");  break;
                default:   out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Runs the named procedure and returns its report in fileFormat. Failures are handled and
     * logged, and their message is put in the list instead of being thrown.
     */
    public static ArrayList  executeDatabaseCommand (String procName, String  fileFormat)  {

       Connection conn = getConnection();
       ArrayList logList = new ArrayList();

       try {

           // the title is the third "_"-separated part of the procedure name
           String[] procStr = procName.split("_");
           // For example, "a_b_c_d" gives "c". A name with fewer than two underscores raises an
           // index exception, which the catch below turns into a list entry.
           String title = procStr[2];
           logList = executeLog(conn, new CallableStatementOption(procName), fileFormat, title);
       }

           catch (Exception e) {
           getConnectionManager().handleUnexpectedException(e);
           ExceptionLogger.getInstance().log(e, "DBAccessManager", e);
          // On failure, the list holds only the exception's message, since logList still has its
          // initial empty value.
          logList.add(e.getMessage());
       }

       return logList;

   }
    /* This method writes a source string over a recipient string at the given position
       without shifting any trailing characters; for the last column the rest of the
       recipient is cut off.
     */
    static void overWrite(StringBuffer buff, int pos, Boolean isLastCol, String strName) {

        int slen = strName.length();
        int blen = buff.length();
        // If the text would run past the end, slen is cut to the room left. For example, blen 21,
        // pos 18 and "Robert" write only "Rob". If pos is beyond blen, slen becomes negative and
        // nothing is written.
        if (pos + slen > blen) {
            slen = blen - pos;
        }

        for (int i = 0; i < slen; i++)
             buff.setCharAt(pos + i, strName.charAt(i));

        // For the last column, the buffer is cut two characters after the written text. For
        // example, pos 9 and "Bob" leave a length of 14. A negative slen skips the cut.
        if (isLastCol & slen >= 0) {  //THIS IS THE LAST column
            slen = pos + slen + 2;
            buff.replace(Math.min(slen, blen), blen, "");

        }
    }

    /*
     * This method is to allow executing the DB operations from within a new single  transaction scope
     */

    public static DBResultSet executeSringQuery(final CallableStatementOption cso)  {

        // Both beans are looked up by name from the Spring context on every call.
        final JdbcTemplate jdbcTemplate = (JdbcTemplate) SpringUtils.getBean("iss.jdbcTemplate");
        TransactionTemplate transactionTemplate = (TransactionTemplate) SpringUtils.getBean("iss.transactionTemplate");
        // TransactionTemplate runs the callback in a new transaction. It commits on normal return
        // and rolls back when a runtime exception escapes.
        transactionTemplate.execute(new TransactionCallback() {

           public Object doInTransaction(TransactionStatus ts ) {
              try {

                  // The statement is made on the JdbcTemplate's connection, and the template
                  // closes it after the call.
                  jdbcTemplate.execute(new CallableStatementCreator() {
                        public CallableStatement createCallableStatement(Connection con) throws SQLException {
                           try {
                              // The project's DataAccessException is wrapped in SQLException
                              // because the creator may throw only SQLException. JdbcTemplate then
                              // translates it into Spring's own DataAccessException.
                              return cso.generateStatement(con);
                           } catch (DataAccessException e) {
                              throw new SQLException(e);
                           }
                        }
                  }, new CallableStatementCallback() {
                        public Object doInCallableStatement(CallableStatement cs)
                                throws SQLException, org.springframework.dao.DataAccessException {
                           cs.getConnection();
                           // The statement is executed and any results are ignored. JdbcTemplate
                           // closes the statement afterwards.
                           cs.execute();
                            return null;
                        }
                  });

              } catch (Exception e) {
                   // Any failure marks the transaction for rollback and is rethrown to the caller.
                   ts.setRollbackOnly();
                   throw new UnrecoverableInternalException(new LocalizedMessage("unrecoverableInternalException"), e);
              }
              return null;
          }
      });

      return null;
    }
}
