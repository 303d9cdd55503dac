/*
 * Reads and edits a text policy file whose lines take the form "key = value;", and turns it into a
 * Policy or Response repository item. Key values are read through IdsPolicyParser and written by
 * rewriting the whole file line by line in setPolicyKeyValue, which every setter, rename and copy
 * step goes through. The fPolicy field is the shared state: createNewPolicy and renamePolicy point
 * it at the new file, so every later call works on that file. File-system write protection is
 * lifted by setFileReadOnly before edits; the separate templateLock key is what isPolicyReadOnly
 * reports.
 */
package net.talvomex.rssp.entity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Iterator;

import net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.util.FileUtil;

public class LegacyPolicy
{
	/**
	 * The policy file every method reads and rewrites; it is replaced after a successful copy or
	 * rename.
	 */
	private File fPolicy; 
	/**
	 * Sensors searched in iteration order by getPolicyInfo to decide whether the template type is
	 * a policy or a response.
	 */
	private Collection sensors;
	
	/**
	 * Keeps the path as given, which may be relative; a missing path or a directory is rejected
	 * with an IOException.
	 */
	public LegacyPolicy(String policyFile, Collection sensors) throws IOException
	{
		this.sensors = sensors;
		fPolicy = new File(policyFile);
		if (!fPolicy.isFile())
		{
			throw new IOException("Specified policy file does not exist or is not a file.");
		}
	}
	
	public LegacyPolicy(File file, Collection sensors) throws IOException
	{
		this.sensors = sensors;
		if (!file.isFile())
		{
			throw new IOException("Specified policy file does not exist or is not a file.");
		}
		// Unlike the String constructor, this one stores the absolute path.
		fPolicy = new File(file.getAbsolutePath());
	}

	/**
	 * Copies the current policy file to the given path, unlocks the copy
	 * and names it after its file name without the extension.
	 * 
	 * @param strNewPolicyPath path of the new policy file
	 * @return true if all steps succeeded
	 * @throws IOException 
	 */
	public boolean createNewPolicy(String strNewPolicyPath) throws IOException
	{
		File newPolicy = new File(strNewPolicyPath);
		if( copyFile(fPolicy, newPolicy) )
		{
			// fPolicy moves to the copy before the key edits, so the source file is never changed;
			// if a later step fails, fPolicy still points at the copy.
			fPolicy = new File(newPolicy.getAbsolutePath());
			if( setPolicyReadOnly(false) )
			{
				String strNameOnly = stripPolicyExtension(fPolicy.getName());
				if( setPolicyName(strNameOnly) )
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Cuts at the first ".policy", so "Default.policy" gives "Default" and "a.policy.bak" gives
	 * "a"; a name starting with ".policy" (index 0) is returned unchanged.
	 */
	public static String stripPolicyExtension(String strWithExtension)
	{
		int iPos = strWithExtension.indexOf(".policy");
		if (iPos > 0)
		{
			return strWithExtension.substring(0, iPos);
		}
		return strWithExtension;
	}
	
	public boolean renamePolicy(String strNewPolicyName) throws IOException
	{
		if( setPolicyKeyValue( "templatename", strNewPolicyName) )
		{
			String strNewName = fPolicy.getParent();
			// The new path joins the parent folder and the name with a backslash separator, then
			// adds ".policy".
			if( !strNewName.endsWith("\\") )
			{
				strNewName += "\\";
			}
			strNewName += strNewPolicyName;
			strNewName += ".policy";
			File newFile = new File(strNewName);
			// Write protection is lifted before the rename and restored afterwards by
			// setPolicyReadOnly(true), which writes templateLock = 1 into the renamed file.
			boolean bReadOnly = isFileReadOnly(fPolicy);
			if( bReadOnly )
			{
				setFileReadOnly(fPolicy, false);
			}
			if( fPolicy.renameTo(newFile) )
			{
				fPolicy = new File(strNewName);
				if( bReadOnly )
				{
					setPolicyReadOnly(true);
				}
				return true;
			}
		}
		return false;
	}
	
	public boolean setPolicyName(String strNewPolicyName) throws IOException
	{
		return setPolicyKeyValue("templatename", strNewPolicyName);
	}
	
	public boolean isPolicyReadOnly() throws InvalidRepositoryItemException
	{
		try
		{
			// A file that cannot be opened is reported on stderr and counts as not read-only.
			return IdsPolicyParser.isPolicyReadOnly(new FileReader(fPolicy));
		}
		catch(FileNotFoundException fnfe)
		{
			System.err.println("Policy file not found: " + fPolicy.getName());
		}
		catch(InvalidRepositoryItemException ire)
		{
			final LocalizedMessage msg = new LocalizedMessage("InvalidRepositoryItemException.MissingKey", fPolicy.getName(), "templateLock");
			throw new InvalidRepositoryItemException(msg);
		}
		return false;
	}
	
	public boolean setPolicyReadOnly(boolean bReadOnly) throws IOException
	{
		return setPolicyKeyValue("templateLock", bReadOnly ? "1" : "0");
	}
	
	public RepositoryItem getPolicyInfo() throws InvalidRepositoryItemException
	{
		RepositoryItem item = null;
		
		// All three keys are required; a missing one throws with a message naming that key.
		String sName = getPolicyKeyValue("templatename");
		if( sName == null)
		{
			final LocalizedMessage msg = new LocalizedMessage("InvalidRepositoryItemException.MissingKey", fPolicy.getName(), "templatename");
			throw new InvalidRepositoryItemException(msg);
			
		}
		String sType = getPolicyKeyValue("templatetype");
		if( sType == null)
		{
			final LocalizedMessage msg = new LocalizedMessage("InvalidRepositoryItemException.MissingKey", fPolicy.getName(), "templatetype");
			throw new InvalidRepositoryItemException(msg);
			
		}
		String sVersion = getPolicyKeyValue("PolicyVersion");
		if( sVersion == null)
		{
			final LocalizedMessage msg = new LocalizedMessage("InvalidRepositoryItemException.MissingKey", fPolicy.getName(), "PolicyVersion");
			throw new InvalidRepositoryItemException(msg);
			
		}

		for (Iterator iterator = sensors.iterator(); iterator.hasNext();) 
		{
			Sensor sensor = (Sensor) iterator.next();
			// For each sensor the policy template types are checked before the response types, and
			// the first match ends the search.
			if( sensor.getPolicyTemplateTypes().contains( sType ) )
			{
				item = new Policy(sensor);
				item.setName(sName);
				item.setFormatVersion(sVersion);
				break;
			}
			if( sensor.getResponseTemplateTypes().contains( sType ) )
			{
				item = new Response(sensor);
				item.setName(sName);
				item.setFormatVersion(sVersion);
				break;
			}
		}
		// no sensor knows this template type, so the file is not a valid repository item
		if( item == null)
		{
			final LocalizedMessage msg = new LocalizedMessage("InvalidRepositoryItemException.MissingKey", fPolicy.getName(), "templatetype");
			throw new InvalidRepositoryItemException(msg);
		}
		
		// The canned flag comes from the templateLock key, not from the file's write protection.
		item.setCanned( isPolicyReadOnly() );
		
		return item;
	}
	
	public String getPolicyKeyValue(String strPolicyKeyName)
	{
		try
		{
			// Returns null when the file cannot be opened.
			return IdsPolicyParser.getPolicyKeyValue(strPolicyKeyName, new FileReader(fPolicy));
		}
		catch(FileNotFoundException fnfe)
		{
			System.err.println("Policy file not found: " + fPolicy.getName());
		}
		return null;
	}
	
	public boolean setPolicyKeyValue(String strPolicyKeyName, String strPolicyKeyValue) throws IOException
	{
		// Write protection is recorded first so it can be restored at the end.
		boolean isReadOnly = !fPolicy.canWrite();
		
		setFileReadOnly(fPolicy, false);
		
		// The whole file is read into memory before the FileWriter opens it, because opening the
		// writer truncates the file.
		byte[] fileContents = FileUtil.readFile(fPolicy);
		
		BufferedReader inFile = new BufferedReader( new InputStreamReader(new ByteArrayInputStream(fileContents) ));
		BufferedWriter outFile = new BufferedWriter(new FileWriter( fPolicy ));
		
		String inLine = null;
		
		try
		{
			while( (inLine = inFile.readLine()) != null)
			{
				// This is a prefix match, so every line starting with the key name is rewritten,
				// including longer keys that share that prefix.
				if (inLine.startsWith(strPolicyKeyName))
				{
					int iPos = inLine.indexOf('=');
					if (iPos == -1)
					{
						System.err.println("Invalid policy format occurred.");
						// A matching line without '=' holds no value: it is written back as it is,
						// and the lines after it are still copied.
						outFile.write(inLine);
						outFile.newLine();
						continue;
					}
					// Keeps the line up to the second character after '='; for "name = Old;" with
					// '=' at index 5, the first 8 characters "name = O" are kept and then the new
					// value and ";" are appended.
					iPos += 3;
					inLine = inLine.substring(0, iPos);
					inLine += strPolicyKeyValue;
					inLine += ";";
				}
				outFile.write(inLine);
				outFile.newLine();
			}
			inFile.close();
			outFile.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			System.err.println("Error reading file: " + fPolicy.getName());
			return false;
		}
		if( isReadOnly )
		{
			fPolicy.setReadOnly();
		}
		return true;
	}
	
	public static boolean isFileReadOnly(String strFilePath)
	{
		File file = new File(strFilePath);
		return isFileReadOnly(file);
	}
	
	public static boolean isFileReadOnly(File file)
	{
		return !file.canWrite();
	}
	
	/**
	 * Locking uses File.setReadOnly; unlocking copies the file to "<path>_temp", deletes the
	 * original and renames the copy back, so the recreated file is writable.
	 */
	public static boolean setFileReadOnly(File file, boolean bReadOnly)
	{
		if( bReadOnly )
		{
			return file.setReadOnly();
		}
		// File needs to be temporarily unlocked
		File tempFile = new File(file.getAbsolutePath() + "_temp");
		if( copyFile( file, tempFile) )
		{
			if( file.delete() )
			{
				if( tempFile.renameTo(file.getAbsoluteFile()) )
				{
					file = new File(file.getAbsolutePath());
					return true;
				}
			}
		}
		return false;		
	}
	
	public static boolean deleteFile(File file)
	{
		// Write protection is lifted first so the delete can succeed.
		if( !file.canWrite() )
		{
			setFileReadOnly(file, false);
		}
		return file.delete();
	}
	
	/**
	 * Copies in 512-byte blocks, overwriting destfile; it returns true only when the whole copy
	 * finished, while any open or I/O failure is printed and gives false.
	 */
	public static boolean copyFile(File srcfile, File destfile)
	{
		boolean bSuccess = false;
		byte[] bytearray = new byte[512];
		int len=0;
		FileInputStream input = null;
		FileOutputStream output = null;
		try
		{
			input = new FileInputStream(srcfile);
			output = new FileOutputStream(destfile);
			while( (len = input.read(bytearray)) != -1 )
			{
				output.write(bytearray, 0, len);
			}
			bSuccess = true;
		}
		catch(FileNotFoundException exc)
		{
			exc.printStackTrace();
		}
		catch(SecurityException exc)
		{
			exc.printStackTrace();
		}
		catch(IOException exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			try
			{
				if(input != null) input.close();
				if(output != null) output.close();
			}
			catch(IOException exc)
			{}
		}
		return bSuccess;
	}
	
	public static void main(String[] args) 
	{
	}

}
