package net.talvomex.rssp.loader;

import java.io.File;

import net.talvomex.rssp.entity.ServerConfigBuilder;
import net.talvomex.rssp.server.ServerUtils;

import org.apache.activemq.broker.BrokerService;
import org.apache.geronimo.gbean.GBeanLifecycle;
import org.apache.log4j.Logger;

/**
 * The JMS broker of the application server, an embedded ActiveMQ broker. The server reaches it in
 * the same VM by its name (vm://rssp, the Spring bean springJmsConnection); consoles and the
 * sensor controller reach it over TCP on the JNDI port of config.properties
 * (iss.server.jndi.port), through jms-jndi.properties.
 */
public class JmsBroker implements GBeanLifecycle
{
    private static final Logger log = Logger.getLogger(JmsBroker.class);

    private static final String BROKER_NAME = "rssp";

    /**
     * The broker's folder for what does not fit in memory, relative to iss.j2ee.base.
     */
    private static final String DATA_DIR = "var" + File.separator + "activemq";

    private BrokerService broker;

    public void doStart() throws Exception
    {
        int port = ServerConfigBuilder.getServerConfig().getJndiPort().intValue();
        broker = new BrokerService();
        broker.setBrokerName(BROKER_NAME);
        broker.setPersistent(false);
        broker.setDataDirectoryFile(new File(ServerUtils.getConfigurationProperty("iss.j2ee.base"), DATA_DIR));
        broker.setUseJmx(false);
        broker.setUseShutdownHook(false);
        broker.addConnector("tcp://0.0.0.0:" + port);
        broker.start();
        broker.waitUntilStarted();
        log.info("JMS broker " + BROKER_NAME + " listening on port " + port);
    }

    public void doStop() throws Exception
    {
        if (broker != null)
        {
            broker.stop();
            broker.waitUntilStopped();
            broker = null;
        }
    }

    public void doFail()
    {
    }
}
