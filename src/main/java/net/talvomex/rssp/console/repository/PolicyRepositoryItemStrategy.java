/*
 * Adapts the generic repository item strategy to policies. It fetches policy lists and single
 * policies through the remote CommandBroker, supplies the i18n root key and document icons,
 * creates empty Policy items and builds PushPolicyCommand instances for pushing. The sensorType
 * given to the constructor decides whether the table data covers every policy or only those for
 * that role.
 */
package net.talvomex.rssp.console.repository;

import java.util.List;

import javax.swing.Icon;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Policy;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class PolicyRepositoryItemStrategy 
    extends RepositoryItemStrategy
{
    private static final String ROOT_KEY = "PolicyRepositoryItemStrategy";
    
    public PolicyRepositoryItemStrategy( Sensor sensorType )
    {
        super( sensorType, "policy.legacy.repository.policy" );
    }

    /* (non-Javadoc)
     * @see net.talvomex.rssp.console.repository.RepositoryItemStrategy#getTableData(net.talvomex.rssp.console.TabContext)
     */
    public List getTableData( TabContext context ) throws ServiceException 
    {
    	// A null sensorType means no role filter, so every policy is listed; otherwise only the
    	// policies for that role are returned.
    	if ( sensorType == null )
    	{
            CommandBroker broker = (CommandBroker)context.getRemoteObject(CommandBroker.class, true); 
            
            return broker.getAllPolicies();
    	}
    	else
    	{
            CommandBroker broker = (CommandBroker)context.getRemoteObject(CommandBroker.class, true); 
            
            return broker.getPoliciesForRole( sensorType );
    	}
    }
	/* (non-Javadoc)
	 * @see net.talvomex.rssp.console.repository.RepositoryItemStrategy#getRootI18nKey()
	 */
	public String getRootI18nKey() {
		return ROOT_KEY;
	}
	/* (non-Javadoc)
	 * @see net.talvomex.rssp.console.repository.RepositoryItemStrategy#getIcon()
	 */
	public Icon getIcon() {
		// Policies use the document icon at both sizes.
		return ImageManager.getInstance().getSmallIcon( ImageManager.ICON_DOCUMENT );
	}
	/* (non-Javadoc)
	 * @see net.talvomex.rssp.console.repository.RepositoryItemStrategy#getLargeIcon()
	 */
	public Icon getLargeIcon() {
		return ImageManager.getInstance().getLargeIcon( ImageManager.ICON_DOCUMENT );
	}

    /* (non-Javadoc)
     * @see net.talvomex.rssp.console.repository.RepositoryItemStrategy#createPushItemCommand(net.talvomex.rssp.console.TabContext)
     */
    public PushRepositoryItemCommand createPushItemCommand( TabContext context )
    {
        // The push command is tied to the controller that getController returns for this context.
        return new PushPolicyCommand( getController( context ) );
    }
    /* (non-Javadoc)
     * @see net.talvomex.rssp.console.repository.RepositoryItemStrategy#createEmptyRepositoryItem()
     */
    public RepositoryItem createEmptyRepositoryItem() {
    	// A new Policy serves as the blank item for this strategy.
    	return new Policy();
    }
    /* (non-Javadoc)
     * @see net.talvomex.rssp.console.repository.RepositoryItemStrategy#getAppliedItem(net.talvomex.rssp.console.TabContext, net.talvomex.rssp.entity.SensorInfo)
     */
    public RepositoryItem getAppliedItem( TabContext context, SensorInfo sensorInfo ) throws ServiceException
    {
        // A last-pushed policy id of 0 is treated as nothing applied, so null is returned without
        // a remote call; any other id is looked up on the broker.
        if ( sensorInfo.getLastPushedPolicyId().intValue() == 0 )
        {
            return null;
        }
        else
        {
            CommandBroker broker = (CommandBroker)context.getRemoteObject(CommandBroker.class, true); 
            
            return broker.getPolicyFromID( new Integer( sensorInfo.getLastPushedPolicyId().intValue() ));
        }
    }
}
