package net.talvomex.rssp.console.document;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.InputEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import net.talvomex.gui.MimeTypeTransferable;
import net.talvomex.rssp.entity.policy.PolicyVersion;

public class PolicyRepositoryTransferHandler extends TransferHandler {
	/**
	 * Supplies the selected versions and the session whose site is recorded in the transfer.
	 */
	RepositoryActionContextStrategy strategy;
	
	public PolicyRepositoryTransferHandler(RepositoryActionContextStrategy strategy) {
		this.strategy = strategy;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.TransferHandler#getSourceActions(javax.swing.JComponent)
	 */
	public int getSourceActions(JComponent c) {
		// Only copy is offered; the source versions are never moved.
		return DnDConstants.ACTION_COPY;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.TransferHandler#exportAsDrag(javax.swing.JComponent, java.awt.event.InputEvent, int)
	 */
	public void exportAsDrag(JComponent comp, InputEvent e, int action) {
		if (canBeTransferred()) {
			super.exportAsDrag(comp, e, action);
		} else {
			// Nothing is selected, so the drag ends immediately and no transfer is started.
			this.exportDone(comp, null, TransferHandler.NONE);
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.TransferHandler#exportToClipboard(javax.swing.JComponent, java.awt.datatransfer.Clipboard, int)
	 */
	public void exportToClipboard(JComponent comp, Clipboard clip, int action) throws IllegalStateException {
		if (canBeTransferred()) {
			super.exportToClipboard(comp, clip, action);
		} else {
			// Beeps instead of placing an empty transfer on the clipboard.
			Toolkit.getDefaultToolkit().beep();
		}
	}

	/**
	 * Returns true if the selected versions can be transferred.
	 * @return true if at least one policy version is selected
	 */
	private boolean canBeTransferred() {
		return !this.strategy.getSelectedPolicyVersions().isEmpty();
	}

	/**
	 * This method returns the transferable for the selected policy versions.
	 * @param c component for which the selected objects should become a transferable
	 * @return The transferable for the selected policy versions. 
	 */
	protected Transferable createTransferable(JComponent c) {
		MimeTypeTransferable transferable = new MimeTypeTransferable();
		// The memento pairs the versions with their site so a drop target can tell where they came
		// from.
		PolicyVersionTransferMemento memento = new PolicyVersionTransferMemento(this.strategy.getSelectedPolicyVersions(), this.strategy.getSitePolicySession().getSiteMemento());
		// The flavor uses a local class MIME type for PolicyVersion, so it is meant for drops
		// inside the same JVM.
		transferable.addDataFlavor(new DataFlavor(MimeTypeTransferable.getLocalClassMimeType(PolicyVersion.class), "Policies"), memento);
		return transferable;
	}
}
