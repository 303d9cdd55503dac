/*
 * Reads hosts from stored-procedure results into Host objects, and writes hosts, their asset
 * record, owner and asset functions back through CallableStatementOption objects whose argument
 * lists follow each procedure's parameter order. Writes either queue statements on a shared
 * DBTransaction (write and writeHosts through writeAsset) or run them at once
 * (writeHostForNewAgent, UpdateOSName, addFunction). ResultsProcessor callbacks copy generated ids
 * from output arguments back into the entities they were built from. Query reads open a JDBC
 * connection, bind parameters and turn rows into hosts in internalLoadHosts, optionally adding
 * roles and vulnerability severity from a site-range lookup. Asset functions are served from a
 * self-loading cache that the constructor preloads from the database.
 */
package net.talvomex.rssp.server.database;

import java.math.BigDecimal;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.TreeMap;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.CallableStatementArgument;
import net.talvomex.rssp.db.CallableStatementOption;
import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBAccessManager;
import net.talvomex.rssp.db.DBResultSet;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.DBTransaction;
import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.db.EntityNotFoundException;
import net.talvomex.rssp.db.ResultsProcessor;
import net.talvomex.rssp.entity.AssetFunction;
import net.talvomex.rssp.entity.AssetOrSensorQueryResult;
import net.talvomex.rssp.entity.AssetOwner;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.HostQuery;
import net.talvomex.rssp.entity.HostRolesAndVulnsContainer;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.exceptions.HostNotFoundException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.utils.cache.CacheElement;
import net.talvomex.rssp.utils.cache.CacheException;
import net.talvomex.rssp.utils.cache.CacheLoader;
import net.talvomex.rssp.utils.cache.EhCache;
import net.talvomex.rssp.utils.cache.PreloadingCacheLoader;
import net.talvomex.rssp.utils.cache.SelfLoadingCache;
import net.talvomex.util.IPUtils;
import net.talvomex.util.IpComponentSqlVisitor;
import net.talvomex.util.IpConversion;

import org.apache.log4j.Logger;

/**
 * Database Object Handler for Host class
 *
 */
public class HostHandler extends DatabaseObjectHandlerBase 
	implements DatabaseObjectHandler {
	/**
	 * Fetch size applied to the host-list result set in readAllWithQuery after the query has run.
	 */
	public final static int HOST_FETCH_SIZE  = 1000;
    public final static String HOST_SELECT_GETALL    = "A";
    public final static String HOST_SELECT_GETSITE   = "S";
    public final static String HOST_SELECT_GETGROUPED     = "G";
    public final static String HOST_SELECT_GETBOTH = "B";

    /**
     * Group filter codes sent as the fourth parameter of iss_GetHostList; readAllWithQuery maps
     * query group status 1 to G, 2 to N and any other value to B.
     */
    public final static String HOST_STATUS_GROUPED = "G";
    public final static String HOST_STATUS_NOT_GROUPED = "N";
    public final static String HOST_STATUS_BOTH = "B";

	/**
	 * Column positions in rows from iss_GetSiteRangeProtectionStatus: host id, role id, then
	 * highest vulnerability severity.
	 */
	public final static int GHPSFSR_HOST_ID = 1;
	public final static int GHPSFSR_ROLE_ID = 2;
	public final static int GHPSFSR_HIGHEST_VULN_SEVERITY = 3;

	/**
	 * Column positions in host rows read by internalLoadHosts. Columns 1 to 8 are read from every
	 * row; 9 to 11 are read only when the result set has more than eight columns.
	 */
	public static final int COLUMN_COUNT_GET_PARTIAL_HOST   = 8;
	public static final int GET_HOST_ID_COLUMN              = 1;
	public static final int GET_DNS_NAME_COLUMN             = 2;
	public static final int GET_NETBIOS_NAME_COLUMN         = 3;
	public static final int GET_NETBIOS_DOMAIN_COLUMN       = 4;
	public static final int GET_OS_NAME_COLUMN              = 5;
	public static final int GET_HOST_IP_NBR_COLUMN          = 6;
	public static final int GET_HOST_IPv6_HIGH              = 7;
	public static final int GET_HOST_IPv6_LOW               = 8;
	public static final int GET_AUTOGROUP_STATUS            = 9;
	public static final int GET_AUTOGROUP_DETAILS           = 10;
	public static final int GET_AUTOGROUP_TIME              = 11;

    /**
     * Positions of the first nine arguments built by createUpdateHostCso, in the same order as
     * they are added there.
     */
    public static final int SET_IP_ADDRESS_COLUMN           = 1;
    public static final int SET_DNS_NAME_COLUMN             = 2;
    public static final int SET_NETBIOS_NAME_COLUMN         = 3;
    public static final int SET_NETBIOS_DOMAIN_COLUMN       = 4;
    public static final int SET_OS_NAME_COLUMN              = 5;
    public static final int SET_HOST_IP_NBR_COLUMN          = 6;
    public static final int SET_HOST_ID_COLUMN              = 7;
	public static final int SET_OS_VERSION_COLUMN           = 8;
	public static final int SET_MAC_ADDRESS_COLUMN			= 9;
	
	/**
	 * Positions of the first twelve arguments built by createAddHostCso; positions 7 to 9 are sent
	 * as null there, and 12 is the output argument that receives the new id.
	 */
	public static final int ADD_IP_ADDRESS_COLUMN           = 1;
    public static final int ADD_DNS_NAME_COLUMN             = 2;
    public static final int ADD_NETBIOS_NAME_COLUMN         = 3;
    public static final int ADD_NETBIOS_DOMAIN_COLUMN       = 4;
    public static final int ADD_OS_NAME_COLUMN              = 5;
    public static final int ADD_OS_VERSION_COLUMN           = 6;
	public static final int ADD_OS_REVISION_LEVEL_COLUMN    = 7;
	public static final int ADD_OWNER_COLUMN				= 8;
	public static final int ADD_GUID_COLUMN					= 9;
	public static final int ADD_HOST_IP_NBR_COLUMN          = 10;
	public static final int ADD_MAC_ADDRESS_COLUMN			= 11;
	public static final int ADD_HOST_ID_COLUMN              = 12;

	/**
	 * Stored procedure names used by the asset and asset-function statements.
	 */
	private static final String SP_GET_ALL_ASSET_FUNCTIONS = "iss_Asset_AssetFunction_GetAll";
	private static final String SP_ADD_ASSET = "iss_Asset_Asset_Add";
	private static final String SP_UPDATE_ASSET = "iss_Asset_Asset_Update";
	private static final String SP_GET_ASSET_FUNCTIONS = "iss_Asset_AssetFunction_ByAsset_Get";
	private static final String SP_ADD_ASSETOWNER = "iss_Asset_AssetOwner_Add";

	/**
	 * Asset functions keyed by function id. It stays null when constructing the cache throws,
	 * because the constructor only logs that error.
	 */
	private SelfLoadingCache<Integer,AssetFunction> assetFunctionCache;

	/**
	 * @param username
	 * @param password
	 */
	public HostHandler(String username, String password) {
		super(Logger.getLogger(HostHandler.class.getName()), username, password);
		// The loader fills the cache in one pass: every function from getAllFunctionsNoCache
		// becomes an element keyed by its id. A ServiceException from the database read is
		// rethrown as CacheException, the only checked exception load may throw.
		CacheLoader<Integer,AssetFunction> loader = new PreloadingCacheLoader<Integer,AssetFunction>(){
			public Collection<CacheElement<Integer,AssetFunction>> load() throws CacheException{
					try {
					List<CacheElement<Integer,AssetFunction>> ret = new LinkedList<CacheElement<Integer,AssetFunction>>();
					List functions = getAllFunctionsNoCache();
					Iterator it = functions.iterator();
					while (it.hasNext()) {
						AssetFunction function = (AssetFunction)it.next();
						ret.add(new CacheElement<Integer,AssetFunction>(function.getId(), function));
					}
					return ret;
				} catch (ServiceException e) {
					throw new CacheException(e);
				}
			}
		};
		try {
			// The backing EhCache region is named after the AssetFunction class name.
			assetFunctionCache = new SelfLoadingCache<Integer, AssetFunction>(new EhCache<Integer, AssetFunction>(AssetFunction.class.getName()), loader);
		} catch (CacheException ex) {
			logCategory.warn(ex.getMessage(), ex);
		}
	}

    /**
     * Always throws; callers must use readAllWithQuery or read instead.
     */
    public Map readAll() throws DataAccessException {
        throw new UnsupportedOperationException(
                "This method is not implemented.  No one needs this method at this time.");
    }

    /** 
     * Returns a fully initialized host object, if the specified host is found
     * @param id the id of the host to return
     * @return Host instance of the specified class, if it was found
     * @throws DataAccessException
     * @throws HostNotFoundException
     * @see net.talvomex.rssp.server.database.DatabaseObjectHandler#read(int)
     */
    public Object read(int id) throws DataAccessException, HostNotFoundException {
        // Calls iss_GetPartialHost for the id and requires exactly one row: no rows raise
        // HostNotFoundException and more than one raise DataAccessException. Both are thrown
        // inside the try, so they pass through handleUnknownException like any other non-SQL
        // exception.
        Connection conn = null;
        CallableStatement statement = null;
        ResultSet rs = null;
        try {
            try {
                conn = DBSManager.getConnection(this.user, this.passwd);
                statement = conn.prepareCall("{call iss_GetPartialHost(?)}");
                statement.setInt(1, id);
                rs = statement.executeQuery();
                Object[] args = {new Integer(id)};
                // The loader returns a map keyed by host nic id, so its size is the number of
                // distinct hosts returned.
                Map map = internalLoadHosts(rs);
				if (map.isEmpty()) {
					LocalizedMessage bmsg = new LocalizedMessage("HostHandler.HostNotFound", args);
					throw new HostNotFoundException(bmsg);
				} else if (map.size() != 1) {
					LocalizedMessage bmsg = new LocalizedMessage("HostHandler.TooManyHostsReturned", args);
					throw new DataAccessException(bmsg);
				} else {
					Host host = (Host)map.values().toArray()[0];
					return host;
				}
			} finally {
				// Closes result set, statement and connection on every path, before the outer
				// catch converts the exception.
				DAOCommon.close(rs, statement, conn);
			}
		} catch (SQLException sqle) {
			throw handleSQLException(sqle);
		} catch (Exception e) {
			throw handleUnknownException(e);
		}
	}

    /** Writes the state of the Host to the database.
     * @param <code>objectToWrite</code> - the Host to persist.  Must be of type <code>Host</code>.
     * @throws DataAccessException
	 * @see net.talvomex.rssp.server.database.DatabaseObjectHandler#write(java.lang.Object)
	 */
	public void write(Object objectToWrite) throws DataAccessException {
		// Every statement for the host is queued first and committed once. Any failure, including
		// one from commit, goes through handleUnknownException, and the transaction is closed
		// either way.
		DBTransaction transaction = new DBTransaction();
		try {
			writeAsset((Host)objectToWrite, transaction);
			transaction.commit();
		} catch (Exception e) {
			throw handleUnknownException(e);
		} finally {
			transaction.close();
		}
	}

    /**
     * Runs the host update at once, outside any transaction, and returns the group names found in
     * column 1 of the first result set the procedure returns. It returns null when the procedure
     * returns no result set. Building the statement also records a host-update audit entry.
     */
    public List <String> UpdateOSName  ( Object objectToWrite ) throws DataAccessException 
    	{
    	Host hostToWrite = (Host) objectToWrite;
    	List <String>  associatedGroupsList = null;
    	try
    		{
            List groupNameList;
    		groupNameList = DBAccessManager.execute (createUpdateHostCso( hostToWrite ));
    		// The first element of the execute result holds the procedure's result set only when
    		// one was returned; any other first element leaves the list null.
    		if( groupNameList.size() != 0 && groupNameList.get (0) instanceof DBResultSet )
        		{    		
        		DBResultSet rs = (DBResultSet) groupNameList.get (0);
        		associatedGroupsList = new ArrayList <String> ();
        		int i = 0;
        		while (rs.hasNext())
        			{
        			// Reads the current row before advancing, so the cursor is taken to start on
        			// the first row.
        			associatedGroupsList.add (rs.getString (1));
        			rs.next ();
        			i++;
        			}
        		}
    		return associatedGroupsList;
    		}
    	catch (Exception e)
    		{
    		throw handleUnknownException( e );
    		}
    	}
    
	/**
	 * Only queues statements; nothing runs until the caller commits. Queue order is: host add or
	 * update, owner add, asset add or update, removal of all function memberships, then for each
	 * function an add or update followed by a membership add. Example: a new host with a new owner
	 * and two functions, one without an id, queues iss_AddHost, iss_Asset_AssetOwner_Add,
	 * iss_Asset_Asset_Add, the delete, iss_Asset_AssetFunction_Add, a member add,
	 * iss_Asset_AssetFunction_Update and a member add, eight statements in all.
	 */
	public void writeAsset(Host hostToWrite, DBTransaction transaction) throws DataAccessException, EntityNotFoundException {
		// add or update the host?
		if (hostToWrite.getNicId() == null) {
			transaction.add(createAddHostCso(hostToWrite));
		} else {
			transaction.add(createUpdateHostCso(hostToWrite));
		}		
		
		// if the asset has an owner, store that
		AssetOwner owner = hostToWrite.getOwner();
		// An owner is inserted only when it has a name but no id yet; an owner that already has an
		// id is only referenced by id in the asset statement.
		if (owner != null && owner.getAssetOwnerID() == null && owner.getOwner() != null) {
			transaction.add(createAddAssetOwnerCso(owner));
		}
		
		// add or update the asset code
		if (hostToWrite.getId() == null) {
			transaction.add(createAddAssetCso(hostToWrite));
		} else {
			transaction.add(createUpdateAssetCso(hostToWrite));
		}
				
		// remove all function assignements and reassign
		transaction.add(createRemoveAllAssetFunction(hostToWrite.getId()));
		// Memberships are rebuilt from the host's current function list, so a function dropped
		// from the list loses its link to the asset.
		Iterator i = hostToWrite.getAssetFunctions().iterator();
		while (i.hasNext()) {
			AssetFunction function = (AssetFunction)i.next();
			if (function.getId() == null) {
				transaction.add(createAddAssetFunctionCso(function));
			} else {
				transaction.add(createUpdateAssetFunctionCso(function));
			}
			transaction.add(createAddAssetFunctionToAssetCso(hostToWrite.getId(), function));
		}
	}

	/** Writes the host record only, adding or updating it directly.
     * @param <code>objectToWrite</code> - the Host to persist.  Must be of type <code>Host</code>.
     * @throws DataAccessException
     */
    public void writeHostForNewAgent(Object objectToWrite) throws DataAccessException {
        // Writes only the host row, at once and without a transaction; the asset, owner and
        // function rows are not touched.
        Host hostToWrite = (Host)objectToWrite;
        try {
            writeHost(hostToWrite);
        } catch(Exception e) {
            throw handleUnknownException(e);
        }
    }

    /*
     * Create callable statement objects for the various sql statements
     * used for persistence.
     */
    private String createRemoveAllAssetFunction(Integer assetID) {
		// Returned as a raw SQL string instead of a CallableStatementOption; writeAsset passes it
		// straight to transaction.add.
		return "delete from AssetFunctionMember where AssetID=" + assetID;
	}

	/**
	 * Arguments in order: asset id, criticality, inventory tag, IPv6 text, owner id and nic id.
	 */
	private CallableStatementOption createUpdateAssetCso (Host hostToWrite) {
		ArrayList args;
		args = new ArrayList();
		args.add(new CallableStatementArgument(Types.INTEGER, hostToWrite.getId()));
		args.add(new CallableStatementArgument(Types.INTEGER, hostToWrite.getCriticality()));
		args.add(new CallableStatementArgument(Types.VARCHAR, hostToWrite.getInventoryTag()));
		// Only an Inet6Address is turned into its text form; any other value from getIpV6,
		// including null, is passed unchanged.
		if(hostToWrite.getIpV6() != null && hostToWrite.getIpV6() instanceof Inet6Address){
			args.add(new CallableStatementArgument(Types.VARCHAR, hostToWrite.getIpV6().getHostAddress()));
		}
		else{
			args.add(new CallableStatementArgument(Types.VARCHAR, hostToWrite.getIpV6()));
		}
		
		// With no owner, the owner id is sent as SQL NULL.
		if (hostToWrite.getOwner() != null) {
			args.add(new CallableStatementArgument(Types.INTEGER, hostToWrite.getOwner().getAssetOwnerID()));
		} else {
			args.add(new CallableStatementArgument(Types.INTEGER, null));
		}
		args.add(new CallableStatementArgument(Types.INTEGER, hostToWrite.getNicId()));
		CallableStatementOption csoUpdateAsset = new CallableStatementOption(SP_UPDATE_ASSET);
		csoUpdateAsset.setArgs(args);
		return csoUpdateAsset;
	}
	
	/**
	 * The first argument is flagged as output; after the call, the results processor reads it as
	 * output index 0 and stores it as the host's asset id.
	 */
	private CallableStatementOption createAddAssetCso (final Host hostToWrite) {
		ArrayList args;
		args = new ArrayList();
		args.add(new CallableStatementArgument(Types.INTEGER, hostToWrite.getId(), true));
		args.add(new CallableStatementArgument(Types.INTEGER, hostToWrite.getCriticality()));
		args.add(new CallableStatementArgument(Types.VARCHAR, hostToWrite.getInventoryTag()));
		// Unlike the update path, any non-null address is sent as text, whatever its address
		// family.
		if(hostToWrite.getIpV6() != null){
			args.add(new CallableStatementArgument(Types.VARCHAR, hostToWrite.getIpV6().getHostAddress()));
		}
		else{
			args.add(new CallableStatementArgument(Types.VARCHAR, hostToWrite.getIpV6()));
		}

		if (hostToWrite.getOwner() != null) {
			args.add(new CallableStatementArgument(Types.INTEGER, hostToWrite.getOwner().getAssetOwnerID()));
		} else {
			args.add(new CallableStatementArgument(Types.INTEGER, null));
		}
		args.add(new CallableStatementArgument(Types.INTEGER, hostToWrite.getNicId()));
		CallableStatementOption csoAddAsset = new CallableStatementOption(SP_ADD_ASSET);
		csoAddAsset.setArgs(args);
		csoAddAsset.setResultsProcessor(new ResultsProcessor() {
			public void processResults(List results, List outputArgs) {
				Integer assetId = (Integer)outputArgs.get(0);
				hostToWrite.setId(assetId);
			}
			
		});
		return csoAddAsset;
	}

	/**
	 * Links an asset to a function by id through iss_Asset_AssetFunctionMember_Add.
	 */
	private CallableStatementOption createAddAssetFunctionToAssetCso (Integer assetID, AssetFunction function) {
		ArrayList args = new ArrayList();
		args.add(new CallableStatementArgument(Types.INTEGER, assetID));
		args.add(new CallableStatementArgument(Types.INTEGER, function.getId()));
		CallableStatementOption csoUpdateAsset = new CallableStatementOption("iss_Asset_AssetFunctionMember_Add");
		csoUpdateAsset.setArgs(args);
		return csoUpdateAsset;
	}

	/**
	 * Renames an existing function; its id picks the row to change.
	 */
	private CallableStatementOption createUpdateAssetFunctionCso(AssetFunction function) {
		ArrayList args = new ArrayList();
		args.add(new CallableStatementArgument(Types.INTEGER, function.getId()));
		args.add(new CallableStatementArgument(Types.VARCHAR, function.getFunctionName()));
		CallableStatementOption csoUpdateAsset = new CallableStatementOption("iss_Asset_AssetFunction_Update");
		csoUpdateAsset.setArgs(args);
		return csoUpdateAsset;
	}

	/**
	 * The name goes in and the id comes out as an output argument; the results processor copies it
	 * into the function passed in.
	 */
	private CallableStatementOption createAddAssetFunctionCso(final AssetFunction function) {
		ArrayList args = new ArrayList();
		args.add(new CallableStatementArgument(Types.VARCHAR, function.getFunctionName()));
		args.add(new CallableStatementArgument(Types.INTEGER, function.getId(), true));
		CallableStatementOption csoUpdateAsset = new CallableStatementOption("iss_Asset_AssetFunction_Add");
		csoUpdateAsset.setArgs(args);
		csoUpdateAsset.setResultsProcessor(new ResultsProcessor() {
			public void processResults(List results, List outputArgs) {
				function.setId((Integer)outputArgs.get(0));
			}
			
		});
		return csoUpdateAsset;
	}
	
	/**
	 * Deletes a function by id; deleteFunction reads the procedure's result set as the groups that
	 * still refer to it.
	 */
	private CallableStatementOption createDeleteAssetFunction(AssetFunction function) {
		ArrayList args = new ArrayList();
		args.add(new CallableStatementArgument(Types.INTEGER, function.getId()));
		CallableStatementOption csoUpdateAsset = new CallableStatementOption("iss_Asset_AssetFunction_Delete");
		csoUpdateAsset.setArgs(args);
		return csoUpdateAsset;
	}
	
	/**
	 * Besides building the iss_UpdateHost call, this records a HOST_UPDATE audit entry when the
	 * statement is built, before it runs.
	 */
	private CallableStatementOption createUpdateHostCso(Host h) {
		ArrayList args = new ArrayList();

		HashMap auditMap = new HashMap();
		ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
		// The audit key comes from the server message bundle and the value is the host's best host
		// name.
		auditMap.put(bundle.getString("auditEntityHost"), h.getBestHostName());

		AuditManager.addAuditEntry(AuditConstant.HOST_UPDATE, auditMap);

		CallableStatementOption cso = new CallableStatementOption("iss_UpdateHost");
		/*
		 If HostIpNbr is 0 or the IP address is not valid, neither the IP address
		 nor the IPv4 number is sent to the database.
		 */
		BigDecimal IPv4Nbr = null;
		String ipAddress = null;
		// The address is used only when the host number is non-zero and the address string passes
		// IPUtils.isValid. For example, a host whose number is 0 sends null for both values even
		// when its address string is valid.
		if(h.getHostIpNbr().intValue()==0 || !IPUtils.isValid(h.getIpAddress())) {
			//DO NOTHING, You already have defaults set
		} else {
			ipAddress = h.getIpAddress();
			IPv4Nbr = new BigDecimal(h.getHostIpNbr());
		}

		// Arguments 1 to 9 are in the order given by the SET_ column constants.
		args.add(new CallableStatementArgument(Types.VARCHAR, ipAddress));
		args.add(new CallableStatementArgument(Types.VARCHAR, h.getDnsName()));
		args.add(new CallableStatementArgument(Types.VARCHAR, h.getNetBiosName()));
		args.add(new CallableStatementArgument(Types.VARCHAR, h.getNetBiosDomain()));
		args.add(new CallableStatementArgument(Types.VARCHAR, h.getHostOs()));
		args.add(new CallableStatementArgument(Types.DECIMAL, IPv4Nbr));
		args.add(new CallableStatementArgument(Types.INTEGER, h.getNicId()));

		args.add(new CallableStatementArgument(Types.VARCHAR, h.getHostOsVersion()));
		args.add(new CallableStatementArgument(Types.VARCHAR, h.getMacAddress()));

		// The parameters from here to the completion flag are sent as null.
		args.add(new CallableStatementArgument(Types.VARCHAR, null));
		args.add(new CallableStatementArgument(Types.INTEGER, null));
		args.add(new CallableStatementArgument(Types.INTEGER, null));
		args.add(new CallableStatementArgument(Types.INTEGER, null));
		args.add(new CallableStatementArgument(Types.TIMESTAMP, null));

		// everything written here is marked as complete
		args.add(new CallableStatementArgument(Types.INTEGER, new Integer(1)));

		args.add(new CallableStatementArgument(Types.INTEGER, null));
		args.add(new CallableStatementArgument(Types.VARCHAR, null));
		// Apart from the completion flag, this and the active bit are the only values from here on
		// not taken from the host's IPv6 parts.
		args.add(new CallableStatementArgument(Types.INTEGER, new Integer(0)));
		
		//Ipv6High
		args.add(new CallableStatementArgument(Types.BIGINT, h.getIpV6High()));
		
		//IPv6Low
		args.add(new CallableStatementArgument(Types.BIGINT, h.getIpV6Low()));
		
		// The active bit is sent as an INTEGER.
		args.add(new CallableStatementArgument(Types.INTEGER, new Integer(h.getActiveBit())));

		cso.setArgs(args);

		return cso;
	}

	/**
	 * Builds iss_AddHost with the same address rule as the update. Arguments 1 to 12 follow the
	 * ADD_ column constants, and the twelfth, flagged as output, receives the new nic id, which
	 * the results processor stores on the host. There is no audit entry and no active-bit argument
	 * here.
	 */
	private CallableStatementOption createAddHostCso(final Host h) {
		ArrayList args = new ArrayList();

		CallableStatementOption cso = new CallableStatementOption("iss_AddHost");

		/*
		 If HostIpNbr is 0 or the IP address is not valid, neither the IP address
		 nor the IPv4 number is sent to the database.
		 */
		BigDecimal IPv4Nbr = null;
		String ipAddress = null;
		// Same rule as the update: a zero host number or an invalid address string sends null for
		// both the address and the number.
		if(h.getHostIpNbr().intValue()==0 || !IPUtils.isValid(h.getIpAddress())) {
			//DO NOTHING, You already have defaults set
		} else {
			ipAddress = h.getIpAddress();
			IPv4Nbr = new BigDecimal(h.getHostIpNbr());
		}

		// insert ip address

		args.add(new CallableStatementArgument(Types.VARCHAR, ipAddress));
		args.add(new CallableStatementArgument(Types.VARCHAR, h.getDnsName()));
		args.add(new CallableStatementArgument(Types.VARCHAR, h.getNetBiosName()));
		args.add(new CallableStatementArgument(Types.VARCHAR, h.getNetBiosDomain()));
		args.add(new CallableStatementArgument(Types.VARCHAR, h.getHostOs()));


		args.add(new CallableStatementArgument(Types.VARCHAR, h.getHostOsVersion()));
		// Positions 7 to 9, named OS revision level, owner and GUID by the ADD_ constants, are
		// always null here.
		args.add(new CallableStatementArgument(Types.VARCHAR, null));
		args.add(new CallableStatementArgument(Types.VARCHAR, null));
		args.add(new CallableStatementArgument(Types.VARCHAR, null));


		args.add(new CallableStatementArgument(Types.DECIMAL, IPv4Nbr));
		args.add(new CallableStatementArgument(Types.VARCHAR, h.getMacAddress()));


		//NICID
		args.add(new CallableStatementArgument(Types.INTEGER, null, true));

		args.add(new CallableStatementArgument(Types.INTEGER, null));
		args.add(new CallableStatementArgument(Types.INTEGER, null));
		args.add(new CallableStatementArgument(Types.INTEGER, null));
		args.add(new CallableStatementArgument(Types.TIMESTAMP, null));

		// everything written here is marked as complete
		args.add(new CallableStatementArgument(Types.INTEGER, new Integer(1)));

		args.add(new CallableStatementArgument(Types.INTEGER, null));
		args.add(new CallableStatementArgument(Types.VARCHAR, null));
		
		//Ipv6High
		args.add(new CallableStatementArgument(Types.BIGINT, h.getIpV6High()));
		
		//IPv6Low
		args.add(new CallableStatementArgument(Types.BIGINT, h.getIpV6Low()));
		
		cso.setArgs(args);
		// Runs after the statement executes; output index 0 is the nic id argument, the only
		// output argument in this list.
		cso.setResultsProcessor(new ResultsProcessor() {
			public void processResults(List results, List outputArgs) {
			Integer id = (Integer)outputArgs.get(0);
			h.setNicId(id);
		}
		});
		return cso;
	}

	/**
	 * Adds a new asset function or updates an existing one, and stores it in the cache.
	 * @param function the function to write
	 * @throws EntityNotFoundException
	 * @throws DataAccessException
	 * @throws ServiceException
	 */
	public void addFunction (AssetFunction function) throws EntityNotFoundException, DataAccessException, ServiceException {
		// Runs at once, outside a transaction. For a new function the results processor is called
		// by hand with the statement's output values, so the generated id is on the function
		// before the cache put, which keys by that id.
		if (function.getId() == null) {
			CallableStatementOption csoUpdateAsset = createAddAssetFunctionCso(function);
			DBAccessManager.executeUpdate(csoUpdateAsset);
			csoUpdateAsset.getResultsProcessor().processResults(null, csoUpdateAsset.getOutputValues());
		} else {
			CallableStatementOption csoUpdateAsset = createUpdateAssetFunctionCso(function);
			DBAccessManager.executeUpdate(csoUpdateAsset);
		}

		// Cache errors are raised as OperationFailedException after the database change has
		// already run.
		try {
			assetFunctionCache.put(new CacheElement<Integer,AssetFunction>(function.getId(), function));
		} catch(CacheException e) {
			throw new OperationFailedException(e);
		}
	}
	/**
	 * Deletes an asset function.
	 * @param function the function to delete
	 * @return the names of the groups still associated with the function, or null if it was deleted
	 * @throws EntityNotFoundException
	 * @throws DataAccessException
	 * @throws ServiceException
	 */
	public List <String> deleteFunction (AssetFunction function) throws EntityNotFoundException, DataAccessException, ServiceException {
	    // If the procedure returns a result set, its first column lists groups still using the
	    // function and the cache is left as it is. With no result set, the function is evicted
	    // from the cache and null is returned.
	    List <String>  associatedGroupsList = null;
		List groupNameList = DBAccessManager.execute(createDeleteAssetFunction(function));
		
		if( groupNameList.size() != 0 && groupNameList.get(0) instanceof DBResultSet ){
		    DBResultSet rs = (DBResultSet) groupNameList.get (0);
	        associatedGroupsList = new ArrayList <String>();
	        int i = 0;
	        while (rs.hasNext()){
	        	associatedGroupsList.add (rs.getString (1));
	            rs.next();
	            i++;
	        }
		}else{
			try {
				assetFunctionCache.remove(function.getId());
			} catch(CacheException e) {
				throw new OperationFailedException(e);
			}
		}
		return associatedGroupsList;		
	}
	
	/* (non-Javadoc)
     * @see net.talvomex.rssp.server.database.DatabaseObjectHandler#delete(java.lang.Object)
     */
    public void delete(Object objectToRemove) throws DataAccessException {
        // Always throws DataAccessException carrying the method name; hosts cannot be deleted
        // through this handler.
        Object[] args = {"delete"};
        LocalizedMessage bmsg = new LocalizedMessage("HostHandler.MethodNotImplemented", args);
        throw new DataAccessException(bmsg);
    }

    /* (non-Javadoc)
     * @see net.talvomex.rssp.server.database.DatabaseObjectHandler#deleteAll()
     */
    public void deleteAll() throws DataAccessException {
        Object[] args = {"deleteAll"};
        LocalizedMessage bmsg = new LocalizedMessage("HostHandler.MethodNotImplemented", args);
        throw new DataAccessException(bmsg);
    }

    /**
     * Runs iss_GetHostList with the IP range, single address, role, group status, a row limit one
     * above the client maximum and the site range. The extra row shows that the limit was
     * exceeded. Example: with a maximum of 100 and 101 hosts returned, exceeded is true, one host
     * is removed and 100 are returned.
     */
    public AssetOrSensorQueryResult readAllWithQuery(HostQuery query) throws DataAccessException {

		// The protection map stays null unless a site range is given, in which case hosts are
		// loaded without roles or severity.
		Map hostProtectionStatusMap, map = null;
		Connection conn = null;
        CallableStatement callable = null;
        ResultSet rs = null;
		long start = 0;
        String roleList = "";
        hostProtectionStatusMap = null;
        String groupStatus = "";

        int maxSentByClient = query.getMaxHostCount();
		try{
		if (query.getSiteRangeID() != -1) {
			// The protection lookup runs through DBAccessManager before this method opens its own
			// connection, with the same row limit and vulnDays.
			hostProtectionStatusMap = getHostProtectionStatusForSiteRange(query.getSiteRangeID(), query.getMaxHostCount(), query.getVulnDays());
		}
		try {
			conn = DBSManager.getConnection(this.user, this.passwd);
			if (query.getRole() != null) {
				// Only one role id is sent, as its decimal string.
				roleList = Integer.toString(query.getRole().getId());
			}
			// The visitor turns the query's IP selection into range and single-address strings;
			// with no selection, both are sent as SQL NULL below.
			IpComponentSqlVisitor visitor = new IpComponentSqlVisitor();
			if(query.getIpRangeSelection() != null){
				query.getIpRangeSelection().accept(visitor);
			}
			
			switch (query.getGroupStatus()) {
			case 1:
			{
				groupStatus = HOST_STATUS_GROUPED;
				break;
			}
			case 2:
			{
				groupStatus = HOST_STATUS_NOT_GROUPED;
				break;
			}
			default:
			{
				groupStatus = HOST_STATUS_BOTH;
				break;
			}
			}
						
			callable = conn.prepareCall("{call iss_GetHostList(?, ?, ?, ?, ?, ?)}");
			// A null or empty string is bound as SQL NULL instead of an empty string.
			if (visitor.getRange()  != null && visitor.getRange().length() >= 1) {
				callable.setString(1, visitor.getRange() );
			} else {
				callable.setNull(1, Types.VARCHAR);
			}
			
			if (visitor.getSingle() != null && visitor.getSingle().length() >= 1) {
				callable.setString(2, visitor.getSingle());
			} else {
				callable.setNull(2, Types.VARCHAR);
			}
			if (roleList.length() < 1) {
				callable.setNull(3, Types.VARCHAR);
			} else {
				callable.setString(3, roleList);
			}
			
			callable.setString(4, groupStatus);
			callable.setInt(5, maxSentByClient+1);
			if (query.getSiteRangeID() != -1) {
				callable.setInt(6, query.getSiteRangeID());
			} else {
				callable.setNull(6, Types.INTEGER);
			}
			start = System.currentTimeMillis(); 

			if (logCategory.isInfoEnabled()) {
				logCategory.info(new LocalizedMessage("HostHandler.ReadingHosts"));
			}
			// Reset here, so the logged time covers only executeQuery.
			start = System.currentTimeMillis();
			rs = callable.executeQuery();
			// Set after the query has run, so it affects only later row fetches.
			rs.setFetchSize(HOST_FETCH_SIZE);
			if (logCategory.isInfoEnabled()) {
							Object[] args = {new Long(System.currentTimeMillis() - start)};
				logCategory.info(new LocalizedMessage("HostHandler.ReadAllHosts", args));
			}
			map = internalLoadHosts(rs, hostProtectionStatusMap);
			if (map == null) {
				map = new HashMap();
			}
			// Keys come from a TreeMap in ascending nic id order, so the last key removed is the
			// highest nic id.
			boolean exceeded = map.size() > maxSentByClient;
			if (exceeded && maxSentByClient != -1) {
				Object[] keys = map.keySet().toArray();
				map.remove(keys[keys.length - 1]);
			}
			return new AssetOrSensorQueryResult(map, exceeded);
		} finally {
			// Closes JDBC resources before the outer catch converts exceptions.
			DAOCommon.close(rs, callable, conn);
		}
		} catch (SQLException sqle) {
			throw handleSQLException(sqle);
		} catch (Exception e) {
			throw handleUnknownException(e);
		}
	}

	/**
	 * All hosts share one transaction and one commit; any failure goes through
	 * handleUnknownException and the transaction is still closed.
	 */
	public void writeHosts(Collection hosts) throws DataAccessException {
		DBTransaction transaction = new DBTransaction();
		try {
			Iterator it = hosts.iterator();
			while (it.hasNext()) {
				writeAsset((Host)it.next(), transaction);
			}
			transaction.commit();
		} catch (Exception e) {
			throw handleUnknownException(e);
		} finally {
			transaction.close();
		}
	}
	
    /**
     * Loads hosts without protection data.
     */
    private Map internalLoadHosts(java.sql.ResultSet rs) throws java.sql.SQLException {
        return internalLoadHosts(rs, null);
    }

	/**
	 * Builds a TreeMap keyed by nic id, so hosts come out in ascending id order and a repeated id
	 * keeps the last row. A null result set gives null, not an empty map.
	 */
	private Map internalLoadHosts(java.sql.ResultSet rs, Map hostProtectionStatusMap) 
		throws java.sql.SQLException {
		if (rs == null) {
			return null;
		}
		
		Host newHost = null;
		Map map = new TreeMap();
		String os = null;
        HostRolesAndVulnsContainer hostProtectionInfo;
		while (rs.next()) {
			newHost = new Host( rs.getInt (GET_HOST_ID_COLUMN) );
			newHost.setDnsName( rs.getString (GET_DNS_NAME_COLUMN) );
			newHost.setNetBiosName( rs.getString (GET_NETBIOS_NAME_COLUMN) );
			newHost.setNetBiosDomain( rs.getString (GET_NETBIOS_DOMAIN_COLUMN) );
            os = rs.getString(GET_OS_NAME_COLUMN);
            // A null OS name is stored as an empty string.
            newHost.setHostOs(os == null ? "" : os);
			newHost.setHostIpNbr( rs.getBigDecimal (GET_HOST_IP_NBR_COLUMN) );

			// The IPv6 address is rebuilt from its high and low 64-bit halves. The cast needs the
			// driver to return Long for these columns, and UnknownHostException leaves the host
			// with a null IPv6 address.
			Long ipv6High = (Long) rs.getObject(GET_HOST_IPv6_HIGH);
			Long ipv6Low = (Long) rs.getObject(GET_HOST_IPv6_LOW);
			try {
				newHost.setIpV6(IpConversion.toInetAddress(ipv6High, ipv6Low));
			} catch (UnknownHostException e) {
				newHost.setIpV6((InetAddress)null);
			}

			// Autogroup columns are read only when the result set has more than eight columns, so
			// this loader works for both narrower and wider host result sets.
			if (rs.getMetaData().getColumnCount() > 8) {
				// getObject is checked first because getInt returns 0 for SQL NULL, and a null
				// status must stay distinct from 0.
				if(rs.getObject(HostHandler.GET_AUTOGROUP_STATUS) == null) {
					newHost.setAutoGroupStatus(null);
				} else {
					newHost.setAutoGroupStatus(new Integer(rs.getInt(HostHandler.GET_AUTOGROUP_STATUS)));
				}
				newHost.setAutoGroupDetails(rs.getString (HostHandler.GET_AUTOGROUP_DETAILS));
				newHost.setAutoGroupTime(rs.getTimestamp (HostHandler.GET_AUTOGROUP_TIME));
			}

			//set the protection status of the host
            if (hostProtectionStatusMap != null) {
                // The lookup key is column 1 as an Integer; hosts missing from the map keep their
                // default protection and vulnerability values.
                hostProtectionInfo = (HostRolesAndVulnsContainer) hostProtectionStatusMap
                        .get(new Integer(rs.getInt(1)));
                if (hostProtectionInfo != null) {
                    newHost.setProtection(hostProtectionInfo.getRoles());
                    newHost.setVulnerabilities(hostProtectionInfo.getHighestVulnSeverity());
                }
            }
			map.put(newHost.getNicId(), newHost);
		}
		return map;
	}

	/*
	 * Builds a map from host id to the roles and highest vulnerability
	 * severity of each host in the given site range.
	 */
	private Map getHostProtectionStatusForSiteRange(int siteRange, int maxRows, int vulnDays)
		throws EntityNotFoundException, DataAccessException {
		// Each row adds one role to its host; hosts seen more than once are merged. Each non-null
		// severity overwrites the previous one, so the last non-null severity wins. Example: rows
		// (7, 1, 3) and (7, 2, null) give host 7 two roles and severity "3".
		logCategory.debug("GroupHandler.getHostProtectionStatusForGroup started ");
		long timeStart = System.currentTimeMillis();

		ArrayList args = new ArrayList();
		args.add(new CallableStatementArgument(Types.INTEGER, new Integer(siteRange)));
		args.add(new CallableStatementArgument(Types.INTEGER, new Integer(maxRows)));
		// vulnDays of -1 is sent as null
		args.add(new CallableStatementArgument(Types.INTEGER, vulnDays != -1 ? new Integer(vulnDays) : null));
		logCategory.debug("exec iss_GetSiteRangeProtectionStatus(siteRange =  " + siteRange + ", maxRows = " + maxRows
				+ ", vulnDays = " + vulnDays + ")");

		CallableStatementOption csoGetProtectionStatus = new CallableStatementOption("iss_GetSiteRangeProtectionStatus");
		csoGetProtectionStatus.setArgs(args);
		// Timestamps in the result set are read in GMT.
		DBResultSet dbrs = DBAccessManager.executeQuery(csoGetProtectionStatus, TimeZone.getTimeZone("GMT"));
		HashMap hostProtectionMap = new HashMap();

        int i = 0;
        // The loop is bounded by numRows and advances with next, so the cursor starts on the first
        // row.
        while (i < dbrs.numRows()) {
        	Integer roleid = (Integer)dbrs.getObject(GHPSFSR_ROLE_ID);
        	Integer vulnSeverity = (Integer)dbrs.getObject(GHPSFSR_HIGHEST_VULN_SEVERITY);
        	Integer hostid = (Integer)dbrs.getObject(GHPSFSR_HOST_ID);

        	HostRolesAndVulnsContainer hostInfo = (HostRolesAndVulnsContainer)hostProtectionMap.get(hostid);
        	if (hostInfo == null) {
        		hostInfo = new HostRolesAndVulnsContainer();
        		hostProtectionMap.put(hostid, hostInfo);
        	}
        	// Role ids are turned into objects through ServerSideRoleManager.getSensor.
        	hostInfo.addRole(ServerSideRoleManager.getInstance().getSensor(roleid.intValue()));
        	if (vulnSeverity != null) {
        		hostInfo.setHighestVulnSeverity(String.valueOf(vulnSeverity));
        	}

            i++;
            dbrs.next();
        }

		long timeEnd = System.currentTimeMillis();
		// Elapsed time is logged in whole seconds, rounded down.
		long time = (timeEnd - timeStart) / 1000L;
		logCategory.debug("GroupHandler.getAllSoftwareForHostsInGroup ended, time in seconds : " + time);
		return hostProtectionMap;
	}

	/**
	 * An assigned host is updated; any other host is added, and the results processor is run here
	 * by hand so the new nic id is stored on the host.
	 */
	private void writeHost(Host h) throws EntityNotFoundException,
        DataAccessException {

		if( h.isAssigned() )  {
			CallableStatementOption cso = createUpdateHostCso(h);
			DBAccessManager.executeUpdate(cso);
		} else {
			CallableStatementOption cso = createAddHostCso(h);
			ArrayList results = DBAccessManager.execute(cso);
			ArrayList outputArgs = cso.getOutputValues();
			ResultsProcessor processor = cso.getResultsProcessor();
			processor.processResults(results, outputArgs);
		}
	}
	
	/**
	 * Reads every function straight from the database, id from column 1 and name from column 2.
	 * The cache loader uses it to fill the cache.
	 */
	private List getAllFunctionsNoCache() throws EntityNotFoundException, DataAccessException {
		CallableStatementOption csoGetAllAssetFunctions = new CallableStatementOption(SP_GET_ALL_ASSET_FUNCTIONS);
		DBResultSet dbrs = DBAccessManager.executeQuery(csoGetAllAssetFunctions);
		List functions = new ArrayList();
		
		// Add each function to the list of functions
        int i = 0;
        while (i < dbrs.numRows()) {
        	Integer functionID = (Integer)dbrs.getObject(1);
        	String functionName = dbrs.getString(2);
        	AssetFunction function = new AssetFunction(functionID, functionName);
        	functions.add(function);
        	
            i++;
            dbrs.next();
        }
        return functions;
	}
	
	/**
	 * Returns the cached function values in the order the cache gives them; a CacheException
	 * becomes OperationFailedException.
	 */
	public List getAllFucntions() throws ServiceException, DataAccessException {
		try {
			Collection<CacheElement<Integer,AssetFunction>> functions = assetFunctionCache.getAll();
			ArrayList list = new ArrayList(functions.size());
			for(CacheElement<Integer,AssetFunction> element:functions) {
				list.add(element.getValue());
			}
			return list;
		} catch(CacheException e) {
			throw new OperationFailedException(e);
		}
	}

	/**
	 * Reads the functions assigned to an asset.
	 * @param assetID the id of the asset
	 * @return the functions of the asset
	 * @throws EntityNotFoundException
	 * @throws DataAccessException
	 */
	public List<AssetFunction> readAllFunctions(Integer assetID) throws EntityNotFoundException, DataAccessException {
		
		// Reads the asset's functions straight from the database, not from the cache.
		ArrayList args;
		args = new ArrayList();
		args.add(new CallableStatementArgument(Types.INTEGER, assetID));
		
		CallableStatementOption csoGetAllAssetFunctions = new CallableStatementOption(SP_GET_ASSET_FUNCTIONS);
		csoGetAllAssetFunctions.setArgs(args);
		DBResultSet dbrs = DBAccessManager.executeQuery(csoGetAllAssetFunctions);
		List<AssetFunction> functions = new ArrayList<AssetFunction>();
		
		// Add each function to the list of functions
        int i = 0;
        while (i < dbrs.numRows()) {
        	// ID
        	Integer functionID = (Integer)dbrs.getObject(1);
        	
        	// Name
        	String functionName = dbrs.getString(2);
        	
        	AssetFunction function = new AssetFunction(functionID, functionName);
        	functions.add(function);
        	
            i++;
            dbrs.next();
        }
        return functions;
	}
	
	/**
	 * Looks the function up in the cache by id; cache errors become OperationFailedException.
	 */
	public AssetFunction getAssetFunction(Integer functionId) throws ServiceException {
		try {
			return assetFunctionCache.get(functionId).getValue();
		} catch(CacheException e) {
			throw new OperationFailedException(e);
		}
	}
	
	/**
	 * The owner name goes in and the new owner id comes back as output index 0, which the results
	 * processor stores on the owner.
	 */
	private CallableStatementOption createAddAssetOwnerCso(final AssetOwner owner) {
		ArrayList args;
		args = new ArrayList();
		args.add(new CallableStatementArgument(Types.VARCHAR, owner.getOwner()));
		args.add(new CallableStatementArgument(Types.INTEGER, null, true));
		
		CallableStatementOption csoUpdateAssetOwner = new CallableStatementOption(SP_ADD_ASSETOWNER);
		csoUpdateAssetOwner.setArgs(args);
		csoUpdateAssetOwner.setResultsProcessor(new ResultsProcessor() {
			public void processResults(List results, List outputArgs) {
				owner.setAssetOwnerID((Integer)outputArgs.get(0));
			}
			
		});
		
		return csoUpdateAssetOwner;
	}
}
