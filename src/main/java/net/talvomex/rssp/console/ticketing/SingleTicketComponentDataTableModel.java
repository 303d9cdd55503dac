/*
 * Builds one row per ticket component, with fourteen columns read from the component's own
 * attributes or from its host's attributes. Each row's SensorInfo is kept in a list at the same
 * index, so getEntity can return the object behind a table row.
 */
package net.talvomex.rssp.console.ticketing;

import java.util.Vector;

import net.talvomex.gui.table.TableEntity;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.ticketing.service.entity.TicketAVP;
import net.talvomex.rssp.ticketing.service.entity.TicketAppendedData;
import net.talvomex.rssp.ticketing.service.entity.TicketComponent;
import net.talvomex.rssp.ticketing.service.entity.TicketHost;
import net.talvomex.util.IPUtils;
import net.talvomex.util.IpConversion;

public class SingleTicketComponentDataTableModel extends SingleTicketDataTableModel {

	/**
	 * Parallel to the model's rows: element n belongs to row n. It is created in placeDataInRows,
	 * so getEntity before that call finds a null list.
	 */
	Vector<SensorInfo> sensorInfoList;

	public SingleTicketComponentDataTableModel(Vector columnNames) {
		super(columnNames);
  }

	protected void placeDataInRows(Vector<TicketAppendedData> data) {
		if (null != data) {
			sensorInfoList = new Vector<SensorInfo>();
			for (TicketAppendedData appData : data) {
				TicketAVP avp = appData.getData();
				// Every entry must be a TicketComponent. When the host is missing, hostAvp is null
				// and the host-based cells become "".
				TicketHost host = ((TicketComponent)appData).getHostDetail();
				SensorInfo sensorInfo = ((TicketComponent)appData).getSensorInfo();
				TicketAVP hostAvp = null == host ? null : host.getData();

				Vector row = new Vector();
				for (int i = 0; i < columnNames.size(); i++) {
					Object value = null;
					switch (i) {
						case 0:
							value = avp.get("Agent Type");
							break;
						case 1:
							value = avp.get("Agent Name");
							break;
						case 2:
							// IPv4 address first, IPv6 address as fallback
							Object ip = null;
							if (hostAvp != null && hostAvp.get("IP Address") != null) {
								ip = hostAvp.get("IP Address");
							} else if (hostAvp != null && hostAvp.get("IPV6 Address") != null) {
								ip = hostAvp.get("IPV6 Address");
							}
							// If IPUtils.isValid accepts the string, it is stored as the number
							// from toIpNbr; otherwise it is stored as an InetAddress from
							// toInetAddress. The address is taken from the IP Address attribute,
							// or from IPV6 Address when the first is absent.
							if(IPUtils.isValid((String)ip)){
								value = (null == ip) ? null : IpConversion.toIpNbr((String)ip);
							}else {
								value = (null == ip) ? null : IpConversion.toInetAddress((String)ip);
							}
							break;
						case 3:
							value = avp.get("Status");
							break;
						case 4:
							value = avp.get("Version");
							break;
						case 5:
							value = avp.get("XPU State");
							break;
						case 6:
							value = avp.get("Policy");
							break;
						case 7:
							value = avp.get("Last Contact");
							break;
						case 8:
							value = avp.get("Get Policy From");
							break;
						case 9:
							value = avp.get("Event Manager");
							break;
						case 10:
							value = (null == hostAvp) ? null : hostAvp.get("DNS Name");
							break;
						case 11:
							value = (null == hostAvp) ? null : hostAvp.get("HostName");
							break;
						case 12:
							value = (null == hostAvp) ? null : hostAvp.get("AssetOwner");
							break;
						case 13:
							value = (null == hostAvp) ? null : hostAvp.get("Criticality");
							break;
						default:
							// Header positions past 13 get no cell, so the row is shorter than the
							// column list; the base getValueAt returns null for those positions.
							continue;
					}

					row.add((null == value) ? "" : value);
				}

				addRow(row, false);
				// Added right after its row so the two lists keep the same indexes.
				sensorInfoList.add(sensorInfo);
			}
		}
	}

	public TableEntity getEntity(int index) {
		return(sensorInfoList.elementAt(index));
	}
}
