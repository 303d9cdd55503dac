/*
 * Plain holder for one Active Directory user record. It keeps identity and contact fields, the
 * login domain and authenticating server, the distinguished name, and an error message and code.
 * dbgStr and dbgBanner produce a colon-separated line of values and a header line of field names
 * for debug output.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;

public class ADUser implements Serializable  {
	/**
	 * The string fields start as empty strings, but the setters and the full constructor store
	 * whatever they are given, including null.
	 */
	private String m_UserName = "";
	private String m_UserFullName = "";
	private String m_Phone = "";
	private String m_Email = "";
	private String m_LoginDomain = "";
	private String m_AuthenticatingServer = "";
	private String m_DistinguishedName = "";
	private String m_ErrorMsg = "";
	/**
	 * Defaults to 0 when the no-argument constructor is used.
	 */
	private int m_ErrorCode;


//------------------------------------------------------------------------------
  public ADUser() {

  }

//------------------------------------------------------------------------------
	public ADUser(
		String UserName,
		String UserFullName,
		String Phone,
		String Email,
		String LoginDomain,
		String AuthenticationServer,
		String DistinguishedName,
		String ErrorMsg,
		int ErrorCode) {
		// Every value goes through its setter, so the parameter AuthenticationServer lands in the
		// authenticating server field.
		setUserName(UserName);
		setUserFullName(UserFullName);
		setPhone(Phone);
		setEmail(Email);
		setLoginDomain(LoginDomain);
		setAuthenticatingServer(AuthenticationServer);
		setDistinguishedName(DistinguishedName);
		setErrorMsg(ErrorMsg);
		setErrorCode(ErrorCode);
	}
//------------------------------------------------------------------------------
	public String dbgStr() {
		// Joins the fields in declaration order, with a colon after each of the eight strings and
		// the error code last. A default instance gives eight colons followed by 0, and a null
		// field prints as the word null.
		String sRet = "";
		sRet += getUserName() + ":";
      sRet += getUserFullName() + ":";
      sRet += getPhone() + ":";
      sRet += getEmail() + ":";
      sRet += getLoginDomain() + ":";
      sRet += getAuthenticatingServer() + ":";
      sRet += getDistinguishedName() + ":";
      sRet += getErrorMsg() + ":";
      sRet += getErrorCode();
		return sRet;
	}
//------------------------------------------------------------------------------
	public static String dbgBanner() {
		// Lists field names in the same order as dbgStr, for printing above its lines.
		String sRet = "";
		sRet += "UserName" + ":";
      sRet += "UserFullName" + ":";
      sRet += "Phone" + ":";
      sRet += "Email" + ":";
      sRet += "LoginDomain" + ":";
      sRet += "AuthenticatingServer" + ":";
      sRet += "DistinguishedName";
      sRet += "ErrorMsg";
      sRet += "ErrorCode";
		return sRet;
	}
//------------------------------------------------------------------------------
   public void setUserName(String UserName) {
   	m_UserName = UserName; }
//------------------------------------------------------------------------------
   public void setUserFullName(String UserFullName)   {
   	m_UserFullName = UserFullName; }
//------------------------------------------------------------------------------
   public void setPhone(String Phone)   {
   	m_Phone = Phone; }
//------------------------------------------------------------------------------
   public void setEmail(String Email)   {
   	m_Email = Email; }
//------------------------------------------------------------------------------
   public void setDistinguishedName(String distName) {
   	m_DistinguishedName = distName; }
//------------------------------------------------------------------------------
   public void setLoginDomain(String LoginDomain)   {
   	m_LoginDomain = LoginDomain; }
//------------------------------------------------------------------------------
   public void setAuthenticatingServer(String AuthenticatingServer)   {
		m_AuthenticatingServer = AuthenticatingServer; }
//------------------------------------------------------------------------------
   public void setErrorMsg(String ErrorMsg)   {
   	m_ErrorMsg = ErrorMsg; }
//------------------------------------------------------------------------------
   public void setErrorCode(int ErrorCode) {
   	// No range is enforced; any int, including a negative one, is stored.
   	m_ErrorCode = ErrorCode; }
//------------------------------------------------------------------------------
   public String getUserName() {
   	return m_UserName; }
//------------------------------------------------------------------------------
   public String getUserFullName()   {
   	return m_UserFullName; }
//------------------------------------------------------------------------------
   public String getPhone()   {
   	return m_Phone; }
//------------------------------------------------------------------------------
   public String getEmail()   {
	   return m_Email; }
//------------------------------------------------------------------------------
	public String getDistinguishedName() {
   	return m_DistinguishedName; }
//------------------------------------------------------------------------------
   public String getLoginDomain()  {
   	return m_LoginDomain; }
//------------------------------------------------------------------------------
   public String getAuthenticatingServer() {
   	return m_AuthenticatingServer; }
//------------------------------------------------------------------------------
   public String getErrorMsg()   {
   	return m_ErrorMsg; }
//------------------------------------------------------------------------------
   public int getErrorCode() {
   	return m_ErrorCode; }
//------------------------------------------------------------------------------
}
