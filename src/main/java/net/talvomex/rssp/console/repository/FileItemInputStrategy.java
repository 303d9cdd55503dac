package net.talvomex.rssp.console.repository;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

import net.talvomex.command.CommandAbortedException;
import net.talvomex.rssp.console.EnhancedFileChooser;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.i18n.I18nCommon;

/**
 * Allows the user to select <code>RepositoryItem</code> files from
 * the local machine.    
 */
public class FileItemInputStrategy  implements ItemInputStrategy
{
  private Component parentFrame;
  private TabContext context;

  public FileItemInputStrategy(Component parent, TabContext context)
  {
    parentFrame = parent;
    this.context = context;
  }

  /**
   * Opens a dialog box for the user to select the
   * files that will be imported.
   * @return  a list of <code>RepositoryItemFile</code>.
   * @throws CommandAbortedException when user cancels dialog box.
   *
   *
   */
  public List getItemList() throws CommandAbortedException
  {
	String approveButton = I18nCommon.IMPORT_BUTTON.getString();
    JFileChooser fileChooser = new EnhancedFileChooser(context, 
    	"RepositoryController.lastfile.dir", 
    	I18n.getInstance().getI18n("FileItemInputStrategy.selectFilesTitle"),
    	approveButton);
    fileChooser.setMultiSelectionEnabled(true);
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);      	  	
    
    // The approve label is set both in the constructor and here.
    int result = fileChooser.showDialog(parentFrame, I18nCommon.IMPORT_BUTTON.getString());
   if (result == JFileChooser.APPROVE_OPTION) 
    {
        File[] files = fileChooser.getSelectedFiles();
        // Each selected file is wrapped as a RepositoryItemFile, keeping the chooser order.
        ArrayList list = new ArrayList(files.length);
        for (int i = 0; i < files.length; i++)
        {
          list.add(new RepositoryItemFile(files[i]));
        }
		return list;
    }
    else
    {
      //Cancelled or Error
      throw new CommandAbortedException();
    }
  }
}
