/*
 * Holds a user ID and login, which toString renders as the ID, a dash and the login.
 */
package net.talvomex.rssp.ccengine.applicationdata;

class User {

	int m_iUsersID = 0;
	String m_strLogin = "";
	
	public User(int id, String strLogin) {
		m_iUsersID = id;
		m_strLogin = strLogin;
	}
	
	public String toString() {
		return m_iUsersID + " - " + m_strLogin;
	}
	
}
