/*
 * Creates objects from a class name through its public no-argument constructor and keeps one
 * instance per name in a lazily created map. getFromCache returns null for an unknown name, and
 * callers then use constructNewFactory, which stores the new object. Neither the map nor its
 * methods are synchronized.
 */
package net.talvomex.rssp.console.health;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public abstract class CachedHealthFactory
{

	HashMap<String, Object> factoryCache;

	protected Object constructNewFactory(String factoryName) throws Exception
	{
		// A missing class, a missing public no-argument constructor or a throwing constructor
		// propagates as an exception, and nothing is cached.
		Class clazz = Class.forName(factoryName);
		Constructor constructor = clazz.getConstructor(new Class[] {});
		Object factory = constructor.newInstance(new Object[] {});
		saveToCache(factoryName, factory);
		return factory;
	}

	protected void saveToCache(String factoryName, Object factory)
	{
		if (factoryCache == null)
		{
			factoryCache = new HashMap<String, Object>();
		}

		// A second save under the same name replaces the earlier object.
		factoryCache.put(factoryName, factory);
	}

	protected Object getFromCache(String factoryName)
	{
		// The first lookup only creates the map and returns null.
		if (factoryCache == null)
		{
			factoryCache = new HashMap<String, Object>();
			return null;
		}

		return factoryCache.get(factoryName);
	}

}
