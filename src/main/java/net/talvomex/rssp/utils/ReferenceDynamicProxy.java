package net.talvomex.rssp.utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * This class is an implementation of 
 * dynamic proxy that forwards calls
 * to a replaceable reference.
 * 
 */
public class ReferenceDynamicProxy
    implements InvocationHandler, ReferenceProxy, WriteReplacable
{
    Object reference;
    private List<ReferenceUpdateListener> listeners;

    private ReferenceDynamicProxy(Object reference)
    {
        this.reference = reference;
    }

    public static ReferenceProxy create(Object reference)
    {
        return new ReferenceDynamicProxy(reference).createProxy();
    }

    private ReferenceProxy createProxy()
    {
        // We want to grab all interfaces of the original class
        Class[] interfaces = collectInterfaces(reference.getClass());
        // Two extra slots hold the proxy's own interfaces after those the reference's class
        // hierarchy implements.
        Class[] allInterfaces = new Class[interfaces.length + 2];
        System.arraycopy(interfaces, 0, allInterfaces, 0, interfaces.length);
        allInterfaces[interfaces.length] = ReferenceProxy.class;
        allInterfaces[interfaces.length + 1] = WriteReplacable.class;

        // Now create a proxy.
        return (ReferenceProxy)Proxy.newProxyInstance(getClass()
                                                          .getClassLoader(),
            allInterfaces, this);
    }

    private static Class[] collectInterfaces(Class type)
    {
        Set<Class> result = new LinkedHashSet<Class>();
        for (Class c = type; c != null; c = c.getSuperclass())
        {
            result.addAll(Arrays.asList(c.getInterfaces()));
        }
        return result.toArray(new Class[result.size()]);
    }

    public Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable
    {
        // Matched by name only, so any equals method on an interface goes this way; args[0]
        // assumes exactly one argument.
        if (method.getName().equals("equals"))
        {
            // When trying to determine if one reference proxy is equal
            // to another, we compare the inside references rather than
            // comparring the references to the proxies.
            Object arg = args[0];

            if (arg instanceof ReferenceProxy)
            {
                // Unwraps the other proxy so the real targets get compared; this makes two proxies
                // for equal objects equal to each other.
                return method.invoke(reference,
                    new Object[] { ((ReferenceProxy)arg).getReference() });
            }
            else
            {
                return method.invoke(reference, args);
            }
        }

        // If the proxy class is trying to invoke itself then
        // pass call onto this class
        else if (
            method.getDeclaringClass().equals(ReferenceProxy.class) ||
                method.getDeclaringClass().equals(WriteReplacable.class))
        {
            // ReferenceProxy and WriteReplacable methods go to this handler and not to the target.
            return method.invoke(this, args);
        }

        // In all other cases we can pass through the call
        else
        {
            // hashCode and toString are forwarded as well, which keeps them consistent with the
            // forwarded equals.
            try
            {
                return method.invoke(reference, args);
            }
            catch (InvocationTargetException e)
            {
                throw e.getTargetException();
            }
        }
    }

    public Object getReference()
    {
        return reference;
    }

    public void setReference(Object reference)
    {
        // The listeners are not notified here; callers must call fireReferenceUpdate afterwards.
        this.reference = reference;
    }

    public void fireReferenceUpdate()
    {
        if (listeners != null)
        {
            for (ReferenceUpdateListener referenceUpdateListener : listeners)
            {
                referenceUpdateListener.referenceUpdated(reference);
            }
        }
    }

    public void addListener(ReferenceUpdateListener listener)
    {
        // The list is created lazily, so a proxy without listeners stays lightweight.
        if (listeners == null)
        {
            listeners = new ArrayList<ReferenceUpdateListener>();
        }

        listeners.add(listener);
    }

    public void removeListener(ReferenceUpdateListener listener)
    {
        if (listeners != null)
        {
            listeners.remove(listener);
        }
    }

    public Object writeReplace()
    {
        // When the proxy is serialized, the target object is written in its place.
        return reference;
    }
}
