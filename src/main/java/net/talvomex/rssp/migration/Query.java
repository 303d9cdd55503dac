/*
 * Pairs a SQL statement with the database it must run in. At class load it builds shared static
 * queries: two for master that restrict and then detach the database, in that order, and one run
 * inside that database to turn on DB chaining.
 */
package net.talvomex.rssp.migration;

import java.util.Vector;

public class Query
{
	private String databasename = "";
	private String strQueryString = "";
	
	public String getDatabaseName()
	{
		return databasename;
	}
	
	public String getQueryString()
	{
		return strQueryString;
	}
	
	public Query(String database, String query)
	{
		databasename = database;
		strQueryString = query;
	}
	
	// Queries to detach the RealSecureDB database and to turn on its DB chaining.
	protected static Vector<Query> DETACH_DATABASE = new Vector<Query>();
	protected static Query TURN_ON_DB_CHAINING;
	
	static
	{
		DETACH_DATABASE.add(new Query("master", "alter database RealSecureDB set RESTRICTED_USER with rollback immediate"));
		DETACH_DATABASE.add(new Query("master", "sp_detach_db 'RealSecureDB'"));
		TURN_ON_DB_CHAINING = new Query("RealSecureDB", " sp_dboption 'RealSecureDB', 'DB Chaining', 'on'");
	}
}
