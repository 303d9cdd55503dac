package net.talvomex.rssp.console.repository;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talvomex.command.CopyValuesKeyCommand;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.constants.BinaryDataConstants;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclPermission;

/**
 * Toolbar action that imports binary data files of one type into the repository and refreshes the
 * table.
 */
public class ImportBinaryDataAction 
   extends BlockableTabAppAction 
{

   private BinaryDataTable table;
   private int binaryDataType;

   /**
    * Action that imports binary data files to server.
    * @param name the displayed name
    * @param context the context for this action
    * @param table the table showing the binary data
    * @param binaryDataType the type of binary data to import
    */

   public ImportBinaryDataAction(String name, TabContext context, BinaryDataTable table, int binaryDataType) {
      super(name, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_IMPORT), context);
      this.table = table;
      this.binaryDataType = binaryDataType;
   }

   /**
    * Gets the input title according to the binaryDataType passed into the constructor
    * @return The input title according to the selected binaryDataType
    */
   private String getInputTitle( )
   {
      // The title key is built from the numeric type, so each type needs its own
      // "ChooseBinaryDataPanel.<type>.LabelChoice" entry.
      return I18n.getInstance().getI18n("ChooseBinaryDataPanel."+binaryDataType+".LabelChoice");
   }
   
   /**
    * @see net.talvomex.rssp.console.TabAppAction#actionPerformed(java.awt.event.ActionEvent)
    */
   public void actionPerformed(ActionEvent e)
   {
      boolean allowed = false;
      AclPermission permission = null;

      // Only type 19 has a permission check; every other type leaves allowed false, so those
      // imports are always denied, with a null permission.
      switch (binaryDataType) {
      	 //Manage Session Properties
         case BinaryDataConstants.SCANNER_CML_SESSION_PROP_FILE:
            permission = PermissionUtil.MANAGE_SESSION_PROPERTIES;
            allowed = context.isPermissionGranted(permission);
            break;
         default:
            // TODO: Implement ACLs for the rest
            break;
      }

      if (allowed)
      {
         Map mapSessionInit = new HashMap();

         mapSessionInit.put("SelectFilesCommand.LastDir",                 "RepositoryController.lastfile.dir");
         mapSessionInit.put("InsertBinaryDataCommand.Type",                new Integer(binaryDataType));
         // Files already shown in the table are passed as the exclusion list for the insert.
         mapSessionInit.put("InsertBinaryDataCommand.In.List.Exclusion",   table.getFileNames());
         mapSessionInit.put("MessageDialogCommand.In.Title",               MessageFormat.format(I18n.getInstance().getI18n("BinaryDataDialog.Import.Title"),getInputTitle()));
         mapSessionInit.put("MessageDialogCommand.In.Message",             I18n.getInstance().getI18n("BinaryDataDialog.Success.Message"));

         List commandList = new ArrayList();

         // The commands run in this order over one session map: seed the keys, pick files, move
         // them to the insert input, insert, copy the insert result into the dialog, show it, then
         // refresh the table.
         commandList.add(new InitSessionMapCommand(mapSessionInit));
         commandList.add(new SelectFilesCommand(table, context, false));
         commandList.add(new CopyValuesKeyCommand("SelectFilesCommand.Files", "InsertBinaryDataCommand.Files"));
         // Although the keys are named for binary data, the insert step used is the session
         // properties insert.
         commandList.add(new InsertSessionPropertiesCommand(context));
         commandList.add(new CopyValuesKeyCommand("InsertBinaryDataCommand.Message",          "MessageDialogCommand.In.Message"));
         commandList.add(new CopyValuesKeyCommand("InsertBinaryDataCommand.Info",             "MessageDialogCommand.In.MessageExtra"));
         commandList.add(new MessageDialogCommand(table));
         commandList.add(new UpdateBinaryDataTableModelCommand(table));

         RepositoryItemCommandHelper.execute(table, commandList, context);
      } else {
         context.showAccessDenied(permission);
      }
   } // actionPerformed()

} // ImportBinaryDataAction
