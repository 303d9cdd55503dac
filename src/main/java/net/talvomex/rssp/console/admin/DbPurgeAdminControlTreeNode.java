/*
 * Admin tree leaf for database maintenance, and the only control node here that needs server data
 * before it can open. getDBSensorInfo finds the current site's database component, fetching and
 * caching every system component through the GroupBroker when the context holds none.
 * getDBAdminPropertyElement then picks that component's property-sheet element for the
 * DatabaseMaintPropertySheetNavObject.
 */
package net.talvomex.rssp.console.admin;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.SystemComponent;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.properties.DatabaseMaintPropertySheetNavObject;
import net.talvomex.rssp.console.properties.PropertySheetNavObject;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

import org.jdom.Element;

public class DbPurgeAdminControlTreeNode extends AdminControlTreeNode {

  ////########## Static Constants

  protected static final String NAME_KEY = "iss.properties.databasemaint";


  ////########## Constructors

  public DbPurgeAdminControlTreeNode () { super(NAME_KEY); }

  ////########## Implemented Methods

  @Override
  protected void initializeDisplay() {
    displayName = I18n.getInstance().getI18n(NAME_KEY);
    displayIcon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DATABASE_MAINTENANCE);
  }

  @Override
  public PropertySheetNavObject getAdminControlNavObject ( String factoryName, TabContext context ) {
    SensorInfo agent = getDBSensorInfo(context);
    // The agent may be null when no site is current or the site is not authenticated, and
    // no nav object is built then.
    if ( agent == null ) {
      return null;
    }
    return new DatabaseMaintPropertySheetNavObject(factoryName, getDBAdminPropertyElement(agent), Collections.singletonList(agent));
  }

  private Element getDBAdminPropertyElement ( SensorInfo agent ) {
    // With an empty element list this fresh element is returned. Otherwise the result is the
    // element whose navClass attribute names DatabaseMaintPropertySheetNavObject or, if none does,
    // the last one visited.
    Element element = new Element(NAME_KEY);
    for (Iterator i = agent.getPropertySheetElements().iterator(); i.hasNext();) {
      element = (Element)i.next();
      if ( element.getAttribute("navClass").getValue().equals(DatabaseMaintPropertySheetNavObject.class.getName()) ) {
        break;
      }
    }
    return element;
  }

  private SensorInfo getDBSensorInfo ( final TabContext context ) {
    SiteMemento site = context.getCurrentSite();
    // A missing or unauthenticated site returns null without any remote call.
    if ( site != null && context.isAuthenticated(site) ) {
      SystemComponent siteDB = context.getDbInfo(site);
      if ( siteDB == null ) {
        try {
          GroupBroker broker = (GroupBroker)context.getRemoteObject(GroupBroker.class );
          List<SensorInfo> allSyssensors = broker.getAllSystemComponents();
          // After caching, the database entry is read again from the context; if it is still
          // absent, null is returned.
          context.getAppBusinessModel().cacheSystemComponents(site, allSyssensors);
          siteDB = context.getDbInfo(site);
        } catch (ServiceException e) {
         // The error is shown and swallowed, leaving siteDB null so the caller opens nothing.
         context.showError(e);
        }
      }
      return siteDB == null ? null : siteDB.getSensorInfo();
    }
    return null;
  }

}
