package net.talvomex.rssp.console.repository;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.constants.BinaryDataConstants;
import net.talvomex.rssp.entity.RepositoryItem;

/**
 * Defines behavior of launching the IDS Response Editor.
 */
public class IdsResponseEditorLaunchingStrategy
  extends EditorLaunchingStrategy
  implements RepositoryItemEditorLaunchingStrategy
{
   /**
    * @param context the context containing the item to edit.
    */
   public IdsResponseEditorLaunchingStrategy(TabContext context) 
   {
      super(context);
   } // IdsResponseEditorLaunchingStrategy()	
	

   /*
    * @see net.talvomex.rssp.console.repository.RepositoryItemEditorLaunchingStrategy#launchEditor(java.awt.Component, net.talvomex.rssp.entity.RepositoryItem, java.io.File)
    */
   public boolean launchEditor(Component parent, RepositoryItem item, File file)
   {
      // Builds the argument array for the response editor and starts it through the shared
      // launcher.
      return super.launchEditorProcess(getEditorCmdLine(item, file), file, parent);
   } // launchEditor()

   /*
    * @see net.talvomex.rssp.console.repository.ItemEditorStrategy#getEditorKey()
    */
   public String getEditorKey()
   {
      return "IdsResponseEditor";
   } // getEditorKey()

   /**
    * Get the command line to execute the desired editor. 
    * @param item the item to use.
    * @param file the file associated with the item.
    * @return a command line that can be used to launch the response editor.
    */
   protected String[] getEditorCmdLine(RepositoryItem item, File file)
   {
      ArrayList commands = new ArrayList();
      String editorPath = getEditorPath();

      // With no editor path configured the array is empty.
      if (editorPath != null)
      {
         commands.add(editorPath);

         // add the commands:
         
         // add the response:
         commands.add("-r");
         // The response file path is quoted so spaces do not split it.
         commands.add("\"" + file.getAbsolutePath() + "\"");

         // add the ADF, if it exists:
         File globalResponseFile = context.getSiteProtectorRepository().getBinaryDataTypeFile(BinaryDataConstants.GLOBAL_RESPONSE_FILE);
            
         // Here the global response file for type 4 is passed with -g, only if it exists.
         if (globalResponseFile.exists())
         {
            commands.add("-g");
            commands.add("\"" + globalResponseFile.getAbsolutePath() + "\"");
         } // if

         // if desired, set read-only:
         if (item.isCanned())
         {
            // Canned items open read-only with -v.
            commands.add("-v");
         } // if
      } // if

      // The list is copied into a String array for the launcher.
      String[] retCommands = new String[commands.size()];

      for (int i = 0; i < commands.size(); i++)
      { // copy elements to array
         retCommands[i] = (String)commands.get(i);
      } // for

      return retCommands;
   } // getEditorCmdLine()
} // IdsResponseEditorLaunchingStrategy
