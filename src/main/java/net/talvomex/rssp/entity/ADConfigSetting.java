/*
 * Holds connection settings for Active Directory operations: a directory login and password, a
 * second NET login and password, the target server name and a result set size, plus a validity
 * flag that callers set. Passwords are kept as char arrays. The S getters turn them into strings
 * and give an empty string when none is set. toString masks both passwords with asterisks so the
 * object can be logged without printing them.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;

//==============================================================================
/**
 * Utility class used to store user inout from Active Directory Connection Setting Dialog to use
 * for Active Directory operations. The fields in this class contain the user's
 * identity along with the domain identifying the forest to which the requests
 * will be directed for the Active Directory service to process.
 *
 */
//==============================================================================
public class ADConfigSetting implements Serializable  {
   private String ADuserName;
   private char[] ADpasswd;
   private String serverName;
   private Integer resultSetSize;
   private String NETuserName;
   private char[] NETpassword;

//------------------------------------------------------------------------------
   public String getNETuserName() {
      return NETuserName; }
   public void setNETuserName(String NETuserName) {
      this.NETuserName = NETuserName; }
//------------------------------------------------------------------------------
   public char[] getNETpassword() {
      // Returns the stored array itself, so a caller that clears or changes it changes this
      // setting too.
      return NETpassword; }
   public String getNETpasswordS() {
      if (NETpassword == null) return "";
      return new String(NETpassword);}
   public void setNETpassword(char[] NETpassword) {
      this.NETpassword = NETpassword; }
//------------------------------------------------------------------------------
   public String getADuserName() {
      return ADuserName; }
   public void setADuserName(String ADuserName) {
      this.ADuserName = ADuserName; }
//------------------------------------------------------------------------------
   public char[] getADpasswd() {
      return ADpasswd; }
   public String getADpasswdS() {
      if (ADpasswd == null) return "";
      return new String(ADpasswd);}
   public void setADpasswd(char[] ADpasswd) {
      this.ADpasswd = ADpasswd; }
//------------------------------------------------------------------------------
   public String getServerName() {
      return serverName; }
   public void setServerName(String serverName) {
      this.serverName = serverName; }
//------------------------------------------------------------------------------
   public Integer getResultSetSize() {
      return resultSetSize; }
   public void setResultSetSize(Integer resultSetSize) {
      this.resultSetSize = resultSetSize; }
//------------------------------------------------------------------------------
   public ADConfigSetting(String ADuserName, char[] ADpasswd, String serverName, Integer resultSetSize) {
      // The four-argument form leaves both NET fields null, so getNETpasswordS returns an empty
      // string and toString prints net username=null.
      this.ADuserName = ADuserName;
      this.ADpasswd = ADpasswd;
      this.serverName = serverName;
      this.resultSetSize = resultSetSize;
   }

   /**
    * Takes the NET credentials first and the directory credentials second, while the delegated
    * four-argument constructor starts with the directory ones, so argument order matters when
    * calling it.
    */
   public ADConfigSetting(String netUserName, char[] netPassword, String adLoginName, char[] adPassword, String serverName, Integer resultSetSize) {
	   this(adLoginName, adPassword, serverName, resultSetSize);
	   setNETuserName(netUserName);
	   setNETpassword(netPassword);
   }



   /**
    * With both logins set the output reads net username=n1, net password=********, AD username=a1,
    * AD password=********, AD servername=s1, AD resultsetSize=100.
    */
   public String toString(){
	  StringBuffer strBuf = new StringBuffer();
	  strBuf.append( "net username="+getNETuserName());
      strBuf.append( ", net password="+"********");
      strBuf.append( ", AD username=" + getADuserName());
      strBuf.append( ", AD password="+"********");
      strBuf.append( ", AD servername=" + getServerName());
      strBuf.append( ", AD resultsetSize="+ getResultSetSize());
   	return strBuf.toString();
   }

	/**
	 * Starts false and changes only through setIsValid; nothing in this class checks the settings.
	 */
	private boolean m_bIsValid = false;
	public boolean isValid() { return m_bIsValid; }
	public void setIsValid(boolean trueOrFalse) { m_bIsValid = trueOrFalse; }
}
