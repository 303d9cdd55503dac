/*
 * Holds one database login: a username, a password kept as raw bytes, and whether it is a Windows
 * (NT) login rather than a SQL one. Equality and the text form both go through
 * getPasswordHexString.
 */
package net.talvomex.rssp.migration;

public class DBLogin
{
	private String username = "";
	/**
	 * Null until set; getPasswordHexString treats a null and an empty array alike, giving an empty
	 * string for both.
	 */
	private byte[] password = null;
	private boolean bIsNTUser = false;

	public boolean isNTUser() 
	{
		return bIsNTUser;
	}
	
	public void setIsNTUser(boolean ntUser)
	{
		bIsNTUser = ntUser;
	}
	
	public String getUsername()
	{
		return username;
	}
	
	public void setUsername(String name)
	{
		username = name;
	}
	
	public byte[] getPassword()
	{
		return password;
	}
	
	public void setPassword(byte[] password)
	{
		this.password = password;
	}

	public DBLogin(){}
	public DBLogin(String name, byte[] password, boolean isNTUser)
	{
		username = name;
		this.password = password;
		bIsNTUser = isNTUser;
	}

	public boolean equals(Object object)
	{
		if(object != null && object instanceof DBLogin)
			return equals((DBLogin)object);
		else return false;
	}
	
	/**
	 * NT logins match on username and type only; SQL logins must also have equal password hex, so
	 * a null and an empty password count as equal. The receiver's username must not be null.
	 */
	public boolean equals(DBLogin dlOther)
	{
		return ( dlOther != null &&
				username.equals( dlOther.getUsername() ) &&
				(bIsNTUser == dlOther.isNTUser() ) && 
				(bIsNTUser || (this.getPasswordHexString().equalsIgnoreCase( dlOther.getPasswordHexString()) ) ) );
	}
	
	public String toString()
	{
		return (bIsNTUser ? "NT - " : "SQL - ") + username + ":"+ getPasswordHexString(); 
	}
	
	public String getPasswordHexString()
	{
		if(password != null && password.length > 0)
			return "0x" + Utils.byteArrayToHexString(password).toUpperCase();
		else return "";
	}
}
