/*
 * Shows a repository item's properties panel in a document-modal dialog and writes an edited
 * description back to the item. In view-only mode the dialog offers only Close; otherwise it
 * offers OK and Cancel. The command aborts unless the user confirms and the text actually differs
 * from the current description.
 */
package net.talvomex.rssp.console.repository;

import java.awt.Dialog;
import java.util.Map;

import net.talvomex.command.CommandAbortedException;
import net.talvomex.command.CommandTemplate;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.RepositoryItem;

public class RepositoryItemPropertiesCommand extends CommandTemplate {
  private TabContext context;
  private RepositoryItem selectedItem;
  private RepositoryItemTable table;
  private RepositoryController controller;
  private boolean viewOnly;

  public RepositoryItemPropertiesCommand(TabContext context, RepositoryItem aSelectedItem,
      RepositoryItemTable table, RepositoryController aController, boolean shouldViewOnly) {
    this.context = context;
    selectedItem = aSelectedItem;
    this.table = table;
    controller = aController;
    viewOnly = shouldViewOnly;
  }

  /**
   * Returns true because execute builds and shows Swing components.
   */
  protected boolean requiresAwtThread() {
    return true;
  }

  public void execute(Map session) throws Exception {
    RepositoryItemPropertiesPanel propPanel = new RepositoryItemPropertiesPanel(context, table,
        controller, selectedItem, viewOnly);

    StandardDialog propDlg = createDialog(propPanel);
    // Aborts on any result other than OK. It also aborts when OK is pressed but the text equals
    // the stored description, for example when OK is pressed with no edits.
    if (propDlg.showDialog() != StandardDialog.OK_OPTION
        || propPanel.getDescription().equals(selectedItem.getDescription())) {
      throw new CommandAbortedException();
    }

    // Only the in-memory item changes here; storing it is left to the save command that follows.
    selectedItem.setDescription(propPanel.getDescription());
  }

  private StandardDialog createDialog(RepositoryItemPropertiesPanel propPanel) {
    StandardDialog dialog = null;
    if (viewOnly) {
      dialog = StandardDialog.createClose(context.getMainWindow(), propPanel, null);
    }
    else {
      dialog = StandardDialog.createOkCancel(context.getMainWindow(), propPanel, null);
    }

    // The localized title pattern is filled with the item's display name as its single argument.
    dialog.setTitle(I18n.getInstance().getI18n("RepositoryItemPropertiesDialog.title",
        new Object[] { selectedItem.getDisplayName() }));
    //Make the dialog modal.
    dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
    return dialog;
  }

}
