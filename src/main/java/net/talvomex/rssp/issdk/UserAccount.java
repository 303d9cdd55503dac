package net.talvomex.rssp.issdk;

/**
 *  This class contains parameters that define an RSSP server user account.
 *
 */

public class UserAccount
{
    /**
     * Every field starts as an empty string or false, so an account made with the no-argument
     * constructor never holds null until a setter passes one in.
     */
    String m_strDomain = "";
    String m_strName = "";
    String m_strPassword = "";
    boolean m_bVerified = false;
    boolean m_bLocal = false;
    boolean m_bLocked = false;

    /** Constructs a new, empty user account object.
     */
    public UserAccount()
    {
    }

    /** Constructs a new user account object and initializes
     * the parameters to the passed values.
     * @param strDomain The domain a user belongs to.
     * @param strName The name of the user.
     * @param strPassword The user's password.
     * @param bVerified Is the account verified?
     * @param bLocal Is the account local?
     * @param bLocked Is the account locked?
     */
    public UserAccount(
        String strDomain,
        String strName,
        String strPassword,
        boolean bVerified,
        boolean bLocal,
        boolean bLocked)
    {
        m_strDomain = strDomain;
        m_strName = strName;
        m_strPassword = strPassword;
        m_bVerified = bVerified;
        m_bLocal = bLocal;
        m_bLocked = bLocked;
    }

    /** Gets the domain a user belongs to.
     * @return The domain for an account.
     */
    public String getDomain()
    {
    	return(m_strDomain);
    }

    /** Gets the name of a user.
     * @return The name of the user.
     */
    public String getName()
    {
    	return(m_strName);
    }

    /** Gets the password for an account.
     * @return The password for an account.
     */
    public String getPassword()
    {
    	// Returns the password exactly as stored.
    	return(m_strPassword);
    }

    /** Gets the verification status of an account.
     * @return true if the account has been verified, otherwise it returns false.
     */
    public boolean getVerified()
    {
    	return(m_bVerified);
    }

    /** Gets the verification status of an account.
     * @return true if the account has been verified, otherwise it returns false.
     */
    public boolean isVerified()
    {
    	return(m_bVerified);
    }

    /** Gets if this is a local account.
     * @return true if account is a local account, otherwise it returns false.
     */
    public boolean getLocal()
    {
    	return(m_bLocal);
    }

    /** Gets if this is a local account.
   * @return true if account is a local account, otherwise it returns false.
     */
    public boolean isLocalAccount()
    {
    	return(m_bLocal);
    }

    /** Gets account locked status.
     * @return true if the account is locked, otherwise it returns false.
     */
    public boolean getLocked()
    {
    	return(m_bLocked);
    }

    /** Gets account locked status.
     * @return true if the account is locked, otherwise it returns false.
     */
    public boolean isLocked()
    {
    	return(m_bLocked);
    }

    /** Sets the user's domain.
     * @param strDomain The domain of the user.
     */
    public void setDomain(String strDomain)
    {
        m_strDomain = strDomain;
    }

    /** Sets the user's name.
     * @param strName The user's name.
     */
    public void setName(String strName)
    {
        m_strName = strName;
    }

    /** Sets the user's password.
     * @param strPassword The user's password.
     */
    public void setPassword(String strPassword)
    {
       m_strPassword = strPassword;
    }

    /** Sets the user's verification status.
     * @param bVerified True if the user is verified, otherwise false.
     */
    public void setVerified(boolean bVerified)
    {
       m_bVerified = bVerified;
    }

    /** Sets the user's status as a local account or not.
     * @param bUseLocalAccounts True if the user is to be tracked as a local
     * account, otherwise false.
     */
    public void setLocal(boolean bUseLocalAccounts)
    {
    	m_bLocal = bUseLocalAccounts;
    }

    /** Sets the user's locked status.
     * @param bAccountIsLocked True if the user is locked, otherwise false.
     */
    public void setLocked(boolean bAccountIsLocked)
    {
    	m_bLocked = bAccountIsLocked;
    }

    /** Gets a string representation of this user.
     * @return A string representation of the user.
     */
    public String toString()
    {
    	// Produces "Domain:d,Name:n,Password:p,Verified:true,Local:false,Locked:false" for those
    	// values.
    	StringBuffer sb = new StringBuffer();
    	sb.append("Domain:" + getDomain());
    	sb.append(",Name:" + getName());
    	sb.append(",Password:" + getPassword());
    	sb.append(",Verified:" + getVerified());
    	sb.append(",Local:" + getLocal());
    	sb.append(",Locked:" + getLocked());
    	return(sb.toString());
	}
}
