/*
 * Keeps a tree node's child nodes in step with child data that may load asynchronously. expand
 * queues the caller's callback and either starts one load through the node or, when children are
 * already loaded, refreshes at once. On success the data is stored, the child nodes are diffed
 * against the expected child objects with matching tree-model events, and the queue is drained; on
 * error the queue is drained with the error instead. The isLoading flag and the callback list are
 * shared between expand and the load callbacks.
 */
package net.talvomex.rssp.console.document;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;

import net.talvomex.rssp.console.DefaultSPTreeModel;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.utils.AsynchronousCallback;

public class AsynchronousNodeHelper {
    private AsynchronousLoadingNode node;
    /**
     * Callbacks waiting for the next completion; each one is called once and then dropped.
     */
    private List<AsynchronousCallback> callbacks;

    private boolean isLoading;


    public AsynchronousNodeHelper(AsynchronousLoadingNode node) {
        this.node = node;
        this.callbacks = new ArrayList<AsynchronousCallback> ();
    }

    @SuppressWarnings("unchecked")
    public void expand(final DefaultSPTreeModel model, AsynchronousCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
        // A load already in flight will notify the queued callback, so no second load starts.
        if (isLoading) {
            return;
        }

        if (!node.areChildrenLoaded()) {
            // Set before loadChildren is called, so any expand made while the load runs only
            // queues its callback.
            isLoading = true;

            node.loadChildren(new AsynchronousCallback() {
                public void dataLoaded(Object data) {
                    updateAndNotify(data, model);
                    // Cleared once the load finishes, on success here or in error(), so a later
                    // expand can load again.
                    isLoading = false;
                }
                public void error(Throwable t) {
                    isLoading = false;
                    node.showError(t);
                    // The list is copied and cleared before notifying, so a callback that calls
                    // expand again adds to the emptied list and not to the one being iterated.
                    List<AsynchronousCallback> callbacksToNotify = new ArrayList<AsynchronousCallback> (callbacks);
                    callbacks.clear();
                    for (AsynchronousCallback queued : callbacksToNotify) {
                        queued.error(t);
                    }
                }
            });
        } else {
            // Children are already loaded, so refresh from the node's current data and notify
            // synchronously.
            updateAndNotify(node.getChildData(), model);
        }
    }

    @SuppressWarnings("unchecked")
    private void updateAndNotify(Object data, DefaultSPTreeModel model) {
        // It's okay if they returned the same object..we'll just update
        // and refresh
        if (data != node.getChildData()) {
            // This is an identity check, so an equal but distinct object still replaces the node's
            // data.
            node.updateModel(data);
        }

        // Regardless, update our children
        updateChildren(model);

        List<AsynchronousCallback> callbacksToNotify = new ArrayList<AsynchronousCallback> (callbacks);
        callbacks.clear();
        for (AsynchronousCallback callback : callbacksToNotify) {
            callback.dataLoaded(data);
        }
    }
    
    /**
     * Diffs by user object with contains, so equals decides what matches. With current nodes for
     * A, B and C and expected objects B, C and D, the node for A is removed, a node for D is
     * appended, and the nodes for B and C are left untouched.
     */
    @SuppressWarnings("unchecked")
    private void updateChildren(DefaultSPTreeModel model) {
        // figure out what to remove
        Collection expectedChildObjects = node.getExpectedChildObjects();
        Collection<ManagedObject> currentChildNodes = node.getCurrentChildNodes();

        List currentChildUserObjects = new ArrayList();
        List<ManagedObject> userNodesToRemove = new ArrayList<ManagedObject>();
        
        for (ManagedObject childNode : currentChildNodes) {
            if (!expectedChildObjects.contains(childNode.getUserObject())) {
                 userNodesToRemove.add(childNode);
            } else {
                currentChildUserObjects.add(childNode.getUserObject());
            }            
        }

        // Remove the appropriate child nodes
        removeNodes(node.getCurrentNode(), userNodesToRemove, model);

        List userObjectsToAdd = new ArrayList();
        for (Object expectedChildObject : expectedChildObjects) {
            if (!currentChildUserObjects.contains(expectedChildObject)) {
                userObjectsToAdd.add(expectedChildObject);
            }
        }

        // Add the appropriate child nodes
        addNodes(node.getCurrentNode(), userObjectsToAdd, model);
    }


    /**
     * Indexes are taken before any node is removed, because the event describes positions in the
     * old child list, and they are then sorted ascending.
     */
    private void removeNodes(ManagedObject currentNode, List<ManagedObject> nodesToRemove,
                               DefaultTreeModel treeModel) {
        if (nodesToRemove.isEmpty()) {
            return;
        }

        int[] removedIndicies = new int[nodesToRemove.size()];
        int i = 0;
        for (Iterator it = nodesToRemove.iterator(); it.hasNext();) {
            ManagedObject managedObject = (ManagedObject)it.next();
            removedIndicies[i] = currentNode.indexOf(managedObject);
            i++;
        }
        Arrays.sort(removedIndicies);

        for (Iterator it = nodesToRemove.iterator(); it.hasNext();) {
            ManagedObject managedObject = (ManagedObject)it.next();
            currentNode.remove(managedObject);
        }

        treeModel.nodesWereRemoved(currentNode, removedIndicies, nodesToRemove.toArray());
    }

    /**
     * New nodes are appended before they are located, so the indexes are positions in the final
     * child list: three existing children plus two new ones give indexes 3 and 4.
     */
    private void addNodes(ManagedObject currentNode, List<Object> userObjectsToAdd,
                            DefaultSPTreeModel treeModel) {
        if (userObjectsToAdd.isEmpty()) {
            return;
        }


        for (Object userObject : userObjectsToAdd) {
            currentNode.add(node.createNodeFor(userObject));
        }
        int[] insertedIndicies = new int[userObjectsToAdd.size()];
        int i = 0;
        for (Object userObject : userObjectsToAdd) {
            ManagedObject managedObject;

            managedObject = treeModel.getManagedObjectFor(userObject, currentNode);

            insertedIndicies[i] = currentNode.indexOf(managedObject);
            i++;
        }
        Arrays.sort(insertedIndicies);

        treeModel.nodesWereInserted(currentNode, insertedIndicies);
    }
}
