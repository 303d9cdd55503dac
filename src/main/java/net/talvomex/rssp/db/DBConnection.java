/*
 * Wraps one Connection and at most one open statement at a time. Each execute method closes the
 * previous statement first, so a ResultSet returned by an earlier call is closed once the next
 * call starts, as closing a JDBC Statement closes its result sets. close releases the statement
 * and then the connection.
 */
package net.talvomex.rssp.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DBConnection {
	private Connection connection;
	private Statement statement;

	private DBConnection(Connection connection) {
		this.connection = connection;
	}

	public static DBConnection getInstance() throws SQLException {
		return new DBConnection(DBSManager.getConnection());
	}
	
	public static DBConnection getInstance(Connection connection) {
		return new DBConnection(connection);
	}
	
	/**
	 * Returns null when the procedure's first result is an update count rather than a result set.
	 */
	public ResultSet executeProcedure(String name, Object ... args) throws SQLException {
		closeStatement();
		CallableStatement cst = prepareCall(name, args.length);
		statement = cst;
		setParameters(cst, args);
		cst.execute();
		return cst.getResultSet();
	}

	public ResultSet executeQuery(String query, Object ... args) throws SQLException {
		return prepareStatement(query, args).executeQuery();
	}
	
	public void execute(String query, Object ... args) throws SQLException {
		prepareStatement(query, args).execute();
	}

	/**
	 * The statement is stored before parameters are set, so a failure in setParameters still
	 * leaves it to be closed by the next call or by close.
	 */
	private PreparedStatement prepareStatement(String query, Object ... args) throws SQLException {
		closeStatement();
		PreparedStatement pst = connection.prepareStatement(query);
		statement = pst;
		setParameters(pst, args);
		return pst;
	}
	
	public void close() throws SQLException {
		closeStatement();
		closeConnection();
	}
	
	private void closeConnection() throws SQLException {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}

	private void closeStatement() throws SQLException {
		if (statement != null) {
			statement.close();
			statement = null;
		}
	}

	/**
	 * Builds one placeholder per argument, e.g. name "P" with two arguments gives "{call P(?,?)}"
	 * and zero gives "{call P()}".
	 */
	private CallableStatement prepareCall(String name, int len) throws SQLException {
		StringBuffer buf = new StringBuffer("{call " + name + "(");
		for (int i=0; i < len; i++) {
			buf.append("?");
			if (i < len-1) {
				buf.append(",");
			}
		}
		buf.append(")}");
		return connection.prepareCall(buf.toString());
	}

	/**
	 * JDBC positions start at 1; setObject without a type code leaves the SQL type to the driver.
	 */
	private static void setParameters(PreparedStatement stmt, Object ... params) throws SQLException {
		int n = 1;
		for (Object o: params) {
			stmt.setObject(n++, o);
		}
	}

}
