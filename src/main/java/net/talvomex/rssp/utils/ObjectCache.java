package net.talvomex.rssp.utils;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

/**
 * NOT THREAD SAFE!
 * <br>A cache of objects who would be getting merged on an ongoing basis.
 * <br>It is important that classes placed in the cache have at most one field that is marked with the @ObjectCacheId annotation. This annotation is used to identify objects once they are in the cache. If you change the ID of the object once in this cache, you will likely cause a memory leak. 
 * <br><br>
 * You can use this class to give an ObjectSession object a great deal of power.
 */
public class ObjectCache implements ReferenceUpdateListener
{
    /** we want to keep this weak, because all references are weak in this thing... one atomically, all atomically */
    private Map<Object,ReferenceProxy> proxyReferences; 
    /**
     * All bean properties of cacheClass. The ones to merge are picked out through fieldsToMergeOn.
     */
    private PropertyDescriptor[] descriptors;
    private List<WeakReference<ObjectCacheListener>> listeners;
    private Class cacheClass;
    private Method idMethod;
    private Set<PropertyDescriptor> fieldsToMergeOn;
    Thread creationThread;
    
    /**
     * Creates a cache object to be used to merge and cache objects.
     */
    public ObjectCache(Class clazz) throws IntrospectionException
    {
    	this.creationThread = Thread.currentThread();
    	fieldsToMergeOn = new HashSet<PropertyDescriptor>();
    	proxyReferences = new WeakHashMap<Object,ReferenceProxy>();
        cacheClass = clazz; 
        BeanInfo info = Introspector.getBeanInfo( cacheClass );
        descriptors = info.getPropertyDescriptors();
        listeners = new ArrayList<WeakReference<ObjectCacheListener>>();
        Method readMethod;
        
        for( PropertyDescriptor descriptor : descriptors )
        {
	        //find the properties to merge on and the property to use for the id
			readMethod = descriptor.getReadMethod();
			// A property is merged only if its getter carries @CachableProperty.
			if( readMethod != null && readMethod.isAnnotationPresent( CachableProperty.class ) ) {
				
				fieldsToMergeOn.add(descriptor);
			}
				
			// If more than one getter is annotated, the last one found is used as the id.
			if( readMethod != null && readMethod.isAnnotationPresent( ObjectCacheId.class ) )
			{   		
				idMethod = readMethod;
			}
        }
    }

	public Object get( Object t ) 
	{
		Object id = getId( t );
		
		// Looked up by id, not by the object itself, so an equal-id instance finds the cached
		// proxy.
		return (Object) proxyReferences.get( id );
	}
    
    /**
     * 
     * @param obj - Object to remove from the cache
     * @return the cached object that was removed
     */
    public Object remove( Object obj )
    {
		Object id = getId( obj );

		if( proxyReferences.containsKey( id ) )
		{
			ReferenceProxy ref = proxyReferences.remove( id );
			fireRemove( ref );

			return ref;
		}
		
		return null;
    }
    
    /**
     * 
     * @return a copy of all the proxies stored in the cache
     */
    public Collection<ReferenceProxy> getAll()
    {
    	//we create a new list here because we dont want to take a chance that people will get old data from this cache... it happens.
        return new ArrayList<ReferenceProxy>( proxyReferences.values() );
    }
    
    /**
     * Merges and stores the new object, and returns the merged proxy.
     * <br>You MUST be in a ObjectSession for the current thread that was created using the ObjectSession.create method, if any proxy sub objects exist, otherwise you will likely not be able to merge the proxy sub objects into the referents. You can, however, safely use proxy objects if they are exact matches of those in the cache. 
     * @param obj - poco to merge on
     * @return proxy 
     */
	public ReferenceProxy merge( Object obj , ObjectSession session, String... fieldsToAccept )
    {
        try
        {
        	//actual id object, not the proxy;
        	Object id = getId( obj );
        	// Read before findProxy, which replaces the cached referent. This keeps the previous
        	// state for comparison and copying.
        	Object oldReference = getOldValue( obj );
        	
        	ReferenceProxy proxy = findProxy( id, obj );
        	
        	for( PropertyDescriptor descriptor : descriptors )
        	{
        		if( isMergableProperty( descriptor ) )
        		{
        			// Field paths use dots. For "items.name" under property "items", the nested
        			// path is "name". An exact "items" gives "".
        			String[] nextFields = this.getNextFieldsFor( descriptor, fieldsToAccept );
        			if( oldReference != null )
        			{
        				if( nextFields.length > 0 )
        				{
        					doMerge( obj, descriptor, session, nextFields );
        				}
        				else
        				{
        					// For an existing entry with no nested path, the property value of the
        					// old referent is kept on the proxy.
        					descriptor.getWriteMethod().invoke( proxy, descriptor.getReadMethod().invoke( oldReference) );
        				}
        			}
        			else
        			{
        				if( nextFields.length > 0 )
        				{
        					doMerge( obj, descriptor, session, nextFields );
        				}
        				else
        				{
	        				// A property value that the session already holds as a proxy is
	        				// reused. Otherwise it is merged.
	        				ReferenceProxy propertyProxy = (ReferenceProxy)session.get( descriptor.getReadMethod().invoke( obj ) );
	        				if( propertyProxy != null )
	        					descriptor.getWriteMethod().invoke( proxy, propertyProxy );
	        				else
	        					doMerge( obj, descriptor, session, nextFields);
        				}
        			}
        		}
        	}
        	
        	// For an existing entry, proxy listeners are notified only when the referent object
        	// changed. A new entry registers this cache and announces the add.
        	if( oldReference != null && oldReference != proxy.getReference() )
        		fireProxyReferenceUpdated( proxy );
        	else if( oldReference == null )
        	{
        		proxy.addListener( this );
        		fireAdd( proxy );
        	}
        	
        	return proxy;
        } 
        catch( IllegalAccessException ex )
        {
        	throw new IllegalStateException( ex );
        }
		catch (InvocationTargetException ex)
		{
			throw new RuntimeException( ex );
		}
    }
    
    private Object getOldValue( Object obj )
    {
    	ReferenceProxy oldProxy = (ReferenceProxy)get( obj );
		if( oldProxy != null )
			return oldProxy.getReference();
		else
			return null;
    }
    
    private String[] getNextFieldsFor( PropertyDescriptor descriptor, String[] fieldsToAccept )
    {
    	List<String> fields = new java.util.ArrayList<String>();
    	for( String field : fieldsToAccept )
    	{
    		if( field.startsWith( descriptor.getName() + "." ) )
    			fields.add( field.substring( field.indexOf( "." ) + 1 ) );
    		else if( field.equals( descriptor.getName() ) )
    			fields.add("");
    	}
    	
    	return fields.toArray( new String[ fields.size() ] );
    }
    
    private void doMerge( Object parent, PropertyDescriptor descriptor, ObjectSession session, String... fieldsToAccept ) throws IllegalAccessException, InvocationTargetException
    {
        Object value = descriptor.getReadMethod().invoke( parent );
        if( value == null )
        	return;
        else if( value instanceof List )
        {
        	// Elements are replaced in place with merged proxies, so the list must support set().
        	List list = (List)value;
        	ListIterator i = list.listIterator();
        	
        	while( i.hasNext() )
        		i.set( session.merge( i.next(), fieldsToAccept ) );
        }
        else if( value instanceof Set )
        {
        	Set set = (Set)value;
        	// The set is rebuilt from a copy because its elements cannot be replaced in place, and
        	// merged proxies may hash differently.
        	List tmpList = new ArrayList( set );
        	ListIterator i = tmpList.listIterator();
        	while( i.hasNext() )
        		i.set( session.merge( i.next(), fieldsToAccept ) );
        	
        	set.clear();
        	set.addAll( tmpList );
        }
        else if( value instanceof Map )
        {
        	Map map = (Map)value;
        	Object key;
        	
        	for( Iterator i = map.keySet().iterator(); i.hasNext(); )
        	{
        		key = i.next();
        		// Changing a value for an existing key does not change the structure of the map,
        		// so iterating the key set stays valid.
        		map.put( key, session.merge( map.get( key ), fieldsToAccept ) );
        	}
        }
        else if( value.getClass().isArray() )
        {
    		for( int i = 0; i < Array.getLength( value ); i++ )
    			Array.set( value, i, session.merge( Array.get( value, i ), fieldsToAccept ) );
        }
        else
        	descriptor.getWriteMethod().invoke( parent, session.merge( value, fieldsToAccept ) );
    }
    
    private boolean isMergableProperty( PropertyDescriptor descriptor )
    {
    	return this.fieldsToMergeOn.contains( descriptor );
    }
    
    private ReferenceProxy findProxy( Object id, Object t )
    {
    	// Removed and put back so the entry's key becomes the id of the current object.
    	ReferenceProxy proxy = proxyReferences.remove( id );
    	
    	if( proxy != null )
    	{
    		if( t instanceof ReferenceProxy )
    			proxy.setReference( ((ReferenceProxy)t).getReference() );
    		else
    			proxy.setReference( t );
    	}
    	else
    		proxy = createReferenceOf( t );
    
    	proxyReferences.put( id, proxy );
    	
    	return proxy;
    }
    
    private ReferenceProxy createReferenceOf( Object t )
    {
    	if( t instanceof ReferenceProxy )
    		return (ReferenceProxy)t;
    	
    	return ReferenceDynamicProxy.create( t );
    }
    
    private Object getId( Object t )
    {
        // With no @ObjectCacheId getter, the object itself is the id, unwrapped from its proxy.
        if (idMethod == null)
        	if( t instanceof ReferenceProxy )
        		return ((ReferenceProxy)t).getReference();
        	else
        		return t;
        
        try
        {
        	return idMethod.invoke( t );
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException( e );
		}
		catch (InvocationTargetException e)
		{
			throw new RuntimeException( e );
		}
	}
    
    public boolean isCached( Object obj )
    {
		// Checks the raw argument as a key without getId, so it only matches when the id is the
		// object itself.
		return proxyReferences.containsKey( obj );
	}
    
    public void addListener( ObjectCacheListener listener )
    {
		// Identity comparison, so the same listener is registered only once.
		for( WeakReference<ObjectCacheListener> ref : listeners )
		{
			if( ref.get() == listener )
			{
				return;
			}
		}
		
		listeners.add( new WeakReference<ObjectCacheListener>( listener ) );
	}
    
    public void removeListener( ObjectCacheListener listener )
    {
		for( Iterator<WeakReference<ObjectCacheListener>> i = listeners.iterator(); i.hasNext(); )
		{
			WeakReference<ObjectCacheListener> ref = i.next();
			if( ref.get() == listener )
			{
				i.remove();
				return;
			}
		}
	}
    
    public void removeAllListenersExcept( Class... clazzes )
    {
    	List<WeakReference<ObjectCacheListener>> references = this.listeners;
    	for( Iterator<WeakReference<ObjectCacheListener>> i = references.iterator(); i.hasNext(); )
    	{
    		WeakReference<ObjectCacheListener> ref = i.next();
    		boolean keep = false;
    		for( Class clazz : clazzes )
    			if( ref.get().getClass().equals( clazz ) )
    				keep = true;
    		if( !keep )
    			i.remove();
    	}
    }
    
    public void removeAllListeners()
    {
    	this.listeners.clear();
    }
    
    protected void fireAdd( final ReferenceProxy proxy )
    {
    	this.runOnCreationThread( new Runnable(){
    		public void run()
    		{
    			for( Iterator<WeakReference<ObjectCacheListener>> it = listeners.iterator(); it.hasNext(); )
    			{
    				WeakReference<ObjectCacheListener> listener = it.next();
    				if( listener.get() != null )
    					listener.get().added( proxy );
    				else
    					it.remove();
    			}
    		}
    	});
    }
    
    protected void fireRemove( final ReferenceProxy proxy )
    {
    	this.runOnCreationThread( new Runnable(){
    		public void run()
    		{
    			for( Iterator<WeakReference<ObjectCacheListener>> it = listeners.iterator(); it.hasNext(); )
    			{
    				WeakReference<ObjectCacheListener> listener = it.next();
    				if( listener.get() != null )
    					listener.get().removed( proxy );
    				else
    					it.remove();
    			}
    		}
    	});
    }
    
    protected void fireUpdated( final ReferenceProxy proxy  )
    {
    	this.runOnCreationThread( new Runnable(){
    		public void run()
    		{
    			for( Iterator<WeakReference<ObjectCacheListener>> it = listeners.iterator(); it.hasNext(); )
    			{
    				WeakReference<ObjectCacheListener> listener = it.next();
    				if( listener.get() != null )
    					listener.get().updated( proxy );
    				else
    					it.remove();
    			}
    		}
    	});
    }
    
    private void fireProxyReferenceUpdated( final ReferenceProxy proxy )
    {
    	this.runOnCreationThread( new Runnable()
    	{
    		public void run()
    		{
    			proxy.fireReferenceUpdate();
    		}
    	});
    }

	/**
	 * Removes all proxy referenes that are not in the passed in list. (Just passes list to Map.values().retainAll(list))
	 * @param list
	 */
	public void retainAll(List list) {
		// Removes entries whose proxy is not in the list.
		proxyReferences.values().retainAll( list );		
	}

	public void referenceUpdated( Object reference )
	{
		ReferenceProxy proxy = (ReferenceProxy)get( reference );
		if( proxy != null )
			fireUpdated( proxy );		
	}
	
	/**
	 * Listeners are called directly on the thread that built the cache. Calls from any other
	 * thread are queued on the Swing event thread.
	 */
	private void runOnCreationThread( Runnable runnable )
	{
		if( this.creationThread == Thread.currentThread() )
			runnable.run();
		else
			SwingUtilities.invokeLater( runnable );
	}
}
