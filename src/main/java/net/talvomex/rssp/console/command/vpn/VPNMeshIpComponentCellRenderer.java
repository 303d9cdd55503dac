/*
 * Renders a table cell holding a list of VPNNetwork entries. An empty list shows a highlighted
 * prompt to add networks. A non-empty list reuses a list renderer whose background turns red when
 * any network is invalid. Both renderers are single instances shared by every cell this renderer
 * draws.
 */
package net.talvomex.rssp.console.command.vpn;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import net.talvomex.gui.table.ListTableCellRenderer;
import net.talvomex.rssp.console.I18n;

/**
 * Render list of networks in table cell.
 *
 */
public class VPNMeshIpComponentCellRenderer
	implements TableCellRenderer
{
	/**
	 * Light yellow marks an empty cell that still needs networks.
	 */
	private final static Color REQUIRED_COLOR = new Color(255, 255, 215);
	private static final Color ERROR_BG_COLOR = new Color(255, 126, 113);

  ListTableCellRenderer renderer = new ListTableCellRenderer();
	DefaultTableCellRenderer emptyRenderer = new DefaultTableCellRenderer();

 	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The cell value must be a List, since any other value fails this cast.
		List data = (List)value;
		if(data.isEmpty()){
			emptyRenderer.getTableCellRendererComponent(table,
				"Double Click Here to Add Networks", isSelected, hasFocus, row, column);
			emptyRenderer.setForeground(Color.black);
			emptyRenderer.setBackground(REQUIRED_COLOR);
			return emptyRenderer;
		}

    renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// One invalid network is enough to color the whole list.
		if(!areNetworksValid((List)value)){
			renderer.getList().setBackground(ERROR_BG_COLOR);
		}

    return renderer.getList();
  }

	private boolean areNetworksValid(List<VPNNetwork> networks){
		for(VPNNetwork network: networks) {
			if(!network.isValid()){
				return false;
			}
		}
		return true;
	}

	public String getToolTipText(){
  	// Reads the list renderer's data model, which only non-empty cells update.
  	if(renderer.getDataModel().isEmpty()){
  		return I18n.getInstance().getI18n("VPNMesh.emptyNetworkToolTip");
		}
  	return null;
  }

}
