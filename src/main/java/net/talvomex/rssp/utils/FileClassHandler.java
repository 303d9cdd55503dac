package net.talvomex.rssp.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.talvomex.rssp.utils.test.FileReaper;

public class FileClassHandler
{
	/**
	 *  Write the file defined by the FileClass to disk
	 */ 
	public static void write(FileClass file) throws IOException
	{
		String fileName = file.getFileName();
		byte[] fileContents = file.getBytes();
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fileName));
		out.write(fileContents);
		out.close();
	}
	
	/**
	 *  Delete a file defined by the FileClass
	 */
	public static void delete(FileClass file) throws IOException
	{
		// Deletion is delegated to FileReaper, which runs synchronously on this thread.
		String fileName = file.getFileName();
		File thisFile = new File(fileName);
		FileReaper reaper = new FileReaper ( thisFile );
		reaper.run();
	}
}
