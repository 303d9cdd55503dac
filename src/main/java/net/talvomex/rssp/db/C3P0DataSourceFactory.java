/*
 * Builds c3p0 connection pools from DBProperties: init stores the properties and loads the JDBC
 * driver class, and must run before createDataSource, which wraps an unpooled data source in a
 * pooled one.
 */
package net.talvomex.rssp.db;

import com.mchange.v2.c3p0.DataSources;

import javax.sql.DataSource;

import net.talvomex.rssp.i18n.LocalizedMessage;

public class C3P0DataSourceFactory implements DataSourceFactory
{
	private DBProperties props;

	public void init(DBProperties props) throws DBSException
	{
		try
		{
			this.props = props;
			Class.forName(props.getDriverClass());
		}
		catch (ClassNotFoundException e)
		{
			LocalizedMessage msg = new LocalizedMessage("Server.CreatedJDBCURL",props.getUrl());
			throw new DBSException(msg, e);			
		}
	}

	public DataSource createDataSource() throws DBSException
	{
		try
		{
			DataSource unpooled;
			
			// User and password are passed only when a user is set and NT authentication is off;
			// otherwise only the URL is used.
			if (props.getUser() != null && !props.getNtAuth())			
				unpooled = DataSources.unpooledDataSource(props.getUrl(), props.getUser() , props.getPassword());
			else
				unpooled = DataSources.unpooledDataSource(props.getUrl());

			DataSource pooled = DataSources.pooledDataSource( unpooled );
			return pooled;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			LocalizedMessage msg = new LocalizedMessage("Server.CreatedJDBCURL",props.getUrl());
			throw new DBSException(msg, e);			
		}
	}

}
