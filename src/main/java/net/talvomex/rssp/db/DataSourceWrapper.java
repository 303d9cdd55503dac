package net.talvomex.rssp.db;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import javax.sql.DataSource;

/**
 * A container data source whose plain getConnection logs in with the SQL user and password of
 * the DBProperties; every other call goes to the data source it wraps.
 */
public class DataSourceWrapper implements DataSource
{
    private final DataSource delegate;
    private final DBProperties props;

    public DataSourceWrapper(DataSource delegate, DBProperties props)
    {
        this.delegate = delegate;
        this.props = props;
    }

    public Connection getConnection() throws SQLException
    {
        return delegate.getConnection(props.getUser(), props.getPassword());
    }

    public Connection getConnection(String username, String password) throws SQLException
    {
        return delegate.getConnection(username, password);
    }

    public PrintWriter getLogWriter() throws SQLException
    {
        return delegate.getLogWriter();
    }

    public void setLogWriter(PrintWriter out) throws SQLException
    {
        delegate.setLogWriter(out);
    }

    public void setLoginTimeout(int seconds) throws SQLException
    {
        delegate.setLoginTimeout(seconds);
    }

    public int getLoginTimeout() throws SQLException
    {
        return delegate.getLoginTimeout();
    }

    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        return delegate.getParentLogger();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        return delegate.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return delegate.isWrapperFor(iface);
    }
}
