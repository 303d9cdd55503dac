package net.talvomex.rssp.console.ticketing;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.ticketing.service.entity.TicketDetail;

/**
 * This is the base class for maintaining data consistency and connectivity
 * between the contentController and individual panels in each tab.
 *
 */
public abstract class SingleTicketViewTabPanel extends JPanel
	{
	/**
	 * dirtyBit is local to this tab. The controller keeps its own data-changed and dirty flags for
	 * all tabs.
	 */
	protected TabContext tabContext;protected TicketDetail ticketDetail;protected TicketingSingleTicketContentController contentController;private boolean dirtyBit;
	/**
	 * tabContext and contentController may be null, for example from the main demo. Methods that
	 * delegate to the controller then throw.
	 */
	public SingleTicketViewTabPanel(TabContext tabContext,TicketDetail ticketDetail,TicketingSingleTicketContentController contentController)
		{
		super();this.tabContext=tabContext;this.ticketDetail=ticketDetail;this.contentController=contentController;
		}
	/**
	 * Updates the ticketData for this panel.
	 */public abstract void updateModel();
	/**Implementation should perform tab-specific cleanup operations before closing a ticket
	 */public abstract void cleanUpBeforeClosing();
	/**
	 *  send message to Content Controller to set TicketDataChanged local bit 
	 *  
	 * @param isChanged
	 */public void setTicketDataChanged(boolean isChanged){contentController.setTicketDataChanged(isChanged);}
	/**Request data changed bit from content Controller
	 */public boolean isTicketDataChanged(){return contentController.isTicketDataChanged();}
	/**Add an external PropertyChange Listener to indicate data change.
	 * The listener is registered with the content controller.
	 */
	public void addPropertyChangeListener(String property,PropertyChangeListener l){contentController.addPropertyChangeListener(property,l);}
	
	/**Check momentarily data changed for this panel
	 */public boolean isDirtyBit(){return dirtyBit;}
	/**Set momentarily data changed ("dirty") for this panel
	 * data changed ("dirty") for all tabs will also be set.
	 * @param dirtyBit
	 */public void setDirtyBit(boolean dirtyBit){this.dirtyBit=dirtyBit;contentController.setDirtyBit(dirtyBit);}
	
	/**
	 * Any typed character marks the panel dirty, even if the text ends up unchanged. updateModel
	 * compares the text later for existing tickets.
	 */
	class TextAreaKeylistener implements KeyListener{public void keyTyped(KeyEvent e){setDirtyBit(true);}public void keyPressed(KeyEvent e){}public void keyReleased(KeyEvent e){}}
	}
