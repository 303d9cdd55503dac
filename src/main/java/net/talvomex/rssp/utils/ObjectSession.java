package net.talvomex.rssp.utils;

import java.beans.IntrospectionException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class represents a collection of object caches, one for each class passed in the constructor.
 */
public class ObjectSession
{
    /**
     * Keyed by the classes given to the constructor; lookups match a class or any subclass of it,
     * so keys are not searched by exact class alone.
     */
    Map<Class, ObjectCache> caches;
    
    /**
     * 
     * @param clazzizz The classes to be used in this session.
     * @throws IllegalArgumentException if a cache cannot be created for one of the classes
     */
    public ObjectSession(Class...clazzizz)
    {
        caches = new HashMap<Class, ObjectCache>();
        
        try
        {
            for(Class clazz : clazzizz)
            {
                // A class listed twice keeps only the cache created last.
                caches.put(clazz, new ObjectCache(clazz));
            }
        }
        catch(IntrospectionException ex)
        {
            // The introspection failure is kept as the cause, so callers only need to catch an
            // unchecked exception.
            throw new IllegalArgumentException(ex);
        }
    }
    
    
    /**
     * Merges the object into the cache registered for its class.
     * @param obj the object to merge
     */
    public ReferenceProxy merge(Object obj, String...fieldsToAccept)
    {
    	ObjectCache cache = getCacheFor(obj);
        // A null object also lands here, and then obj.getClass() throws NullPointerException
        // instead of this message.
        if(cache == null) throw new IllegalArgumentException("This session doesn't have a cache registered for objects of " + obj.getClass().getName());
        
        ReferenceProxy proxy = cache.merge(obj, this, fieldsToAccept);
        
        return proxy;
    }
    
    
    /**
     * 
     * @param listOfObjects A list of objects to be merged; each element is replaced by its proxy
     * @param fieldsToAccept Fields to be marged
     */
    public void mergeAll(List listOfObjects, String...fieldsToAccept)
    {
    	// Elements are replaced in place, so the list must support set(); afterwards it holds
    	// proxies, not the objects passed in.
    	for(int i = 0; i < listOfObjects.size(); i++)
    	{
    		listOfObjects.set(i, merge(listOfObjects.get(i), fieldsToAccept));
    	}
    }
    
    
    public void mergeAll(Set setOfObject, String...fieldsToAccept)
    {
    	if(setOfObject == null) return;
    	
    	// The proxies are collected first because changing a set while iterating it would break
    	// the iterator; the caller's set is refilled only after all merges finish.
    	Set setToAdd = new HashSet(setOfObject.size());
    	
    	Iterator it = setOfObject.iterator();
    	
    	while(it.hasNext())
    	{
    		Object o = it.next();
    		// Two elements whose proxies compare equal collapse into one entry in the refilled
    		// set.
    		setToAdd.add(merge(o, fieldsToAccept));
    	}
    	
    	setOfObject.clear();
    	setOfObject.addAll(setToAdd);
    }
    
    
    /**
     * Returns the cache for the class of the given object, or null if there is none.
     * @param obj
     * @return 
     */
    public ObjectCache getCacheFor(Object obj)
    {
        // A null object has no class, so it yields null rather than throwing.
        ObjectCache cache = null;
        
        if(obj != null)
        {
            Class clazz = obj.getClass();
            cache = getCacheForClass(clazz);
        }
        
        return cache;
    }
    
    
    /**
     * Looks through the registered classes for one the given class is assignable to.
     * @param clazz
     * @return the matching cache, or null if there is none
     */
    public ObjectCache getCacheForClass(Class clazz)
    {
        ObjectCache cache = null;
        
        // HashMap key order is unspecified, so if several registered classes are supertypes of
        // clazz, which cache wins is not fixed.
        for(Class cacheClass : caches.keySet())
        {
            if(cacheClass.isAssignableFrom(clazz))
            {
                cache = caches.get(cacheClass);
                break;
            }
        }
        
        return cache;
    }
    
    /**
     * Looks up the cache for the given object.
     * @param obj
     * @return
     */
    public boolean isCached(Object obj)
    {
        ObjectCache cache = getCacheFor(obj);
        
        // Objects of an unregistered class count as not cached rather than causing an error.
        return (cache != null) && cache.isCached(obj);
    }
    
    /**
     * Looks up the cache for the speciic object.
     * @param obj
     * @return
     */
    public Object get(Object obj)
    {
        ObjectCache cache = getCacheFor(obj);
        
        if(cache != null) 
        {
            return cache.get(obj);
        }
        
        return null;
    }
    
    
    /**
     * This returns a collection of all reference proxies in the collection.
     * @param cacheClass
     * @return Collection<ReferenceProxy>
     */
    public Collection<ReferenceProxy> getAll(Class cacheClass)
    {
        ObjectCache cache = getCacheForClass(cacheClass);
        
        if(cache != null) return cache.getAll();
        
        // An empty, immutable list stands in for an unregistered class, so callers need no null
        // check.
        return Collections.emptyList();
    }
    
    /**
     * Adding or removing a listener for an unregistered class does nothing.
     */
    public void addListener(Class clazz, ObjectCacheListener listener)
    {
        ObjectCache cache = getCacheForClass(clazz);
        if(cache != null)
        {
            cache.addListener(listener);
        }
    }
    
    public void removeListener(Class clazz, ObjectCacheListener listener)
    {
        ObjectCache cache = getCacheForClass(clazz);
        if(cache != null)
        {
            cache.removeListener(listener);
        }
    }
    
    public Object remove(Object obj)
    {
        ObjectCache cache = getCacheFor(obj);
        // As in merge, a null object throws NullPointerException while building this message.
        if(cache == null) throw new IllegalArgumentException("This session doesn't have a cache registered for objects of " + obj.getClass().getName());
        
        return cache.remove(obj);
    }
    
    public void removeAll(Collection objs)
    {
        if(objs == null) return;
        
        // Throws on the first object whose class has no cache; objects before it stay removed.
        for(Object obj : objs) remove(obj);
    }
    
    public void retainAll(List list, Class cacheClass, String...fieldsToAccept)
    {
        // Merging first replaces the list's elements with proxies, and it is that proxy list the
        // cache keeps.
        mergeAll(list, fieldsToAccept);
        
        // Throws NullPointerException when cacheClass has no registered cache, and by then the
        // list has already been merged.
        getCacheForClass(cacheClass).retainAll(list);
    }
}
