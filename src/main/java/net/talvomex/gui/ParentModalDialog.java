package net.talvomex.gui;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Dialog that, when modal, blocks only the windows of its own parent (the windows sharing its
 * top-level owner), so other top-level windows of the application stay usable.
 */
public class ParentModalDialog extends JDialog {

	public ParentModalDialog(Dialog owner) {
		super(owner);
	}

	public ParentModalDialog(Frame owner) {
		super(owner);
	}

	public void setModal(boolean modal) {
		setModalityType(modal ? Dialog.ModalityType.DOCUMENT_MODAL : Dialog.ModalityType.MODELESS);
	}
}
