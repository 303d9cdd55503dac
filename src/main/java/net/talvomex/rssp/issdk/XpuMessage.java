/*
 * Holds one update message as four strings (text, type, arguments, options); the type alone
 * decides whether isPreInstallMessage or isPostInstallMessage reports true.
 */
package net.talvomex.rssp.issdk;

import java.io.Serializable;

public class XpuMessage implements Serializable
{

	public static final String TYPE_PRE_INSTALL = "preinstall";
	public static final String TYPE_POST_INSTALL = "postinstall";

	public boolean isPreInstallMessage()
	{
		// The match is exact and case-sensitive, so a type of PreInstall or a null type gives
		// false; the no-argument constructor leaves the type empty, which also gives false.
		if(m_strType != null && m_strType.equals(TYPE_PRE_INSTALL))
			return true;
		return false;
	}

	public boolean isPostInstallMessage()
	{
		if(m_strType != null && m_strType.equals(TYPE_POST_INSTALL))
			return true;
		return false;
	}

	String m_strText = "";
	String m_strType = "";
	String m_strArgs = "";
	String m_strOptions ="";

	public XpuMessage()
	{

	}

	public XpuMessage(String  MessageText, String MessageType, String MessageArgs, String MessageOptions )
	{
		m_strText = MessageText;
		m_strType= MessageType;
		m_strArgs =  MessageArgs;
		m_strOptions =  MessageOptions;

	}

	public String getText()
	{
		return m_strText;
	}

	public String getType()
	{
		return m_strType;
	}

	public String getArgs()
	{
		return m_strArgs;
	}

	public String  getOptions()
	{
		return m_strOptions;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		// Produces Text:...,Type:...,Args:...,Options:..., printing null for any field that the
		// four-argument constructor stored as null.
		sb.append("Text:" + getText());
		sb.append(",Type:" + getType());
		sb.append(",Args:" + getArgs());
		sb.append(",Options:" + getOptions());


    	return(sb.toString());
	}

}
