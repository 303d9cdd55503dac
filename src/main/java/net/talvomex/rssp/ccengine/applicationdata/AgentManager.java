/*
 * An IssEngine variant for the desktop controller role that opens its native link through
 * IssdkEngine and reports sensor health. createIssdkComponent builds that link only for a managed
 * component with an IP address. checkSensorHealthStatus later queries it under
 * checkHealthStatusLock and reduces the result to an error string.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.util.Hashtable;

import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.issdk.IssdkEngine;
import net.talvomex.rssp.issdk.IssdkException;
import net.talvomex.rssp.server.ServerSideRoleManager;

public class AgentManager extends IssEngine {
    
    @Override
    public void createIssdkComponent(){
        // An unmanaged component, or one with no IP address, gets no native component;
        // issdkComponent stays unset by this method.
        if (this.isNotManaged()){
          return;
        }
        
        if( this.checkEmptyIpAddress() ) return;
        
        try {
            
            // The engine name comes from the desktop controller role, and this component's ID
            // identifies the sensor; tracing follows the component's logging level.
            issdkComponent = new IssdkEngine(ServerSideRoleManager.getInstance().getEngineNameByRoleId(ComponentConstants.Roles.ROLE_DESKTOP_CONTROLLER), this.getComponentID());
            issdkComponent.setTraceLevel(this.getLoggingLevel());
            issdkComponent.setJNICallback(this, true);
            issdkComponent.echoMessageToJava(true);            
                        
            // The XPU content date is passed in whole seconds since the epoch, and 0 when no date
            // is stored.
            if (componentDAO.getXPUDateCalendar() != null)
                issdkComponent.setXpuContentDate(componentDAO.getXPUDateCalendar().getTimeInMillis()/1000);
            else
                issdkComponent.setXpuContentDate(0);            
            
            // The first-connect flag is cleared only when every step succeeds; an IssdkException
            // skips it and only displays the message.
            setIsFirstConnect(false);
        }
        catch (IssdkException ie) {
            CCEngine.display(ie.getMessage());
        }
    }
    
    public AgentManager() throws DBSException {
        super();
    }
    
    public AgentManager(int id) throws DBSException {
        super(id);
    }
    
    public AgentManager(IssComponentDAO dao) throws DBSException {
        super(dao);
    }
    
    @Override
    protected String checkSensorHealthStatus() {
        // The lock serializes health queries. The status, result and detail table are handed to
        // getSensorStatusEx to be filled in.
        synchronized (checkHealthStatusLock) {
            String strErrorMessage = null;
            Integer nStatus = new Integer(0);
            Integer nResult = new Integer(0);
            Hashtable ht = new java.util.Hashtable();
            
            strErrorMessage = ((IssdkEngine)this.issdkComponent).getSensorStatusEx(nResult, nStatus, ht);
            // With result 0 and status 0 the message becomes empty. With result 0, a non-zero
            // status and an active sensor, the health is set to offline and the returned message
            // is kept.
            if ( nResult.intValue() == 0 ) {
                if ( nStatus.intValue() == 0 )
                    strErrorMessage = "";
                else if ( this.issdkComponent.getSensorState() == ComponentConstants.STATUS_ACTIVE ) {
                    this.setHealthStatus( ComponentConstants.STATUS_OFFLINE );
                }
            }
            else {
                // A communication failure is not reported as an error message.
                if ( nResult.intValue() == -954138614 )
                    strErrorMessage = "";
                else {
                    // Any other non-zero result is turned into its error text, which is both
                    // returned and logged with the sensor's name and ID.
                    strErrorMessage = issdkComponent.getErrorMessage( nResult.intValue() );
                    CCEngine.error(this, "Failed to get health status for "+getSensorNameWithID() + "." + issdkComponent.getErrorMessage(nResult.intValue()));
                }
            }
            return strErrorMessage;
        }
    }    

}
