/*
 * Adds a user groups entry to the admin tree and supplies the property sheet controller shown when
 * that entry is selected. The controller is built on demand through an anonymous nav object. Its
 * view is a ManageUserGroupsPanel, and it leaves saving and refreshing to that panel.
 */
package net.talvomex.rssp.console.admin;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JComponent;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.ManageUserGroupsPanel;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.properties.PropertySheetContentController;
import net.talvomex.rssp.console.properties.PropertySheetNavObject;
import net.talvomex.rssp.console.properties.SaveProhibitedException;
import net.talvomex.rssp.entity.ImageManager;

/**
 * System administration tree node for managing user groups.
 */
public class UserGroupsControlTreeNode extends AdminControlTreeNode {
  protected static final String NAME_KEY = "iss.admin.usergroups.title";

  public UserGroupsControlTreeNode() {
    super(NAME_KEY);
  }

  @Override
  protected void initializeDisplay() {
    // The display name and icon come from the localization and image singletons.
    displayName = I18n.getInstance().getI18n(NAME_KEY);
    displayIcon =
        ImageManager.getInstance().getSmallIcon(ImageManager.ICON_USER_GROUP_SP);
  }

  @Override
  public PropertySheetNavObject getAdminControlNavObject(String factoryName,
      TabContext context) {
    // Both extra nav object arguments are null, because this node's controller needs no saved
    // state.
    return new PropertySheetNavObject(factoryName, null, null) {

      @Override
      public PropertySheetContentController constructPropertySheetController(
          TabContext context, String factoryNameToUse)
          throws NoSuchMethodException, IllegalAccessException,
          InvocationTargetException, InstantiationException {
        return new PropertySheetContentController(factoryName, context, null,
            null) {

          @Override
          protected boolean areChangesSaved() {
            // Changes always count as saved, since the panel handles its own edits.
            return true;
          }

          @Override
          public void save() throws SaveProhibitedException {
            // do nothing - managed in the view
          }

          @Override
          public JComponent getView() {
            // Each call builds a new panel, so every refresh in the admin controller places a
            // fresh panel in this node's card.
            return new ManageUserGroupsPanel(this.context);
          }

          @Override
          public void refresh() {
            // do nothing - managed in the view
          }

          @Override
          public NavigationObject getCurrentViewOnScreen() {
            return null;
          }
        };
      }
    };
  }
}
