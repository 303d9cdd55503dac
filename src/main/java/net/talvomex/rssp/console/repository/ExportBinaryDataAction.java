package net.talvomex.rssp.console.repository;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;

import net.talvomex.command.CopyValuesKeyCommand;
import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.constants.BinaryDataConstants;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclPermission;

/*
 * Exports the binary data of a table to a chosen directory.
 * The action is enabled only while rows are selected in the table.
 * 
 */
public class ExportBinaryDataAction extends BlockableTabAppAction
{
  /**
   * Exports the selected binary data to a chosen directory after a per-type permission check.
   */
  private BinaryDataTable table;
  private int binaryDataType;

  public ExportBinaryDataAction(String name, TabContext context, BinaryDataTable table)
  {
    super(name, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_EXPORT), context);
    this.table = table;
	
	// enable only while rows are selected
    addActionEnabler(
      new ActionEnabler()
      {
        public boolean shouldEnable()
        {
          return table.getSelectedRowCount() > 0;
        }
      }
    );
  }
  
   /*
   * Creates title by retrieving properties from message bundle based on 
   * binary data type
   * 
   * @return String binary data type specific title 
   */
  private String getInputTitle()
  {
     // Uses the type cached by the last actionPerformed call, so it must be called after the type
     // is set.
     return I18n.getInstance().getI18n("ChooseBinaryDataPanel." + binaryDataType + ".LabelChoice");
  }

  /*
   * Exports the binary data after checking the permission required
   * for the selected binary data type.
   *
   *@param ActionEvent triggers the action performed
   */
	public void actionPerformed (ActionEvent e) 
	{
		boolean allowed = false;
		AclPermission permission = null;  // 	init as NULL

		binaryDataType = table.getSelectedBinaryData().getBinaryDataType();	

		// Only type 19 has a permission mapped; every other type leaves allowed false and shows
		// access denied with a null permission.
		switch(binaryDataType)
		{
			case BinaryDataConstants.SCANNER_CML_SESSION_PROP_FILE:
			{
				permission = PermissionUtil.MANAGE_SESSION_PROPERTIES;
				allowed = context.isPermissionGranted(permission); 
				break;
			}						 
		}
		
		if (allowed)
		{
			Map mapSessionInit = new HashMap();
			mapSessionInit.put("SelectFilesCommand.LastDir", "RepositoryController.lastfile.dir");		
			// Exports all table binary data, not just the selected rows, while the type is taken
			// from the selection.
			mapSessionInit.put("DownloadBinaryDataCommand.List.BinaryData", table.getBinaryData());
			mapSessionInit.put("MessageDialogCommand.In.Title", MessageFormat.format(I18n.getInstance().getI18n("BinaryDataDialog.Export.Title"), getInputTitle()));
			mapSessionInit.put("MessageDialogCommand.In.Message", I18n.getInstance().getI18n("BinaryDataDialog.Success.Message"));

			List commandList = new ArrayList();
			// Session keys chain the chosen directory into the download and its info into the
			// final message, so command order matters.
			commandList.add(new InitSessionMapCommand(mapSessionInit));
			commandList.add(createFileChooserCommand());
			commandList.add(new CopyValuesKeyCommand("SelectFilesCommand.Files", "DownloadBinaryDataCommand.List.ExportDirs"));
			commandList.add(new DownloadBinaryDataCommand(context));
			commandList.add(new CopyValuesKeyCommand("DownloadBinaryDataCommand.Info" , "MessageDialogCommand.In.MessageExtra"));			
			commandList.add(new MessageDialogCommand(table));
			RepositoryItemCommandHelper.execute(table, commandList, context); 
		}
		else
		{
			context.showAccessDenied(permission);
		}
	}
	
	/*
	 * Creates a command to open a JFileChooser which will allow 
	 * the user to choose the export directory
	 * 
	 * @return SelectFilesCommand
	 */
	private SelectFilesCommand createFileChooserCommand()
	{
		SelectFilesCommand command = new SelectFilesCommand(table, context, true);
	  
		// A single directory is chosen as the export target.
		command.setMultiSelectionAllowed(false);
		command.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		command.setApproveButtonKey(I18nCommon.EXPORT_BUTTON.getKey());
		command.setTitleKey("ExportBinaryData.title");
		return command;
	}

}
