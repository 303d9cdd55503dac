package net.talvomex.rssp.utils;

import java.util.Collection;
import java.util.Collections;

/**
 *Static class containing helper utility methods for operating on collections
 */
public class CollectionUtil {

	/**
	 * Provides a view on Collection, parametrized by filter.
	 * All changes to underlying collection will be reflected in the view , and conversely addition to view will cause
	 * addition to underlying collection. WARNING: removal of items in the view (via iterator) may result in removal of
	 * elements in underlying collection. Collection is not synchronized
	 * @param collection underlying collection to  create  view on
	 * @param filter instance of {@link CollectionViewFilter} which decides which objects will be part of view
	 * @param <T> type of collection
	 * @return view into collection, not reflecting any additions of objects that not satisfying given filter
	 */
	public static <T> Collection<T> collectionView(Collection<T> collection, CollectionViewFilter filter) {
		return new CollectionView<T>(collection,filter);
	}

	/**
	 * Provides indirected view of underlying collection of objects of type V, indirection to objects of type T
	 * defined by <code>getter</code> instance. Collection is not synchronized.
	 * @param collection
	 * @param getter
	 * @param <T> type for the object visible in collection
	 * @param <V> underlying collection
	 * @return new collection that provides access to objects of type T indirectly from underlying collection of objects
	 * of type V
	 */
	public static <T,V> Collection<T> indirectCollection(Collection<V> collection, IndirectionCollectionGetter<T,V> getter) {
		return new IndirectionCollection<T, V>(collection,getter);
	}


	/**
	 * Clones collection
	 * @param c collection to be cloned
	 * @param <T> type of collection
	 * @return new of the same type as source and with same content, created by calling default public constructor
	 * reflectively on collection class specified in method argument
	 */
	public static <T> Collection<T> clone(Collection<T> c){

		Collection<T> newCollection = null;
		try {
			// Needs a public no-argument constructor on the runtime class; if it is missing, null
			// is returned instead of an exception being thrown.
			newCollection = (Collection) c.getClass().newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
		newCollection.addAll(c);
		return newCollection;
	}



	/**
	 * Simple widening converter from typesafe array to typesafe collection.
	 * @param c destination collection
	 * @param objects elements to add to <code>c</code>
	 * @param <T> A type assignable to <code>c</code>
	 * @return <code>c</code>
	 */
	public static <T> Collection<? super T> addAll(Collection<? super T> c, T ... objects) {
		// A null varargs array leaves c unchanged.
		if (objects != null) {
			Collections.addAll(c, objects);
		}
		return c;
	}

	public static boolean equals(Collection c1, Collection c2) {
		// Two null collections compare as not equal.
		if (c1 == null && c2 == null) 
			return false;
		if (c1 == null && c2 != null || c1 != null && c2 == null)
			return false;
		// Requires c2's class to be the same as, or a subtype of, c1's class, so the result can
		// depend on argument order.
		if (!c1.getClass().isAssignableFrom(c2.getClass())) 
			return false;
		return c1.equals(c2);
	}

	public static Collection intersection(Collection c1, Collection c2) {
		Collection intersection;
		try {
			// The result has c1's runtime class, so a Set input yields a Set without duplicates.
			intersection = (Collection) c1.getClass().newInstance();
		} catch (InstantiationException ie) {
			throw new IllegalArgumentException(ie.toString());
		} catch (IllegalAccessException iae) {
			throw new IllegalArgumentException(iae.toString());
		}
		
		intersection.addAll(c1);
		intersection.retainAll(c2);
		
		return intersection;
	}

	public static Collection union(Collection c1, Collection c2) {
		Collection union;
		try {
			union = (Collection) c1.getClass().newInstance();
		} catch (InstantiationException ie) {
			throw new IllegalArgumentException(ie.toString());
		} catch (IllegalAccessException iae) {
			throw new IllegalArgumentException(iae.toString());
		}
		
		union.addAll(c1);
		// Removing c2's elements first means shared elements end up as c2's instances.
		union.removeAll(c2);
		union.addAll(c2);
		
		return union;
	}
	
	public static void displayCollectionContents(Collection c) {
		int j = 1;
		for (Object o : c) {
			// A null element throws here because getClass is called on it.
			System.out.println("\t=== Item "+j+++" contains ["+o.getClass().getName()+"]; "+o);
		}
	}
}
