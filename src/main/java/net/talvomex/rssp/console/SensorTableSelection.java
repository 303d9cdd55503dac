package net.talvomex.rssp.console;

import java.util.ArrayList;
import java.util.Iterator;

import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.SensorInfo;

/**
 * Maintains a list - a selection (or hilighted on UI) of sensors for the
 * console.
 * 
 */
public class SensorTableSelection {

	/**
	 * The list passed in is kept, not copied; later changes to it show up here.
	 */
	private ArrayList selectionList;

	public SensorTableSelection(ArrayList selectionList) {
		this.selectionList = selectionList;
	}

	public int getSelectionCount() {
		return selectionList.size();
	}

	public ArrayList getSelectionList() {
		return selectionList;
	}

	/**
	 * Selected sensors that belonged to specified Role
	 */
	public ArrayList getSelectionListForRole(Role role) {
		if (role == null) {
			return selectionList;
		} else {
			ArrayList selectionListForRole = new ArrayList();
			for (Iterator iter = selectionList.iterator(); iter.hasNext();) {
				SensorInfo info = (SensorInfo) iter.next();
				if (info.getRole().equals(role)) {
					selectionListForRole.add(info);
				}
			}
			return selectionListForRole;
		}
	}

}
