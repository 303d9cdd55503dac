/*
 * Admin tree leaf for command jobs, labelled through I18n and shown with the command job title
 * icon; it opens a CommandJobPropertySheetNavObject for its parent site.
 */
package net.talvomex.rssp.console.admin;

import java.util.Collections;
import java.util.List;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.commandjob.CommandJobPropertySheetNavObject;
import net.talvomex.rssp.console.commandjob.contexts.SiteCommandJobContext;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.properties.PropertySheetNavObject;
import net.talvomex.rssp.entity.ImageManager;

public class CommandJobControlTreeNode extends AdminControlTreeNode {

  ////########## Static Constants

  protected static final String NAME_KEY = "iss.properties.commandJob";

  ////########## Constructors

  public CommandJobControlTreeNode () { super(NAME_KEY); }

  ////########## Implemented Methods

  @Override
  protected void initializeDisplay() {
    displayName = I18n.getInstance().getI18n(NAME_KEY);
    displayIcon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_COMMAND_JOB_TITLE);
  }

  @Override
  @SuppressWarnings("unchecked")
  public PropertySheetNavObject getAdminControlNavObject(String factoryName, TabContext context) {
    // The node must sit under a SiteNode: another parent type throws ClassCastException, and a
    // null parent throws NullPointerException.
    List selections = Collections.singletonList(((SiteNode)getParent()).getUserObject());
    // A fresh SiteCommandJobContext is built on each call, so sheets opened from this node share
    // no context object.
    return new CommandJobPropertySheetNavObject(factoryName, null, selections, new SiteCommandJobContext(), null);
  }
}
