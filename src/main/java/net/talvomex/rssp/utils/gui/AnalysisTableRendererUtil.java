/*
 * Turns coded values from analysis rows into localized display text. A one-letter filter category
 * code or a numeric object type code is mapped to a message key, and I18n resolves that key for
 * the current locale. Both methods are static and keep no state. Unknown category codes fall back
 * to an uncategorized label, and unknown object type codes give null.
 */
package net.talvomex.rssp.utils.gui;

import net.talvomex.rssp.console.I18n;

public class AnalysisTableRendererUtil {

	/**
	 * Object type codes 0 to 13, matched one to one by the cases in getObjectTypeText; a new code
	 * needs both a constant here and a case there.
	 */
	private static final int NO_OBJECT_TYPE = 0;
	private static final int SHARE_NAME_TYPE = 1;
	private static final int USER_TYPE = 2;
	private static final int FILE_TYPE = 3;
	private static final int REGISTRY_KEY_TYPE = 4;
	private static final int TARGET_PORT_TYPE = 5;
	private static final int USER_GROUP_TYPE = 6;
	private static final int METABASE_TYPE = 7;
	private static final int PROCESS_TYPE = 8;
	private static final int SERVICE_TYPE = 9;
	private static final int COMPUTER_TYPE = 10;
	private static final int WEB_FILTER_CATEGORY_TYPE = 11;
	private static final int AUDIT_TYPE = 12;
	private static final int ACCESS_ZONE_TYPE = 13;
	
	/**
	 * Prepended to each object type key, so code 3 is looked up as
	 * ObjectTypeCellRenderer.FileType.
	 */
	private static final String PROPERTY_PREFIX = "ObjectTypeCellRenderer.";
	
	public static String getCategoryTypeText( String chtypeString ) {
		// Null becomes empty and surrounding spaces are dropped, so " E " matches the exception
		// case, while null, empty or lower-case codes such as "i" fall through to uncategorized.
		chtypeString = ( chtypeString == null ) ? "" : chtypeString.trim();
		
		if( chtypeString.equals( "I" ) ) {
			return I18n.getInstance().getI18n( "FilterCategoryType.Incident" );
		}
		
		if( chtypeString.equals( "E" ) ) {
			return I18n.getInstance().getI18n( "FilterCategoryType.Exception" );
		}
		
		if( chtypeString.equals( "A" ) ) {
			return I18n.getInstance().getI18n( "FilterCategoryType.AttackPattern" );
		}
		
		return I18n.getInstance().getI18n( "FilterCategoryType.Uncategorized" );
	}

	public static String getObjectTypeText( Integer objTypeInt ) {
		// Unboxing means a null argument throws NullPointerException before any lookup is made.
		int type = objTypeInt.intValue();
		
		switch( type ) {
		case NO_OBJECT_TYPE:        return I18n.getInstance().getI18n( PROPERTY_PREFIX + "NoObjectType" );   
		case SHARE_NAME_TYPE:       return I18n.getInstance().getI18n( PROPERTY_PREFIX + "ShareNameType" );   
		case USER_TYPE:             return I18n.getInstance().getI18n( PROPERTY_PREFIX + "UserType" );    
		case FILE_TYPE:             return I18n.getInstance().getI18n( PROPERTY_PREFIX + "FileType" );    
		case REGISTRY_KEY_TYPE:     return I18n.getInstance().getI18n( PROPERTY_PREFIX + "RegistryKeyType" );    
		case TARGET_PORT_TYPE:      return I18n.getInstance().getI18n( PROPERTY_PREFIX + "TargetPortType" );    
		case USER_GROUP_TYPE:       return I18n.getInstance().getI18n( PROPERTY_PREFIX + "UserGroupType" );    
		case METABASE_TYPE:         return I18n.getInstance().getI18n( PROPERTY_PREFIX + "MetabaseType" );    
		case PROCESS_TYPE:          return I18n.getInstance().getI18n( PROPERTY_PREFIX + "ProcessType" );    
		case SERVICE_TYPE:          return I18n.getInstance().getI18n( PROPERTY_PREFIX + "ServiceType" );    
		case COMPUTER_TYPE:         return I18n.getInstance().getI18n( PROPERTY_PREFIX + "ComputerType" );    
		case WEB_FILTER_CATEGORY_TYPE: return I18n.getInstance().getI18n( PROPERTY_PREFIX + "WebFilterCategoryType" );    
		case AUDIT_TYPE:            return I18n.getInstance().getI18n( PROPERTY_PREFIX + "AuditType" );    
		case ACCESS_ZONE_TYPE:      return I18n.getInstance().getI18n( PROPERTY_PREFIX + "AccessZoneType" );    
		// Any code outside 0 to 13 yields null rather than a label, so callers must handle a
		// missing text.
		default: return null;
		}
	}
}
