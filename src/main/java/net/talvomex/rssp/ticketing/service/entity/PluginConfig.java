/*
 * Holds plugin settings (a path, a class name, a server name and a password) through plain
 * accessors with no checks.
 */
package net.talvomex.rssp.ticketing.service.entity;

import java.io.Serializable;

public class PluginConfig implements Serializable
{
	protected String fullPath;
	protected String fullClassName;
	protected String serverName;
	/**
	 * This field is private, unlike the others, so subclasses reach it only through the accessors.
	 */
	private String password;


	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getPassword()
	{
		return password;
	}



	public String getServerName()
	{
		return serverName;
	}

	public void setServerName(String server)
	{
		serverName = server;
	}


	public PluginConfig()
	{
	}

	public String getFullPath()
	{
		return fullPath;
	}


	public void setFullPath(String fullPath)
	{
		this.fullPath = fullPath;
	}


	public String getFullClassName()
	{
		return fullClassName;
	}


	public void setFullClassName(String fullClassName)
	{
		this.fullClassName = fullClassName;
	}

}
