package net.talvomex.rssp.migration;

/**
 * A DBProcess instance represents one database connection process on the 
 * specified db server. It contains process id, host/client name and login name
 */
public class DBProcess
{
	private int spid = 0;
	private String strLoginName = "";
	private String strHostName = "";
	
	/**
	 * spid is the server process id of one connection.
	 */
	public DBProcess(int spid, String loginname, String hostname)
	{
		this.spid = spid;
		this.strLoginName = loginname;
		this.strHostName = hostname;
	}
	
	public int getSpid()
	{
		return spid;
	}
	public String getLoginName()
	{
		return strLoginName;
	}
	public String getHostName()
	{
		return strHostName;
	}
}
