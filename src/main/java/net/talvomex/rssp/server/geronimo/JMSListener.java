/*
 * Runs a JMS message listener as a Geronimo GBean. The kernel builds it from two string
 * attributes. On start it asks the service facade for a JMSReceiver and starts it on the named
 * destinations with a newly created listener instance. Stop stops that receiver.
 */
package net.talvomex.rssp.server.geronimo;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.jms.MessageListener;

import net.talvomex.rssp.server.JMSListenerMBean;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.utils.jms.JMSReceiver;

import org.apache.geronimo.gbean.GBeanInfo;
import org.apache.geronimo.gbean.GBeanInfoBuilder;
import org.apache.geronimo.gbean.GBeanLifecycle;

public class JMSListener implements JMSListenerMBean, GBeanLifecycle 
{
	
	private String listenerClass;
	private String destinations;
    private JMSReceiver receiver;
    
	private final static GBeanInfo GBEAN_INFO;
	static {
		// Both attributes are persistent and manageable, and the constructor list makes the kernel
		// pass them in that order.
		GBeanInfoBuilder infoFactory = GBeanInfoBuilder.createStatic( JMSListener.class );
        infoFactory.addAttribute( "listenerClass" , String.class, true, true);
        infoFactory.addAttribute( "destinations" , String.class, true, true);
		infoFactory.addInterface( JMSListenerMBean.class );
		infoFactory.setConstructor( new String[] { 
			"listenerClass" , "destinations"
		} );
		GBEAN_INFO = infoFactory.getBeanInfo( );
	}

	public static GBeanInfo getGBeanInfo( )
	{
		return GBEAN_INFO;
	}
    
	public JMSListener( String listenerClass , String destinations) 
    {
        this.listenerClass = listenerClass;
        this.destinations = destinations;
    }

    public void start() throws Exception
    {
        receiver = LocalServiceFacade.getServiceFacade().createJMSReceiver();
        receiver.start(toDestinations(destinations), toListener(listenerClass));
    }
    
	/**
	 * The class is loaded and initialized through the thread context class loader and created with
	 * its no-argument constructor, so it needs an accessible one.
	 */
	private static MessageListener toListener( String className ) throws ClassNotFoundException, IllegalAccessException, InstantiationException 
    {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		Class<? extends MessageListener> clazz = (Class<? extends MessageListener>)Class.forName(className, true, loader);
		return clazz.newInstance();
	}

    /**
     * Splits on commas only: empty tokens are skipped and spaces are kept, so "a,,b" gives [a, b]
     * and "a, b" gives [a, " b"].
     */
    private static List<String> toDestinations(String destinations) 
    {
        List<String> destList = new LinkedList<String>();
        StringTokenizer toker = new StringTokenizer(destinations, ",");
        while (toker.hasMoreTokens()) {
           destList.add(toker.nextToken());
        }
        return destList;
    }

    public void stop() throws Exception 
    {
        receiver.stop();
    }

    public String getListenerClass()
    {
        return listenerClass;
    }

    /**
     * The setters only change the fields; a running receiver keeps its destinations and listener
     * until the next start.
     */
    public void setListenerClass(String listenerClass) 
    {
        this.listenerClass = listenerClass;
    }

    public String getDestinations() 
    {
        return destinations;
    }
    
    public void setDestinations(String destinations) 
    {
        this.destinations = destinations;
    }

    public void doStart() throws Exception 
    {
        start();
    }

    public void doStop() throws Exception 
    {
        stop();
    }

    /**
     * Does nothing on failure; a receiver that was created is left as it is.
     */
    public void doFail() 
    {

    }
}
