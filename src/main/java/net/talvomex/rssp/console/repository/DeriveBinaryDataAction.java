/*
 * Runs the "Derive" action for one selected binary data row, enabled only while exactly one row is
 * selected. Session property files first require the manage-session-properties permission. A
 * session map seeds the name dialog with a title, a message, the table's existing file names as
 * exclusions and the current file name as default. The command chain asks for the name, copies the
 * answer to the derive command's filename key, derives and uploads the copy, then refreshes the
 * table model. Each command reads what the one before it left in the session, so their order must
 * stay as listed.
 */
package net.talvomex.rssp.console.repository;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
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

/**
 * Handles the event of the "Derive" button by displaying a property
 * based "Save As" dialog to name the binary data to be saved. Next
 * it invokes the editor to edit the @{link BinaryData} object and
 * if saved upload that new object.
 * 
 */
public class DeriveBinaryDataAction extends BlockableTabAppAction {

    /**
     * Source of the selection, the existing file names and the target for the model refresh.
     */
    private BinaryDataTable table;

    public DeriveBinaryDataAction(String label, TabContext context,
            final BinaryDataTable table) {
        super(label, ImageManager.getInstance().getSmallIcon(
                ImageManager.ICON_CUSTOMIZE), context);
        this.table = table;
        // Re-evaluated by the enabler, so the action is disabled for zero or several selected
        // rows.
        this.addActionEnabler(new ActionEnabler() {
            public boolean shouldEnable() {
                return table.getSelectedRowCount() == 1;
            }
        });
    }

    private String getInputTitle(BinaryData aBinaryData) {
    	// The label key is built from the numeric type, so a type of 3 reads
    	// "ChooseBinaryDataPanel.3.LabelChoice".
    	return I18n.getInstance().getI18n("ChooseBinaryDataPanel." + aBinaryData.getBinaryDataType() + ".LabelChoice");
    }

	public void actionPerformed(ActionEvent arg0) {
        BinaryData binaryData = table.getSelectedBinaryData();
        int binaryDataType = binaryData.getBinaryDataType();
        
        boolean ok = true;
        
        AclPermission perm = null;
        // Only session property files need a permission, and perm is set in that case alone; all
        // other types keep ok true.
        switch (binaryDataType) {
        case BinaryDataConstants.SCANNER_CML_SESSION_PROP_FILE:
            perm = PermissionUtil.MANAGE_SESSION_PROPERTIES;
            ok = context.isPermissionGranted(perm);
            break;
        }

        if (ok) {			

			// programmatic instead of properties resource bundle based
			Map mapSessionInit = new HashMap();
			String title = getInputTitle(binaryData);
			mapSessionInit.put("InputDialogCommand.In.Title", 
					I18n.getInstance().getI18n("DeriveDialog.title", new Object[]{title}));
			mapSessionInit.put("InputDialogCommand.In.Message", 
					I18n.getInstance().getI18n("DeriveDialog.message", new Object[]{title}));
			// Existing names are passed as exclusions so the derived file cannot reuse one of
			// them.
			mapSessionInit.put("InputDialogCommand.In.List.Exclusion", 
					table.getFileNames());
			mapSessionInit.put("InputDialogCommand.In.Default", 
					binaryData.getFileName());
	        
			List commandList = new ArrayList();
            commandList.add(new InitSessionMapCommand(mapSessionInit));

            // Its answer lands under "InputDialogCommand.Out.Data", which the next command copies
            // to the key DeriveBinaryDataCommand reads; without that key the derive step throws
            // CommandAbortedException.
            commandList.add(new InputXMLFilenameDialogCommand(table));
            // following copies between input and output keys of the input dialog above
            commandList.add(new CopyValuesKeyCommand(
            		"InputDialogCommand.Out.Data",
            		DeriveBinaryDataCommand.INKEY_FILENAME));          
            
			// The true argument is prohibitSaveInvalid, which the derive command hands on to the
			// editor launch.
			commandList.add(new DeriveBinaryDataCommand(table, binaryData,
					context, true));
			// Runs last, after the upload, so the refreshed table includes the new entry.
			commandList.add(new UpdateBinaryDataTableModelCommand(table));		
			RepositoryItemCommandHelper.execute(table, commandList, context);
        } else {
            // Reached only when the permission check failed, so perm is non-null here.
            context.showAccessDenied(perm);
        }
    }
}
