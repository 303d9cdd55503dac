package net.talvomex.rssp.console;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import net.talvomex.gui.ListDataModel;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.remote.interfaces.PrincipalService;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.NTPrincipal;
import net.talvomex.rssp.security.principal.UserGroup;

import org.apache.log4j.Logger;

/**
 * Panel user to select group members
 */
public class PrincipalSelectionPanel extends JPanel
{
    private ListDataModel listModel;
    JList listView;
    Action addAction;
    Action removeAction;
    JButton add;
    TabContext controller;
	
    /**
     * Filled by populateAndResolveList and kept until its next non-null call, so getNewMembers
     * returns only the last batch.
     */
    private ArrayList<DbPrincipal> newMembers = new ArrayList<DbPrincipal>(); 
	
    protected Logger trace = Logger.getLogger(PrincipalSelectionPanel.class);
    /**
     * Constructor.  
     * 
     * @param data - collection of <code>DbPrincipal</code>
     * @param addAction - action to add a group memeber
     * @param removeAction - action to remove a group memeber
     * @param labelText - label text (header)
     * @param controller - TabContext instance
     */
    public PrincipalSelectionPanel(Collection<? extends DbPrincipal> data, 
	Action addAction, Action removeAction, String labelText, TabContext controller)
    {
        // Constructor sets up the layout and adds controls to the right places
        super();

        // Initialize the list data model;
        listModel = new ListDataModel();
	this.addAction = addAction;
	this.removeAction = removeAction;
	this.controller = controller;

	// The list model must exist before this call, which clears and fills it.
	this.populateListModel(data);

        // Columns: preferred, 5-pixel gap, fill; rows: label, gap, list, gap, buttons.
        double sizes[][] =
            {
                {TableLayout.PREFERRED, 5, TableLayout.FILL},
                {
                    TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED
                }
            };

        setLayout(new TableLayout(sizes));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	
        // initialize label if necessary.
	JLabel topLabel = null;
        if (labelText != null)
	{
	    topLabel = new JLabel(labelText);
        }

        // Initialize list view
        listView = new JList(listModel);
        listView.setCellRenderer(new DefaultListCellRenderer()
	{
	    public Component getListCellRendererComponent(JList list,
		Object value, int index, boolean isSelected, boolean cellHasFocus)
	    {
		super.getListCellRendererComponent(list, value, index, isSelected, 
		    cellHasFocus);

		setHorizontalAlignment( SwingConstants.LEFT );	
		if (value instanceof UserGroup)
		    setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_USER_GROUP_SP));
		else
		    setIcon( ImageManager.getInstance().getSmallIcon(ImageManager.ICON_USER));
		
		// value is never null for a row in this list, so toString is called directly.
		setText(value.toString());
		return this;
	    }				
	});
		
	JButton add = new JButton(addAction);
	JButton remove = new JButton(removeAction);

	// ENTER key events pass to 'add' event handler
	listView.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "add");
        getActionMap().put("remove", removeAction);
        getActionMap().put("add", addAction);
	
	// DELETE key events pass to 'remove' event handler
	listView.getInputMap(JComponent.WHEN_FOCUSED).put(
	    KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "remove");
	// DELETE is mapped in the list's own action map, so it reaches removeAction while the list has
	// focus.
	listView.getActionMap().put("remove", removeAction);
			
    	JScrollPane listViewScrollPane = new JScrollPane(listView);
	if (topLabel != null)
	{
	    topLabel.setLabelFor(listView);
	    add(topLabel, "0, 0, 2, 0 ");
	}
	add(listViewScrollPane, "0, 2, 2, 2");

	JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	buttonPanel.add(add);
	buttonPanel.add(remove);		
	
	add(buttonPanel, "0, 4, 2, 4"); 
    }
	
    /**
     * Popylates memebers list modela
     * @param list - list of members
     */
    public void populateListModel(Collection<? extends DbPrincipal> list)
    {
	// Clearing first makes this a replace; a null collection leaves the model empty.
	listModel.clear();
	if (list != null)
        {
            listModel.addAll(list);
        }            
    }
		
    /**
     * This method is called by <code>AddMemberAction</code> and used for 
     * populating ListModel before add all elements to real win/linux group
     * @param list
     * @return <true> if member or some of memebers already exist
     */
    public boolean populateAndResolveList(Collection list)
    {
        boolean memberAlreadyExists = false;
	// With a null collection, newMembers keeps its previous contents and false is returned.
	if (list != null) 
	{
            newMembers.clear();
            Iterator iter = list.iterator();
            while (iter.hasNext()) 
            {
                // Each entry is resolved through the principal service; null means it could not be
                // resolved.
                DbPrincipal principal = addPrincipal(iter.next());
                if (principal == null) 
                {
					memberAlreadyExists = true;
					continue;
				}
				// Only a resolved principal is checked against the model here and can be added to
				// newMembers.
				if (!listModel.contains(principal)) 
                {
					newMembers.add(principal);
                } 
                else 
                {
					memberAlreadyExists = true;
                }
         	}
            
            // Only the entries found new in this call are appended; the return value reports
            // whether any were skipped.
            listModel.addAll(newMembers);
        }
        return memberAlreadyExists;
    }
	
    /**
     * This method is called by <code>AddMemberAction</code> and will return
     * list of members, which have to  be added to group after save 
     * has been called
     * 
     * @return - list of newly added members
     */
    public ArrayList<DbPrincipal> getNewMembers() 
    {
	return newMembers;		
    }

    /**
     * Get <code>ListDataModel</code>
     * @return <code>ListDataModel</code> javax.swing.JList value
     */
    public net.talvomex.gui.ListDataModel getListModel() 
    {
        return listModel;
    }

    /**
     * Get members list.
     * @return List list of DbPrincipal
     */
    public List<DbPrincipal> getMembersList()
    {
        return listModel.getOriginalList();
    }
	
    /**
     * Adds principal
     * @param obj DbPrincipal or NTPrincipal as <code>Object</code>
     * @return - resolved (:)) principal
     */
    public DbPrincipal addPrincipal(Object obj)
    {
	try
	{
            PrincipalService broker = (PrincipalService)controller.getRemoteObject(PrincipalService.class);
            DbPrincipal principal = null;
            // NT principals are turned into stored principals by SID; anything else must already
            // be a DbPrincipal or the cast throws.
            if (obj instanceof NTPrincipal) 
            {
                NTPrincipal user = (NTPrincipal)obj;
                if (user.isGroup()) 
                {
                    principal = broker.toNTGroup(user.getSID());
                    return principal;
                } 
                else if (user.isUser()) 
                {
                    principal = broker.toUser(user.getSID());
                }
                // An NT principal that is neither group nor user gives null.
                return principal;
            }
            return (DbPrincipal)obj;
		} 
        catch(ServiceException spEx) 
        {
			// Service failures are only logged, while other errors are shown to the user; both
			// return null.
			trace.error(spEx.getMessage(), spEx);
			return null;
		}
		catch (Exception e) 
        {
			controller.showError("Error", e);
			return null;
		}
    }

    public JList getListView() {
        return listView;
    }

    public void setListCellRenderer(ListCellRenderer renderer) {
        this.listView.setCellRenderer(renderer);
    }
}
