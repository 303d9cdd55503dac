/*
 * Prints a prompt for each of user name, password and domain, reads one line of standard input for
 * each, and builds a UserAuthentication from the three values.
 */
package net.talvomex.rssp.security.client;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;

import net.talvomex.rssp.security.LoginRetrievalStrategy;
import net.talvomex.rssp.security.UserAuthentication;

public class CommandLineRetrievalStrategy implements LoginRetrievalStrategy
{
  public UserAuthentication getLogin(InetAddress hostAddress, int port, Object message)
  {
    try
    {
      System.out.print("User Name: ");
      // One reader over System.in serves all three prompts, so the lines are consumed in order.
      LineNumberReader lir = new LineNumberReader(new InputStreamReader(System.in));
      String userName = lir.readLine();
      System.out.print("Password: ");
      String pwd = lir.readLine();
      System.out.print("Domain: ");
      String domain = lir.readLine();
      // The password arrives as a plain String and is converted to a char array. If input ends
      // before that line, readLine returns null and toCharArray throws.
      UserAuthentication auth = new UserAuthentication(userName, pwd.toCharArray(), domain);
      return auth;
    }
    catch (IOException ioe)
    {
      throw new RuntimeException("PUNT!  Problem reading login and password!");
    }
  }

  public boolean askAgainOnFailure()
  {
    return true;
  }
}
