package net.talvomex.rssp.entity;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import net.talvomex.rssp.utils.FileContentsReader;

/*
 * Carries the legal acknowledgment message and whether it must be accepted.
 */
public class LegalAcknowledgmentData implements Serializable
{
	public boolean requireAcceptance;
	public String message;
	
	private static final long serialVersionUID = 2693679052913988248L;

	public LegalAcknowledgmentData(String message)
	{
		this(false, message);
	}

	public LegalAcknowledgmentData(boolean requireAcceptance, String message)
	{
		this.requireAcceptance = requireAcceptance;
		this.message = message;
	}
	
	/**
	 * Creates a new LegalAcknowledgmentData object with the message set to 
	 * the contents of a file, or to null if no filename is given.
	 */
	public static LegalAcknowledgmentData createLegalAcknowledgmentDataFromFile(boolean requireAcceptance, String filename) throws IOException
	{
		//check for null filename
		if (filename == null)
		{
			return new LegalAcknowledgmentData(requireAcceptance, null);
		}
		else
		{
			// The bytes are decoded with the platform default charset.
			return new LegalAcknowledgmentData(requireAcceptance, new String(FileContentsReader.getBytes(new File(filename))));
		}
	}

	public boolean hasContent()
	{
		return message != null;
	}
}
