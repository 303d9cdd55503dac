package net.talvomex.rssp.loader;

import java.io.File;
import java.util.LinkedList;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.security.ejb.SecurityServicesImpl;
import net.talvomex.rssp.server.ServerUtils;
import net.talvomex.rssp.server.database.GroupChangeListener;
import net.talvomex.rssp.server.database.PolicyChangeListener;
import net.talvomex.rssp.server.database.TaskChangeListener;
import net.talvomex.rssp.server.geronimo.GeronimoUtils;
import net.talvomex.rssp.server.geronimo.JMSListener;
import net.talvomex.rssp.server.geronimo.PersistenceStartup;
import net.talvomex.rssp.server.geronimo.RMIStartup;
import net.talvomex.rssp.server.geronimo.Server;
import net.talvomex.rssp.server.geronimo.SiteProtectorStarted;

import org.apache.geronimo.gbean.GBeanLifecycle;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

/**
 * The container of the application server: starts what the server's plan names, in its order,
 * with the real classes. The Quartz scheduler the Server GBean refers to and the JMS broker come
 * first, then the GBeans PersistenceStartup, Server, RMIStartup and the JMSListeners, the web
 * applications, and last SiteProtectorStarted. Stop stops what was started, in reverse order.
 */
public class AppServer
{
    private static final Logger log = Logger.getLogger(AppServer.class);

    /**
     * The server's log4j configuration, relative to iss.j2ee.base.
     */
    private static final String LOG_CONFIG = "var" + File.separator + "log" + File.separator + "server-log4j.properties";

    /**
     * The JMSListener GBeans of the plan: the listener class and the topics it listens on.
     */
    private static final String[][] JMS_LISTENERS = {
        { GroupChangeListener.class.getName(), IssMessage.TOPIC_CONSOLE_TREE_CHANGE },
        { PolicyChangeListener.class.getName(), IssMessage.TOPIC_GROUP_POLICY_CHANGE },
        { TaskChangeListener.class.getName(), IssMessage.TOPIC_COMMAND_UPDATE } };

    private final LinkedList<GBeanLifecycle> started = new LinkedList<GBeanLifecycle>();

    private Scheduler scheduler;

    /**
     * The system property that names the container's folder (iss.j2ee.base), as the Geronimo
     * launcher set it.
     */
    private static final String SERVER_DIR = "org.apache.geronimo.server.dir";

    /**
     * The system property of the site services' authorization (server.SiteServicesAPI,
     * web.servlet.PrincipalResolverServlet), from config.properties.
     */
    private static final String ISS_AUTHORIZATION = "iss.authorization";

    /**
     * Configures log4j from the server's log configuration, ${iss.j2ee.base}/var/log/server-log4j.properties,
     * watching it for changes; without one, a basic console configuration.
     */
    public static void configureLogging()
    {
        File logConfig = null;
        try
        {
            String j2eeBase = ServerUtils.getConfigurationProperty("iss.j2ee.base");
            if (j2eeBase != null)
            {
                System.setProperty(SERVER_DIR, j2eeBase);
                logConfig = new File(j2eeBase, LOG_CONFIG);
            }
        }
        catch (ConfigBundleException e)
        {
            // no configuration: the server start reports it
        }
        LogManager.resetConfiguration();
        if (logConfig != null && logConfig.isFile())
        {
            PropertyConfigurator.configureAndWatch(logConfig.getPath());
        }
        else
        {
            BasicConfigurator.configure();
        }
    }

    public void start() throws Exception
    {
        scheduler = StdSchedulerFactory.getDefaultScheduler();
        scheduler.start();

        start(new JmsBroker());
        start(new PersistenceStartup());
        start(new Server(scheduler));
        start(new RMIStartup());
        for (String[] listener : JMS_LISTENERS)
        {
            start(new JMSListener(listener[0], listener[1]));
        }
        // the session bean that the web applications look up, and the authorization of the site
        // services requests (iss.authorization), which the Geronimo launcher set from config.properties
        GeronimoUtils.bindEJB("SecurityServices", new SecurityServicesImpl());
        String authorization = ServerUtils.getConfigurationProperty(ISS_AUTHORIZATION, null);
        if (authorization != null)
        {
            System.setProperty(ISS_AUTHORIZATION, authorization);
        }
        start(new WebContainer());
        start(new SiteProtectorStarted());
    }

    private void start(GBeanLifecycle gbean) throws Exception
    {
        log.info("Starting " + gbean.getClass().getName());
        try
        {
            gbean.doStart();
        }
        catch (Exception e)
        {
            gbean.doFail();
            throw e;
        }
        started.addFirst(gbean);
    }

    /**
     * Stops what was started, the last first; a failure is logged and the others still stop.
     */
    public void stop()
    {
        while (!started.isEmpty())
        {
            GBeanLifecycle gbean = started.removeFirst();
            log.info("Stopping " + gbean.getClass().getName());
            try
            {
                gbean.doStop();
            }
            catch (Exception e)
            {
                log.error("Stopping " + gbean.getClass().getName() + " failed", e);
            }
        }
        if (scheduler != null)
        {
            try
            {
                scheduler.shutdown();
            }
            catch (Exception e)
            {
                log.error("Stopping the scheduler failed", e);
            }
            scheduler = null;
        }
    }
}
