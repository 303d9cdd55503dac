/*
 * Admin tree leaf for user permissions, labelled through I18n with its resource key and shown with
 * the user icon; it opens a PermissionsPropertySheetNavObject for its parent site.
 */
package net.talvomex.rssp.console.admin;

import java.util.Collections;
import java.util.List;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.properties.PermissionsPropertySheetNavObject;
import net.talvomex.rssp.console.properties.PropertySheetNavObject;
import net.talvomex.rssp.entity.ImageManager;

public class PermissionsControlTreeNode extends AdminControlTreeNode {

  ////########## Static Constants

  protected static final String NAME_KEY = "PermissionsGlobalPropertySheetContentController.mainTitle";

 ////########## Constructors

  public PermissionsControlTreeNode () { super(NAME_KEY); }

	@Override
	protected void initializeDisplay() {
		displayName = I18n.getInstance().getI18n(NAME_KEY);
    	displayIcon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_USER);
	}

	@SuppressWarnings("unchecked")
	@Override
	public PropertySheetNavObject getAdminControlNavObject( String factoryName, TabContext context) {
   		// The selection is a one-element list with the parent's user object, so the node must sit
   		// under a SiteNode or the cast fails.
   		List selections = Collections.singletonList(((SiteNode)getParent()).getUserObject());
   		// No sheet element is passed, only the factory name and the selection.
   		return new PermissionsPropertySheetNavObject(factoryName, null, selections);
	}
}
