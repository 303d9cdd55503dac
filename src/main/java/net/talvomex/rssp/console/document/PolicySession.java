package net.talvomex.rssp.console.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talvomex.cpe.CpePanel;
import net.talvomex.rssp.console.AsynchronousTransaction;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.SiteMemento;

/**
 * Keeps one SitePolicySession per site and tells listeners when sessions are created or disposed.
 * Not thread safe; several methods must run on the creating thread.
 */
public class PolicySession {

	// The value of this map will never be null in any of the public methods
	protected Map<SiteMemento, SitePolicySession> siteSessions = new HashMap<SiteMemento, SitePolicySession>();
	protected List<SitePolicySessionListener> listeners = new ArrayList<SitePolicySessionListener>();
	/**
	 * Captured at construction and handed to each site session for thread checks.
	 */
	protected Thread creationThread;
	
	private AsynchronousTransaction currentTransaction;
	private DocumentTreeController documentTreeController;

	public PolicySession() {
		this.creationThread = Thread.currentThread();
	}
	/**
     * Constructor that takes the tree controller object that contained
     * the nav panel, if applicable. This would be null if a dialog created
     * the edit panel with no nav panel.
     * 
     * @param documentTreeController
     */
    public PolicySession(DocumentTreeController documentTreeController) {
        this.documentTreeController = documentTreeController;
		this.creationThread = Thread.currentThread();
    }
	
    public DocumentTreeController getDocumentTreeController() {
        return documentTreeController;
    }
    
	/**
	 * Note, this will return a non-null value representing the current state of
	 * affairs so callers should never keep a reference to an old site policy session
	 * call this method whenever the current site policy session is required.
	 * 
	 * @param siteMemento the site memento identifying the site to interact with.
	 * @return the site policy session on the site identified
	 */
	public SitePolicySession getSitePolicySession(SiteMemento siteMemento) {
		SitePolicySession sitePolicySession = this.siteSessions.get(siteMemento);
		if (sitePolicySession == null) {
			// A null memento yields a NullSitePolicySession that is cached under the null key but
			// never announced to listeners.
			sitePolicySession = createSitePolicySession(siteMemento);
			this.siteSessions.put(siteMemento, sitePolicySession);
		} 
		return sitePolicySession;
	}
	
	public void addSitePolicySessionListener(SitePolicySessionListener listener) {
		// Duplicate registrations are ignored, so each listener is notified once per event.
		if (listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
	}
	
	private void fireSitePolicySessionAdded(SitePolicySession sitePolicySession) {
		for (SitePolicySessionListener listener : listeners) {
			listener.siteSessionAdded(sitePolicySession);
		}
	}
	
	private void fireSitePolicySessionRemoved(SitePolicySession sitePolicySession) {
		for (SitePolicySessionListener listener : listeners) {
			listener.siteSessionRemoved(sitePolicySession);
		}
	}
	
	/**
	 * Creates a new site policy session.
	 */
	private SitePolicySession createSitePolicySession(SiteMemento siteMemento) {
		if (siteMemento == null) {
			return new NullSitePolicySession();
		}
		SitePolicySession sitePolicySession = new SitePolicySession(siteMemento, this.creationThread, this);
		fireSitePolicySessionAdded(sitePolicySession);
		return sitePolicySession;
	}

	/**
     * Gets the current, active transaction, or a new empty transaction
     * if there is none or the current one has finished.
     * 
     * @param context The context in which the transaction is running
     * @return The transaction
     */
    public AsynchronousTransaction getCurrentTransaction(TabContext context) {
        // A finished transaction is replaced, so callers never get one that has already completed.
        if (currentTransaction == null ||
                currentTransaction.isFinished()) {
            // Reset the current transaction
            currentTransaction = AsynchronousTransaction.createEmptyTransaction(context);
        }
        return currentTransaction;
    }

    /**
     * Sets the currently active transaction.
     * 
     * @param asynchronousTransaction
     */
    public void setCurrentTransacton(AsynchronousTransaction asynchronousTransaction) {
        this.currentTransaction = asynchronousTransaction;
    }

	public void assertOnCreationThread() {
		PolicySession.assertOnCreationThread(this.creationThread);
	}

	public static void assertOnCreationThread(Thread theCreationThread) {
		if (theCreationThread != Thread.currentThread()) {
			// Fails fast on a call from any other thread rather than letting shared state be
			// corrupted.
			throw new RuntimeException("This method is not thread safe so you must call it from thread " + theCreationThread.getName() +
					", but it was called from thread " + Thread.currentThread().getName() + ". If you see this message, you are misusing this class.");
		}
	}

	public void dispose() {
		assertOnCreationThread();
		Collection<SitePolicySession> sessions = this.siteSessions.values();
    	for (SitePolicySession sitePolicySession : sessions) {
			sitePolicySession.dispose();
			// Listeners are told after each session is disposed; the map is cleared only once the
			// loop ends, to avoid changing it while iterating.
			fireSitePolicySessionRemoved(sitePolicySession);
		}
    	this.siteSessions.clear();
	}
	
	public void dispose(SiteMemento siteMemento) {
		if (this.siteSessions.containsKey(siteMemento)) {
			// The key is known to be present here, so this lookup never creates a new session.
			SitePolicySession sitePolicySession = getSitePolicySession(siteMemento);
			sitePolicySession.dispose();
			this.siteSessions.remove(siteMemento);
			// Removed from the map before listeners hear of it, so they see the session already
			// gone.
			fireSitePolicySessionRemoved(sitePolicySession);
		}
	}

	/**
	 * Gets the global panels that are dirty and have unsaved changes
	 * @return the panels
	 */
	public Collection<CpePanel> getDirtyGlobalPanels() {
		Collection<CpePanel> dirtyGlobalPanels = new ArrayList<CpePanel>();
		Collection<SitePolicySession> sessions = this.siteSessions.values();
		for (SitePolicySession sitePolicySession : sessions) {
			dirtyGlobalPanels.addAll(sitePolicySession.getDirtyGlobalPanels());
		}
		return dirtyGlobalPanels;
	}
}
