package net.talvomex.rssp.console.repository;

import java.rmi.RemoteException;
import net.talvomex.rssp.security.acl.api.Acl;
import net.talvomex.rssp.security.acl.api.AclEntry;
import net.talvomex.rssp.security.acl.api.NotOwnerException;
import net.talvomex.rssp.security.acl.api.Permission;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.command.CommandAbortedException;
import net.talvomex.command.CommandTemplate;
import net.talvomex.rssp.console.PermissionsPolicyPropertyConfigObject;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.config.PermissionObjectConfig;
import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException;
import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.AclService;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.acl.AclEntryFactory;
import net.talvomex.rssp.security.acl.ObjectAclBroker;
import net.talvomex.rssp.security.acl.PermissionMapper;

/**
 *  Uploads a repositoryItem to the repository and adds it to the list of uploaded
 *  repositoryItems.
 */
public class ImportRepositoryItemCommand extends CommandTemplate
{
    //
    // Input Parameter Map Keys
    //
    public static final String INKEY_UPLOAD_BYTEARRAYITEM_MAP =
    		"ImportRepositoryItemCommand.ByteArrayItemMap";

    //
    // Output Parameter Map Keys
    //
    public static final String OUTKEY_IMPORTED_ITEMS =
    		"ImportRepositoryItemCommand.ImportedItems";

    //
    // Instance Variables
    //
    private RepositoryItemStrategy strategy;
    private TabContext context;


    //
    // Constructors
    //
    /**
     *  Freshly initializes a new instance of class
     *  <code>ImportRepositoryItemCommand</code>.
     *
     *  @param strategy
     *  		the strategy used to retrieve the subclassed repository item
     *  @param context
     *  		the context with which to store the uploaded repositoryItem
     */
    public ImportRepositoryItemCommand(
    		RepositoryItemStrategy strategy, TabContext context) {

        this.context = context;
        this.strategy = strategy;
    }


	//
	// Public Methods
	//
    /**
     *  Retrieves the forwarded repositoryItems with their file contents
     *  and uploads them to the repository.
     *
     *  @param	session
     *  			the map of session attributes for this command execution
     *
     *  @throws	CommandAbortedException
     *			on error.
     */
    public void execute(Map session)
		throws CommandAbortedException, RemoteException, LocalizedException,
			NotOwnerException {

        // The map is keyed by file contents, with the item as the value; a missing entry here
        // would throw on size().
        Map byteArrayItemMap =
        		(Map)session.get(INKEY_UPLOAD_BYTEARRAYITEM_MAP);

        List importedItems = new ArrayList(byteArrayItemMap.size());
        for (Iterator it = byteArrayItemMap.keySet().iterator();
        		it.hasNext();) {

        	ByteArray fileContents = (ByteArray)it.next();
        	// The lookup is by ByteArray key, so two files with equal contents collapse into one
        	// entry if ByteArray defines equality by content.
        	RepositoryItem item =(RepositoryItem)byteArrayItemMap.get(fileContents);

        	// Check to make sure the item is to be imported to a specific set of roles
        	if (strategy.getRoles(context) == null
        			|| // No restriction
        		strategy.getRoles(context).
    				contains(item.getRole())) {

        		importedItems.add(uploadItem(item, fileContents));

        	} else {
        		// Signal invalid import
        		LocalizedMessage msg = new LocalizedMessage(
        			"RepositoryImportRoleMismatch.message");

        		// Throws on the first mismatch, so items uploaded earlier in the loop stay
        		// uploaded, but OUTKEY_IMPORTED_ITEMS is never set.
        		throw new InvalidRepositoryItemException(msg);
        	}
        }

        session.put(OUTKEY_IMPORTED_ITEMS, importedItems);
    }


    /**
     *  Uploads a single repositoryItem to the remote data store.
     *
     *  @param	item
     *  			the repositoryItem to upload
     *  @param	fileContents
     *  			the new content of the repositoryItem
     *  @return the created item
     */
    private RepositoryItem uploadItem(RepositoryItem item, ByteArray fileContents)
    	throws RemoteException, RemoteSiteException, ServiceException, NotOwnerException {

    	CommandBroker broker = (CommandBroker)context
    		.getRemoteObject(CommandBroker.class);

    	// Existing items are updated in place and keep their ACL; only new items get a fresh ACL.
    	if (item.exists()) {
    		return broker.updateRepositoryItem(item, fileContents);

    	} else {

    		// Create a new ACL
    		AclService service = (AclService)context
    			.getRemoteObject(AclService.class);
    		ObjectAclBroker aclBrokerNew = context.getAppBusinessModel()
    			.getSite(context.getCurrentSite()).getObjectAclBroker();
    		User user = context.getAppBusinessModel().getUser(context.getCurrentSite());

    		// The ACL must be created and checked out before entries are added, then checked in
    		// before its ID is read for the item.
    		aclBrokerNew.create(service, user);
    		Acl newAcl = aclBrokerNew.checkout();

    		// Create an ACL entry for it for the current user
    		AclEntry newEntry = AclEntryFactory.create(user);
    		PermissionsPolicyPropertyConfigObject configObject =
    			new PermissionsPolicyPropertyConfigObject();
    		// Loads the permission policy from internal config; it decides which permissions the
    		// importing user receives on the new item.
    		configObject = (PermissionsPolicyPropertyConfigObject)context.getAppContext()
    			.loadInternalConfigElement(configObject);
    		List<PermissionObjectConfig> permissions =
    			this.resolvePermissions(configObject.getPolicyPermissionCollection());
    		List permissionsList = new ArrayList();
    		for (PermissionObjectConfig perm : permissions) {
    			permissionsList.add(perm.getPermission());
    		}
    		for(int i = 0; i < permissionsList.size(); i++) {
    			newEntry.addPermission((Permission)permissionsList.get(i));
    		}
    		// The entry is added with a null owner argument.
    		newAcl.addEntry(null, newEntry);
    		aclBrokerNew.checkin(service, newAcl);

    		// Assign the new acl to the item
    		item.setAclId(aclBrokerNew.getID());

    		// The item is created only after its ACL ID is set, so it is never stored without an
    		// ACL.
    		return broker.createRepositoryItem(item, fileContents);
    	}
    }

    /*
     *  Resolve permissions specified in the configObjects to concrete implementations
     *  of java.security.acl.Permission.
     *
     *  @param collection
     *  		The policy permission object configs as specified in the xml config file.
     */
    public List<PermissionObjectConfig> resolvePermissions(
    	List<PermissionObjectConfig> collection) {

		PermissionMapper mapper = context
			.getAppBusinessModel()
			.getSite(context.getCurrentSite())
			.getAllPermissions();

		Iterator iter = collection.iterator();
		PermissionObjectConfig configObject;
		// Loop through the configObjects and map their perms
		while(iter.hasNext()) {
			configObject = (PermissionObjectConfig)iter.next();
			// Changes the config objects in place and returns the same list, so the caller's
			// collection carries the resolved permissions.
			configObject.setPermission(
				mapper.toPermission(
						configObject.getTarget(), configObject.getAction()));
		}
		return collection;
	}

}
