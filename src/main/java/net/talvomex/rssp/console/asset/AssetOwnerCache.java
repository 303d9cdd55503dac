/*
 * Client-side cache of asset owners loaded through AssetOwnerBroker. It keeps them in a map keyed
 * by owner ID and mirrors them into a shared ListDataModel held only through a weak reference.
 * Each operation runs its broker call as an AsynchronousCall: execute does the remote work, then
 * updateUI or onException adjusts the map and the model, and every path ends by running the
 * caller's Runnable. load fetches from the server only when the last fetch started more than two
 * minutes ago.
 */
package net.talvomex.rssp.console.asset;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import net.talvomex.gui.ListDataModel;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.entity.AssetOwner;
import net.talvomex.rssp.remote.interfaces.AssetOwnerBroker;
import net.talvomex.rssp.security.client.ConsoleRemoteManager;

public class AssetOwnerCache {

    /**
     * Given in milliseconds. Because timestamp starts at 0, the first load always fetches.
     */
    private static final long TIME_TO_LIVE = 120000L; //2 minutes
    //Keep list of objects loaded from server
    Map<Integer,AssetOwner> assetOwners;
    //Keep a WeakReference to the SharedModel
    WeakReference<ListDataModel> listDataModelRef;
    ConsoleRemoteManager remoteManager;
    /**
     * Records when the last fetch started, not when it finished.
     */
    long timestamp;

    public AssetOwnerCache(ConsoleRemoteManager manager) {
        remoteManager = manager;
        assetOwners = new HashMap<Integer,AssetOwner>();
    }
    
    public void load(final Runnable runnable) {
        long now = System.currentTimeMillis();
        // Example: after a fetch started at 1,000,000 ms, a call at 1,100,000 ms gives a
        // difference of 100,000, which is not above 120,000, so only the runnable runs. A call at
        // 1,130,000 ms fetches again.
        if ((now - timestamp) > TIME_TO_LIVE ) {
            //clear the list model
            getListModel().clear();
            //refresh the timestamp
            timestamp = System.currentTimeMillis();
            // The timestamp is set before the call is issued. A second load during the fetch
            // therefore runs its runnable at once against the cleared model.
            AsynchronousCall call = new AsynchronousCall() {
                
                public Object execute() throws Exception {
                    AssetOwnerBroker broker = (AssetOwnerBroker)remoteManager.getRemoteObject( AssetOwnerBroker.class );
                    return broker.find();
                }
                public void updateUI(Object result) {
                    List list = (List)result;
                    // The map is rebuilt from the server list and then copied into whichever
                    // shared model currently exists.
                    initAssetOwnerMap( list );                                 
                    loadSharedModel(getListModel());
                    // On a failed load the timestamp is reset so the next call reloads, and the
                    // callback still runs.
                    runnable.run();
                }
                public void onException(Throwable e) {
                    e.printStackTrace();
                    // Zero makes the next load fetch again regardless of elapsed time.
                    timestamp = 0;
                    runnable.run();
                }
            };
            call.go();        
        } else {
            runnable.run();
        }
    }

    public ListDataModel getListModel() {
        // The model is held only weakly. Once no caller keeps a strong reference, it can be
        // collected, and the next call creates a fresh model filled from the map.
        if (listDataModelRef == null || listDataModelRef.get() == null) {            
            listDataModelRef = new WeakReference<ListDataModel>(new ListDataModel());
            loadSharedModel(listDataModelRef.get());            
        }
        return listDataModelRef.get();
    }
    
    /**
     * The model receives a new list of the map's values, in HashMap iteration order rather than
     * any sorted order.
     */
    private void loadSharedModel( ListDataModel model) {
        if (assetOwners != null) {
            Collection<AssetOwner> owners = assetOwners.values();
            ArrayList list = new ArrayList<AssetOwner>( owners.size() );
            list.addAll( owners );
            model.setList(list);
        }                
    }

    private void initAssetOwnerMap( List list ) {
        // The map is replaced rather than cleared; if two owners share an ID, the later one in the
        // list wins.
        assetOwners = new HashMap<Integer,AssetOwner>();
        Iterator i = list.iterator();
        while( i.hasNext() ) {
            AssetOwner owner = (AssetOwner)i.next();
            assetOwners.put( owner.getAssetOwnerID(), owner );
        }
    }


    //Methods mirror the cache callback interfaces
    public void add(final AssetOwner owner, final Runnable runnable) {
        // An owner with no ID is created on the server. Otherwise, including a null owner, the
        // request goes to update, which only runs the runnable when the owner is null.
        if ( owner != null && owner.getAssetOwnerID() == null ) {
            AsynchronousCall call = new AsynchronousCall() {
                public Object execute() throws Exception {
                    AssetOwnerBroker broker = (AssetOwnerBroker) remoteManager.getRemoteObject( AssetOwnerBroker.class );
                    return broker.create( owner );
                }
                public void updateUI(Object result) {
                    //result contains server initialized object
                    //local may have more change than server
                    AssetOwner newOwner = (AssetOwner)result;
                    // Only the server-assigned ID is copied, and the caller's object is the one
                    // cached and added to the model.
                    owner.setAssetOwnerID( newOwner.getAssetOwnerID() );
                    assetOwners.put( owner.getAssetOwnerID(), owner );
                    // If the shared model has been collected, only the map is updated.
                    if ( listDataModelRef != null && listDataModelRef.get() != null ) {
                        ListDataModel model = listDataModelRef.get();
                        model.add( owner );
                    }
                    runnable.run();
                }
                public void onException(Throwable e) {
                    e.printStackTrace();
                    runnable.run();
                }
            };
            call.go();
        } else {
            //update instead
            update(owner, runnable);
        }
    }    

    public void update(final AssetOwner owner, final Runnable runnable) {
        if (owner != null ) {
            AsynchronousCall call = new AsynchronousCall() {
                public Object execute() throws Exception {
                    AssetOwnerBroker broker = (AssetOwnerBroker) remoteManager.getRemoteObject( AssetOwnerBroker.class );
                    broker.update( owner );
                    return owner;                    
                }
                public void updateUI(Object result) {
                    // The map is updated whether or not the owner already had an entry in it.
                    assetOwners.put( owner.getAssetOwnerID(), owner );
                    if ( listDataModelRef != null && listDataModelRef.get() != null ) {
                        ListDataModel model = listDataModelRef.get();
                        int index = model.indexOf( owner );
                        if ( index != -1 ) {
                            //only add back if it already exists in model
                            model.set( index, owner );
                        }
                    }
                    runnable.run();
                }
                public void onException(Throwable e) {
                    e.printStackTrace();
                    runnable.run();
                }
            };
            call.go();
        } else {
            runnable.run();
        }
    }

    public void delete(final AssetOwner owner, final Runnable runnable) {
        AsynchronousCall call = new AsynchronousCall() {
            public Object execute() throws Exception {
                AssetOwnerBroker broker = (AssetOwnerBroker)remoteManager.getRemoteObject( AssetOwnerBroker.class );
                broker.delete( owner );
                return owner;
            }
            
            public void updateUI(Object result) {
                // The map entry is removed at once, while the model removal is queued with
                // invokeLater. The runnable below therefore runs before the owner leaves the list
                // model.
                AssetOwnerCache.this.assetOwners.remove( owner.getAssetOwnerID() );
                if ( AssetOwnerCache.this.listDataModelRef != null && AssetOwnerCache.this.listDataModelRef.get() != null ) {
                    SwingUtilities.invokeLater( new Runnable() {
                        public void run() {
                            ListDataModel model = AssetOwnerCache.this.listDataModelRef.get();
                            model.remove( owner );                        
                        }
                    });                                    
                }
                runnable.run();
            }
            public void onException(Throwable e) {
                e.printStackTrace();
                runnable.run();
            }
        };
        call.go();
    }

    /**
     * Matches on owner name ignoring case across all cached owners. For example, "Ops" matches a
     * cached "OPS".
     */
    public boolean isDuplicate( String name ) {
        for(Integer key : assetOwners.keySet()) {
            AssetOwner owner = assetOwners.get(key);
            if ( owner.getOwner().equalsIgnoreCase( name )) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first case-insensitive name match in HashMap order, or null when none matches or
     * nothing has been loaded.
     */
    public AssetOwner get( String name) {
        for (AssetOwner owner : assetOwners.values()) {
            if ( owner.getOwner().equalsIgnoreCase( name )) {
                return owner;
            }
        }
        return null;
    }
    
}
