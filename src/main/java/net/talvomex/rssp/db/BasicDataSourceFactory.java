/*
 * Loads the JDBC driver named in DBProperties and hands out a DataSource that opens a new
 * DriverManager connection on every request. init must run before any connection is requested,
 * because the inner DataSource reads the props field that init stores. Connections use the
 * configured URL alone when NT authentication is on, and the configured user and password
 * otherwise. Log writer and login timeout calls go to DriverManager's JVM-wide settings, so they
 * affect every DriverManager user in the process.
 */
package net.talvomex.rssp.db;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import net.talvomex.rssp.i18n.LocalizedMessage;

/**
 * Basic implementation of DataSourceFactory.  
 */
public class BasicDataSourceFactory implements DataSourceFactory 
{
  /**
   * Set only by init and read on each getConnection call, so later changes to this object show up
   * in new connections.
   */
  private DBProperties props;

  /**
   * Loads JDBC driver specified by db properties configuration.
   */
  public void init(DBProperties props) throws DBSException 
  {
    try 
	{
      this.props = props;
      if (props == null) {
    	  System.out.println("DBPropertis props is null");
      } else if (props.getDriverClass() == null) {
    	  System.out.println("Database driver class is null");
      }
      // Loading the class by name runs the driver's static initializer, which is how older JDBC
      // drivers register themselves with DriverManager.
      Class.forName(props.getDriverClass());      
    } 
	catch (ClassNotFoundException e) 
	{
      // A missing driver class is reported as a DBSException whose localized message carries the
      // configured URL, with the ClassNotFoundException as its cause.
      LocalizedMessage msg = new LocalizedMessage("Server.CreatedJDBCURL", props.getUrl());
      throw new DBSException(msg, e);
    }
  }

  /**
   * @see DataSourceFactory#createDataSource()
   */
  public javax.sql.DataSource createDataSource() throws DBSException 
  {
    return new DataSourceImpl();
  }

  /**
   * The internal DataSource implementation
   */
  private class  DataSourceImpl implements javax.sql.DataSource 
  {

    public java.sql.Connection getConnection() throws SQLException 
	{
      // With NT authentication only the URL is passed, so any credentials must come from the URL
      // or from the driver's integrated login.
      if (props.getNtAuth()) 
	  {
        return java.sql.DriverManager.getConnection(props.getUrl());    
      }             
      return getConnection(props.getUser(), props.getPassword());    
    }

    public java.sql.Connection getConnection(String username, String password)
    throws SQLException 
	{
      return java.sql.DriverManager.getConnection(props.getUrl(), username, password);
    }

    public java.io.PrintWriter getLogWriter() throws SQLException 
	{
      return java.sql.DriverManager.getLogWriter();
    }

    public void setLogWriter(java.io.PrintWriter out) throws SQLException 
	{
      java.sql.DriverManager.setLogWriter(out);
    }

    /**
     * This changes DriverManager's global timeout, not a setting private to this data source.
     */
    public void setLoginTimeout(int seconds) throws SQLException 
	{
      java.sql.DriverManager.setLoginTimeout(seconds);
    }

    public int getLoginTimeout() throws SQLException 
	{
      return java.sql.DriverManager.getLoginTimeout();
    }

   /**
    * It reports that it wraps nothing, and unwrap below returns null for every interface.
    */
   public boolean isWrapperFor(Class<?> iface) throws SQLException
   {
     return false;
   }
      
   public <T> T unwrap(Class<T> iface) throws SQLException
   {
    return null;
   }

   /**
    * Connections come from DriverManager, which logs through no java.util.logging logger.
    */
   public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException
   {
     throw new SQLFeatureNotSupportedException("getParentLogger");
   }
  }
}
