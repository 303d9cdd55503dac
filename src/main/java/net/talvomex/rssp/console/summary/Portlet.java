/*
 * Defines a summary panel that can be cancelled, names itself, supplies its view and clears its
 * state. It also builds an asynchronous refresh call for a group, a site range or a site.
 */
package net.talvomex.rssp.console.summary;

import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.Cancellable;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.grouping.SiteRangeNode;

public interface Portlet extends Cancellable
{
   public String getName();

   public AsynchronousCall getGroupRefresh(TabContext context, GroupNode group, Boolean updateUI);

   public AsynchronousCall getSiteRangeRefresh(TabContext context, SiteRangeNode siteRange, Boolean updateUI);

   public AsynchronousCall getSiteRefresh(TabContext context, SiteNode site, Boolean updateUI);
   
   public PortletPanel getView();
   
   public void clear();
}
