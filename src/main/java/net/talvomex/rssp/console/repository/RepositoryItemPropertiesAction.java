/*
 * Opens the properties of the one selected repository item. Two commands are built in order: the
 * properties dialog, then the save. The command helper runs them against the table, and the dialog
 * command aborts when nothing was edited.
 */
package net.talvomex.rssp.console.repository;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.RepositoryItem;

public class RepositoryItemPropertiesAction extends BlockableTabAppAction {
  private RepositoryItemTable table;

  public RepositoryItemPropertiesAction(String name, TabContext context, RepositoryItemTable table) {
    super(name, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_EDIT_PROPERTIES), context);
    this.table = table;
    // Enabled only when exactly one item is selected.
    addActionEnabler(new ActionEnabler() {
      public boolean shouldEnable() {
        return table.getSelectedRowCount() == 1;
      }
    });
  }

  /**
   * @see net.talvomex.rssp.console.BlockableTabAppAction#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e) {
    RepositoryItem selectedItem = table.getSelectedRepositoryItem();
    RepositoryController repositoryController = table.getStrategy().getController(context);

    List commandList = new ArrayList(2);
    commandList.add(new RepositoryItemPropertiesCommand(context, selectedItem, table,
        repositoryController, selectedItem.isCanned()));
    // Comes after the dialog command, which sets the new description on the same item object that
    // this command then saves.
    commandList.add(new SaveRepositoryItemPropertiesCommand(selectedItem, context));

    RepositoryItemCommandHelper.execute(table, commandList, context);

  }
}
