/*
 * Manages one event collector component for the engine: it builds the native event manager handle,
 * keeps the collector's event source list in line with the components assigned to it, and spreads
 * its public encryption keys to them. updateInfo drives most of the work: once the control channel
 * is open and no job is current, an auto-configured collector syncs its source list, checks
 * detailed status and sends pending FusionModule keys. loadPublicKeys runs after the control
 * channel opens or before a refresh, and a change in key names flags the assigned components as
 * needing keys and a connection. processJob handles master-control and response-file jobs and maps
 * return codes to 0, 1 or 2.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.db.ResponseDAO;
import net.talvomex.rssp.issdk.EncrKey;
import net.talvomex.rssp.issdk.EventSource;
import net.talvomex.rssp.issdk.IssdkComponent;
import net.talvomex.rssp.issdk.IssdkEventManager;
import net.talvomex.rssp.issdk.IssdkException;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.util.BundleMessage;
import net.talvomex.util.StringUtil;

/**
 * An IssComponent acting as an event collector, which is auto-configured when it is not assigned
 * to another collector; most collector-specific steps below run only in that mode.
 */
public class EventCollector extends IssComponent {

	@Override
	public boolean isEventCollector(){
		return true;
	}
	
	/**
	 * Builds the IssdkEventManager handle for this component ID, skipping unmanaged components and
	 * ones with an empty IP address. The XPU content date is passed in whole seconds, milliseconds
	 * divided by 1000 (5,500 ms gives 5), and 0 when the DAO holds no date. An IssdkException is
	 * logged and not rethrown.
	 */
	@Override
	public void createIssdkComponent() {
		if(isNotManaged())
			return;
		
		if(checkEmptyIpAddress())
			return;
		
		try{
			issdkComponent = new IssdkEventManager(getComponentID());
			issdkComponent.setTraceLevel(getLoggingLevel());
			issdkComponent.setJNICallback(this, true);
			issdkComponent.echoMessageToJava(true);
			
			if(componentDAO.getXPUDateCalendar() != null)
				issdkComponent.setXpuContentDate(componentDAO.getXPUDateCalendar().getTimeInMillis() / 1000);
			else
				issdkComponent.setXpuContentDate(0);
			
			if(isAutoConfiged())
				setIsFirstConnect(false);
		}catch(IssdkException e){
			CCEngine.error(e.getMessage(), e);
		}
	}

	/**
	 * Fetches the collector's public keys and decides whether its assigned sensors must be flagged
	 * for keys. On a failed read the error text is stored for getDetailedInfo and the old keys
	 * stay in place. The first successful read always counts as a change; later reads count as
	 * changed when the key count differs or any name differs at the same index.
	 */
	private void loadPublicKeys(){
		boolean bPublicKeysChanged = false;
		Vector vecCurrentKeys = null;
		// Snapshot of the previous keys, taken before vecEncryptedKeys is replaced, so the names
		// can be compared afterwards.
		if(vecEncryptedKeys != null)
			vecCurrentKeys = (Vector)vecEncryptedKeys.clone();
		
		Vector vecTemp = new Vector();
		Object[] objects = new Object[]{getSensorNameWithID()};
		BundleMessage msg = new BundleMessage(CCEngine.getBundleFileName(), "EventCollector.GettingEncryptedKeys", objects);
		CCEngine.info(this, msg.renderMessage());
		
		// getPubKeys fills vecTemp; a non-zero code is an error that getErrorMessage turns into
		// text.
		int returnCode = issdkComponent.getPubKeys(vecTemp);
		if(returnCode != 0){
			Object[] errors = new Object[]{getSensorNameWithID(), issdkComponent.getErrorMessage(returnCode)};
			BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(), "IssComponent.GetPublicKeyFromEventCollectorFailed", errors);
			CCEngine.error(this, message.safeRenderMessage());
			setGetPublicKeyError(message.safeRenderMessage());
		}else{
			vecEncryptedKeys = vecTemp;
			if (vecEncryptedKeys != null){
				Object[] keysFound = new Object[]{new Integer(vecEncryptedKeys.size()),
				getSensorNameWithID()};
				BundleMessage bm = new BundleMessage(CCEngine.getBundleFileName(), "EventCollector.EncryptedKeysFound",
						keysFound);
				CCEngine.debug(this, bm.renderMessage());
				
				for (int i = 0; i < vecEncryptedKeys.size(); i++){
					EncrKey key = (EncrKey)vecEncryptedKeys.elementAt(i);
					CCEngine.debug(this, "Public Key(" + i + ") - " + key.getName());
					// Key names turn on the collector's own algorithm flags: a name containing
					// "RSA" sets RSA support. This loop only ever sets the flags, never clears
					// them.
					if (!supportRSA() && key.getName().indexOf("RSA") >= 0)
						m_bSupportRSA.setValue(true);
					if (!supportCerticom() && key.getName().indexOf("CerticomNRA") >= 0)
						m_bSupportCerticom.setValue(true);
				}
				
				// The ready flag is set only here and never cleared in this class, so this branch
				// runs once: it clears the stored key error and forces the sensors to be flagged.
				if(!m_bHasPublicKeysReady.getValue()){
					m_bHasPublicKeysReady.setValue(true);
					setGetPublicKeyError("");
					bPublicKeysChanged = true;
				}else{//compare to see if there are any changes of keys since last time.
					boolean bSame = true;
					// Names are compared by position, so old [A, B] and new [B, A] differ at index
					// 0 and count as changed, as does any change in count.
					if(vecCurrentKeys == null && vecEncryptedKeys.size() > 0)
						bSame = false;
					else if(vecCurrentKeys.size() == vecEncryptedKeys.size()){
						for (int i = 0; i < vecCurrentKeys.size(); i++){
							EncrKey key1 = (EncrKey)vecCurrentKeys.elementAt(i);
							EncrKey key2 = (EncrKey)vecEncryptedKeys.elementAt(i);
							if(!key1.getName().equals(key2.getName())){
								bSame = false;
								break;
							}
						}
					}else
						bSame = false;
					
					bPublicKeysChanged = !bSame;
				}
			}
		}
		
		// An unchanged key list leaves the sensors' flags alone.
		if(bPublicKeysChanged)
			setSensorsNeedKeys();
	}
	
	/**
	 * Flags each non-core component assigned to this collector, other than internet scanners and
	 * those whose keys were already sent, as needing keys and a connection. Only flags are set
	 * here; no key is sent.
	 */
	private void setSensorsNeedKeys(){
		Iterator it = CCEngine.getIssComponentVector().iterator();
		IssComponent comp;
		while(it.hasNext()){
			comp = (IssComponent)it.next();
			if(!comp.isCoreComponent() && comp.getEventCollectorID() == getComponentID() && !comp.isInternetScanner()
					&& !comp.isEventCollectorEncryptedKeysSent()){
				comp.setNeedEventCollectorKeys(true);
				comp.setNeedConnect(true);
			}
		}
	}
	
	/**
	 * Handles the result of opening the control channel and always passes it on to the superclass
	 * afterwards. Any exception from loadPublicKeys is logged so the superclass call still runs.
	 */
	@Override
	protected void onOpenControlChannelComplete(int nStatus, int nChange) {
		if(nStatus == 0){
			if(isAutoConfiged()){
				// The flag pairs with the failure branch: a failure sets it and writes the error
				// to the sensors once, a repeated failure is skipped, and the next success clears
				// it and gives the sensors a reconnect note.
				if(hasUpdatedSensorStatus()){
					setHasUpdatedSensorStatus(false);
					updateSensorStatus(ComponentConstants.STATUS_UNKNOWN, "", false);
				}
				
				try{
					loadPublicKeys();
				}catch(Exception e){
					CCEngine.error(this, "Exception loading public key." + e.getClass().getName() + ":" + e.getMessage(), e);
				}
			}
		}else{
			// Status code 0 means the channel opened; any other code is turned into text for the
			// sensors' error description.
			if(isAutoConfiged() && !hasUpdatedSensorStatus()){
				setHasUpdatedSensorStatus(true);
				updateSensorStatus(ComponentConstants.STATUS_UNKNOWN, "Sensor Controller failed to connect to assigned EC " 
						+ getSensorNameWithID() + ". " + issdkComponent.getErrorMessage(nStatus), true);
			}
		}
		
		super.onOpenControlChannelComplete(nStatus, nChange);
	}
	
	/**
	 * Auto-configured collectors skip the superclass offline handling; only collectors assigned to
	 * another one go through it.
	 */
	@Override
	protected void Offline(int iActionJobId){
		if(!isAutoConfiged())
			super.Offline(iActionJobId);
	}
	
	/**
	 * Auto-configured collectors can always be cleaned up; others follow the superclass rule.
	 */
	@Override
	protected boolean safeToCleanup(){
		if(isAutoConfiged())
			return true;
		else
			return super.safeToCleanup();
	}
	
	/**
	 * True once loadPublicKeys has succeeded at least once.
	 */
	public boolean hasPublicKeysReady(){
		return m_bHasPublicKeysReady.getValue();
	}
	private SynchronizedBoolean m_bHasPublicKeysReady = new SynchronizedBoolean(false);
	
	/**
	 * Nothing runs while installXpuForFusion has its installing flag set. After the superclass
	 * update, the collector steps need an open control channel, a running engine with no stop
	 * request, a managed component and no current job. Any Throwable is logged and printed, not
	 * rethrown.
	 */
	@Override
	public void updateInfo(boolean bForceTry){
		if(checkEmptyIpAddress())
			return;
		
		try{
			if(isInstallingFcpXpu()){
				return;
			}
			
			super.updateInfo(bForceTry);
			
			if ((!isControlChannelOpened()
					|| !CCEngine.isEngineStarted() || CCEngine.isStopRequested()
					|| isNotManaged()))
				return;
			
			// Skipped while getCurrentJob returns a job; the next call tries again.
			if(getCurrentJob() != null){
				return;
			}
			
			if (isAutoConfiged()){
				updateEventSourceList();
				checkDetailedStatus();
				if(needFusionKey())
					sendFusionKey();
			}
		}catch(Throwable e){
			CCEngine.error(this, "Exception in EventCollector.updateInfo()." + e.getClass().getName() + ":" + e.getMessage(), e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Queries detailed status from the event manager. A zero nResult means the query itself
	 * worked; a non-zero nStatus then means the collector reports an error.
	 */
	private void checkDetailedStatus(){
		Integer nStatus = new Integer(0);
		Integer nResult = new Integer(0);
		String sDescription = ((IssdkEventManager)issdkComponent).getDetailedStatus(nStatus, nResult);
		if (CCEngine.DEBUG()){
			CCEngine.debug(this, "Get EC Detailed Status returned Status=" + nStatus 
					+ ", Result=" + nResult 
					+ ", sDescription=" + sDescription);
		}
		
		if(nResult.intValue() == 0){
			if(nStatus.intValue() != 0){
				// Moves the collector offline only when it was active or the description differs
				// from the stored EC error, so the same error repeated does not rewrite the row
				// each time.
				if(getStatus() == ComponentConstants.STATUS_ACTIVE || !getECError().equals(sDescription)){
					CCEngine.error(this, "Error occurred on " + getSensorNameWithID() + ",set status of it and sensors reports to it to Offline");
					setStatus(ComponentConstants.STATUS_OFFLINE);
					setStateDescriptionWithoutECError(sDescription);
					update();
					CCEngine.updateOneComponentInTable(this);
				}
				
				// For this one status value the assigned components are also marked EC-offline in
				// the database.
				if(nStatus.intValue() == -952893393){
					updateSensorECStatus(ComponentConstants.EC_STATUS_OFFLINE, sDescription);
				}
			}
		}
	}
		
	/**
	 * Writes the EC status and description to the database for each component whose event
	 * collector ID is this one, iterating over a clone of the engine's component vector. A stop
	 * request ends the loop early, leaving later components unchanged.
	 */
	public void updateSensorECStatus(int iStatus, String strStateDescription){
		Vector vector = (Vector)CCEngine.getIssComponentVector().clone();
		IssComponent component = null;
		Iterator iterator = vector.iterator();
		while(iterator.hasNext()){
			if(CCEngine.isStopRequested())
				return;
			
			component = (IssComponent)iterator.next();
			if(component.getEventCollectorID() == getComponentID()){
				IssComponentDAO.updateComponentECStatus(component.getComponentID(), iStatus, strStateDescription);
			}
		}
	}
	
	/**
	 * Sets the in-memory status of managed components assigned to this collector and saves each
	 * with update(). The EC error is set to the given description in both modes, so an empty
	 * string clears it; when bSetUpdated is false the description is replaced with a note that
	 * status refreshes on the next visit.
	 */
	public void updateSensorStatus(int iStatus, String strStateDescription, boolean bSetUpdated){
		Vector vector = CCEngine.getIssComponentVector();
		IssComponent component = null;
		Iterator iterator = vector.iterator();
		while(iterator.hasNext()){
			if(CCEngine.isStopRequested())
				return;
			
			component = (IssComponent)iterator.next();
			if(component.getEventCollectorID() == getComponentID()  && !component.isNotManaged()){
				component.setStatusUpdatedByEC(bSetUpdated);
				component.setECError(strStateDescription);
				if(!bSetUpdated)
					component.setStateDescriptionWithoutECError("Connection just established to assigned EC " + getSensorNameWithID() + ", status will be refreshed on the next visit.");
				component.setStatus(iStatus);
				component.update();
			}
		}
	}
	
	/**
	 * Syncs the collector's source list with its eligible components: new components are flagged
	 * for keys, missing sources are collected as removed, and with no membership change the ports
	 * and IPs of matching entries are compared. On any change the components are converted, master
	 * status is taken, the list is sent and a copy cached.
	 */
	private void updateEventSourceList(){
		try{
			int myID = getComponentID();
			Vector vecSensorsReportToMe = new Vector();
			Vector vecSensorRemoved = new Vector();
			Vector vector = CCEngine.getIssComponentVector();
			IssComponent component = null;
			Iterator iterator = vector.iterator();
			while(iterator.hasNext()){
				if(CCEngine.isStopRequested())
					return;
				
				component = (IssComponent)iterator.next();
				// Eligible components point to this collector, are not the collector itself, are
				// managed, not deleted and not a deployment manager. Those with an event port of
				// zero or less, and internet scanners, are then skipped with a log line.
				if(component.getEventCollectorID() == myID
						&& component.getComponentID() != myID
						&& !component.isNotManaged() && !component.isDeleted()
						&& component.getRoleID() != ComponentConstants.Roles.ROLE_DEPLOYMENT_MANAGER){
					if(component.getEventPort() <= 0){
						Object[] errors = new Object[]{new Integer(component.getEventPort()),component.getSensorNameWithID(),
								getSensorNameWithID()};
						BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(), "IssComponent.SensorhasInvalidEventSourcePort", errors);
						CCEngine.info(this, message.renderMessage());
						continue;
					}
					
					if(component.isInternetScanner()){//Internet scanner can't help.
						CCEngine.error(this, "Event Collector will not add Internet Scanner into its event source list any more, Please install and register a Databrige and assign it to the event collector.");
						continue;
					}
					
					vecSensorsReportToMe.add(component);
				}
			}
			component = null;
			
			boolean bChanged = false;
			// The cache is read from the collector only on first use; later calls compare against
			// the copy stored after the last successful send.
			if (vecEventSourceList == null)
				vecEventSourceList = getEventSourceList();
			
			for(int i = 0; i < vecSensorsReportToMe.size(); i++){
				IssComponent comp = (IssComponent)vecSensorsReportToMe.elementAt(i);
				// A component not yet in the list gets its key-sent flag, EC error and EC status
				// flag reset. Keys are requested now only when this collector's keys are ready;
				// otherwise setSensorsNeedKeys can flag it once keys load, since its key-sent flag
				// is now false.
				if(!isInEventSourceList(vecEventSourceList, comp)){
					Object[] objects = new Object[]{comp.getSensorName(), comp.getIPAddress(), getSensorNameWithID()};
					BundleMessage bm2 = new BundleMessage(CCEngine.getBundleFileName(), "EventCollector.EventSourceIsAdded", objects);
					CCEngine.info(this, bm2.renderMessage()); 
					
					//just to make sure we send keys when it is confirmed to be added.
					comp.setEventCollectorEncryptedKeysSent(false);
					comp.setECError("");//clear the error message for this sensor
					comp.setStatusUpdatedByEC(false);//force the status to be picked up.
					//if the EC already has keys updated, send the keys, otherwise the keys will be sent after the keys are ready at the EC.
					if(hasPublicKeysReady()){
						comp.setNeedEventCollectorKeys(true);
						comp.setNeedConnect(true);
					}
					CCEngine.updateOneComponentInTable(comp);
					bChanged = true;
				}
			}
			
			EventSource source2 = null;
			Iterator iterator2 = vecEventSourceList.iterator();
			// A cached source that matches no eligible component counts as removed; the engine
			// component with the source's ID has its key-sent flag cleared and is kept for the
			// new-EC cleanup after a successful send.
			while(iterator2.hasNext()){
				source2 = (EventSource)iterator2.next();
				if(!isInTheList(source2, vecSensorsReportToMe)){
					Object[] objects = new Object[]{source2.getSensorName(), source2.getSensorIP(), getSensorNameWithID()};
					BundleMessage bm2 = new BundleMessage(CCEngine.getBundleFileName(), "EventCollector.EventSourceIsRemoved", objects);
					CCEngine.info(this, bm2.renderMessage()); 
					bChanged = true;
					
					Vector temp = CCEngine.getIssComponentVector();
					IssComponent comp = null;
					Iterator it = temp.iterator();
					while (it.hasNext()){
						comp = (IssComponent)it.next();
						if (comp.getComponentID() == source2.getComponentID()){
							comp.setEventCollectorEncryptedKeysSent(false);
							vecSensorRemoved.add(comp);
							CCEngine.updateOneComponentInTable(comp);
							break;
						}
					}
				}
			}
			
			// With membership unchanged, each cached source is checked against each eligible
			// component. IDs are compared as absolute values because converted collector entries
			// carry a negated ID. Example: source ID 12 with port 3000 against component 12 with
			// port 3001 counts as a change.
			if(!bChanged){
				EventSource source = null;
				Iterator iterator1 = vecEventSourceList.iterator();
				while(iterator1.hasNext()){
					source = (EventSource)iterator1.next();
					
					String sensorName = source.getSensorName();
					String sensorIP = source.getSensorIP();
					int eventPort = (int)source.getEventDestPort();
					int componentId = (int)Math.abs(source.getComponentID());
					
					Iterator it = vecSensorsReportToMe.iterator();
					while(it.hasNext()){
						Object object = it.next();
						String newName = null;
						String newIP = null;
						int newPort = 0;
						int newId = 0;
						// Name, IP, port and absolute ID are read in the same way from either
						// element type.
						if(object instanceof IssComponent){
							IssComponent comp = (IssComponent)object;
							newName = comp.getSensorName();
							newIP = comp.getIPAddress();
							newPort = comp.getEventPort();
							newId = comp.getComponentID();
						}else{
							EventSource es = (EventSource)object;
							newName = es.getSensorName();
							newIP = es.getSensorIP();
							newPort = (int)es.getEventDestPort();
							newId = (int)Math.abs(es.getComponentID());
						}
						//1. same component ID: check port and IP.
						if(componentId != 0 && componentId == newId){
							// Port is tested before IP, so a source whose port and IP both changed
							// logs only the port message.
							if(eventPort != newPort){
								Object[] objects = new Object[]{sensorName, sensorIP};
								BundleMessage bm2 = new BundleMessage(CCEngine.getBundleFileName(), "EventCollector.EventPortNumberChanged", objects);
								CCEngine.debug(this, bm2.renderMessage());
								bChanged = true;
								break;
							}else if(!sensorIP.equals(newIP)){
								CCEngine.debug(this, "IP Address changed for event source - " + sensorName);
								bChanged = true;
								break;
							}
						}else if(componentId == 0 || newId == 0){//2. no component ID on one side: match by name and IP, then check port.
							// With ID 0 on either side, a pair matches only on equal name and IP,
							// and then only the port is compared; an IP change alone goes
							// unnoticed in this case.
							if(sensorName.equals(newName) && sensorIP.equals(newIP))	{
								if(eventPort != newPort){
									Object[] objects = new Object[]{sensorName, sensorIP};
									BundleMessage bm2 = new BundleMessage(CCEngine.getBundleFileName(), "EventCollector.EventPortNumberChanged", objects);
									CCEngine.debug(this, bm2.renderMessage());
									bChanged = true;
									break;
								}
							}
						}
					}
				}
			}//if not changed
			
			//the policy file on the EC belongs to another component, so the list has to be sent again.
			if(!bChanged && getComponentID() != ((IssdkEventManager)issdkComponent).getCurrentPolicyFileComponentID())
				bChanged = true;
			
			// Elements are replaced in place, so from here the vector holds EventSource objects;
			// vecSensorRemoved still holds the components.
			if(bChanged){
				int size = vecSensorsReportToMe.size();
				for(int i = 0; i < size; i++){
					IssComponent comp = (IssComponent)vecSensorsReportToMe.elementAt(i);
					vecSensorsReportToMe.setElementAt(convertToEventSource(comp), i);
				}
				Object[] errors = new Object[]{getSensorNameWithID()};
				BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(),
						"IssComponent.EventSourceListChangedAtEventCollector", errors);
				CCEngine.info(this, message.renderMessage());
				
				if (issdkComponent != null && !CCEngine.isStopRequested()){
					// Sending needs master status. When it cannot be taken, the error is kept for
					// checkSensorHealthStatus and shown as the state description, and the cache
					// stays unchanged so the next call detects the change again and retries.
					int returnCode = acquireMaster();
					if(returnCode != 0){
						Object[] errors2 = new Object[]{getSensorNameWithID(),issdkComponent.getErrorMessage(returnCode)};
						message = new BundleMessage(CCEngine.getBundleFileName(), "IssComponent.EventCollectorUpdateEventSourceListFailed", errors2);
						String msg = message.safeRenderMessage();
						CCEngine.error(this, msg);
						setUpdateEventSourceListError(msg);
						//change the status description to indicate the sensor needs attention.
						setStateDescriptionWithoutECError(msg);
					}else{
						synchronized(vecEventSourceList){
							returnCode = ((IssdkEventManager)issdkComponent).setEventSrcList(vecSensorsReportToMe);
						}
						// Only a zero return clears the stored list error and updates the cache.
						if(returnCode == 0){
							setUpdateEventSourceListError("");
							Object[] errors2 = new Object[]{getSensorNameWithID()};
							message = new BundleMessage(CCEngine.getBundleFileName(), "IssComponent.EventCollectorUpdateEventSourceListSuccess", errors2);
							CCEngine.info(this, message.renderMessage());
							// Caching a clone of what was sent lets later calls compare against
							// the collector's list without reading it again.
							vecEventSourceList = (Vector)vecSensorsReportToMe.clone();
							
							// Master status is kept only when the engine asks to keep it.
							if(!CCEngine.needKeepMasterConsole())
								releaseMaster();
							
							//give the removed sensors time to pick up their new EC before clearing the new EC assignment.
							int sensorRemoved = vecSensorRemoved.size();
							// The sleep blocks this thread for 20 seconds; an interrupt only ends
							// the wait early and the loop below still runs.
							if(sensorRemoved > 0){
								try{
									Thread.sleep(20000);
								}catch(InterruptedException ie){//just wait for a while
								}
								for(int i = 0; i < sensorRemoved; i++){
									IssComponent comp = (IssComponent)vecSensorRemoved.get(i);
									if(comp.hasNewEcAssigned())
										comp.clearNewEcAssignement();
								}
							}
						}else{
							// Same handling as a failed master acquire: the error feeds the health
							// check and state description, and the next call retries.
							Object[] errors2 = new Object[]{getSensorNameWithID(), issdkComponent.getErrorMessage(returnCode)};
							message = new BundleMessage(CCEngine.getBundleFileName(), "IssComponent.EventCollectorUpdateEventSourceListFailed", errors2);
							String msg = message.safeRenderMessage();
							CCEngine.error(this, msg);
							setUpdateEventSourceListError(msg);
							//change the status description to indicate the sensor needs attention.
							setStateDescriptionWithoutECError(msg);
						}
					}
				}
			}	
		}catch(Exception e){
			CCEngine.error(this, "Exception in EventCollector.updateEventSourceList()." + e.getClass().getName() + ":" + e.getMessage(), e);
			e.printStackTrace();
		}
	}

	/**
	 * Each constructor passes straight to IssComponent: a new component, one built from a DAO, or
	 * one loaded by primary key.
	 */
	public EventCollector() throws DBSException
	{
		super();
	}

	public EventCollector(IssComponentDAO dao) throws DBSException
	{
		super(dao);
	}
	
	public EventCollector(int idPrimaryKey) throws DBSException
	{
		super(idPrimaryKey);
	}
	
	/**
	 * Reads the collector's current source list into a new vector. On a non-zero code the error is
	 * logged and the vector is returned as it is; the caller receives no failure signal.
	 */
	public Vector getEventSourceList(){
		Vector vecEventSourceList = new Vector();
		synchronized(vecEventSourceList){
			int returnCode = ((IssdkEventManager)issdkComponent).getEventSrcList(vecEventSourceList);
			if(returnCode != 0){
				Object[] errors = new Object[]{getSensorNameWithID(),issdkComponent.getErrorMessage(returnCode)};
				BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(), "IssComponent.GetEventSourceListFromEventCollectorFailed", errors);
				CCEngine.error(message.renderMessage());
			}
		}
		
		return vecEventSourceList;
	}
	
	/**
	 * Builds the EventSource sent to the collector, using the sensor name for both name fields
	 * plus the event port and event source port. For the event collector role, ID 42 becomes -42
	 * with EC status support and 0 without; componentEqualsEventSource and the port check undo the
	 * sign with Math.abs.
	 */
	private EventSource convertToEventSource(IssComponent comp){
		int iComponentID = comp.getComponentID();
		if(comp.getRoleID() == ComponentConstants.Roles.ROLE_EVENT_COLLECTOR){
			//role 8 sources get a negative ID when the EC supports status reporting, otherwise 0.
			if(issdkComponent != null && issdkComponent.supportsECStatus())
				iComponentID = 0 - iComponentID;
			else
				iComponentID = 0;
		}
		
		return new EventSource(comp.getSensorName(), comp.getIPAddress(), comp.getSensorName()
				, comp.getEventPort(), 
				comp.getEventSourcePort(), iComponentID);
	}
	
	/**
	 * Keys from the last successful loadPublicKeys; null until then, and replaced by a new vector
	 * on each success rather than changed in place.
	 */
	private Vector vecEncryptedKeys = null;
	/**
	 * The source list as last read from or sent to the collector; null until updateEventSourceList
	 * first fills it.
	 */
	private Vector vecEventSourceList = null;
	/**
	 * Returns a copy so callers can iterate it while loadPublicKeys swaps in a new vector; null
	 * when no keys have loaded.
	 */
	public Vector getPublicKeys(){	
		if(vecEncryptedKeys != null){
			synchronized(vecEncryptedKeys){
				return (Vector)vecEncryptedKeys.clone();
			}
		}
			
		return null;
	}
	
	/**
	 * Sends this collector's public keys to one assigned component over that component's own
	 * control channel and records the outcome on the component. Returns false early when no keys
	 * are loaded, the component is not a key administrator, or its encrypted key names are not
	 * loaded yet.
	 */
	public boolean putEncryptedKeysToSensor(IssComponent component){
		component.setSendECKeyError("");//set to empty to make sure it is updated when called.
		
		if(vecEncryptedKeys == null)
			return false;
		
		if(component.isEventCollector())
			component.getIssdkComponent().refresh();
		
		if(!component.isKeyAdministrator()){
			Object[] objects = new Object[]{component.getSensorNameWithID()};
			BundleMessage bm = new BundleMessage(CCEngine.getBundleFileName(), "EventCollector.NotKeyAdministrator", objects);
			String mmss = bm.safeRenderMessage();
			CCEngine.error(component, mmss);
			component.setSendECKeyError(mmss);
			return false;
		}
		
		if(!component.hasEncryptedNamesLoaded())
			return false;
		
		boolean bSuccess = true;
		boolean bForcePut = false;
		boolean bForcePutSuccess = false;
		Vector vecEncruptedKeysLocal = getPublicKeys();
		if(vecEncruptedKeysLocal != null && vecEncruptedKeysLocal.size() > 0){
			//the connection may close while sending, so it is checked again in the loop.
			IssdkComponent issdkComp = null;
			String sensorNameString = null;
			sensorNameString = component.getSensorName() + "@" + component.getIPAddress();
			issdkComp = component.getIssdkComponent();
			// The channel is opened only when not connected, then checked; a failure stores the
			// error, marks the keys missing and ends the call.
			if (!issdkComp.IsConnected())
				issdkComp.openControlChannel(component.getSensorName(), component.getIPAddress(), true, component.getDaemonPort());

			if(issdkComp == null || !issdkComp.IsConnected()){
				Object[] errors2 = new Object[]{sensorNameString};
				BundleMessage bm2 = new BundleMessage(CCEngine.getBundleFileName(), "EventCollector.FailedToConnectToSensor", errors2);
				CCEngine.error(component, bm2.safeRenderMessage());
				component.setSendECKeyError(bm2.safeRenderMessage());
				component.setHasEventCollectorEncryptedKeys(false);
				return false;
			}
			
			//neither algorithm reported by the sensor: force to send all the keys
			if(!component.supportCerticom() && !component.supportRSA())
				bForcePut = true;
			
			for(Iterator it = vecEncruptedKeysLocal.iterator();it.hasNext();){
				EncrKey key = (EncrKey)it.next();
				// Without forcing, keys the component already holds or whose algorithm it lacks
				// are skipped and do not affect the result.
				if(!bForcePut && component.hasEncryptedKey(key.getName())){//already sent
					CCEngine.debug(component, sensorNameString 
							+ " already has the encrypted key:" + key.getName());
					continue;
				}
				
				if(!bForcePut && key.getName().indexOf("RSA") >= 0 && !component.supportRSA()){
					CCEngine.debug(component, key.getName() + " is not sent because RSA algorithm is not supported on this sensor.");
					continue;
				}
				
				if(!bForcePut && key.getName().indexOf("CerticomNRA") >= 0 && !component.supportCerticom()){
					CCEngine.debug(component, key.getName() + " is not sent because Certicom algorithm is not supported on this sensor.");
					continue;
				}
				
				// A dropped channel ends the loop with bSuccess false; keys sent before the drop
				// stay sent.
				if (issdkComp == null || !issdkComp.IsConnected()) {
					Object[] errors2 = new Object[]{sensorNameString};
					BundleMessage bm2 = new BundleMessage(CCEngine.getBundleFileName(), "EventCollector.FailedToConnectToSensor", errors2);
					CCEngine.error(component, bm2.safeRenderMessage());
					component.setSendECKeyError(bm2.safeRenderMessage());
		     		component.setHasEventCollectorEncryptedKeys(false);
					bSuccess = false;
					break;
				}
				
				Object[] errors = new Object[]{key.getName(), sensorNameString, getSensorNameWithID()};
				BundleMessage bm = new BundleMessage(CCEngine.getBundleFileName(), "EventCollector.SendingEncryptedKey", errors);
				CCEngine.debug(component, bm.renderMessage());
				
				if(issdkComp == null)
					return false;
				
				int putKeyReturn = issdkComp.putEncKey(key.getName(), key.getPath());
				if (putKeyReturn == 0) {
					BundleMessage bm4 = new BundleMessage(CCEngine.getBundleFileName(), "EventCollector.EncryptedKeyIsSentSuccessfully", errors);
					CCEngine.debug(component, bm4.renderMessage());
					if(bForcePut && !bForcePutSuccess)
						bForcePutSuccess = true;
				}else{
					// Without forcing, one failed key marks the whole call failed while later keys
					// are still tried, except for this one return code, which also clears the
					// component's need-keys flag.
					if(!bForcePut){
						bSuccess = false;
						Object[] errors2 = new Object[]{key.getName(), sensorNameString, issdkComp.getErrorMessage(putKeyReturn)};
						BundleMessage bm2 = new BundleMessage(CCEngine.getBundleFileName(), "EventCollector.FailedToSendEncryptedKey", errors2);
						CCEngine.error(component, bm2.safeRenderMessage());
						component.setSendECKeyError(bm2.safeRenderMessage());
						component.setHasEventCollectorEncryptedKeys(false);
						
						//on this error there is no point in trying to send the other keys.
						if(putKeyReturn == -951975922){
							component.setNeedEventCollectorKeys(false);
							break;
						}
					}
				}
			}
		}else{
			component.setSendECKeyError("Encryption keys not available on assigned EC " + getSensorName());
			bSuccess = false;
		}
		
		// A forced send in which no key went through is reported together with the key names found
		// on the component, one per line; two names give "... 2 encryption keys(include directory)
		// found on sensor." followed by both names.
		if(bForcePut && !bForcePutSuccess){
			String strErrorMsg = "Error checking encryption algorithms on sensor, neither CerticomNRA nor RSA supported.";
			String[] strKeys = component.getEncryptedKeyNames();
			if(strKeys != null && strKeys.length != 0){
				strErrorMsg = strErrorMsg + " " + strKeys.length + " encryption keys(include directory) found on sensor.";
				for(int i = 0; i < strKeys.length; i++)
					strErrorMsg = strErrorMsg + "\n" + strKeys[i];
			}else
				strErrorMsg = strErrorMsg + " No encryption key(include directory) found on sensor.";
			
			component.setSendECKeyError(strErrorMsg);
			CCEngine.error(component, strErrorMsg);
			
			return false;
		}
		
		// bForcePutSuccess lets a forced send mark the keys present even when a dropped channel
		// left bSuccess false; the returned value is still bSuccess.
		if(bSuccess || bForcePutSuccess){
			component.setHasEventCollectorEncryptedKeys(true);
			component.setSendECKeyError("");
			
			if(bForcePutSuccess)
				CCEngine.debug(component, "Encryption key(s) sent successfully even failed to get list of encryption keys(include directory) on sensor");
		}
		
		return bSuccess;
	}
	
	/**
	 * Common actions go to processCommonActionJob; master revoke, acquire and release and
	 * response-file application are handled here, and any other action fails with 2 and an
	 * invalid-action message. Exceptions from applying a response file are logged, stored as the
	 * job result and turned into 2.
	 */
	@Override
	public int processJob(ActionJob job) throws DBSException
	{   
		int iActionType = job.getActionType();
		if(isCommonAction(iActionType))
			return processCommonActionJob(job);
		
		int returnCode = 0;
		switch(iActionType){
			case CommandConstants.REVOKE_MASTER_CONTROLLER:
				returnCode = revokeMaster();
				break;
			case CommandConstants.APPLY_RESPONSE_FILE:
				int responseFileID = job.getActionDetails().getItemID();
				try{
					returnCode = applyResponseFile(responseFileID, job.getActionJobID());
				}catch(IOException ioe)
				{
					Object[] errors = new Object[]{ioe.getMessage()};
					BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(), "IssComponent.IOExceptionWhileApplyResponseFile", errors);
					CCEngine.info(message.renderMessage());
					setActionJobResult(FAILED + message.renderMessage());
					returnCode = 2;
				}
				catch(DBSException dbse)
				{
					Object[] errors = new Object[]{new Integer(responseFileID)};
					BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(), "IssEngine.ResponseFileIDNotFound", errors);
					CCEngine.error(this, message.renderMessage(), dbse);
					setActionJobResult(FAILED + message.renderMessage());
					returnCode = 2;
				}
				catch(Throwable t)
				{
					CCEngine.error(this, t.getMessage(), t);
					setActionJobResult(FAILED + t.getMessage());
					returnCode = 2;
				}
				break;
			case CommandConstants.ACQUIRE_MASTER_CONTROLLER:
				returnCode = acquireMaster();
				break;
			case CommandConstants.RELEASE_MASTER_CONTROLLER:
				returnCode = releaseMaster();
				break;
			default:
				// The error message names the component's role and the rejected action type; this
				// path returns 2 directly, bypassing the code mapping below.
				Object[] errors = new Object[]{ServerSideRoleManager.getInstance().getSensor(getRoleID()).getName(), CommandConstants.getName(iActionType)};
				BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(), "IssComponent.InvalidActionType", errors);
				setActionJobResult(FAILED + message.renderMessage());
			    return 2;
		}
		
		// A successful response-file job adds an audit entry keyed by the job ID under the engine
		// user's name. Afterwards codes other than 0 and 1 collapse to 2, so -5 or 7 both become
		// 2.
		if(returnCode == 0){
			switch(iActionType){
			 	case CommandConstants.APPLY_RESPONSE_FILE:
			 		HashMap map = new HashMap();
					map.put(BundleMessage.renderMessage(CCEngine.getBundleFileName(), "Audit.ActionJobID"), Integer.toString(job.getActionJobID()));
					AuditManager.addAuditEntry(AuditConstant.AGENT_RESPONSE_UPDATE, CCEngine.getEngineUserName(), map);
			 		break;
			 	default:
			}
		}
		
		//map return code
		if(returnCode != 0
				&& returnCode != 1)
			returnCode = 2;

		return returnCode;
	}
	
	/**
	 * Checks whether a given component is in the source list.
	 */
	private boolean isInEventSourceList(Vector vecSourceList, IssComponent component){
		// A null list or component counts as absent; otherwise the first source accepted by
		// componentEqualsEventSource decides.
		if(vecSourceList == null || component == null)
			return false;
		
		EventSource source = null;
		Iterator it = vecSourceList.iterator();
		while(it.hasNext()){
			source = (EventSource)it.next();
			if(componentEqualsEventSource(component, source))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Returns whether this EventSource equals the IssComponent.
	 */
	public boolean componentEqualsEventSource(IssComponent component, EventSource source){
		//component id matches
		if(component.getComponentID() == Math.abs(source.getComponentID()))
			return true;
		
		// The ID test above already accepts a negated ID, so source -42 matches component 42. For
		// a collector with equal name and IP, a source with ID 0 matches only when this
		// collector's handle lacks EC status support; with support, a non-zero ID is required.
		if(component.isEventCollector()){//otherwise match an event collector by name and IP.
			if (component.getSensorName().equals(source.getSensorName())
					&& component.getIPAddress().equals(source.getSensorIP()))
			{
				if(!getIssdkComponent().supportsECStatus())
					return true;
				else if(source.getComponentID() != 0)//Event Collector report status back
					return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Reverse lookup: true when any component in the vector matches the source; null arguments
	 * give false.
	 */
	private boolean isInTheList(EventSource source, Vector vecIssComponent){
		if(source == null || vecIssComponent == null)
			return false;
		
		IssComponent component = null;
		Iterator it = vecIssComponent.iterator();
		while(it.hasNext()){
			component = (IssComponent)it.next();
			if(componentEqualsEventSource(component, source))
				return true;
		}
		
		return false;
	}
	
	/////////////////BEGIN: SECTION FOR APPLYING RESPONSE FILE////////////////
	/**
	* Get the temporary directory for a given job:
	* the base temporary directory followed by Job_X, where X is the given job id.
	*/
	@Override
	public String getTempDirectory(int jobID)
	{
		// No separator is inserted between the base directory and "Job_", so job 7 yields the base
		// string followed directly by "Job_7" and a separator.
		return super.getTempDirectory() + "Job_"  + jobID + File.separator;
	}
	
	/**
	 * Writes the stored response file into the job's temporary directory and applies it from
	 * there. The directory is created when missing; a plain file with that name is deleted first
	 * so mkdir can create the directory.
	 */
	public int applyResponseFile(int responseFileID, int jobID) throws DBSException, IOException
	{
		ResponseDAO response = new ResponseDAO(responseFileID);
		String strResponseName = getTempFilename(response);
		String tempDir = getTempDirectory(jobID);
		File fileTempDir = new File(tempDir);
		if(!fileTempDir.exists())
			fileTempDir.mkdir();
		else if(fileTempDir.isFile())//in case it is a file.
		{
			boolean success = fileTempDir.delete();
			if(success)
				fileTempDir.mkdir();
		}
		
		String tempFileName = tempDir + strResponseName;
			
		//write the file to the directory
		response.writeToFile(tempFileName);
			
		//Now we have the file
		int iReturn = applyResponseFile(tempFileName);
		
		// On success the last response ID is saved through update() and the native handle
		// refreshed.
		if(iReturn == 0)
		{
			//update the last run response info
			getComponentDAO().setLastResponseID(responseFileID);
			update();
			
			//refresh
			if(issdkComponent != null)
				issdkComponent.refresh();
		}
	
		return iReturn;
	}
	
	/**
     * Applies the response file through the event collector engine.
     */	
	public int applyResponseFile(String strFileName)
	{
		int returnCode = -1;
		Object[] error = new Object[]{getSensorNameWithID()};
		BundleMessage msg = new BundleMessage(CCEngine.getBundleFileName(), "IssComponent.ApplyingResponseFile", error);
		CCEngine.info(msg.renderMessage());
		
		// The cast holds for the IssdkEventManager built in createIssdkComponent. The job result
		// becomes COMPLETED or FAILED plus the message, and the raw code is returned for
		// processJob to map.
		IssdkEventManager issdkEventManager = (IssdkEventManager)issdkComponent;
		returnCode = issdkEventManager.applyResponseFile(strFileName);
		
		if ( returnCode == 0 ){
			Object[] errors = new Object[]{getSensorNameWithID()};
			BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(),
					"IssComponent.ApplyResponseFileSuccess", errors);
			CCEngine.info(message.renderMessage());
			setActionJobResult(COMPLETED);
		}else {
			Object[] errors = new Object[]{getSensorNameWithID(), issdkComponent.getErrorMessage(returnCode)};
			BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(),
					"IssComponent.ApplyResponseFileFailed", errors);
			CCEngine.error(message.renderMessage());
			setActionJobResult(FAILED + message.renderMessage());
	     }
		
		return returnCode;
	}
	////////////////END: SECTION FOR APPLYING RESPONSE FILE////////////////
	
	public int reloadFusionPlugin(){

		// Master status is requested when getMasterState is non-zero, ignoring that call's result;
		// the return value is that of applyPropertyChanges.
		if(issdkComponent.getMasterState() != 0)
			issdkComponent.acquireMasterStatus();

		return issdkComponent.applyPropertyChanges();
	}
	
	public int sendFusionPolicyFile(String strDir, String strFileName){
		int iReturnCode = 0;
		// The file is copied into the engine path under getFusionPolicyFileName, "update.xml" by
		// default, only once master status is held; otherwise the acquire code is returned.
		iReturnCode = acquireMaster();
		if(iReturnCode == 0)
		{
			String strDestinationPath = issdkComponent.getEnginePath();
			iReturnCode = issdkComponent.sendFile(strDir, strFileName, strDestinationPath, getFusionPolicyFileName(), true);
		}
		return iReturnCode;
	}

	public int sendFusionResponseFile(String strDir, String strFileName){
		int iReturnCode = 0;
		// Same flow as sendFusionPolicyFile, with a second master-state check and
		// getFusionResponseFileName as the target name.
		iReturnCode = acquireMaster();
		if(iReturnCode == 0)
		{
			String strDestinationPath = issdkComponent.getEnginePath();
			if(issdkComponent.getMasterState() != 0)
				issdkComponent.acquireMasterStatus();
			iReturnCode = issdkComponent.sendFile(strDir, strFileName, strDestinationPath, getFusionResponseFileName(), true);
		}
		return iReturnCode;
	}
	
	/**
	 * Holds WAIT_FOR_VALID_CONNECTION until a first send attempt replaces it.
	 */
	private String m_strSendFusionKeyError  = WAIT_FOR_VALID_CONNECTION;
	public String getSendFusionKeyError(){
		return m_strSendFusionKeyError;
	}
	
	public void setSendFusionKeyError(String error){
		m_strSendFusionKeyError = error;
	}
	
	private SynchronizedBoolean m_bFusionKeySent = new SynchronizedBoolean(false);
	public boolean isFusionKeySent(){
		return m_bFusionKeySent.getValue();
	}
	
	/**
	 * Sends FusionModule's public keys to this collector itself. The need flag is cleared first
	 * and set again on any failure or when keys are not ready, so updateInfo retries on a later
	 * call. Returns the last putEncKey code, or -1 when nothing was sent: with all keys already
	 * present it returns -1 and still marks the keys as sent.
	 */
	public int sendFusionKey(){
		setNeedFusionKey(false);//first set to false, if there is failure, it will be set back to true.

		int iReturnCode = -1;
		boolean bSuccess = true;
		Vector vecFusionKeys = FusionModule.getPublicKeys();
		if (FusionModule.publicKeysLoaded() && vecFusionKeys != null && vecFusionKeys.size() > 0){
			// Without key-administrator rights the call stops at once with -1 and leaves the need
			// flag set for the next check.
			if(!isKeyAdministrator()){
				setNeedFusionKey(true);//if not key admin, set to true and check it next time.
				Object[] objects = new Object[]{getSensorNameWithID()};
				BundleMessage bm = new BundleMessage(CCEngine.getBundleFileName(), "EventCollector.NotKeyAdministrator", objects);
				CCEngine.error(this, bm.safeRenderMessage());
				m_bFusionKeySent.setValue(false);
				setSendFusionKeyError(bm.safeRenderMessage());
				return -1;
			}
			
			String strSendingFusionKeys = "Sending Fusion public keys";
			setSendFusionKeyError(strSendingFusionKeys);
			setStateDescriptionWithoutECError(strSendingFusionKeys);
			
			// A stop request ends the loop without marking failure, so the keys then count as
			// sent.
			for(Iterator it = vecFusionKeys.iterator(); it.hasNext() && !CCEngine.isStopRequested();){
				EncrKey key = (EncrKey)it.next();
				if(hasEncryptedKey(key.getName())){//already sent
					CCEngine.debug(this, getSensorNameWithID() + " already has the Fusion encrypted key:" + key.getName());
					continue;
				}
	
				if(key.getName().indexOf("RSA") >= 0 && !supportRSA()){
					CCEngine.debug(this, key.getName() + " is not sent becauase RSA algorithm is not supported on this sensor.");
					continue;
				}
	
				if(key.getName().indexOf("CerticomNRA") >= 0 && !supportCerticom()){
					CCEngine.debug(this, key.getName() + " is not sent becauase Certicom algorithm is not supported this sensor.");
					continue;
				}
	
				CCEngine.debug(this, "Sending Fusion encrypted key " + key.getName() + " to " + getSensorNameWithID());
		
				if (issdkComponent == null)
					break;
		
				int putKeyReturn = issdkComponent.putEncKey(key.getName(), key.getPath());
				iReturnCode = putKeyReturn;
				if (putKeyReturn == 0) {
					CCEngine.debug(this, "Fusion encrypted key " + key.getName() + " is sent to " + getSensorNameWithID() + " successfully.");
				}else { 
					// The first failed key stops the loop; later keys wait for the retry.
					bSuccess = false;
					if(issdkComponent != null){
						String message = "Failed to send Fusion encrypted key " + key.getName() + " to " + getSensorNameWithID() + "."
								+ issdkComponent.getErrorMessage(putKeyReturn);
						CCEngine.debug(this, message);
						m_bFusionKeySent.setValue(false);
						setSendFusionKeyError(message);
					}
					
					break;
				}
			}
		    
		    if (bSuccess){
		    	m_bFusionKeySent.setValue(true);
		    	setNeedFusionKey(false);
		    	setSendFusionKeyError("");
		    }else{
		    	setNeedFusionKey(true);//failed to send, set to true so as to make it happen automatically.
		    	m_bFusionKeySent.setValue(false);
		    }
		    
		    // The temporary "Sending" description is cleared whatever the outcome.
		    setStateDescriptionWithoutECError("");
		    
		    return iReturnCode;
		}
		
		// No keys ready at FusionModule: returns -1 with the need flag set so a later call tries
		// again.
		m_bFusionKeySent.setValue(false);
		setNeedFusionKey(true);
		setSendFusionKeyError("No public keys ready at Fusion sensor");
		
		return iReturnCode;
	}
	
	/**
	 * Starts true so the first qualifying updateInfo call tries to send FusionModule keys.
	 */
	private SynchronizedBoolean m_bNeedFusionKey = new SynchronizedBoolean(true);
	public boolean needFusionKey(){
		return m_bNeedFusionKey.getValue();
	}
	
	public void setNeedFusionKey(boolean trueOrFalse){
		m_bNeedFusionKey.setValue(trueOrFalse);
	}
	
	private String m_strFusionPolicyFileName = "update.xml";
	public String getFusionPolicyFileName(){
		return m_strFusionPolicyFileName;
	}
	
	public void setFusionPolicyFileName(String strFileName){
		m_strFusionPolicyFileName = strFileName;
	}
	
	private String m_strFusionResponseFileName = "Fusion_Response.xml";
	public String getFusionResponseFileName(){
		return m_strFusionResponseFileName;
	}
	
	public void setFusionResponseFileName(String strFileName){
		m_strFusionResponseFileName = strFileName;
	}
	
	/**
	 * Returns the handle's FCP version, a no-FCP placeholder when it is empty, or "None" without a
	 * handle; getDetailedInfo checks for both of these values.
	 */
	public String getFcpVersion(){
		if(issdkComponent != null){
			String fcp = issdkComponent.getFCPVersion();
			return StringUtil.isNullOrEmpty(fcp) ? DETAILS_INFO_NO_FCP_INSTALLED: fcp;
		}
		
		return "None";
	}
	
	/**
	 * Last XPU version tried by installXpuForFusion; setBeforeRefresh clears it on auto-configured
	 * collectors.
	 */
	private String m_strLastTriedFusionXPU = "";
	public String getLastTriedFusionXPU(){
		return m_strLastTriedFusionXPU;
	}
	
	public void setLastTriedFusionXPU(String strVersion){
		m_strLastTriedFusionXPU = strVersion;
	}
	
	private String m_strFcpInstallError = DETAILS_INFO_NO_FCP_XPU_INSTALLED;
	public String getFcpInstallError(){
		return m_strFcpInstallError;
	}
	
	/**
	 * Set for the length of installXpuForFusion; updateInfo returns early while it is true.
	 */
	private SynchronizedBoolean m_bInstallingFcpXpu = new SynchronizedBoolean(false);
	public boolean isInstallingFcpXpu(){
		return m_bInstallingFcpXpu.getValue();
	}
	public void setInstallingFcpXpu(boolean trueOrFalse){
		m_bInstallingFcpXpu.setValue(trueOrFalse);
	}
	
	/**
	 * Installs the XPU file under master status and records the result in the installed flag and
	 * error text. The installing flag is cleared after the try, so it is reset even when a
	 * Throwable is caught. When master cannot be taken, the installed flag is cleared but the
	 * stored install error keeps its old text, and the acquire code is returned.
	 */
	public int installXpuForFusion(String strVersion, String strFileName){
		setInstallingFcpXpu(true);

		int iReturnCode = 0;
		try{
			setLastTriedFusionXPU(strVersion);
			iReturnCode = acquireMaster();
			if(iReturnCode == 0)
			{
       	       		CCEngine.debug(this, "Installing Fusion IAC XPU " + strFileName);
       	       		iReturnCode = ((IssdkEventManager)issdkComponent).installFCPXPUFile(strFileName);
			       	if(iReturnCode == 0){
			       		m_strFcpInstallError = "";
			       		setFcpXpuInstalled(true);
			       	}else{
			       		m_strFcpInstallError = "Failed to install Fusion XPU." + issdkComponent.getErrorMessage(iReturnCode);
			       		setFcpXpuInstalled(false);
			       	}
			}else{
				String error = "Failed to install Fusion XPU due to fail to get master status.The master status is controlled by " + getMasterConsole();
				CCEngine.error(this, error);
				setFcpXpuInstalled(false);
			}
		}catch(Throwable e){
			CCEngine.error(this, "Execption while installing IAC XPU." + e.getClass().getName() + ":" + e.getMessage(), e);
		}
		setInstallingFcpXpu(false);
		
		return iReturnCode;
	}
	
	private SynchronizedBoolean m_bFcpXpuInstalled = new SynchronizedBoolean(false);

	public boolean isFcpXpuInstalled(){
		return m_bFcpXpuInstalled.getValue();
	}
	
	public void setFcpXpuInstalled(boolean tOrF){
		m_bFcpXpuInstalled.setValue(tOrF);
	}
	
	/**
	 * An auto-configured collector clears the last tried XPU, forces its FusionModule keys to be
	 * resent and reloads its public keys. A collector assigned to another one instead flags itself
	 * as needing keys and calls sendEcKeys when its control channel is open.
	 */
	protected void setBeforeRefresh(){
		if(isAutoConfiged()){
			setLastTriedFusionXPU("");
			setNeedFusionKey(true);//set so as to force to send
			m_bFusionKeySent.setValue(false);
			loadPublicKeys();
		}else if(getEventCollectorID() > 0){
			setNeedEventCollectorKeys(true);//set to true and run sendEcKeys will send the keys if the control channel is opened.
			if(isControlChannelOpened())
				sendEcKeys();
		}
	}
	
	@Override
	public void refresh(){
		setBeforeRefresh();
		super.refresh();
	}
	
	@Override
	public int refreshStatus(ActionJob job){
		setBeforeRefresh();
		return super.refreshStatus(job);
	}
	
	@Override
	public Vector getDetailedInfo(){
		Vector vecData = new Vector();

		String strStatus = ComponentConstants.getSensorStatusString(getStatus());
		if(isWaitForUserInteraction())
			strStatus += " - " + m_strWaitingMessage;
		if(!StringUtil.isNullOrEmpty(getStateDescription()))
			strStatus += " - " + getStateDescription();
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.Status"),
					strStatus);
		
		String eventCollectorStatus = ComponentConstants.getECStatusStringByID(getECStatus());
		String ecStateDescription = getECStateDescription();
		if(!StringUtil.isNullOrEmpty(ecStateDescription))
			eventCollectorStatus += " - " + ecStateDescription;

		// An ID of zero or less selects the reported-status label, a positive ID the
		// assigned-collector label.
		String strECAttribute = getEventCollectorID() <= 0 ? engineRes.getString("OtherInfoDialog.EventCollectorReportedStatus") : engineRes.getString("OtherInfoDialog.EventCollectorStatus");
		addRowToVector(vecData, strECAttribute,
				eventCollectorStatus);
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.Version"), getVersion());
		addXpuStatusToDetailInfo(vecData);

		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.LastInstalledXPU"), getLastInstalledXPU());
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.ResponseFilename"), getResponseFileName());
		
		if(!isAutoConfiged()){
			//indicate if it is auto connected or not.
			addRowToVector(vecData, DETAILS_INFO_IS_STACKED, DETAILS_INFO_YES);
			addRowToVector(vecData, engineRes.getString("OtherInfoDialog.EventCollectorAssigned"), 
					getEventCollectorID() > 0 ?
					getEventCollectorName() : 
					engineRes.getString("OtherInfoDialog.NoECassigned"));
		}else
			addRowToVector(vecData, DETAILS_INFO_IS_STACKED, DETAILS_INFO_NO);
		
		if(getEventCollectorID() > 0){
			String strECKeysReady = hasEventCollectorEncryptedKeys() ? DETAILS_INFO_YES : DETAILS_INFO_NO;
			if(!hasEventCollectorEncryptedKeys() && !StringUtil.isNullOrEmpty(getSendECKeyError()))
				strECKeysReady = strECKeysReady + " - " + getSendECKeyError();
			addRowToVector(vecData, DETAILS_INFO_EC_KEYS_INSTALLED, strECKeysReady);
		}
		
		if(!StringUtil.isNullOrEmpty(getXpuDateString()))
			addRowToVector(vecData, DETAILS_INFO_XPU_DATE, getXpuDateString());
		
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.OptionFlag"), 
				OptionFlag.getShortDescriptionByOption(getOptionFlag()));
		addRowToVector(vecData, engineRes
				.getString("OtherInfoDialog.EventPort"), getEventPort(), engineRes.getString("OtherInfoDialog.Null"));
		addRowToVector(vecData, engineRes
				.getString("OtherInfoDialog.ControlPort"), getDaemonPort(), engineRes.getString("OtherInfoDialog.Default"));
		
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.MasterConsole"), getMasterConsole());
		
		addRowToVector(vecData, DETAILS_INFO_CONTROL_CHANNEL,
				getControlChannelStatusString());
		
		if(isAutoConfiged()){
			String strPublicKeysReady = hasPublicKeysReady() ? DETAILS_INFO_YES : DETAILS_INFO_NO;
			if(!hasPublicKeysReady() && !StringUtil.isNullOrEmpty(getGetPublicKeyError()))
				strPublicKeysReady += " - " + getGetPublicKeyError();
			addRowToVector(vecData, DETAILS_INFO_PUBLIC_KEYS_READY, strPublicKeysReady);
			
			String strFusionKeySent = m_bFusionKeySent.getValue() ? DETAILS_INFO_YES : DETAILS_INFO_NO;
			if(!m_bFusionKeySent.getValue() && !StringUtil.isNullOrEmpty(getSendFusionKeyError()))
				strFusionKeySent += " - " + getSendFusionKeyError();
			addRowToVector(vecData, DETAILS_INFO_FUSION_KEY_SENT, strFusionKeySent);
			addRowToVector(vecData, DETAILS_INFO_FCP_VERSION, getFcpVersion());

			// FCP XPU rows are added only when a real version is reported, neither "none" nor the
			// no-FCP placeholder.
			if(getFcpVersion() != null && !getFcpVersion().equalsIgnoreCase("none")
					&& !getFcpVersion().equalsIgnoreCase(DETAILS_INFO_NO_FCP_INSTALLED))
			{
				// The conditional covers the whole value, so the install error is appended only to
				// the "No" text.
				addRowToVector(vecData, DETAILS_INFO_FCP_XPU_INSTALLED, isFcpXpuInstalled() ? DETAILS_INFO_YES : DETAILS_INFO_NO + " - " + getFcpInstallError());
				addRowToVector(vecData, DETAILS_INFO_FCP_XPU_FILENAME, getFcpXpuFileName());
			}
		}
		
		// A null or empty GUID is set to "" before the row is added.
		if (StringUtil.isNullOrEmpty(getGUID()))
			setGUID("");
		addRowToVector(vecData, DETAILS_INFO_ENGINE_UUID,
				getGUID());
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.LastModifiedBy"),
					getLastModifiedBy() + " at " +
					getLastModifiedAt() + "(GMT)");
		
		return vecData;
	}
	
	/**
	 * XPU file name shown in the details view; empty until setFcpXpuFilename is called.
	 */
	private String m_strFcpXpuFileName = "";
	public String getFcpXpuFileName(){
		return m_strFcpXpuFileName;
	}
	
	public void setFcpXpuFilename(String name){
		m_strFcpXpuFileName = name;
	}
	
	/**
	 * Holds WAIT_FOR_VALID_CONNECTION until loadPublicKeys stores an error or clears it.
	 */
	private String m_strGetPublicKeyError = WAIT_FOR_VALID_CONNECTION;
	public String getGetPublicKeyError(){
		return m_strGetPublicKeyError;
	}
	
	public void setGetPublicKeyError(String error){
		m_strGetPublicKeyError = error;
	}
	
	/**
	 * Example: with auto-config not disabled, an event collector ID of 0 or -1 gives true and 5
	 * gives false.
	 */
	@Override
	public boolean isAutoConfiged(){
		//an event collector that is itself assigned to another EC is not auto configured.
		return !isNotAutoConfiged() && getEventCollectorID() <= 0;
	}
	
	
	/**
	 * Null until the first source-list send attempt; empty after a successful send, otherwise the
	 * last error message.
	 */
	private String m_strUpdateEventSourceListError = null;
	public void setUpdateEventSourceListError(String errorMsg){
		m_strUpdateEventSourceListError = errorMsg;
	}
	public String getUpdateEventSourceListError(){
		return m_strUpdateEventSourceListError;
	}
	
	/**
	 * Under checkHealthStatusLock, an auto-configured collector with a stored source-list error is
	 * raised to active-with-errors; other collectors have the error cleared. The error read inside
	 * the lock is returned, possibly null before any send attempt.
	 */
	@Override
	protected String checkSensorHealthStatus(){
		String updateEventSourceListError; 
		synchronized(checkHealthStatusLock)
		{			
			if(isAutoConfiged()){
				if(!StringUtil.isNullOrEmpty(getUpdateEventSourceListError()))
					setHealthStatus(ComponentConstants.STATUS_ACTIVE_WITH_ERRORS);
			}else
				//while EC is not auto configured, just clear the update event source list error.
				setUpdateEventSourceListError("");
			
			updateEventSourceListError = getUpdateEventSourceListError();
		}
		
		return updateEventSourceListError;
	}
	
	/**
	 * Records whether a connection failure has already been written to the assigned sensors;
	 * onOpenControlChannelComplete sets and clears it.
	 */
	private SynchronizedBoolean m_bHasUpdatedSensorStatus = new SynchronizedBoolean(false);
	public boolean hasUpdatedSensorStatus(){
		return m_bHasUpdatedSensorStatus.getValue();
	}
	
	public void setHasUpdatedSensorStatus(boolean trueOrFalse){
		m_bHasUpdatedSensorStatus.setValue(trueOrFalse);
	}
}
