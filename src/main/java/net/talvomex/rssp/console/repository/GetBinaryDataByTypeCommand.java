package net.talvomex.rssp.console.repository;

import java.util.List;
import java.util.Map;

import net.talvomex.command.CommandTemplate;
import net.talvomex.rssp.console.TabContext;

/**
 * Command that loads the binary data items of one numeric type from the context into the session
 * list.
 */
public class GetBinaryDataByTypeCommand
	extends CommandTemplate
{

	/** The key to the list of items returned by the command. the list is of type java.util.List and the contents are of type RepositoryItemInterface */
	public static final String OUTKEY_LIST_BINARY_DATA = "GetBinaryDataByTypeCommand.Out.List.BinaryData";
    
   protected int       binaryDataType;
   protected TabContext context;  // TODO refactor to get specific types of connection instead of the context

   public GetBinaryDataByTypeCommand (TabContext context, int binaryDataType)
   {
      this.context        = context;
      this.binaryDataType = binaryDataType;
   } // GetBinaryDataByTypeCommand()	
	
	/* (non-Javadoc)
	 * @see net.talvomex.command.Command#execute(java.util.Map)
	 */
	public void execute(Map session) throws Exception
	{
      // The list is stored under OUTKEY_LIST_BINARY_DATA exactly as the context returns it.
      List itemList = context.getBinaryDataByType(binaryDataType);

      // store the list of items in the map 
      session.put(OUTKEY_LIST_BINARY_DATA, itemList);

	} // execute()

} // GetBinaryDataByTypeCommand
