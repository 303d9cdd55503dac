package net.talvomex.rssp.console.repository;

import java.awt.Component;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import net.talvomex.command.CommandAbortedException;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.EnhancedFileChooser;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.RepositoryItemInterface;
import net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException;
import net.talvomex.rssp.i18n.I18nCommon;

/**
 * Strategy for repository item input/output using the file system.
 */
public class FileItemOutputStrategy
   implements
      ItemOutputStrategy
{
   private File targetDirectory;
   private Component parent;
   private TabContext context;

   /**
    * @param aParent parent component for showing result message
    * @param context the context for this strategy
    */
   public FileItemOutputStrategy(Component aParent, TabContext context)
   {
      parent = aParent;
      this.context = context;
   } // FileItemOutputStrategy()

   /**
    * @see net.talvomex.rssp.console.repository.ItemOutputStrategy#getOutputItem(net.talvomex.rssp.entity.RepositoryItemInterface)
    */
   public RepositoryItemInterface getOutputItem(RepositoryItemInterface inputItem) throws InvalidRepositoryItemException, CommandAbortedException
   {
      // The directory is asked for once per strategy instance; later items reuse the same
      // directory without prompting again.
      if (targetDirectory == null)
      {
         getTargetDirectory();
      } // if
      // The output item keeps the input item's name, so every item lands in the chosen directory
      // under its own name.
      return new RepositoryItemFile(targetDirectory, inputItem.getName());
   } // getOutputItem()

   /**
    * Implementations are OK to overwrite non-writable items.
    * @return true
    */
   public boolean allowsOverwriteOfNonWritableItems()
   {
      // Files written here may replace read-only repository items; callers use this to skip the
      // non-writable check.
      return true;
   } // allowsOverwriteOfNonWritableItems()

   /**
    * @see java.lang.Object#hashCode()
    */
   public int hashCode()
   {
      return super.hashCode();
   } // hashCode()

   /**
    * Get a target directory from the user.
    * @throws CommandAbortedException if user aborts the chooser
    */
   private void getTargetDirectory() throws CommandAbortedException
   {
      int option = JFileChooser.APPROVE_OPTION; // default
      File selectedDirectory = null;
      JFileChooser fileChooser = null;
      String approveButton = I18nCommon.EXPORT_BUTTON.getString();

      // The loop repeats the chooser until a usable directory is set or the user cancels;
      // declining to create a missing directory, or a failed create, shows the chooser again.
      while (option == JFileChooser.APPROVE_OPTION && targetDirectory == null)
      {
         // Prompt the user for the directory in which we will download the item:
         String fileNameLabel = UIManager.getString("FileChooser.fileNameLabelText");
         // The shared UIManager label is swapped so the chooser reads as a directory prompt; it is
         // restored right after the dialog closes so other file choosers keep the normal label.
         UIManager.put("FileChooser.fileNameLabelText", I18n.getInstance().getI18n("FileChooser.dirNameLabelText"));
         fileChooser = new EnhancedFileChooser(context, "RepositoryController.lastfile.dir", I18n.getInstance().getI18n("DownloadRepositoryItemPrompt.selectDirTitle"), approveButton);
         fileChooser.setMultiSelectionEnabled(false);
         fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
         option = fileChooser.showDialog(parent, I18nCommon.EXPORT.getString());
         UIManager.put("FileChooser.fileNameLabelText", fileNameLabel);

         // validate the directory:
         if (option == JFileChooser.APPROVE_OPTION)
         {
            selectedDirectory = fileChooser.getSelectedFile();
            if (!selectedDirectory.exists())
            { // create the directory
               int createDirResponse = JOptionPaneMultiLine.showConfirmDialog(parent,
                     MessageFormat.format(I18n.getInstance().getI18n("FileItemOutputStrategy.CreateDirectory.message"), selectedDirectory),
                     I18n.getInstance().getI18n("FileItemOutputStrategy.CreateDirectory.title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

               // The short-circuit means mkdirs is only tried after the user answers yes; continue
               // leaves targetDirectory null, so the loop prompts again.
               if (createDirResponse != JOptionPane.YES_OPTION || !createDirectory(selectedDirectory))
               {
                  continue;
               } // if
            } // if
            // sets the targetDirectory only if selectedDirectory is valid:
            setTargetDirectory(selectedDirectory);
         } // if
      } // while
      // Only a cancel or close ends the loop without a directory, and that aborts the whole
      // command.
      if (option != JFileChooser.APPROVE_OPTION)
      {
         throw new CommandAbortedException();
      }
   } // getTargetDirectory()

   /**
    * Set the target directory.
    * @param theTargetDirectory the directory used when getting the output item
    */
   private void setTargetDirectory(File theTargetDirectory)
   {
      targetDirectory = theTargetDirectory;
   } // setTargetDirectory()

   /**
    * Create a new directory.
    * @param directory the directory to create
    * @return true if directory was successfully created
    */
   private boolean createDirectory(File directory)
   {
      // mkdirs also creates missing parent directories; false means nothing usable was created,
      // and the user is told before the chooser reopens.
      boolean retval = directory.mkdirs();

      if (!retval)
      {
         JOptionPaneMultiLine.showConfirmDialog(parent,
               MessageFormat.format(I18n.getInstance().getI18n("FileItemOutputStrategy.CreateDirectoryFailed.message"), directory),
               I18n.getInstance().getI18n("FileItemOutputStrategy.CreateDirectoryFailed.title"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
      } // if

      return retval;
   } // createDirectory()

} // FileItemOutputStrategy
