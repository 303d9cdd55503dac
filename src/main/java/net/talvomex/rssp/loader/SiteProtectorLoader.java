/*
 * Starts one SiteProtector component chosen by the first command-line argument and hands the
 * remaining arguments to that component's main method. Names are matched exactly with
 * String.equals in a fixed if-else chain. An unknown name prints the usage list and exits with -1,
 * while an empty argument list does nothing and returns. The appserver choice is handled inline:
 * it configures logging, starts an AppServer, blocks on standard input, then stops the server and
 * exits the VM.
 */
package net.talvomex.rssp.loader;

import net.talvomex.rssp.ccengine.applicationdata.CCEngine;
import net.talvomex.rssp.console.AppController;
import net.talvomex.rssp.install.CurrentTimeZone;
import net.talvomex.rssp.install.DatabaseSeed;
import net.talvomex.rssp.install.IDSKeyFinder;
import net.talvomex.rssp.install.InstallEncryptionFile;
import net.talvomex.rssp.install.RepositoryItemUpgrade;
import net.talvomex.rssp.install.TestDBConnection;
import net.talvomex.rssp.install.xpu.PolicyVersionTransformer;

/**
 * This class is the entry class for loading the different
 * pieces of SiteProtector. The first argument selects the piece
 * to run; the remaining arguments are passed on to it.
 */
public class SiteProtectorLoader
{
  private static final String CONSOLE = "console";
  private static final String APP_SERVER = "appserver";
  private static final String CC_ENGINE = "ccengine";
  private static final String INSTALL_ENCRYPTION = "installencryption";
  private static final String IDS_KEY_FINDER = "idskeyfinder";
  private static final String DATABASE_SEED = "databaseseed";
  private static final String REPOSITORY_UPGRADE = "repositoryupgrade";
  private static final String CURRENT_TIME_ZONE = "currenttimezone";

  /**
   * For test purposes
   */
  private static final String TEST_DB_CONNECTION = "testdbconnection";
  
  /**
   * Matching is case-sensitive, so this must be given with its capitals.
   */
  private static final String POLICY_VERSION_TRANSFORMER = "PolicyVersionTransformer";
    
  /**
   * Copies args[1..] into a new array one element shorter, e.g. {"console", "-x"} gives {"-x"} and
   * a single argument gives an empty array. Callers must pass at least one element, or the new
   * array's size would be negative.
   */
  private static String[] stripFirstArg(String[] args)
  {
    String[] outArgs = new String[args.length - 1];
    for (int i = 1; i < args.length; i++)
    {
      outArgs[i - 1] = args[i];
    }

    return outArgs;
  }

  /**
   * The names printed here have to stay in step with the constants matched in main, since this
   * list is the only help a user gets.
   */
  private static void showUsage()
  {
    System.out.println("SiteProtectorLoader : first argument must be one of: ");
    System.out.println("\tconsole   - Start the SiteProtector console.");
    System.out.println("\tccengine  - Start the SiteProtector command and control engine.");
    System.out.println("\tinstallencryption - Installs the encryption file.");
    System.out.println("\tdatabaseseed - Seeds the database.");
    System.out.println("\trepositoryupgrade - Upgrades the repository.");
    System.out.println("\tidskeyfinder - Run IDS Key Finder");
    System.out.println("\tcurrenttimezone - Run the Current Time Zone utility.");
    System.out.println("\tappserver - Starts the app server.");
    System.out.println("\ttestdbconnection - test JDBC database connection.");
    System.out.println("\tPolicyVersionTransformer - migrates CAS policy.");
  }

  public static void main(String args[])
  {
    if (args.length > 0)
    {
      // Stripped inside the length check, so stripFirstArg always receives at least one element.
      String[] newArgs = stripFirstArg(args);
      String load = args[0];
      if (load.equals(CONSOLE)) AppController.main(newArgs);
      else if (load.equals(CC_ENGINE)) CCEngine.main(newArgs);
      else if (load.equals(INSTALL_ENCRYPTION)) InstallEncryptionFile.main(newArgs);
      else if (load.equals(IDS_KEY_FINDER)) IDSKeyFinder.main(newArgs);
      else if (load.equals(DATABASE_SEED)) DatabaseSeed.main(newArgs);
      else if (load.equals(REPOSITORY_UPGRADE)) RepositoryItemUpgrade.main(newArgs);
      else if (load.equals(CURRENT_TIME_ZONE)) CurrentTimeZone.main(newArgs);
      else if (load.equals(APP_SERVER))
      {
        // Sets up the server's log4j configuration before the server starts.
        AppServer.configureLogging();
        AppServer server = new AppServer();
        int status = 0;
        try
        {
          server.start();
          System.out.println("Server started...");
          // Blocks until a byte or end of stream arrives on standard input, so pressing Enter in
          // the console shuts the server down.
          System.in.read();
        }
        catch (Exception e)
        {
          e.printStackTrace();        	
          // A failure while starting or reading sets the exit status to -1; stop still runs in the
          // finally block in both cases.
          status = -1;
        }
        finally
        {
        	server.stop();
        }
        // The RMI runtime and the scheduler threads would keep the VM running.
        System.exit(status);
      }
      else if (load.equals(TEST_DB_CONNECTION)) TestDBConnection.main(newArgs);
      else if (load.equals(POLICY_VERSION_TRANSFORMER)) PolicyVersionTransformer.main(newArgs);
      else
      {
        // Any unrecognised name ends here, including a known name with different capitalisation.
        showUsage();
        System.exit(-1);
      }
    }
  }

}
