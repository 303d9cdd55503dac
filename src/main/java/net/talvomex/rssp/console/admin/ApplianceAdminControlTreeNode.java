/*
 * Admin tree leaf for appliance administration, with its label and icon taken from its resource
 * key and the image manager; it opens an ApplianceAdminNavObject for its site.
 */
package net.talvomex.rssp.console.admin;

import java.util.Collections;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.properties.ApplianceAdminNavObject;
import net.talvomex.rssp.console.properties.PropertySheetNavObject;
import net.talvomex.rssp.entity.ImageManager;

public class ApplianceAdminControlTreeNode extends AdminControlTreeNode {

  ////########## Static Constants

  protected static final String NAME_KEY = "iss.properties.applianceAdmin";

  ////########## Constructors

  public ApplianceAdminControlTreeNode () { super(NAME_KEY); }

  ////########## Abstract Implementations

  @Override
  protected void initializeDisplay () {
    displayName = I18n.getInstance().getI18n(NAME_KEY);
    displayIcon = ImageManager.getInstance().getSmallIcon(ImageManager.APPLIANCE_ADMIN);
  }

  @Override
  public PropertySheetNavObject getAdminControlNavObject ( String factoryName, TabContext context ) {
    // The selection is a one-element immutable list holding getSiteNode(). The command job, mail
    // and permissions nodes pass their parent's user object instead.
    return new ApplianceAdminNavObject(factoryName, Collections.singletonList(getSiteNode()));
  }

}
