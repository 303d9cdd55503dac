/*
 * Shows a repository item's properties as name/value rows, with a permissions button below them.
 * The rows are name, role, sensor versions, format version, last modified, validity, description
 * and the sensors using the item. The description area is the only editable field, and only when
 * the panel is not view-only; callers read it back through getDescription. The permissions button
 * checks that the current user owns the item's ACL or holds full access, loads the policy
 * permissions from configuration, shows an ACL dialog and saves the ACL through the controller on
 * OK. Construction queries the controller, so it can throw service, job or remote exceptions.
 */
package net.talvomex.rssp.console.repository;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.ObjectPermissionPanel;
import net.talvomex.rssp.console.PermissionsPolicyPropertyConfigObject;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.config.PermissionObjectConfig;
import net.talvomex.rssp.db.StaleObjectStateException;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.CommandJobException;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.security.acl.ObjectAclBroker;
import net.talvomex.rssp.security.acl.PermissionMapper;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.PrincipalUtil;
import net.talvomex.rssp.utils.Pair;

public class RepositoryItemPropertiesPanel extends JPanel {

  private TabContext context;
  protected RepositoryItem repItem;
  protected boolean viewOnly;
  protected JTextArea desc;
  protected RepositoryItemTable table;
  protected RepositoryController controller;

  public RepositoryItemPropertiesPanel(TabContext context, RepositoryItemTable table,
      RepositoryController aController, RepositoryItem theItem, boolean viewOnly) throws ServiceException,
      CommandJobException, RemoteException {
    this.context = context;
    this.table = table;
    controller = aController;
    repItem = theItem;
    this.viewOnly = viewOnly;

    finishGuiConstruction();
  }

  /**
   * Called from the constructor, so an override in a subclass runs before that subclass's own
   * fields are initialised.
   */
  protected void finishGuiConstruction() throws ServiceException, CommandJobException, RemoteException {
    setLayout(new BorderLayout(15, 15));

    List propertyList = buildPropertyList();
    add(new NameValuePanel(propertyList), BorderLayout.CENTER);

    add(getPermissionsPanel(), BorderLayout.SOUTH);
  }

  private List buildPropertyList() throws RemoteSiteException, ServiceException, RemoteException, CommandJobException {
    List propertyList = new ArrayList();
    ImageIcon policyIcon = null;

    if (repItem.isCanned()) {
      policyIcon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DOCUMENT_CANNED);
    }
    else {
      policyIcon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DOCUMENT);
    }

    // The labels for the name, role, sensor versions, last modified and validity rows come from
    // table columns 0 to 4, so these rows follow the table's column order. The format version row
    // has its own i18n key.
    propertyList.add(new Pair(table.getColumnName(0), new JLabel(repItem.getDisplayName(), policyIcon,
        SwingConstants.LEFT)));
    propertyList.add(new Pair(table.getColumnName(1), new JLabel(repItem.getRole().getName(),
        repItem.getRole().getIcon(), SwingConstants.LEFT)));
    propertyList.add(new Pair(table.getColumnName(2), RepositoryItemDisplayHelper.getSensorVersions(repItem)));
    propertyList.add(new Pair(I18n.getInstance().getI18n("RepositoryItemPropertiesDialog.formatVersion"),
        repItem.getFormatVersion()));
    propertyList.add(new Pair(table.getColumnName(3), repItem.getLastModified()));
    propertyList.add(new Pair(table.getColumnName(4), RepositoryItemDisplayHelper.getValidString(repItem)));

    // 5 rows by 40 columns, wrapping at word boundaries; getDescription reads this field, which is
    // set only here.
    desc = new JTextArea(repItem.getDescription(), 5, 40);
    desc.setEditable(!viewOnly);
    desc.setLineWrap(true);
    desc.setWrapStyleWord(true);
    desc.setBorder(BorderFactory.createEtchedBorder());

    propertyList.add(new Pair(I18nCommon.DESCRIPTION.getString(), new JScrollPane(desc)));
    // The usage row is added last with a null label. It holds either the usage list or a note that
    // no sensor uses the item.
    propertyList.add(new Pair(null, getSensorListPanel()));

    return propertyList;
  }

  private Component getSensorListPanel() throws RemoteSiteException, ServiceException,
      RemoteException, CommandJobException {
    // The controller reports which sensors use this item; an empty result shows a plain label
    // instead of a list panel.
    List relevantSensors = controller.getRelevantRepositoryItemUsers(repItem);
    if (relevantSensors.isEmpty()) {
      return new JLabel(I18n.getInstance().getI18n(
          "RepositoryItemPropertiesDialog.sensorList.emptyList"));
    }
    return new RepositoryItemUsageListPanel(context, relevantSensors, I18n.getInstance().getI18n(
        "RepositoryItemPropertiesDialog.sensorList.title"));
  }

  public String getDescription() {
    return desc.getText();
  }

  private JPanel getPermissionsPanel() {
    Action advancedButtonAction = new AbstractAction(I18n.getInstance().getI18n(
        "RepositoryItemPropertiesPanel.permissionsButton")) { //$NON-NLS-1$
          public void actionPerformed(ActionEvent ae) {
            permissionsButtonAction(ae);
          }
        };
    JButton advancedButton = new JButton(advancedButtonAction);

    JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    panel.add(advancedButton);
    return panel;
  }

  private void permissionsButtonAction(ActionEvent ae) {
    // Saved before anything changes so that the finally block can restore it on every exit,
    // including the early return after access is denied.
    Cursor currentCursor = getCursor();
    try {
      int aclId = repItem.getAclId();

      ObjectAclBroker aclBroker = controller.getAcl(aclId);
      aclBroker.setEntity(repItem);
      User user = context.getAppBusinessModel().getUser(context.getCurrentSite());

      // Only the owner or a user with full access may edit the permissions.
      if (!PrincipalUtil.findIn(user, (DbPrincipal) aclBroker.getOwner()))
      {
        if (!context.isPermissionGranted(PermissionUtil.ALL_ACCESS))
        {
          context.showAccessDenied(new AclPermission("Owner","allactions"));
          return;
        }
      }

      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      PermissionsPolicyPropertyConfigObject configObject = new PermissionsPolicyPropertyConfigObject();
      // The loader returns the populated config object, which replaces the empty one passed in.
      configObject = (PermissionsPolicyPropertyConfigObject) 
        context.getAppContext().loadInternalConfigElement(configObject);
      PermissionMapper mapper = context.getAppBusinessModel().getSite(
          context.getCurrentSite()).getAllPermissions();
      // The policy permissions are resolved against the site's full permission mapper, then
      // unwrapped into plain permission objects for the ACL panel.
      List permissions = ObjectPermissionPanel.resolvePermissions(configObject.getPolicyPermissionCollection(), mapper);
      List permissionsList=new ArrayList();
      for(Iterator itr=permissions.iterator();itr.hasNext();)
      {
        PermissionObjectConfig perm=(PermissionObjectConfig)itr.next();
        permissionsList.add(perm.getPermission());
      }
      ObjectPermissionPanel aclPanel = new ObjectPermissionPanel(context, 
          aclBroker,permissionsList);
      String title = I18n.getInstance().getI18n("RepositoryItemPermissionPanel.mainTitle", 
          new Object[]{repItem.getDisplayName()});

      Action helpAction=context.getHelpAction(getClass(), "repositoryItemPermmissions");
      StandardDialog propDlg = aclPanel.createDialog(this, aclPanel, title, helpAction);
      // The ACL is saved only on OK; any other result discards the edits made in the panel.
      if (propDlg.showDialog() == StandardDialog.OK_OPTION) {
        controller.saveAcl(aclPanel.getAcl(), aclBroker);
      }
    }
    catch (StaleObjectStateException e) {
      // A stale-state failure gets its own warning dialog. This catch must stay before the general
      // Exception catch, or it would never be reached.
      JOptionPaneMultiLine.showMessageDialog(this, I18n.getInstance().getI18n(
          "RepositoryItemPermissionPanel.StateACLMessage"),
          I18n.getInstance().getI18n("RepositoryItemPermissionPanel.StateACLTitle"),
          JOptionPane.WARNING_MESSAGE, null);
      return;
    }
    catch (Exception e) {
      // Any other failure, including one from the save, is shown as a generic error; nothing is
      // rethrown.
      context.showError("Error", e);
      return;
    }
    finally {
      setCursor(currentCursor);
    }
  }

}
