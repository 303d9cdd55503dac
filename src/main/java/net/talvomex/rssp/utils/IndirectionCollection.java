package net.talvomex.rssp.utils;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * A view of a collection of V that shows, for each element, what the getter gets from it.
 * Removal through the iterator removes from the underlying collection.
 */
public class IndirectionCollection<T, V> extends AbstractCollection<T>
{
    private final Collection<V> collection;
    private final IndirectionCollectionGetter<T, V> getter;

    public IndirectionCollection(Collection<V> collection, IndirectionCollectionGetter<T, V> getter)
    {
        this.collection = collection;
        this.getter = getter;
    }

    public Iterator<T> iterator()
    {
        final Iterator<V> inner = collection.iterator();
        return new Iterator<T>()
        {
            public boolean hasNext()
            {
                return inner.hasNext();
            }

            public T next()
            {
                return getter.get(inner.next());
            }

            public void remove()
            {
                inner.remove();
            }
        };
    }

    public int size()
    {
        return collection.size();
    }
}
