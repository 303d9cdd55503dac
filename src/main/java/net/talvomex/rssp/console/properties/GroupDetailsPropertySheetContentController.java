/*
 * Property sheet tab that shows one selected group's name and description in a GroupDetailsPanel
 * and writes edits back. The constructor builds the panel from the focused group, registers help
 * and a tree-change consumer, then calls refresh to load the fields. save stores the group the
 * panel returns in the focused list and retitles the view from it.
 */
package net.talvomex.rssp.console.properties;

import java.util.List;

import javax.swing.JComponent;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.I18nCommon;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class GroupDetailsPropertySheetContentController extends PropertySheetContentController {
    private GroupDetailsPanel groupDetailsPanel;
    private Logger logger = Logger.getLogger (GroupDetailsPropertySheetContentController.class.getName());

    public GroupDetailsPropertySheetContentController (final String factoryName, final TabContext tabContext,
        final List focusedObjects, final Element propertyTabDef) {
        super (factoryName, tabContext, focusedObjects, propertyTabDef);
        // getSelectedGroup reads focusedObjects, which the superclass constructor sets, so the
        // panel can only be built after super.
        groupDetailsPanel = new GroupDetailsPanel (tabContext, getSelectedGroup());
        addHelpAction (groupDetailsPanel, "group.properties");
        addMessageConsumer (new LocalTreeChangeMsgConsumerForPropertySheet (this, this.focusedObjects, context));
        refresh();
    }

    protected void initTitle() {
        super.initTitle();

        // Keeps any title set by super.initTitle and falls back to the Details string otherwise.
        if (title == null) {
            title = I18nCommon.DETAILS.getString();
        }
    }

    protected void initIcon() {
        super.initIcon();

        if (icon == null) {
            icon = ImageManager.getInstance().getLargeIcon (ImageManager.ICON_EDIT_PROPERTIES);
        }
    }

    public JComponent getView() {
        return groupDetailsPanel;
    }

    public void refresh() {
        Group group = getSelectedGroup();

        // With zero focused objects, several, or one that is not a group, there is nothing to
        // load, so the panel keeps its current text.
        if (group == null) {
            return;
        }

        groupDetailsPanel.refresh (group);
    }

    public Group getSelectedGroup() {
        // Only a single focused Group counts as a selection; anything else is logged and yields
        // null.
        if (focusedObjects.size() != 1) {
            logger.warn (
                "GroupDetailsPropertySheetContentController: Cannot retrieve - there are " + focusedObjects.size()
                + " focused objects.");

            return null;
        }

        Object focusedObject = focusedObjects.get (0);

        if (!(focusedObject instanceof Group)) {
            logger.warn(
                "GroupDetailsPropertySheetContentController: Cannot retrieve - focused object is not a group.");

            return null;
        }

        return (Group) focusedObject;
    }

    public NavigationObject getCurrentViewOnScreen() {
        return new DetailsPropertySheetNavObject (getFactoryName(), propertySheetDef, focusedObjects);
    }

    protected boolean areChangesSaved() {
        return groupDetailsPanel.areChangesSaved();
    }

    public void save() throws SaveProhibitedException {
        Group newGroup = groupDetailsPanel.save();
        // The returned group replaces the focused object, so later refreshes and navigation use
        // it, and the tab title is rebuilt from it.
        focusedObjects.set (0, newGroup);
        context.setViewTitle (context.getActiveContentController(), context.getCurrentSite(),
            new GroupNode (newGroup));
    }
}
