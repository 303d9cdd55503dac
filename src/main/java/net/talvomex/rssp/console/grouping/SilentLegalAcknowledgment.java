package net.talvomex.rssp.console.grouping;

import java.awt.Component;
import java.io.Serializable;

/**
 * This LegalAcknowledgement mechanism just goes along with things.
 * 
 *
 */
public class SilentLegalAcknowledgment
	implements LegalAcknowledgment, Serializable
	{
	public boolean acknowledge(Component parent)
		{
		// Always accepts, without asking the user.
		return true;
		}
	}
