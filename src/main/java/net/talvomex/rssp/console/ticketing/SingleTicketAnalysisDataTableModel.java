/*
 * Turns each appended sensor-data entry into one table row. The fixed columns come first, in
 * ANALYSIS_DATA_TABLE_COLUMN_NAME order, and the extra attribute columns follow. The values are
 * looked up by name in the entry's attribute data, so the row lines up with the headers from
 * SensorDataDisplayPanel.getTableAttributesInDisplayOrder.
 */
package net.talvomex.rssp.console.ticketing;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.util.Vector;

import net.talvomex.rssp.ticketing.service.entity.TicketAVP;
import net.talvomex.rssp.ticketing.service.entity.TicketAppendedData;
import net.talvomex.util.IpConversion;

public class SingleTicketAnalysisDataTableModel extends SingleTicketDataTableModel {
	public SingleTicketAnalysisDataTableModel(Vector columnNames) {
    super(columnNames);
	}

	protected void placeDataInRows(Vector<TicketAppendedData> data) {
		for (TicketAppendedData appData : data) {
			TicketAVP avp = appData.getData();
			Vector row = new Vector();
			int fixedColumnCount = 0;
			for (int i = 0; i < SensorDataDisplayPanel.ANALYSIS_DATA_TABLE_COLUMN_NAME.length; i++) {
				// skip certain fixed columns for vuln ticket
				if (ticket.isVulTicket() && (i == 0 || i == 2 || i == 5))
					continue;

				Object value = avp.get(SensorDataDisplayPanel.ANALYSIS_DATA_TABLE_COLUMN_NAME[i][SensorDataDisplayPanel.DB_AVP_INDEX]);
				// Positions 5 and 6 are source and target IP. BigDecimal becomes BigInteger and
				// String becomes InetAddress, which are the forms the panel's IP renderer converts
				// back to text.
				if (null != value && (i == 5 || i == 6)) {
					if (value instanceof BigDecimal) {
						value = ((BigDecimal) value).toBigInteger();
					} else if (value instanceof String) {
						value = IpConversion.toInetAddress((String) value);
					} else if(value != null && value instanceof InetAddress){
						value = (InetAddress)value;
					}
				}
				row.add((null == value) ? "" : value);
				// Counts only the fixed columns kept: 9 for a vulnerability ticket and 12
				// otherwise. This is where the extra names start in columnNames.
				fixedColumnCount++;
			}

			// add non-fixed columns
			for (int i = fixedColumnCount; i < columnNames.size(); i++) {
				// Extra columns use the header text itself as the attribute key.
				Object value = avp.get(columnNames.elementAt(i));
				row.add((null == value) ? "" : value);
			}

			addRow(row, false);
		}
	}
}
