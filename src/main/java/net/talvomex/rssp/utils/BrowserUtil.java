package net.talvomex.rssp.utils;

import java.io.IOException;
import java.util.Collection;

import net.talvomex.rssp.console.help.URLSelector;

/**
 * Provides a way to open an external browser from Java.  The
 * implementation uses Windows or UNIX depending on the platform.
 */
public class BrowserUtil
{
  private static final String WIN_PATH = "rundll32";
  private static final String WIN_FLAG = "url.dll,FileProtocolHandler";
  private static final String UNIX_PATH = "netscape";
  private static final String UNIX_FLAG = "-remote openURL";


  /** 
   * Display a file in the system browser.  If you want to display a file, you
   * must include the absolute path name.
   * 
   * @param url the file's url (the url must start with either "http://" or 
   * "file://").
   * @throws java.io.IOException
   */
  public static void displayURL(String url)
    throws IOException
  {
    // Any platform that is not Windows takes the UNIX path.
    if (WindowsCommand.isWindowsPlatform())   
        displayURLOnWindows(url);      
    else         
        displayURLOnUnix(url);
  }

  private static void displayURLOnWindows (String url)
      throws IOException
  {
    String cmd = getWindowsCommandFor(url);    
    Runtime.getRuntime().exec(cmd);  
  }
  
  public static String getWindowsCommandFor(String url) {
    // The workaround must run before the URL is joined into the command string.
    url = windowsWorkaround(url);
    
    // On Windows, Java workaround for running default browser
    return  WIN_PATH + " " + WIN_FLAG + " " + url;
  }
  
  /* 
   * Workaround for a problem in Windows browser interface - some HTML files 
   * which end in an .html extension ,or which end in a .htm extension are
   * opened up in Notepad rather than the system browser.
   * 
   * To force such HTML files to be opened up in the system browser, transforms
   * URL/filename which end in .html to -> .ht%6Dl or URL/filename which end in .htm to 
   * -> .ht%6D
   */
   public static String windowsWorkaround(String url) {
     // Only perform this for http:// URLs.  Other URLs (file://) will not respond to the workaround!
    if (url.toLowerCase().startsWith("http")) {
      // Escaping one letter as %6D stops the name from ending in a literal .html or .htm while a
      // web server still decodes it to the same path, e.g. page.html becomes page.ht%6Dl.
      url = url.replaceAll("\\.[Hh][Tt][Mm][Ll]$", ".ht%6Dl");
      url = url.replaceAll("\\.[Hh][Tt][Mm]$", ".ht%6D");
    }
    return url;
  }
  
  private static void displayURLOnUnix(String url)
      throws IOException 
  {
    String cmd = UNIX_PATH + " " +  UNIX_FLAG + "(" + url + ")";
    // this assumes that netscape is in the user's PATH
    Process p = Runtime.getRuntime().exec(cmd);
    try {
        // A non-zero exit from the remote-open request means no running browser took the URL, so a
        // new browser is started. That second process is not waited for.
        int exitCode = p.waitFor();
	if (exitCode != 0) {
            // remote command failed, start a new browser instead
            cmd = UNIX_PATH + " " + url;
	    p = Runtime.getRuntime().exec(cmd);
	}
    } catch(InterruptedException x) { }
  }
  
  public static void displayFirstRespondingURL(Collection urls, String defaultUrl)
    throws IOException 
  {
    URLSelector urlSwitch = new URLSelector();
    String url = defaultUrl;
    // An empty collection skips the lookup and uses defaultUrl directly.
    if (urls.size() > 0) {
      url = urlSwitch.getFirstRespondingURL(urls);
      
      //If getFirstRespondingURL() returns blank fall back to the default URL.
      if (url.equals("")) {
    	  url = defaultUrl;
      }
    }
    BrowserUtil.displayURL(url);
  }  
  
}
