/*
 * Supplies the overwrite message for a plain file: the localized overwrite text with the item name
 * filled in by MessageFormat.
 */
package net.talvomex.rssp.console.repository;

import java.awt.Component;
import java.text.MessageFormat;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.RepositoryItemInterface;

public class OverwriteFileDialogImpl extends OverwriteDialogImpl {

	public OverwriteFileDialogImpl(Component aParent) {
		super(aParent);
	}

	@Override
	protected Object templateGetMessage(RepositoryItemInterface outputItem)
			throws Exception
    {
        return 
            MessageFormat.format(
                    I18n.getInstance().getI18n(  "OverwriteDialog.message"  ),
                outputItem.getName() );
    }

	@Override
	protected Object templateGetCanNotWriteMessage(
			RepositoryItemInterface outputItem) throws Exception {
		// Returns null, so showCanNotWriteDialog passes null as the message object for files.
		return null;
	}

}
