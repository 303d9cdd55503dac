package net.talvomex.rssp.console.repository;

import net.talvomex.rssp.security.acl.api.Acl;
import net.talvomex.rssp.security.acl.api.AclEntry;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Map;

import net.talvomex.command.CommandTemplate;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.remote.interfaces.AclService;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.security.acl.ObjectAclBroker;

/**
 * Command takes a file data byte array and creates a RepositoryItem from the data.  The
 * RepositoryItem is then persisted through the remote CommandBroker.
 */
public class AddRepositoryItemCommand extends CommandTemplate {

    public static final String INKEY_NEW_ITEM_CONTENTS = "AddRepositoryItemCommand.NewItemContents";

    public static final String OUTKEY_NEW_REPOSITORY_ITEMS = "AddRepositoryItemCommand.NewRepositoryItem";

    // object we are modifying or creating
    private RepositoryItem item;

    private TabContext context;

    public AddRepositoryItemCommand(RepositoryItem anItem, TabContext context) {
        this.item = anItem;
        this.context = context;
    }

    /**
     * Using remote services, handles 1) creation of a new Acl, 2) creation of the repository
     * item, and 3) associating the new Acl with the repository item.
     *
     * @param session  Command session (contains InKeys for file contents)
     * @throws Exception when remote calls fail
     */
    @Override
    public void execute(Map session) throws Exception {

        // retrieve file data from session
        ByteArray fileContents = (ByteArray)session.get(INKEY_NEW_ITEM_CONTENTS);

        // establish remote services
        CommandBroker broker =
                (CommandBroker) context.getRemoteObject(CommandBroker.class);
        AclService service = (AclService) context.getRemoteObject(AclService.class);

        // work with 2 broker objects   the first is to create a new acl for the new item
        ObjectAclBroker aclBrokerNew = context.getAppBusinessModel().getSite(context.getCurrentSite()).getObjectAclBroker();
        // the other simply pulls data from an existing acl
        ObjectAclBroker aclBrokerOld = context.getAppBusinessModel().getSite(context.getCurrentSite()).getObjectAclBroker();

        // load the Acl currently referenced by the item
        aclBrokerOld.load(item.getAclId());
        Acl oldAcl = aclBrokerOld.checkout();

        // create a fresh Acl for the new item
        aclBrokerNew.create(service, context.getAppBusinessModel().getUser(context.getCurrentSite()));
        Acl newAcl = aclBrokerNew.checkout();

        // copy the ACL entries from the existing Acl to the new Acl
        for (Enumeration<AclEntry> entries = oldAcl.entries(); entries.hasMoreElements();) {
            AclEntry entry = entries.nextElement();
            // The entries are added under the current user of the current site.
            newAcl.addEntry(context.getAppBusinessModel().getUser(context.getCurrentSite()), entry);
        }
        aclBrokerNew.checkin(service, newAcl);

        // The item must point at the new Acl before it is created remotely.
        item.setAclId(aclBrokerNew.getID());

        RepositoryItem newItem = broker.createRepositoryItem(item, fileContents);
        // The result is wrapped in a one-element list, matching the list input that
        // AddToRepositoryItemTableCommand expects.
        session.put(OUTKEY_NEW_REPOSITORY_ITEMS, Arrays.asList(new Object[] {newItem}));
    }
}
