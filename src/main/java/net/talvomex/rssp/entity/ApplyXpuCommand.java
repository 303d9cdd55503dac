/*
 * Command that holds its arguments as a JDOM document, read and written through
 * GenericCommandArguments under an Arguments element. The constructors start from an empty
 * document when no arguments are given and deserialize them otherwise. Each setter edits one entry
 * of the document, then serializes the whole document back into the parent's arguments so the two
 * copies match.
 */
package net.talvomex.rssp.entity;

import java.util.List;

import net.talvomex.rssp.console.commandjob.operators.ApplyXpuCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.server.ApplyXpuCommandProcessorDbImpl;
import net.talvomex.rssp.server.CommandProcessor;
import net.talvomex.rssp.server.ServiceFacade;

import org.jdom.Document;

public class ApplyXpuCommand extends GenericCommand {
	private Document    document;
	
	public final static String  ARGUMENTS                   = "Arguments";
	public final static String  XPU_TYPE                    = "XpuType";
	public final static String  AUTH_CLEAR                  = "Config";
	public final static String  AUTH_CRYPT                  = "Add";
	
	public ApplyXpuCommand( List sensorList, CommandSchedule aSchedule, String arguments )
		throws UnsupportedCommandException
	{
		super( CommandConstants.XPRESSUPDATE, "CommandJobObjectRenderer.xpu", sensorList, aSchedule );
		// A null argument string gives a fresh empty arguments document, with no parse attempt.
		document = arguments == null ? GenericCommandArguments.createArgumentsDocument(): deserializeArguments( arguments );
	}
	
	public ApplyXpuCommand( Group aServerList, Sensor typeOfSensor, CommandSchedule aSchedule, String arguments ) 
		throws UnsupportedCommandException
	{
		super( CommandConstants.XPRESSUPDATE, "CommandJobObjectRenderer.xpu", aServerList, typeOfSensor, aSchedule );
		
		document = arguments == null ? GenericCommandArguments.createArgumentsDocument(): deserializeArguments( arguments );
	}
	
	public String getActionName() { return "iss.menu.action.applyXpu"; }
	
	
	/**
	 * If the string does not deserialize into a document, it is kept as the plain XpuType value of
	 * a new document, so a bare type string is also accepted.
	 */
	public Document deserializeArguments( String arguments )
	{
		Document    doc;
		
		doc = GenericCommandArguments.deserializeDocument( arguments );
		if ( doc == null ) {
			doc = GenericCommandArguments.createArgumentsDocument();
			GenericCommandArguments.setDocumentArgument( doc, ARGUMENTS, XPU_TYPE, arguments );
		}
		return doc;
	}
	
	public String getXpuTypeString() { return GenericCommandArguments.getDocumentArgument( document, ARGUMENTS, XPU_TYPE ); }
	
	public void setXpuTypeString( String strXpuType ) { 
		 GenericCommandArguments.setDocumentArgument( document, ARGUMENTS, XPU_TYPE, strXpuType );
		 // getArguments is this class's override, so the parent receives the serialized document
		 // that now holds the new type.
		 super.setArguments( getArguments() );
	}
	
	/**
	 * Passing true for clear reads the Config entry; passing false reads the Add entry.
	 */
	public String  getAuthentication( boolean clear ) { return GenericCommandArguments.getDocumentArgument( document, ARGUMENTS, clear== true ? AUTH_CLEAR:AUTH_CRYPT ); }
	
	public void setAuthentication( String authentication, boolean clear ) { 
		GenericCommandArguments.setDocumentArgument(document, ARGUMENTS, clear==true ?AUTH_CLEAR:AUTH_CRYPT, authentication );
		super.setArguments( getArguments() );
	}
	
	public String getArguments() { return GenericCommandArguments.serializeDocument( document ); }
	
	/**
	 * Replaces the document from a serialized string without the plain-type fallback that the
	 * constructors use.
	 */
	public void setArguments( String arguments ) { document = GenericCommandArguments.deserializeDocument( arguments ); }

	public CommandProcessor getCommandProcessor(ServiceFacade facade) {
		return new ApplyXpuCommandProcessorDbImpl(this);
	}

	public BaseCommandOperator getCommandOperator() {
		return new ApplyXpuCommandOperator(getActionName());
	}
}
