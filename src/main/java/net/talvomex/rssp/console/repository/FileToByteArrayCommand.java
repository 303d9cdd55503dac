package net.talvomex.rssp.console.repository;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import net.talvomex.command.CommandTemplate;
import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.exceptions.FileOperationException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.util.FileUtil;

/**
 * Commands to read a file into a byte array, and delete the file if specified.
 */
public class FileToByteArrayCommand
   extends CommandTemplate
{
   /** The key to the value that contains the file to read. Must be a <code>File</code> object   */
   public static final String INKEY_FILE_TO_READ = "FileToByteArrayCommand.FileToRead";
   /** The key to the value where this commands places the results of the command. The value is a <code>ByteArray</code> object   */
   public static final String OUTKEY_FILE_CONTENTS = "FileToByteArrayCommand.FileContents";

	/**
	 * Deleting after reading is the default unless the constructor says otherwise.
	 */
	private boolean deleteSourceFileFlag = true;

	/**
    * Constructor.
    * @param aDeleteSourceFileFlag if true, the file specified by the session key <code>INKEY_FILE_TO_READ</code> will be deleted after it's been read
    */
   public FileToByteArrayCommand(boolean aDeleteSourceFileFlag)
   {
		deleteSourceFileFlag = aDeleteSourceFileFlag;
	} // FileToByteArrayCommand()	

   /*
    * @see net.talvomex.command.Command#execute(java.util.Map)
    */
   public void execute(Map session) throws Exception
   {
      // The session must hold a File under INKEY_FILE_TO_READ; a missing entry gives null here.
      File fileToRead = (File)session.get(INKEY_FILE_TO_READ);

      try
      {
		   // The contents are stored before any delete, so the data is kept in the session even if
		   // deletion fails.
		   session.put(OUTKEY_FILE_CONTENTS, new ByteArray(FileUtil.readFile(fileToRead)));

		   if (deleteSourceFileFlag)
		   {
			   // The boolean result of delete is ignored; a file that cannot be deleted does not
			   // fail the command.
			   fileToRead.delete();
		   } // if

      }
      catch (IOException e)
      {
         // Read failures are rewrapped with the absolute path so the localized message can name
         // the file.
         Object[] errorFormatArgs = {fileToRead.getAbsolutePath()};
         throw new FileOperationException(new LocalizedMessage("FileException.ErrorReadingFile", errorFormatArgs), e);
      }
	} // execute()

} // FileToByteArrayCommand
