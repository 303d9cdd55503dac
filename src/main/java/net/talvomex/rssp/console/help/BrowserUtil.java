package net.talvomex.rssp.console.help;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collection;

import net.talvomex.rssp.utils.WindowsCommand;

/**
 * Utility to dynamically attach to a web browser (default instance)
 * and display a URL using the default system command.
 * 
 */
public class BrowserUtil {

  private static final String WIN_PATH = "rundll32";

  private static final String WIN_FLAG = "url.dll,FileProtocolHandler";

  private static final String UNIX_PATH = "netscape";

  private static final String UNIX_FLAG = "-remote";

  private static final String UNIX_REMOTE_COMMAND = "openURL";

  /**
   * Display a URL in the system browser. If you want
   * to display a file, you must include the absolute path name.
   * @param url the url to display
   */
  public static void displayURL(String url) throws IOException {
    
    // The platform test picks between the rundll32 handler and the netscape remote call; no other
    // browser is tried.
    if (WindowsCommand.isWindowsPlatform()) {
      displayURLOnWindows(url);
    } else {
      displayURLOnUnix(url);
    }
  }

  private static void displayURLOnWindows(String url) throws IOException {
    
    // The command goes as an array so a URL with spaces stays one argument.
    String[] cmd = { WIN_PATH, WIN_FLAG, windowsWorkaround(url) };
    Runtime.getRuntime().exec(cmd);
  }

  public static String getWindowsCommandFor(String url) {
    
    // Gives the same command line as displayURLOnWindows, as a single string.
    url = windowsWorkaround(url);
    return WIN_PATH + " " + WIN_FLAG + " " + url;
  }

  /**
   * For http URLs, escapes the 'm' of a trailing '.htm' or '.html'
   * extension so that the 'rundll32' call does not treat the URL
   * as a local HTML document.
   */
  public static String windowsWorkaround(String url) {
    
    // Only strings starting with "http" in any case are changed; file paths pass through as given.
    if (url.toLowerCase().startsWith("http")) {
      url = url.replaceAll("\\.[Hh][Tt][Mm][Ll]$", ".ht%6Dl");
      url = url.replaceAll("\\.[Hh][Tt][Mm]$", ".ht%6D");
    }

    return url;
  }

  private static void displayURLOnUnix(String url) throws IOException {
    // First asks a running netscape to open the URL; a non-zero exit means none answered.
    String[] cmd = { UNIX_PATH, UNIX_FLAG, UNIX_REMOTE_COMMAND + "(" + url + ")" };
    Process p = Runtime.getRuntime().exec(cmd);

    try {
      // wait for exit code -- if it's 0, command worked,
      // otherwise invoke 'netscape' using the URL...
      int exitCode = p.waitFor();
      if (exitCode != 0) {
        // command failed, try 'netscape' instead...
        cmd = new String[] { UNIX_PATH, url };
        // The fallback process is not waited for, so its failure goes unreported.
        p = Runtime.getRuntime().exec(cmd);
      }
    } catch (InterruptedException x) {
    }
  }

  public static void displayFirstRespondingURL(Collection urls,
    String defaultUrl)
    throws IOException {
    URLSelector urlSwitch = new URLSelector();
    String url = defaultUrl;
    // With an empty collection the default is shown without probing.
    if (urls.size() > 0) {
      url = urlSwitch.getFirstRespondingURL(urls);
      // An empty result means no URL responded, so the default is used.
      if (url.equals("")) {
        url = defaultUrl;
      }
    }
    if (url.length() > 0) {
      BrowserUtil.displayURL(url);
    } else {
      // Reached only when both the probe and the default gave an empty string; the message lists
      // every URL that was tried.
      throw new ConnectException(new ArrayList(urls).toString() + defaultUrl);
    }
  }

}
