/*
 * Implements FolderSyncTool by sending each operation as a numbered message with a parameter map
 * through a CommandBroker and reading the reply map. getFolderInfo sends the folder key and keeps
 * the token from the reply; getFileAttributes and getFileChunk send that token, so getFolderInfo
 * must run first. setNewFolderKey changes the key and clears the token, while setKey changes only
 * the key.
 */
package net.talvomex.rssp.utils.foldersync;

import java.util.HashMap;
import java.util.Map;

import net.talvomex.rssp.remote.interfaces.CommandBroker;

// =============================================================================
    public
        class FolderSyncToolRmi
            extends FolderSyncTool
// =============================================================================
    {
        /**
         * key selects the remote folder; token is taken from the last getFolderInfo reply and sent
         * with later file requests.
         */
        protected String        key;
        protected String        token;
        protected CommandBroker commandBroker;

    // -------------------------------------------------------------------------
        public
            FolderSyncToolRmi(String key, CommandBroker commandBroker)
    // -------------------------------------------------------------------------
        {
            // No local value is passed to the base class; all work goes through the broker.
            super(null);

            this.key    = key;
            this.token  = null;
            
            this.commandBroker = commandBroker;
        }

    // -------------------------------------------------------------------------
        @Override
        public Map
            getFolderInfo(boolean getCrc)
            throws Exception
    // -------------------------------------------------------------------------
        {
            // Same request with no subfolder.
            return getFolderInfo(getCrc, null);
        }
        
    // -------------------------------------------------------------------------
    	public void
    		setKey(String key)
    // -------------------------------------------------------------------------
    	{
    		// Unlike setNewFolderKey, this keeps the current token.
    		this.key = key;
    	}        

    // -------------------------------------------------------------------------
        @Override
        public Map
    		getFolderInfo(boolean getCrc, String subfolder)
            throws Exception
    // -------------------------------------------------------------------------
        {
            // Message 257 carries the key, the CRC flag and the optional subfolder.
            Integer message = new Integer(257);
            Map parameters = new HashMap();
            parameters.put("tool.key", key);
            parameters.put("tool.get_crc", new Boolean(getCrc));
            parameters.put("tool.subfolder", subfolder);

            Map mapFolderInfo = commandBroker.sendMessage(message, parameters);
            // The token is taken out of the reply, so the returned map holds only the remaining
            // entries.
            this.token        = (String)mapFolderInfo.remove("tool.token");
            
            filterResult(mapFolderInfo);
            
        	return mapFolderInfo;
        }

    // -------------------------------------------------------------------------
        @Override
        public Map
            getFileAttributes(String strPathRelative)
            throws Exception
    // -------------------------------------------------------------------------
        {
            Integer message = new Integer(258);
            Map parameters = new HashMap();
            // Sends the token from the last getFolderInfo; it is null if none has run since
            // construction or setNewFolderKey.
            parameters.put("tool.token", token);
            parameters.put("tool.path", strPathRelative);

            // The broker's reply map is returned as the attribute map.
            return commandBroker.sendMessage(message, parameters);
        }

    // -------------------------------------------------------------------------
        @Override
        public byte[]
            getFileChunk()
            throws Exception
    // -------------------------------------------------------------------------
        {
            Integer message = new Integer(259);
            Map parameters = new HashMap();
            parameters.put("tool.token", token);
            
            // The reply replaces the request map; the chunk bytes come from its "tool.chunk"
            // entry.
            parameters = commandBroker.sendMessage(message, parameters);

            byte[] chunk = (byte[])parameters.get("tool.chunk");
        	return chunk;
        }
        
    // -------------------------------------------------------------------------
        @Override
        public void
            setNewFolderKey(String serverKey)
    // -------------------------------------------------------------------------
        {
			key = serverKey;
			// Clearing the token forces a new getFolderInfo before file requests carry a token
			// again.
			token = null;
        }

    // -------------------------------------------------------------------------
        @Override
        public String
            getFolderKey()
    // -------------------------------------------------------------------------
        {
           return key;
        }

    }
