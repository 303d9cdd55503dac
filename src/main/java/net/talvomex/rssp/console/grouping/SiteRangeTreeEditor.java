/*
 * Edits a site range node in place as text. When editing starts, the node being edited is
 * recorded, and most other methods read it, so they need an edit already in progress. Enter, the
 * action event, or a permanent loss of focus calls commit. Commit checks permission, whether
 * anything changed, whether the range is valid, and whether a sibling already holds it.
 * stopCellEditing then sends the parsed range to TreeController under its ungrouped parent.
 * getCellEditorValue turns the text into a SiteRangeItem and keeps the edited node's id.
 */
package net.talvomex.rssp.console.grouping;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.exceptions.InvalidSiteRangeException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.util.IPUtils;
import net.talvomex.util.IpComparator;
import net.talvomex.util.IpConversion;

/**
 * Tree cell editor used for editing a site ip address
 *
 */
public class SiteRangeTreeEditor extends TextFieldCellEditor {

    /**
     * Set in getTreeCellEditorComponent; commit, hasFieldModified, stopCellEditing and
     * getCellEditorValue all read it.
     */
    private SiteRangeNode edittedNode;
    private TreeController controller;
	private TabContext context;

    public SiteRangeTreeEditor(TreeController controller, TabContext context ){
        super();
	    this.controller = controller;
		this.context = context;
		field.setBorder( BorderFactory.createLineBorder(Color.black));

		KeyStroke enter = KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 );
		// Registers this editor as the listener for Enter, so pressing it in the field calls
		// actionPerformed and then commit.
		field.registerKeyboardAction( this, enter, JComponent.WHEN_FOCUSED );
     }
    
	public void focusLost(FocusEvent e) {
	    // commit the edit when focus is permanently lost
	    if (commitOnFocusLoss) {
	        // A temporary focus loss, such as switching windows, keeps the edit open.
	        if (e.isTemporary()) {
	            return;
	        }
	        commit();
	    } else {
	        cancelCellEditing();
	    }
	}

    /**
     * A mouse event allows editing only when the clicked node is a site range. A null event allows
     * editing, and any other event does not.
     */
    public boolean isCellEditable (EventObject event) {
        if ( event instanceof MouseEvent) {
			MouseEvent evt= (MouseEvent)event;
			JTree tree = (JTree)evt.getSource();
			TreePath path= tree.getPathForLocation((int)evt.getPoint().getX(), ( int )evt.getPoint().getY());
			if( path == null )
				return( false );
			ManagedObject mo = (ManagedObject)path.getLastPathComponent();
			return( mo.isSiteRange());
		} else if ( event == null ) {
            return true;
		}else {
            return false;
        }
    }

    public void actionPerformed(ActionEvent e) {
        commit();
    }

    protected void commit() {
		// Without the permission the edit is cancelled after the access-denied notice, and nothing
		// is checked or saved.
		if( context.isPermissionGranted( PermissionUtil.MANAGE_UNGROUPED) == false ) {
			context.showAccessDenied( PermissionUtil.MANAGE_UNGROUPED);
			cancelCellEditing();
		}
		else
		{
	        // Unchanged addresses cancel the edit instead of sending an update.
	        if(!hasFieldModified())
	        {
				cancelCellEditing();
				return;
	        }
	        
	        // isValidRange has already shown the error dialog when it returns false.
	        if(!isValidRange())
	        {
				cancelCellEditing();
				return;
	        }
	        
	        SiteRangeItem item = (SiteRangeItem) getCellEditorValue();
	        // The parent is cast to UngroupedNode, and the controller checks the new range against
	        // that parent.
	        UngroupedNode ungroupedNode = (UngroupedNode) edittedNode.getParent();
	        
			if( controller.isDuplicate( ungroupedNode, item ))
			{
				JOptionPaneMultiLine.showMessageDialog(field,
							I18n.getInstance().getI18n("SiteRangeTreeEditor.Error.DuplicateSibling"),
							I18n.getInstance().getI18n("SiteRangeTreeEditor.Error.DuplicateTitle"),
							JOptionPane.WARNING_MESSAGE);
			    cancelCellEditing();
			}
			else
			{
		        stopCellEditing();
			}
	    }
    }
    
    /**
     * Compares the parsed start and end addresses with IpComparator, not the text, so only a
     * change in either address counts as a modification.
     */
    private boolean hasFieldModified(){
        
        SiteRangeItem newItem = (SiteRangeItem) getCellEditorValue();
        SiteRangeItem oldItem = edittedNode.getSiteRange();
        
        InetAddress newStartIP = IpConversion.toInetAddress(newItem.getStartIpAddress().toString());
        InetAddress newEndIP = IpConversion.toInetAddress(newItem.getEndIpAddress().toString());
        InetAddress oldStartIP = IpConversion.toInetAddress(oldItem.getStartIpAddress().toString());
        InetAddress oldEndIP = IpConversion.toInetAddress(oldItem.getEndIpAddress().toString());
        
        IpComparator comparator = new IpComparator();
        
        return ((comparator.compare(newStartIP, oldStartIP) != 0) || (comparator.compare(newEndIP, oldEndIP) != 0));        
    }
    
    /**
     * The controller is updated first. If it throws, the error is shown and false is returned
     * without ending the edit.
     */
    public boolean stopCellEditing() {
        try {
            
			SiteRangeItem item = (SiteRangeItem) getCellEditorValue();
			UngroupedNode ungroupedNode = (UngroupedNode) edittedNode.getParent();			

	        controller.updateSiteRange(item, ungroupedNode);
        
	        return (super.stopCellEditing());

        } catch (Exception e) {
            context.showError( e );
	        
	        return( false );
        }
	}

    public Object getCellEditorValue() {
        SiteRangeItem edit = new SiteRangeItem();
        String range = field.getText().trim();
        String startIp = "";
        String endIp = "";
        // A colon after the first character marks IPv6 text. The range is checked by
        // getIPAddressRange, and a bare address gets "/128", so "fe80::1" is stored as the CIDR
        // "fe80::1/128". A failed check leaves the CIDR unset.
        if( range.indexOf(":") > 0){        
        	try{
        		IpConversion.getIPAddressRange(range);
        		if( range.indexOf("/") == -1)
        			range = range + "/128";
        		edit.setCIDRforIPv6(range);
        	}catch(Exception ex){/*consume exception */}
        }
        try{
	        String[] iprange;
	        
	        // Splits the text, including any appended prefix, into start and end; a null result
	        // leaves both empty.
	        iprange = IPUtils.getIPRangeFor( range );
	        if(iprange != null)
	        {
	        	startIp = iprange[0];
	        	endIp = iprange[1];
	        }
	        
	        
	        
	        // Only when neither end is valid IPv6 are the two ends converted to IPv4 numbers;
	        // otherwise they are stored as trimmed strings. Parse failures are swallowed, so the
	        // item keeps whatever was set before the failure.
	        if ( !IPUtils.isValidIPv6Format(startIp) && !IPUtils.isValidIPv6Format(endIp)){
	        	//internalize a v4 address.
	        	edit.setIpRange( IpConversion.toIpNbr(startIp), IpConversion.toIpNbr(endIp));
	        }
	        else{
	        	edit.setIpRange(startIp.trim(), endIp.trim());
	        }

        }catch(InvalidSiteRangeException isre){ /*consume exception */ }
        catch(IllegalArgumentException isre){ /*consume exception */ } 
        // Copies the edited range's id so the update targets the same stored range.
        edit.setId(edittedNode.getSiteRange().getId());
        return edit;
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected,boolean expanded,boolean leaf,int row) {
        ManagedObject mo = (ManagedObject)value;
        // The value is cast to SiteRangeNode; isCellEditable lets a mouse click start editing only
        // on site range nodes.
        edittedNode = (SiteRangeNode)mo;
        return super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
    }

    /**
     * A range that getIPRangeFor rejects is invalid. For IPv6 text with a prefix, the prefix must
     * be an integer no greater than 128, so "2001:db8::/129" and "2001:db8::/x" are both rejected.
     */
    private boolean isValidRange(){
        String range = field.getText().trim();
        try{
            IPUtils.getIPRangeFor(range);
            if ( range.indexOf(":") > 0 && range.indexOf( "/") > 0){
            	String routingPrefix = range.substring( range.indexOf("/") + 1, range.length() );
                try {
                    if ( Integer.parseInt(routingPrefix) > 128 )
                        throw new IllegalArgumentException(new LocalizedMessage( SiteRangeTreeEditor.class, "invalidIPAddressRange.errorMessage").renderMessage() + range);
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException(new LocalizedMessage( SiteRangeTreeEditor.class, "invalidIPAddressRange.errorMessage").renderMessage() + range);
                    }
            }
        }catch(IllegalArgumentException e){   
                String message = I18n.getInstance().getI18n("SiteRangeTreeEditor.Error.NotAnIpRange");
                String strTempl = I18n.getInstance().getI18n("SiteRangeTreeEditor.Error.MsgBuild");
                // The template combines the general message with the exception text into one
                // dialog message.
                message = MessageFormat.format(strTempl, message, e.getMessage());
                JOptionPaneMultiLine.showMessageDialog( field,
                        message,
                        I18n.getInstance().getI18n("SiteRangeTreeEditor.Error.title"),
                        JOptionPane.ERROR_MESSAGE);
                // Selects the whole field text after the dialog closes.
                field.selectAll();
                return false;
            } 

        return true;
    }

}
