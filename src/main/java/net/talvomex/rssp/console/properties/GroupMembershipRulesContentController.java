/*
 * Property sheet tab that edits a group's automatic membership rules through an
 * EditGroupRulesPanel. The group is passed in, and its rules are loaded into the panel at
 * construction. refresh does nothing, so the panel keeps the rules it was given. save checks for
 * changes and for WRITE_GROUP permission, then writes the panel rules to the group, updates the
 * site's local copy and sends them to the GroupBroker.
 */
package net.talvomex.rssp.console.properties;

import java.util.List;

import javax.swing.JComponent;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.GroupRules;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;

import org.jdom.Element;

public class GroupMembershipRulesContentController extends PropertySheetContentController {
    private EditGroupRulesPanel panel = new EditGroupRulesPanel();
    private Group group;

    public GroupMembershipRulesContentController (String factoryName, TabContext context, List focusedObjects,
        Element propertyTabDef, Group group) {
        super (factoryName, context, focusedObjects, propertyTabDef);
        // Reads the rules from the group argument, so group must be non-null.
        panel.setRules (group.getRules());
        this.group = group;
        addHelpAction (panel, "group.membershipRules");
    }

    protected void initTitle() {
        super.initTitle();

        if (title == null) {
            title = I18n.getInstance().getI18n ("iss.properties.groupMembership");
        }
    }

    protected void initIcon() {
        super.initIcon();

        if (icon == null) {
            icon = ImageManager.getInstance().getLargeIcon (ImageManager.ICON_AUTO_GROUP);
        }
    }

    public void save() throws SaveProhibitedException {
        // Nothing is sent when areChangesSaved finds no difference.
        if (areChangesSaved()) {
            return;
        }

        if (context.isPermissionGranted (PermissionUtil.WRITE_GROUP, group)) {
            group.setRules (panel.getRules());
            // The local site model is updated before the remote call, so if the broker call fails
            // the local copy already holds the new rules and only an error is shown.
            context.getAppBusinessModel().getSite (context.getCurrentSite())
                   .addGroup (group);

            try {
                GroupBroker broker;
                broker = (GroupBroker) context.getRemoteObject (GroupBroker.class);
                broker.updateAutoGroupRules (group);
            } catch (ServiceException ignore) {
                context.showError (ignore);
            }
        } else {
            context.showAccessDenied (PermissionUtil.WRITE_GROUP);
        }
    }

    /**
     * Reports unsaved changes only when the panel holds a rule value the group lacks, or both have
     * values that differ. With panel rules null, or with neither holding a rule value, it
     * counts as saved.
     */
    protected boolean areChangesSaved() {
        GroupRules groupRules = group.getRules();
        GroupRules panelRules = panel.getRules();

        if (((panelRules != null) && (panelRules.getValue() != null)) && (groupRules == null)) {
            return false;
        }

        if ((panelRules != null) && (groupRules != null)) {
            String panelValue = panelRules.getValue();
            String groupValue = groupRules.getValue();

            // For example, group value "a" with panel value "a" counts as saved. A null group
            // value counts as saved only when the panel value is also null.
            if (groupValue != null) {
                return groupValue.equals (panelValue);
            } else {
                return panelValue == null;
            }
        }

        return true;
    }

    public JComponent getView() {
        return panel;
    }

    public void refresh() {
    }

    public NavigationObject getCurrentViewOnScreen() {
        // The group goes into the nav object so that navigation can rebuild this tab for the same
        // group.
        return new GroupMembershipRulesPropertySheetNavObject (getFactoryName(), propertySheetDef, focusedObjects,
                group);
    }
}
