/*
 * Interactive console driver for ADInterface. main obtains the singleton, which loads and
 * initializes the native library, prints the status, runs the menu loop in Test, and afterwards
 * calls unInitialize and waits for Enter. Each menu option reads its inputs from standard input
 * through the GetUserValue helpers and calls one ADInterface method with the shared m_config. That
 * config starts with empty strings and a page size of 1000 and stays so until option 3 fills it.
 */
package net.talvomex.rssp.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Vector;

import net.talvomex.rssp.entity.ADConfigSetting;
import net.talvomex.rssp.entity.ADDomainController;
import net.talvomex.rssp.entity.ADUser;

public class ADInterfaceTester {

	/**
	 * Holds the instance built by main; the menu actions are instance methods called through it.
	 */
	public static ADInterfaceTester m_TheTester;

	/**
	 * The same config object is passed to every option, so values set by option 3 persist for the
	 * rest of the session.
	 */
	private ADConfigSetting m_config = 
	new ADConfigSetting( "", new String("").toCharArray(), "", new String("").toCharArray(), "", new Integer(1000) );

	public static void main(String args[])
	{
		m_TheTester = new ADInterfaceTester();

		try
		{
			// On first use this loads and initializes the library; if initialization fails, the
			// resulting RuntimeException is caught by the generic handler below.
			ADInterface adInterface = ADInterface.getInstance();
			System.out.println("ADInterface initialize returned: " + adInterface.getCurrentRetCode());

			m_TheTester.Test();

			// Reached only when Test returns normally, that is, after the menu loop is left.
			adInterface.unInitialize();
			System.out.println("ADInterface unInitialize returned: " + adInterface.getCurrentRetCode());
			System.out.println("Hit any key to exit");
			// Waits for one line of input before returning; an IOException here is silently
			// ignored.
			BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
			input.readLine();
		}
		catch (IOException e)
		{
		} 
		catch (NTCredentialException e) 
		{ 
			System.out.println("NTCredentialException caught: " + e.getMessage() + e.getErrorCode());
		}
		catch (ADInterfaceException e)
		{
			System.out.println("ADInterfaceException caught: " + e.getMessage() + e.getErrorCode());
		}
		catch (Exception e)
		{
			System.out.println("Exception caught: " + e.getMessage());
		}
	}

	/**
	 * Repeats the menu until a choice outside 1 to 8 is entered; an empty line gives the default
	 * 0, and 9 or -1 also end the loop. An ADInterfaceException from any option leaves the loop
	 * and is reported by main.
	 */
	public void Test() throws ADInterfaceException
	{
		boolean bContinue = true;
		
		while(bContinue)
		{
			System.out.println("====================================================");
			System.out.println("0) To Exit");
			System.out.println("1) Get Users on a host");
			System.out.println("2) Get Domain Controllers");
			System.out.println("3) Set Connection Logic");
      System.out.println("4) Test Connection");
      System.out.println("5) Get Users on a host (NBT call)");
      System.out.println("6) Check if root domain");
      System.out.println("7) Get Host name by IP address");
      System.out.println("8) Get User emails");
			
			// The int read is widened to long and cast back to int, so no value changes.
			long nchoice = GetUserValueInt("Enter your choice",0);
			
			switch( (int)nchoice )
			{
				case 1: GetUser();break;
				case 2: GetDCs();break;
				case 3: SetConnectionLogic();break;
        case 4: TestConnection();break;
        case 5: GetUsersNbt();break;
        case 6: IsRootDomain();break;
        case 7: GetHostName();break;
        case 8: GetUserEmails();break;
				default: bContinue=false;
			}
		}
	}

	public void GetUser() throws ADInterfaceException, NTCredentialException
	{

		String DNS = GetUserValueString("DNS", "X");

		ADInterface adInterface = ADInterface.getInstance();
		Vector users = adInterface.getUser(DNS, m_config);

		// getUser throws on any non-zero status, so this line only ever prints 0.
		System.out.println("getUser returns:  " + adInterface.getCurrentRetCode());
		System.out.println( ADUser.dbgBanner() );   

		Iterator iterator = users.iterator();
		while (iterator.hasNext()) 
		{
			ADUser obj = (ADUser)iterator.next();
			System.out.println(obj.dbgStr());
		}
    }

	public void GetUsersNbt() throws ADInterfaceException
	{
		// The address is entered as a signed int in the form the native call takes, and the
		// default is passed through unchanged.
		int dstIpAddr = GetUserValueInt("DNS", -779702741);

		ADInterface adInterface = ADInterface.getInstance();
		// The native lookup is limited to a fixed 2 seconds.
		Vector users = adInterface.getUsersNbt(dstIpAddr, 2);

		System.out.println("getUsersNbt returns:  " + adInterface.getCurrentRetCode());
		System.out.println( ADUser.dbgBanner() );   

		Iterator iterator = users.iterator();
		while (iterator.hasNext()) 
		{
			ADUser obj = (ADUser)iterator.next();
			System.out.println(obj.dbgStr());
		}
    }

	public void GetHostName() throws ADInterfaceException
	{
		int dstIpAddr = GetUserValueInt("DNS", -779702737);

		ADInterface adInterface = ADInterface.getInstance();
        // This call does not update retCode, so only the returned name is printed.
        String hostName = adInterface.getHostNameByIp(dstIpAddr, 2);

        System.out.println("Host name: " + hostName );
    }

	public void TestConnection() throws ADInterfaceException
    {
		ADInterface adi = ADInterface.getInstance();
        // Only whether a network password is set is shown, as "****" or null.
        String netpASSWD = m_config.getNETpasswordS();
        // the password itself is never printed
        System.out.println( "netpASSWD = " + (netpASSWD == null ? null : "****") );
        String error = adi.testConnection( m_config );

		System.out.println("testConnection returns:  " + error);
    }


	/**
	 * Overwrites fields of the shared m_config in place; the passwords are stored as char arrays
	 * copied from the typed text.
	 */
	public void SetConnectionLogic() throws ADInterfaceException
	{
		String GC = GetUserValueString("GC", "corp.example");
		GetUserValueInt("Port", 389);
		GetUserValueInt("Timeout", 100);
		int PageSize = GetUserValueInt("PageSize", 1000);

		String ADLoginName = GetUserValueString("ADLoginName", "testuser");
		String ADLoginPassword = GetUserValueString("ADLoginPassword", "*");

		String NetLoginName = GetUserValueString("NetLoginName", "testuser");
		String NetLoginPassword = GetUserValueString("NetLoginPassword", "*");

		GetUserValueInt("AgeFilter in days", 60);

		m_config.setServerName(GC);
		m_config.setResultSetSize( new Integer(PageSize) );

		m_config.setADuserName( ADLoginName );
		m_config.setADpasswd( ADLoginPassword.toCharArray() );

		m_config.setNETuserName( NetLoginName );
		m_config.setNETpassword( NetLoginPassword.toCharArray() );
	}

  public void IsRootDomain() throws ADInterfaceException
  {
		String CheckDomain = GetUserValueString("Domain to test", "corp.example");
    ADInterface adi = ADInterface.getInstance();
    // The native answer is printed directly; this call carries no status code.
    boolean isRoot = adi.isRootDomain( CheckDomain, m_config );
    if( isRoot )
      System.out.println( "Domain: " + CheckDomain + " is the Root domain" );
    else
      System.out.println( "Domain: " + CheckDomain + " is NOT the Root domain" );

  }

	public void GetDCs() throws ADInterfaceException {
		ADInterface adi = ADInterface.getInstance();
		Vector dcs = adi.getDomainControllers(m_config);
		long retCode = adi.getCurrentRetCode();
		System.out.println("getDomainControllers returns:  " + retCode);
		if (retCode == 0) {
			System.out.println(ADDomainController.DbgBanner());

			Iterator iterator = dcs.iterator();
			while (iterator.hasNext()) {
				ADDomainController obj = (ADDomainController) iterator.next();
				System.out.println(obj.DbgStr());
			}
		}
	}

	/**
	 * An empty line gives strDefault, and an IOException prints a message and returns the empty
	 * string created beforehand.
	 */
	public String GetUserValueString(String strMessage, String strDefault)
	{
		System.out.println(strMessage + "(default=" + strDefault + "):");
		BufferedReader value = new BufferedReader(new InputStreamReader(System.in));
		String strValue = new String();
		try {
			strValue = value.readLine();
			if (strValue.length() == 0)
				strValue = strDefault;
		} catch (IOException e) {
			System.out.println("IOException");
		}
		return strValue;
	}

	public long GetUserValueLong(String strMessage, long ndefault)
	{
		boolean bValid = false;
		long iValue = ndefault;

		while (!bValid)
		{
			System.out.println(strMessage + " (default:" + ndefault + ")");
			BufferedReader value = new BufferedReader(new InputStreamReader(System.in));
			String strValue = new String();
			try {
				strValue = value.readLine();
			} catch (IOException e) {}

			try {
				if (strValue.length() > 0)
					iValue = Long.parseLong(strValue);
				bValid = true;
			} catch (NumberFormatException e) {
				System.out.println("Input not valid, try again");
			}

		}
		return iValue;
	}
	/**
	 * Prompts until the line is empty, which keeps ndefault, or parses as an int; "abc" or
	 * "3000000000" prints an error and asks again.
	 */
	public int GetUserValueInt(String strMessage, int ndefault)
	{
		boolean bValid = false;
		int iValue = ndefault;

		while (!bValid)
		{
			System.out.println(strMessage + " (default:" + ndefault + ")");
			BufferedReader value = new BufferedReader(new InputStreamReader(System.in));
			String strValue = new String();
			try {
				strValue = value.readLine();
			} catch (IOException e) {}

			try {
				if (strValue.length() > 0)
					iValue = Integer.parseInt(strValue);
				bValid = true;
			} catch (NumberFormatException e) {
				System.out.println("Input not valid, try again");
			}

		}
		return iValue;
	}
  
  /**
   * Builds ADUser objects that hold only a user name and login domain, with the other fields empty
   * or 0. It then prints each object's email from the same list after getUserEmail, which depends
   * on the native call filling those objects in place. A count of 0 still sends an empty list.
   */
  public void GetUserEmails() {
    try {
      int nUser = GetUserValueInt("How many users need email addresses", 0);
      Vector ListADUsers = new Vector();
      for(long g = 0; g < nUser ; g++)
      {
        String UserName = GetUserValueString("User Name","");
        String LoginDomain = GetUserValueString("LoginDomain","");
        ADUser obj = new ADUser(UserName, "", "", "", LoginDomain, "", "", "", 0);
        ListADUsers.add(obj);
      }
      ADInterface adi = ADInterface.getInstance();

      if(adi == null)
      {
        System.out.println("There is a problem!");
        return;
      }

      adi.getUserEmail(ListADUsers, m_config);
      System.out.println("Returns:");
      System.out.println("==================================================");
      Iterator it = ListADUsers.iterator();
      while (it.hasNext())
      {
        ADUser obj = (ADUser)it.next();
        System.out.println( obj.getUserName() + " " + obj.getEmail() );
      }
    } catch(ADInterfaceException e) {
      System.out.println("ADInterfaceException caught: " + e.getMessage() + e.getErrorCode());
    } 
  }

}
