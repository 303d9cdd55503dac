/*
 * Deletes binary data shown in a BinaryDataTable. The action is enabled only while rows are
 * selected and no entry in the table's getBinaryData() list is canned. When triggered, it checks a
 * type-specific permission. It then hands RepositoryItemCommandHelper a chain of commands that
 * share one session map: seed inputs, confirm with the user, delete on the server, pass the
 * deleted names on for display, and refresh the table model.
 */
package net.talvomex.rssp.console.repository;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.command.CopyValuesKeyCommand;
import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.constants.BinaryDataConstants;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclPermission;

public class DeleteBinaryDataAction extends BlockableTabAppAction
{
    private BinaryDataTable table;

    public DeleteBinaryDataAction(String name, TabContext context, BinaryDataTable table)
    {
        super(name, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DELETE), context);
        this.table = table;

        addActionEnabler
        (
            new ActionEnabler()
            {
                public boolean shouldEnable()
                {
                    // The action is disabled when nothing is selected. A single canned entry in
                    // the list disables the action for the whole list.
                    if (table.getSelectedRowCount() < 1)
                        return false;
                    else
                    {
                        Iterator it = table.getBinaryData().iterator();
                        while (it.hasNext())
                        {
                            BinaryData binaryData = (BinaryData)it.next();
                            if (BinaryDataConstants.isBinaryDataCanned(binaryData))
                            {
                                return false;
                            }
                        }

                        return true;
                    }
                }
            }
        );
    }

    //==========================================================================
    // implementation of ActionListener

    public void actionPerformed(ActionEvent e)
    {
        BinaryData binaryData = table.getSelectedBinaryData();
        int binaryDataType = binaryData.getBinaryDataType();
        AclPermission permission;
        boolean allowed = true;
        // Only session property files need a permission, MANAGE_SESSION_PROPERTIES. Every other
        // type is allowed with permission left null, so allowed is false only in that case and
        // showAccessDenied always receives a non-null permission.
        switch (binaryDataType)
        {
            // session properties
            case BinaryDataConstants.SCANNER_CML_SESSION_PROP_FILE:
                permission = PermissionUtil.MANAGE_SESSION_PROPERTIES;
                allowed = context.isPermissionGranted(permission);
                break;

            default:
                permission = null;
        }

        if (allowed)
        {
            Map mapSessionInit = new HashMap();
            // The title pattern is filled with the selected type's label from getInputTitle.
            mapSessionInit.put(ConfirmDialogCommand.IN_TITLE,
                               MessageFormat.format
                               (I18n.getInstance().getI18n("BinaryDataDialog.Delete.Title"),
                                getInputTitle()));
            mapSessionInit.put(ConfirmDialogCommand.IN_MESSAGE,
                               I18n.getInstance().getI18n("BinaryDataDialog.Confirm.Message"));
            mapSessionInit.put(DeleteBinaryDataCommand.INKEY_LIST_BINARY_DATA, table.getBinaryData());

            List commandList = new ArrayList();
            // Order matters. The session map is seeded first. The confirm dialog writes
            // OUT_CONFIRMED, which is copied to INKEY_CONFIRMED before DeleteBinaryDataCommand
            // reads it. That command's OUTKEY_INFO is then copied under the message dialog's
            // extra-text key before the table model is updated.
            commandList.add(new InitSessionMapCommand(mapSessionInit));
            commandList.add(new ConfirmDialogCommand(table));
            commandList.add(new CopyValuesKeyCommand(ConfirmDialogCommand.OUT_CONFIRMED,
                                                     DeleteBinaryDataCommand.INKEY_CONFIRMED));
            commandList.add(new DeleteBinaryDataCommand(context));
            commandList.add(new CopyValuesKeyCommand(DeleteBinaryDataCommand.OUTKEY_INFO, "MessageDialogCommand.In.MessageExtra"));
            commandList.add(new UpdateBinaryDataTableModelCommand(table));

            RepositoryItemCommandHelper.execute(table, commandList, context);
        }
        else
        {
            context.showAccessDenied(permission);
        }
    }

    /**
     * Builds the i18n key from the selected item's type; for example, type 3 gives
     * "ChooseBinaryDataPanel.3.LabelChoice".
     */
    private String getInputTitle()
    {
        BinaryData binaryData = table.getSelectedBinaryData();
        return I18n.getInstance().getI18n("ChooseBinaryDataPanel." +
                                          binaryData.getBinaryDataType() +
                                          ".LabelChoice");
    }
}
