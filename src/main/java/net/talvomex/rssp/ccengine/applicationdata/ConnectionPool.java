/*
 * Tracks which IssComponent objects hold a control channel, using one shared instance. Holders go
 * in a main list capped at m_iMaxNumberOfConnections. Once that list is full, action requests
 * alone can use a small reserve list capped at m_iConnectionReserverdForJobs. releaseConnection
 * removes the component from whichever list holds it. Every take and release refreshes the
 * registered ConnectionPoolDialog when one is set, and update pushes one component's status row to
 * that dialog. A separate waiting list records components that found no free channel.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.util.Vector;

// the ConnectionPool is a singleton
//Before taking one control channel from the pool, always call:
// if( !ConnectionPool.getInstance().hasConnectionAvailable() )
// {//add the IssComponent into a waitingList
//     ConnectionPool.getInstance().addToWaitingList(theSensorConn) ;
//
//    return ;
//}
//
//After taking one control channel from the pool, always call:
//ConnectionPool.getInstance().takeOneConnection(this.theSensorConn) ;

//After releasing one control channel from the pool, always call:
//ConnectionPool.getInstance().releaseConnection(this.theSensorConn) ;
class ConnectionPool
{
    /**
     * Created eagerly and returned by getInstance; the static helpers availableConnections,
     * setDialog and update all work on this instance.
     */
    private static final ConnectionPool thePool = new ConnectionPool();

    private int m_iMaxNumberOfConnections = 20;
    
    /**
     * Size of the reserve that only CONNECTION_TYPE_ACTION requests may use, and only while the
     * main list is full; with the defaults 20 and 5, action requests 21 to 25 still get a slot.
     */
    private int m_iConnectionReserverdForJobs = 5 ;
    public void setMaxNumberOfConnections(int connections)
    {
        // Does not trim the lists. If the maximum is lowered below the current count, update-info
        // requests get false until releases bring the main list under the new cap.
        m_iMaxNumberOfConnections = connections;
    }
    public int getMaxNumberOfConnections()
    {
        return m_iMaxNumberOfConnections;
    }
    public static ConnectionPool getInstance()
    {
        return thePool;
    }
    public ConnectionPool()
    {
        
    }
    
    /**
     * Components holding a normal connection; takeOneConnection checks contains before adding, so
     * a component appears here at most once.
     */
    private Vector connectionsVector = new Vector();
    private Vector waitingListVector = new Vector() ;
    /**
     * Components holding a reserved action connection; filled only when connectionsVector has
     * reached the maximum.
     */
    private Vector connectionsForJob = new Vector() ;
    
    public static final int CONNECTION_TYPE_UPDATE_INFO = 0 ;
    public static final int CONNECTION_TYPE_ACTION = 1 ;
	public static int availableConnections()
	{
        // Counts the main list only, so reserve slots in use are not subtracted; for example, a
        // maximum of 20 with 18 held gives 2.
        return getInstance().m_iMaxNumberOfConnections-getInstance().connectionsVector.size() ;
	}
      
    
    synchronized public boolean hasConnectionAvailable()
    {
        return hasConnectionAvailable(CONNECTION_TYPE_UPDATE_INFO) ;
    }
    synchronized public boolean hasConnectionAvailable(int connectionRequestType)
    {
        // Update-info requests only see the main cap. An action request with the main list at 20
        // of 20 and 3 reserve slots used still gets true, because 3 < 5.
        if (connectionsVector.size() < m_iMaxNumberOfConnections) 
        {
            return true;
        } 
        else
        {
            if((connectionRequestType==CONNECTION_TYPE_ACTION)
                &&(connectionsForJob.size() < this.m_iConnectionReserverdForJobs))
            {
                return true ;
            }
            return false;
        }
        
    }
    
    //a connection is obtained from the Pool, make sure you check
    //hasConnectionAvailable() before obtain a connection.
    synchronized public void takeOneConnection(IssComponent theSensorConn)
    {
        // Only this one-argument form marks the component as holding a connection; the
        // two-argument form leaves the flag unchanged.
        theSensorConn.setHasTakenConnection(true);
        takeOneConnection(theSensorConn, CONNECTION_TYPE_UPDATE_INFO) ;
    }
    
    synchronized public void takeOneConnection(IssComponent theSensorConn, int connectionRequestType)
    {
        // The main list is tried first, so reserve slots are used only while it is full; an
        // update-info request against a full main list adds nothing and logs nothing.
        if (connectionsVector.size() < m_iMaxNumberOfConnections) 
        {
            // Taking twice with the same component keeps a single entry, so one release frees it.
            if(!connectionsVector.contains(theSensorConn))
            {
                CCEngine.debug(theSensorConn,"Taking one connection from ConnectionPool");
                connectionsVector.addElement(theSensorConn);
            }
        }
        else
        {
            if(connectionRequestType==CONNECTION_TYPE_ACTION)
            {
                if(!this.connectionsForJob.contains(theSensorConn))
                {
                    CCEngine.debug(theSensorConn,"Taking one emergency connection for ActionJob from ConnectionPool");
                    connectionsForJob.addElement(theSensorConn) ;
                }
            }
        }
    	// The dialog rebuilds its table from the main list only, so reserve connections do not
    	// appear in it.
    	if(dialog!=null)
    	{
    		this.dialog.refresh() ;
    	}
    }
    
    //release one connection from the Pool, always remember to release 
    // a connection
    synchronized public void releaseConnection(IssComponent theSensorConn)
    {
    	// The flag is cleared even if the component was in neither list.
    	theSensorConn.setHasTakenConnection(false);
        // Release also drops the component from the ready-to-release list, so a separate
        // removeFromReadyToReleaseVector call is not needed on release.
        readyToReleaseVector.removeElement(theSensorConn);
        
        // Removes one entry per call, looking in the main list first and in the reserve only when
        // the main list does not contain it.
        if(connectionsVector.contains(theSensorConn))
        {
            CCEngine.debug(theSensorConn,"Releasing connection to ConnectionPool");
            connectionsVector.removeElement(theSensorConn);
        }
        else
        {
            if(connectionsForJob.contains(theSensorConn))
            {
                CCEngine.debug(theSensorConn,"Releasing emergency connection for ActionJobs to ConnectionPool");
                connectionsForJob.removeElement(theSensorConn) ;
            }
        }
        if(dialog!=null)
        {
        	this.dialog.refresh() ;
        }
    }
    
    synchronized public void addToWaitingList(IssComponent theSensorConn)
    {
        CCEngine.debug("ConnectionPool:Sensor #" + theSensorConn.getComponentID() + " is added into waitinig list.") ;
        // There is no duplicate check, so adding the same component twice leaves two entries, and
        // removeFromWaitingList removes one of them per call.
        waitingListVector.addElement(theSensorConn);
    }
    
    synchronized public void removeFromWaitingList(IssComponent theSensorConn)
    {
        waitingListVector.removeElement(theSensorConn);
    }
    
    public Vector getConnectionsVector()
    {
    	// Returns the live list, not a copy; ConnectionPoolDialog.refresh iterates it directly.
    	return this.connectionsVector;
    }
    
    /**
     * Stays null until setDialog is called; every dialog call in this class checks for null first.
     */
    private ConnectionPoolDialog dialog = null;
    public static void setDialog(ConnectionPoolDialog theDialog)
    {
    	getInstance().dialog = theDialog;
    }
    
    synchronized public void removeFromReadyToReleaseVector(IssComponent theSensorConn)
    {
        readyToReleaseVector.removeElement(theSensorConn);
    }
    /**
     * Forwards to ConnectionPoolDialog.updateOneConnection, which rewrites only a row whose Sensor
     * ID matches the component.
     */
    public static void update(IssComponent theSensorConn)
    {
    	if(getInstance().dialog!=null)
    	{
    		getInstance().dialog.updateOneConnection(theSensorConn) ;
    	}
    }
    private Vector readyToReleaseVector = new Vector();
   
}
