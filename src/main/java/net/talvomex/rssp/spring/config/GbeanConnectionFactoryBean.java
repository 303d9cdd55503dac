package net.talvomex.rssp.spring.config;

import java.util.Set;

import org.apache.geronimo.gbean.AbstractName;
import org.apache.geronimo.gbean.AbstractNameQuery;
import org.apache.geronimo.kernel.InvalidGBeanException;
import org.apache.geronimo.kernel.Kernel;
import org.apache.geronimo.kernel.KernelRegistry;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.StringUtils;

/**
 * Spring factory bean that exposes resources of managed GBeans.
 * This Bean must be created with a certain set of properties, and is then
 * used to look up managed GBeans through the Geronimo kernel.
 *
 */

public class GbeanConnectionFactoryBean  
   implements InitializingBean, FactoryBean 
{

      // Local log4j logger reference.   
      private static final Logger log = Logger.getLogger(GbeanConnectionFactoryBean.class);
      
	  /**
	   * proxyInterface, lookupOnStartup and cache are never read in this class; the lookup always
	   * runs once in afterPropertiesSet and its result is kept.
	   */
	  private Class proxyInterface;
	  
	  private boolean lookupOnStartup = true;

	  private boolean cache = true;      

      /**
       * Null when setType got a name that matches no ConnectionType; afterPropertiesSet rejects
       * that state.
       */
      private ConnectionType type;

	  private Object defaultObject;
           
	  private Object gbeanObject;
                       
      private String gbeanName;
      
	  private Class expectedType;

      
      
      // Internal enum to hold connection types.
      public enum ConnectionType 
      {
            /**
             * Each constant holds the Java interface the resource exposes, the GBean class to
             * query for, and the attribute on that GBean that names the interface.
             */
            DATA_SOURCE("javax.sql.DataSource", "org.apache.geronimo.management.geronimo.JCAManagedConnectionFactory", "connectionFactoryInterface"),
            CONNECTION_FACTORY("javax.jms.ConnectionFactory", "org.apache.geronimo.management.geronimo.JCAManagedConnectionFactory", "connectionFactoryInterface"),
            JMS_TOPIC("javax.jms.Topic", "org.apache.geronimo.management.geronimo.JCAAdminObject", "adminObjectInterface"),
            JMS_QUEUE("javax.jms.Queue", "org.apache.geronimo.management.geronimo.JCAAdminObject", "adminObjectInterface");
            
            private final String name;
            private final String abstractName;
            private final String interfaceName;
            
            // Connection type constructor.
            private ConnectionType(String name, String abstractName, String interfaceName)
            {
                  this.name = name;
                  this.abstractName = abstractName;
                  this.interfaceName = interfaceName;
            }
            
            
/**
 * Get the name of the gbean attribute holding the interface.
 * @return The interface attribute name.
 */                
            public String getInterfaceName()
            {
                  return interfaceName;
            }
            
            
/**
 * Get the connection type.
 * @return The connection type.
 */            
            public String getName()
            {
                  return name;
            }
            
            
/**
 * Get the connection abstract name.
 * @return The connection abstract name.
 */            
            public String getAbstractName()
            {
                  return abstractName;
            }
            

/**
 * Return a connection type for the connection name.
 * @param name Connection name.
 * @return A connection type instance.
 */            
            public static ConnectionType createConnectionType(String name)
            {
                  // Matching is case-insensitive, so "JAVAX.SQL.DATASOURCE" selects DATA_SOURCE.
                  for (ConnectionType c: ConnectionType.values())
                  {
                        // A null name throws NullPointerException here, so setType(null) fails
                        // rather than leaving type null.
                        if (name.compareToIgnoreCase(c.getName()) == 0)
                              return c;
                  }
                  
                  // Unknown names give null instead of an exception; the error shows up later in
                  // afterPropertiesSet.
                  return null;
            }
            
           
      }
      
/**
 * Set the defaultObject property for the bean.
 * @param defaultObject
 */            
    public void setDefaultObject(Object defaultObject) 
    {
		      this.defaultObject = defaultObject;
	}
    
/**
 * Get the gbean name.
 * @return The gbean name
 */           
    public String getGbeanName()
    {
    	return this.gbeanName;
    }
    
    
/**
 * Set the name of the gbean.
 * @param gbeanName Name of the gbean.
 */            
    public void setGbeanName(String gbeanName)
    {
    	this.gbeanName = gbeanName;
    }
    

/**
 * Set the Gbean type.
 * @param type Gbean type.
 */                
    public void setType(String type)
    {
          this.type = ConnectionType.createConnectionType(type);
    }
    
    
/**
 * Get the expected type of the gbean object.
 * @return Expected gbean object type.    
 */                
    public Class getExpectedType()
    {
        return this.expectedType;
    }
    
    
      
/**
 * Set the expected type of the property.
 * @param expectedType Expected type of the gbean.
 */            
    public void setExpectedType(Class expectedType)
    {
        this.expectedType = expectedType;
    }      
      
      
/**
 * Method to perform post processing.
 * This method validates the properties and delegates to the Geronimo Kernel to look up
 * the gbean object.
 * @throws Exception
 */        
    public void afterPropertiesSet() throws Exception 
    {
		      // Checked first because lookup dereferences type and would fail with
		      // NullPointerException.
		      if (type == null)
		      {
            throw new IllegalArgumentException("Unrecognized or missing type"); 
		      }
		
		      if (!StringUtils.hasLength(getGbeanName())) 
		      {
            throw new IllegalArgumentException("gbeanName is required");
        }
        
        // A default of the wrong class is rejected at startup, not when the lookup fails and the
        // default is handed out.
        if (this.defaultObject != null && getExpectedType() != null && !getExpectedType().isInstance(defaultObject)) 
        {
            throw new IllegalArgumentException("Default object [" + defaultObject + "] of type [" +
                    defaultObject.getClass().getName() + "] is not of expected type [" + getExpectedType().getName() + "]");
        }

        // The lookup runs once here, so the result is fixed for the life of this bean, as
        // isSingleton promises.
        this.gbeanObject = lookupWithFallback();
    }
    
    
/**
 * Lookup a managed gbean object. Use a default if it cannot be found.
 * @return The object  
 */        
    protected Object lookupWithFallback() throws Exception 
    {
        try 
        {
            return lookup();
        }
        catch (Exception ex) 
        {       // this is not necessarily an indicated error
                        
          
            // A lookup failure is swallowed only when a default was set; without one the original
            // exception stops context startup.
            if (this.defaultObject != null) 
            {
                log.warn("Gbean lookup failed - returning specified default object instead", ex);
                log.warn("Gbean lookup failed - returning specified default object instead: " + ex);

				return defaultObject;
            }
            else
                throw ex;
        }
    }  
    
    
/**
 * Lookup the object with the ConnectionFactoryBean properties.
 * @return The looked up object
 * @throws Exception
 */                
    protected Object lookup() throws Exception
    {
          // getSingleKernel assumes exactly one Geronimo kernel is registered in this VM.
          Kernel kernel = KernelRegistry.getSingleKernel();
          
          AbstractNameQuery aq = new AbstractNameQuery(this.type.getAbstractName());
            
            Set<AbstractName> set = kernel.listGBeans(aq);
            
            Object returnObject = null;
                
            // Scans every GBean of the type's class and keeps the first one whose interface and
            // name both match.
            for (AbstractName name: set)
            {
                  // Skips GBeans of the same class that expose another interface, such as a Queue
                  // admin object when a Topic is wanted; a null attribute here throws
                  // NullPointerException.
                  String iface = (String) kernel.getAttribute(name, this.type.getInterfaceName());
                  
                  if (!iface.equals(this.type.getName()))
                        continue;
                  
                  String poolName = name.getNameProperty("name");
                  
                  // Matching on the name property is case-sensitive, unlike the type name.
                  if (poolName.equals(this.getGbeanName()))
                  {
                        // $getResource asks the managed GBean for the resource object it holds,
                        // such as the DataSource itself.
                        returnObject = kernel.invoke(name, "$getResource");                                                
                        break;                 
                  }

            }
            
            // Also thrown when a matching GBean returns null from $getResource.
            if (returnObject == null)
                  throw new InvalidGBeanException("Gbean [" + this.getGbeanName() + "] not found");
            
            return returnObject;          
          
    }

    
/** 
 * Implemented method for accessing the gbeanObject.
 * @see org.springframework.beans.factory.FactoryBean#getObject()
 * @return The gbean object.
 */    
    public Object getObject() 
    {
          return this.gbeanObject;
	} 
    
    
/**
 * Get the type of the object.
 * @return The object type.
 */    
    public Class getObjectType() 
    {
		      // Before afterPropertiesSet runs, the type comes from expectedType, which may be
		      // null.
		      return (this.gbeanObject != null ? this.gbeanObject.getClass() : getExpectedType());
    }
    
    
/** 
 * Singleton property for the gbean object.
 */    
    public boolean isSingleton() 
    {
		      return true;
    }   
}
