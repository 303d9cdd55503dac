/*
 * Opens policy views for the node selected in the tree controller. For a site node it opens a new
 * tab with three navigation objects built over the node's user object: policy repository, response
 * repository and session properties. For a group node it passes the group and the tab context to
 * DocumentNavObject.navigateToPolicy, together with the sensor type, version and mode stored
 * earlier by the setters. The action is its own enabler: it is enabled for an authenticated site
 * or a group, and disabled when nothing is selected.
 */
package net.talvomex.rssp.console.grouping;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.FocusedContext;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.Navigable;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.document.DocumentNavObject;
import net.talvomex.rssp.console.properties.PropertiesNavObject;
import net.talvomex.rssp.console.repository.LegacyPolicyContentControllerFactory;
import net.talvomex.rssp.console.repository.PolicyRepositoryItemStrategy;
import net.talvomex.rssp.console.repository.RepositoryNavObject;
import net.talvomex.rssp.console.repository.ResponseRepositoryItemStrategy;
import net.talvomex.rssp.console.repository.SessionPropertiesNavObject;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;

/**
 * Responsible for navigating a selected group's policy object,
 * sets version, and sensor of the policy provider in the <code>NavigationDialog</code>
 */
public class NavigateToGroupPolicyAction extends BlockableTabAppAction implements ActionEnabler, Navigable {

    /**
     * sensorType, version and mode start as null and are read only on the group path, so the
     * setters should run before actionPerformed.
     */
    TreeController controller;
    Sensor sensorType;
    String version;
    String mode;


    /**
     * The action name is used as an i18n key; the same key plus ".description" supplies the long
     * description.
     */
    public NavigateToGroupPolicyAction( String assignPolicyActionName, TabContext context, TreeController treeController ) {
        super( I18n.getInstance().getI18n( assignPolicyActionName ), context );
        this.controller = treeController;
        putValue( Action.SMALL_ICON, ImageManager.getInstance().getSmallIcon( ImageManager.ICON_MANAGE_POLICY ) );
        putValue( Action.LONG_DESCRIPTION, I18n.getInstance().getI18n( assignPolicyActionName + ".description" ) );

        // Registers this object's shouldEnable as the action's enablement check.
        addActionEnabler( this );
    }


    public boolean shouldEnable() {
        ManagedObject mo = controller.getCurrentManagedObject();
        if ( mo != null ) {
            // Site nodes are checked first and are enabled only when the controller reports their
            // memento authenticated; any other node is enabled only if isGroup is true.
            if (mo instanceof SiteNode) {
                SiteMemento s = ((SiteNode) mo).getSiteMemento();
                return controller.isAuthenticated( s );
            }
            else
                return mo.isGroup() ;
        }
        else
            return false;
    }


    public void actionPerformed(ActionEvent ae) {
        //navigate to the policy provider.

        ManagedObject managedObject = controller.getCurrentManagedObject();

            // A selection that is neither a SiteNode nor a GroupNode, including null, does
            // nothing.
            if ( managedObject instanceof  SiteNode ) {
                List navObjects = new ArrayList();

                String factoryName = LegacyPolicyContentControllerFactory.class.getName();
                navObjects.add( new RepositoryNavObject(factoryName, new PolicyRepositoryItemStrategy(null), Collections.singletonList( managedObject.getUserObject() )) );
                navObjects.add( new RepositoryNavObject(factoryName, new ResponseRepositoryItemStrategy(null), Collections.singletonList( managedObject.getUserObject() )) );
                navObjects.add( new SessionPropertiesNavObject(factoryName, Collections.singletonList( managedObject.getUserObject() ), 19, ImageManager.getInstance().getLargeIcon( ImageManager.ICON_COMMAND_JOB_TITLE )) );

                FocusedContext focusedContext = new FocusedContext( managedObject, "Site" );

                // Uses the same factory name as the three navigation objects, plus the current
                // site from the tab context.
                context.navigateInNewTab(new PropertiesNavObject(LegacyPolicyContentControllerFactory.class.getName(), navObjects, focusedContext, context.getCurrentSite()), true);
            }

            else if (managedObject instanceof GroupNode)
                DocumentNavObject.navigateToPolicy ( (GroupNode) managedObject, context, sensorType, version, mode);

    }


    // Click a sensor type, and navigate to group's policy according to that sensor type.
    public void setSensorType(Sensor sensor) {
        this.sensorType = sensor;
    }

    public void setSensorVersion(String version) {
        this.version = version;
    }

    public void setSensorMode(String mode) {
        this.mode = mode;
    }

}
