/*
 * Runs a background thread, started by the Struts plugin init, that periodically deletes aged
 * files from the web app's registration directory. init builds two file filters that select files
 * by name prefix and by a last-modified time earlier than the shared deleteDate field. Each pass
 * of run recomputes that cutoff, applies both filters in cleanup, then sleeps. destroy ends the
 * loop through the keepAlive flag, interrupts the sleep and waits up to one second for the thread
 * to finish.
 */
package net.talvomex.rssp.dmweb.plugins;

import java.io.File;
import java.io.FileFilter;

import javax.servlet.ServletException;

import net.talvomex.util.ConditionSemaphore;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;

/**
 * The purpose of this plugin is to remove all install config and response files
 * that are older than the property 'ageToDelete'
 *
 */
public class CleanerPlugin extends Thread implements PlugIn {
  private static final long MINUTES = 60000; //milliseconds <- minutes
  private File installConfigDir;
  private FileFilter installConfigFilter;
  private long deleteDate;
  private ConditionSemaphore keepAlive;
  private File responseDir;
  private FileFilter responseFilter;
  private long sleepTime = 60*MINUTES;
  private long ageToDelete = 60*MINUTES;

  /**
   * Set the frequency the cleanup will execute in minutes
   * @param minutes minutes
   */
  public void setCleanFrequency(int minutes){
    // Minutes are multiplied by a long constant, so the product is computed in long arithmetic; 30
    // minutes gives 1,800,000 ms between passes.
    sleepTime = minutes * MINUTES;
  }
  /**
   * Set the age of temp files that will be deleted.  In minutes.
   * @param minutes minutes
   */
  public void setAgeToDelete(int minutes){
    ageToDelete = minutes * MINUTES;
  }

  public void destroy() {
    keepAlive.set(false);
    interrupt();
    try {
      join(1000);
    } catch (InterruptedException e) {
      //nothing to do
    }
  }

  public void init(ActionServlet actionServlet, ModuleConfig moduleConfig) throws ServletException {
    keepAlive = new ConditionSemaphore(true);
    installConfigDir = new File(actionServlet.getServletContext().getRealPath("registration"));
    installConfigFilter = new FileFilter(){
      public boolean accept(File file) {
        return file.isFile() && file.lastModified() < deleteDate &&
            (file.getName().startsWith("install_") ||
                (file.getName().startsWith("Reg_")));
      }
    };
    responseDir = new File(actionServlet.getServletContext().getRealPath("registration"));
    responseFilter = new FileFilter(){
      public boolean accept(File file) {
        String name = file.getName();
        return file.isFile() && file.lastModified() < deleteDate &&
        (name.startsWith("Application_Server_response_file") ||
            name.startsWith("Site_Database_response_file") ||
            name.startsWith("Desktop_Controller_response_file") ||
            name.startsWith("Event_Collector_response_file"));

      }
    };
    start();
  }
  public void run(){
    while(keepAlive.get()){
      try {
        // The cutoff must be set before cleanup because both filters compare against it. With the
        // default 60-minute age, a pass at time T deletes matching files last modified before T
        // minus 3,600,000 ms.
        deleteDate = System.currentTimeMillis() - ageToDelete;
        cleanup();
        // An interrupt from destroy ends the sleep here, and the loop then rechecks keepAlive,
        // stopping the thread once it is false.
        sleep(sleepTime);
      } catch (InterruptedException e) {
        //nothing to do
      }
    }
  }
  private void cleanup(){
    File[] files = installConfigDir.listFiles(installConfigFilter);
    // listFiles returns null when the directory is missing or cannot be read, and that set of
    // files is then skipped.
    if(files != null){
      for(int i = 0; i < files.length; i++){
        File file = files[i];
        file.delete();
      }
    }
    files = responseDir.listFiles(responseFilter);
    if(files != null){
      for(int i = 0; i < files.length; i++){
        File file = files[i];
        file.delete();
      }
    }
  }
}
