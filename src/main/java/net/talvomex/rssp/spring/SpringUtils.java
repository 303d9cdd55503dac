package net.talvomex.rssp.spring;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.access.BeanFactoryLocator;
import org.springframework.beans.factory.access.BeanFactoryReference;
import org.springframework.context.ApplicationContext;
import org.springframework.context.access.ContextSingletonBeanFactoryLocator;

/**
 * Spring utility class
 *
 */
public class SpringUtils             
{
      
      // Local log4j logger reference.
      private static final Logger log = Logger.getLogger(SpringUtils.class);   
      
      // Reference to Spring BeanFactory
      private static ApplicationContext ctx;
      
      
      
      
/**
 * This static method will return a reference to the Spring Context object for the current VM. If will
 * throw a runtime IllegalStateException if the spring context has not been loaded.
 * 
 * @return The ApplicationContext object.
 */
      public static ApplicationContext getSpringContext()
      {
            // ctx is set only by loadSpringContext, so every caller fails fast here until that
            // method has run once in this VM.
            if (ctx == null) 
            {   
                  throw new IllegalStateException("Application Context has not been loaded");   
            }
         
            return ctx;
      }
      
      
/**
 * This static method loads the main Spring Application Context through a ContextSingletonBeanFactoryLocator
 * and keeps it for later use by getSpringContext() and getBean().
 * 
 * @return Always null; the loaded context is available through getSpringContext().
 */
      public static ApplicationContext loadSpringContext() throws BeansException
      {
            // This local is never assigned, so the method always returns null; callers must read
            // the context through getSpringContext.
            ApplicationContext parentContext = null;
            BeanFactoryReference parentContextRef = null;

            // The classpath*: prefix lets the locator gather every beanRefContext.xml at this path
            // across all jars on the classpath.
            String locatorFactorySelector = "classpath*:/net/talvomex/rssp/spring/beanRefContext.xml";    
            // Key of the bean in beanRefContext.xml that defines the main application context; it
            // must match that file.
            String parentContextKey = "applicationContext-main";

            // Use parameters known in this plugin app
            BeanFactoryLocator locator = ContextSingletonBeanFactoryLocator.getInstance(locatorFactorySelector);

            log.debug("Getting parent context definition: using parent context key of '" + parentContextKey + "' with BeanFactoryLocator");
          
            // useBeanFactory gives a reference to the shared context held by the locator; the
            // reference is never released here, so the context stays loaded.
            parentContextRef = locator.useBeanFactory(parentContextKey);
            // The cast assumes the bean under the key is an ApplicationContext; a plain
            // BeanFactory would throw ClassCastException here.
            ctx = (ApplicationContext) parentContextRef.getFactory();

            return parentContext;
      }         
      
/**
 * This static method will return the bean with the given id from the spring context for the current VM.
 * It will throw a runtime IllegalStateException if the spring context has not been loaded.
 * 
 * @return The bean
 */    
      
     public static Object getBean(String beanName)
     {
		  // Goes through getSpringContext so a missing context gives IllegalStateException rather
		  // than NullPointerException.
		  final ApplicationContext ctx = getSpringContext();

          return ctx.getBean(beanName);
     }
     
}
