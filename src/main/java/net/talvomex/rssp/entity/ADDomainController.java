package net.talvomex.rssp.entity;

import java.io.Serializable;

//==============================================================================
/**
 * This class is a wrapper that holds a DNS type name for a domain controller.
 *
 * The Name can be a DNS name (string) to a given domain controller.
 *
 * or it could be a UNC name (string) of a given domain controller like "\\2kRootDom".
 *
 * This class also identifies the domain controller as root or non-root.  This information is used in
 * schema-related activities.  The garden variety user need not worry about the details.
 *
 */
//==============================================================================
public class ADDomainController implements Serializable  {
	private String		m_Name;
	private boolean	m_IsRoot;

//-----------------------------------------------------------------------------
   public ADDomainController() {

   }
//-----------------------------------------------------------------------------
   public ADDomainController(String Name,boolean IsRoot) {
		setName(Name);
		setIsRoot(IsRoot);
   }
//-----------------------------------------------------------------------------
	public void setName(String Name) {
		m_Name = Name; }
	public String getName() {
		return m_Name; }
//-----------------------------------------------------------------------------
	public void setIsRoot(boolean IsRoot) {
		m_IsRoot = IsRoot; }
	public boolean getIsRoot() {
		return m_IsRoot; }
//-----------------------------------------------------------------------------
	public static String DbgBanner() {
   	// The tab-separated column headings match the column layout produced by DbgStr.
   	return "Name" + "\t\t" + "Is Root Domain";
	}
//-----------------------------------------------------------------------------
	public String DbgStr() {
   	String dbgStr = "";
      dbgStr += getName();
      dbgStr += "\t";
      dbgStr += getIsRoot();
   	return dbgStr;
   }
//-----------------------------------------------------------------------------
   /**
    * When this method is used in a displayable component, called from within
    * a List or ComboBox for example, then the resultant string will be a
    * red-flag for used to know whether a domain is root or regular.
    * @return A string containing the domain name followed by (root) if/as root.
    */
	public String toString() {
		// For example a root controller with the name "corp" displays as "corp (root)", while a
		// non-root one shows just its name.
		return (getIsRoot()?getName() + " (root)" : getName());
   }
}
