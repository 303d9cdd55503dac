/*
 * Marks a completed start by creating an RSSP.started file in the directory named by the sp.tmpdir
 * system property, and removes that file on stop. The property value is joined to the name as is,
 * so it has to end with a separator. Without the property, start does nothing and stop has nothing
 * to delete.
 */
package net.talvomex.rssp.server.geronimo;

import java.io.File;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.server.SiteProtectorStartedMBean;

import org.apache.geronimo.gbean.GBeanInfo;
import org.apache.geronimo.gbean.GBeanInfoBuilder;
import org.apache.geronimo.gbean.GBeanLifecycle;
import org.apache.log4j.Logger;

public class SiteProtectorStarted implements SiteProtectorStartedMBean, GBeanLifecycle
{
    private static final Logger log = Logger.getLogger(SiteProtectorStarted.class);
    /**
     * Null until start finds sp.tmpdir; stop uses it to tell whether a marker file was made.
     */
    private String          fname;


    // GBean part
    private static final GBeanInfo GBEAN_INFO;

    static {
        GBeanInfoBuilder    infoFactory =
                GBeanInfoBuilder.createStatic(SiteProtectorStarted.class);
        infoFactory.addInterface(SiteProtectorStartedMBean.class);

        GBEAN_INFO = infoFactory.getBeanInfo();
    }

    public static GBeanInfo getGBeanInfo() {
        return GBEAN_INFO;
    }

    /*
     * GBeanLifeCycle implementation
     */
    public void start() throws Exception
    {
       String   spTmp = System.getProperty("sp.tmpdir");
       
       if (spTmp == null)
           return;
       
       // For example, sp.tmpdir "/var/sp/tmp/" gives "/var/sp/tmp/RSSP.started". Without the
       // trailing slash, the name would be glued onto the last directory name.
       fname = spTmp + "RSSP.started";
       File file = new File( fname );
       // createNewFile leaves an existing file alone, so deleting first makes the marker a new
       // file from this start.
       file.delete(); // in case it is there from before
       file.createNewFile();
       log.debug("Created " + fname + " for installation");
       log.info(new LocalizedMessage("Server.Started"));  
      
    }
    
    public void stop() throws Exception
    {
        // clean up
       if (fname != null){
            File file = new File( fname );
            file.delete();
            log.debug("Deleted " + fname);
       }    
    }

    public void doFail() {}

    // GBeanLifeCycle
    public void doStart() throws Exception {
        start();
    }

    // GBeanLifeCycle
    public void doStop() throws Exception {
        stop();
    }   
}
