package net.talvomex.rssp.ccengine.applicationdata;

import java.util.Hashtable;

import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.issdk.IssdkEngine;
import net.talvomex.rssp.issdk.IssdkException;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.util.BundleMessage;

/**
 * Engine for the third-party module role. It handles only common actions.
 */
public class  ThirdPartyModule extends IssEngine {

    /**
     * When the component is skipped or creation fails, issdkComponent keeps whatever value it had
     * before.
     */
    public void createIssdkComponent() {
		//Do nothing if the component is not under management, 
		//or if empty IP address
        if(isNotManaged()) return;
		if(checkEmptyIpAddress()) return;
		
    	try{
    		issdkComponent = new IssdkEngine(
                    ServerSideRoleManager.getInstance().getEngineNameByRoleId(ComponentConstants.Roles.ROLE_THIRD_PARTY_MODULE), 
					getComponentID());
    		issdkComponent.setTraceLevel(getLoggingLevel());
    		//Let Java handle JNI calls
            issdkComponent.setJNICallback(this, true);
    		
    		//Enable Output Capture, so that standard output and err from the Java process
    		//would be sent to the CCEngine standard output and Err
    		issdkComponent.echoMessageToJava(true);

    		//set XPU content date
    		if(componentDAO.getXPUDateCalendar() != null){
    			// Converts milliseconds to whole seconds, dropping the remainder. For example,
    			// 1,700,000,000,123 ms becomes 1,700,000,000.
    			issdkComponent.setXpuContentDate(new Long(componentDAO.getXPUDateCalendar().getTimeInMillis()/1000).longValue());
    		}else{
    			// Zero is sent when no XPU date is recorded.
    			issdkComponent.setXpuContentDate(0);
    		}
    	}catch (IssdkException e){
    		// Errors are only displayed. If a call after construction throws, issdkComponent stays
    		// assigned but only partly configured.
    		CCEngine.display(e.getMessage());
    	}    	
	}
	
	public ThirdPartyModule() throws DBSException {
		super();
	}

	public ThirdPartyModule(int id) throws DBSException {
		super(id);
	}

	public ThirdPartyModule(IssComponentDAO dao) throws DBSException {
		super(dao);
	}
	
	
    /**
     *	This method determines if this sensor object can process
     *	the passed in ActionJob
     * @param job the action job to be processed
     */
    public boolean canProcessJob(ActionJob job){
		return (isCommonAction(job.getActionType()));
	}
	
	public int processJob(ActionJob job) throws DBSException{
		int iActionType = job.getActionType();
		int resultCode = -1;
		
		// A job this engine cannot handle gets a FAILED result with a localized message, and the
		// method returns -1.
		if(!canProcessJob(job)){
			Object[]              errors  = {ServerSideRoleManager.getInstance().getSensor(getRoleID()).getName(), CommandConstants.getName(iActionType)};
			BundleMessage         message = new BundleMessage (CCEngine.getBundleFileName (), "IssComponent.InvalidActionType",      errors);
													   	
			setActionJobResult(FAILED + message.renderMessage());
			return resultCode;
		}
		
		if(isCommonAction(iActionType)){
			return(processCommonActionJob(job));
		}
		
		Object[]			  errors  = {ServerSideRoleManager.getInstance().getSensor(getRoleID()).getName(), CommandConstants.getName(iActionType)};
		BundleMessage		  message = new BundleMessage (CCEngine.getBundleFileName (), "IssComponent.InvalidActionType",		errors);
														   	
		setActionJobResult(FAILED + message.renderMessage());
		return(resultCode);	
	}
	
	protected String checkSensorHealthStatus(){
		// Serializes health checks so that two queries never overlap on the same engine.
		synchronized(checkHealthStatusLock){
			//clear error message
			String strErrorMessage = null;

			//Set initial value to Unknown
			Integer nStatus = new Integer(5);

			// Requires createIssdkComponent to have produced an IssdkEngine. Otherwise this cast
			// or the call below fails.
			IssdkEngine issdkEngine = (IssdkEngine)issdkComponent;
			Integer nResult = new Integer(0);
			Hashtable ht = new Hashtable();
			strErrorMessage = issdkEngine.getSensorStatusEx(nResult, nStatus, ht);

			// On a nonzero result the stored health status and hashtable are left unchanged. The
			// returned text is replaced by the engine's error message.
			if (nResult.intValue() == 0)
			{
				setHealthStatus(nStatus);
				setHealthStatusHashtable(ht);

			}
			else
			{
				strErrorMessage = issdkComponent.getErrorMessage(nResult.intValue());
				//Display error message
				CCEngine.error(this, "Failed to get health status for " + getSensorNameWithID() + "." + issdkComponent.getErrorMessage(nResult.intValue()));
			}

			return(strErrorMessage);
		}

	}
	
}
