package net.talvomex.rssp.ccengine.applicationdata;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.entity.DCAIPRMetadata;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * DCA Metadata utility
 * This will load DCA metadata file from specified path and do some required actions.
 *
 *
 */
public class DCAMetadataUpdater {
	/**
	 * Adds the score type IPR categories from the DCA IPR metadata file.
	 * @param iprMetadataFile - DCA IPR metadata file
	 */
	public static void updateIPRCategories(String iprMetadataFile){
		// Errors are printed or logged and never thrown, so callers cannot tell whether any
		// category was added.
		DCAIPRMetadata iprMetadata = new DCAIPRMetadata();
		try{
			//Load ipr metadata
			iprMetadata.loadIPRMetadata(iprMetadataFile);
			Element categories = iprMetadata.getIPRCategories();
			if(categories!=null){

				List<Element> elementList = categories.getContent();

				Element e = null;
				for(int i=0; i<elementList.size(); i++){
					// getContent also returns text and comment nodes, so only elements are read.
					if(elementList.get(i) instanceof Element){
						e = elementList.get(i);
						Attribute id_attrib = e.getAttribute("id");
						Attribute type_attrib = e.getAttribute("type");
						if(id_attrib!=null){
							// Throws DataConversionException on a non-numeric id, which ends the
							// whole loop. Categories after it are not processed.
							int e_id = id_attrib.getIntValue();
							// The type test ignores case. Elements with no type attribute or a
							// type other than "score" are skipped.
							if(type_attrib!=null && type_attrib.getValue().equalsIgnoreCase("score"))
								_addIPRCatInObservanceColumn(e_id);
						}
					}
				}

			}

		}catch (IOException e) {
			e.printStackTrace();
		}catch (DataConversionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the given category through the iss_AddIPRCategory stored procedure.
	 *
	 * @param category_id - DCA Category ID
	 * @return always 0.
	 */
	private static int _addIPRCatInObservanceColumn(int category_id){
		// Category id 0 never reaches the database.
		if(category_id==0) return 0;
		Connection conn = null;
	       CallableStatement cstmt = null;

	       int upd_count = 0;

	       try {


	           conn = DBSManager.getConnection();
	           cstmt = conn.prepareCall("{call iss_AddIPRCategory(?)}");

	           cstmt.setInt( 1, category_id );
	           cstmt.execute();

	       }
	       catch( SQLException sqle ) {
	           CCEngine.error( sqle.getMessage(), sqle );
	       	}
	       catch( Exception e ) {
	           CCEngine.error( e.getMessage(), e );
	       	}
	       finally {
	           // Runs on success and failure alike, so the statement and connection are always
	           // released.
	           DAOCommon.close( cstmt, conn );
	       	}

	       return( upd_count );
	}
}
