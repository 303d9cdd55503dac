package net.talvomex.rssp.db;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import javax.sql.DataSource;

/**
 * <p>Factory for creating DataSources that wrap a single Connection.</p>
 * <p>This implementation cannot be used for multithreaded applications.</p>
 * @see DBProperties
 *
 */
public class SingleConnectionDataSourceFactory implements DataSourceFactory {

	private DataSourceFactory delegateFactory;

	/**
	 * <p>Creates a BasicDataSourceFactory and initializes it with the props.</p>
	 * @param props the db props to use for initialization
	 * @throws net.talvomex.rssp.db.DBSException if any error occurs creating or initializing
	 *     the delegate factory
	 */
	public void init(DBProperties props) throws DBSException {
		// The delegate supplies the real connection; init must run before createDataSource.
		this.delegateFactory = new BasicDataSourceFactory();
		delegateFactory.init(props);
	}

	/**
	 * Creates a new SingleConnectionDataSource that wraps a single Connection
	 * to the database
	 * @return the new DataSource
	 * @throws net.talvomex.rssp.db.DBSException if an error occurs creating the DataSource
	 */
	public DataSource createDataSource() throws DBSException {
		// Each call gives a new DataSourceImpl, so each returned DataSource holds its own single
		// connection.
		return new DataSourceImpl(delegateFactory.createDataSource());
	}

	/**
     * Simple implementation of the DataSource interface that
     * always returns the same Connection
	 */
	private class DataSourceImpl implements DataSource {

        /** the delegate DataSource that gives us a Connection */
        private DataSource delegate;
        /** the Connection that wraps the delegate Connection */
        private Connection connection;
        /** the unique id of the thread at creation time */
		private long validThreadId;

        /**
         * Creates a new instance
         * @param delegate the delegate DataSource
         */
        private DataSourceImpl(DataSource delegate) {
            this.delegate = delegate;
        }

		/**
		 * Gets a wrapper Connection that at close becomes a no-op
		 * @return get a no-op wrapper for a new Connection
		 * @throws SQLException
		 */
		public Connection getConnection() throws SQLException {
			// The first call opens the connection and binds it to the calling thread; later calls
			// from any other thread throw IllegalStateException.
			if (connection == null){
				connection = new ConnectionWrapper(delegate.getConnection());
				validThreadId = Thread.currentThread().getId();
			} else{
				assertSingleThreaded();
			}
			return connection;
		}

		/**
		 * Gets a no-op-close wrapper for a Connection opened with the given
		 * credentials on first use; later calls return the same Connection.
		 */
        public Connection getConnection(String username, String password) throws SQLException {
			if (connection == null){
				// Credentials are used only when opening; once a connection exists, later username
				// and password arguments are ignored.
				connection = new ConnectionWrapper(delegate.getConnection(username, password));
				validThreadId = Thread.currentThread().getId();
			} else{
				assertSingleThreaded();
			}
			return connection;
        }

		public PrintWriter getLogWriter() throws SQLException {
			return delegate.getLogWriter();
		}

		public void setLogWriter(PrintWriter out) throws SQLException {
            delegate.setLogWriter(out);
        }

		public void setLoginTimeout(int seconds) throws SQLException {
            delegate.setLoginTimeout(seconds);
        }

		public int getLoginTimeout() throws SQLException {
            return delegate.getLoginTimeout();
        }

		public <T> T unwrap(Class<T> iface) throws SQLException {
			return null;
		}

		public boolean isWrapperFor(Class<?> iface) throws SQLException {
			return false;
		}

		public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
			return delegate.getParentLogger();
		}

		/**
		 * Asserts that the method is accessed by the creating thread
		 * @throws IllegalStateException if a thread other than the creating
		 *     thread accesses this method
		 */
		private void assertSingleThreaded(){
			// Compares thread ids rather than Thread objects; the id is recorded when the
			// connection is first opened.
			if (Thread.currentThread().getId() != validThreadId){
				throw new IllegalStateException("Multiple threads using factory");
			}
		}
    }

	/**
	 * Simple Connection wrapper that causes close() to become a no-op.  Used
	 * to let callers invoke a Connection close() method without affecting
	 * the underlying Connection.
	 */
	private static class ConnectionWrapper extends ConnectionDecorator {

		/**
		 * Every other call is passed to the wrapped connection by ConnectionDecorator.
		 */
		private ConnectionWrapper(Connection connection) {
			super(connection);
        }

		/**
		 * <p>Overriden to do nothing.</p>
		 * <p>Does not close the underlying Connection.</p>
		 * @throws SQLException never
		 */
		public void close() throws SQLException {
        }
    }
}
