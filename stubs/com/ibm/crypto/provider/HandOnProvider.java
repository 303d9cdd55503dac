/*
 * Stand-in support for the vendor JDK security providers (IBMJCE, IBMJCEFIPS, IBMJSSE, IBMJSSE2,
 * IBMPKCS11Impl), which this JDK lacks: a provider of that name whose services hand on to the
 * JDK's own providers. Not the vendor's code.
 */
package com.ibm.crypto.provider;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A provider whose services are those of other (JDK) providers: each service it gives out makes
 * its objects through the service of the provider it hands on to.
 */
public abstract class HandOnProvider extends Provider
{
    private static final long serialVersionUID = 1L;

    private final transient Map<String, Service> services = new ConcurrentHashMap<String, Service>();

    protected HandOnProvider(String name, String version, String info)
    {
        super(name, version, info);
    }

    /**
     * @return the providers this one hands on to, in the order they are asked
     */
    protected abstract List<Provider> getDelegates();

    /**
     * @return whether this provider offers the algorithm of that type
     */
    protected boolean offers(String type, String algorithm)
    {
        return true;
    }

    /**
     * @return the name the delegates know the algorithm by
     */
    protected String toDelegateAlgorithm(String type, String algorithm)
    {
        return algorithm;
    }

    public Service getService(String type, String algorithm)
    {
        if (type == null || algorithm == null || !offers(type, algorithm))
        {
            return null;
        }
        String key = type + "." + algorithm;
        Service service = services.get(key);
        if (service == null)
        {
            String delegateAlgorithm = toDelegateAlgorithm(type, algorithm);
            for (Provider delegate : getDelegates())
            {
                Service target = delegate.getService(type, delegateAlgorithm);
                if (target != null)
                {
                    service = new HandOnService(this, target, algorithm, attributes(delegate, target));
                    services.put(key, service);
                    break;
                }
            }
        }
        return service;
    }

    public Set<Service> getServices()
    {
        Set<Service> result = new LinkedHashSet<Service>();
        for (Provider delegate : getDelegates())
        {
            for (Service target : delegate.getServices())
            {
                Service service = getService(target.getType(), target.getAlgorithm());
                if (service != null)
                {
                    result.add(service);
                }
            }
        }
        return result;
    }

    /**
     * @return the existing providers of those names
     */
    protected static List<Provider> providers(String... names)
    {
        List<Provider> result = new ArrayList<Provider>();
        for (String name : names)
        {
            Provider p = java.security.Security.getProvider(name);
            if (p != null)
            {
                result.add(p);
            }
        }
        return result;
    }

    /**
     * The attributes (e.g. SupportedModes) the delegate registered with the service.
     */
    private static Map<String, String> attributes(Provider delegate, Service target)
    {
        Map<String, String> result = new HashMap<String, String>();
        String prefix = target.getType() + "." + target.getAlgorithm() + " ";
        for (Map.Entry<Object, Object> e : delegate.entrySet())
        {
            String name = String.valueOf(e.getKey());
            if (name.startsWith(prefix))
            {
                result.put(name.substring(prefix.length()), String.valueOf(e.getValue()));
            }
        }
        return result;
    }

    /**
     * A service of the hand-on provider that makes its objects through the delegate's service.
     */
    private static final class HandOnService extends Service
    {
        private final Service target;

        HandOnService(Provider provider, Service target, String algorithm, Map<String, String> attributes)
        {
            super(provider, target.getType(), algorithm, target.getClassName(), null, attributes);
            this.target = target;
        }

        public Object newInstance(Object parameter) throws NoSuchAlgorithmException
        {
            return target.newInstance(parameter);
        }

        public boolean supportsParameter(Object parameter)
        {
            return target.supportsParameter(parameter);
        }
    }
}
