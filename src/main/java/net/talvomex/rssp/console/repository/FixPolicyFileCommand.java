package net.talvomex.rssp.console.repository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;

import net.talvomex.command.CommandTemplate;
import net.talvomex.policy.CmlPolicy;
import net.talvomex.policy.PolicyParseException;
import net.talvomex.rssp.entity.LegacyPolicy;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.Scanner6Policy;
import net.talvomex.rssp.entity.exceptions.FileOperationException;
import net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.util.FileUtil;

/**
 * A command that fixes a downloaded policy file in place.
 */
public class FixPolicyFileCommand
   extends CommandTemplate
{
   /** The key to the value that contains the file that is to be fixed. Must be a <code>java.io.File</code> object  <i>Default:</i>None */
   public static final String INKEY_DOWNLOAD_FILE = "FixPolicyFileCommand.DownloadFile";

   // commands take an item so that we know what type of item we are dealing with.
   private RepositoryItem item;
   /**
    * Legacy policies are parsed against these sensors so the policy can name its contents.
    */
   private Collection sensors; // must be able to simulate policy parsing so that the policy can internally name the contents appropriately.

   /**
    * Construct an instance of this command for the type of item represented by the given repository item with the given set of sensors.
    * @param item the repository item the file belongs to
    * @param sensors used so that policies can be parsed so that the policy can internally name the contents appropriately.
    */
   public FixPolicyFileCommand(RepositoryItem item, Collection sensors)
   {
      this.item = item;
      this.sensors = sensors;
   } // FixPolicyFileCommand() 

   /*
    * @see net.talvomex.command.Command#execute(java.util.Map)
    */
   public void execute(Map session) throws Exception
   {
      // The session must hold a File under INKEY_DOWNLOAD_FILE; the file is rewritten in place.
      File fileToFix = (File)session.get(INKEY_DOWNLOAD_FILE);
      
      try
      {
         fixFile(fileToFix);
      }
      catch (IOException ioe)
      {
         Object[] errorFormatArgs = {fileToFix.getAbsolutePath()};
         // Any I/O error while fixing is reported as a write error for this file.
         throw new FileOperationException(new LocalizedMessage("FileException.ErrorWritingFile", errorFormatArgs), ioe);
      }
   } // execute()
   
   // Fix the given file
   private void fixFile(File fileToFix) throws IOException, InvalidRepositoryItemException
   {
      // first use the name of the item (without the extension) as the name for the policy:
      String fileName = item.getName();
      // The policy name is the item name up to its last dot, for example "Default.pol" gives
      // "Default". A name without a dot makes lastIndexOf return -1 and substring throw.
      int nameEnd = fileName.lastIndexOf('.');
      String policyName = fileName.substring(0, nameEnd);

      // Parse the file according to the editor type:
      if (item.getEditorKey().equals("IdsPolicyEditor") || item.getEditorKey().equals("IdsResponseEditor"))
      {
         // For legacy policies, parsing with the sensors and setting read-only and name happen on
         // the object only; nothing is written back to the file here.
         LegacyPolicy originalPolicy = new LegacyPolicy(fileToFix, sensors);
         originalPolicy.setPolicyReadOnly(item.isCanned());
         originalPolicy.setPolicyName(policyName);
      } // if
      else if (item.getEditorKey().equals("InternetScannerEditor"))
      {
         Scanner6Policy policy = new Scanner6Policy(FileUtil.readFile(fileToFix));
         // The canned flag comes from the repository item, not from the file, and the fixed
         // contents then overwrite the file.
         policy.setCanned(item.isCanned()); // need to use the item to initialize canned flag
         FileUtil.writeFile(fileToFix, policy.getContents());
      } 
      else if (item.getEditorKey().equals("CommonPolicyEditor"))
      {
         CmlPolicy policy = null;
         
         try
         {
            policy = new CmlPolicy(fileToFix);
            policy.setName(policyName);
            // The file is only opened for writing after parsing succeeds, so a parse error leaves
            // the original file untouched.
            OutputStream output  = new FileOutputStream(fileToFix);
            policy.write(output);
            output.close();
         }
         catch (PolicyParseException ppe)
         {
            // A parse failure means the file is not a valid item of this type, so it is reported
            // as an invalid repository item.
            throw new InvalidRepositoryItemException(null, ppe);
         } // catch
      } // else if
   } // fixFile() 

} // FixPolicyFileCommand
