/*
 * A BundleException that also carries the IndexMemento involved, so a handler can inspect the
 * object that failed.
 */
package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.entity.IndexMemento;
import net.talvomex.util.BundleException;
import net.talvomex.util.BundleMessage;

public class IndexMementoException extends BundleException {

    /**
     * Each constructor sets this after the super call; it stays null only if the caller passed
     * null.
     */
    private IndexMemento memento = null;

	public IndexMementoException(BundleMessage bundleMessage, IndexMemento memento) {
		super(bundleMessage);
        this.memento = memento;
	}

	public IndexMementoException(BundleMessage bundleMessage, Throwable t, IndexMemento memento) {
		super(bundleMessage, t);
        this.memento = memento;
	}

	public IndexMementoException(BundleMessage bundleMessage, BundleException bundleException, IndexMemento memento) {
		super(bundleMessage, bundleException);
        this.memento = memento;
	}

	/**
	 * Returns the memento reference given at construction, not a copy.
	 */
	public IndexMemento getMemento() {
		return memento;
	}
}
