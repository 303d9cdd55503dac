/*
 * Removes in place each entry whose String key contains any listed fragment anywhere, so
 * "my.keystore" goes because it contains ".key".
 */
package net.talvomex.rssp.console;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FilterOnConfigSourceImpl implements FileListFilter {
	public void filter(Map map) {
		Set keys = map.keySet();

		ArrayList removeList = new ArrayList();
		Iterator it = keys.iterator();
		while (it.hasNext()) {
			String anFileEntry = (String) it.next();
			if (anFileEntry.contains(".ks") || anFileEntry.contains(".key")
					|| anFileEntry.contains(".ks")
					|| anFileEntry.contains("add.properties")
					|| anFileEntry.contains("cre.properties")
					|| anFileEntry.contains("sc.properties")) {
				removeList.add(anFileEntry);
			}
		}

		// Keys are gathered first and removed afterwards, since removing while iterating the key
		// set fails fast on standard maps.
		for (int i = 0; i < removeList.size(); i++) {
			String s = (String) removeList.get(i);
			map.remove(s);
		}

	}
}
