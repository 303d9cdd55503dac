/*
 * Carries a list of hosts dragged from a site tree node and imports them into a group node when
 * they are dropped there. The source is kept as its user object and site and is resolved back to a
 * managed object through the tree controller whenever it is needed. An import checks the target's
 * host import conditions, then sends the hosts in batches on a foxtrot worker while a progress
 * dialog shows the count and allows cancelling. Each batch is moved out of the source group when
 * the drag was a move from another group, and is otherwise added to the target.
 */
package net.talvomex.rssp.console.asset;

import foxtrot.Task;
import foxtrot.Worker;

import java.awt.Frame;
import java.awt.dnd.DnDConstants;
import java.util.ArrayList;
import java.util.List;

import net.talvomex.gui.DefaultProgressDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.GenericTreeController;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ImportVisitor;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.ObjectTransferMemento;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.SiteTreeTransferHandler;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class AssetTransferMemento extends ObjectTransferMemento implements ImportVisitor
{
    /**
     * The source node's user object; getSourceObject resolves it back to a managed object in the
     * tree.
     */
    private Object userObject;

    public AssetTransferMemento(ManagedObject selectedManagedObject, List hosts )
    {
        super(hosts, selectedManagedObject.getSiteNode().getSiteMemento());
        this.userObject = selectedManagedObject.getUserObject();
    }
    
    public List getHosts()
    {
        return (List) getObject();
    }
    /**
     * Appends the hosts from beginInclusive up to endExclusive, stopping early at the end of the
     * host list, and returns the list it was given. For 25 hosts, a call with 20 and 30 appends
     * indexes 20 to 24.
     */
    public List getHosts(List list, int beginInclusive, int endExclusive  )
    {
        for( int i = beginInclusive; i < endExclusive && i < getHosts().size(); i ++ )
            list.add(getHosts().get(i));
        
        return list;
    }
    
    public ManagedObject getSourceObject(GenericTreeController treeController )
    {
        return treeController.getManagedObjectFor(userObject,getSiteMemento());
    }
    
    public boolean isImportable(ManagedObject target)
    {
        // Only group nodes accept hosts; importInto applies the same test.
        return (target instanceof GroupNode);
    }
    
    public boolean importInto(ManagedObject target, SiteTreeTransferHandler transferHandler) throws Exception
    {
        if( target instanceof GroupNode )
        {
            GroupNode groupNode = (GroupNode) target;
            ManagedObject source = getSourceObject(transferHandler.treeController);
            // Runs before any host is sent and before the progress dialog is shown.
            groupNode.checkHostImportConditions(source);
            List hosts = getHosts();
            
            if( hosts != null )
                doHostImport(groupNode,transferHandler);
            
           
            // The target is selected afterwards, even when the host list is null and nothing was
            // sent.
            transferHandler.treeController.setSelectedNode(groupNode);
            return true;
        }
        else
        {
            return false;
        }
    }
    
    private void doHostImport(final GroupNode target, final SiteTreeTransferHandler transferHandler) throws Exception
    {
        // Final so the anonymous task can read it; it fixes both the loop bound and the progress
        // maximum at the host count when the import starts.
        final Integer total = new Integer(getHosts().size());
        
        final DefaultProgressDialog monitor = new DefaultProgressDialog((Frame) transferHandler.context.getMainWindow());
        
        try
        {
       
            monitor.setTitle(  I18n.getInstance().getI18n( "GroupTreeTransferHandler.import.host.title" ));
            monitor.setMaximum( total );
            monitor.pack();
            monitor.setVisible(true);
            
            // foxtrot's Worker.post runs the task off the event thread while events keep being
            // dispatched, and returns only when the task ends, so the outer finally runs after the
            // whole import.
            Worker.post(new Task()
            {
                public Object run() throws Exception
                {
                    try
                    {
                        // Hosts go to the server ten at a time. With 25 hosts the batches start at
                        // 0, 10 and 20, and the progress reads 10, 20 and 25.
                        int stepSize = 10;
                        ArrayList list = new ArrayList(stepSize);
                        
                        // Cancel is checked only between batches, so a batch already sent stays
                        // sent.
                        for( int i = 0; i < total.intValue() && !monitor.isCanceled(); i += stepSize )
                        {
                            List hosts = getHosts(list,i,i+stepSize);
                            
                            ManagedObject managedObject = getSourceObject( transferHandler.treeController );
                            boolean isNotTheSameGroup = !target.getGroup().equals(managedObject.getUserObject());
                             
                            // Moves only when the drag was a move from a group other than the
                            // target. Copies, drags from non-group nodes and drops onto the source
                            // group itself add the hosts instead.
                            if( isNotTheSameGroup && managedObject.isGroup() && transferHandler.getDragSourceAction() == DnDConstants.ACTION_MOVE  )
                            {
                                moveHostsFromGroup(transferHandler.context,managedObject,target,transferHandler.treeController.isRecursionOn(),false,hosts);
                            }
                            else
                            {
                                addHostsToGroup(transferHandler.context,target,hosts);
                            }
                            
                            // This clears the old hosts from the list.
                            list.clear();
                            
                            String note = I18n.getInstance().format("GroupingTreeTransferHandler.savingHostMessage", new Object[]{ new Integer(Math.min(i+stepSize,total.intValue())), total });
                            monitor.setProgressText(note);
                            // Progress is capped at the total because the last batch can be short.
                            monitor.setProgress(Math.min(i+stepSize,total.intValue()));
                        }
                    }
                    
                    finally
                    {
                        // Hides the dialog even when a batch throws.
                        monitor.setVisible(false);
                    }
                    
                    return null;
                }
            });
        }
        finally
        {
            // Resets the handler's drag source action to -1 whether the import finishes or throws.
            transferHandler.setDragSourceAction(-1);
        }
    }
    
    
    private void moveHostsFromGroup(TabContext context, ManagedObject sourceManagedObject, GroupNode target, boolean recursionOn,boolean deleteAll, List hosts) throws ServiceException
    {
        SiteMemento site = target.getSiteNode().getSiteMemento();
        Group sourceGroup = ((GroupNode) sourceManagedObject).getGroup();
        
        // The business model decides which hosts leave the source group; only a non-empty result
        // is sent to the broker as a move into the target.
        List deleteTheseGroupsFromTheseHosts = context.getAppBusinessModel().delete(site,sourceGroup,hosts,recursionOn,deleteAll);
        if( !deleteTheseGroupsFromTheseHosts.isEmpty())
        {
            GroupBroker broker = (GroupBroker) context.getRemoteObject(GroupBroker.class,true);
            broker.moveHostsToGroup(target.getGroup(),deleteTheseGroupsFromTheseHosts);
        }
    }
    
    
    private void addHostsToGroup(TabContext context, GroupNode target, List sourceHosts) throws ServiceException
    {
        GroupBroker broker = (GroupBroker) context.getRemoteObject(GroupBroker.class,true);
        broker.addHostsToGroup(target.getGroup(),sourceHosts);
    }
    
}
