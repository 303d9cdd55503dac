package net.talvomex.rssp.db;

import javax.sql.DataSource;

/**
 * Provides a mechanism for loading {@link DataSource} implementations in the
 * DBService
 * 
 */
public interface DataSourceFactory {

	/**
	 * System property naming the data source factory to use
	 */
	public static final String SYSTEM_PROPERTY = "net.talvomex.rssp.db.dsfactory";
	
	/**
	 * Initializes the {@link DataSourceFactory}
	 * @param properties All DBS properties including database, dashboard, and connection information
	 * @throws DBSException
	 */
	public void init(DBProperties properties) throws DBSException;
	
	/**
	 * Creates a {@link DataSource}
	 * @return A fully configured {@link DataSource}
	 * @throws DBSException
	 */
	public DataSource createDataSource() throws DBSException;

}
