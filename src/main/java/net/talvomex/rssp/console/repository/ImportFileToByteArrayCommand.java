package net.talvomex.rssp.console.repository;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.talvomex.command.CommandTemplate;
import net.talvomex.policy.CmlPolicy;
import net.talvomex.policy.PolicyParseException;
import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.Scanner6Policy;
import net.talvomex.rssp.entity.exceptions.FileOperationException;
import net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.util.FileUtil;

/**
 * A command that reads a file from disk and creates a new set of <code>ByteArray</code> entities to be used by a repository for it's editor. All item-specific processing is performed, such as the Scanner 6.0 processing required to fix Scanner 6.0 policies from disk.
 */
public class ImportFileToByteArrayCommand
   extends CommandTemplate
{
   /** The key to the map of file-item pairs of type <code>RepositoryItem</code>. The <code>File</code> element must be the path to the file to discover and import. The item attached to the <i>key</i> must be a binding to the <code>RepositoryItem</code> object that has the criteria by which <code>File</code>s are determined to be accepted or excluded.   */
   public static final String INKEY_ITEMFILE_MAP = "ImportFileToByteArrayCommand.ItemFileMap";

   /** The key to the map of <code>ByteArray</code>-item pairs linked to the <code>RepositoryItem</code>S it was created from */
   public static final String OUTKEY_BYTEARRAYITEM_MAP = "ImportFileToByteArrayCommand.ByteArrayItemMap";
   
	/* 
    * @see net.talvomex.command.Command#execute(java.util.Map)
    */
   public void execute(Map session) throws Exception
   {
      // get the map of files to import, each bound to its item
      Map itemFileMap = (Map)session.get(INKEY_ITEMFILE_MAP);

      // go through the list and import each file
      Map byteArrayItemMap = new HashMap(itemFileMap.size());
      
      // Each file key maps to the item that decides how its contents are processed.
      for (Iterator it = itemFileMap.keySet().iterator(); it.hasNext(); ) 
      {
         File file = (File)it.next();
         RepositoryItem item = (RepositoryItem)itemFileMap.get(file);
         // add the file data to the map bound to the item:
         byteArrayItemMap.put(new ByteArray(readFile(item, file)), item);
      } // for
      
      // now store the map of item-to-file pairs and return
      session.put(OUTKEY_BYTEARRAYITEM_MAP, byteArrayItemMap);
   } // execute()

   // reads the file into the array
   private byte[] readFile(RepositoryItem item, File file) throws InvalidRepositoryItemException, FileOperationException
   {
      try
      {
         byte[] fileContents = FileUtil.readFile(file);
         
         // see which type of file we have so that we can "fix" it:
         if (item.getEditorKey().equals("InternetScannerEditor"))
         { // we have a scanner policy:
            Scanner6Policy policy = new Scanner6Policy(fileContents);
            // The canned flag is cleared so the imported policy stays editable.
            policy.setCanned(false); // Marking a policy as canned makes it "read-only", and we want to allow editing.
            return policy.getContents(); // now fixed
         } 
         else if (item.getEditorKey().equals("CommonPolicyEditor"))
         { // we have a xml policy:
            
            /* Reading the policy from a byte array stream loses the file name, so the name of the policy is reset from the file name.
             */
            try {
               CmlPolicy policy = new CmlPolicy(new ByteArrayInputStream(fileContents));
               // Parsing from a byte stream loses the file name, so the policy name is taken from
               // the file name without standard extensions.
               policy.setName(RepositoryItem.removeStandardExtensions(file.getName()));
               ByteArrayOutputStream outStream = new ByteArrayOutputStream();
               policy.write(outStream);
               return outStream.toByteArray();
            } catch (PolicyParseException e) {
               // ignored intentionally
            } // catch
         } // if
      
         // Other editor types, and XML policies that fail to parse, are imported as the raw file
         // bytes.
         return fileContents;
      }
      catch (IOException e)
      {
         Object[] errorFormatArgs = {file.getAbsolutePath()};
         // Read errors are reported with the write error message key, naming the file.
         throw new FileOperationException(new LocalizedMessage("FileException.ErrorWritingFile", errorFormatArgs), e);
      }
   } // readFile()

} // ImportFileToByteArrayCommand
