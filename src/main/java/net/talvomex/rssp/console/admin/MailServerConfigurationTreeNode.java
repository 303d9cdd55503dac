/*
 * Admin tree leaf for the mail server settings, shown with the email server icon; it opens a
 * MailServerConfigurationNavObject for its parent site.
 */
package net.talvomex.rssp.console.admin;

import java.util.Collections;
import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.properties.PropertySheetNavObject;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.LocalizedMessage;

public class MailServerConfigurationTreeNode extends AdminControlTreeNode {

	protected static final String NAME_KEY = "emailNode.title";

    public MailServerConfigurationTreeNode() { super(NAME_KEY); }

	@Override
	protected void initializeDisplay() {
		// Labelled through LocalizedMessage instead of the I18n lookup the other control nodes
		// use.
		displayName = new LocalizedMessage(NAME_KEY).renderMessage();
    	displayIcon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_EMAIL_SERVER);

	}

	@Override
	@SuppressWarnings("unchecked")
	public PropertySheetNavObject getAdminControlNavObject(String factoryName, TabContext context) {
		// Requires a SiteNode parent; the selection is that site's user object, with no sheet
		// element.
		List selections = Collections.singletonList(((SiteNode)getParent()).getUserObject());
		return new MailServerConfigurationNavObject(factoryName,
				null, selections);
	}
}
