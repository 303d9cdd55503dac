/*
 * Bundles a query's ResultSet with the CallableStatement that produced it, plus a separately set
 * update count, so the caller can release both with one close call.
 */
package net.talvomex.rssp.db;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CallableStatementResult {
	private ResultSet rs = null;
	private CallableStatement cs = null;
	private int updateCount;

	public CallableStatementResult(ResultSet rsArg, CallableStatement csArg) {
		this.rs = rsArg;
		this.cs = csArg;
	}
	
	/**
	 * @return Returns the rs of the query result
	 */
	public ResultSet getResult() {
		return this.rs;
	}
		/**
	 * @return Returns the statement that produced the result
	 */
	public CallableStatement getStatement() {
		return this.cs;
	}

	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}
	
	public int getUpdateCount() {
		return this.updateCount;
	}
		
	/**
	 * The result set is closed before its statement, and each field is nulled, so a second call
	 * does nothing.
	 */
	public void close() throws SQLException {
		if (this.rs != null) {
			this.rs.close();
			this.rs = null;
		}
		if (this.cs != null) {
			this.cs.close();
			this.cs = null;
		}
	}
	
	/**
	 * Calls close when the object is finalized, in case the caller never did.
	 */
	protected void finalize()
	throws Throwable
	{
	 close();
	}
}
