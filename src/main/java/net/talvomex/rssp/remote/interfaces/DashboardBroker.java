/*
 * Remote contract for dashboard integration: scheduling commands and reading their execution
 * status, exchanging collection policies as ByteArray, running stored procedures and reading
 * published group data as RemoteResultSet, and exchanging or revoking X509 certificates. It also
 * defines integer sensor type codes and a matching array of display strings. Every method declares
 * both RemoteException and ServiceException.
 */
package net.talvomex.rssp.remote.interfaces;

import java.rmi.RemoteException;
import java.security.cert.X509Certificate;
import java.util.Date;

import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.ScheduledCommand;
import net.talvomex.rssp.scheduler.JobExecutionStatus;
import net.talvomex.rssp.scheduler.RegisteredSchedule;

public interface DashboardBroker extends java.rmi.Remote {

	/**
	 * Sensor type codes run from 1 to 5 and index strSensorTypeStrings, whose element 0 holds the
	 * invalid-type label; for example SNSTYPE_EVENT_COLLECTOR is 2, which selects "Event
	 * Collector".
	 */
	public static int SNSTYPE_INTERNET_SCANNER = 1;
	public static int SNSTYPE_EVENT_COLLECTOR = 2;
	public static int SNSTYPE_NETWORK_SENSOR = 3;
	public static int SNSTYPE_SERVER_SENSOR = 4;
	public static int SNSTYPE_ISS_COMPONENT = 5;
	
	/**
	 * Interface fields are implicitly final, so this name cannot be reassigned; its value equals
	 * the interface's simple name.
	 */
	public static String RMI_REGISTRY_NAME = "DashboardBroker";
	/**
	 * Six entries, one per code plus the label at index 0, so a code outside 0 to 5 would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String [] strSensorTypeStrings = { "Invalid Type", "Internet Scanner", "Event Collector", "Network Sensor", "Server Sensor", "IssComponent" };
	
	/**
	 * add returns a RegisteredSchedule, while get, update, delete and getStatus work with the
	 * ScheduledCommand itself, get looking it up by Integer id.
	 */
	public RegisteredSchedule add( ScheduledCommand command ) throws java.rmi.RemoteException, ServiceException;
	public ScheduledCommand get( Integer commandId ) throws java.rmi.RemoteException, ServiceException;
	public void update( ScheduledCommand command ) throws java.rmi.RemoteException, ServiceException;
	public void delete( ScheduledCommand command ) throws java.rmi.RemoteException, ServiceException;
	
	//policy related operations to/from dashboard
	public Integer addPolicyFromDashboard(ByteArray acollectionPolicy, Integer groupRefId) throws java.rmi.RemoteException, ServiceException;
	public void updatePolicyFromDashboard(ByteArray acollectionPolicy, Integer groupRefId) throws java.rmi.RemoteException, ServiceException;
	public ByteArray getPolicyFromDashboard(Integer collectionPolicyRefId) throws java.rmi.RemoteException, ServiceException;
	public Boolean isEntireGroupUpdatedToLatestXPU(Integer groupId, Integer xpuId) throws java.rmi.RemoteException, ServiceException;
	
	public JobExecutionStatus getStatus( ScheduledCommand command ) throws java.rmi.RemoteException, ServiceException;
	
	// generic stored procedure interface
	public RemoteResultSet executeDashboardStoredProcedure( String procedure ) throws RemoteException, ServiceException;

	// published group data
	public RemoteResultSet getPublishedGroups( Integer start ) throws RemoteException, ServiceException;
	/**
	 * Published group metrics are read for a group id at a given archive date; host info and
	 * policy ids take only an id.
	 */
	public RemoteResultSet getMetricsDataForPublishedGroups( Integer groupId, Date archiveDate ) throws RemoteException, ServiceException;
	public RemoteResultSet getHostInfoForPublishedGroups( Integer groupId ) throws RemoteException, ServiceException;
	public RemoteResultSet getPolicyIdsForGroup( Integer defaultCollectionPolicyId ) throws RemoteException, ServiceException;

    // certificate exchange and revocation
    public X509Certificate exchangeNewCertificate ( String vau, X509Certificate cert ) throws RemoteException, ServiceException;
    public void revokeCertificate( X509Certificate cert ) throws RemoteException, ServiceException;
	
}
