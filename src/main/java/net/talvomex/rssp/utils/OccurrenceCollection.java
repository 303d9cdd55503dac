package net.talvomex.rssp.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 *
 * Implements a collection which keeps track of a duplicate elements contained in a collection.  This collection
 * counts the number of occurrences of that object.
 */
public class OccurrenceCollection implements Collection
{
    /**
     * Holds CollectionContainer wrappers, one for each distinct value, never the raw objects, so
     * size() counts distinct values, not occurrences.
     */
    Collection theOccurrenceCollection = null;
    
    
    /**
     * Constructor for the object; accepts a generic collection, and constructs a new OccurrenceCollection
     * object out of it.
     *
     * @param   regularCollection  A Collection which contains the elements for which an occurrence count is desired.
     * @throws  IllegalArgumentException if the class of the given collection cannot be instantiated
     */
    public OccurrenceCollection(Collection regularCollection)
    {
        //Get a new instance of the collection using the class of the collection passed in (i.e. ArrayList, LinkedList, etc.)
        try
        {
            // The backing collection is a new, empty instance of the argument's own class, so that
            // class needs an accessible no-argument constructor.
            theOccurrenceCollection = (Collection)regularCollection.getClass().newInstance();
        }
        catch(InstantiationException ie)
        {
            throw new IllegalArgumentException(ie.toString());
        }
        catch(IllegalAccessException iae)
        {
            throw new IllegalArgumentException(iae.toString());
        }
        
        //Add the initial contents of the collection
        Iterator i = regularCollection.iterator();
        while(i.hasNext())
        {
            Object o = i.next();
            // Equal elements fold into one container; for example [a, b, a] gives two containers,
            // with a counted 2 and b counted 1.
            add(o);
        }
    }
    
    
    /**
     * Returns the size of this collection
     *
     * @return  The size of the underlying collection (the number of unique elements in this collection)
     */
    public int size()
    {
        return theOccurrenceCollection.size();
    }
    
    
    /**
     * Returns true if the collection is empty, false otherwise
     * @return  true if the collection is empty, false otherwise
     */
    public boolean isEmpty()
    {
        return theOccurrenceCollection.isEmpty();
    }
    
    
    /**
     * Returns true if this collection contains the specified element, otherwise it returns false
     * @param o the element to be searched for
     * @return  true if this collection contains the specified element, otherwise it returns false
     */
    public boolean contains(Object o)
    {
        Iterator occurrenceCollectionIterator = theOccurrenceCollection.iterator();
        boolean foundInUnion = false;
        
        while(occurrenceCollectionIterator.hasNext())
        {
            CollectionContainer container = (CollectionContainer)occurrenceCollectionIterator.next();
            
            // Calls equals on the stored object, so a stored null throws here; a null argument
            // just fails to match.
            if(container.getContainedObject().equals(o))
            {
                return true;
            }
        }
        
        return false;
    }
    
    
    /**
     * Returns the number of times a particular element in the collection occurs.
     * @param obj The object for which an occurence count is desired
     * @return The number of times the given object occurs in this collection.
     */
    public int getOccurrence(Object obj)
    {
        Iterator occurrenceCollectionIterator = theOccurrenceCollection.iterator();
        while(occurrenceCollectionIterator.hasNext())
        {
            CollectionContainer container = (CollectionContainer)occurrenceCollectionIterator.next();
            if(container.getContainedObject().equals(obj))
            {
                return container.getOccurrence();
            }
        }
        
        // Zero means the object is absent; a present object always has at least one occurrence.
        return 0;
    }
    
    
    /**
     * Returns an iterator over the elements of this collection.
     * @return  An iterator over the contents of this collection.
     */
    public Iterator iterator()
    {
        // Yields CollectionContainer wrappers, not the stored objects.
        return theOccurrenceCollection.iterator();
    }
    
    
    /**
     * Returns the containers of this collection as an array.
     */
    public Object[] toArray()
    {
        return theOccurrenceCollection.toArray();
    }
    
    
    /**
     * Returns the containers of this collection as an array.
     * @param a the array
     */
    public Object[] toArray(Object[] a)
    {
        return theOccurrenceCollection.toArray(a);
    }
    
    
    /**
     * Adds a CollectionContainer which stores the given object, and increments the number of occurrences of that object.
     * If the object is not yet in the set, then a new one is placed in the collection.
     *
     * @param  o the Object for which an occurrence count is desired.
     * @return  true (as per the general contract of the Collection.add method).
     */
    public boolean add(Object o)
    {
        // Linear search, so building the collection from n elements takes O(n squared)
        // comparisons.
        Iterator i = theOccurrenceCollection.iterator();
        while(i.hasNext())
        {
            CollectionContainer container = (CollectionContainer)i.next();
            if(container.getContainedObject().equals(o))
            {
                // An existing value only has its count raised; the backing collection does not
                // grow.
                container.incrementOccurence();
                return true;
            }
        }
        
        //If we get here, then there was no same object in the collection
        theOccurrenceCollection.add(new CollectionContainer(o));
        
        return true;
        
    }
    
    
    /**
     * Removes the container holding a particular object, together with its occurrence count, based on whether the
     * objects are equal (o1.equals(o2)).
     * @param  o - the Object to be removed from this collection
     * @return  true if o was found and removed, otherwise it returns false
     */
    public boolean remove(Object o)
    {
        Iterator i = theOccurrenceCollection.iterator();
        while(i.hasNext())
        {
            CollectionContainer container = (CollectionContainer)i.next();
            if(container.getContainedObject().equals(o))
            {
                // Drops the whole container with all its occurrences, not one occurrence. The loop
                // returns right after, before the iterator can see the change.
                theOccurrenceCollection.remove(container);
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * Returns true if this collection contains all of the elements in the specified collection.
     * Note that the same objects must appear in both collections, but not necesarily the same occurrences
     *
     * @param  c - the collection to be checked for containment in this collection.
     * @return  true if this collection contains all of the elements in the specified collection, otherwise it returns false
     */
    public boolean containsAll(Collection c)
    {
        Iterator cIterator = c.iterator();
        while(cIterator.hasNext())
        {
            Object o = cIterator.next();
            Iterator i = theOccurrenceCollection.iterator();
            boolean foundInCollection = false;
            
            while(i.hasNext())
            {
                CollectionContainer container = (CollectionContainer)i.next();
                if(container.getContainedObject().equals(o))
                {
                    foundInCollection = true;
                    break;
                }
            }
            
            if(!foundInCollection)
            {
                return false;
            }
            
        }
        return true;
    }
    
    
    /**
     * Adds all of the elements in the specifed collection, and increases counts of the number of occurrences of those objects
     * which were already in this collection.
     *
     * @param  c the collection from which the objects are added
     * @return  true (per the general contract of the Collection.addAll method).
     */
    public boolean addAll(Collection c)
    {
        Iterator cIter = c.iterator();
        while(cIter.hasNext())
        {
            Object o = cIter.next();
            add(o);
        }
        return true;
    }
    
    
    /**
     * Removes every object in the specified collection from this collection, as by remove(Object).

     * @param  c - The collection with objects to be removed from this collection
     * @return  (always returns true)
     */
    public boolean removeAll(Collection c)
    {
        Iterator cIter = c.iterator();
        while(cIter.hasNext())
        {
            Object o = cIter.next();
            remove(o);
        }
        return true;
    }
    
    
    /**
     * Retains only the elelements in this collection that are contained in the specified collection.  Elements from this collection that
     * are not contained within collection c are removed.
     *
     * @param c The collection containing the objects to be retained
     * @return  (always returns true)
     */
    public boolean retainAll(Collection c)
    {
        Iterator i = theOccurrenceCollection.iterator();
        ArrayList objectsToRemove = new ArrayList();
        
        while(i.hasNext())
        {
            CollectionContainer container = (CollectionContainer)i.next();
            // Asks c about the unwrapped object, not the container.
            if(!c.contains(container.getContainedObject()))
            {
                objectsToRemove.add(container);
            }
        }
        
        // Removal happens after the loop so the backing collection is not changed while it is
        // being iterated.
        theOccurrenceCollection.removeAll(objectsToRemove);
        
        return true;
    }
    
    
    /**
     * Removes all objects from this collection
     */
    public void clear()
    {
        theOccurrenceCollection.clear();
    }
    
    
    /**
     * Tests this collection for equality with another object. Specifically, two occurrence collections are considered equal
     * if and only if they have the same number of objects in the same order, and the corresponding objects are equal.
     *
     * This implementation is somewhat expensive, since it creates two iterators
     *
     * @param  o - The object to be tested for equality
     * @return   true if the two objects are equal; false otherwise.
     */
    public boolean equals(Object o)
    {
        Iterator thisIterator = this.iterator();
        
        try
        {
            // A non-OccurrenceCollection argument makes this cast throw, which returns false; a
            // null argument throws NullPointerException from iterator() instead.
            Iterator otherIterator = ((OccurrenceCollection)o).iterator();
            
            while(thisIterator.hasNext())
            {
                if(otherIterator.hasNext() == false)
                {
                    return false;
                }
                CollectionContainer thisContainer = (CollectionContainer)thisIterator.next();
                CollectionContainer otherContainer = (CollectionContainer)otherIterator.next();
                
                Object thisObject = thisContainer.getContainedObject();
                Object otherObject = otherContainer.getContainedObject();
                // Order counts, so the same values with the same counts in a different order
                // compare unequal.
                if(thisObject.equals(otherObject) && (thisContainer.getOccurrence() == otherContainer.getOccurrence()) )
                {
                    continue;
                }
                else
                {
                    return false;
                }
            }
            // Equal only when both sides run out together; extra elements on the other side mean
            // unequal.
            return !otherIterator.hasNext();
        }
        catch(ClassCastException cce)
        {
            return false;
        }
    }
    
    
    /**
     * Returns the hash code value for this collection. The hash code is defined to be the sum of the hashcode of each
     * element plus the number of occurrences of that element.
     *
     * @return   the hash code value for this collection.
     */
    public int hashCode()
    {
        Iterator i1 = this.iterator();
        
        int hashCode = 0;
        while(i1.hasNext())
        {
            CollectionContainer cc = (CollectionContainer)i1.next();
            // For example, "x" seen 3 times adds 3 + "x".hashCode(). Summing ignores order, so
            // collections equal by equals always get the same hash.
            hashCode += cc.getOccurrence() + cc.getContainedObject().hashCode();
        }
        return hashCode;
    }
    
    
    public void displayContainerCollectionContents()
    {
        Iterator i = theOccurrenceCollection.iterator();
        int j = 1;
        
        while(i.hasNext())
        {
            CollectionContainer c = (CollectionContainer)i.next();
            
            Object containedObject = c.getContainedObject();
            System.out.println("\t=== Item " + j++ + " contains [" + containedObject.getClass().getName() + "] (" + containedObject + "); " + c.getOccurrence() + " occurrences");
        }
    }
}
