/*
 * Lets a user tick items in a checkbox list of principals and user groups. The constructor fills a
 * CheckBoxListDataModel, picks a renderer from the showEmail flag, and makes the space key and
 * mouse release toggle a row's checked state. Callers read the checked items through
 * getSelectedItems and can preset them with setSelectedItems once populateListModel has filled the
 * model.
 */
package net.talvomex.rssp.console;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import net.talvomex.gui.CheckBoxListCellRenderer;
import net.talvomex.gui.CheckBoxListDataModel;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.security.acl.DbPermission;
import net.talvomex.rssp.security.principal.NTGroup;
import net.talvomex.rssp.security.principal.NTPrincipal;
import net.talvomex.rssp.security.principal.UserGroup;
import net.talvomex.rssp.utils.StringUtil;

public class ItemSelectionPanel extends JPanel {
	
	private CheckBoxListDataModel listModel;
	List allValues;
	JList listView;
	
	public ItemSelectionPanel(Collection ntprincipals, Collection userGroups, boolean showEmail) {
		super(new BorderLayout(5,5));
		
		setBorder(BorderFactory.createEmptyBorder(2, 5, 5, 5));
		
		
		listModel = new CheckBoxListDataModel();
		populateListModel(ntprincipals,userGroups);
		listView = new JList(listModel);
		
		if(showEmail) 
			listView.setCellRenderer( new UserEmailCheckBoxListCellRenderer());
		else
			listView.setCellRenderer( new UserCheckBoxListCellRenderer());
		
		// Highlighting the first row gives the space-key action a row to toggle right away; on an
		// empty model the call is skipped.
		if (listModel.size() > 0) {
			listView.setSelectedIndex(0);
		}
		
		
		// Highlight and check mark are separate. Space flips the check mark of the highlighted row
		// and does nothing when no row is highlighted (index -1).
		listView.getActionMap().put("SPACE", new AbstractAction() { 
			public void actionPerformed(ActionEvent actionEvent) {
				int selectedIndex = listView.getSelectedIndex();
				if (selectedIndex != -1) {
					listModel.setSelected(selectedIndex, 
											!listModel.isSelected(selectedIndex));
				}
			}
		});
		
		listView.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "SPACE");
		
		listView.addMouseListener(new MouseAdapter() {
			
			public void mouseReleased(MouseEvent e) {
				// locationToIndex returns the nearest row even for a click below the last one, so
				// the cell-bounds test lets only clicks inside a row toggle it.
				int index = listView.locationToIndex(e.getPoint());
				if (index >= 0) {
					Rectangle rect = listView.getCellBounds(index, index);
					
					if ( rect.contains(e.getPoint())) {
						listModel.setSelected(index, !listModel.isSelected(index));
					}
				}
				
				// Repaints after every release, toggled or not, so a changed check box is redrawn.
				repaint();
			}
			
		});
		
		JLabel label = new JLabel(I18n.getInstance().getI18n("ItemSelectionPanel.selectFromList"));
		label.setLabelFor(listView);
		add(label, BorderLayout.NORTH);
		add(new JScrollPane(listView), BorderLayout.CENTER);
	}
	
	
	/**
	 * Populates the Data Model for the JList with all the possible list options.
	 * @param ntprincipals the NTPrincpals to add to the List
	 * @param userGroups the UserGroup to add to the List
	 */
	public void populateListModel(Collection ntprincipals, Collection userGroups) {
		// Clearing first makes each call replace the contents. Principals are added before groups
		// and so come first, and a null collection adds nothing.
		listModel.clear();
		
		if(ntprincipals != null) {
			listModel.addAll(ntprincipals);
		}
		if(userGroups != null) {
			listModel.addAll(userGroups);
		}
	}
	
	
	/**
	 * Returns the selected items from the JList.
	 * @return the selected items.
	 */
	public Collection getSelectedItems() {	
		return listModel.getSelected();
	}
	
	/**
	 * Sets the Selected Items after the populateListModel method is called.
	 * @param items The items to match with the Model and thus select.
	 */
	public void setSelectedItems(List items) {
		listModel.setSelected(items);
	}
	
	public JList getListView(){
		return listView;
	}
	
	public class UserCheckBoxListCellRenderer extends CheckBoxListCellRenderer {
		
		/**
		 * The first matching instanceof test wins, so the order of the tests decides the label,
		 * and an object matching none renders as an empty string. For example, an NTPrincipal with
		 * domain D, account a and name N renders as D\a (Name: N); without a domain the name is
		 * quoted.
		 */
		protected  String renderValue(Object obj) {
			if (obj instanceof NTGroup) {
			return ((NTGroup)obj).getName() + " (NT Group)";
			}
			else if (obj instanceof UserGroup) {
				return ((UserGroup)obj).getName() + " (SiteProtector User Group)";
			}
			else if (obj instanceof User) {
				return ((User)obj).getName() + "\\" + ((User)obj).getDomain() + " (Windows User)";
			}
			else if (obj instanceof DbPermission) {
				return I18n.getInstance().getI18n(((DbPermission)obj).getAction().getName());
			}
			else if (obj instanceof NTPrincipal) {
				if (!StringUtil.isNullOrEmpty(((NTPrincipal)obj).getDomain())) {
					return ((NTPrincipal)obj).getDomain() + "\\" + ((NTPrincipal)obj).getSamAccountName() + " (Name: " +((NTPrincipal)obj).getName() + ")"; 
				}
				else {
					return ((NTPrincipal)obj).getSamAccountName() + " (Name: \"" + ((NTPrincipal)obj).getName() + "\")"; 
				}					
			}
			return "";
			
		}
	}
	
	
	
	public class UserEmailCheckBoxListCellRenderer extends CheckBoxListCellRenderer {
		
		protected  String renderValue(Object obj) {
			if (obj instanceof User) {
				// Unlike the plain renderer, this one puts the domain before the user name and
				// appends the email in parentheses; non-User objects render empty.
				return ((User)obj).getDomain() + "\\" + ((User)obj).getName() + "( " + ((User)obj).getEmail()+ " )";
				}
			return "";
		}
	}
}
