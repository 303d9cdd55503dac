/*
 * Lets the user search for hosts by a name or address pattern and shows the matches in a
 * HostToGroupPanel built from the current site's tree. The find button and the InputVerifier both
 * lead to handleFind, which normalises IPv6 text, turns '*' and '?' into SQL wildcards and asks
 * the remote GroupBroker for hosts under the group given to the constructor, searching recursively
 * when asked. getSelectedGroup reads the group chosen in the HostToGroupPanel, not the search
 * group, and the verifier refuses to let focus leave until such a group is chosen.
 */
package net.talvomex.rssp.console.grouping;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.document.HostToGroupPanel;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * Panel used to display the find host UI 
 *
 */
public class FindHostPanel extends JPanel {
	
	TabContext context;

    HostToGroupPanel hostToGroupPanel;

    protected JTextField findField;

    protected JButton findButton;

    /**
     * Group that bounds the search; it is fixed at construction and is not the group the user
     * picks in the panel.
     */
    protected Group selectedGroup;
    
    protected boolean isRecursive;

    /**
     * Preferred size of the HostToGroupPanel: 480 by 360 pixels.
     */
    protected static final Dimension SIZE_PANEL_GOTO = new Dimension(480, 360);

    public FindHostPanel(TabContext context, Group group, boolean isRecursive) throws ServiceException {
        
        // The fields are set before the sub-panels are built because createGotoPanel reads
        // context.
        this.selectedGroup = group;
        this.isRecursive = isRecursive;
        this.context = context;
        
        this.setLayout(new BorderLayout());
        this.add(createFindPanel(), BorderLayout.NORTH);
        this.add(createGotoPanel(), BorderLayout.CENTER);
        this.setInputVerifier(new InputVerifier() {
            public boolean verify(JComponent input) {
                return isValidInput();
            }
        });
    }

    private boolean isValidInput() {
        // While the find field has focus, a check runs the search and returns false, which in
        // Swing keeps focus from moving on.
        if (findField.hasFocus()) {
            handleFind();
            return false;
        }
        // A group must be picked in the host panel before the input counts as valid.
        if (this.getSelectedGroup() == null) {
            JOptionPaneMultiLine.showMessageDialog(
                this, I18n.getInstance()
                    .getI18n("HostToGroupPanel.PleaseSelectAGroup"),
                I18n.getInstance().getI18n("HostToGroupPanel.PleaseSelectAGroup.Title"),
                JOptionPaneMultiLine.WARNING_MESSAGE);
            return false;
        }
        return true;
    }
	
    protected JPanel createFindPanel() {

        // Create the find panel which has the find entry and button
        JPanel panel = new JPanel(new BorderLayout(5, 0));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JLabel label = new JLabel(I18n.getInstance().getI18n("FindHostPanel.Label.Text"));
        panel.add(label, BorderLayout.WEST);

        // Create the find entry field
        findField = new JTextField(20);
        findField.setToolTipText(I18n.getInstance().getI18n("FindHostPanel.Label.ToolTip"));
        panel.add(findField, BorderLayout.CENTER);
        
        // Create the find button
        findButton = new JButton(createFindAction());
        panel.add(findButton, BorderLayout.EAST);
        
        return panel;
    }
    
    protected JPanel createGotoPanel() throws ServiceException {
        // Create the host to group panel

        this.hostToGroupPanel = new HostToGroupPanel(
                context.getAppBusinessModel().getSite(context.getCurrentSite()).getTree(),
                new FourNameHostLabelRenderer(),
            context);
        this.hostToGroupPanel.setPreferredSize(SIZE_PANEL_GOTO);
        return hostToGroupPanel;
    }

    protected Action createFindAction() {
        // Create the action for finding hosts
        Action findAction =
            new AbstractAction(I18n.getInstance().getI18n("FindHostInGroupDialog.Button.Find")) {
                public void actionPerformed(ActionEvent evt) {
                    handleFind();
                }
            };
        findAction.putValue(
            Action.SHORT_DESCRIPTION,
            I18n.getInstance().getI18n("FindHostInGroupDialog.Button.Find.Tooltip"));
        return findAction;
    }


    protected void handleFind() {
        // Get the value from the find field
        
        String findPattern = findField.getText();
        
        // Only text with a colon is treated as IPv6, and it is normalised before the wildcard
        // conversion because resolveIPv6 looks for '*' and '?'.
        if (findField.getText().contains(":")) {
            findPattern = resolveIPv6(findField.getText());
        }
        //To convert '*' into '%' and '?' into '_' for SQL pattern matching
        findPattern = findPattern.replace('*', '%');
        findPattern = findPattern.replace('?', '_');
      

        // Get all the matching hosts
        hostToGroupPanel.clearEntityList();
        List listHosts = new ArrayList();
        try{
        	// The same pattern is passed as ipPattern, dnsPattern, nbNamePattern and
        	// nbDomainPattern, with an empty osPattern.
        	listHosts = getAllHostsFor(selectedGroup,isRecursive,findPattern,findPattern,findPattern,findPattern,"");
        	if (listHosts.size() <= 0){
            	// Display a message if nothing was found
            	JOptionPaneMultiLine.showMessageDialog(
            			this,
            			I18n.getInstance().getI18n("FindHostInGroupDialog.Button.Find.Message"),
            			I18n.getInstance().getI18n("FindHostInGroupDialog.Button.Find.Message.Title"),
            			JOptionPaneMultiLine.WARNING_MESSAGE);
            }
        }catch(ServiceException e){
        	context.showError(e);
        }
        
        hostToGroupPanel.setEntityList(listHosts);
        hostToGroupPanel.buildEntityNodes();
    }
    
    private String resolveIPv6(String searchText) {
        
        // Wildcard text is expanded by hand. For example, "fe80::1*" has 2 colons, so 8 - 2 = 6
        // ":0" groups are added after "fe80", and ":1*" is appended, giving "fe80:0:0:0:0:0:0:1*".
        // Padding then makes this "fe80:0000:0000:0000:0000:0000:0000:1*".
        if (searchText.contains("*") || searchText.contains("?")) {
            String finalStringWithZeros = "";
            if (searchText.indexOf("::") != -1) {
                // A leading or trailing "::" gets a "0" group added so the split point has text on
                // both sides.
                if (searchText.charAt(0) == ':' && searchText.charAt(1) == ':') {
                    searchText = "0" + searchText;
                }
                if (searchText.substring(searchText.length() - 2, searchText.length()).equals("::")) {
                    searchText = searchText + "0";
                }
                int numberOfColons = 0;
                for (int i = 0; i < searchText.length(); i++) {
                    if (searchText.charAt(i) == ':') {
                        numberOfColons++;
                    }
                }
                int index = searchText.indexOf("::");
                StringBuffer stringBeforeDoubleColon = new StringBuffer(searchText.substring(0, index));
                StringBuffer stringAfterDoubleColon = 
                              new StringBuffer(searchText.substring(index + 1, searchText.length()));
                for (int count = 0; count < 8 - numberOfColons; count++) {
                    stringBeforeDoubleColon.append(":0");
                }
                stringBeforeDoubleColon.append(stringAfterDoubleColon);
                finalStringWithZeros = stringBeforeDoubleColon.toString();
                return addZerostoIPv6(finalStringWithZeros);
            } else {
                
               return addZerostoIPv6(searchText);
            }
             
        } else {
            try {
                InetAddress addr = InetAddress.getByName(searchText);
                // getHostAddress yields the uncompressed form, for example "fe80:0:0:0:0:0:0:1",
                // which is then padded to "fe80:0000:0000:0000:0000:0000:0000:0001".
                return addZerostoIPv6(addr.getHostAddress());
            } catch (UnknownHostException e) {
                // Text that cannot be resolved as an address is searched as typed.
                return searchText;
            }
        }
    }


    /**
     * Left-pads each group to four hex digits. Groups that are already four long or that contain
     * '*' stay as they are. Example: "fe80:1:*" becomes "fe80:0001:*", and "1?" becomes "001?".
     */
    private String addZerostoIPv6(String searchText) {
        
        // String.split drops trailing empty strings, and the last separator added in the join loop
        // is cut off before returning.
        String[] divide = searchText.split(":");
        String finalStringWithZeros = "";
        for (int i = 0; i < divide.length; i++) {
            
            if (divide[i].length() == 4 || divide[i].contains("*") ) {
                continue;
            }
            int length = divide[i].length();
            // Groups longer than four characters are not changed, because the padding loop then
            // runs zero times.
            for (int count = 0; count < 4 - length; count++) {
                    
                    divide[i] = "0" + divide[i];
                }
                
            }
        
        for (String aDivide : divide) {
            finalStringWithZeros = finalStringWithZeros + aDivide + ":";
        }
        finalStringWithZeros =  finalStringWithZeros.substring(0,finalStringWithZeros.length()-1);
        return finalStringWithZeros;
    }
    
    /**
     * The search goes to the remote GroupBroker; a ServiceException from it is passed to the
     * caller, which shows it.
     */
    protected List getAllHostsFor(Group group,
    		boolean isRecursive,
			String ipPattern,
			String dnsPattern,
			String nbNamePattern,
			String nbDomainPattern,
			String osPattern) throws ServiceException {
    	GroupBroker broker = (GroupBroker) context.getRemoteObject(GroupBroker.class);
		List hostList = broker.getAllHostsFor(group, Boolean.valueOf(isRecursive), ipPattern, dnsPattern,nbNamePattern,nbDomainPattern,osPattern);
		return hostList;
    }

    
    public Group getSelectedGroup() {
        return hostToGroupPanel.getSelectedGroup();
    }

    public JButton getFindButton() {
        return findButton;
    }
    
}
