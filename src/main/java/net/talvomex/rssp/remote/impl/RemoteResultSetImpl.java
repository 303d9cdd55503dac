package net.talvomex.rssp.remote.impl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.Unreferenced;
import java.security.KeyStore;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.RemoteResultSet;
import net.talvomex.rssp.security.server.SSLRemoteObject;
import net.talvomex.rssp.utils.TimestampUtil;

import org.apache.log4j.Logger;

public class RemoteResultSetImpl extends SSLRemoteObject implements
		RemoteResultSet, Unreferenced {

	private static final Logger trace = Logger
			.getLogger(RemoteResultSetImpl.class);
	private ResultSet rs = null;
	private int columnCount = 0;
	Statement statement;
	Connection conn;
	ResultSetMetaData data;

	public RemoteResultSetImpl(Statement st, Connection conn, int port,
			KeyStore ks, char[] passphrase) throws RemoteException, SQLException {
		super(port, ks, passphrase);
		if (!(st instanceof CallableStatement)) {
			throw new IllegalArgumentException("not a callable statement.");
		}

		this.statement = st;
		this.conn = conn;
		this.rs = ((CallableStatement) st).executeQuery();
		this.data = rs.getMetaData();
		this.columnCount = data.getColumnCount();
	}

	public boolean next() throws RemoteException, SQLException {
		return rs.next();
	}

	public void close() throws RemoteException, SQLException {
		SQLException sqle = null;
		try {
			if (rs != null)
				rs.close();
			if (statement != null)
				statement.close();
		} catch (SQLException e) {
			sqle = e;
		} catch (Exception e) {
		}

		try {
			if (conn != null)
				conn.close();
		} catch (SQLException e) {
			sqle = e;
		} finally {
			if (sqle != null) {
				throw sqle;
			}
		}
	}

	public Object getObject(int column) throws RemoteException, SQLException {
		return rs.getObject(column);
	}

	public Object[] getRow() throws RemoteException, SQLException {
		if (rs.isAfterLast()) {
			return null;
		}

		Object[] row = new Object[columnCount];

		for (int i = 1; i <= columnCount; i++) {
			if (data.getColumnType(i) == Types.TIMESTAMP) {
				row[i - 1] = TimestampUtil.getTimestamp(rs, i);
			} else {
				row[i - 1] = getObject(i);
			}
		}

		return row;
	}

	public Object[] getRows(Integer numberToReturn) throws RemoteException,
			SQLException {
		if (rs.isAfterLast()) {
			return null;
		}

		Object[] rows = new Object[numberToReturn.intValue()];

		try {
			// check the limit first so no row is consumed beyond the batch
			for (int counts = 0; counts < numberToReturn.intValue() && next(); counts++) {
				rows[counts] = getRow();
			}
		} catch (SQLException se) {
			se.printStackTrace();
			throw se;
		}

		return rows;
	}

	public Object[] getColumnTypes() throws RemoteException, SQLException {
		Object[] columnTypes = new Object[this.columnCount];

		for (int i = 0; i < columnCount; i++) {
			ResultSetMetaData metaData = rs.getMetaData();
			columnTypes[i] = new Integer(metaData.getColumnType(i + 1));
		}
		return columnTypes;
	}

	public void setFetchSize(Integer fetchSizeArgr) throws RemoteException,
			SQLException {
		rs.setFetchSize(fetchSizeArgr);
		return;
	}

	public int getFetchSize() throws RemoteException, SQLException {
		return rs.getFetchSize();
	}

	public File writeResultSetToFile(String fileName) throws RemoteException,
			RemoteSiteException {
		BufferedOutputStream out = null;
		try {
			if (!new File(fileName).getCanonicalFile().toPath().startsWith(new File("").getCanonicalFile().toPath())) {
				throw new RemoteSiteException();
			}
			out = new BufferedOutputStream(new FileOutputStream(fileName));

			while (this.next()) {
				Object[] rows = this.getRows(new Integer(150));
				for (int i = 0; i < rows.length; i++) {
					Object[] row = (Object[]) rows[i];
					if (row == null) {
						break;
					}
					String rowData = (String) row[0];
					rowData += "\r\n";
					out.write(rowData.getBytes());
				}
			}
			out.close();
		} catch (SQLException ex) {
			throw new RemoteSiteException(ex);
		} catch (RemoteException ex) {
			throw new RemoteSiteException(ex);
		} catch (FileNotFoundException ex) {
			throw new RemoteSiteException(ex);
		} catch (IOException ex) {
			throw new RemoteSiteException(ex);
		}

		return new File(fileName);
	}

	/**
	 * an <code>Unreferenced</code> object (such as this one) that is
	 * notified (by invocation of this method) when the last client reference
	 * that is known to the server by unreferenced notifications has departed
	 * its address space, and the server has determined by local means no other
	 * clients have references.
	 * 
	 * notification of this fact is not guaranteed to occur within any
	 * particular length of time after the last client's reference has actually
	 * been garbage collected (i.e., GC may occur first and tardily notified
	 * afterwards), and may only happen some time after (or not at all) the
	 * actual point in time when the last client's reference has been
	 * garbage-collected.
	 */
	public void unreferenced() {
		try {
			this.close();
		} catch (RemoteException e) {
			trace.error(e.getMessage(), e);
		} catch (SQLException e) {
			trace.error(e.getMessage(), e);
		}
	}
}
