package net.talvomex.rssp.db;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.PropertiesBundleFinder;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.entity.ADConfigSetting;
import net.talvomex.rssp.entity.ADUser;
import net.talvomex.rssp.entity.HostQuery;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.autoticket.RuleDetails;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;
import net.talvomex.rssp.net.ADInterface;
import net.talvomex.rssp.net.ADInterfaceException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.server.database.DatabaseObjectHandlerBase;
import net.talvomex.rssp.ticketing.service.entity.AssetCriticality;
import net.talvomex.rssp.ticketing.service.entity.AutoTicketRulePanelValues;
import net.talvomex.rssp.ticketing.service.entity.OSGroup;
import net.talvomex.rssp.ticketing.service.entity.ResponseStatus;
import net.talvomex.rssp.ticketing.service.entity.TicketAVP;
import net.talvomex.rssp.ticketing.service.entity.TicketAppendedData;
import net.talvomex.rssp.ticketing.service.entity.TicketBrief;
import net.talvomex.rssp.ticketing.service.entity.TicketBriefFilter;
import net.talvomex.rssp.ticketing.service.entity.TicketCategory;
import net.talvomex.rssp.ticketing.service.entity.TicketComponent;
import net.talvomex.rssp.ticketing.service.entity.TicketCustomField;
import net.talvomex.rssp.ticketing.service.entity.TicketCustomFieldData;
import net.talvomex.rssp.ticketing.service.entity.TicketDetail;
import net.talvomex.rssp.ticketing.service.entity.TicketFilterComponents;
import net.talvomex.rssp.ticketing.service.entity.TicketFilterHosts;
import net.talvomex.rssp.ticketing.service.entity.TicketFilterIDList;
import net.talvomex.rssp.ticketing.service.entity.TicketFilterSensorData;
import net.talvomex.rssp.ticketing.service.entity.TicketHost;
import net.talvomex.rssp.ticketing.service.entity.TicketId;
import net.talvomex.rssp.ticketing.service.entity.TicketPriority;
import net.talvomex.rssp.ticketing.service.entity.TicketResponse;
import net.talvomex.rssp.ticketing.service.entity.TicketResponseLog;
import net.talvomex.rssp.ticketing.service.entity.TicketRevisionBrief;
import net.talvomex.rssp.ticketing.service.entity.TicketSensorData;
import net.talvomex.rssp.ticketing.service.entity.TicketStatus;
import net.talvomex.rssp.ticketing.service.entity.TicketUser;
import net.talvomex.rssp.ticketing.service.entity.TicketingConfigParams;
import net.talvomex.rssp.ticketing.service.entity.TicketingOption;
import net.talvomex.rssp.ticketing.service.entity.TicketingProvider;
import net.talvomex.rssp.utils.DateTime;
import net.talvomex.rssp.utils.StringUtil;
import net.talvomex.util.IpComponentSqlVisitor;
import net.talvomex.util.IpConversion;

import org.apache.log4j.Logger;

/**
 * This class defines a class for ticketing data handling.
 * 
 * 
 */
public class TicketingHandler extends DatabaseObjectHandlerBase {
	public static final int ACTIVE_ONLY = 0;
	public static final int ALL_RECORDS = 1;
	
	private ConfigBundle secureBundle = null;
	
	/**
	 * Procedure names and result column positions for custom categories. The five integers are
	 * 1-based indexes that getCategoryInstanceFromRecordSet reads, so they must follow the column
	 * order of the category get procedure.
	 */
	private static final String TICKETING_CATEGORY_GET = "iss_Ticketing_CustomCategory_Get";
	private static final String TICKETING_CATEGORY_ADD_UPDATE = "iss_Ticketing_CustomCategory_AddUpdate";
	private static final String TICKETING_CATEGORY_DELETE = "iss_Ticketing_CustomCategory_Delete";
	private static final int TICKETING_CATEGORY_GET_ID = 1;
	private static final int TICKETING_CATEGORY_GET_NAME = 2;
	private static final int TICKETING_CATEGORY_GET_DESCRIPTION = 3;
	private static final int TICKETING_CATEGORY_GET_ACTIVE = 4;
	private static final int TICKETING_CATEGORY_GET_STOCK = 5;

	/**
	 * Column positions 1 to 6 of a custom field row, read by
	 * getCategoryFieldInstanceFromRecordSet; tab order and the large-text flag come last.
	 */
	private static final String TICKETING_CATEGORY_FIELD_GET = "iss_Ticketing_CustomField_Get";
	private static final int TICKETING_CATEGORY_FIELD_GET_ID = 1;
	private static final int TICKETING_CATEGORY_FIELD_GET_NAME = 2;
	private static final int TICKETING_CATEGORY_FIELD_GET_DESCRIPTION = 3;
	private static final int TICKETING_CATEGORY_FIELD_GET_ACTIVE = 4;
	private static final int TICKETING_CATEGORY_FIELD_GET_TAB_ORDER = 5;
	private static final int TICKETING_CATEGORY_FIELD_GET_ISLARGE = 6;

	/**
	 * Adding and updating a priority use the same procedure: add sends a null id and update sends
	 * the existing id. The positions below map the six columns of a priority row.
	 */
	private static final String TICKETING_PRIORITY_GET = "iss_Ticketing_Priority_Get";
	private static final String TICKETING_PRIORITY_ADD_UPDATE = "iss_Ticketing_Priority_AddUpdate";
	private static final String TICKETING_PRIORITY_DELETE = "iss_Ticketing_Priority_Delete";
	private static final int RS_PRIORITY_GET_ID = 1;
	private static final int RS_PRIORITY_GET_NAME = 2;
	private static final int RS_PRIORITY_GET_DESCRIPTION = 3;
	private static final int RS_PRIORITY_GET_STOCK = 4;
	private static final int RS_PRIORITY_GET_LATENCY = 5;
	private static final int RS_PRIORITY_GET_ACTIVE = 6;

	/**
	 * Status rows have eight columns; position 5 is the resolved flag and position 8 the working
	 * flag, mapped by getStatusInstanceFromRecordSet.
	 */
	private static final String TICKETING_STATUS_GET = "iss_Ticketing_Status_Get";
	private static final String TICKETING_STATUS_ADD_UPDATE = "iss_Ticketing_Status_AddUpdate";
	private static final String TICKETING_STATUS_DELETE = "iss_Ticketing_Status_Delete";
	private static final int RS_STATUS_GET_ID = 1;
	private static final int RS_STATUS_GET_NAME = 2;
	private static final int RS_STATUS_GET_DESCRIPTION = 3;
	private static final int RS_STATUS_GET_STOCK = 4;
	private static final int RS_STATUS_GET_RESOLUTION_STATUS = 5;
	private static final int RS_STATUS_GET_PURGEABLE = 6;
	private static final int RS_STATUS_GET_ACTIVE = 7;
	private static final int RS_STATUS_GET_WORKING_STATUS = 8;

	private static final String TICKETING_USER_EMAIL_UPDATE = "iss_Users_Email_Update";
	
	/**
	 * Column positions of a user row, shared by both getUserInfoInstanceFromRecordSet overloads so
	 * the wrapper-based read and the plain JDBC read stay in step.
	 */
	private static final int RS_USERINFO_GET_ID = 1;
	private static final int RS_USERINFO_GET_DOMAIN = 2;
	private static final int RS_USERINFO_GET_LOGIN = 3;
	private static final int RS_USERINFO_GET_EMAIL = 4;

	/**
	 * Config rows carry name, description, value and default at positions 1 to 4;
	 * getConfigParamAll reads only the name and the value, while getAllTicketingOptions reads all
	 * four plus a fifth flag.
	 */
	private static final String TICKETING_CONFIG_GET = "iss_Ticketing_Config_Get";
	private static final String TICKETING_CONFIG_ADD_UPDATE = "iss_Ticketing_Config_AddUpdate";
	private static final int RS_CONFIG_OPTION_NAME = 1;
	private static final int RS_CONFIG_PARAM_DESC = 2;
	private static final int RS_CONFIG_PARAM_VALUE = 3;
	private static final int RS_CONFIG_DEFAULT_VALUE = 4;
	
	/**
	 * The component-host add/update procedure is called both for creation from hosts or
	 * components, with a null ticket id first, and by updateTicket, with the ticket's own id
	 * first.
	 */
	private static final String TICKETING_TICKET_MULTIUPDATE = "iss_Ticketing_Ticket_MultiUpdate";
	private static final String TICKETING_TICKET_FROM_COMPONENT_HOST_ADD_UPDATE = "iss_Ticketing_TicketFromComponentHost_AddUpdate";
	private static final String TICKETING_TICKET_FROM_SENSOR_DATA = "iss_Ticketing_TicketFromSensorData_AddUpdate";
	private static final String TICKETING_TICKET_GET = "iss_Ticketing_Ticket_Get";
	private static final String TICKETING_TICKET_GET_BY_GROUP = "iss_Ticketing_Ticket_GetByGroup";
	/**
	 * Separates the host id and the role ids inside one host's entry of the protection string
	 * built for asset tickets.
	 */
	private static final String OBJECT_ID_DELIMITER = ",";
	/**
	 * Number of custom-field slots the category and ticket procedures take. Category calls send
	 * six arguments per slot, so 5 slots give 30 after the three category arguments. Ticket calls
	 * from hosts, components and updates send two per slot, so 5 slots give 10 after 15 fixed
	 * arguments, 25 in all.
	 */
	private static final int NUMBER_OF_CUSTOM_FIELDS = 5;
	private static final String SENSOR_DATA_GET_BY_ROWID_LIST = "iss_SensorData_SensorData_GetByRowIDList";
	private static final String HOSTS_GET_BY_ID_LIST = "iss_Hosts_Host_GetByIDList";
	private static final String COMPONENT_GET_BY_ID_LIST = "iss_Component_Component_GetByIDList";

	private static final String TICKETING_GET_ALL_REVISION = "iss_Ticketing_Ticket_GetAllRevisions";
	private static final String TICKETING_TICKET_GET_BY_HOST_LIST = "iss_Ticketing_Ticket_GetHostList";
	private static final String TICKETING_RESPONSE_ADD_UPDATE = "iss_Ticketing_Response_AddUpdate";
	private static final String TICKETING_TICKET_GET_FROM_COMPONENT_HOST = "iss_Ticketing_TicketFromComponentHost_Get";
	private static final String TICKETING_TICKET_GET_FROM_SENSORDATA = "iss_Ticketing_TicketFromSensorData_Get";
	private static final String ASSET_ASSETCRITICALITY_GETALL = "iss_Asset_AssetCriticality_GetAll";
	private static final String OSGROUP_OSGROUP_GETALL = "iss_OSGroup_OSGroup_GetAll";
	
	/**
	 * Logger for this class's own error and debug output; the constructor hands a separate,
	 * class-named logger to the base handler.
	 */
	private transient Logger trace = Logger.getLogger("net.talvomex.rssp"); 
	
	// ticketing provider related
	private static final String TICKETING_PROVIDER_ADD_GET = "iss_Ticketing_Provider_AddGet";
	private static final String TICKETING_PROVIDER_GET_ALL = "iss_Ticketing_Provider_GetAll";
	private static final String TICKETING_PROVIDER_ACTIVATE = "iss_Ticketing_Provider_Activate";

	// Ticket Response related
	private static final String TICKETING_RESPONSE_GET_LATENT = "iss_Ticketing_Response_GetLatent";
	private static final String TICKETING_RESPONSE_GET_RESPONSE_LOGS = "iss_Ticketing_Response_GetLog";
	private static final String TICKETING_RESPONSE_GET_SYS_VERIFIED = "iss_Ticketing_Ticket_GetSysVerified";
	private static final String CONFIG_PARAM_DB_KEY_TICKET_RESPONSE_MAX_ATTEMPTS = "ticketingResponseMaxAttempts";
	/**
	 * Fallback for the latent-response query when the stored ticketingResponseMaxAttempts value is
	 * missing or is not a number.
	 */
	private static int DEFAULT_TICKET_RESPONSE_MAX_ATTEMPTS = 5;

	/**
	 * Column positions of the parameter name and value in each row of the response log procedure;
	 * the audit trail id is read from column 1 and its timestamp from column 3.
	 */
	private static final int PARAM_NAME_INDEX = 4;
    private static final int PARAM_VALUE_INDEX = 5;
    
    /**
     * Returned by the private createTicket when the procedure's first row does not have exactly
     * two columns. getAutoTicketvulnTickets compares ticket ids against it so that such rows are
     * skipped.
     */
    public static final String INVALID_SENSORDATA_ERROR_MESSAGE = "-2";
    /**
     * Config keys under which the system email server and the system email address are saved and
     * later read back through getConfigParamAll.
     */
    public static final String CONFIG_PARAM_DB_KEY_SYSTEM_EMAIL_SERVER = "ticketingResponseSystemEmailServer";
    public static final String CONFIG_PARAM_DB_KEY_SYSTEM_EMAIL = "ticketingResponseSystemEmailAddress";
 
    private static final String DROPDOWN_VALUES_FOR_AUTOTICKETRULEPANEL = "iss_AutoTicket_Criteria_GetAll";
    private static final String AUTOTICKETING_SETUP_SPUSERS = "iss_AutoTicketing_Config_ValidateUser";
    private static final String AUTOTICKET_VULNDATA_RULEMATCH = "iss_AutoTicketing_GetVulnData_RuleMatch";
    private static final String DELETE_TICKET_IF_REMEDY_TICEKT_FAILS = "iss_Ticketing_Delete_Ticket";
	
	/**
	 * Parameter positions 1 to 13 of iss_AutoTicket_AddRule, in the order of its thirteen
	 * placeholders; saveNewRule binds each rule field to one of them.
	 */
	private static final int GROUP_ID = 1;
    private static final int RULE_ENABLED = 2;
    private static final int RULEORDER = 3;
    private static final int RULENAME = 4;
    private static final int VULN_CRITICALITY = 5;
    private static final int ASSET_SEVERITY = 6;
    private static final int ASSET_FUNCTION = 7;
    private static final int OS_DESC = 8;
    private static final int CVSS_SCORE = 9;
    private static final int CVSS_SCORE_CO = 10;
    private static final int TICKET_PRIORITY = 11;
    private static final int USE_ASSET_OWNER = 12;
    private static final int TICKET_OWNER = 13;
    
    /**
     * Auto-ticket procedures for listing the rules of a group, reading one rule, storing a foreign
     * ticket id, setting group-by-asset and updating a rule.
     */
    public static final String GETALLRULESDATA = "iss_AutoTicket_GetAll_RuleData";  
    public static final String GETRULEDATA = "iss_AutoTicket_Get_RuleData";
    public static final String PASSFOREIGNID = "iss_AutoTicket_UpdateTicketForeignKey";
    public static final  String UPDATE_GROUPBYASSET="iss_AutoTicket_GroupByAsset_Update"; 
    public static final  String UPDATE_AUTOTICKETRULE = "iss_AutoTicket_UpdateRule";
	  /**
     * Constructor
     *
     * @param user user name
     *
     * @param passwd password
     */
    public TicketingHandler(String user, String passwd)
    {
		// The user and password go to the base handler; the direct-JDBC methods below connect with
		// the inherited user and passwd fields.
		super(Logger.getLogger(TicketingHandler.class.getName()), user, passwd);
    }

    // Ticketing Category methods

    /**
     * This method gets all the Ticketing Categories
     *
     */
    public List<TicketCategory> getAllTicketingCategories() throws DataAccessException, EntityNotFoundException
    {
        // Reads every category row, then runs the field procedure once per category to attach its
        // fields, so N categories cost N+1 procedure calls. The single argument is the constant 1,
        // also sent by the priority and status reads.
        ArrayList args = new ArrayList();

		args.add(new CallableStatementArgument(Types.INTEGER, 1));

		CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_CATEGORY_GET);
		DBResultSet dbrs = null;

		callableStatement.setArgs(args);
		dbrs = DBAccessManager.executeQuery(callableStatement);
		List<TicketCategory> list = new ArrayList<TicketCategory>();

		// The current row is read before next() moves on, so the first row is available straight
		// after executeQuery, and the loop ends once hasNext() reports no row.
		while (dbrs.hasNext())
		{
			TicketCategory record = getCategoryInstanceFromRecordSet(dbrs);

			/* Get the FieldList */
			List fieldList = getAllTicketingCategoryFields(new Integer(record.getId()));
			record.setFieldList(fieldList);

			list.add(record);
			dbrs.next();
		}

		return list;
	}

	/**
	 * This method constructs an TicketCategory instance from the retrieved DBResultSet
	 *
	 * @return The TicketCategory instance
	 */
	private TicketCategory getCategoryInstanceFromRecordSet(DBResultSet dbrs)
	{
		// Maps one category row by the column constants; the numeric id is turned into a string
		// because the entity holds its id as a string.
		TicketCategory record = new TicketCategory();

		/* Get the id from the stored procedure */
		record.setId((new Integer (dbrs.getIntSafe(TICKETING_CATEGORY_GET_ID))).toString());
		record.setName(dbrs.getString(TICKETING_CATEGORY_GET_NAME));
		record.setDescription(dbrs.getString(TICKETING_CATEGORY_GET_DESCRIPTION));
		record.setActive(dbrs.getBoolean(TICKETING_CATEGORY_GET_ACTIVE));
		record.setIsStock(dbrs.getBoolean(TICKETING_CATEGORY_GET_STOCK));

		return record;
	}

	// Ticketing Category Field methods

	/**
	 * This method gets all the fields for the Ticketing Category specified by the category id
	 * specified.
	 *
	 */
	public List getAllTicketingCategoryFields(int categoryId) throws DataAccessException, EntityNotFoundException
	{
        // Sends the category id and the constant 1; the field rows come back as TicketCustomField
        // objects in the order the procedure returns them.
        ArrayList args = new ArrayList();

		args.add(new CallableStatementArgument(Types.INTEGER, categoryId));

		args.add(new CallableStatementArgument(Types.INTEGER, 1));

		CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_CATEGORY_FIELD_GET);
		DBResultSet dbrs = null;

		callableStatement.setArgs(args);
		dbrs = DBAccessManager.executeQuery(callableStatement);
		List list = new ArrayList();

		while (dbrs.hasNext())
		{
			TicketCustomField record = getCategoryFieldInstanceFromRecordSet(dbrs);

			list.add(record);
			dbrs.next();
		}

		return list;
	}

	/**
	 * This method constructs an TicketCategory Field instance from the retrieved DBResultSet
	 *
	 * @return The TicketCustomField instance
	 */
	private TicketCustomField getCategoryFieldInstanceFromRecordSet(DBResultSet dbrs)
	{
		// Maps one field row by the field column constants; tab order stays numeric while the id
		// becomes a string.
		TicketCustomField record = new TicketCustomField();

		/* Get the id from the stored procedure */
		record.setId((new Integer (dbrs.getIntSafe(TICKETING_CATEGORY_FIELD_GET_ID))).toString());
		record.setName(dbrs.getString(TICKETING_CATEGORY_FIELD_GET_NAME));
		record.setDescription(dbrs.getString(TICKETING_CATEGORY_FIELD_GET_DESCRIPTION));
		record.setActive(dbrs.getBoolean(TICKETING_CATEGORY_FIELD_GET_ACTIVE));
		record.setTabOrder(dbrs.getIntSafe(TICKETING_CATEGORY_FIELD_GET_TAB_ORDER));
		record.setIsVeryLarge(dbrs.getBoolean(TICKETING_CATEGORY_FIELD_GET_ISLARGE));

		return record;
	}

	/**
	 * This method adds a new TicketCategory instance
	 *
	 * @param category The TicketCategory instance
	 *
	 * @return The TicketCategory instance with the new category and field ids
	 *
	 * @throws ServiceException
	 */
	public TicketCategory addNewTicketingCategory(TicketCategory category) throws ServiceException
   {
		try{
			// Argument order: category id, name, description, then six values for each custom
			// field: id, name, description, active bit, tab order and large flag. Example with 2
			// fields: 3 + 12 = 15 arguments, and the padding loop adds 18 nulls so the procedure
			// receives 33.
			ArrayList args = new ArrayList();

			// Category ID
			// The ID set by user won't be used
			args.add(new CallableStatementArgument(Types.INTEGER, null));

			// Category Name
			args.add(new CallableStatementArgument(Types.VARCHAR , category.getName()));

			// Category Description
			args.add(new CallableStatementArgument(Types.VARCHAR , category.getDescription()));

			// Custom fields
			List instanceList = category.getFields();
			for(int i = 0; i < instanceList.size(); i++){
				TicketCustomField field = (TicketCustomField) instanceList.get(i);
				
				// ID set by user won't be used
				args.add(new CallableStatementArgument(Types.INTEGER, null));
				args.add(new CallableStatementArgument(Types.VARCHAR, field.getName()));
				args.add(new CallableStatementArgument(Types.VARCHAR, field.getDescription()));
				args.add(new CallableStatementArgument(Types.BIT , new Integer(1))); // fields are always active
				args.add(new CallableStatementArgument(Types.INTEGER, field.getTabOrder()));
				args.add(new CallableStatementArgument(Types.BIT, field.isVeryLarge() ? new Integer(1) : new Integer(0)));   
			}
			// the procedure takes NUMBER_OF_CUSTOM_FIELDS field slots: the unused ones are null
			for (int i = instanceList.size() * 6; i < NUMBER_OF_CUSTOM_FIELDS * 6; i++)
				args.add(new CallableStatementArgument(Types.VARCHAR, null));
			 
			CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_CATEGORY_ADD_UPDATE);   
			callableStatement.setArgs(args);
			DBResultSet dbrs = DBAccessManager.executeQuery(callableStatement);    
			// Column 1 of the returned row is the new category id; field i takes column i+2, so
			// fields must be read back in the same list order they were sent. Example: a category
			// with three fields reads its field ids from columns 2, 3 and 4.
			String categoryId = new Integer(dbrs.getIntSafe(1)).toString();       
			category.setId(categoryId);

			for(int i = 0; i < instanceList.size(); i++){
				TicketCustomField field = (TicketCustomField) instanceList.get(i);
				field.setId((new Integer(dbrs.getIntSafe(i+2)).toString()));
				field.setCategoryId(categoryId);
			}
			
			return category;
		} 
			catch(Throwable t) {
			// Any failure, including a null field list or a database error, is logged and rethrown
			// as ServiceException, so callers handle a single checked type.
			trace.error(t);
			throw new ServiceException(t);
		}
    }

	/**
	 * This method updates an TicketCategory with its field
	 *
	 * @param category The TicketCategory instance
	 *
	 * @return The TicketCategory instance
	 *
	 * @throws ServiceException
	 */
	public TicketCategory updateTicketingCategory(TicketCategory category) throws ServiceException
    {
		try {
			// Same 33-argument layout as adding, but the category's own id is sent first, as a
			// string typed INTEGER.
			ArrayList args = new ArrayList();

			// Category ID
			args.add(new CallableStatementArgument(Types.INTEGER, category.getId()));

			// Category Name
			args.add(new CallableStatementArgument(Types.VARCHAR , category.getName()));

			// Category Description
			args.add(new CallableStatementArgument(Types.VARCHAR , category.getDescription()));

			// Custom fields
			List instanceList = category.getFields();
			// Fields keep their list positions, so the ids returned afterwards line up with them.
			// A field whose id is null, blank or "0" is sent with a null id, exactly as a field of
			// a new category would be.
			for(int i = 0; i < instanceList.size(); i++){
				TicketCustomField field = (TicketCustomField) instanceList.get(i);
				
				// if field id is null, pass null back to stored procedure
				if (field.getId() == null || field.getId().trim().equals("") || field.getId().trim().equals("0"))
				{
					// if id is null or empty
					args.add(new CallableStatementArgument(Types.INTEGER, null));
				}
				else
				{
					args.add(new CallableStatementArgument(Types.INTEGER, field.getId()));
				}
				
				args.add(new CallableStatementArgument(Types.VARCHAR, field.getName()));
				args.add(new CallableStatementArgument(Types.VARCHAR, field.getDescription()));
				args.add(new CallableStatementArgument(Types.BIT , new Integer(1))); // fields are always active
				args.add(new CallableStatementArgument(Types.INTEGER, field.getTabOrder()));
				args.add(new CallableStatementArgument(Types.BIT, field.isVeryLarge() ? new Integer(1) : new Integer(0)));
			}
			for (int i = instanceList.size() * 6; i < NUMBER_OF_CUSTOM_FIELDS * 6; i++)
				args.add(new CallableStatementArgument(Types.VARCHAR, null));
			
			CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_CATEGORY_ADD_UPDATE);
			callableStatement.setArgs(args);
			DBResultSet dbrs = DBAccessManager.executeQuery(callableStatement);

			// update the ID for all fields from the returned ids
			for (int i = 0; i < instanceList.size(); i++) {
				// Field ids are refreshed from columns 2 onward, so newly added fields get their
				// ids; the category id is not read back and stays as sent.
				TicketCustomField field = (TicketCustomField) instanceList.get(i);
				field.setId((new Integer(dbrs.getIntSafe(i+2)).toString()));
				field.setCategoryId(category.getId());
			}
			
			return category;
		} 
			catch(Throwable t) {
			trace.error(t);
			throw new ServiceException(t);
		}
    }
    
  /**
    * This method deletes an TicketCategory
    *
    * @param category The TicketCategory instance to be deleted
    *
    * @throws EntityNotFoundException
    * @throws DataAccessException
    */
   public void deleteTicketingCategory(TicketCategory category) throws EntityNotFoundException, DataAccessException
   {
		// Deletion goes by id only. Errors are not wrapped here and reach the caller as
		// DataAccessException or EntityNotFoundException.
		ArrayList args = new ArrayList();

		args.add(new CallableStatementArgument(Types.INTEGER, category.getId()));

		CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_CATEGORY_DELETE);
		
        callableStatement.setArgs(args);
        DBAccessManager.executeUpdate(callableStatement);
   }


	// Ticketing Priority methods
    
	/**
	 * This method gets all the Ticketing priorities
	 *
	 */
	public List<TicketPriority> getAllTicketingPriorities() throws DataAccessException, EntityNotFoundException
	{
        // Loads every priority row with the constant argument 1 and maps each through
        // getPriorityInstanceFromRecordSet; an empty result gives an empty list.
        ArrayList args = new ArrayList();

		args.add(new CallableStatementArgument(Types.INTEGER, 1));

		CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_PRIORITY_GET);
		DBResultSet dbrs = null;

		callableStatement.setArgs(args);
		dbrs = DBAccessManager.executeQuery(callableStatement);
		List<TicketPriority> list = new ArrayList<TicketPriority>();

		while (dbrs.hasNext())
		{
			TicketPriority record = getPriorityInstanceFromRecordSet(dbrs);

			list.add(record);
			dbrs.next();
		}

		return list;
	}

	/**
	 * This method constructs an Priority instance from the retrieved DBResultSet
	 *
	 * @return The Priority instance
	 */
	private TicketPriority getPriorityInstanceFromRecordSet(DBResultSet dbrs)
	{
		// Maximum latency is column 5 and the active flag column 6, after it, whereas category
		// rows carry the active flag in column 4.
		TicketPriority record = new TicketPriority();

		/* Get the id from the stored procedure */
		record.setId((new Integer (dbrs.getIntSafe(RS_PRIORITY_GET_ID))).toString());
		record.setName(dbrs.getString(RS_PRIORITY_GET_NAME));
		record.setDescription(dbrs.getString(RS_PRIORITY_GET_DESCRIPTION));
		record.setIsStock(dbrs.getBoolean(RS_PRIORITY_GET_STOCK));
		record.setMaximumLatency(dbrs.getIntSafe(RS_PRIORITY_GET_LATENCY));
		record.setActive(dbrs.getBoolean(RS_PRIORITY_GET_ACTIVE));

		return record;
	}

	/**
	 * This method adds a new Priority instance
	 *
	 * @param priority The Priority instance
     * @return The added priority instance
	 *
	 * @throws ServiceException
	 */
	public TicketPriority addNewTicketingPriority(TicketPriority priority) throws ServiceException
    {
		try{
			// Five arguments: null id, name, description, maximum latency and active bit. The
			// priority object is returned with the id the procedure reports in column 1 of its
			// result.
			ArrayList args = new ArrayList();

			// Priority ID
			// The ID set by user won't be used
			args.add(new CallableStatementArgument(Types.INTEGER, null));

			// Priority Name
			args.add(new CallableStatementArgument(Types.VARCHAR , priority.getName()));

			// Priority Description
			args.add(new CallableStatementArgument(Types.VARCHAR , priority.getDescription()));

			// Maximum latency
			args.add(new CallableStatementArgument(Types.INTEGER, new Integer(priority.getMaximumLatency())));

			// Active bit
			args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(priority.getActiveBit())));

            CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_PRIORITY_ADD_UPDATE);
            callableStatement.setArgs(args);

            // the result set holds the inserted ID
            DBResultSet dbrs = DBAccessManager.executeQuery(callableStatement);
            priority.setId(String.valueOf(dbrs.getIntSafe(1)));   
            
			return priority;
		} 
			catch(Throwable t) {
			trace.error(t);
			throw new ServiceException(t);
		}
    }

	/**
	 * This method updates an Priority
	 *
	 * @param priority The Priority instance
	 *
	 * @throws ServiceException
	 */
	public void updateTicketingPriority(TicketPriority priority) throws ServiceException
    {
		try {
			// Same five positions as adding, with the numeric id first; new Integer throws on a
			// null or non-numeric id, and that ends up wrapped in ServiceException.
			ArrayList args = new ArrayList();
			// Update sends no active bit (null): the priority keeps it.
			args.add(new CallableStatementArgument(Types.INTEGER, new Integer(priority.getId())));
			args.add(new CallableStatementArgument(Types.VARCHAR , priority.getName()));
			args.add(new CallableStatementArgument(Types.VARCHAR , priority.getDescription()));
			// Maximum latency
			args.add(new CallableStatementArgument(Types.INTEGER, new Integer(priority.getMaximumLatency())));
			args.add(new CallableStatementArgument(Types.INTEGER, null));
			
			CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_PRIORITY_ADD_UPDATE);
			callableStatement.setArgs(args);
			// No result is read back, so executeUpdate is used rather than executeQuery.
			DBAccessManager.executeUpdate(callableStatement);

			return;
		} 
		catch(Throwable t) {
			trace.error(t);
			throw new ServiceException(t);
		}
    }
    
  /**
	 * This method deletes an Priority
	 *
	 * @param priority The Priority instance
	 *
	 * @throws ServiceException
	 */
	public void deleteTicketingPriority(TicketPriority priority) throws ServiceException
    {
		try {
			// Sends only the id string, typed INTEGER, to the delete procedure.
			ArrayList args = new ArrayList();

			args.add(new CallableStatementArgument(Types.INTEGER, priority.getId()));

			CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_PRIORITY_DELETE);
			callableStatement.setArgs(args);
			DBAccessManager.executeUpdate(callableStatement);

			return;
		} 
		catch(Throwable t) {
			trace.error(t);
			throw new ServiceException(t);
		}
    }

	/**
	 * This method gets all the Ticketing Status
	 *
	 */
	public List<TicketStatus> getAllTicketingStatus() throws DataAccessException, EntityNotFoundException
	{
        // Same pattern as the priority read: the constant 1 as the only argument, one TicketStatus
        // per row.
        ArrayList args = new ArrayList();

		args.add(new CallableStatementArgument(Types.INTEGER, 1));

		CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_STATUS_GET);
		DBResultSet dbrs = null;

		callableStatement.setArgs(args);
		dbrs = DBAccessManager.executeQuery(callableStatement);
		List<TicketStatus> list = new ArrayList<TicketStatus>();

		while (dbrs.hasNext())
		{
			TicketStatus record = getStatusInstanceFromRecordSet(dbrs);

			list.add(record);
			dbrs.next();
		}

		return list;
	}

	/**
	 * This method constructs an TicketStatus instance from the retrieved DBResultSet
	 *
	 * @return The TicketStatus instance
	 */
	private TicketStatus getStatusInstanceFromRecordSet(DBResultSet dbrs)
	{
		// Status rows map four flags, resolved, purgeable, active and working status, at columns 5
		// to 8.
		TicketStatus record = new TicketStatus();

		/* Get the id from the stored procedure */
		record.setId((new Integer (dbrs.getIntSafe(RS_STATUS_GET_ID))).toString());
		record.setName(dbrs.getString(RS_STATUS_GET_NAME));
		record.setDescription(dbrs.getString(RS_STATUS_GET_DESCRIPTION));
		record.setIsStock(dbrs.getBoolean(RS_STATUS_GET_STOCK));
		record.setIsResolved(dbrs.getBoolean(RS_STATUS_GET_RESOLUTION_STATUS));
		record.setIsPurgeable(dbrs.getBoolean(RS_STATUS_GET_PURGEABLE));
		record.setActive(dbrs.getBoolean(RS_STATUS_GET_ACTIVE));
		record.setInWorkingStatus(dbrs.getBoolean(RS_STATUS_GET_WORKING_STATUS));

		return record;
	}

		/**
	 * This method adds a new Status instance
	 *
	 * @param status The Status instance
     * @return The added status instance
	 *
	 * @throws ServiceException
	 */
	public TicketStatus addNewTicketingStatus(TicketStatus status) throws ServiceException
    {
		try{
			// Six arguments: null id, name, description, then the resolved, purgeable and working
			// flags as 1 or 0; the active flag is not sent.
			ArrayList args = new ArrayList();

			// Status ID
			// The ID set by user won't be used
			args.add(new CallableStatementArgument(Types.INTEGER, null));

			// Status Name
			args.add(new CallableStatementArgument(Types.VARCHAR , status.getName()));

			// Status Description
			args.add(new CallableStatementArgument(Types.VARCHAR , status.getDescription()));

			// Is it resolved
			args.add(new CallableStatementArgument(Types.BIT, status.isResolved() ? new Integer(1) : new Integer(0)));

			// Is it purgeable
			args.add(new CallableStatementArgument(Types.BIT, status.isPurgeable() ? new Integer(1) : new Integer(0)));

			// Is it in working status
			args.add(new CallableStatementArgument(Types.BIT, status.isInWorkingStatus() ? new Integer(1) : new Integer(0)));

            CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_STATUS_ADD_UPDATE);
            callableStatement.setArgs(args);
            
            // the result set holds the inserted ID
            DBResultSet dbrs = DBAccessManager.executeQuery(callableStatement);
            status.setId(String.valueOf(dbrs.getIntSafe(1)));
    
			return status;
		} 
			catch(Throwable t) {
			trace.error(t);
			throw new ServiceException(t);
		}
    }

	/**
	 * This method updates an Status
	 *
	 * @param status The status instance
	 *
	 * @throws ServiceException
	 */
	public void updateTicketingStatus(TicketStatus status) throws ServiceException
    {
		try {
			// Same six positions as adding. A null or blank id is sent as null, which gives the
			// procedure the same arguments an insert would.
			ArrayList args = new ArrayList();
			
			// if ID is null or empty, pass null to DB
			if (status.getId() == null || status.getId().trim().equals("")) {
				args.add(new CallableStatementArgument(Types.INTEGER, null));
			} else {
				args.add(new CallableStatementArgument(Types.INTEGER, new Integer(status.getId())));
			}
			
			args.add(new CallableStatementArgument(Types.VARCHAR , status.getName()));
			args.add(new CallableStatementArgument(Types.VARCHAR , status.getDescription()));
			// Is it resolved
			args.add(new CallableStatementArgument(Types.BIT, status.isResolved() ? new Integer(1) : new Integer(0)));

			// Is it purgeable
			args.add(new CallableStatementArgument(Types.BIT, status.isPurgeable() ? new Integer(1) : new Integer(0)));

			// Is it in working status
			args.add(new CallableStatementArgument(Types.BIT, status.isInWorkingStatus() ? new Integer(1) : new Integer(0)));
			
			CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_STATUS_ADD_UPDATE);
			callableStatement.setArgs(args);
			DBAccessManager.executeUpdate(callableStatement);
			return;
		}
		catch(Throwable t) {
			trace.error(t);
			throw new ServiceException(t);
		} 
    }
    
  /**
	 * This method deletes an Status
	 *
	 * @param status The Status instance
	 *
	 * @throws ServiceException
	 */
	public void deleteTicketingStatus(TicketStatus status) throws ServiceException
    {
		try {
			ArrayList args = new ArrayList();

			// new Integer parses the id before the call, so a null or non-numeric id fails here
			// and surfaces as ServiceException.
			args.add(new CallableStatementArgument(Types.INTEGER, new Integer(status.getId())));

			CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_STATUS_DELETE);
			callableStatement.setArgs(args);
			DBAccessManager.executeUpdate(callableStatement);
			return;
		}
		catch(Throwable t) {
			trace.error(t);
			throw new ServiceException(t);
		}
    }

	/**
	 * This method gets all the users, and their email and display name
	 *
	 */
	public List<TicketUser> getAllUserAndEmail() throws ServiceException
	{
		// Opens its own connection with the handler's credentials and calls iss_Users_Email_GetAll
		// with false and 4. Errors are logged and not rethrown, so a failure returns the rows read
		// so far, possibly none.
		Connection conn = null;    // Connection object
		CallableStatement callable = null;    // CallableStatement Object
		ResultSet rs = null;           //ResultSet object
		List<TicketUser> list = new ArrayList<TicketUser>();
		
		try {
			conn = DBSManager.getConnection(user, passwd);
			String sql =  "{call iss_Users_Email_GetAll(?,?)}";
			callable = conn.prepareCall(sql);
			
			callable.setBoolean(1, false);
			
			callable.setInt(2, 4); 
			rs = callable.executeQuery();
			while(rs.next()){
				TicketUser record = getUserInfoInstanceFromRecordSet(rs);
				list.add(record);
			}
		} 
		catch (SQLException sqlexception)
		{
			trace.error(" Error in getAllUserAndEmail method :" + sqlexception.getMessage());
		}
		catch (Exception e) 
		{
			trace.error(" Error in getAllUserAndEmail method :" +e.getMessage());
		}
		finally 
		{
			// Closes the statement and the connection whether or not the query failed.
			DAOCommon.close(callable, conn);
		}
		
		return list;
	}
	
	/**
	 * Same call as getAllUserAndEmail but with 1 as the second argument; which users that selects
	 * is decided by the procedure.
	 */
	public List<TicketUser> getAllActiveTicketUserAndEmail() throws ServiceException
	{
		Connection conn = null;    // Connection object
		CallableStatement callable = null;    // CallableStatement Object
		ResultSet rs = null;           //ResultSet object
		List<TicketUser> list = new ArrayList<TicketUser>();
		
		try {
			conn = DBSManager.getConnection(user, passwd);
			String sql =  "{call iss_Users_Email_GetAll(?,?)}";
			callable = conn.prepareCall(sql);
			
			callable.setBoolean(1, false);
			
			callable.setInt(2, 1); 
			rs = callable.executeQuery();
			
			while(rs.next()){
				TicketUser record = getUserInfoInstanceFromRecordSet(rs);
				list.add(record);
			}
		} 
		catch (SQLException sqlexception)
		{
			trace.error(" Error in getAllActiveTicketUserAndEmail method :" + sqlexception.getMessage());
		}
		catch (Exception e) 
		{
			trace.error(" Error in getAllActiveTicketUserAndEmail method :" +e.getMessage());
		}
		finally 
		{
			DAOCommon.close(callable, conn);
		}
		
		return list;
	}
 
	/**
	 * This method constructs an TicketUser instance from the retrieved DBResultSet
	 *
	 * @return The TicketUser instance
	 */
	private TicketUser getUserInfoInstanceFromRecordSet(DBResultSet dbrs)
	{
		// Wrapper-based mapping of a user row; the plain ResultSet overload below reads the same
		// four columns.
		TicketUser record = new TicketUser();

		/* Get the id from the stored procedure */
		record.setId((new Integer (dbrs.getIntSafe(RS_USERINFO_GET_ID))).toString());
		record.setDomain(dbrs.getString(RS_USERINFO_GET_DOMAIN));
		record.setName(dbrs.getString(RS_USERINFO_GET_LOGIN));
		record.setEmail(dbrs.getString(RS_USERINFO_GET_EMAIL));

		return record;
	}

	/**
	 * Overload used by the direct JDBC calls. A SQLException while reading leaves the record
	 * partly filled; the trace is printed and not thrown, so the caller still gets an object.
	 */
	private TicketUser getUserInfoInstanceFromRecordSet(ResultSet dbrs)
	{
		TicketUser record = new TicketUser();

		try {
			/* Get the id from the stored procedure */
			 record.setId((new Integer (dbrs.getInt(RS_USERINFO_GET_ID))).toString());
			 record.setDomain(dbrs.getString(RS_USERINFO_GET_DOMAIN));
			 record.setName(dbrs.getString(RS_USERINFO_GET_LOGIN));
			 record.setEmail(dbrs.getString(RS_USERINFO_GET_EMAIL));
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}

		return record;
	}
	/**
	 * Update the email address of a user
	 */
	 public void updateUserAndEmail(List<TicketUser> userInfoList) throws ServiceException
	 {
		 // A null or empty list returns before any call. One argument list and one statement
		 // object are reused: the list is cleared and refilled per user, each user costs one
		 // update call, and an exception stops the loop so later users are not sent.
		 if (userInfoList == null || userInfoList.size() == 0) return; 
		 
		 ArrayList args = new ArrayList();
		 CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_USER_EMAIL_UPDATE);
			
		 for (int i = 0; i < userInfoList.size(); i ++) {
			TicketUser userInfo = userInfoList.get(i);
			args.clear();
			args.add(new CallableStatementArgument(Types.INTEGER, new Integer(userInfo.getId())));
			args.add(new CallableStatementArgument(Types.VARCHAR, userInfo.getEmail()));
			callableStatement.setArgs(args);
			DBAccessManager.executeUpdate(callableStatement);
		 }
	 }
	 
	 /**
	  * Get user and email from Active Directory.
	  */
	 public List<TicketUser> getUserInfoFromAD(List<TicketUser> userInfoList, String userName, char[] password) throws ServiceException {
		 ADConfigSetting configSetting = null;
		 
		 // The lookup runs with the caller's account name and password; the other setting fields
		 // are passed empty and zero.
		 configSetting = new ADConfigSetting(userName, password, "", "".toCharArray(), "", Integer.valueOf(0));
		 
		Vector<ADUser> ListADUsers = new Vector<ADUser>();
		String strUserName;
		String strDomainName;
		
		// One ADUser is built per input user, in the same order, so results can be matched back by
		// index afterwards.
		for(int g=0;g<userInfoList.size();g++){
			TicketUser userInfo = userInfoList.get(g);
			strUserName = userInfo.getName();  
			strDomainName =  userInfo.getDomain();
			
			// names that already carry a "\" prefix are looked up without a domain
			if (strUserName.indexOf("\\") >= 0){
				strDomainName="";
			}
			ADUser obj = new ADUser(strUserName, "","","",strDomainName,"","","",0);
			ListADUsers.add(obj);
		}
		
		ADInterface adi = ADInterface.getInstance();
		
		// When no interface instance is available the method returns null instead of a list, so
		// callers must handle null.
		if (adi == null) {
			System.out.println("There is a problem in loading ADInterface.dll or initializing it!");
			return null;
		}
		
		try {
			// The loop below reads emails back from the ADUser objects in this same vector after
			// the call.
			adi.getUserEmail(ListADUsers,configSetting);
		} catch (ADInterfaceException e) {
			trace.error(e.getMessage(), e);
			throw new ServiceException(e);
		}
		
		TicketUser userInfo;
		ADUser obj;
		// Results are matched by position and confirmed by equal user names, so a user whose name
		// differs, or whose email comes back empty, keeps the email it had. The TicketUser objects
		// in the input list are changed in place and the same list is returned.
		for(int iCount=0;iCount<ListADUsers.size();iCount++){
			obj=ListADUsers.get(iCount);
			userInfo = userInfoList.get(iCount);
			if(userInfo.getName().equals(obj.getUserName())){
				String email = obj.getEmail();
				if (trace.isDebugEnabled()) {
					trace.debug("Email found through AD for " + userInfo.getName() + ":" + email);
				}
				
				if (!StringUtil.isNullOrEmpty(email)) {
					userInfo.setEmail(email);
					userInfoList.set(iCount, userInfo);
				}
			}
		}
		
		return userInfoList;
	}
	 
	public TicketingConfigParams getConfigParamAll() throws ServiceException 
	{
       // Runs the config procedure without arguments and stores each option name with its current
       // value; description and default columns are not read here.
       CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_CONFIG_GET);
       DBResultSet dbrs = null;
       dbrs = DBAccessManager.executeQuery(callableStatement);
       TicketingConfigParams record = new TicketingConfigParams();
       
       while(dbrs.hasNext()) {
           record.setParam(dbrs.getString(RS_CONFIG_OPTION_NAME), dbrs.getString(RS_CONFIG_PARAM_VALUE));
           dbrs.next();
       }
       
       return record;
   }
	
    /**
    * This method gets all the ticketing options
    */
   public List<TicketingOption> getAllTicketingOptions() throws ServiceException 
   {
       List<TicketingOption> list = new ArrayList<TicketingOption>(); 
     
       try {
    	   CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_CONFIG_GET);
    	   DBResultSet dbrs = null;
    	   dbrs = DBAccessManager.executeQuery(callableStatement);
           TicketingOption oneOption;
           int index;
        	   
		   // Each row fills five fields in column order 1 to 5, the last being the email-response
		   // flag.
		   while(dbrs.hasNext()) {
			   oneOption = new TicketingOption();
			   index = 1;
			   
			   // column order is fixed by the stored procedure
			   oneOption.setName(dbrs.getString(index++));
			   oneOption.setDescription(dbrs.getString(index++));
			   oneOption.setValue(dbrs.getString(index++));
			   oneOption.setDefaultValue(dbrs.getString(index++));
			   oneOption.setIsEmailResponse(dbrs.getBoolean(index++));
			   
			   list.add(oneOption);
			   dbrs.next();
           }
        	   
		   return list;
       }
       catch(Throwable t) {
    	   // on failure the options read so far are returned
    	   trace.error(t.getMessage(), t);
    	   return list;
       }
   }
	    
	/**
	 * update config parameters
	 */
	 public void updateConfigParams(TicketingConfigParams configParams) throws ServiceException  
	 {
		 // Null or empty parameters return at once. Each key is written by its own call: name,
		 // value, null description, the literal "true" in the default slot and a null bit;
		 // updateTicketingOptions uses the same procedure but sends the option's real default.
		 if (configParams == null || configParams.size() == 0) return; 
		 
		 try {
			Object[] configKeys = configParams.getKeys().toArray();
			
			ArrayList args = new ArrayList();
			CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_CONFIG_ADD_UPDATE);
					 
			 for (int i = 0; i < configKeys.length; i ++) {
				 args.clear();
				 args.add(new CallableStatementArgument(Types.VARCHAR, configKeys[i]));
				 args.add(new CallableStatementArgument(Types.VARCHAR, configParams.getParam((String) configKeys[i])));
				 args.add(new CallableStatementArgument(Types.VARCHAR, null)); // option description
				 args.add(new CallableStatementArgument(Types.VARCHAR, "true"));
				 args.add(new CallableStatementArgument(Types.BIT, null));
				 callableStatement.setArgs(args);
				 DBAccessManager.executeUpdate(callableStatement);
			 }
		 } 
		 catch(Throwable t) {
			 trace.error(t.getMessage(), t);
			 throw new ServiceException(t);
		 }
	 }
	 
	 /**
	  * Creation from hosts or components and ticket updates both go through this procedure; only
	  * the argument list differs.
	  */
	 private String createTicketFromComponentHost(ArrayList	arguments, TicketDetail ticket) throws DataAccessException, EntityNotFoundException {
		 return createTicket(arguments, TICKETING_TICKET_FROM_COMPONENT_HOST_ADD_UPDATE, ticket);
	 }

	 /**
	  * Sensor-data creation uses its own procedure and the longer argument list built by the
	  * sensor-data createArguments.
	  */
	 private String createTicketFromSensorData(ArrayList	arguments, TicketDetail ticket) throws DataAccessException, EntityNotFoundException {
		 return createTicket(arguments, TICKETING_TICKET_FROM_SENSOR_DATA, ticket);
	 }

	 /**
	  * Runs the procedure and reads its first result set. No result set gives "", and otherwise
	  * column 1 is the ticket id and column 2 the revision id. Example: a row (42, 7) sets the
	  * ticket's revision id to "7" and returns "42"; a result set with no row sets revision "0"
	  * and returns "0".
	  */
	 private String createTicket(ArrayList	arguments, String storedProcedure, TicketDetail ticket) throws DataAccessException, EntityNotFoundException {
		 int				iTicketID = 0;
		 int				iRevisionID = 0;
		 DBResultSet		rs;
		 int				numFields;
		 
		CallableStatementOption callableStatement = new CallableStatementOption(storedProcedure);
		
		callableStatement.setArgs(arguments);
		List listResultSet = DBAccessManager.execute(callableStatement);
		
		if ( (listResultSet == null) || (listResultSet.isEmpty()) ||	(!(listResultSet.get(0) instanceof DBResultSet)) ) {
			return "";
		}
		
		rs = (DBResultSet) listResultSet.get(0);
		if (rs.hasNext()) {
	        numFields = rs.numFields();
	        // Exactly two columns, ticket id and revision id, mark a normal result; any other
	        // width returns the marker without touching the ticket.
	        if (numFields != 2) {
	        	return INVALID_SENSORDATA_ERROR_MESSAGE;
	           }
	        	iTicketID = rs.getIntSafe(1);
	        	iRevisionID = rs.getIntSafe(2);
	    }
		// set the revision id of the created ticket
		ticket.setRevisionId(String.valueOf(iRevisionID));
		
		return String.valueOf(iTicketID);
	  }

	 /**
	  * The audit entry is written before the insert runs, so it is recorded even if creation then
	  * fails. Its key and value come from the server message bundle; this overload records the
	  * sensor-data entity event.
	  */
	 public String createTicket(TicketDetail ticket, TicketFilterSensorData filterSensorData, String principalIdList) throws DataAccessException, EntityNotFoundException {
		HashMap map=new HashMap();
		ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
		map.put(bundle.getString("Audit.TicketObject"),  bundle.getString("auditEntityEvents"));	
		AuditManager.addAuditEntry(AuditConstant.TICKET_ADD, map);	 
		
		return createTicketFromSensorData(createArguments(ticket, filterSensorData, principalIdList), ticket);
	 }

	 /**
	  * Host-based creation: audits with the host entity label, then sends the host id list through
	  * the shared 25-argument layout.
	  */
	 public String createTicket(TicketDetail ticket, TicketFilterHosts filterHosts) throws DataAccessException, EntityNotFoundException {	      
		HashMap map=new HashMap();
		ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
		map.put(bundle.getString("Audit.TicketObject"),  bundle.getString("auditEntityHost"));	
		AuditManager.addAuditEntry(AuditConstant.TICKET_ADD, map);	 
	    
	    return createTicketFromComponentHost(createArguments(ticket, filterHosts), ticket);
	}

	 /**
	  * Component-based creation: same path as the host overload, differing only in the audit label
	  * and the filter passed in.
	  */
	 public String createTicket(TicketDetail ticket, TicketFilterComponents filterComponents) throws DataAccessException, EntityNotFoundException {
		HashMap map=new HashMap();
		ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
		map.put(bundle.getString("Audit.TicketObject"),  bundle.getString("auditEntityAgent"));	
		AuditManager.addAuditEntry(AuditConstant.TICKET_ADD, map);	
		
		return createTicketFromComponentHost(createArguments(ticket, filterComponents), ticket);
	 }

	 /**
	   * get ticket info, including ticket body and appended data
	   */
	 /* This method retrieves the details (ticket details and appended data) of a ticket
	  * specified by its ID and revision ID.
	  */
	 public TicketDetail getTicket(TicketId ticketId, String revisionID) throws ServiceException {
		 // The revision id string is passed typed INTEGER, and a null revision id is sent as null,
		 // as main does. A non-numeric native id throws inside the try and is wrapped in
		 // ServiceException.
		 try	{
		    TicketDetail ticket = null;

		    if (trace.isDebugEnabled()) {
		       trace.debug("Calling " + TICKETING_TICKET_GET + "'" + ticketId.getNativeId() + "','" + revisionID + "'");
		    }
		    
		    CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_TICKET_GET);
		    ArrayList args = new ArrayList();
		    args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(ticketId.getNativeId())));	    
		    args.add(new CallableStatementArgument(Types.INTEGER, revisionID));	    
		    callableStatement.setArgs(args);	    
		    List resultSetList = DBAccessManager.execute(callableStatement);
		    ticket = populateTicket(resultSetList);
		    return ticket;
		 }
		 catch(Throwable t) {
		    trace.error("Exception getTicket(" + ticketId.getNativeId() + "," + revisionID + ")", t);
		    throw new ServiceException(t);
		 }
	    }
	    
	//This method retrieves the ticket details specified by its ticketId and Version Id
	private TicketDetail populateTicket(List resultSetList) throws DataAccessException, EntityNotFoundException	{
		
		 // Null or empty means no ticket. Otherwise at least seven result sets are expected in
		 // fixed order: header, custom fields, hosts, components, sensor data, sensor attributes
		 // and responses.
		 if( (resultSetList == null) || (resultSetList.isEmpty()) ) {
		    return null;
		 }
		 TicketDetail ticket = new TicketDetail();
		 int rsIndex = 0;
		 // Order matters: the host step stores the hosts on the ticket before the component step
		 // runs, because components are matched to hosts through ticket.getAppendedData(), and the
		 // attribute step needs the vector built from the sensor-data step.
		 populate1stResultSet(ticket, (DBResultSet) resultSetList.get(rsIndex++));
		 populate2ndResultSet(ticket, (DBResultSet) resultSetList.get(rsIndex++));
		 Vector<TicketAppendedData> vecHosts = populate3rdResultSet(ticket, (DBResultSet) resultSetList.get(rsIndex++));
		 Vector<TicketAppendedData> vecComponents = populate4thResultSet(ticket, (DBResultSet) resultSetList.get(rsIndex++));
		 Vector<TicketAppendedData> vecSensorData = populate5thResultSet(ticket, (DBResultSet) resultSetList.get(rsIndex++));
		 populate6thResultSet(ticket, (DBResultSet) resultSetList.get(rsIndex++), vecSensorData);
		 populate7thResultSet(ticket, (DBResultSet) resultSetList.get(rsIndex++));
		 
		 // ticket type: 3 for sensor data, 1 for components, 2 for hosts
		 if (vecSensorData.size() > 0) {
		    // Sensor data win over components and components over hosts; the chosen vector
		    // replaces the hosts stored earlier as the ticket's appended data.
		    ticket.setTicketType(TicketBrief.SENSOR_DATA_TICKET);
		    ticket.setAppendedData(vecSensorData);
		 }
		 else if (vecComponents.size() > 0) {
		    ticket.setTicketType(TicketBrief.AGENT_TICKET);
		    ticket.setAppendedData(vecComponents);
		 }
		 else {
		    ticket.setTicketType(TicketBrief.ASSET_TICKET);
		    ticket.setAppendedData(vecHosts);
		 }
		 return ticket;
	}
	    
	/**
	 * Reads only the first header row, in this column order: id, creation time, category,
	 * provider, foreign id, creator, one skipped column, revision id, synopsis, actions,
	 * responsible user, revision time, revision author, status, priority, due date. An empty set
	 * leaves the ticket fields unset.
	 */
	private void populate1stResultSet(TicketDetail ticket, DBResultSet rs) throws DataAccessException, EntityNotFoundException{
		int	columnIndex = 1;
		//** the first result set	   	
		
		if (trace.isDebugEnabled()) {
		   trace.debug("Populating the first ResultSet");
		}
		 
		 if (rs.hasNext()) {
		     TicketId ticketId = new TicketId(String.valueOf(rs.getIntSafe(columnIndex++)), "");
		    ticket.setTicketId(ticketId);
		    ticket.setCreationTime(rs.getDateGMT(columnIndex++));
		    ticket.setCustomCategoryID(String.valueOf(rs.getIntSafe(columnIndex++)));
		    ticket.setProviderId(String.valueOf(rs.getIntSafe(columnIndex++)));
		    try {
		    	// The index is advanced while the argument is evaluated, before getString runs, so
		    	// even if this read fails the next read takes the creator column.
		    	ticket.setForeignTicketId(rs.getString(columnIndex++));		    	
		    }
		    catch(Exception e) {
		    	trace.debug("foreignTicketID is null", e);
		    }
		 	ticket.setCreatorUserId(String.valueOf(rs.getIntSafe(columnIndex++)));
		 	
		 	// skipped column
		 	columnIndex++;	    	
		    try{
		    	ticket.setRevisionId(String.valueOf(rs.getIntSafe(columnIndex++)));
		    }
		    catch(Exception e){
		    	// A failure reading the revision id becomes DataAccessException, unlike a failure
		    	// on the foreign id above, which is only logged.
		    	throw new DataAccessException(e);
		    }
		    ticket.setSynopsis(rs.getString(columnIndex++));
		    ticket.setActions(rs.getString(columnIndex++));
		    // The responsible user and the revision author are TicketUser objects that carry only
		    // the id; names and emails are looked up elsewhere, for example by getUserFromId.
		    TicketUser responsibilityUser = new TicketUser();
		    responsibilityUser.setId(String.valueOf(rs.getIntSafe(columnIndex++)));
		    ticket.setResponsibility(responsibilityUser);
		    ticket.setRevisionTime(rs.getDateGMT(columnIndex++));
		    TicketUser revisionAuthor = new TicketUser();
		    revisionAuthor.setId(String.valueOf(rs.getIntSafe(columnIndex++)));
		    ticket.setRevisionAuthor(revisionAuthor);
		    ticket.setStatusId(String.valueOf(rs.getIntSafe(columnIndex++)));
		    ticket.setPriorityId(String.valueOf(rs.getIntSafe(columnIndex++)));
		    ticket.setDueDate(rs.getDateGMT(columnIndex++));
		 }
	}

	private void populate2ndResultSet(TicketDetail ticket, DBResultSet rs){
		//** the second result set
		
		if (trace.isDebugEnabled()) {
		   trace.debug("Populating the second ResultSet");
		}
		 
		 Vector<TicketCustomFieldData> vecCustomFields = new Vector<TicketCustomFieldData>();
		 TicketCustomFieldData data;
		 while (rs.hasNext()) {
		    data = new TicketCustomFieldData();
		    // Custom field values come from columns 3, 4, 5, 7 and 8: field id, value, name,
		    // active flag and tab order; columns 1, 2 and 6 are not read.
		    data.setId(String.valueOf(rs.getIntSafe(3)));
		    data.setFieldData(rs.getString(4));
		    data.setName(rs.getString(5));
		    data.setIsActive(rs.getBoolean(7));
		    data.setTabOrder(rs.getIntSafe(8));

		    vecCustomFields.add(data);
		    rs.next();
		 }
		 ticket.setCustomFieldData(vecCustomFields);
	}
	    
	private Vector<TicketAppendedData> populate3rdResultSet(TicketDetail ticket, DBResultSet rs){
		//** the third result set
		
		if (trace.isDebugEnabled()) {
		   trace.debug("Populating the third ResultSet");
		}
		 
		 
		 Vector<TicketAppendedData> vecHosts = new Vector<TicketAppendedData>();
		 while (rs.hasNext()) {
		    // Each row becomes a TicketHost through populateTicketHost, the same mapper the host
		    // id list query uses.
		    vecHosts.add(populateTicketHost(rs));
		    rs.next();
		 }
		 // Stored at once so that populate4thResultSet can find these hosts through
		 // ticket.getAppendedData().
		 ticket.setAppendedData(vecHosts);
		 
		 return vecHosts;
	}
	    
	/**
	 * Linear search of the ticket's appended data for the host whose NetworkInterfaceID equals
	 * hostId. Every element is cast to TicketHost, so call it only while the appended data are
	 * hosts. Integer.equals compares values, so any Integer 12 matches 12. A null vector or no
	 * match returns null.
	 */
	public TicketHost findTicketHostFromTicketDetail(TicketDetail ticket, Integer hostId) {
		Vector<TicketAppendedData> vecHosts = null;
		TicketHost host = null;
		boolean isTicketHostFound = false; 

		vecHosts = ticket.getAppendedData();
		
		if(vecHosts == null) {
			return null;
		}
		
		for (int i = 0; i < vecHosts.size(); i++) {
			host = (TicketHost)vecHosts.elementAt(i);
			
			if(host.getData().get("NetworkInterfaceID").equals(hostId)) {
				isTicketHostFound = true;
				break;
			}
		}
		
		if(!isTicketHostFound) {
			return null;
		}
		
		return host;
	}
	
	/**
	 * Same search for sensor data, keyed by the Long stored under "SensorData ID". Long.equals
	 * needs a Long argument, so an Integer of the same value would not match. A null or empty
	 * vector returns null.
	 */
	public TicketSensorData findTicketSensorDataFromTicketDetail(Vector<TicketAppendedData> vecSensorData, Long sensorDataId) {
		TicketSensorData sensorData = null;
		boolean isTicketSensorDataFound = false; 

		if(vecSensorData == null || vecSensorData.isEmpty()) {
			return null;
		}
		
		for (int i = 0; i < vecSensorData.size(); i++) {
			sensorData = (TicketSensorData)vecSensorData.elementAt(i);
			
			if(sensorData.getData().get("SensorData ID").equals(sensorDataId)) {
				isTicketSensorDataFound = true;
				break;
			}
		}
		
		if(!isTicketSensorDataFound) {
			return null;
		}
		
		return sensorData;
	}
	/**
	 * Component rows: unused column, host id, component id, role id, status, version, XPU state,
	 * comments, event manager, last contact, agent name, policy source and policy. A component is
	 * kept only if its host is among the hosts already stored on the ticket.
	 */
	private Vector<TicketAppendedData> populate4thResultSet(TicketDetail ticket, DBResultSet rs) throws DataAccessException, EntityNotFoundException{
		Vector<TicketAppendedData> vecComponents;
		//** the fourth result set	    
		
		if (trace.isDebugEnabled()) {
		   trace.debug("Populating the 4th ResultSet");
		}
		 
		 vecComponents = new Vector<TicketAppendedData>();
		 while (rs.hasNext()) {
		    TicketComponent component = new TicketComponent();
		    TicketAVP data = new TicketAVP();

		     int	index = 1;
		     rs.getIntSafe(index++);		// unused column
		     Integer hostId = new Integer(rs.getIntSafe(index++));
		     data.addAttributeValuePair("Host ID", hostId);
		     
		     // The row's host id is compared with each stored host's network interface id.
		     TicketHost host = findTicketHostFromTicketDetail(ticket ,hostId);
		     
		     // The cursor must advance inside this branch before continue, because the next() at
		     // the end of the loop body is skipped; without it the same row would be read again
		     // forever.
		     if(host == null) {			  
		   	   // skip components whose host is not among the appended hosts
			   rs.next();				   
			   continue;	  
		     }	
		     
		     component.setHostDetail(host);
		     
		     // additional entries
		     int componentId = rs.getIntSafe(index++);
		     data.addAttributeValuePair("Component ID", new Integer(componentId));
		     
		     int	roleId = rs.getIntSafe(index++);
		     data.addAttributeValuePair("Role ID", new Integer(roleId));
		     
		     // status
		     int statusId = ((BigDecimal) rs.getObject(index++)).intValue();
		     // Status arrives as a BigDecimal and is narrowed to int; the display string comes
		     // from ComponentConstants, while the raw number is kept for the SensorInfo below.
		     data.addAttributeValuePair("Status", ComponentConstants.getSensorStatusString(statusId));
		     
		     // version
		     String version = rs.getString(index++);
		     data.addAttributeValuePair("Version", version);
		     
		     // AgentCurrentState
		     data.addAttributeValuePair("XPU State", ComponentConstants.getXpuStatusString(rs.getIntSafe(index++)));
		     
		  	 //add the comments from components table to component data
		  	 data.addAttributeValuePair("Component Comments", rs.getString(index++));
		  	 data.addAttributeValuePair("Event Manager", rs.getString(index++));
		     

		     // Last Contact
		     data.addAttributeValuePair("Last Contact", rs.getDateGMT(index++));
		     
		     // agent Name
		     String sensorName = rs.getString(index++);
		     data.addAttributeValuePair("Agent Name", sensorName);

		     // Get Policy From
		     data.addAttributeValuePair("Get Policy From", rs.getString(index++));
		     
		     // Policy description
		     data.addAttributeValuePair("Policy", rs.getString(index++));
		     
		     component.setData(data);
		     SensorInfo newSensor = null;
		   try{
		     // If the role lookup or the SensorInfo constructor throws UnsupportedRoleException,
		     // the empty catch leaves the component with a null SensorInfo instead of failing the
		     // whole ticket.
		     newSensor= new SensorInfo(ServerSideRoleManager.getInstance().getSensor(roleId), sensorName, -1);
		     //add the component ID to sensor object
		     newSensor.setComponentId(componentId);
		     //add the status to sensor object
		     newSensor.setStatus(statusId);
		     newSensor.setVersion(version);
		     }catch(UnsupportedRoleException e){}
		     
		     component.setSensorInfo(newSensor);
		    vecComponents.add(component);
		    rs.next();
		 }
		 
		 return vecComponents;
	}
	    
	private Vector<TicketAppendedData> populate5thResultSet(TicketDetail ticket, DBResultSet rs){
		//** The fifth result set
		Vector<TicketAppendedData> vecSensorData;
		
		if (trace.isDebugEnabled()) {
		   trace.debug("Populating the 5th ResultSet");
		}
		 
		 // Sensor-data rows: skipped column, row id, time, tag name, count, vulnerability status,
		 // severity, IPv4 source and target, sensor DNS name, object type, object name, user name,
		 // source port, two skipped columns, class id, then the high and low halves of the IPv6
		 // source and target.
		 vecSensorData = new Vector<TicketAppendedData>();
		 
		 // we need to tell this is vuln ticket, so we save a flag TRUE when it is vuln ticket
		 boolean isThereAVulnSensorData=false;
		 boolean isThereANotVulnSensorData=false;  
		 
		 while (rs.hasNext()) {
		    TicketSensorData sensorData = new TicketSensorData();
		    TicketAVP data = new TicketAVP();

			//** internal columns
		     int	index = 1;
		     	
		    	// unused column
		    	++index;
		    
		    	// rowID;
		    	data.addAttributeValuePair("SensorData ID", (Long) rs.getObject(index++)); 

		    	data.addAttributeValuePair("Time", rs.getDateGMT(index++));

		    	// iDataType
		    	data.addAttributeValuePair("Tag Name", rs.getString(index++));

		    	// count
		    	data.addAttributeValuePair("Count", new Integer(rs.getIntSafe(index++)));

		    	data.addAttributeValuePair("Vulnerability Status", rs.getString(index++)); //xp_vuln_status
		    	
		    	// Severity
		       data.addAttributeValuePair("Severity", new Integer(rs.getIntSafe(index++)));
		    	
		    	// source ip and destination ip
		     Object objectSourceIP = rs.getObject(index++);
		     Object objectTargetIP = rs.getObject(index++);
		    		
		    	// DNS Name
		    	data.addAttributeValuePair("Sensor DNS Name", rs.getString(index++)); //sensor_dns_name
		    	
		    	// newObjectType
		    	data.addAttributeValuePair("Object Type", new Integer(rs.getIntSafe(index++)));
		    	
		    	// objectName
		    	Object objectName = (Object) rs.getString(index++); 
		    	// A missing object name is shown as "No Object Found" rather than null.
		    	data.addAttributeValuePair("Object Name", objectName == null ? "No Object Found" : objectName);
		    	
		    	// username
		    	data.addAttributeValuePair("User Name", rs.getString(index++));

		    	Object oSourcePort = rs.getObject(index++); // xp_vuln_source_port
		    	if (oSourcePort == null)
		    		data.addAttributeValuePair("Detail Source Port", null);
		    	else{
		    		// The port is cast straight to Integer, so the driver must return this column
		    		// as an Integer.
		    		Integer iSourcePort = (Integer) oSourcePort;
		           data.addAttributeValuePair("Detail Source Port", iSourcePort); //xp_vuln_source_port
		    	}


		    	++index; // xp_ids_threat_name
		    	++index; // xp_ids_category
		    	
		    	// determine if this is Vuln Data (class id 2)
		    	int iClassID = rs.getIntSafe(index++);
				// Example: class ids 2 and 2 flag the ticket as a vulnerability ticket, 2 and 5 do
				// not, and an empty set never does.
				if (2 == iClassID){  
					if(!isThereAVulnSensorData){
						isThereAVulnSensorData = true;					
					}
				} 
				else{					
					if(!isThereANotVulnSensorData){
						isThereANotVulnSensorData = true;
					}
				}
				
		    	Object objectSourceIPv6High = rs.getObject(index++);
		    	Object objectSourceIPv6Low = rs.getObject(index++);
		    	Object objectDestinationIPv6High = rs.getObject(index++);
		    	Object objectDestinationIPv6Low = rs.getObject(index++);
		  	   // With both IPv4 columns present the BigDecimal values are formatted by toIp.
		  	   // Otherwise the four 64-bit halves are combined by IpConversion, and any exception
		  	   // there leaves both addresses null.
		  	   if(objectSourceIP != null && objectTargetIP != null){
			    	data.addAttributeValuePair("Source IP", toIp(((BigDecimal)objectSourceIP).toBigInteger())); //xp_src_ip4
			    	data.addAttributeValuePair("Target IP", toIp(((BigDecimal)objectTargetIP).toBigInteger())); //xp_dest_ip4
		      }
		      else{		      		   
			    	try{
				    	data.addAttributeValuePair("Source IP", IpConversion.toInetAddress((Long)objectSourceIPv6High, (Long) objectSourceIPv6Low)); //xp_src_ipv6_high										
				    	data.addAttributeValuePair("Target IP", IpConversion.toInetAddress((Long)objectDestinationIPv6High, (Long) objectDestinationIPv6Low)); //xp_dest_ipv6_high
			    	}
			    	catch(Exception exception){
			    		data.addAttributeValuePair("Source IP", null); 
				    	data.addAttributeValuePair("Target IP", null); 
			    	}
		      }
		    	
		    sensorData.setData(data);
		    
		    vecSensorData.add(sensorData);
		    rs.next();
		 }
		 
		 // This is vuln ticket only is there is no 'No Vuln' data
		 if(isThereAVulnSensorData && !isThereANotVulnSensorData){		    	 
			 ticket.setIsVulTicket(true);
		 }
		 
		 return vecSensorData;
	}
	    

	public static String toIp(BigInteger ipNbr) {
		 int shiftSize = 8;
		 BigInteger mask = new BigInteger("FF", 16);
		 BigInteger[] arr = new BigInteger[4];
		 
		 for (int i = arr.length - 1; i >= 0; i--) {
		  arr[i] = ipNbr.and(mask);
		  ipNbr = ipNbr.shiftRight(shiftSize);
		 }
		 
		 StringBuffer buf = new StringBuffer();
		 for (int j = 0; j < arr.length; j++) {
		  buf.append(arr[j].toString());
		  if (j + 1 < arr.length)
		   buf.append(".");
		  }
		 return buf.toString();
	}
	
	/**
	 * Attribute rows hold a sensor data id, an attribute name, a skipped column and a value. Each
	 * id is resolved once against the vector from the sensor-data step and cached in the
	 * Hashtable, and the attributes are added to that object. Example: rows (10, A, _, x) and (10,
	 * B, _, y) give sensor data 10 the pairs A=x and B=y.
	 */
	private void populate6thResultSet(TicketDetail ticket, DBResultSet rs, Vector<TicketAppendedData> vecSensorData){
		// the 6th result set
		
		if (trace.isDebugEnabled()) {
		   trace.debug("Populating the 6th ResultSet");
		}
		 
		 Hashtable<Long, TicketSensorData> htSensorData = new Hashtable<Long, TicketSensorData>();
		 
		 while (rs.hasNext()) {
		     int		index = 1;	

		     //** internal columns
		     Long sensorDataId = (Long) rs.getObject(index++);		     
		     TicketSensorData	sensorData = htSensorData.get(sensorDataId);
		    	if (sensorData == null){
				sensorData =  findTicketSensorDataFromTicketDetail(vecSensorData ,sensorDataId );
		     // Same rule as for components: advance the cursor before continue.
		     if(sensorData == null){			  
		   	   // skip attributes of sensor data not in the ticket
			   rs.next();				   
			   continue;	  
		     }	
		     }
		     
		     String attributeName  = rs.getString(index++);	     
		     
		     // skipped column
		     index++;
		     String attributeValue = rs.getString(index++);	
		     sensorData.addAttributeValuePair(attributeName, attributeValue);
		     htSensorData.put(sensorDataId, sensorData);
		     
		     rs.next();
		 }
		 
		 // Writes each attributed object back into the vector at the position of its id, found by
		 // comparing Long ids with equals.
		 if (!htSensorData.isEmpty()){
		     Enumeration<Long> enumr = htSensorData.keys();
		     while (enumr.hasMoreElements()){
		    	 Long sensorDataId = enumr.nextElement();
		    	 TicketSensorData sensorData = htSensorData.get(sensorDataId);
	    	     int index = -1;
		     	 for (int i = 0; i < vecSensorData.size(); i++)
		     	 {
		     	 	TicketAppendedData aSensorData = vecSensorData.get(i);
		     	 	if (aSensorData.getData().get("SensorData ID").equals(sensorDataId)){
		     		index = i;
		     		break;
		     	 	}
		     	 }
		     	 if (index >= 0)
		     		 vecSensorData.setElementAt(sensorData, index);
		     }
		 }		
	}
	    
	 /**
	  * Response rows: option name, due date, action date, details, results and a numeric status
	  * wrapped in ResponseStatus; the collected list is stored with setTicketResponses.
	  */
	 private void populate7thResultSet(TicketDetail ticket, DBResultSet rs){
		//** the 7th result set
		 
		 if (trace.isDebugEnabled()) {
		    trace.debug("Populating the 7th ResultSet");
		 }
		 
		 Vector<TicketResponse> vecResponses = new Vector<TicketResponse>();
		 TicketResponse response;
		 ResponseStatus status;
		 while (rs.hasNext()) {
		    response = new TicketResponse();
		    
		    response.setOptionName(rs.getString(1));  
		    
		    response.setDueDate(rs.getDateGMT(2)); 
		    response.setActionDate(rs.getDateGMT(3));
		    response.setDetails(rs.getString(4));
		    response.setResults(rs.getString(5));
		    status = new ResponseStatus(rs.getIntSafe(6));
		    response.setStatus(status);
		    vecResponses.add(response);
		    rs.next();
		 }
		 ticket.setTicketResponses(vecResponses);
	}
	    
	    // update the ticket specified by this ID
	 public void updateTicket(TicketDetail ticket) throws DataAccessException, EntityNotFoundException {
		// Audits with the ticket's toString as detail, then runs the add/update procedure used for
		// host and component creation, with the ticket's own id first. The returned id string is
		// ignored, but the ticket's revision id is set from the result as in creation.
		HashMap map=new HashMap();
		ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
		map.put(bundle.getString("Audit.TicketDetail"),  ticket.toString());
				
		AuditManager.addAuditEntry(AuditConstant.TICKET_UPDATE, map);	
		  createTicketFromComponentHost(createArguments(ticket), ticket);
	 }

	 /**
	  * Update layout, 15 fixed arguments then custom-field pairs: ticket id, three nulls for id
	  * list, delimiter and object type, revision author, responsible user, priority, status, due
	  * date, synopsis, actions, category, provider, foreign id and a null protection list. The due
	  * date and numeric ids must be present, or Timestamp creation or Integer.valueOf throws.
	  */
	 private ArrayList createArguments(TicketDetail ticket) {
		 ArrayList args = new ArrayList();
			// Ticket ID
			args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(ticket.getNativeTicketId())));	    
			// no ID list, delimiter or object type
	        args.add(new CallableStatementArgument(Types.VARCHAR, null));    
	        args.add(new CallableStatementArgument(Types.VARCHAR, null));    
	        args.add(new CallableStatementArgument(Types.VARCHAR, null));    
		// Revision author
			args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(ticket.getRevisionAuthor().getId())));
		// responsibility
			args.add(new CallableStatementArgument(Types.INTEGER, ticket.getResponsibility() == null ? null : Integer.valueOf(ticket.getResponsibility().getId())));
		// Priority
			args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(ticket.getPriorityId())));
		// Status
			args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(ticket.getStatusId())));
		// Due date
			args.add(new CallableStatementArgument(Types.TIMESTAMP, new Timestamp(ticket.getDueDate().getTime()), DateTime.GMT));
		// Synopsis
			args.add(new CallableStatementArgument(Types.VARCHAR, ticket.getSynopsis()));
		// Actions
			args.add(new CallableStatementArgument(Types.VARCHAR, ticket.getActions()));
		// Category
			args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(ticket.getCustomCategoryID())));
		// Provider ID
			args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(ticket.getProviderId())));	    
		// Foreign ID
			args.add(new CallableStatementArgument(Types.VARCHAR, ticket.getForeignTicketId()));
		// Protection IDs - none for an update
			args.add(new CallableStatementArgument(Types.VARCHAR, null));
		// Custom fields
		Vector<TicketCustomFieldData> customFields = ticket.getCustomFieldData();
		// At most NUMBER_OF_CUSTOM_FIELDS pairs are sent. Any extra fields are dropped silently,
		// and fewer fields are padded with nulls.
		if (customFields != null)
		for (int i = 0; i < customFields.size() && i < NUMBER_OF_CUSTOM_FIELDS; i++)
		{
			TicketCustomFieldData customField = customFields.get(i);

			args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(customField.getId())));
			args.add(new CallableStatementArgument(Types.VARCHAR, customField.getFieldData()));
		    }
		// Pads with nulls up to 25 arguments. Example: two custom fields give 15 + 4 = 19
		// arguments, so six nulls are added; five or more fields give exactly 25.
		while (args.size() < 15 + 2 * NUMBER_OF_CUSTOM_FIELDS)
			args.add(new CallableStatementArgument(Types.VARCHAR, null));
		return args;
	 }

	 /**
	  * Creation layout for hosts and components: the same 25 positions as the update layout, but
	  * with a null ticket id and the filter's id list, delimiter and object type in positions 2 to
	  * 4.
	  */
	 private ArrayList createArguments(TicketDetail ticket, TicketFilterIDList idList) {
		 ArrayList args = new ArrayList();	    
		// Get existing ticket
		args.add(new CallableStatementArgument(Types.INTEGER, null));
		
		// Host IDs and agent IDs
		args.add(new CallableStatementArgument(Types.VARCHAR, idList.getCommaSeparatedList()));	    
		args.add(new CallableStatementArgument(Types.VARCHAR, idList.getDelimiter()));	    
		args.add(new CallableStatementArgument(Types.VARCHAR, idList.getObjectType()));	    

		// Revision author
		args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(ticket.getRevisionAuthor().getId())));
		
		// responsibility
			args.add(new CallableStatementArgument(Types.INTEGER, ticket.getResponsibility() == null ? null : Integer.valueOf(ticket.getResponsibility().getId())));
		
		// Priority
		args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(ticket.getPriorityId())));
		
		// Status
		args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(ticket.getStatusId())));
		
		// Due date
		args.add(new CallableStatementArgument(Types.TIMESTAMP, new Timestamp(ticket.getDueDate().getTime()), DateTime.GMT));
		
		// Synopsis
		args.add(new CallableStatementArgument(Types.VARCHAR, ticket.getSynopsis()));
		
		// Actions
		args.add(new CallableStatementArgument(Types.VARCHAR, ticket.getActions()));
		
		// Category
		args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(ticket.getCustomCategoryID())));
		
		// Provider ID
		args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(ticket.getProviderId())));	    
		
		// Foreign ticket ID
		args.add(new CallableStatementArgument(Types.VARCHAR, ticket.getForeignTicketId()));	    
		
		// Protection IDs
		if (ticket.getTicketType() != TicketBrief.ASSET_TICKET) {  // not ticket from hosts, so do nothing
			args.add(new CallableStatementArgument(Types.VARCHAR, null));	    
		}
		else {  // ticket from hosts, need to get protections
			// For asset tickets each host with protections contributes its NetworkInterfaceID
			// followed by its role ids, joined by commas, and hosts are separated by "|". Example:
			// host 12 with roles 3 and 5 and host 14 with role 7 give "12,3,5|14,7". Hosts without
			// protections add nothing.
			Vector<TicketAppendedData> vecTicketHost = ticket.getAppendedData();
			if (vecTicketHost == null || vecTicketHost.isEmpty()) // if appended data is empty,
				args.add(new CallableStatementArgument(Types.VARCHAR, null));
			else {  
				try {
					TicketHost host;
					StringBuffer  sbProtections = new StringBuffer();
					for (int i = 0; i < vecTicketHost.size(); i++) {
						host = (TicketHost) vecTicketHost.get(i);
						StringBuffer sbOneHost = new StringBuffer();
						
						// This is the List<Sensor> that populateTicketHost stored under
						// "Protection"; only each sensor's role id is sent.
						List<Sensor> protections = (List<Sensor>) host.getData().get("Protection");
						if (protections == null || protections.isEmpty()) {
							// do nothing as protections are empty for this host
						}	    	
						else {
							String hostId = String.valueOf(host.getData().get("NetworkInterfaceID"));
							sbOneHost.append(hostId); // first host id then agent id
							sbOneHost.append(OBJECT_ID_DELIMITER);
							for (int k = 0; k < protections.size(); k++){
								Sensor aSensor = protections.get(k);
								sbOneHost.append(String.valueOf(aSensor.getRoleId()));
								if (k < (protections.size() - 1))
									sbOneHost.append(OBJECT_ID_DELIMITER);
							}
							if (i < (vecTicketHost.size() -1))
								sbOneHost.append("|"); 
						}
						sbProtections.append(sbOneHost.toString());
					}
					args.add(new CallableStatementArgument(Types.VARCHAR, sbProtections.toString()));
				}
				 catch (Throwable t) { 
					 t.printStackTrace();
				 }		
		     }
		}
		
		// Custom fields
		Vector<TicketCustomFieldData> customFields = ticket.getCustomFieldData();
		for (int i = 0; i < customFields.size() && i < NUMBER_OF_CUSTOM_FIELDS; i++)
		{
			TicketCustomFieldData customField = customFields.get(i);
	
			args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(customField.getId())));
			args.add(new CallableStatementArgument(Types.VARCHAR, customField.getFieldData()));
		}
		// null every custom field that is not passed in
		while (args.size() < 15 + 2 * NUMBER_OF_CUSTOM_FIELDS)
			args.add(new CallableStatementArgument(Types.VARCHAR, null));
		return args;
	 }

	 private ArrayList createArguments(TicketDetail ticket, TicketFilterSensorData filterSensorData, String princialIdList) 
	 {
		 // Sensor-data creation layout, 35 arguments: filter list and delimiter, node list and
		 // type, three Y/N node flags, group view id, cleared flag as 1 or 0, recursive flag,
		 // principal id list, null ticket id, creator, revision author, responsible user, creation
		 // time, priority, status, due date, synopsis, actions, category, provider, foreign id,
		 // five custom-field pairs and the selected row ids.
		 ArrayList args = new ArrayList();
			//**Filter data
			// Filter list
			args.add(new CallableStatementArgument(Types.VARCHAR, filterSensorData.getFilterList()));
			args.add(new CallableStatementArgument(Types.VARCHAR, filterSensorData.getFilterListDelimiter()));
		
			// Node data
			args.add(new CallableStatementArgument(Types.VARCHAR, filterSensorData.getNodeList()));
			args.add(new CallableStatementArgument(Types.VARCHAR, filterSensorData.getNodeType()));
		
			// Node flags
			args.add(new CallableStatementArgument(Types.VARCHAR, filterSensorData.getNodeSourceFlag() ? "Y" : "N"));
			args.add(new CallableStatementArgument(Types.VARCHAR, filterSensorData.getNodeTargetFlag() ? "Y" : "N"));
			args.add(new CallableStatementArgument(Types.VARCHAR, filterSensorData.getNodeSensorFlag() ? "Y" : "N"));
		
			// Group view ID
			args.add(new CallableStatementArgument(Types.VARCHAR, Integer.valueOf(filterSensorData.getGroupViewID())));
		
			// Cleared filter flag
			args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(filterSensorData.getClearedFilter() ? 1 : 0)));	    
	
			//**List of users
			// Recursive filter
			args.add(new CallableStatementArgument(Types.VARCHAR, filterSensorData.getRecursive() ? "Y" : "N"));		
			args.add(new CallableStatementArgument(Types.VARCHAR, princialIdList));

			//**Main properties
			// Ticket ID
			args.add(new CallableStatementArgument(Types.INTEGER, null));
		
			// Ticket field
			args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(ticket.getCreatorUserId())));
			args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(ticket.getRevisionAuthor().getId())));
			
		// responsibility
			args.add(new CallableStatementArgument(Types.INTEGER, ticket.getResponsibility() == null ? null : Integer.valueOf(ticket.getResponsibility().getId())));
			
			// Creation time is required here; the host and component layout does not send it.
			args.add(new CallableStatementArgument(Types.TIMESTAMP, new Timestamp(ticket.getCreationTime().getTime()), DateTime.GMT));

			// Priority
			args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(ticket.getPriorityId())));
		
			// Status
			args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(ticket.getStatusId())));
		
			// Due date
			args.add(new CallableStatementArgument(Types.TIMESTAMP, new Timestamp(ticket.getDueDate().getTime()), DateTime.GMT));
		
			// Synopsis
			args.add(new CallableStatementArgument(Types.VARCHAR, ticket.getSynopsis()));
		
			// Actions
			args.add(new CallableStatementArgument(Types.VARCHAR, ticket.getActions()));
		
			// Category
			args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(ticket.getCustomCategoryID())));
		
			// Provider ID
			args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(ticket.getProviderId())));	    
		
			// Foreign ID
			args.add(new CallableStatementArgument(Types.VARCHAR, ticket.getForeignTicketId()));	    
		
			// Custom fields
			Vector<TicketCustomFieldData> customFields = ticket.getCustomFieldData();
			TicketCustomFieldData customField;
			for (int i = 0; i < customFields.size() && i < NUMBER_OF_CUSTOM_FIELDS; i ++) {
				customField= customFields.get(i);
	
				args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(customField.getId())));
				args.add(new CallableStatementArgument(Types.VARCHAR, customField.getFieldData()));
			}
			
			// null every custom field that is not passed in
			for (int i = 0; i < (NUMBER_OF_CUSTOM_FIELDS - customFields.size()); i++) {
				// Null pairs fill the slots left over. Example: two custom fields add three
				// INTEGER/VARCHAR null pairs, keeping the pair block at ten arguments.
				args.add(new CallableStatementArgument(Types.INTEGER, null));
				args.add(new CallableStatementArgument(Types.VARCHAR, null));
			}
			
			// Selection rows data
			Vector<Long> rowIds = filterSensorData.getRowIDs();
	
			// Row ids are joined with the filter list delimiter and the trailing delimiter is cut
			// off. Example: ids 101 and 205 with "," build "101,205," and send "101,205". A null
			// vector sends null.
			if (rowIds != null) {
				Object oRowID;
				StringBuffer rowIdList = new StringBuffer(); 
				for (int i = 0; i < rowIds.size(); i++) {
					oRowID= rowIds.elementAt(i);
					rowIdList.append(oRowID.toString());
					rowIdList.append(filterSensorData.getFilterListDelimiter());
				}
				
				// trim ending delimiter
				args.add(new CallableStatementArgument(Types.VARCHAR, rowIdList.substring(0, rowIdList.length() - filterSensorData.getFilterListDelimiter().length())));
			}
			else {  
				args.add(new CallableStatementArgument(Types.VARCHAR, null));
			}
			
			return args;
	}

	 /**
	  * Manual check run outside the server: loads JDBC settings from databaseinstall.properties,
	  * sets up the connection manager and the session manager, then runs the directory email
	  * lookup, reads a ticket whose id is typed into a dialog, and runs the component and group
	  * queries, printing any stack trace.
	  */
	 public static void main(String[] args) throws ConfigBundleException, ServiceException {
		  
		  ConfigBundleFinder finder = new PropertiesBundleFinder();
		  ConfigBundle bundle = null;
		  
		  try {
		   bundle = finder.find("databaseinstall.properties");
		  } catch (Exception e) {
		   e.printStackTrace();
		   return;
		  }
		  
		  String dbUrl = bundle.getConfigProperty("jdbcUrl");
		  String user = bundle.getConfigProperty("jdbcUser");
		  String passwd = bundle.getConfigProperty("jdbcPassword");
		  String driverClass = bundle.getConfigProperty("jdbcDriver");

		  Connection conn = null;
		  Statement stExists = null;
		  ResultSet rsCount= null;   
		        
		  try {
		   
			  DBProperties dbProperties = DBProperties.createFromExternalValues(dbUrl, user, passwd, driverClass, false);
		      DBSManager.setup(dbProperties);
		      JpaSessionManager.bootstrap();
		      conn = DBSManager.getConnection(user, passwd);
		  }
		  catch (Exception sqle){
		   sqle.printStackTrace();
		  }
		  
		  TicketingHandler handler = new TicketingHandler(user, passwd);
		  
		  Vector<TicketUser> users = new Vector<TicketUser>();
		  TicketUser aUser = new TicketUser();
		  aUser.setName("jdoe@corp.example");
		  aUser.setDomain("admin");
		  users.add(aUser);
		  handler.getUserInfoFromAD(users, "admin\\jdoe", "<password>".toCharArray());
		  
		  String result = JOptionPaneMultiLine.showInputDialog(null, "Please enter ticket ID");
		  
		  TicketId ticketId = new TicketId(result, "");
		  TicketDetail ticket = null;
		  
		  try {
			 ticket = handler.getTicket(ticketId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try{
			List<TicketComponent> components = handler.getTicketComponentsByIdList("1,2,3,4,5,6", ",");
			System.out.println(components.size());
			List<TicketBrief> list = handler.getTicketsByGroup(1, true, "31,1,2,3,4", null, 5, -1, 1, true);
			list.size();
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	 
	/**
	 * This method retrieves all the tickets associated with the data for the specified filters.
	 *  
	 *  @param groupID  Group ID
	 *  
	 *  @param recursive  Signifies if the results should include record of all sub-groups
	 *  
	 *  @param principalID  List of user IDs
	 *  
	 *  @param orderList  Comma-separated list of sorted columns
	 *  
	 *  @param rowStart  start row
	 *  
	 *  @param rowCount  Maximum number of rows to retrieve 
	 *  
	 *  @param providerID  provider ID to use 
	 *  
	 *  @param returnAllTickets  passed to the stored procedure as 1 or 0
	 */
	public List<TicketBrief> getTicketsByGroup(int groupID, boolean recursive, String principalID, String orderList, int rowStart, int rowCount, int providerID, boolean returnAllTickets) throws ServiceException
   {
	  try
      {
      		// Eight arguments: group id, Y/N recursive flag, principal list, order list, start
      		// row, row count, provider id, and 1 or 0 for all or latest tickets. A start or count
      		// of -1 is sent as null. Only the first result set is mapped, each row through
      		// populateTicketBrief.
      		ArrayList<TicketBrief> list = new ArrayList<TicketBrief>();
      		TicketBrief ticket;
	        ArrayList args = new ArrayList();
	
	        // Group ID
			args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(groupID)));
			// Recursive flag
			args.add(new CallableStatementArgument(Types.VARCHAR, recursive ? "Y" : "N"));	    
			// List of users
			args.add(new CallableStatementArgument(Types.VARCHAR, principalID));	    
			// Order list
			args.add(new CallableStatementArgument(Types.VARCHAR, orderList));	    
		// rowStart
			args.add(new CallableStatementArgument(Types.INTEGER, rowStart == -1 ? null : new Integer(rowStart)));	    
		// Row count   
			args.add(new CallableStatementArgument(Types.INTEGER, rowCount == -1 ? null : new Integer(rowCount)));	    
			// Provider ID
			args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(providerID)));	
			// return all or latest tickets
			args.add(new CallableStatementArgument(Types.INTEGER, returnAllTickets ? new Integer(1) : new Integer(0)));

		    CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_TICKET_GET_BY_GROUP);
	        callableStatement.setArgs(args);
	        
	        List listResultSet = DBAccessManager.execute(callableStatement);
	        if ( (listResultSet != null) && (!listResultSet.isEmpty()) )
	        {
	           DBResultSet rs = (DBResultSet) listResultSet.get(0);	            
	           while (rs.hasNext())
	           {
	               ticket = populateTicketBrief(rs);
	               list.add(ticket);
	               rs.next();
	           }
	      }
	      return list;
      }
      catch(Throwable t) {
         trace.error(t);
         throw new ServiceException(t);
      }
    }
	    
	public List<TicketRevisionBrief> getAllRevisions(TicketId ticketId, int rowStart, int rowCount) throws ServiceException {
		try
	      {
	      // Three arguments: native ticket id, start row and row count, with -1 sent as null. Each
	      // row maps ten columns: revision id, synopsis, action taken, assigned user, timestamp,
	      // author, status, priority, due date and time in status; the ticket id is copied from
	      // the argument.
	      ArrayList<TicketRevisionBrief> list = new ArrayList<TicketRevisionBrief>();
	      TicketRevisionBrief revision;
	      ArrayList args = new ArrayList();

		args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(ticketId.getNativeId())));	    
		args.add(new CallableStatementArgument(Types.INTEGER, rowStart == -1 ? null : new Integer(rowStart)));	    
		args.add(new CallableStatementArgument(Types.INTEGER, rowCount == -1 ? null : new Integer(rowCount)));	 

	    CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_GET_ALL_REVISION);
	    callableStatement.setArgs(args);

	        List listResultSet = DBAccessManager.execute(callableStatement);
	        if ( (listResultSet != null) && (!listResultSet.isEmpty()) )
	        {
	           DBResultSet rs = (DBResultSet) listResultSet.get(0);	            
	           while (rs.hasNext())
	           {
	        	   revision = new TicketRevisionBrief();
	        	   
	        	   revision.setRevisionID(String.valueOf(rs.getIntSafe(1)));
	        	   revision.setSynopsis(rs.getString(2));
	        	   revision.setActionTaken(rs.getString(3));
	        	   revision.setUserIDAssigned(String.valueOf(rs.getIntSafe(4)));
	        	   revision.setTicketTimeStamp(rs.getDateGMT(5));
	        	   revision.setAuthorID(String.valueOf(rs.getIntSafe(6)));
	        	   revision.setTicketStatus(String.valueOf(rs.getIntSafe(7)));
	        	   revision.setTicketPriority(String.valueOf(rs.getIntSafe(8)));
	        	   revision.setDueDate(rs.getDateGMT(9));
	        	   revision.setTimeInStatus(rs.getIntSafe(10));
	        	   revision.setTicketID(ticketId.getNativeId());
	        	   
	               list.add(revision);
	               rs.next();
	           }
	      }
	      return list;
      }
      catch(Throwable t) {
         trace.error(t);
         throw new ServiceException(t);
      }		
	}

	/**
	 * get all tickets that are associated with the host data for the specified filters
	 */
	public List<TicketBrief> getTicketsByHostList(TicketBriefFilter filter) throws ServiceException {
		try
	      {
			// The IP range selection of the host query is turned into range and single strings by
			// the visitor; with no query or no selection the visitor is used as constructed. The
			// rest follows getTicketsByGroup: start and count with -1 as null, provider id, and
			// brief mapping of the first result set.
			HostQuery hostQuery = filter.getHostQuery();
			IpComponentSqlVisitor visitor = new IpComponentSqlVisitor();
			if (hostQuery != null && hostQuery.getIpRangeSelection() != null) {
				hostQuery.getIpRangeSelection().accept(visitor);
			}
			int rowStart = filter.getRowStart();
			int rowCount = filter.getRowCount();
			
	        ArrayList<TicketBrief> list = new ArrayList<TicketBrief>();
	        TicketBrief ticket;
	        ArrayList args = new ArrayList();
			
			// Range
			args.add(new CallableStatementArgument(Types.VARCHAR, visitor.getRange()));	    
			// Single
			args.add(new CallableStatementArgument(Types.VARCHAR, visitor.getSingle()));	    
			args.add(new CallableStatementArgument(Types.INTEGER, rowStart == -1 ? null : new Integer(rowStart)));    
			// Row count   
		    args.add(new CallableStatementArgument(Types.INTEGER, rowCount == -1 ? null : new Integer(rowCount)));			
	        // Provider ID
			args.add(new CallableStatementArgument(Types.INTEGER, new Integer(filter.getProviderID())));
			
		    CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_TICKET_GET_BY_HOST_LIST);
	        callableStatement.setArgs(args);

	        List listResultSet = DBAccessManager.execute(callableStatement);
	        if ( (listResultSet != null) && (!listResultSet.isEmpty()) )
	        {
	           DBResultSet rs = (DBResultSet) listResultSet.get(0);	            
	           while (rs.hasNext())
	           {
	               ticket = populateTicketBrief(rs);
	               list.add(ticket);
	               rs.next();
	           }
	        }
	      return list;
	      }
	      catch(Throwable t) {
	         trace.error(t);
	         throw new ServiceException(t);
	      }		
	}

	/**
	 * Mapper for the ticket list rows of the group, host, component-host and sensor-data queries:
	 * columns 2 to 13 fill the brief, column 1 is read and dropped, columns 14 and 15 are not
	 * read, and column 16 is the foreign ticket id stored on the TicketId.
	 */
	private TicketBrief populateTicketBrief(DBResultSet rs) {
		TicketBrief ticket = new TicketBrief();
		TicketUser creator, userAssigned;

		rs.getIntSafe(1);  // row ID, not used
		TicketId id = new TicketId();
		id.setNativeId(String.valueOf(rs.getIntSafe(2)));
 		int categoryID = rs.getIntSafe(3);  
		ticket.setCustomCategoryID(String.valueOf(categoryID));
		ticket.setSynopsis(rs.getString(4));
		ticket.setActions(rs.getString(5));
		
		userAssigned = new TicketUser();
		userAssigned.setId(String.valueOf(rs.getIntSafe(6)));
		ticket.setResponsibility(userAssigned);

        creator = new TicketUser();
        creator.setId(String.valueOf(rs.getIntSafe(7)));	        	        
        ticket.setCreator(creator);

        ticket.setCreationTime(rs.getDateGMT(8));
        ticket.setProviderId(String.valueOf(rs.getIntSafe(9)));
		
		ticket.setRevisionId(String.valueOf(rs.getIntSafe(10)));  
		ticket.setStatusId(String.valueOf(rs.getIntSafe(11)));
		ticket.setPriorityId(String.valueOf(rs.getIntSafe(12)));
		ticket.setDueDate(rs.getDateGMT(13));
		
		
		String foreignTicketID = rs.getString(16);
		id.setForeignId(foreignTicketID);
		ticket.setTicketId(id);
		
		return ticket;
	}
	    
	/**
	 * This method retrieves all the host details specified by a list of host IDs (strings separated by commas)
	 */
   public List<TicketHost> getTicketHostsByIdList(String strHostIdList, String strDelimiter) throws ServiceException  
   {
	   // Passes the id list and its delimiter unchanged; each row of the first result set goes
	   // through populateTicketHost.
	   List<TicketHost> list = new ArrayList<TicketHost>();

	   try {
		   ArrayList args = new ArrayList();

		   // Host ID list
		   args.add(new CallableStatementArgument(Types.VARCHAR, strHostIdList));	    

		   // Delimiter
		   args.add(new CallableStatementArgument(Types.VARCHAR, strDelimiter));	    

		   CallableStatementOption callableStatement = new CallableStatementOption(HOSTS_GET_BY_ID_LIST);
		   callableStatement.setArgs(args);

		   List listResultSet = DBAccessManager.execute(callableStatement);
		   
		   if ((listResultSet != null) && (!listResultSet.isEmpty())) {
			   DBResultSet rs = (DBResultSet)listResultSet.get(0);	            
			   while (rs.hasNext()) {
				   list.add(populateTicketHost(rs));
				   rs.next();
			   }	        	
		   }
	    
		   return list;
	   }
	   catch(Throwable t) {
		   trace.error(t);
		   throw new ServiceException(t);
	   }
   }

   /**
    * Host rows: asset id, network interface id, DNS name, IP address, host name, domain, OS name,
    * protections, criticality, owner, inventory tag, IPv6 address, asset function id and comments.
    * NetworkInterfaceID is the key that host lookups and the protection string depend on.
    */
   private TicketHost populateTicketHost(DBResultSet rs) {
	    TicketHost host = new TicketHost();
	    TicketAVP data = new TicketAVP();

	    // From Hosts table
        int index = 1;

        data.addAttributeValuePair("AssetID",  new Integer(rs.getIntSafe(index++)));
        data.addAttributeValuePair("NetworkInterfaceID",  new Integer(rs.getIntSafe(index++)));
	    data.addAttributeValuePair("DNS Name", rs.getString(index++));
	    data.addAttributeValuePair("IP Address", rs.getString(index++));
		data.addAttributeValuePair("HostName", rs.getString(index++));
	    data.addAttributeValuePair("Domain", rs.getString(index++));
		data.addAttributeValuePair("OSName", rs.getString(index++));
		String strProtections = rs.getString(index++);
		List<Sensor> listProtections = new ArrayList<Sensor>();
		
		// Protections arrive as comma-separated role ids and become Sensor objects from the role
		// manager. Example: "3,5" gives the sensors for roles 3 and 5; null or empty gives an
		// empty list. A non-numeric token throws NumberFormatException out of this method.
		if (!StringUtil.isNullOrEmpty(strProtections)) {
			StringTokenizer st = new StringTokenizer(strProtections, ",");
			while (st.hasMoreTokens()) {
				String aToken = st.nextToken();
				int iRoleID = Integer.parseInt(aToken);
				Sensor aSensor = ServerSideRoleManager.getInstance().getSensor(iRoleID);
				listProtections.add(aSensor);
			}
				
		}
	    data.addAttributeValuePair("Protection", listProtections);
	    data.addAttributeValuePair("Criticality",  rs.getString(index++));
	    data.addAttributeValuePair("AssetOwner", rs.getString(index++));
	    data.addAttributeValuePair("Inventory Tag",  rs.getString(index++));
	    data.addAttributeValuePair("IPV6 Address",  rs.getString(index++));
	    data.addAttributeValuePair("AssetFunctionID", new Integer(rs.getIntSafe(index++)));
	    data.addAttributeValuePair("Comments",  rs.getString(index++));

	    host.setData(data);
	    
		return host;
	}

/**
   * This method retrieves all the component details specified by a list of component IDs
   */
  public List<TicketComponent> getTicketComponentsByIdList(String strComponentIdList, String strDelimiter) throws ServiceException {
	  // The two-argument form sends a row count of 0.
	  return getTicketComponentsByIdList(strComponentIdList, strDelimiter, 0);
  }

  public List<TicketComponent> getTicketComponentsByIdList(String strComponentIdList, String strDelimiter, int rowCount) throws ServiceException {
	  // Three arguments: id list, delimiter and row count; each row of the first result set goes
	  // through populateTicketComponent.
	  List<TicketComponent> list = new ArrayList<TicketComponent>();

	  try {
		   ArrayList args = new ArrayList();

		   // component ID list
		   args.add(new CallableStatementArgument(Types.VARCHAR, strComponentIdList));	    

		   // delimiter
		   args.add(new CallableStatementArgument(Types.VARCHAR, strDelimiter));	   
		   
		   // row count
		   args.add(new CallableStatementArgument(Types.INTEGER, new Integer(rowCount)));

		   CallableStatementOption callableStatement = new CallableStatementOption(COMPONENT_GET_BY_ID_LIST);
		   callableStatement.setArgs(args);

		   List listResultSet = DBAccessManager.execute(callableStatement);
		   
		   if ((listResultSet != null) && (!listResultSet.isEmpty())) {
			   DBResultSet rs = (DBResultSet)listResultSet.get(0);	            
			   while (rs.hasNext()) {
				   list.add(populateTicketComponent(rs));
				   rs.next();
			   }	        	
		   }
	    
		   return list;
	  }
	  catch(Throwable t) {
		   trace.error(t);
		   throw new ServiceException(t);
	  }
}
  
  /**
   * Component list rows have their own column order, different from the component result set of a
   * full ticket: component id, role id, agent name, IPv4 string, status, version, XPU description,
   * XPU state, policy, last contact, policy source, event manager, DNS name, host name, owner,
   * criticality and IPv6 high and low. The host part is built from these columns rather than
   * looked up.
   */
  private TicketComponent populateTicketComponent(DBResultSet rs) {
	    TicketComponent component = new TicketComponent();
	    TicketHost host = new TicketHost();
	    TicketAVP hostData = new TicketAVP();
	    TicketAVP componentData = new TicketAVP();

        int index = 1;

        int componentId = rs.getIntSafe(index++);
        componentData.addAttributeValuePair("Component ID",  new Integer(componentId));
	     
	    int	roleId = rs.getIntSafe(index++);
	    componentData.addAttributeValuePair("Role ID", roleId);
	     
	     // agent Name
	    String sensorName = rs.getString(index++); 
	    componentData.addAttributeValuePair("Agent Name", sensorName);
	  
	    String IPv4address = rs.getString(index++);

	    // status
	    int statusId = ((BigDecimal) rs.getObject(index++)).intValue();
	    componentData.addAttributeValuePair("Status", ComponentConstants.getSensorStatusString(statusId));
	    
	    // version
	    String version = rs.getString(index++);
	    componentData.addAttributeValuePair("Version", version);
	     
	    // AgentCurrentState Description
	        String xpuStateDescription = rs.getString(index++);
	    String xpuStateTranslated = ComponentConstants.getXpuStatusString(rs.getIntSafe(index++));
	        // A non-empty XPU description is appended to the translated state after " - ": a
	        // translated state S with description D gives "S - D".
	        if (xpuStateDescription != null && xpuStateDescription.length() > 0)
	            xpuStateTranslated = xpuStateTranslated +" - "+ xpuStateDescription;
	    componentData.addAttributeValuePair("XPU State", xpuStateTranslated);
	    	        
	    // Policy description
	    componentData.addAttributeValuePair("Policy", rs.getString(index++));
	    
	    // Last Contact
	    componentData.addAttributeValuePair("Last Contact", rs.getDateGMT(index++));
	    
	    // Get Policy From
	    componentData.addAttributeValuePair("Get Policy From", rs.getString(index++));

        // event manager
        componentData.addAttributeValuePair("Event Manager", rs.getString(index++));

	    hostData.addAttributeValuePair("DNS Name", rs.getString(index++));
	    hostData.addAttributeValuePair("HostName", rs.getString(index++));
	    
	   hostData.addAttributeValuePair("AssetOwner", rs.getString(index++));
	   hostData.addAttributeValuePair("Criticality",rs.getString(index++));

	    Long IPV6High = (Long) rs.getObject(index++);
	    Long IPV6Low = (Long) rs.getObject(index++);
	    
	    // The IPv6 pair wins when both halves are present and its host address replaces the IPv4
	    // string. A failed conversion stores null, and a missing half falls back to the IPv4
	    // column.
	    if(IPV6High != null && IPV6Low != null)
	    {	
	    	try {
				String hostAddress = IpConversion.toInetAddress(IPV6High, IPV6Low).getHostAddress();
				hostData.addAttributeValuePair("IP Address", hostAddress); //ip4_address; 
			} catch (UnknownHostException e) {
				hostData.addAttributeValuePair("IP Address", null);
			}
		} else {	
			hostData.addAttributeValuePair("IP Address", IPv4address); //ip4_address;
		}
	    
	    host.setData(hostData);
	            
	    SensorInfo newSensor = null;
	    try{
	        // As for full tickets, an unsupported role leaves SensorInfo null; here the XPU
	        // description is also kept on the sensor.
	        newSensor= new SensorInfo(ServerSideRoleManager.getInstance().getSensor(roleId), sensorName, -1);
	        newSensor.setComponentId(componentId);
	        newSensor.setStatus(statusId);
                newSensor.setXpuStateDescription(xpuStateDescription);
	        newSensor.setVersion(version);
	    }catch(UnsupportedRoleException e){}
	     
	    component.setSensorInfo(newSensor);
	    component.setData(componentData);
	    component.setHostDetail(host);

	    return component;
  }
  
  public List<TicketSensorData> getTicketSensorDataByRowIdList(String strRowIdList, String strDelimiter) throws ServiceException {
	  // Takes a row id list and its delimiter; the first result set is mapped through
	  // populateTicketSensorData.
	  List<TicketSensorData> list = new ArrayList<TicketSensorData>();

	  try {
		   ArrayList args = new ArrayList();

		   // RowID list
		   args.add(new CallableStatementArgument(Types.VARCHAR, strRowIdList));	    

		   // Delimiter
		   args.add(new CallableStatementArgument(Types.VARCHAR, strDelimiter));	    

		   CallableStatementOption callableStatement = new CallableStatementOption(SENSOR_DATA_GET_BY_ROWID_LIST);
		   callableStatement.setArgs(args);

		   List listResultSet = DBAccessManager.execute(callableStatement);
		   
		   if ((listResultSet != null) && (!listResultSet.isEmpty())) {
			   DBResultSet rs = (DBResultSet)listResultSet.get(0);	            
			   while (rs.hasNext()) {
				   list.add(populateTicketSensorData(rs));
				   rs.next();
			   }	        	
		   }
	    
		   return list;
	   }
	   catch(Throwable t) {
		   trace.error(t);
		   throw new ServiceException(t);
	   }
 }
  
  /**
   * Brief sensor data rows: row id, sensor data id, object name, object type and user name. Both
   * ids are cast to Long and unboxed, so null in either column throws NullPointerException.
   */
  private TicketSensorData populateTicketSensorData(DBResultSet rs) {
	    TicketSensorData sensorData = new TicketSensorData();
	    TicketAVP data = new TicketAVP();

        int index = 1;
        
        	// rowID;
        	data.addAttributeValuePair("Row ID", new Long(((Long) rs.getObject(index++)).longValue())); 
        	
      // sensordata ID
        data.addAttributeValuePair("SensorData ID",  new Long(((Long) rs.getObject(index++)).longValue()));

        // objectName
    	data.addAttributeValuePair("Object Name", rs.getString(index++));
	    	
    	// newObjectType
	    data.addAttributeValuePair("Object Type", new Integer(rs.getIntSafe(index++)));

    	// username
        data.addAttributeValuePair("User Name", rs.getString(index++));
	    	
	    sensorData.setData(data);

	    return sensorData;
}
  
   public List<TicketBrief> getTicketsFromComponentHost(TicketFilterIDList filterList, TicketBriefFilter briefFilter, String principalID) throws ServiceException {
	  try
	  {
		// Seven arguments: id list, delimiter and object type from the filter, start and count
		// with -1 as null, principal list and provider id.
		ArrayList<TicketBrief> list = new ArrayList<TicketBrief>();
	    TicketBrief ticket;
	    ArrayList args = new ArrayList();
	    int rowStart = briefFilter.getRowStart();
	    int rowCount = briefFilter.getRowCount();
	
		//**Filter data
		args.add(new CallableStatementArgument(Types.VARCHAR, filterList.getCommaSeparatedList()));	    
	    args.add(new CallableStatementArgument(Types.VARCHAR, filterList.getDelimiter()));	    
	    args.add(new CallableStatementArgument(Types.VARCHAR, filterList.getObjectType()));	    
	
	    // Start row
		args.add(new CallableStatementArgument(Types.INTEGER, rowStart == -1 ? null : new Integer(rowStart)));	    
		// Row count   
	    args.add(new CallableStatementArgument(Types.INTEGER, rowCount == -1 ? null : new Integer(rowCount)));
		
		// List of users
		args.add(new CallableStatementArgument(Types.VARCHAR, principalID));	    
		// Provider ID
		args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(briefFilter.getProviderID())));    
	
	    // execute the stored procedure
	    CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_TICKET_GET_FROM_COMPONENT_HOST);
        callableStatement.setArgs(args);
        
        List listResultSet = DBAccessManager.execute(callableStatement);
        if ( (listResultSet != null) && (!listResultSet.isEmpty()) )
        {
           DBResultSet rs = (DBResultSet) listResultSet.get(0);
            
           while (rs.hasNext())
           {
               ticket = populateTicketBrief(rs);
               list.add(ticket);
               rs.next();
           }
      }
      
      return list;
	  }
      catch(Throwable t) {
         trace.error(t);
         throw new ServiceException(t);
      }
	    }
	    
   public List<TicketBrief> getTicketsFromSensorData(TicketFilterSensorData filterSensorData, TicketBriefFilter briefFilter, String principalID) throws ServiceException {
	      try
	      {
	      // Fourteen arguments. Unlike the sensor-data creation layout, the principal list comes
	      // before the recursive flag here, followed by start row, row count and provider id; the
	      // two orders are not interchangeable.
	      ArrayList<TicketBrief> list = new ArrayList<TicketBrief>();
	      TicketBrief ticket;
			int rowStart = briefFilter.getRowStart();
			int rowCount = briefFilter.getRowCount();
	        ArrayList args = new ArrayList();
	
		//**Filter data
		// Filter list
			args.add(new CallableStatementArgument(Types.VARCHAR, filterSensorData.getFilterList()));
			args.add(new CallableStatementArgument(Types.VARCHAR, filterSensorData.getFilterListDelimiter()));
		
			// Node data
			args.add(new CallableStatementArgument(Types.VARCHAR, filterSensorData.getNodeList()));
			args.add(new CallableStatementArgument(Types.VARCHAR, filterSensorData.getNodeType()));
		
			// Node flags
			args.add(new CallableStatementArgument(Types.VARCHAR, filterSensorData.getNodeSourceFlag() ? "Y" : "N"));
			args.add(new CallableStatementArgument(Types.VARCHAR, filterSensorData.getNodeTargetFlag() ? "Y" : "N"));
			args.add(new CallableStatementArgument(Types.VARCHAR, filterSensorData.getNodeSensorFlag() ? "Y" : "N"));
		
			// Group view ID
			args.add(new CallableStatementArgument(Types.VARCHAR, Integer.valueOf(filterSensorData.getGroupViewID())));
		
			// Cleared filter flag
			args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(filterSensorData.getClearedFilter() ? 1 : 0)));
	
			// List of users
			args.add(new CallableStatementArgument(Types.VARCHAR, principalID));
	
			// Recursive filter
			args.add(new CallableStatementArgument(Types.VARCHAR, filterSensorData.getRecursive() ? "Y" : "N"));		
	
		// Start row
			args.add(new CallableStatementArgument(Types.INTEGER, rowStart == -1 ? null : new Integer(rowStart)));	    
			// Row count   
			args.add(new CallableStatementArgument(Types.INTEGER, rowCount == -1 ? null : new Integer(rowCount)));
	
		// Provider ID
			args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(briefFilter.getProviderID())));
			
		    CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_TICKET_GET_FROM_SENSORDATA);
	        callableStatement.setArgs(args);
	        List listResultSet = DBAccessManager.execute(callableStatement);
	        
	        if ( (listResultSet != null) && (!listResultSet.isEmpty()) )
	        {
	           DBResultSet rs = (DBResultSet) listResultSet.get(0);
	            
	           while (rs.hasNext())
	           {
	               ticket = populateTicketBrief(rs);
	               list.add(ticket);
	               rs.next();
	           }
	      }
	      
	      return list;
	     }
	     catch(Throwable t) {
	        trace.error(t);
	        throw new ServiceException(t);
	     }
   }

    /**
	 * This method retrieves all OS groups
	 */
	public List<OSGroup> getAllOSGroups() throws ServiceException
    {
	      try
	      {
		      // No arguments; each row gives an OS group id and name from columns 1 and 2.
		      ArrayList<OSGroup> list = new ArrayList<OSGroup>();
		      OSGroup osg;
	
		      // execute the stored procedure
		      CallableStatementOption callableStatement = new CallableStatementOption(OSGROUP_OSGROUP_GETALL);
			  callableStatement.setArgs(null);
			  List listResultSet = DBAccessManager.execute(callableStatement);
	        
	        if ( (listResultSet != null) && (!listResultSet.isEmpty()) )
	        {
	           DBResultSet rs = (DBResultSet) listResultSet.get(0);
	            
	           while (rs.hasNext())
	           {
	               osg = new OSGroup(rs.getIntSafe(1), rs.getString(2));
	               list.add(osg);
	               rs.next();
	           }
	        }
	      
	      return list;
	     }
	     catch(Throwable t) {
	        trace.error(t);
	        throw new ServiceException(t);
	     }
    }
	/**
	 * This method retrieves all assets' Criticalities
	 */
	public List<AssetCriticality> getAllCriticalities() throws ServiceException
    {
	      try
	      {
		      // Same shape as getAllOSGroups, reading a criticality id and name per row.
		      ArrayList<AssetCriticality> list = new ArrayList<AssetCriticality>();
		      AssetCriticality ac;
	
		      // execute the stored procedure
		      CallableStatementOption callableStatement = new CallableStatementOption(ASSET_ASSETCRITICALITY_GETALL);
			  callableStatement.setArgs(null);
			  List listResultSet = DBAccessManager.execute(callableStatement);
	        
	        if ( (listResultSet != null) && (!listResultSet.isEmpty()) )
	        {
	           DBResultSet rs = (DBResultSet) listResultSet.get(0);
	            
	           while (rs.hasNext())
	           {
	               ac = new AssetCriticality(rs.getIntSafe(1), rs.getString(2));
	               list.add(ac);
	               rs.next();
	           }
	        }
	      
	      return list;
	     }
	     catch(Throwable t) {
	        trace.error(t);
	        throw new ServiceException(t);
	     }
    }

   /**
    * This method adds a ticketing provider and returns its ID
    */
	public int addTicketingProvider(String providerName, String description, String className) throws ServiceException {
		// Adds with a null id in the first position; updateTicketingProvider calls the same
		// procedure with an id. The new id is column 1 of the first result set, and 0 is returned
		// when no result set comes back.
		int iProviderID = 0;

		try {
		   ArrayList args = new ArrayList();

		   // provide ID, always Null as this is adding
		   args.add(new CallableStatementArgument(Types.INTEGER, null));	    

		   // provider Name
		   args.add(new CallableStatementArgument(Types.VARCHAR, providerName));	    

		   // provider Description
		   args.add(new CallableStatementArgument(Types.VARCHAR, description));	    

		   // provider className
		   args.add(new CallableStatementArgument(Types.VARCHAR, className));	    

		   CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_PROVIDER_ADD_GET);
		   callableStatement.setArgs(args);

		   // get ProviderID
		   List listResultSet = DBAccessManager.execute(callableStatement);
		   if ((listResultSet != null) && (!listResultSet.isEmpty())) {
			   DBResultSet rs = (DBResultSet)listResultSet.get(0);	
			   iProviderID = rs.getIntSafe(1);
		   }
	    
		   return iProviderID;
	     } catch(Throwable t) {
	        trace.error(t);
	        throw new ServiceException(t);
	     }			   
	}	 

  /**
   * This method updates a ticketing provider's detail
   */
	public void updateTicketingProvider(TicketingProvider provider) throws ServiceException {
		try {
			// Same four positions as adding, with the existing id first; any result set is
			// ignored.
			ArrayList args = new ArrayList();

			// provide ID
			args.add(new CallableStatementArgument(Types.INTEGER, new Integer(provider.getProviderID())));	    

			// provider Name
			args.add(new CallableStatementArgument(Types.VARCHAR, provider.getName()));	    

			// provider Description
			args.add(new CallableStatementArgument(Types.VARCHAR, provider.getDescription()));	    

			// provider ClassName
			args.add(new CallableStatementArgument(Types.VARCHAR, provider.getClassName()));	    

			CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_PROVIDER_ADD_GET);
			callableStatement.setArgs(args);

			DBAccessManager.execute(callableStatement);
		}
		catch(Throwable t) {
	        trace.error(t);
	        throw new ServiceException(t);
	    }		
	}

	 /**
 	 * This method activates a ticketing provider.
	 */
	public void activeTicketingProvider(TicketingProvider provider) throws ServiceException {
		try {
			    // Sends only the provider id to the activate procedure.
			    ArrayList args = new ArrayList();

			    // provide ID
				args.add(new CallableStatementArgument(Types.INTEGER, new Integer(provider.getProviderID())));	    
	
				CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_PROVIDER_ACTIVATE);
				callableStatement.setArgs(args);
	
				DBAccessManager.execute(callableStatement);
		     }
		      catch(Throwable t) {
		          trace.error(t);
		         throw new ServiceException(t);
		      }	
	}
	/**
	 * This method retrieves all the ticketing providers
	 */
	public List<TicketingProvider> getAllTicketingProviders() throws ServiceException {
		try{
			// Columns: id, name, description, class name, and an active flag read as an object.
			// Null means inactive, and a non-Boolean value fails the cast and is wrapped in
			// ServiceException.
			ArrayList<TicketingProvider> list = new ArrayList<TicketingProvider>();
			// execute the stored procedure
			CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_PROVIDER_GET_ALL);
			callableStatement.setArgs(null);
			List listResultSet = DBAccessManager.execute(callableStatement);
		    
		    if ((listResultSet != null) && (!listResultSet.isEmpty())) {
		    	DBResultSet rs = (DBResultSet) listResultSet.get(0);	            
		    	while (rs.hasNext())
		    	{
		    	   TicketingProvider tp = new TicketingProvider(rs.getIntSafe(1), rs.getString(2), rs.getString(3));
		    	   String className = rs.getString(4);
		    	   Object oActive = rs.getObject(5);
		    	   boolean bActive = oActive == null ? false : ((Boolean) oActive).booleanValue();
		    	   tp.setClassName(className);
		    	   tp.setActive(bActive);
		    	   list.add(tp);
		    	   rs.next();
		        }
		    }
		    return list;
		}
	    catch(Throwable t) {
	        trace.error(t);
	        throw new ServiceException(t);
	    }		
	}

   /**
    * This method updates the tickets by specifying the ids and revision authors
    */
	public void updateTickets(String ticketIDs, String delimiter, String revisionAuthorID, String assignedUserID, String priorityID, String statusID, Date dueDate) throws DataAccessException, EntityNotFoundException {
		// Updates several tickets in one call: the id string and its delimiter, the revision
		// author, which must be numeric, then assigned user, priority and status, each sent as
		// null when null or empty, and a due date that may be null.
		CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_TICKET_MULTIUPDATE);
		ArrayList args = new ArrayList();
		
		args.add(new CallableStatementArgument(Types.VARCHAR, ticketIDs));
		 args.add(new CallableStatementArgument(Types.VARCHAR, delimiter));
		 args.add(new CallableStatementArgument(Types.INTEGER, new Integer(revisionAuthorID)));
		 args.add(new CallableStatementArgument(Types.INTEGER, StringUtil.isNullOrEmpty(assignedUserID) ? null : new Integer(assignedUserID)));
		 args.add(new CallableStatementArgument(Types.INTEGER, StringUtil.isNullOrEmpty(priorityID) ? null : new Integer(priorityID)));
		 args.add(new CallableStatementArgument(Types.INTEGER, StringUtil.isNullOrEmpty(statusID) ? null : new Integer(statusID)));
		 args.add(new CallableStatementArgument(Types.TIMESTAMP, dueDate == null ? null : new Timestamp(dueDate.getTime()), DateTime.GMT)); 	        
		
		callableStatement.setArgs(args);
		DBAccessManager.executeUpdate(callableStatement);    	
	}

   /**
    * This method retrieves a list of system verified responses
    */
	public List<TicketResponse> getSystemVerifiedResponses(Integer TicketID) throws ServiceException {
		// A ticket id of -1 sends null; a null TicketID fails inside the try and is wrapped in
		// ServiceException. Each response is then completed with a full ticket read and several
		// lookups, so every result row costs further procedure calls.
		List<TicketResponse> responses = new ArrayList<TicketResponse>();

		try {
		   ArrayList args = new ArrayList();

		   // -1 means no ticket id: null is passed
		   args.add(new CallableStatementArgument(Types.INTEGER, TicketID.intValue() != -1 ? TicketID : null));
		   
		   CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_RESPONSE_GET_SYS_VERIFIED);
		   callableStatement.setArgs(args);

		   List listResultSet = DBAccessManager.execute(callableStatement);
		   if ((listResultSet != null) && (!listResultSet.isEmpty())) {
			   DBResultSet rs = (DBResultSet)listResultSet.get(0);	            
			   while (rs.hasNext()) {
				   responses.add(populateTicketResponseData(rs, true));
				   rs.next();
			   }	 
			   
			   if(responses.size() > 0){
				   TicketDetail ticket;
				   for(TicketResponse resp : responses){
					   ticket = getTicket(resp.getId(), resp.getTicketRevisionId());
					   populateTicketResponseDataWithTicketDetail(resp, ticket);
				   }
			   }
		   }	
		   return responses;
		} 
		catch (Throwable t) {
		   trace.error("Exception getting system verified responses.", t);
		   throw new ServiceException(t);
		}
	}

	/**
	 * This method retrieves all the latent responses
	 */
	public List<TicketResponse> getLatentTicketResponses() throws ServiceException {
        List<TicketResponse> list = new ArrayList<TicketResponse>();

		try {
			// get the fail count value from DB
			String fail_count_value = getConfigParamAll().getParam(CONFIG_PARAM_DB_KEY_TICKET_RESPONSE_MAX_ATTEMPTS);
			int max_attempts = -1;
			try {
				max_attempts = Integer.parseInt(fail_count_value);
			} catch (NumberFormatException e){
				max_attempts = DEFAULT_TICKET_RESPONSE_MAX_ATTEMPTS;
			}
			
			ArrayList args = new ArrayList();
			
			// Add the max failure count parameter
			args.add(new CallableStatementArgument(Types.INTEGER, new Integer(max_attempts)));
			CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_RESPONSE_GET_LATENT);
			callableStatement.setArgs(args);
	    
			List listResultSet = DBAccessManager.execute(callableStatement);
			if ( (listResultSet != null) && (!listResultSet.isEmpty()) ) {
				DBResultSet rs = (DBResultSet) listResultSet.get(0);	            
				while (rs.hasNext()) {
					list.add(populateTicketResponseData(rs, false));
					rs.next();
				}	 
        	}
			
			// Each latent response is completed like the verified ones: getTicket for the
			// referenced ticket, then display details built from it.
			if(list.size() > 0){
				TicketDetail ticket;
				for(TicketResponse resp : list){
					ticket = getTicket(resp.getId(), resp.getTicketRevisionId());
					populateTicketResponseDataWithTicketDetail(resp, ticket);
				}
			}

			return list;
		} catch(Throwable t) {
			trace.error(t);
			throw new ServiceException(t);
		}
	}

    /**
     * Mapper for both response queries: ticket id, option name and failure count in columns 1 to
     * 3. Only the verified query has success and failure counts in columns 4 and 5; latent rows
     * get -1 for both.
     */
    private TicketResponse populateTicketResponseData(DBResultSet rs, boolean isSysVerificationSP) {
        TicketResponse response = new TicketResponse();

        int index = 1;
        String ticketId = String.valueOf(new Integer(rs.getIntSafe(index++))); // ticket_id
        response.setId(new TicketId(ticketId, null)); 
        response.setOptionName(rs.getString(index++)); // option_name   
        response.setFailureCount(rs.getIntSafe(index++)); // failure_count
        if (isSysVerificationSP) {
         	response.setVerifiedSuccessCount(rs.getIntSafe(index++));
         	response.setVerifiedFailureCount(rs.getIntSafe(index++));
        }
        else
        {
        	response.setVerifiedSuccessCount(-1);
        	response.setVerifiedFailureCount(-1);
        }
        
        return response;
    }

    private TicketResponse populateTicketResponseDataWithTicketDetail(TicketResponse response, TicketDetail ticket){
    	// Looks up users, priority, status and category by id, each lookup reloading its full
    	// list, then copies display details, names, emails and due date onto the response. An
    	// empty email is stored as the literal string "null".
    	TicketUser creator = getUserFromId(ticket.getCreator().getId());
    	TicketUser assignedOwner = getUserFromId(ticket.getResponsibility().getId());

    	response.setTicketDisplayDetails(TicketResponse.populateResponseTicketDisplayDetails(ticket.getTicketId().getNativeId(), 
    			ticket.getRevisionId(), 
    			creator.getDomainConcatenatedName(), 
    			String.valueOf(ticket.getCreationTime()), 
    			getUserFromId(ticket.getRevisionAuthor().getId()).getDomainConcatenatedName(), 
    			String.valueOf(ticket.getRevisionTime()), 
    			assignedOwner.getDomainConcatenatedName(), 
    			getPriorityFromId(ticket.getPriorityId()), 
    			getStatusFromId(ticket.getStatusId()), 
    			ticket.getSynopsis(), 
    			ticket.getActions(), 
    			String.valueOf(ticket.getDueDate()), 
    			getCategoryFromId(ticket.getCustomCategoryID()), 
    			getCategoryFieldDataFromTicket(ticket),
    			response.getVerifiedSuccessCount(),
    			response.getVerifiedFailureCount()));
    	
    	response.setCreatorName(creator.getDomainConcatenatedName());
    	response.setAssignedName(assignedOwner.getDomainConcatenatedName());
    	response.setCreatorEmail(StringUtil.isNullOrEmpty(creator.getEmail()) ? "null" : creator.getEmail());
    	response.setAssignedEmail(StringUtil.isNullOrEmpty(assignedOwner.getEmail()) ? "null" : assignedOwner.getEmail());
    	response.setDueDate(ticket.getDueDate());
    	
    	return response;
    }
    
    /**
     * This method returns the ticket response logs for the specified ticket.
     * 
     * @param ticketId
     * @return List<TicketResponseLog>
     */
    public List<TicketResponseLog> getResponseLogs(String ticketId) throws ServiceException {
        List<TicketResponseLog> responseLogs = new ArrayList<TicketResponseLog>();

        try {
            // A non-numeric ticketId throws here and is wrapped in ServiceException.
            int t_id = Integer.parseInt(ticketId);     
            
            ArrayList args = new ArrayList();
            args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(t_id)));
            CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_RESPONSE_GET_RESPONSE_LOGS);
            callableStatement.setArgs(args);
		    
            List listResultSet = DBAccessManager.execute(callableStatement);
            if ( (listResultSet != null) && (! listResultSet.isEmpty()) ) {
                DBResultSet rs = (DBResultSet) listResultSet.get(0);
                TicketResponseLog log = null;
                // Rows are grouped into log entries by the audit trail id in column 1: a new id
                // starts a log with the timestamp from column 3, and each row sets one field
                // chosen by the parameter name. Example: rows with trail ids 7, 7, 9 give two
                // logs. Rows of one trail must be adjacent, since an id seen again later starts
                // another log.
                int auditTrailID = -1;
                
                while (rs.hasNext()) {
                    int trail_id = rs.getIntSafe(1);
                    
                    // a new log entry starts with each new audit trail id
                    if (auditTrailID != trail_id) {
                        auditTrailID = trail_id;
                        log = new TicketResponseLog();
                        log.setAuditTimestamp(rs.getDateGMT(3));
                        responseLogs.add(log);
                    }
                    
                    String paramName = rs.getString(PARAM_NAME_INDEX);
                    
                    // Only these six parameter names are copied; rows with other names leave the
                    // log unchanged.
                    if ("Ticket number".equals(paramName)) {
                        log.setTicketId(rs.getString(PARAM_VALUE_INDEX));
                    }
                    else if ("Option".equals(paramName)) {
                        log.setOptionName(rs.getString(PARAM_VALUE_INDEX));
                    }
                    else if ("Results".equals(paramName)) {
                        log.setResult(rs.getString(PARAM_VALUE_INDEX));
                    }
                    else if ("Status".equals(paramName)) {
                        log.setStatus(rs.getString(PARAM_VALUE_INDEX));
                    }
                    else if ("Details".equals(paramName)) {
                        log.setDetails(rs.getString(PARAM_VALUE_INDEX));
                    }
                    else if ("Failure Count".equals(paramName)) {
                        String f_count = rs.getString(PARAM_VALUE_INDEX);
                        int failureCount = 0;
                        try {
                            failureCount = Integer.parseInt(f_count);
                        }
                        catch (NumberFormatException e) {
                            // non-numeric value, treat as 0
                            failureCount = 0;
                        }
                        
                        log.setFailureCount(failureCount);
                    }
                    
                    rs.next();
                }
            }
            
            return responseLogs;
            
        }
        catch (Throwable t) {
            trace.error(t);
            throw new ServiceException(t);
        }
    }

	public void updateTicketingResponse(TicketResponse response) throws DataAccessException, EntityNotFoundException {
		ArrayList args = new ArrayList();
		// A null response returns without a call. Eight arguments: native ticket id, option name,
		// due date, action date, details, results, status value and failure count; the due date
		// must be set, while a null action date is sent as null.
		if (response == null) return;				
				
		Date actionDate = response.getActionDate();
		args.add(new CallableStatementArgument(Types.INTEGER, new Integer(response.getId().getNativeId())));
		args.add(new CallableStatementArgument(Types.VARCHAR, response.getOptionName()));
		args.add(new CallableStatementArgument(Types.TIMESTAMP, new Timestamp(response.getDueDate().getTime()), DateTime.GMT ));
		args.add(new CallableStatementArgument(Types.TIMESTAMP, null == actionDate ? null :  new Timestamp(actionDate.getTime()), DateTime.GMT));
		args.add(new CallableStatementArgument(Types.VARCHAR, response.getDetails()));
		args.add(new CallableStatementArgument(Types.VARCHAR, response.getResults()));
		args.add(new CallableStatementArgument(Types.INTEGER, new Integer(response.getStatus().getIntValue())));
		args.add(new CallableStatementArgument(Types.INTEGER, new Integer(response.getFailureCount())));
    	
    	CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_RESPONSE_ADD_UPDATE);
    	callableStatement.setArgs(args);
    	DBAccessManager.executeUpdate(callableStatement);
	}

	/**
     * update ticketing options/configure options
     * 
     * @param list
     * @throws ServiceException
     */
    public void updateTicketingOptions(List<TicketingOption> list) throws ServiceException  
    {
        // Same config procedure as updateConfigParams, one call per option: name, value, null
        // description, the option's default value and a null bit.
        if (list == null || list.isEmpty()) return; 
        
        try {
            ArrayList args = new ArrayList();
            CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_CONFIG_ADD_UPDATE);
            TicketingOption oneOption;
            
            for (int i = 0; i < list.size(); i ++) {
                oneOption = list.get(i);
                args.clear();
                args.add(new CallableStatementArgument(Types.VARCHAR, oneOption.getName()));
                args.add(new CallableStatementArgument(Types.VARCHAR, oneOption.getValue()));
                args.add(new CallableStatementArgument(Types.VARCHAR, null)); // option description
                args.add(new CallableStatementArgument(Types.VARCHAR, oneOption.getDefaultValue()));
                args.add(new CallableStatementArgument(Types.BIT, null));
                
                callableStatement.setArgs(args);
                DBAccessManager.executeUpdate(callableStatement);
            }
        }
        catch(Throwable t) {
            trace.error(t.getMessage(), t);
            throw new ServiceException(t);
        }
    }

	/**
	 * Reloads every priority on each call and returns the name whose id equals priorityId, or null
	 * when none matches or the load failed, since load errors are only logged.
	 */
	public String getPriorityFromId(String priorityId) {
		List<TicketPriority> priorities = null;
		try {
			priorities = getAllTicketingPriorities();
		} catch (DataAccessException e) {
			trace.error(e);
		} catch (EntityNotFoundException e) {
			trace.error(e);
		}
		if (null != priorities) {
			for (TicketPriority priority : priorities) {
				if (priorityId.equals(priority.getId())) {
					return priority.getName();
				}
			}
		}
		return null;
	}

	/**
	 * Same approach for statuses; returns null when no id matches or loading failed.
	 */
	public String getStatusFromId(String statusId) {
		List<TicketStatus> statuses = null;
		try {
			statuses = getAllTicketingStatus();
		} catch (DataAccessException e) {
			trace.error(e);
		} catch (EntityNotFoundException e) {
			trace.error(e);
		}
		if (null != statuses) {
			for (TicketStatus status : statuses) {
				if (statusId.equals(status.getId())) {
					return status.getName();
				}
			}
		}
		return null;
	}
	
	/**
	 * Same for categories; getAllTicketingCategories also loads the fields of every category, so
	 * each lookup runs one extra call per category on top of the list call.
	 */
	public String getCategoryFromId(String categoryId) {
		List<TicketCategory> categories = null;
		try {
			categories = getAllTicketingCategories();
		} catch (DataAccessException e) {
			trace.error(e);
		} catch (EntityNotFoundException e) {
			trace.error(e);
		}
		if (null!=categories) {
			for (TicketCategory category : categories) {
				if (categoryId.equals(category.getId())) {
					return category.getName();
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the name and value of each active custom field in tab order: each active field goes
	 * to slot tabOrder - 1 of an array as long as the field list, then the first (total -
	 * inactive) slots are copied. Example: active fields with tab orders 2 and 1 plus one inactive
	 * field fill slots 1 and 0 and give a two-row result in tab order. A null ticket or field list
	 * gives null.
	 */
	public String[][] getCategoryFieldDataFromTicket(TicketDetail ticket) {
		String[][] orderedFieldsData = (String[][]) null;
		if (null!=ticket) {
			Vector<TicketCustomFieldData> data = ticket.getCustomFieldData();
			if (data != null) {
				String[][] fieldsData = new String[data.size()][2];
				int numberOfInactiveFields = 0;
				for (int i=0; i < data.size(); i++) {
					if (data.get(i).isActive()) {
						fieldsData[data.get(i).getTabOrder()-1][0] = data.get(i).getName();
						fieldsData[data.get(i).getTabOrder()-1][1] = data.get(i).getFieldData();
					}
					else {
						numberOfInactiveFields++;
					}
				}
				orderedFieldsData = new String[data.size()-numberOfInactiveFields][2];
				for (int i = 0; i < data.size()-numberOfInactiveFields; i++) {
					orderedFieldsData[i][0] = fieldsData[i][0];
					orderedFieldsData[i][1] = fieldsData[i][1];
				}
			}
		}
		return orderedFieldsData;
	}

	/**
	 * Reloads every user through getAllUserAndEmail and returns the one whose id equals userId, or
	 * null; a failed load also gives null because that method logs errors instead of throwing.
	 */
	public TicketUser getUserFromId(String userId) {
		List<TicketUser> users = null;
		try {
			users = getAllUserAndEmail();
		} catch (ServiceException e) {
			trace.error(e);
		}

		if (null != users) {
			for (TicketUser user : users) {
				if (userId.equals(user.getId())) {
					return user;
				}
			}
		}
		return null;
	}
	
    /**
     * save system email server address in db.
     *  
     * @param emailServerAddress
     * @throws ServiceException
     */
    public void saveEmailServerAddressTicketingOption(String emailServerAddress) throws ServiceException {
    	try {
    		// Writes the server address under its config key with a null description, an empty
    		// default and a null bit; getEmailServerAddress reads it back through
    		// getConfigParamAll.
    		ArrayList args = new ArrayList();
    		CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_CONFIG_ADD_UPDATE);
    		args.add(new CallableStatementArgument(Types.VARCHAR, CONFIG_PARAM_DB_KEY_SYSTEM_EMAIL_SERVER));
    		args.add(new CallableStatementArgument(Types.VARCHAR, emailServerAddress));
    		args.add(new CallableStatementArgument(Types.VARCHAR, null));
    		args.add(new CallableStatementArgument(Types.VARCHAR, ""));
    		args.add(new CallableStatementArgument(Types.BIT, null));
    		callableStatement.setArgs(args);
    		
    		// execute
    		DBAccessManager.executeUpdate(callableStatement);
    	} catch(Throwable t) {
    		trace.error(t.getMessage(), t);
    		throw new ServiceException(t);
    	}
    }
	
    /**
     * get system email server.
     * 
     * @return
     * @throws ServiceException
     */
    public String getEmailServerAddress() throws ServiceException {
    	return getConfigParamAll().getParam(CONFIG_PARAM_DB_KEY_SYSTEM_EMAIL_SERVER);
    }
    
    /**
     * save system email in db.
     * 
     * @param email
     * @throws ServiceException
     */
    public void saveSystemEmailTicketingOption(String email) throws ServiceException {
    	try {
    		// Same write for the system email address under its own key.
    		ArrayList args = new ArrayList();
    		CallableStatementOption callableStatement = new CallableStatementOption(TICKETING_CONFIG_ADD_UPDATE);
    		args.add(new CallableStatementArgument(Types.VARCHAR, CONFIG_PARAM_DB_KEY_SYSTEM_EMAIL));
    		args.add(new CallableStatementArgument(Types.VARCHAR, email));
    		args.add(new CallableStatementArgument(Types.VARCHAR, null));
    		args.add(new CallableStatementArgument(Types.VARCHAR, ""));
    		args.add(new CallableStatementArgument(Types.BIT, null));
    		callableStatement.setArgs(args);
    		DBAccessManager.executeUpdate(callableStatement); // execute
    	} catch(Throwable t) {
    		trace.error(t.getMessage(), t);
    		throw new ServiceException(t);
    	}
    }
    
    /**
     * get system email.
     * 
     * @return
     * @throws ServiceException
     */
    public String getSystemEmail() throws ServiceException {
    	return getConfigParamAll().getParam(CONFIG_PARAM_DB_KEY_SYSTEM_EMAIL);
    }
    
    // AutoTicketing Methods.
    
    public AutoTicketRulePanelValues getDropDownValuesForAutoTicketPanel() throws ServiceException{
        // collects the dropdown values for the auto ticket rule panel
        AutoTicketRulePanelValues autoTicketRulePanelValues = new AutoTicketRulePanelValues();
        String criteriaLabel ;
        String criteriaValue ;
        
        // Each row is a label in column 1 and a value in column 2; storeInToAutoTicketRuleValues
        // sends the value to the list the label names.
        CallableStatementOption callableStatement = new CallableStatementOption(DROPDOWN_VALUES_FOR_AUTOTICKETRULEPANEL);
        DBResultSet dbrs = DBAccessManager.executeQuery(callableStatement);
        
        while (dbrs.hasNext()) {
            
            criteriaLabel = dbrs.getString(1);
            criteriaValue = dbrs.getString(2);
            
            storeInToAutoTicketRuleValues(autoTicketRulePanelValues, criteriaLabel, criteriaValue);
            dbrs.next();
        }
        return autoTicketRulePanelValues;
    }
    
    
    /**
     * Labels Criteria_1 to Criteria_6 are matched ignoring case and go, in that order, to event
     * criticality, event severity, asset function, asset OS, ticket priority and user group; any
     * other label is dropped.
     */
    private void storeInToAutoTicketRuleValues(AutoTicketRulePanelValues autoTicketRulePanelValues, String criteriaLabel, String criteriaValue) {
        if(criteriaLabel.equalsIgnoreCase("Criteria_1"))
            autoTicketRulePanelValues.addCriticalityOfEvent(criteriaValue);
        else if(criteriaLabel.equalsIgnoreCase("Criteria_2"))
            autoTicketRulePanelValues.addSeverityOfEvent(criteriaValue);
        else if(criteriaLabel.equalsIgnoreCase("Criteria_3"))
            autoTicketRulePanelValues.addFunctionalityOfAsset(criteriaValue);
        else if(criteriaLabel.equalsIgnoreCase("Criteria_4"))
            autoTicketRulePanelValues.addOsOfAsset(criteriaValue);
        else if(criteriaLabel.equalsIgnoreCase("Criteria_5"))
            autoTicketRulePanelValues.addPriorityOfTicket(criteriaValue);
        else if(criteriaLabel.equalsIgnoreCase("Criteria_6"))
            autoTicketRulePanelValues.addSiteProtectorUserGroup(criteriaValue);
    }
    
    public void saveNewRule(RuleDetails ruleDetails) throws EntityNotFoundException,
            DataAccessException {
        // Binds the thirteen rule fields by the position constants and runs iss_AutoTicket_AddRule
        // on its own connection. Errors are logged and not rethrown, so the caller gets no sign
        // that the rule was not saved.
        Connection conn = null;    // Connection object
        CallableStatement callable = null;    // CallableStatement Object
        try {
            conn = DBSManager.getConnection(user, passwd);
            String sql =  "{call iss_AutoTicket_AddRule(?,?,?,?,?,?,?,?,?,?,?,?,?)}";

            callable = conn.prepareCall(sql);
            callable.setInt(GROUP_ID, ruleDetails.getGroupID());
            callable.setInt(RULE_ENABLED, ruleDetails.getEnabled());
            callable.setInt(RULEORDER, ruleDetails.getRuleOrder());
            callable.setString(RULENAME, ruleDetails.getRuleName());
            callable.setString(VULN_CRITICALITY, ruleDetails.getVulnCriticality());
            callable.setString(ASSET_SEVERITY, ruleDetails.getAssetSeverity());
            callable.setString(ASSET_FUNCTION, ruleDetails.getAssetFunctionality());
            callable.setString(OS_DESC, ruleDetails.getOsDesc());
            callable.setInt(CVSS_SCORE, ruleDetails.getCvssScore());
            callable.setString(CVSS_SCORE_CO, ruleDetails.getCvssScoreCo());
            callable.setString(TICKET_PRIORITY, ruleDetails.getTicketPriorityDesc());
            callable.setInt(USE_ASSET_OWNER, ruleDetails.getUseAssetOwner());
            callable.setString(TICKET_OWNER, ruleDetails.getTicketOwner());
            callable.execute();
        } 
        catch (SQLException sqlexception)
        {
            trace.error(" Error in saveNewRule method :" + sqlexception.getMessage());
        }
        catch (Exception e) 
        {
            trace.error(" Error in saveNewRule method :" +e.getMessage());
        }
        finally 
        {
            DAOCommon.close(callable, conn);
        }
    }


    public List<RuleDetails> getAllRulesForASingleGroup(int groupID) throws ServiceException {

        // Rule rows have twelve columns, ending with the group-by-asset flag; the group id and the
        // use-asset-owner flag are not set from the row.
        ArrayList args = new ArrayList();

        args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(groupID)));

        CallableStatementOption callableStatement = new CallableStatementOption(GETALLRULESDATA);
        DBResultSet dbrs = null;

        callableStatement.setArgs(args);
        dbrs = DBAccessManager.executeQuery(callableStatement);
        List<RuleDetails> ruleDetailList = new ArrayList<RuleDetails>();

        while (dbrs.hasNext())
        {
            RuleDetails ruleDetails = new RuleDetails();
            
            ruleDetails.setEnabled(dbrs.getInt(1));
            ruleDetails.setRuleOrder(dbrs.getInt(2));
            ruleDetails.setRuleName(dbrs.getString(3));
            ruleDetails.setVulnCriticality(dbrs.getString(4));
            ruleDetails.setAssetSeverity(dbrs.getString(5));
            ruleDetails.setAssetFunctionality(dbrs.getString(6));
            ruleDetails.setOsDesc(dbrs.getString(7));
            ruleDetails.setCvssScore(dbrs.getInt(8));
            ruleDetails.setCvssScoreCo(dbrs.getString(9));
            ruleDetails.setTicketPriorityDesc(dbrs.getString(10));
            ruleDetails.setTicketOwner(dbrs.getString(11));
            ruleDetails.setGroupByAsset(dbrs.getInt(12));
            ruleDetailList.add(ruleDetails);
            dbrs.next();
        }
        return ruleDetailList;

    }

    public void deleteAutoTicketRule(int groupID, String ruleName) throws EntityNotFoundException,
            DataAccessException {
        // Deletes by group id and rule name on a direct connection; like saveNewRule it logs
        // errors and does not rethrow them.
        Connection conn = null;    // Connection object
        CallableStatement callable = null;    // CallableStatement Object

        try {
            conn = DBSManager.getConnection(user, passwd);
            String sql =  "{call iss_AutoTicket_DeleteRule(?,?)}";

            callable = conn.prepareCall(sql);
            callable.setInt(1, groupID);
            callable.setString(2, ruleName);
            callable.execute();
        } 
        catch (SQLException sqlexception)
        {
            trace.error(" Error in deleteAutoTicketRule method :" + sqlexception.getMessage());
        }
        catch (Exception e) 
        {
            trace.error(" Error in deleteAutoTicketRule method :" +e.getMessage());
        }
        finally 
        {
            DAOCommon.close(callable, conn);
        }              
    }


    public void enabledDisableRule(int groupId, String ruleName, Integer shouldEnable) throws EntityNotFoundException,
            DataAccessException {
        Connection conn = null;    // Connection object
        CallableStatement callable = null;    // CallableStatement Object
        // Unboxing runs before the try, so a null shouldEnable throws NullPointerException to the
        // caller instead of being logged.
        int enable = shouldEnable;
        try {
             conn = DBSManager.getConnection(user, passwd);
             String sql =  "{call iss_AutoTicket_Disable_Rule(?,?,?)}";

             callable = conn.prepareCall(sql);
             callable.setInt(1, groupId);
             callable.setString(2, ruleName);
             callable.setInt(3, enable);
             callable.execute();
        } 
        catch (SQLException sqlexception)
        {
            trace.error(" Error in enabledDisableRule method :" + sqlexception.getMessage());
        }
        catch (Exception e) 
        {
            trace.error(" Error in enabledDisableRule method :" +e.getMessage());
        }
        finally 
        {
            DAOCommon.close(callable, conn);
        }              
    }


    public void changeAutoTicketRuleOrder(int groupID, String selectedRuleName, String newRuleName) throws EntityNotFoundException,
            DataAccessException {

        // Sends the group id, the selected rule's name and newRuleName to the reorder procedure,
        // which decides how the order changes; errors are only logged.
        Connection conn = null;    // Connection object
        CallableStatement callable = null;    // CallableStatement Object

        try {
            conn = DBSManager.getConnection(user, passwd);
            String sql =  "{call iss_AutoTicket_Change_RuleOrder(?,?,?)}";

            callable = conn.prepareCall(sql);
            callable.setInt(1, groupID);
            callable.setString(2, selectedRuleName);
            callable.setString(3, newRuleName);

            callable.execute();
        } 
        catch (SQLException sqlexception)
        {
            trace.error(" Error in changeAutoTicketRuleOrder method :" + sqlexception.getMessage());
        }
        catch (Exception e) 
        {
            trace.error(" Error in changeAutoTicketRuleOrder method :" +e.getMessage());
        }
        finally 
        {
            DAOCommon.close(callable, conn);
        }              
    }


    public RuleDetails getRuleDetails(int groupID, String ruleName) throws ServiceException {
        // Reads eleven columns of the rule. If several rows come back the last one wins, and no
        // row returns an empty RuleDetails; group id and group-by-asset are not set from the
        // result.
        ArrayList args = new ArrayList();

        args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(groupID)));
        args.add(new CallableStatementArgument(Types.VARCHAR, ruleName));

        CallableStatementOption callableStatement = new CallableStatementOption(GETRULEDATA);
        DBResultSet dbrs = null;

        callableStatement.setArgs(args);
        dbrs = DBAccessManager.executeQuery(callableStatement);
        RuleDetails ruleDetails = new RuleDetails();
        
        while (dbrs.hasNext())
        {
            ruleDetails.setEnabled(dbrs.getInt(1));
            ruleDetails.setRuleOrder(dbrs.getInt(2));
            ruleDetails.setRuleName(dbrs.getString(3));
            ruleDetails.setVulnCriticality(dbrs.getString(4));
            ruleDetails.setAssetSeverity(dbrs.getString(5));
            ruleDetails.setAssetFunctionality(dbrs.getString(6));
            ruleDetails.setOsDesc(dbrs.getString(7));
            ruleDetails.setCvssScore(dbrs.getInt(8));
            ruleDetails.setCvssScoreCo(dbrs.getString(9));
            ruleDetails.setTicketPriorityDesc(dbrs.getString(10));
            ruleDetails.setTicketOwner(dbrs.getString(11));
            dbrs.next();
        }
        return ruleDetails;

    }


    public void updateRule(RuleDetails ruleDetails,String oldRuleName) throws ServiceException {
        try {
            // Thirteen arguments: the old name finds the rule and the name in ruleDetails is
            // written, so the same call can rename it. Failures are logged and swallowed.
            ArrayList args = new ArrayList();
            args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(ruleDetails.getGroupID())));
            args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(ruleDetails.getEnabled())));
            args.add(new CallableStatementArgument(Types.VARCHAR, oldRuleName));
            args.add(new CallableStatementArgument(Types.VARCHAR, ruleDetails.getRuleName()));
            args.add(new CallableStatementArgument(Types.VARCHAR, ruleDetails.getVulnCriticality()));
            args.add(new CallableStatementArgument(Types.VARCHAR, ruleDetails.getAssetSeverity()));
            args.add(new CallableStatementArgument(Types.VARCHAR, ruleDetails.getAssetFunctionality()));
            args.add(new CallableStatementArgument(Types.VARCHAR, ruleDetails.getOsDesc()));
            args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(ruleDetails.getCvssScore())));
            args.add(new CallableStatementArgument(Types.VARCHAR, ruleDetails.getCvssScoreCo()));
            args.add(new CallableStatementArgument(Types.VARCHAR, ruleDetails.getTicketPriorityDesc()));
            args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(ruleDetails.getUseAssetOwner())));
            args.add(new CallableStatementArgument(Types.VARCHAR, ruleDetails.getTicketOwner()));

            CallableStatementOption callableStatement = new CallableStatementOption(UPDATE_AUTOTICKETRULE);
            callableStatement.setArgs(args);
            DBAccessManager.execute(callableStatement);
        }
        catch (Throwable t) { 
            trace.error(" Error in updateRule method :" + t.getMessage());
        }
    }

    public void updateGroupByAsset(int groupID, int shouldEnable) throws ServiceException {
        try{
            // Sets the group-by-asset flag of a group; failures are logged and swallowed.
            ArrayList args = new ArrayList();
            args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(groupID)));
            args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(shouldEnable)));

            CallableStatementOption callableStatement = new CallableStatementOption(UPDATE_GROUPBYASSET);
            callableStatement.setArgs(args);
            DBAccessManager.execute(callableStatement);
        }
        catch (Throwable t) { 
            trace.error(" Error in updateGroupByAsset method :" + t.getMessage());
        }
    }


    public List<TicketingOption> getAutoTicketingSetupSpUsers() throws DataAccessException, EntityNotFoundException {
        // Each row's first column becomes the value of a TicketingOption; any failure returns the
        // users read so far.
        List<TicketingOption> list = new ArrayList<TicketingOption>(); 
        DBResultSet dbrs = null;
        try{
            CallableStatementOption callableStatement = new CallableStatementOption(AUTOTICKETING_SETUP_SPUSERS);
            dbrs = DBAccessManager.executeQuery(callableStatement);
            while (dbrs.hasNext())
            {
                TicketingOption option = new TicketingOption();
                option.setValue(dbrs.getString(1));
                list.add(option);
                dbrs.next();
            }
        }
        catch(Exception e){ 
            trace.error(" Error in getAutoTicketingSetupSpUsers method :" + e.getMessage());
        } 
        catch(Throwable t){
            // any other failure also yields the users read so far
        }

        return list;
    }


    public List<TicketDetail> getAutoTicketRuleMatchResult() throws EntityNotFoundException, DataAccessException{
        return getAutoTicketvulnTickets();
    }

    private List<TicketDetail> getAutoTicketvulnTickets() throws EntityNotFoundException, DataAccessException{

        // For each row from the rule-match procedure, column 1 is the ticket id and column 2 its
        // revision. Rows whose id equals INVALID_SENSORDATA_ERROR_MESSAGE are skipped; each other
        // ticket is read in full and a ticket-add audit entry is written. A ticket that fails to
        // load is logged and left out.
        List<TicketDetail> allTicketsList = new ArrayList<TicketDetail>();

        CallableStatementOption callableStatement = new CallableStatementOption(AUTOTICKET_VULNDATA_RULEMATCH);
        callableStatement.setArgs(null);
        DBResultSet dbrs = DBAccessManager.executeQuery(callableStatement);

        while (dbrs.hasNext()){

            String id = Integer.toString(dbrs.getInt(1));           
            TicketId ticketID = new TicketId(id, null);
            if (id.equals("") || !id.equals(TicketingHandler.INVALID_SENSORDATA_ERROR_MESSAGE)){
                int revisionID = dbrs.getInt(2);
                try{
                    TicketDetail ticketDetail = getTicket(ticketID, Integer.toString(revisionID));
                    AuditManager.addAuditEntry(AuditConstant.TICKET_ADD);
                    allTicketsList.add(ticketDetail);                    
                }
                catch (ServiceException e) {
                    trace.error(" Error in getAutoTicketvulnTickets method :" + e.getMessage());
                }
            }
            dbrs.next();
        }
        return allTicketsList;
    }


    public void updateThirdPartyTicketId(TicketId ticketId, String strForeignId, int providerId) throws EntityNotFoundException, DataAccessException {
        // Stores the foreign ticket id and provider for a native ticket id. A non-numeric native
        // id and database errors are logged and not rethrown.
        ArrayList args = new ArrayList();
        try {
            args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(ticketId.getNativeId())));
            args.add(new CallableStatementArgument(Types.VARCHAR, strForeignId));
            args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(providerId)));
            CallableStatementOption callableStatement = new CallableStatementOption(PASSFOREIGNID);
            callableStatement.setArgs(args);
            DBAccessManager.executeUpdate(callableStatement);
        }
        catch (NumberFormatException e) {
            trace.error(" Error in updateThirdPartyTicketId() method :" + e.getMessage());
        }
        catch (EntityNotFoundException e) {
            trace.error(" Error in updateThirdPartyTicketId() method :" + e.getMessage());
        }
        catch (DataAccessException e ) {
            trace.error(" Error in updateThirdPartyTicketId() method :" + e.getMessage());
        }
    }


    public void deleteTicketIfRemedyAutoTicketFails(TicketId ticketId) throws ServiceException {
        // Removes the ticket by native id through the delete procedure; any failure is logged and
        // swallowed.
        ArrayList args = new ArrayList();
        try {
            args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(ticketId.getNativeId())));
            CallableStatementOption callableStatement = new CallableStatementOption(DELETE_TICKET_IF_REMEDY_TICEKT_FAILS);
            callableStatement.setArgs(args);
            DBAccessManager.executeUpdate(callableStatement);

        }
        catch (Throwable t) { 
            trace.error(" Error in deleteTicketIfRemedyAutoTicketFails method :" + t.getMessage());
        }

    }

}
