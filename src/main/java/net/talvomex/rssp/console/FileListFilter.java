package net.talvomex.rssp.console;

import java.util.Map;

/** 
 *
 * The interface to mark the filter of FileInformationList.
 * 
 */

public interface FileListFilter {

	/**
	 * Implementations may remove entries from the map in place.
	 */
	public void filter(Map map);

}
