package net.talvomex.rssp.cas;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.talvomex.rssp.i18n.LocalizedMessage;

import org.apache.log4j.Logger;

/**
 * DESCRIPTION OF FILE CONTENTS
 *
 *	Base class for CA database policies that are loaded from a
 *	policy file together with an accompanying checksum file.
 *
 * @see CASPolicyContainer
 *	
 */
public abstract class CADatabasePolicy extends PolicyLoader 
{
	
	// policy file STATIC_PARAMETER DEFINITIONS
    /**
	 * Index for EventFiltersPolicy etc.
	 */
	public static final int	EventFiltersPolicyType     = 0;
	
    /**
	 * Index for GlobalResponsesPolicy etc.
	 */
	public static final int	GlobalResponsesPolicyType     = 1;
	
    /**
	 * Index for NetworkObjectsPolicy etc.
	 */
	public static final int	NetworkObjectsPolicyType     = 2;

    /**
	 * This value is returned for a checksum
	 * when no checksum exists.
	 */
	public static final long CHECKSUM_ERROR = 0;


	//	refadd for container
	protected CASPolicyContainer	m_casPolicyContainer;

	// the file name to use when saving the particular
	// CA Database Policy.
	protected String m_checksumFileName;
	protected String m_dbPolicyFileName;


	// flags (booleans) for indicating if the particular policystored
	// has been loaded or not.
	protected boolean 		m_isPolicyLoaded;
	
	protected transient Logger trace;
    

	/**
	 * Constructs the Policy object.
	 */
	CADatabasePolicy( CASPolicyContainer policyContainer )
	{
		this.trace = Logger.getLogger("net.talvomex.rssp.cas");
		m_casPolicyContainer	= policyContainer;
		m_isPolicyLoaded = false;
	}


	/**
	 * Load (parse) the XML db policy file from the 
	 * local name to <m_dbPolicyFileName>
	 */
	public void loadPolicy()
		throws PolicyFileAccessException
	{
        // Once a policy is loaded, later calls do nothing until m_isPolicyLoaded is cleared.
        loadPolicy(m_dbPolicyFileName);	
	}

    /**
	 * Load (parse) the XML db policy file from the passed in file,
	 * unless a policy has already been loaded.
	 *
     * @param    policyFileName - the file name of the policy to load.
	 */
	public void loadPolicy( String policyFileName )
		throws PolicyFileAccessException,
		PolicyFileFormatException
	{
        if( !m_isPolicyLoaded )
        {
            super.loadPolicy(policyFileName);
            // Set only after super.loadPolicy returns normally, so a failed load can be retried.
            m_isPolicyLoaded = true;
        }
	}
    

    
    

    /**
	 * Gets the checksum from the checksum file.
     *
     * @return long
     */
    public long getChecksumFromFile()
	{
		// 0 stands for "no checksum", so a file that really contains 0 cannot be told apart from
		// an error.
		long checksum = CHECKSUM_ERROR;

        File checksumFile = new File(m_checksumFileName);
        // check to ensure that the checksum file exists.
		if( checksumFile.exists() )
        {
            try (FileInputStream inStream = new FileInputStream(checksumFile))
			{
				int containerLength = 4096;
				byte[] byteContainer = new byte[containerLength];
				// read in a value (assume checksum for now, but really
				// could also be timestamp or anything else.
				// assume this value is the first entry in the file
                int fileLength = 0;
                int digit = 0;
				// Reading stops at end of file, at a zero byte, or after 4096 bytes. Surrounding
				// whitespace such as a trailing newline is trimmed before parsing.
				while( ( digit = inStream.read() ) > 0 && fileLength < containerLength )
				{
					byteContainer[fileLength] = (byte)digit;
                    fileLength++;
				}
                // Bytes are decoded with the platform default charset, then cut to the bytes
                // actually read.
                String checksumString = new String(byteContainer).substring(0,fileLength).trim();
                // NumberFormatException is not caught here and reaches the caller; for example a
                // file containing "12a" throws.
                checksum = Long.parseLong(checksumString);
            }
			catch(FileNotFoundException e)
			{
                // checksum remains 0
			}
			catch(IOException e1)
			{
                // checksum remains 0
			}
        }

		return checksum;
	}

	/**
	 * Reads the checksum from the checksum file and loads the
	 * db policy file if it exists and a checksum was read.
	 * This checksum value is returned (or 0 if there is
	 * an error).
	 *
	 * @return long
	 */
	public long readChecksumLoadCADatabasePolicy()
	{
		long checksum = getChecksumFromFile();

        // check to ensure that the database policy exists; read
		// it in.  or return 0.
        File dbFile = new File(m_dbPolicyFileName);
		// The policy is loaded only when a checksum was read, so an unreadable checksum file
		// prevents loading even if the policy file exists.
		if( dbFile.exists() && checksum != CHECKSUM_ERROR )
        {
            try
		    {
                loadPolicy(m_dbPolicyFileName);
			}
			catch(Exception e)
			{
				// Any load failure reports 0, the same value as a missing checksum.
				checksum = CHECKSUM_ERROR;
				Object[] args = { m_dbPolicyFileName };
				LocalizedMessage msg = new LocalizedMessage("CAS.LoadXMLException",args);
				trace.error(msg, e);
			}
        }
		else
		{
			// the db file does not exist or no checksum
			// was read -- return checksum to 0.
			checksum = CHECKSUM_ERROR;
		}

		return checksum;
	}
}
