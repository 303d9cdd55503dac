/*
 * Builds one row per host entry. Column n's value is read under the name at
 * HostsDataDisplayPanel.HOSTS_DETAIL_TABLE_COLUMN_NAME[n][1], so that array must have at least as
 * many rows as there are columns. Missing values become "".
 */
package net.talvomex.rssp.console.ticketing;

import java.util.Vector;

import net.talvomex.rssp.ticketing.service.entity.TicketAVP;
import net.talvomex.rssp.ticketing.service.entity.TicketAppendedData;
import net.talvomex.util.IpConversion;

public class SingleTicketHostDataTableModel extends SingleTicketDataTableModel {
	public SingleTicketHostDataTableModel(Vector columnNames) {
    super(columnNames);
	}

	protected void placeDataInRows(Vector<TicketAppendedData> data) {
		for (TicketAppendedData appData : data) {
			TicketAVP avp = appData.getData();
			Vector row = new Vector();
			for (int i = 0; i < columnNames.size(); i++) {
				Object value = avp.get(HostsDataDisplayPanel.HOSTS_DETAIL_TABLE_COLUMN_NAME[i][1]);
				// column 1 holds the IP address
				if (i == 1 && null != value) {
					// The cast expects the address as a String, and toIpNbr stores it in numeric
					// form.
					value = IpConversion.toIpNbr((String) value);
				}
				row.add((null == value) ? "" : value);
			}
			addRow(row, false);
		}
	}
}
