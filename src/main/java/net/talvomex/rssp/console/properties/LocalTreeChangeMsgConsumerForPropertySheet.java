/*
 * Keeps an open group property sheet in step with local console tree-change messages. For
 * "changeGroup", consume swaps in the changed group when its id matches the controller's selected
 * group. For a "treeChanged" message with no payload, it re-locates the focused group in the
 * site's business model. Both paths put the group into slot 0 of the shared focused list, retitle
 * the view and refresh only when the message forces it.
 */
package net.talvomex.rssp.console.properties;

import java.util.List;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.MessageConsumer;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.LocalConsoleTreeChange;

public class LocalTreeChangeMsgConsumerForPropertySheet implements MessageConsumer {
    /**
     * The list reference comes from the constructor, so set(0, ...) changes the caller's list as
     * well. Slot 0 is assumed to hold a Group.
     */
    List foucsedObjs;
    TabContext context;
    GroupDetailsPropertySheetContentController controller;

    public LocalTreeChangeMsgConsumerForPropertySheet(GroupDetailsPropertySheetContentController controller, List focusedObjects, TabContext context) {
        super();
        this.controller = controller;
        this.foucsedObjs = focusedObjects;
        this.context = context;
    }

    public boolean consume(SiteMemento site, IssMessage aMessage) {
        if (aMessage instanceof LocalConsoleTreeChange) {
            LocalConsoleTreeChange treeChange = (LocalConsoleTreeChange) aMessage;
            if (treeChange.getType().equals("changeGroup")) {
                Group theGroup = ((Group) (treeChange.getPayload()));
                // Ids are compared as int values, so two distinct Integer objects both holding 300
                // still match.
                if (theGroup != null && theGroup.getId().intValue() == controller.getSelectedGroup().getId().intValue()) {
                    foucsedObjs.set(0, theGroup);
                    context.setViewTitle(context.getActiveContentController(), context.getCurrentSite(), new GroupNode(theGroup));
                    if (treeChange.isForceContentRefresh()) {
                        controller.refresh();
                    }
                }
            }
            if (treeChange.getType().equals("deleteGroup")) {}
            // A null payload means the whole tree changed. The current group is looked up again
            // using the old focused object.
            if (treeChange.getType().equals("treeChanged") && treeChange.getPayload() == null) {
                Group theGroup = context.getAppBusinessModel().locateGroup(site, (Group) foucsedObjs.get(0));
                if (theGroup != null) {
                    foucsedObjs.set(0, theGroup); // assume first is a group
                    // assume group has changed;
                    context.setViewTitle(context.getActiveContentController(), context.getCurrentSite(), new GroupNode(theGroup));
                    if (treeChange.isForceContentRefresh()) {
                        controller.refresh();
                    }
                }
            }

            // Every LocalConsoleTreeChange counts as consumed, even when no branch matched. Other
            // message types return false.
            return true;
        }
        return false;
    }

}
