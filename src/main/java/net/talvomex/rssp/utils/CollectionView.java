/*
 * Live filtered view over another collection. Iteration skips elements the filter rejects, size
 * counts the remaining ones by walking the view, and add passes only filter-accepted objects
 * through.
 */
package net.talvomex.rssp.utils;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

class CollectionView<T> extends AbstractCollection<T> {

	/**
	 * Wraps the look-ahead element so that an accepted null can be told apart from having nothing
	 * cached.
	 */
	private static class Reference<T> {
		private Reference (T ref) {
			this.ref = ref;
		}
		private T ref;
	}

	private static class IteratorImpl<E> implements Iterator<E> {

		private Iterator<E> underlyingIter;
		private CollectionViewFilter filter;
		private Reference<E> next = null;
		private boolean canRemove = false;

		private IteratorImpl(CollectionView<E> view) {
			this.underlyingIter = view.underlying.iterator();
			this.filter = view.filter;
		}

		public boolean hasNext() {
			// Pulls underlying elements until one passes the filter. A cached element stops the
			// loop, so repeated hasNext calls don't skip elements.
			while (underlyingIter.hasNext() && next == null) {
				E t = underlyingIter.next();
				if (filter.filter(t)) {
					next = new Reference<E>(t);
				}
			}
			return next != null;
		}

		public E next() {
			if (this.next == null && !hasNext()) {
				throw new NoSuchElementException();
			}

			E ret = this.next.ref;
			// Allows remove once per call to next.
			canRemove = true;
			this.next = null;
			return ret;
		}

		public void remove() {
			if (canRemove) {
				this.underlyingIter.remove();
				canRemove = false;
			} else {
				throw new IllegalStateException();
			}
		}
	}

	private CollectionViewFilter filter;
	private Collection<T> underlying;

	CollectionView(Collection<T> underlying, CollectionViewFilter filter) {
		this.underlying = underlying;
		this.filter = filter;
	}

	@Override
	public int size() {
		return countElements();
	}

	@Override
	public Iterator<T> iterator() {
		return new IteratorImpl<T>(this);
	}

	@Override
	public boolean add(T o) {
		// Rejecting here keeps every added object visible in the view.
		if( !filter.filter( o)) {
			throw new IllegalArgumentException( "Object would not be visible in view: " + o);
		}
		return underlying.add(o);
	}


	/**
	 * Takes time linear in the underlying collection's size on every size() call.
	 */
	private int countElements() {
		int ret = 0;
		for(T o : this) {
			ret++;
		}
		return ret;
	}

}
