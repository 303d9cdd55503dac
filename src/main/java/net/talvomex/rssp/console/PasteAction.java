package net.talvomex.rssp.console;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.JComponent;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.grouping.GenericTreeController;
import net.talvomex.rssp.console.grouping.ManagedObject;

/**
 * Wraps around an ActionEnabler, the component's paste Action, and its TransferHandler.
 * Subclasses may override performPasteAction when the component has no paste Action.
 */
public class PasteAction extends BlockableTabAppAction {
	private Action componentPasteAction;
	private JComponent component;
	private GenericTreeController controller;

	public PasteAction(TabContext ctx, JComponent component, final GenericTreeController controller) {
		super(ctx);
		this.component = component;
		// Null when the component has no "paste" action; actionPerformed then falls back to
		// performPasteAction.
		this.componentPasteAction = component.getActionMap().get("paste");
		this.controller = controller;
		addActionEnabler(new ActionEnabler() {
			public boolean shouldEnable() {
				return pasteWithinRepository();
			}
		});

	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
			//check for system clipboard being paste-able 
			if (isPastableClipboardDataAvailable()) {
				//execute the component's normal paste.
				if (componentPasteAction != null) {
					componentPasteAction.actionPerformed(e);
				} else {
					performPasteAction(e);
				}
			}
	}
	
	/**
	 * Does nothing here; subclasses without a component paste action override it.
	 */
	protected void performPasteAction(ActionEvent e) {
		
	}

	/**
	 * Check the clipboard to see if things at all pasteable within the 
	 * repository heirarchy of the current selected leaf.
	 * @return true (we can't verify) if the repository is null
	 */
	private boolean pasteWithinRepository() {
		// With no current object nothing can be checked, so the action stays enabled.
		ManagedObject mo = controller.getCurrentManagedObject();
		if (mo != null) {
			Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
			Object data;
			try {
				Transferable t = cb.getContents(null);
				data = mo.getImportableDataByType(t);
			} catch (UnsupportedFlavorException e) {
				data = null;
			} catch (IOException e) {
				data = null;
			} catch (IllegalStateException e) {
				data = null;
			}
			if (data == null) return false;
		}
		return true;
	}

	/**
	 * Returns true if data within the clipboard is actually fit to be 
	 * pasted in the current selected table.
	 */
	public boolean isPastableClipboardDataAvailable() {
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable t = null;
		try {
			// getContents throws IllegalStateException while another application holds the
			// clipboard.
			t = cb.getContents(null);
		} catch (IllegalStateException e) {
			//the clipboard is currently unavailable
			t = null;
		}
		if (t == null) {
			return false;
		}
		// Only the flavors are checked against the component's TransferHandler, not the data
		// itself.
		return component.getTransferHandler().canImport(component, t.getTransferDataFlavors());
	}
}
