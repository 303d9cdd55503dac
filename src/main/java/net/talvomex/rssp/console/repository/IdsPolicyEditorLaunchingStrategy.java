package net.talvomex.rssp.console.repository;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.constants.BinaryDataConstants;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.Sensor;

/**
 * Defines behavior of launching the IDS Policy Editor.
 */
public class IdsPolicyEditorLaunchingStrategy
  extends EditorLaunchingStrategy
  implements RepositoryItemEditorLaunchingStrategy
{

   /**
    * @param context the context containing the item to edit.
    */
   public IdsPolicyEditorLaunchingStrategy(TabContext context) 
   {
      super(context);
   } // IdsPolicyEditorLaunchingStrategy()

   /*
    * @see net.talvomex.rssp.console.repository.RepositoryItemEditorLaunchingStrategy#launchEditor(java.awt.Component, net.talvomex.rssp.entity.RepositoryItem, java.io.File)
    */
   public boolean launchEditor(Component parent, RepositoryItem item, File file)
   {
      // Builds the argument array for the editor and starts it through the shared launcher.
      return super.launchEditorProcess(getEditorCmdLine(item, file), file, parent);
   } // launchEditor()

   /*
    * @see net.talvomex.rssp.console.repository.ItemEditorStrategy#getEditorKey()
    */
   public String getEditorKey()
   {
      return "IdsPolicyEditor";
   } // getEditorKey()

   /**
    * Get the command line to execute the desired editor. 
    * @param item the item to use.
    * @param file the file associated with the item.
    * @return a command line that can be used to launch the policy editor.
    */
   protected String[] getEditorCmdLine(RepositoryItem item, File file)
   {
      ArrayList commands = new ArrayList();
      String editorPath = getEditorPath();

      // With no editor path configured the array is empty and no arguments are added.
      if (editorPath != null)
      {
         commands.add(editorPath);
         // TODO may want to move these getFoo() calls to the item, AND out of this strategy...just pass the file?
         Sensor itemSensorType = (Sensor)item.getRole();

         // add the commands:
         
         // add the policy:
         commands.add("-p");
         // Paths are wrapped in double quotes so that paths with spaces stay one argument.
         commands.add("\"" + file.getAbsolutePath() + "\"");

         // add the sensor type:
         commands.add("-s");
         // The -s value comes from the sensor role of the item, which must be a Sensor.
         commands.add(itemSensorType.getIdsPolicyType());

         // add the ADF, if it exists:
         File globalResponseFile = context.getSiteProtectorRepository().getBinaryDataTypeFile(BinaryDataConstants.GLOBAL_RESPONSE_FILE);
            
         // The global response file for binary data type 4 is passed with -a only if it exists on
         // disk.
         if (globalResponseFile.exists())
         {
            commands.add("-a");
            commands.add("\"" + globalResponseFile.getAbsolutePath() + "\"");
         } // if

         // add the group file, if it exists:
         File groupFile = getGroupFile(itemSensorType);

         // The group file is optional: it is skipped when the sensor has none configured or the
         // file is absent.
         if (groupFile != null && groupFile.exists())
         {
            commands.add("-g");
            commands.add("\"" + groupFile.getAbsolutePath() + "\"");
         } // if

         // if desired, set read-only:
         if (item.isCanned())
         {
            // Canned items open read-only with -v.
            commands.add("-v");
         } // if
      } // if

      // The list is copied into a String array, the form the launcher takes.
      String[] retCommands = new String[commands.size()];

      for (int i = 0; i < commands.size(); i++)
      { // copy elements to array
         retCommands[i] = (String)commands.get(i);
      } // for

      return retCommands;
   } // getEditorCmdLine()
   
   /**
    * Get the group file.
    * @param itemSensorType the type of sensor used to determine the group file
    * @return either the file representing the group file indicated in the 
    * configuration, or null if the sensor has no group file configured. 
    */
   private File getGroupFile(Sensor itemSensorType)
   {
      File supportFilesDir = context.getSiteProtectorRepository().getSupportFilesDirectory();
      String groupFileName = context.getConfig(itemSensorType.getGroupFileConfig());
      
      // The configured name is resolved against the support-files directory; a null config means
      // no group file.
      if (groupFileName != null)
      { // the file parameter is either the group file or parent file, both stored in support-files:
         return new File(supportFilesDir, groupFileName);
      } // if

      return null;
   } // getGroupFile()

} // IdsPolicyEditorLaunchingStrategy
