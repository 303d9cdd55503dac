/*
 * Two-way lookup between binary-data type names and their integer ids.
 */
package net.talvomex.rssp.install;

import java.util.HashMap;
import java.util.Map;

public class BinaryTypeTranslator {
	/**
	 * Holds both directions in one untyped map. Name keys are Strings and id keys are Integers, so
	 * the two directions never collide.
	 */
	Map binaryDataTypeTranslation;

	public BinaryTypeTranslator() {
		binaryDataTypeTranslation = new HashMap();
		loadType( "Policy", new Integer( 1 ) );
		loadType( "Key", new Integer( 2 ) );
		loadType( "Response", new Integer( 3 ) );
		loadType( "GlobalResponse", new Integer( 4 ) );
		loadType( "MasterHelpMap", new Integer( 5 ) );
		loadType( "MasterChm", new Integer( 6 ) );
		loadType( "NetIdsGroup", new Integer( 7 ) );
		loadType( "HostIdsGroup", new Integer( 8 ) );
		loadType( "HelpMap", new Integer( 9 ) );
		loadType( "Chm", new Integer( 10 ) );
		loadType( "DacAppList", new Integer( 14 ) );
		loadType( "DacAction", new Integer( 15 ) );
		loadType( "ProvSvrIssues", new Integer( 32 ) );
		loadType( "ProvSvrIssueResponses", new Integer( 33 ) );
		loadType( "ProvSvrCheckdates", new Integer( 34 ) );
		loadType( "ProvSvrIssueBlocks", new Integer( 35 ) );
		loadType( "ScannerCMLTaskSettings", new Integer( 19 ) );
	}
	
	/**
	 * Each call adds two entries, name to id and id to name.
	 */
	private void loadType( String binaryTypeString, Integer binaryType ) {
		binaryDataTypeTranslation.put( binaryTypeString, binaryType );
		binaryDataTypeTranslation.put( binaryType, binaryTypeString );
	}

	/**
	 * Returns null for an unknown name. For example, "Key" gives 2.
	 */
	public Integer translate( String name ) {
		return (Integer)binaryDataTypeTranslation.get( name );
	}

	/**
	 * Returns null for an unmapped id such as 11. For example, 14 gives "DacAppList".
	 */
	public String translate( Integer typeId ) {
		return (String)binaryDataTypeTranslation.get( typeId );
	}
}
