/*
 * Holds a token string together with an error code, an error message and a removable flag, all of
 * which the setters can change. Equality compares the code, the message and the token, and ignores
 * the removable flag.
 */
package net.talvomex.rssp.licensing;

import java.io.Serializable;

/**
 * Token Class
 * 
 * Encapsulates all data pertaining to a token.
 */
public class Token implements Serializable
{
	private long m_errorCode = 0;

	private String m_errorMsg = "";

	private String m_token;

	/**
	 * Flag to identify whether a token is removable or not.
	 */
	private boolean m_removable;

	public Token(String token, boolean removable)
	{
		m_token = token;
		m_removable = removable;
	}
	
	public Token(long errorCode, String errorMsg, String token,
			String login, String name, String company)
	{
		m_errorCode = errorCode;
		m_errorMsg = errorMsg;
		m_token = token;

		// This constructor always marks the token removable, and it does not store its login, name
		// and company arguments.
		m_removable = true;
	}

	public long getErrorCode()
	{
		return m_errorCode;
	}

	public String getErrorMsg()
	{
		return m_errorMsg;
	}

	public String getToken()
	{
		return m_token;
	}

	public boolean getRemovable()
	{
		return m_removable;
	}

	public void setErrorCode(long errorCode)
	{
		m_errorCode = errorCode;
	}

	public void setErrorMsg(String errorMsg)
	{
		m_errorMsg = errorMsg;
	}

	public void setToken(String token)
	{
		m_token = token;
	}
	
	public void setRemovable(boolean removable)
	{
		m_removable = removable;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}

		if (!(o instanceof Token))
		{
			return false;
		}

		Token other = (Token) o;
		// This dereferences m_errorMsg and m_token, so both must be non-null; the two-argument
		// constructor leaves the message as an empty string.
		return (m_errorCode == other.m_errorCode) && m_errorMsg.equals(other.m_errorMsg)
				&& m_token.equals(other.m_token);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Hashing the token alone stays consistent with equals, because equal tokens always share
		// the same token string.
		return m_token.hashCode();
	}
	
	@Override
	public String toString()
	{
		String s = "Token: " + m_token + ", Code: " + m_errorCode + ", Msg: "
			+ m_errorMsg + ", Removable: " + m_removable;

		return s;
	}
}
