package net.talvomex.rssp.console.repository;

import net.talvomex.rssp.entity.RepositoryItemInterface;

/**
 * The option constants double as indexes into the button array and as the values
 * showOverwriteDialog returns, so they must stay 0..3 and unique.
 */
public interface OverwriteDialog {
	static final int YES_OPTION = 0;
    static final int YES_TO_ALL_OPTION = 1;
    static final int NO_OPTION = 2;
    static final int NO_TO_ALL_OPTION = 3;
	
    /**
     * 
     * @param aItem
     * @return int choice value, the value should be compared as the field value like YES_OPTION, YES_TO_ALL_OPTION, NO_OPTION, NO_TO_ALL_OPTION
     * @throws Exception
     */
    public int showOverwriteDialog(final RepositoryItemInterface aItem) throws Exception;
    public void showCanNotWriteDialog(final RepositoryItemInterface aItem) throws Exception;
}
