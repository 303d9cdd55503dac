/*
 * Holds one lazily created instance that reads the group tree through the web manager's group
 * handler and keeps the last tree read in cachedTree. Both getGroupTree variants and
 * getGroupTreeWeb read from the source on every call, overwrite cachedTree and clear the shared
 * changed flag. As a result, getRoot reflects whichever tree was read most recently.
 */
package net.talvomex.rssp.web.actions;

import net.talvomex.rssp.db.EntityNotFoundException;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.web.server.WebManagerSingletonAccessor;

/**
 * this class cache the group tree of the dash system
 * 
 * 
 */
public class GroupTreeCacheManager {

    private Tree cachedTree;
    
    private static boolean isDirty;

    private GroupTreeCacheManager() throws LocalizedException {
        initialize();
    }

    private static GroupTreeCacheManager manager;

    /**
     * Synchronized so that concurrent first calls build only one instance; the constructor reads
     * the tree before the instance is returned.
     */
    public static synchronized GroupTreeCacheManager getInstance()
            throws LocalizedException {
        if (manager == null) {
            manager = new GroupTreeCacheManager();
        }

        return manager;
    }

    public Tree getGroupTree() throws ServiceException {
    	return getTreeFromSource();
    }

    public Tree getGroupTree(User webUser) throws ServiceException {
        return getTreeFromSource(webUser);        
    }
    
    private Tree getTreeFromSource() throws ServiceException {
        cachedTree = WebManagerSingletonAccessor.getInstance()
                .getGroupHandler().readGroupTree(true);
        setTreeChanged(false);
        return cachedTree;
    }
    
    private Tree getTreeFromSource(User webUser) throws ServiceException {
        cachedTree = WebManagerSingletonAccessor.getInstance()
                .getGroupHandler().readGroupTree(webUser);
        setTreeChanged(false);
        return cachedTree;
    }


    public Tree getGroupTreeWeb(User webUser) throws ServiceException,
            EntityNotFoundException {

        /*
         * Get cached tree from source, then clone to make sure the tree used
         * later is not changed.
         */
        Tree groupTree = getTreeFromSource(webUser);
        // Callers receive the result of clone rather than the cachedTree reference itself.
        Tree theTree = (Tree) groupTree.clone();



        return theTree;
    }

    /**
     * The flag is static, so a value set here is seen by every caller, and each read through
     * getTreeFromSource resets it to false.
     */
    public static synchronized void setTreeChanged(boolean b) {
        isDirty = b;
    }

    public boolean isTreeChanged() {
        return isDirty;
    }
    
    /**
     * Before any getGroupTree call, this is the root of the tree read at construction.
     */
    public Group getRoot(){
        return cachedTree.getRoot();
    }

    private void initialize() throws LocalizedException {
        cachedTree = WebManagerSingletonAccessor.getInstance()
                .getGroupHandler().readGroupTree(true);
    }
}
