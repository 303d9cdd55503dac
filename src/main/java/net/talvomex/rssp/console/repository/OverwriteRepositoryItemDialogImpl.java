/*
 * Builds overwrite-dialog messages for repository items by asking the RepositoryController which
 * items use the one being overwritten. With no users, the message is the same formatted text the
 * file variant shows. Otherwise it is a RepositoryItemUsageListPanel listing those users, which
 * the base class shows as the dialog body.
 */
package net.talvomex.rssp.console.repository;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.List;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.RepositoryItemInterface;

/**
 * 实现显示RepositoryItem重复显示对话框，当其中一个Policy被多个Sensor使用时，显示这些Sensor列表。
 */
public class OverwriteRepositoryItemDialogImpl extends OverwriteDialogImpl {
    
    private final RepositoryController controller;
    /**
     * Kept only to hand to the usage panel.
     */
    private TabContext context;

	public OverwriteRepositoryItemDialogImpl(
	        final TabContext context,
			final Component aParent, RepositoryController controller) {
		super(aParent);
		this.context = context;
		this.controller = controller;
	}

	@Override
	protected Object templateGetMessage(RepositoryItemInterface outputItem) 
	    throws Exception{
	    
	    // returns the panel having the user list when the item is in use.
	    
	    List sensorList =
            controller.getRelevantRepositoryItemUsers( (RepositoryItem) outputItem );

	    // The item must be a RepositoryItem for the cast above; an empty user list falls back to
	    // the plain overwrite text.
	    if ( sensorList.isEmpty() )
	    {
            return 
                MessageFormat.format(
                        I18n.getInstance().getI18n(  "OverwriteDialog.message"  ),
                    outputItem.getName() );
	    }
	    else
	    {
	        // The info text gets the item name substituted, while the confirm text is used as
	        // stored.
	        String infoMessage = MessageFormat.format( I18n.getInstance().getI18n(  "RepositoryItemOverwriteDialogPolicyInUse.infoMessage"  ), outputItem.getName() );
	        
	        String confirmMessage = I18n.getInstance().getI18n(  "RepositoryItemOverwriteDialogPolicyInUse.confirmMessage"  );
	        
	        return new RepositoryItemUsageListPanel(context,sensorList,infoMessage,confirmMessage);
	    }
	}

	@Override
	/**
	 * 如果不能写内容，则格式化错误信息，并返回给上层调用类。
	 */
	protected Object templateGetCanNotWriteMessage(
			RepositoryItemInterface outputItem) throws Exception {
		// Formats the localized cannot-write text with the item name.
		return MessageFormat.format(
		        I18n.getInstance().getI18n(  "OverwriteRepositoryItemDialog.CanNotWrite.message"  ),
		        outputItem.getName() );
	}

}
