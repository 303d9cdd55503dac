package net.talvomex.rssp.console.repository;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import net.talvomex.command.CommandTemplate;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.util.FileUtil;

/**
 * Create or update a BinaryData set
 * 
 * Inputs:
 * 		INKEY_MAP_BINARY_DATA_TO_FILE 	(Map of BinaryData to File)
 */
public class UploadBinaryDataCommand extends CommandTemplate
{
	public static final String INKEY_MAP_BINARY_DATA_TO_FILE = "UploadBinaryDataCommand.Map.BinaryData.File";
	
	protected TabContext context;
	
	public UploadBinaryDataCommand(TabContext aContext)
	{
		context = aContext;
	}
	
	
	/*
	 * Create or update the BinaryData with a file.
	 */ 
	public void execute(Map session) throws Exception
	{
		Map mapBinaryDataToFile = (Map)session.get(INKEY_MAP_BINARY_DATA_TO_FILE);
		Iterator iterator = mapBinaryDataToFile.keySet().iterator();
		while (iterator.hasNext())
		{
			BinaryData binaryData = (BinaryData)iterator.next();
			File file = (File)mapBinaryDataToFile.get(binaryData);
			
			// set the binary data contents
			byte[] fileContents = FileUtil.readFile(file);
			binaryData.setContent(fileContents);
			
			// An unset id means the object has never been persisted, so it is created and given
			// its new id; otherwise it is updated in place.
			if (binaryData.getBinaryDataId() == BinaryData.UNSET_ID)
			{
				// create new binary data object					
				int binaryDataId = context.createBinaryData(binaryData);
				// The id is written back to the object in the map, so running the command again
				// updates it instead of creating it a second time.
				binaryData.setBinaryDataId(binaryDataId);				
			}
			else
			{
				// update existing binary data object
				context.updateBinaryData(binaryData);
			}				
		}
	}
}
