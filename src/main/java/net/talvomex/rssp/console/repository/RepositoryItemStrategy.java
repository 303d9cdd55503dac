/*
 * Base for the per-sensor-type behaviour of a repository view. Subclasses supply table data, the
 * i18n root key, icons, empty items, push commands and applied items. This class creates the
 * shared actions, registers them in a table's action map, and places them on the menu, toolbar and
 * popup by key, so addActions must run on a map before the populate methods read it. The
 * controller is created on first request and reused after that.
 */
package net.talvomex.rssp.console.repository;

import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ViewToolBar;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public abstract class RepositoryItemStrategy {

  /**
   * These constants serve both as action map keys and as the menu order through actionKeys.
   */
  public static final String VIEW_EDIT_ACTION = "iss.menu.object.open";

  public static final String DERIVE_ACTION = "iss.policy.derive";

  public static final String IMPORT_ACTION = "iss.policy.import";

  public static final String EXPORT_ACTION = "iss.policy.export";

  public static final String REPLACE_ACTION = "iss.policy.replace";

  /**
   * Menu order used by populateMenu: view/edit, derive, import, export, replace. Delete and
   * properties are not in it.
   */
  private String[] actionKeys;

  protected Sensor sensorType;

  protected RepositoryController controller;
  
  private String helpTopic;

  public RepositoryItemStrategy(Sensor sensorType, String helpTopic) {
    this.sensorType = sensorType;
    this.helpTopic=helpTopic;
    actionKeys = new String[] { RepositoryItemStrategy.VIEW_EDIT_ACTION,
        RepositoryItemStrategy.DERIVE_ACTION, RepositoryItemStrategy.IMPORT_ACTION,
        RepositoryItemStrategy.EXPORT_ACTION, RepositoryItemStrategy.REPLACE_ACTION };
  }

  public RepositoryController getController(TabContext context) {
    // Created lazily. The context from the first call is kept, and contexts passed in later calls
    // are ignored.
    if (controller == null) {
      controller = new RepositoryController(context);
    }
    return controller;
  }

  public List getRoles(TabContext context) {
    // A null sensor type means every role of the current site. Otherwise the result is a
    // one-element list that cannot be modified.
    if (sensorType == null) {
      return context.getRoles(context.getCurrentSite());
    }
    return Collections.singletonList(sensorType);
  }

  public Sensor getSensorType() {
    return sensorType;
  }

  public void setSensorType(Sensor sensorType) {
    this.sensorType = sensorType;
  }

  public abstract List getTableData(TabContext context) throws ServiceException;

  public abstract String getRootI18nKey();

  public String getNameColumnHeader() {
    return I18n.getInstance().getI18n(getNameColumnI18nKey());
  }

  public String getNameColumnI18nKey() {
    // Derived from the subclass's root key: a root of "policy" gives "policy.nameColumn", which
    // getNameColumnHeader then localizes.
    return getRootI18nKey() + ".nameColumn";
  }

  public String getTitle() {
    return I18n.getInstance().getI18n(getRootI18nKey() + ".title");
  }

  public String getApplyTitle() {
    return I18n.getInstance().getI18n(getRootI18nKey() + ".applyTitle");
  }

  public abstract Icon getIcon();

  public abstract Icon getLargeIcon();

  public abstract PushRepositoryItemCommand createPushItemCommand(TabContext context);

  public abstract RepositoryItem createEmptyRepositoryItem();

  public abstract RepositoryItem getAppliedItem(TabContext context, SensorInfo sensor)
      throws ServiceException;

  /**
   * Creates one action of each kind and registers it under its key. View/edit and import also
   * receive this strategy. Delete and properties use their i18n menu keys as their map keys.
   */
  public void addActions(RepositoryItemTable table, TabContext context) {
    ViewEditRepositoryItemAction viewEditAction = new ViewEditRepositoryItemAction(I18n
        .getInstance()
        .getI18n("RepositoryItemStrategy.viewEditAction.NAME"), context, table, this);
    DeriveRepositoryItemAction deriveAction = new DeriveRepositoryItemAction(I18n.getInstance()
        .getI18n("RepositoryItemStrategy.deriveAction.NAME"), context, table);
    ImportRepositoryItemAction importAction = new ImportRepositoryItemAction(I18n.getInstance()
        .getI18n("RepositoryItemStrategy.importAction.NAME"), context, table, this);
    ExportRepositoryItemAction exportAction = new ExportRepositoryItemAction(I18n.getInstance()
        .getI18n("RepositoryItemStrategy.exportAction.NAME"), context, table);
    ReplaceRepositoryItemAction replaceAction = new ReplaceRepositoryItemAction(I18n.getInstance()
        .getI18n("RepositoryItemStrategy.replaceAction.NAME"), context, table);
    DeleteRepositoryItemAction deleteAction = new DeleteRepositoryItemAction(I18n.getInstance()
        .getI18n("iss.menu.edit.delete"), context, table);
    RepositoryItemPropertiesAction propertiesAction = new RepositoryItemPropertiesAction(
        I18n.getInstance().getI18n("iss.menu.object.properties"), context, table);

    table.getActionMap().put(RepositoryItemStrategy.VIEW_EDIT_ACTION, viewEditAction);
    table.getActionMap().put(RepositoryItemStrategy.DERIVE_ACTION, deriveAction);
    table.getActionMap().put(RepositoryItemStrategy.IMPORT_ACTION, importAction);
    table.getActionMap().put(RepositoryItemStrategy.EXPORT_ACTION, exportAction);
    table.getActionMap().put(RepositoryItemStrategy.REPLACE_ACTION, replaceAction);
    table.getActionMap().put("iss.menu.edit.delete", deleteAction);
    table.getActionMap().put("iss.menu.object.properties", propertiesAction);
  }

  public boolean populateMenu(JMenu actionMenu, ActionMap actionMap) {
    for (int i = 0; i < actionKeys.length; i++) {
      String actionKey = actionKeys[i];
      // Looks up each key in the given map, so addActions must already have registered it there.
      Action action = actionMap.get(actionKey);
      actionMenu.add(action);
    }
    // Always returns true, whatever was added.
    return true;
  }

  public void populateToolbar(TabContext context, ViewToolBar viewSpecificToolbar,
      ActionMap actionMap) {
    // The toolbar gets derive, import, export and replace only; view/edit, delete and properties
    // are left off.
    viewSpecificToolbar.add(context, actionMap.get(RepositoryItemStrategy.DERIVE_ACTION));
    viewSpecificToolbar.add(context, actionMap.get(RepositoryItemStrategy.IMPORT_ACTION));
    viewSpecificToolbar.add(context, actionMap.get(RepositoryItemStrategy.EXPORT_ACTION));
    viewSpecificToolbar.add(context, actionMap.get(RepositoryItemStrategy.REPLACE_ACTION));
  }

  public void addActionsToPopupMenu(PopupMenuEvent e, ActionMap actionMap) {
    // The event source must be the popup menu. It is cleared and refilled each time the event
    // fires, so entries never pile up across openings.
    JPopupMenu menu = (JPopupMenu) e.getSource();
    menu.removeAll();
    menu.add(actionMap.get(RepositoryItemStrategy.VIEW_EDIT_ACTION));
    menu.add(actionMap.get(RepositoryItemStrategy.DERIVE_ACTION));
    menu.add(actionMap.get(RepositoryItemStrategy.IMPORT_ACTION));
    menu.add(actionMap.get(RepositoryItemStrategy.EXPORT_ACTION));
    menu.add(actionMap.get(RepositoryItemStrategy.REPLACE_ACTION));
    // Separates delete and properties from the item actions above.
    menu.addSeparator();
    menu.add(actionMap.get("iss.menu.edit.delete"));
    menu.add(actionMap.get("iss.menu.object.properties"));
  }

  public String getHelpTopic(){
    return helpTopic;
  }
  
}
