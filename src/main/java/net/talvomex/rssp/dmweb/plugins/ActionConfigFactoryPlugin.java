/*
 * Registers Struts action mappings at module start-up, one for each page listed in each package
 * type's dm.properties under the web app's packages directory. init passes the servlet and module
 * config to a scan of the immediate subdirectories. Each subdirectory name becomes the type, and
 * its pageOrder property becomes an ordered chain of mappings linked by success and back forwards.
 * Every mapping uses the DmAction class, the InstallForms form name and request scope.
 */
package net.talvomex.rssp.dmweb.plugins;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import net.talvomex.rssp.dmweb.actions.DmAction;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;

public class ActionConfigFactoryPlugin implements PlugIn {
  private static Logger logger = Logger.getLogger(ActionConfigFactoryPlugin.class.getName());
	public void destroy() {
    //not used

	}

	public void init(ActionServlet actionServlet, ModuleConfig moduleConfig) throws ServletException {
		createDynamicActionConfigs(actionServlet, moduleConfig);

	}
  /**
   * Any exception raised while scanning or building mappings is rethrown wrapped in a
   * ServletException, so the failure propagates out of init.
   */
  private void createDynamicActionConfigs(ActionServlet actionServlet, ModuleConfig moduleConfig) throws ServletException {
    ServletContext servletContext = actionServlet.getServletContext();
    try{
      File packagesRootDir = new File(servletContext.getRealPath("packages"));
      //find each package type subdirectory
      File[] packagesSubDirs = packagesRootDir.listFiles(new FileFilter() {
        public boolean accept(File pathname) {
          return pathname.isDirectory();
        }
      });
      //for each package subdirectory (dir/<type>), create an ActionMapping for each page in pageOrder.
      for (int i = 0; i < packagesSubDirs.length; i++) {
        File subDir = packagesSubDirs[i];
        String type = subDir.getName();

        // A subdirectory without a dm.properties file is skipped silently, and no mappings are
        // registered for that type.
        File propertyFile = new File(subDir.getAbsolutePath()+File.separator+"dm.properties");
        if(propertyFile.exists()){
          createActionMappings(moduleConfig, propertyFile, type);
        }
      }
    }catch(Exception e){
      throw new ServletException(e);
    }

  }
  private void createActionMappings(ModuleConfig moduleConfig, File propertyFile, String type){

    Properties props = new Properties();
    try {
      props.load(new FileInputStream(propertyFile));
    } catch (FileNotFoundException e) {
      // we checked for this above.
    } catch (IOException e) {
      // An IOException is only logged, and processing continues with whatever properties were
      // read.
      logger.warn("Exception while trying to load property file.  file="+propertyFile.getAbsolutePath(), e);
    }
    String pageOrder = props.getProperty("pageOrder");
    if(pageOrder == null){
      logger.warn("Property file does not contain pageOrder property. file="+propertyFile.getAbsolutePath());
      return;
    }
    //split pageOrder into the individual page names
    StringTokenizer parser = new StringTokenizer(pageOrder, ",; ");
    String[] pages = new String[parser.countTokens()];
    int i = 0;
    while (parser.hasMoreTokens()) {
      pages[i] = parser.nextToken();
      i++;
    }
    for (int j = 0; j < pages.length; j++) {
      String actionName;
      String nextPage;
      // Only the action name drops a trailing .jsp; the forwards below keep each page name exactly
      // as written.
      if(pages[j].endsWith(".jsp")){
        actionName = pages[j].substring(0, pages[j].length()-4);
      }else{
        actionName = pages[j];
      }
      ActionMapping actionMapping = new ActionMapping();
      // For type agent and pages welcome.jsp, license.jsp, finish, the paths are /agent-welcome,
      // /agent-license and /agent-finish. /agent-license forwards success to /finish and back to
      // /welcome.jsp; the first page gets no back forward and the last gets no success forward.
      actionMapping.setPath("/"+type+"-"+actionName);
      actionMapping.setType(DmAction.class.getName());
      actionMapping.setName("InstallForms");
      actionMapping.setScope("request");
      //add the success forward
      if((j+1) < pages.length){
        ActionForward actionForward = new ActionForward();
        actionForward.setName("success");
        nextPage = pages[j+1];
        actionForward.setPath("/"+nextPage);
        actionMapping.addForwardConfig(actionForward);
      }
      //add the back forward
      if(j != 0){
        ActionForward actionForward = new ActionForward();
        actionForward.setName("back");
        nextPage = pages[j-1];
        actionForward.setPath("/"+nextPage);
        actionMapping.addForwardConfig(actionForward);
      }
      // A null module config leaves the mapping unregistered and logs one error per page rather
      // than failing.
      if(moduleConfig != null){
        moduleConfig.addActionConfig(actionMapping);
      }else{
        logger.error("ModuleConfig is null.  ActionMapping was not added.");
      }
    }
  }
}
