/*
 * Decides which repository items may be deleted and asks the user to confirm. Items that
 * controller.getRelevantRepositoryItemUsers reports as in use are left out, and each one gets its
 * own dialog listing its users. The rest are named in one yes/no confirmation. On yes, the
 * deletable list goes into the session under OUTKEY_ITEMS_TO_DELETE for later commands; otherwise
 * the command aborts.
 */
package net.talvomex.rssp.console.repository;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.talvomex.command.CommandAbortedException;
import net.talvomex.command.CommandTemplate;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.i18n.I18nCommon;

public class DeleteRepositoryItemPromptCommand extends CommandTemplate
{
    /**
     * used as a key to place a list of RepositoryItems in the map
     */
    public static final String OUTKEY_ITEMS_TO_DELETE
        = "DeleteRepositoryItemPromptCommand.ItemsToDelete";

    private TabContext context;
    private List itemList;
    private RepositoryController controller;

    public DeleteRepositoryItemPromptCommand(TabContext context,
                                             List anItemList,
                                             RepositoryController aController)
    {
        this.context = context;
        this.itemList = anItemList;
        this.controller = aController;
    }

    //========================================================================
    // overrides of CommandTemplate

    protected boolean requiresAwtThread()
    {
        // Runs on the AWT thread because execute opens Swing dialogs.
        return true;
    }

    //==========================================================================
    // overrides of CommandTemplate

    public void execute(Map session) throws Exception
    {
        // A new list is built, and the constructor's list is only iterated.
        List itemsToDelete = new ArrayList(itemList.size());

        Iterator it = itemList.iterator();
        while (it.hasNext())
        {
            RepositoryItem item = (RepositoryItem)it.next();

            // check if item could be deleted
            List sensorList = controller.getRelevantRepositoryItemUsers(item);
            // Any user at all blocks deletion. The item gets an OK/help dialog explaining why and
            // is not added to itemsToDelete.
            if (sensorList.size() > 0)
            {
                String message = I18n.getInstance().getI18n("DeleteRepositoryItemPrompt.inUseMsg",
                                                            new Object[]{item.getName()});
                DeleteInUsePanel panel = new DeleteInUsePanel(message,
                    new RepositoryItemUsageListPanel(context, sensorList, null));
                StandardDialog dialog = StandardDialog.createOkHelp(
                    context.getMainWindow(), panel, null,
                    context.getHelpAction(getClass(), "itemInUse"));
                dialog.setTitle(I18n.getInstance().getI18n("DeleteRepositoryItemPrompt.inUseTitle"));
                // DOCUMENT_MODAL blocks input to other windows under the same top-level owner
                // while the dialog is shown.
                dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
                dialog.showDialog();
            }
            else
            {
                itemsToDelete.add(item);
            }
        }

        // Example: three selected items with one in use give one in-use dialog and a confirmation
        // naming the other two.
        if (itemsToDelete.size() > 0)
        {
            // ask user to delete
            String message = I18n.getInstance().getI18n("DeleteRepositoryItemPrompt.deleteConfirm",
                                                        new Object[]{buildStringFromList(itemsToDelete)});
            int selectedOption = JOptionPaneMultiLine.showConfirmDialog(
                context.getMainWindow(), message, I18nCommon.ARE_YOU_SURE.getString(),
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (selectedOption == JOptionPane.YES_OPTION)
            {
                session.put(OUTKEY_ITEMS_TO_DELETE, itemsToDelete);
                return;
            }
        }

        // Reached when every item was in use or the user did not answer yes. Nothing is put in the
        // session in that case.
        throw new CommandAbortedException();
    }

    /**
     * Places the large message above the usage list, with 5-pixel gaps and borders.
     */
    private class DeleteInUsePanel extends JPanel
    {
        public DeleteInUsePanel(String message, JPanel aPanel)
        {
            super(new BorderLayout(5, 5));
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            add(StandardDialog.manufactureLargeMessagePanel(message), BorderLayout.NORTH);
            add(aPanel, BorderLayout.CENTER);
        }
    }

    /**
     * Joins names with the list separator plus a space, with nothing after the last name; for
     * example, A, B, C becomes "A<sep> B<sep> C".
     */
    private String buildStringFromList(List itemsToDelete)
    {
        StringBuffer buffer = new StringBuffer();

        Iterator it = itemsToDelete.iterator();
        while (it.hasNext())
        {
            RepositoryItem repositoryItem = (RepositoryItem)it.next();
            buffer.append(repositoryItem.getName());

            if (it.hasNext())
            {
                buffer.append(I18nCommon.LIST_SEPARATOR.getString());
                buffer.append(' ');
            }
        }

        return buffer.toString();
    }
}
