/*
 * Lets the user pick one object from a collection in a single-selection list. Each element is
 * wrapped in an Item, whose toString gives the text shown for groups, users and principals, and
 * getSelectedValue unwraps the chosen Item back to the original object. The first entry is
 * preselected when the collection is non-empty, so getSelectedValue returns null for an empty list
 * or after the selection is cleared.
 */
package net.talvomex.rssp.console;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.security.principal.NTGroup;
import net.talvomex.rssp.security.principal.NTPrincipal;
import net.talvomex.rssp.security.principal.UserGroup;
import net.talvomex.rssp.utils.StringUtil;

public class SingleItemSelectionPanel extends JPanel {
    private DefaultListModel listModel = new DefaultListModel();
    private JList list;

    public SingleItemSelectionPanel(Collection data) {
        Iterator iter = data.iterator();
        listModel.removeAllElements();
        while (iter.hasNext()) {           
            Object element = iter.next();
            listModel.addElement(new Item(element));
        }

        //Create the list and put it in a 
        //scroll pane.
        setLayout(new BorderLayout(5,5));
        setBorder(BorderFactory.createEmptyBorder(2,5,5,5));

        list = new JList(listModel);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        
        //Set up the label above the list.
        JLabel label = 
                new JLabel("\n" + I18n.getInstance().getI18n("SingleItemSelectionPanel.msg.text"));
        label.setLabelFor(list);
        add(label, BorderLayout.NORTH);
        add(new JScrollPane(list), BorderLayout.CENTER);
        if (listModel.size() > 0)
        	list.setSelectedIndex(0);
    }
    
    public Object getSelectedValue()
    {
        if (list.getSelectedValue() != null)
        	return ((Item)list.getSelectedValue()).getObject();
        else
        	return null;
    }
    
    public class Item
    {
        Object obj;
        public Item(Object obj)
        {
            this.obj = obj;
        }
        
        public Object getObject()
        {
            return obj;
        }
        
        /**
         * Two Items are equal when their wrapped objects are equal, regardless of which Item
         * instance holds them.
         */
        public boolean equals(Object objIn)
        {
        	if (objIn instanceof Item)
        	{
        		Item item = (Item)objIn;
        		if (getObject().equals(item.getObject()))
        			return true;
        		else 
        			return false;
        	}
        	else
        		return false;
        }
        
        /**
         * The first matching type wins, and the separator order differs by type. A User named
         * "svc" in domain "LAB" shows "svc\LAB". An NTPrincipal with the same values shows
         * "LAB\svc", or just "svc" when its domain is null or empty. A UserGroup's name gets a
         * translated suffix after a space, and any other object uses its own toString.
         */
        public String toString()
        {
            if (obj instanceof NTGroup)
                return ((NTGroup)obj).getName();
            else if (obj instanceof UserGroup)
                return ((UserGroup)obj).getName() + " " + I18n.getInstance().getI18n("SingleItemSelectionPanel.spusergroup.suffix.text");
            else if (obj instanceof User)
                return ((User)obj).getName() + "\\" + ((User)obj).getDomain();
            else if (obj instanceof NTPrincipal)
            {
                if (!StringUtil.isNullOrEmpty(((NTPrincipal)obj).getDomain()))
                    return ((NTPrincipal)obj).getDomain() 
                        + "\\" + ((NTPrincipal)obj).getName();
                else 
                    return ((NTPrincipal)obj).getName();            
            }
            else
            	return obj.toString();
        }
    }
}
